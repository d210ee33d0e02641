/*
 * Receives the SDK's playback events for one loaded reward video and turns them into reports and
 * ad-data notifications. Every handler reaches the ad data through
 * setListenerCallable.loadRewardRunnable.adData, so that chain built at load time must stay
 * intact. Shows, clicks and skips are reported to AdReportManager before the ad data is told.
 * Clicks reach the ad data only through a BarClickRunnable posted on the main handler. Close and
 * skip both end the session with an end notification followed by onClosed.
 */
package com.ixtavio.mobad.tt;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAdBase;

/**
 * 激励视频交互回调
 */
public final class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    public final SetListenerCallable setListenerCallable;

    public RewardInteractionListener(SetListenerCallable setListenerCallable) {
        this.setListenerCallable = setListenerCallable;
    }

    /**
     * 激励视频广告页面展示
     */
    @Override
    public void onAdShow() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onAdShow");
        // The last argument is always true here, because no shown flag is kept, unlike the clicked
        // flag used for clicks.
        AdReportManager.getInstance().reportShow(TtRewardVideoAdData.getPosId(setListenerCallable.loadRewardRunnable.adData),"pangolin", true);
        TtRewardVideoAdData.dispatchShown(setListenerCallable.loadRewardRunnable.adData);
    }

    /**
     * 激励视频广告页面点击
     */
    @Override
    public void onAdVideoBarClick() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onAdVideoBarClick");
        // Clicks are ignored in state 5, and also after destroy has cleared the ad.
        if(setListenerCallable.loadRewardRunnable.adData.getState() == StatAdBase.STATE_ENDED) {
            return;
        }
        TTRewardVideoAd ad = TtRewardVideoAdData.getRewardVideoAd(setListenerCallable.loadRewardRunnable.adData);
        if(ad == null) {
            return;
        }
        int interactionType = ad.getInteractionType();
        // The last argument is true only until the first click sets the clicked flag.
        AdReportManager.getInstance().reportClick(TtRewardVideoAdData.getPosId(setListenerCallable.loadRewardRunnable.adData), "pangolin", InteractionTypeMapper.getClickType(interactionType),
                InteractionTypeMapper.getClickTarget(interactionType), !TtRewardVideoAdData.isClicked(setListenerCallable.loadRewardRunnable.adData));
        // Set only after the report, so the first click after a load is reported with true and
        // every later one with false. SetListenerCallable resets it on each load.
        TtRewardVideoAdData.setClicked(setListenerCallable.loadRewardRunnable.adData,true);
        // The ad data's click notification runs later on the main thread, after the report has
        // already been sent.
        TtRewardVideoAdData.getMainHandler(setListenerCallable.loadRewardRunnable.adData).post(new BarClickRunnable(this));
    }

    /**
     * 激励视频广告关闭
     */
    @Override
    public void onAdClose() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onAdClose");
        TtRewardVideoAdData.dispatchClose(setListenerCallable.loadRewardRunnable.adData);
        // The order is end first, then close. onSkippedVideo uses the same two calls.
        TtRewardVideoAdData.finishAfterClose(setListenerCallable.loadRewardRunnable.adData);
    }

    /**
     * 视频播放完成回调
     */
    @Override
    public void onVideoComplete() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onVideoComplete");
        // Only the ended state is checked here. There is no null check on the ad, so a completion
        // after destroy still reaches notifyVideoComplete.
        if(setListenerCallable.loadRewardRunnable.adData.getState() == StatAdBase.STATE_ENDED) {
            return;
        }
        TtRewardVideoAdData.onVideoCompleted(setListenerCallable.loadRewardRunnable.adData);
    }

    /**
     * 视频播放失败回调
     */
    @Override
    public void onVideoError() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onVideoError");
        // The SDK callback carries no error detail, so a fixed message goes to notifyError. The
        // state is not checked first.
        TtRewardVideoAdData.failWithMessage(setListenerCallable.loadRewardRunnable.adData, "tt, unknown play error");
    }

    /**
     * 奖励验证回调
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onRewardVerify");
        // Only a verified reward is passed on. rewardAmount and rewardName are dropped, and
        // notifyReward gets an empty argument array.
        if (!rewardVerify) {
            return;
        }
        TtRewardVideoAdData.notifyRewarded(setListenerCallable.loadRewardRunnable.adData,new Object[0]);
    }

    /**
     * 激励视频播放中的跳过
     */
    @Override
    public void onSkippedVideo() {
        LogTool.log(TtRewardVideoAdData.getTag(), "TTRewardedVideoAd onSkippedVideo");
        // The skip is reported first. Then the session ends with notifyEnd(0L) and onClosed, the
        // same pair that onAdClose uses.
        AdReportManager.getInstance().reportSkip(TtRewardVideoAdData.getPosId(setListenerCallable.loadRewardRunnable.adData), "pangolin");
        TtRewardVideoAdData.dispatchAdEnd(setListenerCallable.loadRewardRunnable.adData);
        TtRewardVideoAdData.finishAdSession(setListenerCallable.loadRewardRunnable.adData);
    }
}
