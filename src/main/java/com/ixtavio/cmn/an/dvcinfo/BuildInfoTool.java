package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

/** The device's model, brand and Android version. */
public final class BuildInfoTool {

    private BuildInfoTool() {
    }

    /** The Android release, such as "15". */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
