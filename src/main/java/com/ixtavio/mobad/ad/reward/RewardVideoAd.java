package com.ixtavio.mobad.ad.reward;

/**
 * A reward video ad of one ad network, as its caller uses it.
 */
public interface RewardVideoAd {
    /** Starts a load; the outcome arrives through the AdEventListener. */
    boolean loadAd(String requestId);

    boolean showAd(boolean isPreload);

    boolean isReady();

    void destroy();

    /** The ad network: 0 for the network's own SDK ads. */
    int getAdType();

    int getRewardType();
}
