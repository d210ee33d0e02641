package app.network.common

import java.util.concurrent.ExecutorService

/**
 * Refreshes one key's list of a ListCache in the background: a request runs [load] when the
 * cache holds nothing for the key or [shouldRefresh] says so, and caches a non-empty result.
 */
class Fetcher<T>(
    private val executor: ExecutorService,
    private val lists: MutableMap<String, List<T>>,
    private val key: String,
    private val load: () -> List<T>,
    private val shouldRefresh: () -> Boolean
) {
    fun request() {
        executor.execute {
            if (lists[key].isNullOrEmpty() || shouldRefresh()) {
                val list = load()
                if (list.isNotEmpty()) lists[key] = list
            }
        }
    }
}
