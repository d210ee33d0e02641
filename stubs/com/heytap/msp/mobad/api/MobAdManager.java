// Stand-in for the mobad SDK (not rebuilt): keeps what init was given; its ads answer from here.
package com.heytap.msp.mobad.api;

import android.content.Context;

public class MobAdManager {
    /** The code a load for an empty slot id fails with. */
    public static final int ERROR_NO_SLOT = 10001;
    /** Where the stand-in ads' images are; a test may point it at a loopback server. */
    public static String imageBase = "file:///android_asset/mobad/";

    private static final MobAdManager INSTANCE = new MobAdManager();

    public Context context;
    public String appId;
    public InitParams params;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        this.context = context;
        this.appId = appId;
        this.params = params;
    }
}
