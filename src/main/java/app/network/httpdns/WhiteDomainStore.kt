package app.network.httpdns

import java.util.concurrent.CopyOnWriteArraySet

/** The hosts of the last white list pulled from the HTTP-DNS server, for this process. */
class WhiteDomainStore {
    private val hosts = CopyOnWriteArraySet<String>()

    /** Replaces the stored hosts with [list]. */
    fun save(list: List<String>) {
        hosts.retainAll(list.toSet())
        hosts.addAll(list)
    }

    companion object {
        @JvmField
        val instance = WhiteDomainStore()
    }
}
