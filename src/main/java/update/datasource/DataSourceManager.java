/*
 * Coordinates config updates in two stages. checkUpdate claims the requested codes, asks the
 * server for their latest versions, validates the response, and passes its items to downloadItems.
 * downloadItems fetches, unpacks and installs each item newer than the local copy, or reports why
 * it skipped it. checkingCodes keeps overlapping calls from querying the same code twice, and
 * downloadingCodes records items whose download has started. Skipped, disabled, removed and failed
 * items are reported per code through the StateListener. A fully successful run stores the
 * product's max version, any other run stamps lastUpdateTime, and DirConfig is then flushed.
 */
package update.datasource;

import android.content.Context;

import app.helper.Helpers;
import app.http.HttpClient;
import app.listener.StateListener;
import com.netlib.core.Logger;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import update.datasource.task.DbUnzipTask.Loader.DbUnzipResult;
import update.datasource.task.FileCopyTask.Loader.FileCopyResult;
import update.datasource.task.NetUnzipTask.Loader.NetUnzipResult;
import update.datasource.task.ZipUnzipTask.Loader.ZipUnzipResult;
import update.datasource.task.DbUnzipTask;
import update.datasource.task.FileCopyTask;
import update.datasource.task.NetUnzipTask;
import update.datasource.task.ZipUnzipTask;
import update.datasource.task.UnzipResult;

import app.report.stat.TaskStat;

/**
 * @desc: 数据源管理类，统筹
 */
public final class DataSourceManager {
    public final DirConfig dirConfig;
    public final Logger logger;
    public final StateListener stateListener;

    public final HttpClient httpClient;
    public final CheckUpdateRequest checkUpdateRequest;

    /**
     * Handed to every NetUnzipTask that downloadItems creates.
     */
    public final String signatureKey;
    public final ConfigLogic iLogic;
    /**
     * A plain ArrayList, so downloadItems appends to it only while holding lock.
     */
    public final List<String> downloadingCodes;
    /**
     * Used as the monitor that guards downloadingCodes. Only its identity matters, so a
     * zero-length array is enough.
     */
    public final byte[] lock;

    /**
     * Codes whose server check is in progress. checkUpdate filters new requests against it so that
     * concurrent calls do not query the same code at once.
     */
    public final CopyOnWriteArraySet<String> checkingCodes;

    public DataSourceManager(DirConfig dirConfig, Logger logger, StateListener stateListener,
                             HttpClient httpClient, CheckUpdateRequest checkUpdateRequest,
                             String signatureKey, ConfigLogic iLogic) {
        this.dirConfig = dirConfig;
        this.logger = logger;
        this.stateListener = stateListener;
        this.httpClient = httpClient;
        this.checkUpdateRequest = checkUpdateRequest;
        this.signatureKey = signatureKey;
        this.iLogic = iLogic;
        this.downloadingCodes = new ArrayList<>();
        this.lock = new byte[]{};
        this.checkingCodes = new CopyOnWriteArraySet<>();
    }

