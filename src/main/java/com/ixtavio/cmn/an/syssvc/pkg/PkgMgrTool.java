/*
 * Looks packages up by name through the context's package manager. getPackageInfo turns an unknown
 * name into null, and every per-package getter treats that null as not installed, answering false,
 * "" or -1.
 */
package com.ixtavio.cmn.an.syssvc.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** The installed packages, as the package manager answers them. */
public final class PkgMgrTool {

    private PkgMgrTool() {
    }

    private static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean hasPkgInstalled(Context context, String pkgName) {
        // A null or empty name answers false without asking the package manager.
        return pkgName != null && pkgName.length() > 0 && getPackageInfo(context, pkgName) != null;
    }

    public static List<String> getAllInstalledPkgNames(Context context) {
        List<String> names = new ArrayList<String>();
        // Flag 0 asks for no extra package details; only the names are kept.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** The package's version name, "" when it is not installed. */
    public static String getVersionName(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        // An installed package without a version name also gives "".
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The package's version code, -1 when it is not installed. */
    public static long getVersionCode(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        if (info == null) {
            return -1;
        }
        // From Android 9 this is the long code, with the major version in its high 32 bits; before
        // that it is the int code.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }
}
