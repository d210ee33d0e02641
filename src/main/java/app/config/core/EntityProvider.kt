package app.config.core

/** The store that reads one config's placed file; told when a new version is placed or removed. */
interface EntityProvider<T> {

    fun onConfigUpdate(configId: String, status: Int, path: String)
}
