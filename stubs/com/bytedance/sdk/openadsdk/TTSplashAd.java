// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a splash ad. Its view is an orange panel with the title and a skip label; once in a
// window it reports its show and times over after 5 s. A click on the panel is an ad click, a
// click on the skip label (or skip()) skips it.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTSplashAd {
    public static final long SHOW_MILLIS = 5000L;

    private final Context context;
    private final String title;
    private FrameLayout splashView;
    private AdInteractionListener listener;
    private boolean over;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView() {
        if (splashView != null) {
            return splashView;
        }
        splashView = new FrameLayout(context);
        splashView.addView(TTAdNative.plainView(context, title, Color.rgb(230, 120, 20)));
        TextView skip = TTAdNative.plainView(context, "Skip", Color.DKGRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        splashView.addView(skip, params);
        splashView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(splashView, TTAdNative.INTERACTION_LANDING_PAGE);
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        TTAdNative.whenShown(splashView, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(splashView, TTAdNative.INTERACTION_LANDING_PAGE);
                }
                TTAdNative.MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!over && listener != null) {
                            over = true;
                            listener.onAdTimeOver();
                        }
                    }
                }, SHOW_MILLIS);
            }
        });
        return splashView;
    }

    public void skip() {
        if (!over && listener != null) {
            over = true;
            listener.onAdSkip();
        }
    }
}
