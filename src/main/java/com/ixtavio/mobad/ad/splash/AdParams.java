package com.ixtavio.mobad.ad.splash;

/**
 * Parameters of a splash ad request.
 */
public class AdParams {
    /** How long the network may take to fetch the ad, in milliseconds. */
    public final double fetchTimeout;

    public AdParams(double fetchTimeout) {
        this.fetchTimeout = fetchTimeout;
    }
}
