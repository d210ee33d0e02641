package app.network.common

/** Reads one key's list from a ListCache, loading it on first read. */
class ListHolder<T>(private val read: () -> List<T>) {
    val list: List<T> get() = read()
}
