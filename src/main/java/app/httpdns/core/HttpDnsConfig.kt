package app.httpdns.core

/** The app's HTTP-DNS settings. */
class HttpDnsConfig(private val appId: String) {
    fun appId(): String = appId
}
