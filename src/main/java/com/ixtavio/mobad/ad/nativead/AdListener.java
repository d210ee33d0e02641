package com.ixtavio.mobad.ad.nativead;

/**
 * What a bound feed ad tells its caller.
 */
public interface AdListener {
    void onAdShow();

    void onAdClick();
}
