/*
 * Holds device values: network type codes in the companion object, plus an app version code and a
 * system property that each instance reads lazily and caches. The companion's radio-type fields
 * start with fixed defaults and are overwritten from TelephonyManager by ensureInit, so reads made
 * before ensureInit see those defaults. Instance values are computed on first access and then
 * reused.
 */
package device

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log

class DeviceInfo(private val context: Context) {

    companion object {

        val TAG: String = DeviceInfo::class.java.simpleName

        const val INI_SUFFIX = ".ini"

        const val NONE_VALUE = "none"

        /**
         * ensureInit never changes this field, NETWORK_TYPE_WIFI or the NET_* fields; the private
         * setters mean only code inside DeviceInfo can write them.
         */
        var NETWORK_TYPE_NONE = -1
            private set

        var NETWORK_TYPE_WIFI = -101
            private set

        var NET_WIFI = -101
            private set

        var NET_NONE = -1
            private set

        var NET_2G = 1
            private set

        var NET_3G = 2
            private set

        var NET_4G = 3
            private set

        /**
         * These numbered defaults hold until ensureInit copies in the platform's values.
         */
        var NETWORK_TYPE_GPRS = 1
            private set

        var NETWORK_TYPE_EDGE = 2
            private set

        var NETWORK_TYPE_UMTS = 3
            private set

        var NETWORK_TYPE_CDMA = 4
            private set

        var NETWORK_TYPE_EVDO_0 = 5
            private set

        var NETWORK_TYPE_EVDO_A = 6
            private set

        var NETWORK_TYPE_1XRTT = 7
            private set

        var NETWORK_TYPE_HSDPA = 8
            private set

        var NETWORK_TYPE_HSUPA = 9
            private set

        var NETWORK_TYPE_HSPA = 10
            private set

        var NETWORK_TYPE_IDEN = 11
            private set

        var NETWORK_TYPE_EVDO_B = 12
            private set

        var NETWORK_TYPE_LTE = 13
            private set

        var NETWORK_TYPE_EHRPD = 14
            private set

        var NETWORK_TYPE_HSPAP = 15
            private set

        /**
         * Fallback version code, kept when the package lookup in versionCodeLazy throws.
         */
        fun defaultVersion(): Int {
            return 0
        }

        /**
         * Volatile, so a thread that reads true also sees the assignments made before it was set;
         * two threads can both run the copies, which assign the same values.
         */
        @Volatile
        private var initDone = false

        /** Once, takes the radio types from TelephonyManager's constants of the same names. */
        fun ensureInit() {
            if (initDone) return
            NETWORK_TYPE_GPRS = TelephonyManager.NETWORK_TYPE_GPRS
            NETWORK_TYPE_EDGE = TelephonyManager.NETWORK_TYPE_EDGE
            NETWORK_TYPE_UMTS = TelephonyManager.NETWORK_TYPE_UMTS
            NETWORK_TYPE_CDMA = TelephonyManager.NETWORK_TYPE_CDMA
            NETWORK_TYPE_EVDO_0 = TelephonyManager.NETWORK_TYPE_EVDO_0
            NETWORK_TYPE_EVDO_A = TelephonyManager.NETWORK_TYPE_EVDO_A
            NETWORK_TYPE_1XRTT = TelephonyManager.NETWORK_TYPE_1xRTT
            NETWORK_TYPE_HSDPA = TelephonyManager.NETWORK_TYPE_HSDPA
            NETWORK_TYPE_HSUPA = TelephonyManager.NETWORK_TYPE_HSUPA
            NETWORK_TYPE_HSPA = TelephonyManager.NETWORK_TYPE_HSPA
            NETWORK_TYPE_IDEN = TelephonyManager.NETWORK_TYPE_IDEN
            NETWORK_TYPE_EVDO_B = TelephonyManager.NETWORK_TYPE_EVDO_B
            NETWORK_TYPE_LTE = TelephonyManager.NETWORK_TYPE_LTE
            NETWORK_TYPE_EHRPD = TelephonyManager.NETWORK_TYPE_EHRPD
            NETWORK_TYPE_HSPAP = TelephonyManager.NETWORK_TYPE_HSPAP
            // Set last so that no reader sees true before every field has been assigned.
            initDone = true
        }

    }

    /**
     * Looks up this app's own package with no flags; any Throwable is logged and the default
     * version is kept.
     */
    private val versionCodeLazy = lazy<Int> {
        var verCode = defaultVersion()
        try {
            verCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Throwable) {
            Log.e(TAG, "getVersionCode--Exception")
        }
        verCode
    }

    /** The app's version code, the client version of each config task's stat. */
    val versionCode: Int
        get() = versionCodeLazy.value

    /**
     * Property key passed to the reflective get in configCodeLazy.
     */
    private val configCodeKey = "ro.build_bak.display.configCode"

    // Reads the system property through reflection; any failure leaves the empty default.
    private val configCodeLazy = lazy<String> {
        var value = ""
        // When the class reference is null, no call is made and the value keeps its default.
        val systemProperties = SystemPropertiesHelper.sClassSystemProperties
        if (systemProperties != null) {
            try {
                // The two-String get is called with a null receiver as a static method, with an
                // empty string as its default.
                val method = systemProperties.getMethod("get", String::class.java, String::class.java)
                value = method.invoke(null, configCodeKey, "") as String
            } catch (e: Throwable) {
            }
        }
        value
    }

}
