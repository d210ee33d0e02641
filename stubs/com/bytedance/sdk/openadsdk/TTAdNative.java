// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK. Each load answers on the main thread: a request with an empty code id fails with
// ERROR_CODE_ID, any other gets plain ads (a solid-colour view, a title and text, image addresses
// of the bundled placeholder art), as many as the slot asks for.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_CODE_ID = 40004;
    /** The address of the bundled placeholder art that the stand-in's ads name as their images. */
    public static final String IMAGE_URL = "file:///android_asset/opos-splash-ad-logo.png";
    /** The interaction type of the stand-in's ads: the click opens a landing page. */
    public static final int INTERACTION_LANDING_PAGE = 3;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface LoadListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends LoadListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener extends LoadListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener extends LoadListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener extends LoadListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener extends LoadListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    /** The stand-in answers at once, well inside any fetch timeout. */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context, title(slot)));
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpressAd(slot, listener);
    }

    private void loadExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTNativeExpressAd(context, title(slot), slot.expressWidth, slot.expressHeight));
                }
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTFeedAd(context, title(slot) + " #" + (i + 1)));
                }
                listener.onFeedAdLoad(Collections.unmodifiableList(ads));
            }
        });
    }

    private static String title(AdSlot slot) {
        return "Stand-in ad " + slot.codeId;
    }

    private static void answer(final AdSlot slot, final LoadListener listener, final Runnable onAd) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_CODE_ID, "code id is empty");
                } else {
                    onAd.run();
                }
            }
        });
    }

    /** A solid-colour view with the ad's title in readable white. */
    static TextView plainView(Context context, String title, int color) {
        TextView view = new TextView(context);
        view.setText(title);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Runs once the view is in a window: at once when it already is, else when it is attached. */
    static void whenShown(View view, final Runnable shown) {
        if (view.isAttachedToWindow()) {
            shown.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
