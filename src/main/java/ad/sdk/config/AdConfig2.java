package ad.sdk.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ad.sdk.prefs.AdPrefs;

import com.netlib.core.util.Clock;
import com.velsavex.configs.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * An ad platform's config: the JSON asset named after the platform ("OppoAd.json"), read by
 * getAdConfig and then asked for each key.
 */
public final class AdConfig2 {

    /** The log tag and the game's screen orientation ("portrait" or "landscape"). */
    public static class LogTags {
        public String adName = "AdSdk";
        public String screenOrientation = "portrait";
    }

    public static final LogTags logTags = new LogTags();
    public static Context appContext = null;
    public static JSONObject config = new JSONObject();

    private AdConfig2() {
    }

    /** Reads assets/name.json through appContext and opens AdPrefs. */
    public static AdConfig getAdConfig(String name) {
        try (InputStream in = appContext.getAssets().open(name + ".json")) {
            config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the config " + name + ".json", e);
        }
        AdPrefs.init(appContext);
        logTags.adName = name;
        logTags.screenOrientation = config.optString("screenOrientation", "portrait");
        AdConfig adConfig = new AdConfig();
        adConfig.app_id = config.optString("app_id");
        adConfig.appSecret = config.optString("appSecret");
        return adConfig;
    }

    public static boolean hasConfig(String key) {
        return config.has(key);
    }

    /** Throws IllegalArgumentException when the key is missing or not a number. */
    public static int getInt(String key) {
        try {
            return config.getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** false when the key is missing. */
    public static boolean getFlag(String key) {
        return config.optBoolean(key);
    }

    /** null when the key is missing. */
    public static String getString(String key) {
        return config.isNull(key) ? null : config.optString(key);
    }

    /** null when the key is missing. */
    public static JSONArray getArray(String key) {
        return config.optJSONArray(key);
    }

    public static long now() {
        return Clock.currentTimeMillis();
    }

    public static boolean isNetworkOk() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void saveAgeTip(String tip) {
        AdPrefs.editor.putString("age_tip", tip);
        AdPrefs.editor.commit();
    }
}
