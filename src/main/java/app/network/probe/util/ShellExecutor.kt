package app.network.probe.util

/**
 * The outcome of one shell command: its exit code (-1 when it could not run), what it wrote to
 * standard output and what it wrote to standard error, each trimmed.
 */
data class CommandResult(val result: Int, val successMsg: String, val errorMsg: String)

object ShellExecutor {

    /** Runs [cmd], split on white space, and waits for it to end. */
    @JvmStatic
    fun execute(cmd: String): CommandResult {
        return try {
            val process = Runtime.getRuntime().exec(cmd.trim().split(Regex("\\s+")).toTypedArray())
            val output = process.inputStream.bufferedReader().readText()
            val errors = process.errorStream.bufferedReader().readText()
            CommandResult(process.waitFor(), output.trim(), errors.trim())
        } catch (t: Throwable) {
            CommandResult(-1, "", t.toString())
        }
    }
}
