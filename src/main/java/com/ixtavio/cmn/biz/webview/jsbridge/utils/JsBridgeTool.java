package com.ixtavio.cmn.biz.webview.jsbridge.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import app.network.probe.util.NetUtils;

/** The device work behind the mixad bridge: its version, the network type and APK installs. */
public final class JsBridgeTool {
    /** The version of the mixad bridge's API. */
    public static final int API_VER = 115;

    private JsBridgeTool() {
    }

    public static int getApiVer() {
        return API_VER;
    }

    /** "wifi", "2g" to "5g" or "mobile" for the active network, "" without one. */
    @SuppressWarnings("deprecation")
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int type = NetUtils.getNetworkType(cm != null ? cm.getActiveNetworkInfo() : null, null);
        switch (type) {
            case NetUtils.NETWORK_UNAVAILABLE:
                return "";
            case NetUtils.NETWORK_WIFI:
                return "wifi";
            case NetUtils.NETWORK_UNKNOWN:
                return "mobile";
            default:
                return type + "g";
        }
    }

    /** Hands the APK at apkUrl to the system's installer (or, for a web address, its downloader). */
    public static boolean installApk(Context context, String apkUrl) {
        if (apkUrl == null || apkUrl.length() == 0) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(apkUrl), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
