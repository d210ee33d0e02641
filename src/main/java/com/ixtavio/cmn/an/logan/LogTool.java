package com.ixtavio.cmn.an.logan;

import android.util.Log;

/**
 * The log of the ad and web-view libraries: each line goes to Android's log under its tag.
 */
public final class LogTool {

    private LogTool() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** An event line of an ad's life cycle. */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
