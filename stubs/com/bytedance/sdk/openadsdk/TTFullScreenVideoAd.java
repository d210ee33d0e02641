// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a full-screen (interstitial) video. It plays nothing; showFullScreenVideoAd reports the
// show, and the stand-in's own calls stand for the user: clickBar, complete, skip and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    public boolean showDownLoadBar;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setShowDownLoadBar(boolean show) {
        showDownLoadBar = show;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_LANDING_PAGE;
    }

    public void showFullScreenVideoAd(Activity activity) {
        listener.onAdShow();
    }

    public void clickBar() {
        listener.onAdVideoBarClick();
    }

    public void complete() {
        listener.onVideoComplete();
    }

    public void skip() {
        listener.onSkippedVideo();
    }

    public void close() {
        listener.onAdClose();
    }
}
