package app.config

import android.content.Context
import app.callback.ErrorLogger
import app.config.model.ConfigEntry
import app.config.model.ConfigStore
import app.http.HttpClient
import app.listener.StateListener
import app.report.stat.TaskStat
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.netlib.core.Logger
import com.netlib.core.util.Clock
import device.DeviceInfo
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import update.datasource.CheckUpdateRequest
import update.datasource.CheckUpdateTask
import update.datasource.ConfigLogic
import update.datasource.DataSourceManager
import update.datasource.DirConfig

/**
 * The config controller: checks config codes against the config server at serverUrl, has new
 * ones downloaded, checked against signatureKey (Base64 of an X.509 RSA public key) and placed,
 * and keeps each code's state in configStore.
 */
class CloudConfig(context: Context, serverUrl: String, signatureKey: String) : ConfigLogic, ErrorLogger {

    private val appContext: Context = context.applicationContext ?: context
    val logger = Logger()
    val configStore = ConfigStore()
    val dirConfig = DirConfig(appContext)
    private val deviceInfo = DeviceInfo(appContext)
    private val executor = Executors.newCachedThreadPool()

    /** Keeps each code's state in its config entry. */
    val stateListener: StateListener = object : StateListener {
        override fun onConfigChecking(configId: String) {
            configStore.configEntry(configId).errorCode = ConfigEntry.CHECKING
        }

        override fun onConfigLoading(configType: Int, configId: String, version: Int) {
            configStore.configEntry(configId).apply {
                this.configType = configType
                status = version
                errorCode = ConfigEntry.LOADING
            }
        }

        override fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?) {
            logger.warn(TAG, "config $configId failed at step $step", throwable)
            configStore.configEntry(configId).apply {
                if (configType != 0) this.configType = configType
                subCode = step
                errorCode = ConfigEntry.FAILED
            }
        }

        override fun onConfigRemoved(configType: Int, configId: String, version: Int, path: String) {
            configStore.configEntry(configId).apply {
                this.configType = configType
                status = version
                filePath = path
                subCode = -1
                errorCode = ConfigEntry.FAILED
            }
        }

        override fun onStep(configId: String, step: Int) {
            configStore.configEntry(configId).subCode = step
        }

        override fun onReport(configType: Int, configId: String, version: Int, path: String) {
            configStore.configEntry(configId).apply {
                this.configType = configType
                status = version
                filePath = path
                subCode = 4
                errorCode = ConfigEntry.LOADED
            }
        }
    }

    private val httpClient = HttpClient()
    val dataSourceManager = DataSourceManager(dirConfig, logger, stateListener, httpClient,
        CheckUpdateRequest(serverUrl, httpClient, dirConfig, logger), signatureKey, this)

    /** Checks the codes on a worker thread; the future ends when each code has its report. */
    fun checkUpdate(configCodes: List<String?>): Future<*> =
        executor.submit(CheckUpdateTask(dataSourceManager, configCodes, appContext))

    override fun createTaskStat(configItem: UpdateConfigItem): TaskStat {
        fun stat(netType: String) = TaskStat(true, appContext.packageName, configItem.config_code!!,
            configItem.type ?: 0, configItem.version ?: 0, netType, Clock.currentTimeMillis(),
            deviceInfo.versionCode.toString(), emptyMap(), this, CopyOnWriteArrayList(), stateListener, null)
        // A stat that has reached no step probes the network class for its map.
        return stat(stat("").toMap(appContext)!!.getValue("net_type"))
    }

    /** Records a stat event in the log, under the tag "Stat". */
    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        logger.info("Stat", "$categoryId/$eventId $map")
    }

    override fun onException(message: String, throwable: Throwable) {
        logger.error(TAG, message, throwable)
    }

    override fun logError(message: String, throwable: Throwable) {
        logger.error(TAG, message, throwable)
    }

    companion object {
        private const val TAG = "CloudConfig"
    }
}
