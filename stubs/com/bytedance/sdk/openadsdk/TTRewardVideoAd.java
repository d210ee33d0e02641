// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a reward video. It plays nothing; showRewardVideoAd reports the show, and the stand-in's
// own calls stand for the user: clickBar, complete (played to the end: reward verified), skip (no
// reward: the verification fails) and close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_LANDING_PAGE;
    }

    public void showRewardVideoAd(Activity activity) {
        listener.onAdShow();
    }

    public void clickBar() {
        listener.onAdVideoBarClick();
    }

    public void complete() {
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "reward");
    }

    public void skip() {
        listener.onRewardVerify(false, 0, "");
        listener.onSkippedVideo();
    }

    public void close() {
        listener.onAdClose();
    }
}
