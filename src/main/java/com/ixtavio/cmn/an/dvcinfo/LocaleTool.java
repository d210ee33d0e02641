/*
 * Reads the JVM default locale afresh on each call.
 */
package com.ixtavio.cmn.an.dvcinfo;

import java.util.Locale;

/** The default locale's language and country. */
public final class LocaleTool {

    private LocaleTool() {
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        // An uppercase code, or empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }
}
