/*
 * Opens a per-process SharedPreferences file. invoke looks up the current process name and builds
 * the file name from PrefsConfig's appIdSuffix plus the text after the name's first colon.
 */
package app.network.probe

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Process

import java.util.regex.Pattern

class PrefsLoader(private val params: PrefsConfig) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences {
        val context = params.context
        val appIdSuffix = params.appIdSuffix

        val processName = try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        } catch (t: Throwable) {
            null
        }

        val suffix = processName?.let {
            val index = it.indexOf(":")
            if (index > 0) {
                // For example, "pkg:sync:io" becomes "sync_io". A name without a colon, or an
                // unknown process, leaves the file name ending in a bare "_".
                Pattern.compile(":").matcher(it.substring(index + 1)).replaceAll("_")
            } else {
                ""
            }
        } ?: ""

        return context.getSharedPreferences("pref_tap_detector${appIdSuffix}_$suffix", Context.MODE_PRIVATE)
    }
}
