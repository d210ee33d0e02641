/*
 * Posted to the main looper when native binding fails, it reports the fixed code 10210 to the ad
 * data's callback and turns a null message into an empty string.
 */
package com.ixtavio.mobad.tt;

/**
 * 广告失败回调
 */
public final class NotifyAdFailedRunnable implements Runnable {

    public final TtNativeAdData adData;
    public final int errorCode;
    public final String message;

    public NotifyAdFailedRunnable(TtNativeAdData adData, String message) {
        this.adData = adData;
        this.errorCode = 10210;
        this.message = message;
    }

    @Override
    public void run() {
        TtNativeAdData.getAdCallback(adData).onError(errorCode,message == null ? "" : message);
    }
}
