/*
 * Finds the current process's name: getCurrentProcessName checks ActivityManager's running-process
 * list for its own pid, then falls back to readProcessCmdline, which reads and trims
 * /proc/<pid>/cmdline.
 */
package app.process

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Read and return a process-name
 */
fun readProcessCmdline(rawTid: Int): String? {
    var name: String? = null

    var reader: BufferedReader? = null
    try {
        reader = BufferedReader(FileReader("/proc/$rawTid/cmdline"))

        // Only the first line is read, and any failure, such as a missing /proc entry, yields null
        // through the catch.
        name = reader.readLine()
        if (name != null && name.isNotEmpty()) {
            var startIndex = 0
            var endIndex = name.length - 1
            run {
                var foundStart = false

                while (startIndex <= endIndex) {
                    val m = name[if (foundStart) endIndex else startIndex] <= ' '
                    if (!foundStart) {
                        if (!m) {
                            foundStart = true
                        } else {
                            startIndex++
                        }
                    } else {
                        if (m) {
                            endIndex--
                        } else {
                            break
                        }
                    }
                }
            }
            // An all-blank line leaves startIndex past endIndex and returns an empty string, not
            // null.
            name = name.subSequence(startIndex, endIndex + 1).toString()
        }
    } catch (excp: Exception) {
        name = null
    } finally {
        try {
            reader?.close()
        } catch (e: IOException) {
        }

    }

    return name
}

fun getCurrentProcessName(context: Context): String? {
    return try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfoList = am.runningAppProcesses
        if (processInfoList != null) {
            val pid = Process.myPid()
            for (info in processInfoList) {
                if (info.pid == pid && !info.processName.isNullOrEmpty()) {
                    return info.processName
                }
            }
        }
        val process = readProcessCmdline(Process.myPid())
        if (process.isNullOrEmpty()) {
            null
        } else {
            // A cmdline result is accepted only with the package prefix, such as "com.x:remote"
            // for package "com.x".
            if (process.startsWith(context.packageName)) process else null
        }
    } catch (e: Exception) {
        null
    }
}
