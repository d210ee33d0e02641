// Stand-in for the GDT (com.qq.e) ad SDK, which cannot be had here; not the real SDK. fetchAdOnly
// answers one plain ad on the main thread (an empty position id fails with error 4003); showAd puts
// a solid blue view with a title into the container and counts 5 s down in 500 ms ticks, then
// dismisses. A click on the ad view fires onADClicked, a click on the skip view dismisses at once.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final long SHOW_MILLIS = 5000L;
    private static final long TICK_MILLIS = 500L;

    private final Context context;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean dismissed;

    public SplashAD(Context context, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4003, "empty position id"));
                    return;
                }
                loaded = true;
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            return;
        }
        loaded = false;
        dismissed = false;
        TextView adView = new TextView(context);
        adView.setText("Stand-in splash ad");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.rgb(30, 90, 200));
        adView.setGravity(Gravity.CENTER);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        listener.onADExposure();
        tick(SHOW_MILLIS);
    }

    private void tick(final long left) {
        if (dismissed) {
            return;
        }
        if (left <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(left);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(left - TICK_MILLIS);
            }
        }, TICK_MILLIS);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
