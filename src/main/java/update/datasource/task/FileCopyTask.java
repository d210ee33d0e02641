/*
 * Moves the verified temp download to the type-2 path from Helpers.configFilePath, reports step 3,
 * and checks that the placed file can be read. Only then is the code's local version set and step
 * 4 reported with the path. A file that cannot be read throws IOException, leaving the moved file
 * in place and the recorded version unchanged.
 */
package update.datasource.task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.helper.Helpers;
import app.report.stat.TaskStat;
import update.datasource.DirConfig;

/** Places a checked file config (type 2) in the file dir; answers its path. */
public final class FileCopyTask {

    private final DirConfig dirConfig;
    private final UnzipResult unzipResult;
    private final TaskStat stat;
    public final Loader logic = new Loader();

    public FileCopyTask(DirConfig dirConfig, UnzipResult unzipResult, TaskStat stat) {
        this.dirConfig = dirConfig;
        this.unzipResult = unzipResult;
        this.stat = stat;
    }

    public final class Loader {

        public Object get() {
            return new FileCopyResult();
        }

        public final class FileCopyResult {

            public String process() throws IOException {
                UnzipResult.NetConfigItem item = unzipResult.netConfigItem;
                File target = new File(Helpers.configFilePath(dirConfig, item.configId, item.version, 2));
                target.getParentFile().mkdirs();
                Files.move(unzipResult.tempConfigFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                stat.reportStatus(3, null);
                // Unlike DbUnzipTask, which answers false, this failure reaches the caller as an
                // exception.
                if (!target.canRead()) {
                    throw new IOException("placed file cannot be read: " + target);
                }
                dirConfig.setLocalVersion(item.configId, item.version);
                stat.reportStatus(4, target.getPath());
                return target.getPath();
            }
        }
    }
}
