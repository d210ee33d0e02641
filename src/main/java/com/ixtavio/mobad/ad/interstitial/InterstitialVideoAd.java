package com.ixtavio.mobad.ad.interstitial;

/**
 * An interstitial video ad of one ad network, used as an interstitial ad.
 */
public interface InterstitialVideoAd extends InterstitialAd {
}
