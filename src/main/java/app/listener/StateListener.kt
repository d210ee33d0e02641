package app.listener

/**
 * The config state listener: DataSourceManager reports each code's check, download, failure and
 * removal to it, and TaskStat each step a download reaches. A failure carries the step reached
 * (negative steps tell why a code was skipped).
 */
interface StateListener {

    fun onConfigChecking(configId: String)

    fun onConfigLoading(configType: Int, configId: String, version: Int)

    fun onConfigLoadFailed(configType: Int, configId: String, step: Int, throwable: Throwable?)

    fun onConfigRemoved(configType: Int, configId: String, version: Int, path: String)

    fun onStep(configId: String, step: Int)

    /** A download placed by type: path is the database, file or zip dir it went to. */
    fun onReport(configType: Int, configId: String, version: Int, path: String)
}