    // 跳过正在检查的配置项，向服务端查询其余配置项的版本等信息
    public final void checkUpdate(final Context context, List<CheckUpdateConfigItem> checkUpdateRequestItems) {
        try {
            List<CheckUpdateConfigItem> checkUpdateRequestList;
            // Filtering and claiming happen under one monitor, so two concurrent calls cannot both
            // claim a code. For example, if call A is checking "x", call B with ["x","y"] requests
            // only "y".
            synchronized (this.checkingCodes) {
                checkUpdateRequestList = new ArrayList<>();
                for (CheckUpdateConfigItem checkUpdateRequestItem1 : checkUpdateRequestItems) {
                    if (!checkingCodes.contains(checkUpdateRequestItem1.getConfig_code())) {
                        checkUpdateRequestList.add(checkUpdateRequestItem1);
                    }
                }
                // When every requested code is already being checked, nothing is sent and no
                // listener is notified.
                if (checkUpdateRequestList.isEmpty()) {
                    return; // no new update request
                }

                List<String> addedCodes = new ArrayList<>(Helpers.collectionSize(checkUpdateRequestList));
                for (CheckUpdateConfigItem checkUpdateRequestItem : checkUpdateRequestList) {
                    String config_code = checkUpdateRequestItem.getConfig_code();
                    // onConfigChecking fires for each claimed code before the codes are added to
                    // the shared set.
                    stateListener.onConfigChecking(String.valueOf(config_code));
                    addedCodes.add(config_code);
                }
                checkingCodes.addAll(addedCodes);
            }
            log("will " + checkUpdateRequestList, "DataSourceManager");
            // This call returns the response directly. The ConditionsDimen preference defaults to
            // 0 when it is unset.
            final CheckUpdateConfigResponse response = checkUpdateRequest.request(checkUpdateRequestList, dirConfig.getPreferences().getInt("ConditionsDimen", 0));
            List<String> checkedCodes = new ArrayList<>(Helpers.collectionSize(checkUpdateRequestList));
            for (CheckUpdateConfigItem checkUpdateRequestItem : checkUpdateRequestList) {
                checkedCodes.add(checkUpdateRequestItem.getConfig_code());
            }
            // Codes are released as soon as the response arrives, before any validation or
            // download, so a later call can check them again while this one is still downloading.
            checkingCodes.removeAll(checkedCodes);

            // A response that lists items but omits a requested code is dropped here.
            // checkResponseMatches has already reported the first missing code.
            if (!checkResponseMatches(checkUpdateRequestList, response)) {
                return;
            }
            // Only error code 200 counts as success. A null or any other code marks every
            // requested code as failed.
            if (response.getError_code() == null || response.getError_code() != 200) {
                log("request failed, errorCode is "
                        + response.getError_code()
                        + ". please check network , request params or server response", "Request");
                reportRequestFailed(checkUpdateRequestList);
                return;
            }

            // An empty or null item list means there is nothing to download, but the codes are
            // still reported as failed. A positive product_max_version is stored anyway: 12 is
            // saved, while 0 or null is ignored.
            if (response.getItem_list() == null || response.getItem_list().isEmpty()) {
                log("config update list is empty, need not to pull new configs", "Request");
                reportRequestFailed(checkUpdateRequestList);
                Number product_max_version = response.getProduct_max_version();
                if (product_max_version != null) {
                    int i = product_max_version.intValue();
                    if (i > 0) {
                        dirConfig.setProductVersion(i);
                    }
                }
                return;
            }
            // Items are present but there is no positive max version, so nothing is downloaded.
            // Only items whose own version is 0 or below are reported as invalid codes. A null
            // item version throws a NullPointerException, which the catch below handles.
            if (response.getProduct_max_version() == null || response.getProduct_max_version() <= 0) {
                log("unavailable checkUpdate Request, maxVersion is 0", "Request");
                List<UpdateConfigItem> errorResponseList = new ArrayList<>();
                for (UpdateConfigItem updateConfigItem : response.getItem_list()) {
                    Integer itemVersion = updateConfigItem.getVersion();
                    if (itemVersion == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    if (itemVersion <= 0) {
                        errorResponseList.add(updateConfigItem);
                    }
                }
                for (UpdateConfigItem updateConfigItem : errorResponseList) {
                    String code = updateConfigItem.getConfig_code();
                    if (code == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    reportInvalidCode(code, updateConfigItem.getType());
                }
                return;
            }
            // The product version advances only when downloadItems reports that every download
            // succeeded. Otherwise only the update time is stamped.
            if (downloadItems(context, response.getItem_list())) {
                dirConfig.setProductVersion(response.getProduct_max_version());
            } else {
                dirConfig.lastUpdateTime.set(String.valueOf(System.currentTimeMillis()));
            }
            // Only this path reaches flush; every early return above skips it.
            dirConfig.flush();
        } catch (Exception e) {
            log("checkUpdateRequest failed, reason is " + e, "Request");
            String errorMessage = e.getMessage();
            iLogic.onException(errorMessage != null ? errorMessage : "", e);
        }
    }

    /**
     * Stamps the update time, then reports each requested code as failed with type 0 and step
     * -101. A null code throws partway through, which leaves the later codes unreported.
     */
    public final void reportRequestFailed(List<CheckUpdateConfigItem> checkUpdateRequestItems) {
        dirConfig.lastUpdateTime.set(String.valueOf(System.currentTimeMillis()));
        for (CheckUpdateConfigItem checkUpdateRequestItem : checkUpdateRequestItems) {
            String item = checkUpdateRequestItem.getConfig_code();
            if (item == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            stateListener.onConfigLoadFailed(0, item, -101, new IllegalStateException("request configs failed when checking update.."));
        }
    }

    /**
     * Handles each response item by its version. A positive version newer than the local one is
     * downloaded; an equal or older one is reported as cached or disabled. Version 0 is reported
     * as stopped, -1 removes local files (or reports disabled for type 3), -2 reports an invalid
     * code, and other negative versions are ignored. Returns false if any download threw or left
     * its TaskStat unfinished.
     */
    public final boolean downloadItems(final Context context, List<UpdateConfigItem> updateConfigItems) {
        boolean allSuccess = true;
        for (UpdateConfigItem configItem : updateConfigItems) {
            // A null version becomes 0 and is handled by the stopped-config branch.
            int version = configItem.getVersion() != null ? configItem.getVersion() : 0;
            String configCode = configItem.getConfig_code();
            if (configCode == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            int localVersion = DirConfig.getLocalVersion(dirConfig, configCode);
            // Every positive-version item reaches this branch; the local version read above
            // decides whether it is skipped or downloaded.
            if (version > 0) {
                // 本地和远程版本一致，上报重复下载
                if (localVersion == version) {
                    reportAlreadyCached(configItem);
                    continue;
                }
                // The local copy is newer than the remote one. Type 3 items are reported disabled,
                // and every other type is reported as already cached. For example, local 5, remote
                // 3 and type 1 gives step -5.
                if (localVersion > version) {
                    if (configItem.getType() == null || configItem.getType() != 3) {
                        reportAlreadyCached(configItem);
                    } else {
                        reportDisabled(configItem, localVersion);
                    }
                    continue;
                }

                // 下载
                log("start download ConfigItem: " + configItem, "Load");
                Integer itemType = configItem.getType();
                if (itemType == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                String itemCode = configItem.getConfig_code();
                if (itemCode == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // The listener hears that loading has started before the code is recorded and the
                // task chain runs.
                stateListener.onConfigLoading(itemType, itemCode, version);
                synchronized (lock) {
                    String downloadingCode = configItem.getConfig_code();
                    if (downloadingCode == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    downloadingCodes.add(downloadingCode);
                }

                final TaskStat stat = iLogic.createTaskStat(configItem);
                try {
                    // NetUnzipTask, given httpClient and signatureKey, produces an UnzipResult. On
                    // success the item type picks the installer: type 2 copies files, type 1
                    // unpacks a database, type 3 unpacks a zip, and any other type is only logged.
                    UnzipResult unzipResult = ((NetUnzipResult) new NetUnzipTask(dirConfig, httpClient, stat, configItem, signatureKey).logic.get()).process();
                    if (unzipResult.success) {
                        log("network unzip NetConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] and copy to dir: " + unzipResult.dir, "Down");
                        Integer type = configItem.getType();
                        if (type != null && type == 2) {
                            log("network unzip ConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] and copy to file dir: " + unzipResult + ".tempConfigFile", "Down");
                            ((FileCopyResult) new FileCopyTask(dirConfig, unzipResult, stat).logic.get()).process();
                        } else if (type != null && type == 1) {
                            log("network unzip ConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] and copy to database dir: " + unzipResult + ".tempConfigFile", "Down");
                            ((DbUnzipResult) new DbUnzipTask(dirConfig, unzipResult, stat).logic.get()).process();
                        } else if (type != null && type == 3) {
                            log("network unzip ConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] and copy to ZIPFile dir: " + unzipResult + ".tempConfigFile", "Down");
                            ((ZipUnzipResult) new ZipUnzipTask(dirConfig, unzipResult, stat).logic.get()).process();
                        } else {
                            log("Exception unzip ConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] and copy to Error dir: " + unzipResult + ".tempConfigFile", "Down");
                        }
                    } else {
                        // A failed check is only logged here. The finally block below reports it
                        // if stat was left unfinished.
                        log("network ConfigItem[" + (unzipResult.netConfigItem != null ? unzipResult.netConfigItem.configId : null) + "] " + unzipResult + ".tempConfigFile taskName:NetSourceDownCloudTask checkFileFailed", "Down");
                    }
                } catch (Throwable throwable) {
                    // Any Throwable, even an Error, is recorded into stat and clears allSuccess
                    // instead of propagating, so the loop moves on to the next item.
                    stat.recordException(throwable);
                    allSuccess = false;
                } finally {
                    // An unfinished stat counts as a failed item: the listener gets stat's step
                    // and error message, and allSuccess becomes false even when nothing was
                    // thrown.
                    if (!stat.isFinished()) {
                        Integer configType = configItem.getType();
                        if (configType == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        int type = configType;
                        String item1 = configItem.getConfig_code();
                        if (item1 == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        stateListener.onConfigLoadFailed(type, item1, stat.taskStep, new IllegalStateException(
                                "exception throw when download target configItem.."
                                        + configItem.getConfig_code() + ", message-> "
                                        + stat.errorMessage));
                        allSuccess = false;
                    }
                    // Each attempted download sends its stats as an event, whether or not it
                    // succeeded, provided toMap returns a map.
                    Map<String, String> map = stat.toMap(context);
                    if (map != null) {
                        iLogic.recordEvent(context, "10010", "10011", map);
                    }
                }
            } else if (version == 0) {
                // Version 0 means the server has stopped this config. It is logged as a warning
                // and reported with step -3, with a null type reported as 0.
                String config_code = configItem.getConfig_code();
                if (config_code == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                String message = "后台已停用配置，配置项code [" + config_code + "]，请检查对应配置项是否正确！！";
                logger.warn("DataSource", message);
                Integer type = configItem.getType();
                int i = type != null ? type : 0;
                String item = configItem.getConfig_code();
                if (item == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                stateListener.onConfigLoadFailed(i, item, -3, new IllegalArgumentException(message));
            } else if (version == -1 && (configItem.getType() == null || configItem.getType() != 3)) {
                // Version -1 on a non-type-3 item deletes the file for the current local version
                // if it exists, then reports removal with that path whether or not anything was
                // deleted. A null type also enters this branch, and it then throws at the type
                // check below.
                String config_code = configItem.getConfig_code();
                if (config_code == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                int localVersionZip = DirConfig.getLocalVersion(dirConfig, config_code);
                Integer type = configItem.getType();
                if (type == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // The path is built from the local version. For example, local version 4 points at
                // the stored file for version 4, not at any remote version.
                File file = new File(Helpers.configFilePath(dirConfig, config_code, localVersionZip, type));
                String log = "unavailable module was found " + config_code;
                if (file.exists()) {
                    Integer type1 = configItem.getType();
                    if (type1 == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    dirConfig.deleteConfigFile(config_code, type1, file);
                    log = "start delete local ConfigItem: " + file;
                }
                log(log, "Clean");
                Integer type1 = configItem.getType();
                if (type1 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                int intType = type1;
                String item1 = configItem.getConfig_code();
                if (item1 == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                stateListener.onConfigRemoved(intType, item1, version, file.getPath());
            } else if (version == -1) {
                // Type 3 items with version -1 are not deleted; they are reported disabled with
                // their local version.
                reportDisabled(configItem, localVersion);
            } else if (version == -2) {
                // Version -2 is reported as an invalid product id or config code with step -2.
                String item = configItem.getConfig_code();
                if (item == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                reportInvalidCode(item, configItem.getType());
            }
        }

        // Also true when nothing was downloaded, for example when every item was cached or
        // disabled. Only download failures set it false.
        return allSuccess;
    }

    /**
     * Reports an item whose local copy is current or newer as a load failure with step -5, so
     * listeners can tell that no download happened.
     */
    public final void reportAlreadyCached(UpdateConfigItem configItem) {
        log("local configItem has already cached " + configItem, "Load");
        Integer configType = configItem.getType();
        if (configType == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        int type = configType;
        String item1 = configItem.getConfig_code();
        if (item1 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        stateListener.onConfigLoadFailed(type, item1, -5, new IllegalArgumentException("配置项已存在。"));
    }

    /**
     * Reports a config that the server deleted with step -8, and quotes the local version rather
     * than the remote one in the message.
     */
    public final void reportDisabled(UpdateConfigItem configItem, int localVersion) {
        String code = configItem.getConfig_code();
        if (code == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        final String message = "后台已删除停用配置，配置项code ["
                + code
                + "]，配置项Version ["
                + localVersion
                + "]，请检查对应配置项是否正确！！";

        Integer configType = configItem.getType();
        if (configType == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        int type = configType;
        String item1 = configItem.getConfig_code();
        if (item1 == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        stateListener.onConfigLoadFailed(type, item1, -8, new IllegalArgumentException(message));
    }

    /**
     * Logs any object at debug level via String.valueOf, so a null message prints as "null".
     */
    public final void log(Object message, String tag) {
        logger.debug(tag, String.valueOf(message));
    }

    /**
     * Logs a warning, then reports step -2. A null type is reported as 0, while a null code throws
     * only after the warning has been logged.
     */
    public final void reportInvalidCode(String code, Integer type) {
        String msg = "非法的产品id 或 配置项code [" + code + "]，请检查配置后台对应配置项是否正确！！";
        logger.warn("DataSource", msg);

        int i = type != null ? type : 0;
        if (code == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        stateListener.onConfigLoadFailed(i, code, -2, new IllegalArgumentException(msg));
    }

    /**
     * Returns false only when the response lists items and one of the requested codes is absent
     * from them. Only the first absent code is reported, with step -11. Response codes that were
     * not requested are allowed, and a null code in the response throws before any comparison.
     */
    public final boolean checkResponseMatches(List<CheckUpdateConfigItem> request, CheckUpdateConfigResponse response) {
        List<String> code_list = new ArrayList<>();
        if (response.getItem_list() != null && !response.getItem_list().isEmpty()) {
            for (UpdateConfigItem item : response.getItem_list()) {
                String config_code = item.getConfig_code();
                if (config_code == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                code_list.add(config_code);
            }
            for (CheckUpdateConfigItem checkupdateconfigItem : request) {
                String config_code = checkupdateconfigItem.getConfig_code();

                if (!code_list.contains(config_code)) {
                    String item = checkupdateconfigItem.getConfig_code();
                    if (item == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    stateListener.onConfigLoadFailed(0, item, -11, new IllegalStateException(
                            "response config_code:" + code_list +
                                    " no match request config_code:" + checkupdateconfigItem.getConfig_code() +
                                    ", response data:" + response.getItem_list()
                    ));
                    return false;
                }
            }
            return true;
        }

        // A null or empty item list always passes, which leaves checkUpdate's empty-list branch to
        // handle it.
        return true;
    }


}
