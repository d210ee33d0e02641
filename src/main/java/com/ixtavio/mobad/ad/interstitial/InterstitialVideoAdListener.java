package com.ixtavio.mobad.ad.interstitial;

/**
 * What an interstitial video ad tells its caller: an interstitial's events and the video's end.
 */
public interface InterstitialVideoAdListener extends InterstitialAdListener {
    void onVideoComplete();
}
