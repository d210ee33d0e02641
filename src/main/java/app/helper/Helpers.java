package app.helper;

import java.io.File;
import java.util.Collection;

import update.datasource.DirConfig;

public final class Helpers {

    private Helpers() {
    }

    /** A list capacity: the size of a collection, else 10. */
    public static int collectionSize(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    /** Where a config's version is placed: {@code <dir of its type>/<code>_<version>}. */
    public static String configFilePath(DirConfig dirConfig, String configCode, int version, int type) {
        return new File(dirConfig.dirOf(type), configCode + "_" + version).getPath();
    }
}
