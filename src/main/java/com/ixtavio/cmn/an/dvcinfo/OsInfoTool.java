package com.ixtavio.cmn.an.dvcinfo;

import android.os.Build;

/** The build of the system the device runs. */
public final class OsInfoTool {

    private OsInfoTool() {
    }

    /** The system build's own version, such as "eng.build.20240101". */
    public static String getOsVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    /** The ROM's display name, such as "UP1A.231005.007". */
    public static String getRomVersion() {
        return Build.DISPLAY;
    }
}
