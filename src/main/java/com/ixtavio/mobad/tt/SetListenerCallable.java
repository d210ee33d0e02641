/*
 * Run through the ad data's load notification to wire up a newly loaded ad. It clears the clicked
 * flag so the next click counts as first, attaches a RewardInteractionListener, then stores the ad
 * for showAd and click handling, and returns true.
 */
package com.ixtavio.mobad.tt;

import java.util.concurrent.Callable;

/**
 * 加载成功后设置交互监听并保存广告
 */
public final class SetListenerCallable implements Callable<Boolean> {

    public final LoadRewardRunnable loadRewardRunnable;

    public SetListenerCallable(LoadRewardRunnable loadRewardRunnable) {
        this.loadRewardRunnable = loadRewardRunnable;
    }

    @Override
    public Boolean call() throws Exception {
        TtRewardVideoAdData.setClicked(loadRewardRunnable.adData,false);
        loadRewardRunnable.rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));
        TtRewardVideoAdData.setRewardVideoAd(loadRewardRunnable.adData,loadRewardRunnable.rewardVideoAd);
        return true;
    }
}
