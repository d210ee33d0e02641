/*
 * Unpacks the verified temp zip into the type-3 dir from Helpers.configFilePath, deletes the temp
 * zip, reports step 3, then decodes the top-level TapManifest entry with its ADAPTER. The local
 * version is set and step 4 reported with the dir path only when that manifest exists and decodes.
 * A zip without it has its unpacked dir deleted and throws IOException.
 */
package update.datasource.task;

import com.heytap.nearx.cloudconfig.bean.TapManifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.helper.Helpers;
import app.report.stat.TaskStat;
import update.datasource.DirConfig;

/**
 * Unpacks a checked zip config (type 3) into its own dir in the zip dir (step 2) and reads the
 * TapManifest file it must hold (step 3). Answers the manifest.
 */
public final class ZipUnzipTask {

    private final DirConfig dirConfig;
    private final UnzipResult unzipResult;
    private final TaskStat stat;
    public final Loader logic = new Loader();

    public ZipUnzipTask(DirConfig dirConfig, UnzipResult unzipResult, TaskStat stat) {
        this.dirConfig = dirConfig;
        this.unzipResult = unzipResult;
        this.stat = stat;
    }

    public final class Loader {

        public Object get() {
            return new ZipUnzipResult();
        }

        public final class ZipUnzipResult {

            public TapManifest process() throws IOException {
                UnzipResult.NetConfigItem item = unzipResult.netConfigItem;
                File dir = new File(Helpers.configFilePath(dirConfig, item.configId, item.version, 3));
                dir.mkdirs();
                // Entries are written in zip order: a directory entry makes its dir, and a file
                // entry first makes its parent dirs.
                try (ZipInputStream zip = new ZipInputStream(new FileInputStream(unzipResult.tempConfigFile))) {
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        File file = new File(dir, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            file.getParentFile().mkdirs();
                            // Files.copy reads the ZipInputStream only to the end of the current
                            // entry. REPLACE_EXISTING overwrites files left by an earlier unpack
                            // of the same version.
                            Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                // The temp zip is deleted whether or not the manifest check below passes.
                unzipResult.tempConfigFile.delete();
                stat.reportStatus(3, null);
                File manifestFile = new File(dir, "TapManifest");
                if (!manifestFile.isFile()) {
                    dirConfig.deleteFile(3, dir);
                    throw new IOException("zip config " + item.configId + " holds no TapManifest");
                }
                // A manifest that fails to decode throws here, after unpacking, so the recorded
                // version is not changed.
                TapManifest manifest = TapManifest.ADAPTER.decode(Files.readAllBytes(manifestFile.toPath()));
                dirConfig.setLocalVersion(item.configId, item.version);
                stat.reportStatus(4, dir.getPath());
                return manifest;
            }
        }
    }
}
