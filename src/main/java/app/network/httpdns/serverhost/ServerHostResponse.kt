package app.network.httpdns.serverhost

import app.httpdns.core.EnvConfig
import app.httpdns.network.model.NetResponse
import com.netlib.core.Logger

/** The HTTP-DNS server's answer: whether it succeeded, its body, and the error when it did not. */
class ServerHostResponse(
    @JvmField val success: Boolean,
    @JvmField val hosts: String?,
    @JvmField val error: String?
) {
    companion object {
        /** An HTTP 2xx answer succeeds; outside release [logBody] also logs the body. */
        fun parse(tag: String, url: String, response: NetResponse, logBody: Boolean, env: EnvConfig, logger: Logger): ServerHostResponse {
            if (logBody && !env.isRelease) {
                logger.debug(tag, "response of $url: ${response.code} ${response.body}")
            }
            return if (response.isSuccessful) {
                ServerHostResponse(true, response.body, null)
            } else {
                ServerHostResponse(false, null, "http code ${response.code}: ${response.body ?: ""}")
            }
        }
    }
}
