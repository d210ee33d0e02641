package app.httpdns.core

import android.content.Context
import android.content.SharedPreferences
import app.config.ProcessProperties
import app.httpdns.common.iinterface.IDeviceInfo
import com.netlib.core.Logger
import java.util.concurrent.ExecutorService

/**
 * What the HTTP-DNS classes share: this process's preferences (named by ProcessProperties'
 * cache key), the logger, the device and the executor for background work.
 */
class ServiceContext(
    context: Context,
    @JvmField val logger: Logger,
    appIdSuffix: String,
    @JvmField val executor: ExecutorService
) {
    @JvmField
    val prefs: SharedPreferences =
        context.getSharedPreferences(ProcessProperties(context, logger, appIdSuffix).cacheKey, Context.MODE_PRIVATE)

    @JvmField
    val deviceInfo: IDeviceInfo = AndroidDeviceInfo(context)
}
