/*
 * Runnable that doRestart queues on the UI thread; it posts a SplashShowTask 10 ms later through a
 * Handler on the current Looper.
 */
package com.velsavex.ad.oppo;

import android.os.Handler;

public class SplashDelayTask implements Runnable {

    public final OppoAd ad;

    public SplashDelayTask(OppoAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {

        SplashShowTask task = new SplashShowTask(this);
        Handler handler = new Handler();
        handler.postDelayed(task, 10);

    }
}
