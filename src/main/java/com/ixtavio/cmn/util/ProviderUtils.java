package com.ixtavio.cmn.util;

import android.content.Context;
import android.net.Uri;

/**
 * Checks on the content providers that the app declares in its manifest.
 */
public final class ProviderUtils {
    private ProviderUtils() {
    }

    /** Whether a provider of the uri's authority is installed (declared by this app or another). */
    public static boolean hasProvider(Context context, Uri uri) {
        String authority = uri.getAuthority();
        return authority != null && context.getPackageManager().resolveContentProvider(authority, 0) != null;
    }
}
