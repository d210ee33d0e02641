package com.ixtavio.cmn.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small view helpers shared by the ad views.
 */
public final class ViewTool {
    private ViewTool() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
