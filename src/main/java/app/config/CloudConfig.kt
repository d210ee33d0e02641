package app.config

import android.content.Context
import app.callback.ErrorLogger
import app.config.api.Converter
import app.config.core.EntityProvider
import app.config.data.DataProvider
import app.config.data.EntityAdapter
import app.config.data.EntityConverter
import app.config.data.EntityStore
import app.config.data.ManifestStore
import app.config.data.SecondaryStore
import app.config.model.ConfigEntry
import app.config.model.ConfigStore
import app.config.model.MethodParams
import app.helper.Helpers
import app.http.HttpClient
import app.listener.StateListener
import app.report.stat.TaskStat
import app.util.isSuccessState
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.netlib.core.Logger
import com.netlib.core.util.Clock
import device.DeviceInfo
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean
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
            firedFlag.set(true)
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

    /** Set once a check has been fired: observers then read the files already placed. */
    val firedFlag = AtomicBoolean(false)

    /** When set, an observer does not hear of a file that merely exists while a check runs. */
    @Volatile var allowMiss = false

    private val providers = ConcurrentHashMap<String, EntityProvider<*>>()

    /** The data column (1 to 19) that fills an entity field. */
    @Target(AnnotationTarget.FIELD)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Column(val index: Int)

    /**
     * A caller's config service for the config configId of configType (1 database, 2 file, 3 zip):
     * each method call reads it, or observes it when the method returns an Observable.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>, configId: String, configType: Int): T {
        val entry = configStore.configEntry(configId)
        if (entry.configType == 0) entry.configType = configType
        return service.cast(Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
            val adapter = EntityAdapter.ADAPTER_FACTORY.get(method.genericReturnType) as Converter<Any?, Any?>
            val converter = EntityConverter.FACTORY.create<Any?>(adapter.responseType(),
                method.annotations as Array<java.lang.annotation.Annotation>, this)
            adapter.adapter(DataProvider(this, MethodParams(configId, method), converter).also { it.args = args })
        })
    }

    /**
     * The store that reads a code's placed file by its type: a database (1), a zip dir with its
     * TapManifest (3), else a file. One is kept per code unless newInstance; it hears of each
     * placed or removed file before the code's observers do.
     */
    fun entityProvider(configId: String, configType: Int, newInstance: Boolean): EntityProvider<*> = synchronized(providers) {
        providers[configId]?.takeIf { !newInstance }?.let { return it }
        val entry = configStore.configEntry(configId)
        val localVersion = DirConfig.getLocalVersion(dirConfig, configId)
        if (entry.filePath.isEmpty() && localVersion > 0) {
            entry.filePath = Helpers.configFilePath(dirConfig, configId, localVersion, configType)
            entry.status = localVersion
            if (entry.errorCode == 0) entry.errorCode = ConfigEntry.EXIST
        }
        if (providers[configId] == null) {
            entry.callback = ConfigEntry.Callback { id, type, file -> logger.info(TAG, "config $id (type $type) closed $file") }
            synchronized(entry.listeners) {
                entry.listeners.add(0) { code ->
                    if (code.isSuccessState() || entry.subCode == -1) {
                        providers[configId]?.onConfigUpdate(configId, entry.status, entry.filePath)
                    }
                }
            }
        }
        val provider = when (configType) {
            1 -> EntityStore(appContext, entry)
            3 -> ManifestStore(entry)
            else -> SecondaryStore(entry)
        }
        providers[configId] = provider
        provider
    }

    companion object {
        private const val TAG = "CloudConfig"
    }
}
