package update.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The config dir: where each type of config is placed (1 the app's database dir, 2 the file dir,
 * 3 the zip dir), and its preferences, which hold each code's local version, the product version
 * and the last update time. Product version and last update time are written on flush.
 */
public final class DirConfig {

    private static final String PRODUCT_VERSION = "productVersion";
    private static final String VERSION_PREFIX = "version_";

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor pending;
    public final File fileDir;
    public final File zipDir;
    public final File tempDir;
    public final Pref lastUpdateTime = new Pref("lastUpdateTime");

    public DirConfig(Context context) {
        this.context = context;
        File root = context.getDir("cloud_config", Context.MODE_PRIVATE);
        this.fileDir = new File(root, "files");
        this.zipDir = new File(root, "zips");
        this.tempDir = new File(root, "temp");
        this.preferences = context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
        this.pending = preferences.edit();
    }

    /** The version placed for a code, or -1 when none is. */
    public static int getLocalVersion(DirConfig dirConfig, String configCode) {
        return dirConfig.preferences.getInt(VERSION_PREFIX + configCode, -1);
    }

    public void setLocalVersion(String configCode, int version) {
        preferences.edit().putInt(VERSION_PREFIX + configCode, version).apply();
    }

    /** The dir that configs of this type are placed in. */
    public File dirOf(int type) {
        if (type == 1) {
            return context.getDatabasePath("config").getParentFile();
        }
        return type == 3 ? zipDir : fileDir;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public int getProductVersion() {
        return preferences.getInt(PRODUCT_VERSION, 0);
    }

    public void setProductVersion(int version) {
        pending.putInt(PRODUCT_VERSION, version);
    }

    public void flush() {
        pending.apply();
    }

    /** Deletes a placed config (a database with its journal) and forgets its local version. */
    public void deleteConfigFile(String configCode, int type, File file) {
        deleteFile(type, file);
        preferences.edit().remove(VERSION_PREFIX + configCode).apply();
    }

    /** Deletes a config's file (a database with its journal, a dir with its files); the placed version stays. */
    public void deleteFile(int type, File file) {
        if (type == 1) {
            context.deleteDatabase(file.getName());
        } else {
            deleteAll(file);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** One string preference, written on flush. */
    public final class Pref {
        private final String key;

        Pref(String key) {
            this.key = key;
        }

        public void set(String value) {
            pending.putString(key, value);
        }
    }
}
