/*
 * Builds a cache key for each process by finding the current process's name in the
 * ActivityManager's running-process list and appending its part after the first ':' to a fixed
 * prefix and the given suffix. The name and key are each computed once, lazily, and the suffix is
 * recomputed from the cached name on each read.
 */
package app.config

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.netlib.core.Logger
import com.netlib.core.util.Clock

class ProcessProperties(
        val context: Context,
        val logger: Logger?,
        appIdSuffix: String
) {
    private val logTag = "properties"

    private val prefPrefix = "pref_net_okhttp_v2"
    /**
     * For example, suffix "X" and process "pkg:push:x" give "pref_net_okhttp_v2X_push_x", while a
     * process name without ':' adds nothing.
     */
    val cacheKey by lazy {
        prefPrefix + appIdSuffix +
                if (processSuffix != null) {
                    "_$processSuffix"
                } else {
                    ""
                }
    }

    val processName: String? by lazy {
        var processName: String? = null
        val start = Clock.currentTimeMillis()
        // Any Throwable leaves the name null, and the elapsed time is still logged.
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcessInfo = am.runningAppProcesses
            if (runningAppProcessInfo != null) {
                val pid = Process.myPid()
                for (appProcess in runningAppProcessInfo) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName
                        break
                    }
                }
            }
        } catch (th: Throwable) {
            // process name stays null
        }

        logger?.info(logTag, "getProcessName cost:" + (Clock.currentTimeMillis() - start) + " ms")
        logger?.debug(logTag, "buildProperties process($processName)")
        processName
    }

    // Part of the process name after the first ':', with every ':' replaced by '_'
    private val processSuffix: String? get() {
        // A null name maps to 0, and -1 or 0 also fail the check, so only a ':' after the first
        // character yields a suffix.
        val index = processName?.indexOf(":") ?: 0
        if (index > 0) {
            val suffixFlag = processName!!.substring(index + 1)
            val result = suffixFlag.replace(":".toRegex(), "_")
            logger?.debug(logTag, "buildProperties processFlag ($result)")
            return result
        }
        return null
    }
}
