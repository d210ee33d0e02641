/*
 * Moves the verified temp download to the type-1 path from Helpers.configFilePath, reports step 3,
 * then opens the file read-only and queries sqlite_master to prove it is an SQLite database. Only
 * after that check passes is the code's local version set and step 4 reported with the path. If
 * the open or query fails, the file is deleted, the exception is recorded on the stat and the
 * answer is (false, path), with the recorded version left as it was.
 */
package update.datasource.task;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.helper.Helpers;
import app.report.stat.TaskStat;
import kotlin.Pair;
import update.datasource.DirConfig;

/**
 * Places a checked database config (type 1) in the app's database dir and reads it once (step 3):
 * a file that is no SQLite database is deleted. Answers (placed, path).
 */
public final class DbUnzipTask {

    private final DirConfig dirConfig;
    private final UnzipResult unzipResult;
    private final TaskStat stat;
    /**
     * Each get() hands out a fresh result object whose process works on this task's fields.
     */
    public final Loader logic = new Loader();

    public DbUnzipTask(DirConfig dirConfig, UnzipResult unzipResult, TaskStat stat) {
        this.dirConfig = dirConfig;
        this.unzipResult = unzipResult;
        this.stat = stat;
    }

    public final class Loader {

        public Object get() {
            return new DbUnzipResult();
        }

        public final class DbUnzipResult {

            public Pair<Boolean, String> process() throws IOException {
                UnzipResult.NetConfigItem item = unzipResult.netConfigItem;
                File target = new File(Helpers.configFilePath(dirConfig, item.configId, item.version, 1));
                target.getParentFile().mkdirs();
                // REPLACE_EXISTING lets a second download of the same code and version overwrite
                // the file already placed there.
                Files.move(unzipResult.tempConfigFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                stat.reportStatus(3, null);
                try (SQLiteDatabase db = SQLiteDatabase.openDatabase(target.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
                    // The cursor is closed at once. The query only has to make SQLite read the
                    // file, and for a file that is not a database that read throws.
                    db.rawQuery("SELECT count(*) FROM sqlite_master", null).close();
                } catch (RuntimeException e) {
                    dirConfig.deleteFile(1, target);
                    stat.recordException(e);
                    return new Pair<>(false, target.getPath());
                }
                // The version is written only after the check, so a failure at any earlier step
                // leaves the previous version recorded.
                dirConfig.setLocalVersion(item.configId, item.version);
                stat.reportStatus(4, target.getPath());
                return new Pair<>(true, target.getPath());
            }
        }
    }
}
