package com.ixtavio.mobad.ad.banner;

/**
 * What a banner tells its caller.
 */
public interface BannerAdListener {
    /** A banner is loaded and shown in the banner's view. */
    void onAdReady();

    void onAdShow();

    void onAdClick();

    /** The user closed the banner. */
    void onAdClose();

    void onAdFailed(int code, String msg);
}
