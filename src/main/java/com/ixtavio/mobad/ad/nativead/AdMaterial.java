package com.ixtavio.mobad.ad.nativead;

/**
 * One material file of an ad, by its address.
 */
public interface AdMaterial {
    String getUrl();
}
