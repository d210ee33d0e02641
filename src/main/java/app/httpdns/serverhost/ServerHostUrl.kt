package app.httpdns.serverhost

import app.httpdns.core.EnvConfig

/**
 * The HTTP-DNS server's base URL, from the system property `httpdns.server` (for example
 * `http://127.0.0.1:8080`); empty when it is not set. Every region asks the one server.
 */
object ServerHostUrl {
    @JvmStatic
    fun baseUrl(@Suppress("UNUSED_PARAMETER") env: EnvConfig): String =
        (System.getProperty("httpdns.server") ?: "").trimEnd('/')
}
