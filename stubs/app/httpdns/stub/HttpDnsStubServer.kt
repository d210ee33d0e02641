// Stand-in for the HTTP-DNS server, which can't be had here: a loopback HTTP server (JDK) that
// answers /getHttpDnsServerList and /getDNList from the lists it is given.
package app.httpdns.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * [serverHosts] holds each region's server host lines (`host,seconds,scheme`), [whiteList] the
 * white-listed hosts; [debugPort], when set, goes out in the `httpdns_debug_port` header. While
 * [gate] is set, answers wait (at most ten seconds) until it is counted down.
 */
class HttpDnsStubServer(
    @Volatile var serverHosts: Map<String, List<String>>,
    @Volatile var whiteList: List<String>,
    @Volatile var debugPort: Int? = null
) {
    class Received(val uri: String, val headers: Map<String, String>)

    val received = CopyOnWriteArrayList<Received>()

    @Volatile
    var gate: CountDownLatch? = null

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/getHttpDnsServerList") { exchange ->
            record(exchange)
            val region = query(exchange)["region"]
            val lines = serverHosts[region]
            if (lines == null) answer(exchange, 404, "unknown region: $region")
            else answer(exchange, 200, lines.joinToString("\n"))
        }
        createContext("/getDNList") { exchange ->
            record(exchange)
            answer(exchange, 200, whiteList.joinToString(","))
        }
    }

    /** Starts serving and gives the base URL, `http://127.0.0.1:<port>`. */
    fun start(): String {
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }

    fun stop() {
        gate?.countDown()
        server.stop(0)
    }

    private fun record(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key to it.value.firstOrNull().orEmpty() }
            .toSortedMap(String.CASE_INSENSITIVE_ORDER)
        received.add(Received(exchange.requestURI.toString(), headers))
        gate?.await(10, TimeUnit.SECONDS)
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (name, value) = it.split("=", limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun answer(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        debugPort?.let { exchange.responseHeaders.add("httpdns_debug_port", it.toString()) }
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
