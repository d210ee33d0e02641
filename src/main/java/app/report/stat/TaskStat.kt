/*
 * Tracks one config task's progress and errors and turns them into a flat string map for
 * reporting. reportStatus stores each status in taskStep and notifies stateListener,
 * recordException logs through exceptionHandler and appends to errorMessage, and toMap later reads
 * both. A taskStep of 4 or more means finished, which drives is_success and isFinished.
 */
package app.report.stat

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.Log
import app.callback.ErrorLogger
import app.listener.StateListener
import device.DeviceInfo
import java.util.Random

class TaskStat(
    val enabled: Boolean,
    val packageName: String,
    val configId: String,
    val configType: Int,
    val configVersion: Int,
    val netType: String,
    val timeStamp: Long,
    val clientVersion: String,
    val condition: Map<String, String>,
    val exceptionHandler: ErrorLogger,
    @JvmField val errorMessage: MutableList<String>,
    val stateListener: StateListener,
    val logAction: ((String) -> Unit)?

) {
    /**
     * Set by reportStatus and also writable directly as a public field; toMap, isFinished, equals
     * and hashCode all read it.
     */
    @JvmField var taskStep = 0
    /**
     * Returns null when reporting is disabled; otherwise builds the report keys fresh on every
     * call, so cost_time reflects the moment of the call.
     */
    fun toMap(context: Context): Map<String, String>? {
        if (!enabled) {
            return null
        }
        val params = mutableMapOf<String, String>()
        params["package_name"] = packageName
        params["configId"] = configId
        params["configType"] = configType.toString()
        params["configVersion"] = configVersion.toString()
        // The network is probed live only while taskStep is 0 or below; once a positive step is
        // stored, the netType passed at construction is used as is.
        val net_type = if (taskStep <= 0) {
            DeviceInfo.ensureInit()
            val networkType = try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                // A missing, unavailable or disconnected network counts as none.
                if (networkInfo == null || !networkInfo.isAvailable || !networkInfo.isConnected) {
                    DeviceInfo.NETWORK_TYPE_NONE
                } else {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> DeviceInfo.NETWORK_TYPE_WIFI
                        // On mobile the raw TelephonyManager type is kept and classified by the
                        // when below.
                        ConnectivityManager.TYPE_MOBILE ->
                            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkType
                        else -> 0
                    }
                }
            } catch (e: Throwable) {
                // Any failure, such as a missing permission, is logged and treated as type 0.
                Log.e(DeviceInfo.TAG, "getNetworkType", e)
                0
            }
            // Collapse the raw network type into a coarse class (none, wifi, 2G, 3G, 4G)
            val simpleType = when (networkType) {
                DeviceInfo.NETWORK_TYPE_NONE -> DeviceInfo.NET_NONE
                DeviceInfo.NETWORK_TYPE_WIFI -> DeviceInfo.NET_WIFI
                DeviceInfo.NETWORK_TYPE_GPRS,
                DeviceInfo.NETWORK_TYPE_EDGE,
                DeviceInfo.NETWORK_TYPE_CDMA,
                DeviceInfo.NETWORK_TYPE_1XRTT,
                DeviceInfo.NETWORK_TYPE_IDEN -> DeviceInfo.NET_2G
                DeviceInfo.NETWORK_TYPE_UMTS,
                DeviceInfo.NETWORK_TYPE_EVDO_0,
                DeviceInfo.NETWORK_TYPE_EVDO_A,
                DeviceInfo.NETWORK_TYPE_HSDPA,
                DeviceInfo.NETWORK_TYPE_HSUPA,
                DeviceInfo.NETWORK_TYPE_HSPA,
                DeviceInfo.NETWORK_TYPE_EVDO_B,
                DeviceInfo.NETWORK_TYPE_EHRPD,
                DeviceInfo.NETWORK_TYPE_HSPAP -> DeviceInfo.NET_3G
                DeviceInfo.NETWORK_TYPE_LTE -> DeviceInfo.NET_4G
                else -> 0
            }
            // For example, a mobile HSPA type becomes NET_3G and then "3G"; any class without a
            // branch here reports "UNKNOWN".
            when (simpleType) {
                DeviceInfo.NET_WIFI -> "WIFI"
                DeviceInfo.NET_2G -> "2G"
                DeviceInfo.NET_3G -> "3G"
                DeviceInfo.NET_4G -> "4G"
                else -> "UNKNOWN"
            }
        } else {
            netType
        }
        params["net_type"] = net_type
        params["time_stamp"] = timeStamp.toString()
        params["client_version"] = clientVersion
        // Milliseconds since timeStamp: with timeStamp 1000 and a call at 1250 this is "250".
        params["cost_time"] = (System.currentTimeMillis() - timeStamp).toString()
        params["step"] = taskStep.toString()
        params["is_success"] = (taskStep >= 4).toString()
        // Messages added by recordException, separated by ";"; an empty list gives an empty
        // string.
        params["error_message"] = errorMessage.joinToString(";")

        // Added last, so a condition key such as "step" overwrites the value set above.
        params.putAll(condition)

        return params
    }

    /**
     * Statuses -6 and -7 hand params to onConfigLoadFailed as a Throwable or null. Since both are below 4,
     * they also go to onStep. Statuses of 4 and above go to onReport with params as text, or ""
     * when params is null.
     */
    fun reportStatus(status: Int, params: Any? = null) {
        // Stored before notifying, so a listener that calls toMap or isFinished sees the new
        // status.
        taskStep = status
        if (status == -6 || status == -7) {
            // For these statuses params must be a Throwable or null, or the cast throws.
            stateListener.onConfigLoadFailed(configType, configId, status, params as Throwable?)
        }
        if (status < 4) {
            stateListener.onStep(configId, status)
        } else {
            stateListener.onReport(configType, configId, configVersion, params?.toString().orEmpty())
        }
    }

    /**
     * Uses the message, or the exception's toString when it has none, both for the logger and for
     * the error_message report field.
     */
    fun recordException(ex: Throwable) {
        val msg = ex.message ?: ex.toString()
        exceptionHandler.logError(msg, ex)
        errorMessage.add(msg)
    }

    fun isFinished() = taskStep >= 4

    /**
     * Compares every constructor property plus taskStep, so two otherwise equal tasks at different
     * steps are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TaskStat) {
            return false
        }
        return enabled == other.enabled &&
            packageName == other.packageName &&
            configId == other.configId &&
            configType == other.configType &&
            configVersion == other.configVersion &&
            netType == other.netType &&
            timeStamp == other.timeStamp &&
            clientVersion == other.clientVersion &&
            taskStep == other.taskStep &&
            condition == other.condition &&
            exceptionHandler == other.exceptionHandler &&
            errorMessage == other.errorMessage &&
            stateListener == other.stateListener &&
            logAction == other.logAction
    }

    /**
     * Folds the same fields as equals with multiplier 31, enabled as 1 or 0 and a null logAction
     * as 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = if (enabled) 1 else 0
        result = result * 31 + packageName.hashCode()
        result = result * 31 + configId.hashCode()
        result = result * 31 + configType
        result = result * 31 + configVersion
        result = result * 31 + netType.hashCode()
        result = result * 31 + timeStamp.hashCode()
        result = result * 31 + clientVersion.hashCode()
        result = result * 31 + taskStep
        result = result * 31 + condition.hashCode()
        result = result * 31 + exceptionHandler.hashCode()
        result = result * 31 + errorMessage.hashCode()
        result = result * 31 + stateListener.hashCode()
        result = result * 31 + (logAction?.hashCode() ?: 0)
        return result
    }

    /**
     * Labels enabled as report and configVersion as version.
     */
    override fun toString(): String {
        return "TaskStat(report=$enabled, packageName=$packageName, configId=$configId, configType=$configType" +
            ", version=$configVersion, netType=$netType, timeStamp=$timeStamp, clientVersion=$clientVersion" +
            ", taskStep=$taskStep, condition=$condition, exceptionHandler=$exceptionHandler" +
            ", errorMessage=$errorMessage, stateListener=$stateListener, logAction=$logAction)"
    }

    companion object {
        private val random = lazy { Random() }
    }
}
