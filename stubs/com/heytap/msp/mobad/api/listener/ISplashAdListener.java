// Stand-in for the mobad SDK (not rebuilt): splash callbacks, old and new failure forms.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();

    void onAdShow(String adId);

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdDismissed();

    void onAdClick();
}
