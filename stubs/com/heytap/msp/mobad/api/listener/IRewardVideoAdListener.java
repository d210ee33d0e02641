// Stand-in for the mobad SDK (not rebuilt): the callbacks of a RewardVideoAd.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(int code, String msg);

    void onVideoPlayComplete();

    /** scene: RewardVideoAd.REWARD_SCENE_PLAY_COMPLETE, _INSTALL_COMPLETE or _LAUNCH_APP. */
    void onReward(int scene);

    void onVideoPlayClose(long playedMillis);
}
