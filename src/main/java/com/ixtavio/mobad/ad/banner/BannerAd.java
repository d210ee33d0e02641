package com.ixtavio.mobad.ad.banner;

import android.view.View;

/**
 * A banner of one ad network: the caller puts getView into its layout and loads it.
 */
public interface BannerAd {
    /** Starts a load; the outcome arrives through the BannerAdListener. */
    boolean load(String requestId);

    View getView();

    /** The ad network: 0 for the network's own SDK ads. */
    int getAdType();

    /** Ends the banner and clears its view. */
    void destroy();
}
