// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: init keeps the app's context and settings and answers the ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager manager;

    private TTAdSdk() {
    }

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        manager = new TTAdManager(context.getApplicationContext(), config);
        return manager;
    }
}
