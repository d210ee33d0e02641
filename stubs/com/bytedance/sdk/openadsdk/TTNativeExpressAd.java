// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a template (express) ad for banners and interstitials. render answers a green panel on
// the main thread; the panel reports its show once in a window and a click on it is an ad click.
// showInteractionExpressAd shows it in a dialog whose dismissal is reported; dislike(position)
// stands for the user's choice in the dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final Context context;
    private final String title;
    private final float width;
    private final float height;
    private View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dialog;
    public int slideIntervalTime;
    public boolean destroyed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, String title, float width, float height) {
        this.context = context;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setSlideIntervalTime(int millis) {
        slideIntervalTime = millis;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void render() {
        TTAdNative.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                view = TTAdNative.plainView(context, title, Color.rgb(40, 140, 60));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, TTAdNative.INTERACTION_LANDING_PAGE);
                        }
                    }
                });
                TTAdNative.whenShown(view, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(view, TTAdNative.INTERACTION_LANDING_PAGE);
                        }
                    }
                });
                listener.onRenderSuccess(view, width, height);
            }
        });
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    /** The user closes the interstitial dialog. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The user picks a reason in the dislike dialog. */
    public void dislike(int position) {
        if (dislikeCallback != null) {
            dislikeCallback.onSelected(position, "not interested");
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
