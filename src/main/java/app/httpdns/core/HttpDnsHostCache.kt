package app.httpdns.core

import java.util.concurrent.CopyOnWriteArraySet

/** The hosts known to serve HTTP-DNS: preset hosts and the server hosts listed for them. */
object HttpDnsHostCache {
    val hosts: MutableSet<String> = CopyOnWriteArraySet()
}
