package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * What a feed ad request tells its caller.
 */
public interface NativeAdListener {
    void onAdSuccess(List<NativeAdData> ads);

    void onAdFailed(int code, String msg);
}
