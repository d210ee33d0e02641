package app.config.model

import java.io.File

/**
 * One config code's state, kept by the controller from its state listener. errorCode is where the
 * code stands (CHECKING, LOADING, LOADED, or FAILED for every failure and for a removal), subCode
 * the last step reported (0 to 4 a download's steps, negative why it failed or was skipped, -1
 * removed), status the version reported and filePath where it was placed or removed from.
 */
class ConfigEntry(val configId: String) {
    @Volatile var configType = 0
    @Volatile var errorCode = 0
        set(value) {
            field = value
            synchronized(listeners) { listeners.toList() }.forEach { it(value) }
        }
    @Volatile var subCode = 0
    @Volatile var status = 0
    @Volatile var filePath = ""

    /** A database config may be read unless it was disabled (-3, -8), invalid (-2) or removed (-1). */
    val dbEnabled: Boolean get() = subCode !in listOf(-8, -3, -2, -1)

    /** Who hears each new errorCode: the controller's store first, then the observers. */
    val listeners: MutableList<(Int) -> Unit> = ArrayList()

    /** Told when the code's store lets go of its file. */
    lateinit var callback: Callback

    fun register(listener: (Int) -> Unit) = synchronized(listeners) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun interface Callback {
        fun notifyUpdate(configId: String, configType: Int, file: File)
    }

    companion object {
        const val CHECKING = 1
        const val LOADING = 2
        const val LOADED = 3
        /** Not checked yet, with a file placed by an earlier run. */
        const val EXIST = 4
        const val FAILED = 200
    }
}
