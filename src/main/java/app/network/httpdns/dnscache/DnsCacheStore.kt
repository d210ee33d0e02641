package app.network.httpdns.dnscache

import com.heytap.httpdns.dnsList.AddressInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

/** The process's DNS cache: the addresses known for each key (host and device id). */
class DnsCacheStore private constructor(val executor: ExecutorService) {
    val store = AddressStore()

    class AddressStore {
        private val addresses = ConcurrentHashMap<String, MutableList<AddressInfo>>()

        /** The live list of a key's addresses; what is added to it stays in the cache. */
        fun getAddresses(key: String): MutableList<AddressInfo> =
            addresses.getOrPut(key) { CopyOnWriteArrayList() }
    }

    companion object Factory {
        @Volatile
        private var instance: DnsCacheStore? = null

        /** The one cache of the process, made with the executor of the first caller. */
        fun getInstance(executor: ExecutorService): DnsCacheStore =
            instance ?: synchronized(this) { instance ?: DnsCacheStore(executor).also { instance = it } }
    }
}
