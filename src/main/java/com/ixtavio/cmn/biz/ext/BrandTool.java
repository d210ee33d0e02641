/*
 * Answers the device's brand by passing straight through to BuildInfoTool.getBrand, with no work
 * of its own.
 */
package com.ixtavio.cmn.biz.ext;

import android.content.Context;

import com.ixtavio.cmn.an.dvcinfo.BuildInfoTool;

/** The device's brand. */
public final class BrandTool {

    private BrandTool() {
    }

    public static String getBrand(Context context) {
        return BuildInfoTool.getBrand();
    }
}
