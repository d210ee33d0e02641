package com.ixtavio.mobad.ad.splash;

/**
 * What a splash ad tells its caller.
 */
public interface AdListener {
    /** The splash is presented; extra is the adapter's status text (empty when it has none). */
    void onAdShow(String extra);

    void onAdClick();

    /** The splash is over (skipped, timed out or closed after a click); the caller goes on. */
    void onAdDismissed();

    /** No ad: the caller goes on without a splash. */
    void onAdFailed(int code, String msg);
}
