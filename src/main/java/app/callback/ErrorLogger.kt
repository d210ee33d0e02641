package app.callback

/** Takes the errors a config task records. */
interface ErrorLogger {
    fun logError(message: String, throwable: Throwable)
}
