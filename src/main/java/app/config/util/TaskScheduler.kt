package app.config.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The config query side's one background thread. */
object TaskScheduler {

    val worker: ExecutorService = Executors.newSingleThreadExecutor { task ->
        Thread(task, "config-worker").apply { isDaemon = true }
    }
}
