/*
 * Wraps one reward video id; the constructor builds the ad with its listener and starts the first
 * load. The listener stamps the owner's defaultVideoIsReadyTime when a load succeeds and resets it
 * to 0 when the video closes. It only logs failures and completed plays. Each reward becomes the
 * owner's tip text and a doSuccess call. After a close the same ad reloads, so each slot keeps one
 * video in flight.
 */
package ad.sdk.units.nativead;

import android.app.Activity;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.velsavex.ad.oppo.OppoAd;

/**
 * One reward video id of OppoAd.rewardVideoList. It starts loading when made; the reward reaches
 * the game as doSuccess("Video", tip), and a closed video loads the next one.
 */
public class RewardVideoSlot {
    public final OppoAd owner;
    public final String adId;
    /** The slot's place in OppoAd.rewardVideoList. */
    public final int index;
    public final RewardVideoAd rewardVideoAd;

    public RewardVideoSlot(Activity activity, OppoAd owner, String adId, int index) {
        this.owner = owner;
        this.adId = adId;
        this.index = index;
        rewardVideoAd = new RewardVideoAd(activity, adId, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                RewardVideoSlot.this.owner.defaultVideoIsReadyTime = AdConfig2.now();
                AdLog.log(AdConfig2.logTags.adName, "激励视频加载成功 id=" + RewardVideoSlot.this.adId);
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // A failure is only logged: there is no reload, and defaultVideoIsReadyTime is
                // left unchanged.
                AdLog.log(AdConfig2.logTags.adName, "激励视频加载失败 id=" + RewardVideoSlot.this.adId + " code=" + code + " msg=" + msg);
            }

            @Override
            public void onVideoPlayComplete() {
                AdLog.log(AdConfig2.logTags.adName, "激励视频播放完成");
            }

            @Override
            public void onReward(int scene) {
                OppoAd ad = RewardVideoSlot.this.owner;
                // The install-complete and launch-app scenes get their own tips. Every other scene
                // falls to the play-complete tip, and the chosen tip stays in mRewardTips.
                if (scene == RewardVideoAd.REWARD_SCENE_INSTALL_COMPLETE) {
                    ad.mRewardTips = ad.REWARD_SCENE_INSTALL_COMPLETE_TIPS;
                } else if (scene == RewardVideoAd.REWARD_SCENE_LAUNCH_APP) {
                    ad.mRewardTips = ad.REWARD_SCENE_LAUNCH_APP_TIPS;
                } else {
                    ad.mRewardTips = ad.REWARD_SCENE_PLAY_COMPLETE_TIPS;
                }
                ad._iAdListeners.doSuccess("Video", ad.mRewardTips);
            }

            @Override
            public void onVideoPlayClose(long playedMillis) {
                // A reset to 0 marks that no loaded video is waiting until onAdSuccess stamps the
                // time again.
                RewardVideoSlot.this.owner.defaultVideoIsReadyTime = 0;
                RewardVideoSlot.this.rewardVideoAd.loadAd();
            }
        });
        rewardVideoAd.loadAd();
    }
}
