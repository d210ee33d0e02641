package com.ixtavio.mobad.ad.interstitial;

/**
 * An interstitial ad of one ad network: load, then show once it is ready.
 */
public interface InterstitialAd {
    /** Starts a load; the outcome arrives through the listener. */
    boolean loadAd(String requestId);

    boolean showAd();

    /** The ad network: 0 for the network's own SDK ads. */
    int getAdType();

    void destroy();
}
