/*
 * Runs after SplashDelayTask's 10 ms delay and starts the splash waterfall at index 0, choosing
 * portrait or landscape from the configured screen orientation.
 */
package com.velsavex.ad.oppo;

import ad.sdk.config.AdConfig2;

public class SplashShowTask implements Runnable {

    public final SplashDelayTask delayTask;

    public SplashShowTask(SplashDelayTask task) {
        delayTask = task;
    }

    @Override
    public void run() {

        if (AdConfig2.logTags.screenOrientation.equals("portrait")) {
            delayTask.ad.portraitSplashAd(0);
        } else {
            delayTask.ad.landscapeSplashAd(0);
        }

    }
}
