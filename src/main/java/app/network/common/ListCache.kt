package app.network.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

/** Lists in memory by key, each loaded on first read or fetched in the background. */
class ListCache<T> private constructor(private val executor: ExecutorService) {
    private val lists = ConcurrentHashMap<String, List<T>>()

    fun edit(): MutableMap<String, List<T>> = lists

    /** Reads a key's list, loading it with [loader] when the cache has none. */
    fun get(loader: () -> List<T>): Reader = Reader(loader)

    /** Fetches a key's list with [loader] in the background. */
    fun fetch(loader: () -> List<T>): FetchBuilder = FetchBuilder(loader)

    inner class Reader(private val loader: () -> List<T>) {
        fun get(key: String): ListHolder<T> = ListHolder { lists[key] ?: loader().also { lists[key] = it } }
    }

    inner class FetchBuilder(private val loader: () -> List<T>) {
        private var shouldRefresh: () -> Boolean = { false }

        fun refreshWhen(check: () -> Boolean) = apply { shouldRefresh = check }

        fun get(key: String): Fetcher<T> = Fetcher(executor, lists, key, loader, shouldRefresh)
    }

    companion object Factory {
        fun <T> create(executor: ExecutorService): ListCache<T> = ListCache(executor)
    }
}
