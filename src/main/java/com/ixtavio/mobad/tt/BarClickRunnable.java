/*
 * Runs on the main handler after a bar click and passes that click to the reward ad data, which it
 * reaches through the listener, callable and load-runnable chain.
 */
package com.ixtavio.mobad.tt;

/**
 * 激励视频页面点击回调
 */
public final class BarClickRunnable implements Runnable{

    public final RewardInteractionListener rewardInteractionListener;

    public BarClickRunnable(RewardInteractionListener rewardInteractionListener) {
        this.rewardInteractionListener = rewardInteractionListener;
    }

    @Override
    public void run() {
        TtRewardVideoAdData.dispatchClick(rewardInteractionListener.setListenerCallable.loadRewardRunnable.adData);
    }
}
