package ad.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ad plug-ins' stored values (splash time, privacy consent, age tip). AdConfig2 opens it.
 */
public final class AdPrefs {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    private AdPrefs() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }
}
