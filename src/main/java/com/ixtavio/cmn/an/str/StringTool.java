/*
 * Null and zero-length strings count as empty; blank ones do not.
 */
package com.ixtavio.cmn.an.str;

/** Text checks. */
public final class StringTool {

    private StringTool() {
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
