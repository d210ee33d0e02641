package com.ixtavio.mobad.ad.nativead;

/**
 * A feed (native advance) ad request of one ad network: the loaded ads arrive as NativeAdData.
 */
public interface NativeAdvanceAd {
    /** Starts a load; the outcome arrives through the NativeAdListener. */
    boolean loadAd(String requestId);

    /** The ad network: 0 for the network's own SDK ads. */
    int getAdType();

    void destroy();
}
