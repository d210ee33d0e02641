package com.ixtavio.mobad.ad.splash;

import android.view.View;

/**
 * A splash ad of one ad network: the caller puts getAdView into its layout and loads it.
 */
public interface SplashAd {
    boolean loadAd(String requestId);

    View getAdView();

    /** The ad network: 0 for the network's own SDK ads. */
    int getAdType();

    void destroy();
}
