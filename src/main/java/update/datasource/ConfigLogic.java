package update.datasource;

import android.content.Context;

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.util.Map;

import app.report.stat.TaskStat;

/**
 * What DataSourceManager asks of the config controller: a stat for each download, the stat event
 * it records, and the exception that ended a check.
 */
public interface ConfigLogic {

    TaskStat createTaskStat(UpdateConfigItem configItem);

    void recordEvent(Context context, String categoryId, String eventId, Map<String, String> map);

    void onException(String message, Throwable throwable);
}
