/*
 * Each call reads the context's current display metrics or configuration, so results follow
 * rotation and the conversions use the density at that moment.
 */
package com.ixtavio.cmn.an.syssvc.screen;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size, density and orientation, and conversions between dp and pixels.
 */
public final class ScreenTool {

    private ScreenTool() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        // This is the width of the current orientation, so it swaps with the height on rotation.
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** The long side over the short side, such as 2.1111112 for 2280x1080. */
    public static float getAspectRatio(Context context) {
        DisplayMetrics metrics = metrics(context);
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero side gives 0 rather than a float division by zero.
        return shortSide == 0 ? 0 : longSide / shortSide;
    }

    public static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel: 16 dp at density 2.75 is 44 px.
        return Math.round(dip * getDensity(context));
    }

    public static int px2dip(Context context, float px) {
        // 100 px at density 2.75 is 36.36, which rounds to 36 dp.
        return Math.round(px / getDensity(context));
    }
}
