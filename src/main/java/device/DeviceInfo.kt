package device

import android.content.Context
import android.util.Log

class DeviceInfo(private val context: Context) {

    companion object {

        private val TAG = DeviceInfo::class.java.simpleName

        const val INI_SUFFIX = ".ini"

        const val NONE_VALUE = "none"

        var CODE_H = -1
            private set

        var CODE_I = -101
            private set

        var CODE_J = -101
            private set

        var CODE_K = -1
            private set

        var CODE_L = 1
            private set

        var CODE_M = 2
            private set

        var CODE_N = 3
            private set

        var CODE_O = 1
            private set

        var CODE_P = 2
            private set

        var CODE_Q = 3
            private set

        var CODE_R = 4
            private set

        var CODE_S = 5
            private set

        var CODE_T = 6
            private set

        var CODE_U = 7
            private set

        var CODE_V = 8
            private set

        var CODE_W = 9
            private set

        var CODE_X = 10
            private set

        var CODE_Y = 11
            private set

        var CODE_Z = 12
            private set

        var CODE_A = 13
            private set

        var CODE_B = 14
            private set

        var CODE_C = 15
            private set

        fun defaultVersion(): Int {
            return 0
        }

    }

    /**
     * Resolved once, on first use. If the package lookup throws, the error is logged and
     * defaultVersion() (0) is kept.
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

    private val configCodeKey = "ro.build_bak.display.configCode"

    // Reads the system property through reflection; any failure leaves the empty default.
    private val configCodeLazy = lazy<String> {
        var value = ""
        val systemProperties = SystemPropertiesHelper.sClassSystemProperties
        if (systemProperties != null) {
            try {
                // This looks up the static get(String, String) overload, so it is invoked with a
                // null receiver.
                val method = systemProperties.getMethod("get", String::class.java, String::class.java)
                value = method.invoke(null, configCodeKey, "") as String
            } catch (e: Throwable) {
            }
        }
        value
    }

}
