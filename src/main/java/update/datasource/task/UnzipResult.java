package update.datasource.task;

import java.io.File;

/** A downloaded config file: whether it passed its signature check, for which item, and where. */
public final class UnzipResult {

    public final boolean success;
    public final NetConfigItem netConfigItem;
    public final String dir;
    public final File tempConfigFile;

    public UnzipResult(boolean success, NetConfigItem netConfigItem, String dir, File tempConfigFile) {
        this.success = success;
        this.netConfigItem = netConfigItem;
        this.dir = dir;
        this.tempConfigFile = tempConfigFile;
    }

    @Override
    public String toString() {
        return "UnzipResult(success=" + success + ", configId=" + netConfigItem.configId + ", tempConfigFile=" + tempConfigFile + ")";
    }

    /** The config a downloaded file belongs to. */
    public static final class NetConfigItem {
        public final String configId;
        public final int type;
        public final int version;

        public NetConfigItem(String configId, int type, int version) {
            this.configId = configId;
            this.type = type;
            this.version = version;
        }
    }
}
