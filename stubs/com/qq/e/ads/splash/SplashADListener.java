// Stand-in for the GDT (com.qq.e) ad SDK, which cannot be had here: the splash callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADLoaded(long expireTimestamp);

    void onADTick(long millisUntilFinished);

    void onADPresent();

    void onADClicked();

    void onADExposure();
}
