// Stand-in for the mobad SDK (not rebuilt): a reward video shown as a plain view; its own
// playToEnd() completes it and grants the reward, close() closes it.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd extends StandInAd {
    public static final int REWARD_SCENE_PLAY_COMPLETE = 0;
    public static final int REWARD_SCENE_INSTALL_COMPLETE = 1;
    public static final int REWARD_SCENE_LAUNCH_APP = 2;

    private final IRewardVideoAdListener listener;
    private long shownAt;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            shownAt = System.currentTimeMillis();
            showOverActivity("Reward video " + posId);
        }
    }

    public void playToEnd() {
        listener.onVideoPlayComplete();
        listener.onReward(REWARD_SCENE_PLAY_COMPLETE);
    }

    public void close() {
        removeView();
        listener.onVideoPlayClose(System.currentTimeMillis() - shownAt);
    }

    @Override
    void loaded() {
        listener.onAdSuccess();
    }

    @Override
    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    /** A click on the stand-in video opens nothing and grants nothing. */
    @Override
    public void click() {
    }
}
