/*
 * Posted to the main looper once a reward video loads; it gives the ad data a SetListenerCallable
 * built from this ad data and the loaded SDK ad.
 */
package com.ixtavio.mobad.tt;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 加载激励视频回调runnable
 */
public final class LoadRewardRunnable implements Runnable {

    public final TtRewardVideoAdData adData;
    public final TTRewardVideoAd rewardVideoAd;

    public LoadRewardRunnable(TtRewardVideoAdData adData, TTRewardVideoAd rewardVideoAd) {
        this.adData = adData;
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public void run() {
        TtRewardVideoAdData.submitCallable(adData, new SetListenerCallable(this));
    }
}
