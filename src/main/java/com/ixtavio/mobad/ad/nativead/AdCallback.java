package com.ixtavio.mobad.ad.nativead;

/**
 * What a feed ad's media view tells its caller.
 */
public interface AdCallback {
    void onVideoStart();

    void onVideoComplete();

    void onError(int code, String msg);
}
