package com.ixtavio.cmn.third.id;

import android.content.Context;

/**
 * The open and device unique ids (OUID, DUID). They come from the phone maker's id service, which is
 * not part of Android: where the device has no such service, as here, the device gives nothing and
 * each id is "".
 */
public final class IdTool {

    private IdTool() {
    }

    public static String getOuid(Context context) {
        return "";
    }

    public static String getDuid(Context context) {
        return "";
    }
}
