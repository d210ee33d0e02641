package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** The region the device is set to: the country of its configured locale. */
public final class RegionTool {

    private RegionTool() {
    }

    @SuppressWarnings("deprecation")
    public static String getRegion(Context context) {
        android.content.res.Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        return locale != null ? locale.getCountry() : "";
    }
}
