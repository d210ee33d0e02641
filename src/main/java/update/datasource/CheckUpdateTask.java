/*
 * Runs one update check: it drops null or empty config codes, pairs each remaining code with its
 * locally stored version from the manager's DirConfig, and passes that request list to
 * DataSourceManager.checkUpdate on whatever thread runs this task.
 */
package update.datasource;

import android.content.Context;

import app.helper.Helpers;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 数据检测异步任务
 */
public final class CheckUpdateTask implements Runnable {

    private final DataSourceManager manager;
    private final List<String> configCodes;
    private final Context context;

    public CheckUpdateTask(DataSourceManager manager, List<String> configCodes, Context context) {
        this.manager = manager;
        this.configCodes = configCodes;
        this.context = context;
    }

    @Override
    public final void run() {
        // Null and empty codes are skipped here. If every code is empty, checkUpdate receives an
        // empty list and returns at once without contacting the server.
        List<String> validCodes = new ArrayList<>();
        for (String it : configCodes) {
            boolean isConfigCodeEmpty = it == null || it.length() == 0;
            if (!isConfigCodeEmpty) {
                validCodes.add(it);
            }
        }
        List<CheckUpdateConfigItem> requestList = new ArrayList<>(Helpers.collectionSize(validCodes));
        for (String it : validCodes) {
            requestList.add(new CheckUpdateConfigItem(it, Integer.valueOf(DirConfig.getLocalVersion(manager.dirConfig, it))));
        }
        manager.checkUpdate(context, requestList);
    }
}
