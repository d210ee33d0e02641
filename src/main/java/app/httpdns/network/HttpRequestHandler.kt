/*
 * Sends a NetRequest's URL as a GET over HttpURLConnection, applying its headers and timeouts, and
 * packs the status, headers and body into a NetResponse.
 */
package app.httpdns.network

import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.network.model.NetRequest
import app.httpdns.network.model.NetResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.TreeMap

/** The project's HTTP client: one GET over HttpURLConnection. */
class HttpRequestHandler : IRequestHandler {

    @Throws(IOException::class)
    override fun doRequest(request: NetRequest): NetResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = request.connectTimeout
            connection.readTimeout = request.readTimeout
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            val code = connection.responseCode
            val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
            // The null key holds the status line and is skipped. Only the first value of a
            // repeated header is kept, and the case-insensitive map lets "content-type" find
            // "Content-Type".
            connection.headerFields.forEach { (name, values) ->
                if (name != null && values.isNotEmpty()) headers[name] = values.first()
            }
            // For status 400 and above the error stream is read. It can be null, which gives a
            // null body instead of an exception.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }
            return NetResponse(code, headers, body)
        } finally {
            connection.disconnect()
        }
    }
}
