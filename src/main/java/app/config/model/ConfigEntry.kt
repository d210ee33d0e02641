package app.config.model

/**
 * One config code's state, kept by the controller from its state listener. errorCode is where the
 * code stands (CHECKING, LOADING, LOADED, or FAILED for every failure and for a removal), subCode
 * the last step reported (0 to 4 a download's steps, negative why it failed or was skipped, -1
 * removed), status the version reported and filePath where it was placed or removed from.
 */
class ConfigEntry(val configId: String) {
    @Volatile var configType = 0
    @Volatile var errorCode = 0
    @Volatile var subCode = 0
    @Volatile var status = 0
    @Volatile var filePath = ""

    companion object {
        const val CHECKING = 1
        const val LOADING = 2
        const val LOADED = 3
        const val FAILED = 200
    }
}
