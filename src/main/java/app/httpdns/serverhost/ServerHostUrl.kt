package app.httpdns.serverhost

import app.httpdns.core.EnvConfig

/**
 * The HTTP-DNS server's base URL, from the system property `httpdns.server.<region>`, else
 * `httpdns.server` (for example `http://127.0.0.1:8080`); empty when neither is set.
 */
object ServerHostUrl {
    @JvmStatic
    fun baseUrl(env: EnvConfig): String =
        (System.getProperty("httpdns.server.${env.region.lowercase()}") ?: System.getProperty("httpdns.server") ?: "")
            .trimEnd('/')
}
