package com.ixtavio.mobad.ad.nativead;

/**
 * One material file of an ad, by its address.
 */
public interface AdMaterial {
    String getUrl();

    /** The file's checksum, empty when the network gives none. */
    String getMd5();
}
