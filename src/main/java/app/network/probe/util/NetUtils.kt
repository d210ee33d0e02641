package app.network.probe.util

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object NetUtils {

    const val NETWORK_UNAVAILABLE = -1
    const val NETWORK_UNKNOWN = 0
    const val NETWORK_WIFI = 1
    const val NETWORK_2G = 2
    const val NETWORK_3G = 3
    const val NETWORK_4G = 4
    const val NETWORK_5G = 5

    /**
     * -1 with no connected network, 1 for Wi-Fi, 2 to 5 for a mobile network of that generation,
     * and 0 for any other network or a mobile one whose generation is not known.
     */
    @JvmStatic
    fun getNetworkType(activeInfo: NetworkInfo?, telephonyManager: TelephonyManager?): Int {
        if (activeInfo == null || !activeInfo.isConnected) {
            return NETWORK_UNAVAILABLE
        }
        return when (activeInfo.type) {
            ConnectivityManager.TYPE_WIFI -> NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> {
                var subtype = activeInfo.subtype
                if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN && telephonyManager != null) {
                    // Reading the data network type needs READ_PHONE_STATE; without it the type stays unknown.
                    subtype = try {
                        telephonyManager.dataNetworkType
                    } catch (e: SecurityException) {
                        TelephonyManager.NETWORK_TYPE_UNKNOWN
                    }
                }
                generationOf(subtype)
            }
            else -> NETWORK_UNKNOWN
        }
    }

    private fun generationOf(subtype: Int): Int = when (subtype) {
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NETWORK_2G
        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
        TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
        TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NETWORK_3G
        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NETWORK_4G
        TelephonyManager.NETWORK_TYPE_NR -> NETWORK_5G
        else -> NETWORK_UNKNOWN
    }

    /** Pings [host] [count] times, waiting at most [timeout] seconds, with the device's ping. */
    @JvmStatic
    fun ping(host: String, count: Int, timeout: Int): CommandResult =
        ShellExecutor.execute(String.format("/system/bin/ping -c %d -w %d %s", count, timeout, host))

    /**
     * A ping has failed when it could not run or wrote an error. A ping that ran and only got no
     * answer, or a "From ... icmp_seq=1" hop line, has not: NET_TRACE reads its output.
     */
    @JvmStatic
    fun isFailed(result: CommandResult): Boolean = result.result < 0 || result.errorMsg.isNotEmpty()
}
