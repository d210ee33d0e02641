// Stand-in for the game SDK (not rebuilt): leaving the game finishes its activity; the JVM runs on.
package com.nearme.game.sdk.common.util;

import android.app.Activity;
import android.content.Context;

public class AppUtil {
    public static void exitGameProcess(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
