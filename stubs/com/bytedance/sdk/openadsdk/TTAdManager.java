// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: hands out ad loaders for the app's settings.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public final Context appContext;
    public final TTAdConfig config;

    TTAdManager(Context appContext, TTAdConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    /** A loader whose ad views use the given context, or the app's when it is null. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : appContext);
    }
}
