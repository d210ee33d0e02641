/*
 * Builds an HTTP GET from a ServerHostRequest and sends it through the IRequestHandler registered
 * in HeyCenter. The answer, successful or not, goes to the request's parser, and the request's
 * checker may then reject the parsed result.
 */
package app.network.httpdns.serverhost

import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.core.EnvConfig
import app.httpdns.network.model.NetRequest
import app.httpdns.serverhost.ServerHostManager
import app.httpdns.serverhost.ServerHostUrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.netlib.core.Logger
import java.io.IOException

/** Sends ServerHostRequests to the HTTP-DNS server through the project's request handler. */
class ServerHostService(private val env: EnvConfig, private val logger: Logger) {

    /** The parsed answer, or null when it does not count by the request's result checker. */
    fun <T> send(request: ServerHostRequest<T>): T? {
        // With httpdns.server unset, the base is empty and the URL is just the path.
        val url = ServerHostUrl.baseUrl(env) + request.path
        // One timeout serves both connect and read, since NetRequest keeps no write timeout.
        val builder = NetRequest.Builder().url(url)
            .timeout(ServerHostManager.timeoutMs, ServerHostManager.timeoutMs, ServerHostManager.timeoutMs)
        request.headers.forEach { (name, value) -> builder.addHeader(name, value) }
        // This is added after the request's own headers, so it replaces any Accept-Security header
        // they carry.
        if (request.secure) builder.addHeader("Accept-Security", "v1")
        val response = try {
            // This throws NullPointerException when no handler is registered, and the catch below
            // does not take it.
            val handler = HeyCenter.getService(IRequestHandler::class.java)!!
            ServerHostResponse.parse(TAG, url, handler.doRequest(builder.build()), true, env, logger)
        } catch (e: IOException) {
            logger.error(TAG, "request $url failed", e)
            ServerHostResponse(false, null, e.toString())
        }
        val result = request.parser?.invoke(response)
        // With no checker the result passes; only a checker that answers false turns it into null.
        return if (request.resultChecker?.invoke(result) != false) result else null
    }

    private companion object {
        const val TAG = "ServerHostService"
    }
}
