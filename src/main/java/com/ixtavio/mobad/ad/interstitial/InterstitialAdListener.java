package com.ixtavio.mobad.ad.interstitial;

/**
 * What an interstitial ad tells its caller.
 */
public interface InterstitialAdListener {
    /** The ad is loaded and can be shown. */
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdFailed(int code, String msg);
}
