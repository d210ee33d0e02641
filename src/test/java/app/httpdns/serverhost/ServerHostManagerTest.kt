/*
 * Checks ServerHostManager against a local stub that answers each region with lines of host,
 * lifetime in seconds and scheme flag. It covers the request sent, how lines become ServerHostInfo
 * rows, what lands in DnsDao and in the prefs next-request time, and how failures are reported.
 * getHostInfoList answers from the cache as it stood before any request that same call makes, so
 * tests call it once to fetch and again to read. Managers from manager share one service and dao,
 * so a new one reads what an earlier one stored.
 */
package app.httpdns.serverhost

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import app.httpdns.common.iinterface.IAppInfo
import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.network.HttpRequestHandler
import app.httpdns.network.model.NetRequest
import app.httpdns.network.model.NetResponse
import app.httpdns.core.DnsDao
import app.httpdns.core.EnvConfig
import app.httpdns.core.HttpDnsConfig
import app.httpdns.core.HttpDnsHostCache
import app.httpdns.core.ServiceContext
import app.httpdns.stub.HttpDnsStubServer
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.netlib.core.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ServerHostManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = HttpDnsStubServer(mapOf("CN" to listOf("a.example,600,1", "b.example,300,0")), emptyList())
    private val reports = mutableListOf<Map<String, String>>()
    private val dao = DnsDao(context, Logger())
    private lateinit var service: ServiceContext

    @Before
    fun setUp() {
        System.setProperty("httpdns.server", server.start())
        HeyCenter.addService(IAppInfo::class.java, object : IAppInfo {
            override fun packageName() = "com.example.app"
        })
        service = ServiceContext(context, Logger(), "_t", Executors.newSingleThreadExecutor())
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("httpdns.server")
    }

    private fun manager(release: Boolean = true, region: String = "CN") = ServerHostManager(
        EnvConfig(region, release), HttpDnsConfig("app1"), service, dao,
        HttpStatHelper { _, fields -> reports.add(fields) })

    private fun urls(list: List<ServerHostInfo>?) = list!!.map { "${it.scheme}://${it.host}:${it.port}" }

    /**
     * A row for preset host dns.example; expiresIn is relative to now, so a negative value gives a
     * row that has already expired.
     */
    private fun stored(host: String, hostsConfig: String, port: Int, expiresIn: Long) =
        ServerHostInfo("dns.example", hostsConfig).apply {
            this.host = host
            this.port = port
            expiredAt = System.currentTimeMillis() + expiresIn
        }

    @Test
    fun hostListIsRequestedStoredAndThenServedFromCache() {
        val manager = manager()
        assertNull(manager.getHostInfoList(null))
        assertNull(manager.getHostInfoList(""))
        assertTrue(server.received.isEmpty())

        // The first call returns what the cache held before its request: nothing.
        assertNull(manager.getHostInfoList("dns.example"))
        val request = server.received.single()
        assertEquals("/getHttpDnsServerList?region=CN", request.uri)
        assertEquals("com.example.app", request.headers["Package-Name"])
        assertEquals("v1", request.headers["Accept-Security"])

        val list = manager.getHostInfoList("dns.example")
        // Flag 1 gives https on 443 and flag 0 gives http on 80, in answer order.
        assertEquals(listOf("https://a.example:443", "http://b.example:80"), urls(list))
        assertEquals(1, server.received.size)
        assertTrue(HttpDnsHostCache.hosts.containsAll(listOf("a.example", "dns.example")))
        // The next-request time is the earliest expiry: b.example's 300 s beats a.example's 600 s.
        assertEquals(list!!.minOf { it.expiredAt }, service.prefs.getLong(ServerHostManager.expiredAtKey, 0))
        // A new manager has an empty memory cache and reads the stored rows.
        assertEquals(urls(list), urls(manager().getHostInfoList("dns.example")))
    }

    @Test
    fun eachAnswerLineIsParsedByItsRules() {
        // Kept: a, b, f and h; a trailing comma or carriage return still parses, and flag 2 maps
        // like 0 to http on 80. Dropped: the empty line, a zero lifetime, a two-field line and the
        // non-numeric flag y.
        server.serverHosts = mapOf("CN" to listOf("a.example,60,1", "b.example,60,2", "", "c.example,0,1",
            "e.example,60", "f.example,60,1,", "h.example,60,1\r", "g.example,60,y"))
        server.debugPort = 8443
        val start = System.currentTimeMillis()
        val release = manager(release = true)
        release.getHostInfoList("dns.example")
        val list = release.getHostInfoList("dns.example")
        assertEquals(listOf("https://a.example:443", "http://b.example:80", "https://f.example:443",
            "https://h.example:443"), urls(list))
        // A lifetime of 60 s becomes an expiredAt of parse time plus 60,000 ms, so it falls
        // between start and now, each plus 60,000.
        assertTrue(list!![0].expiredAt in start + 60_000..System.currentTimeMillis() + 60_000)

        // Outside release the debug port header replaces each port.
        service.prefs.edit().clear().commit()
        val debug = manager(release = false)
        debug.getHostInfoList("other.example")
        assertEquals(setOf(8443), debug.getHostInfoList("other.example")!!.map { it.port }.toSet())
    }

    @Test
    fun onlyMatchingValidHostsAreServedAndExpiredOnesRefreshedWhenDue() {
        // Three rows for dns.example: one already expired, one with port 0 and one under hosts
        // config 46000.
        dao.database().insert(listOf(
            stored("old.example", "", 80, -1_000), stored("bad.example", "", 0, 600_000),
            stored("carrier.example", "46000", 443, 600_000)), ServerHostInfo::class.java)

        // Expired hosts are still returned; no request while the next-request time is ahead.
        service.prefs.edit().putLong(ServerHostManager.expiredAtKey, System.currentTimeMillis() + 60_000).commit()
        val manager = manager()
        // Only old.example is served: bad.example has port 0, and carrier.example's hosts config
        // does not match.
        assertEquals(listOf("http://old.example:80"), urls(manager.getHostInfoList("dns.example")))
        assertTrue(server.received.isEmpty())

        // Once the next-request time has passed, this call still answers the stored row but starts
        // one request; the next call sees the fetched list in place of old.example.
        service.prefs.edit().putLong(ServerHostManager.expiredAtKey, System.currentTimeMillis() - 1).commit()
        assertEquals(listOf("http://old.example:80"), urls(manager.getHostInfoList("dns.example")))
        assertEquals(1, server.received.size)
        assertEquals(listOf("https://a.example:443", "http://b.example:80"), urls(manager.getHostInfoList("dns.example")))

        // Under another carrier only the hosts stored for its hosts config match.
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // With SIM operator 46000 a new manager matches only the row stored under that hosts
        // config.
        shadowOf(telephony).setSimOperator("46000")
        assertEquals(listOf("http://carrier.example:443"), urls(manager().getHostInfoList("dns.example")))
    }

    @Test
    fun onlyOneRequestIsPendingPerPresetHost() {
        val gate = CountDownLatch(1)
        // The stub holds its answer until the latch opens, keeping the first request in flight.
        server.gate = gate
        val manager = manager()
        val first = thread { manager.getHostInfoList("dns.example") }
        val deadline = System.currentTimeMillis() + 10_000
        while (server.received.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // While that request is pending, a second call answers the empty cache without sending
        // another.
        assertNull(manager.getHostInfoList("dns.example"))
        gate.countDown()
        first.join(10_000)
        assertEquals(1, server.received.size)
        assertEquals(2, manager.getHostInfoList("dns.example")!!.size)
    }

    @Test
    fun failedRequestsAreReportedAndLogged() {
        assertNull(manager(region = "EU").getHostInfoList("dns.example"))
        // The report carries the path without its query, the region, the app id and a message with
        // the status.
        assertEquals("/getHttpDnsServerList", reports.single()["path"])
        assertEquals("EU", reports.single()["region"])
        assertEquals("app1", reports.single()["app_id"])
        assertTrue(reports.single()["message"]!!.contains("404"))

        server.stop()
        // With the stub stopped a second failure is reported, the manager's tag ends with two
        // error entries, and no next-request time is stored.
        assertNull(manager().getHostInfoList("dns.example"))
        assertEquals(2, reports.size)
        assertTrue(ShadowLog.getLogsForTag("DnsServerHost.Manager").count { it.type == Log.ERROR } == 2)
        assertNull(service.prefs.all[ServerHostManager.expiredAtKey])
    }

    @Test
    fun aHandlerThatThrowsFailsTheRequestAndLeavesTheHostFree() {
        HeyCenter.addService(IRequestHandler::class.java, object : IRequestHandler {
            override fun doRequest(request: NetRequest): NetResponse = throw IllegalStateException("handler down")
        })
        val manager = manager()
        try {
            // Unlike refreshWhiteList in WhiteDnsLogicTest, the thrown exception does not reach
            // the caller: the call answers null and the message is reported.
            assertNull(manager.getHostInfoList("dns.example"))
        } finally {
            HeyCenter.addService(IRequestHandler::class.java, HttpRequestHandler())
        }
        assertTrue(reports.single()["message"]!!.contains("handler down"))
        // This call fetches again, which shows the failed request was not left pending; the next
        // call reads its two rows.
        manager.getHostInfoList("dns.example")
        assertEquals(2, manager.getHostInfoList("dns.example")!!.size)
    }
}
