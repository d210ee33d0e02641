/*
 * Exercises WhiteDnsLogic against a local stub server under Robolectric. Each test builds a fresh
 * logic over a DnsDao, a ServiceContext whose prefs hold dn_list_pull_time, and a single-thread
 * executor on which lookups queue their fetch, so drain must run before checking what the stub
 * received or what was stored. Refreshes run on the caller, and failures arrive through the
 * HttpStatHelper lambda, which appends each report's fields to reports.
 */
package app.dns.whitelist

import android.content.Context
import app.httpdns.core.DnsDao
import app.httpdns.core.EnvConfig
import app.httpdns.core.HttpDnsConfig
import app.httpdns.core.ServiceContext
import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.network.HttpRequestHandler
import app.httpdns.network.model.NetRequest
import app.httpdns.network.model.NetResponse
import app.httpdns.stub.HttpDnsStubServer
import app.network.common.service.DeviceIdService
import app.network.httpdns.dnscache.DnsCacheStore
import app.network.httpdns.serverhost.ServerHostService
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.netlib.core.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class WhiteDnsLogicTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * No server-host lines and a white list of a.example and b.example; setUp publishes the string
     * that start returns as the httpdns.server property.
     */
    private val server = HttpDnsStubServer(emptyMap(), listOf("a.example", "b.example"))
    private val executor = Executors.newSingleThreadExecutor()
    private val reports = mutableListOf<Map<String, String>>()
    private val dao = DnsDao(context, Logger())
    private lateinit var service: ServiceContext
    private lateinit var logic: WhiteDnsLogic

    @Before
    fun setUp() {
        System.setProperty("httpdns.server", server.start())
        // Id X1 is expected in the TAP-APP header and as the suffix of address cache keys.
        HeyCenter.addService(DeviceIdService::class.java, object : DeviceIdService {
            override val deviceId = "X1"
        })
        // sharedCache lives on the class, not the instance, so it is reset before each new logic
        // is built.
        WhiteDnsLogic.sharedCache = null
        service = ServiceContext(context, Logger(), "_w", executor)
        val env = EnvConfig("CN", true)
        logic = WhiteDnsLogic(env, HttpDnsConfig("app1"), service, dao,
            ServerHostService(env, Logger()), HttpStatHelper { _, fields -> reports.add(fields) })
    }

    @After
    fun tearDown() {
        executor.shutdownNow()
        server.stop()
        System.clearProperty("httpdns.server")
    }

    /**
     * With one thread running tasks in order, this empty task ends only after every task submitted
     * before it.
     */
    private fun drain() = executor.submit {}.get()

    private fun storedHosts() = dao.get().map { it.host }

    private fun pullTime() = service.prefs.getLong("dn_list_pull_time", 0)

    @Test
    fun whiteListIsFetchedOnFirstUseAndAnswersFromStore() {
        // The store is empty, so the lookup answers false at once and queues a fetch.
        assertFalse(logic.isHostInWhiteList("a.example"))
        drain()
        val request = server.received.single()
        assertEquals("/getDNList", request.uri)
        assertEquals("X1", request.headers["TAP-APP"])

        assertTrue(logic.isHostInWhiteList("a.example"))
        assertFalse(logic.isHostInWhiteList("c.example"))
        drain()
        assertEquals(listOf("a.example", "b.example"), storedHosts())
        assertTrue(pullTime() > 0)
        // A miss against a pulled, non-empty list sends nothing.
        assertEquals(1, server.received.size)
    }

    @Test
    fun refreshStoresTheListAndForgetsListedAddresses() {
        // One address under a listed host and one under an unlisted host, each keyed as host plus
        // device id.
        val store = DnsCacheStore.getInstance(executor).store
        val listed = AddressInfo("10.0.0.1").also { store.getAddresses("a.exampleX1").add(it) }
        val other = AddressInfo("10.0.0.2").also { store.getAddresses("c.exampleX1").add(it) }

        // No drain is needed: refresh finishes on the calling thread, answers true once a list is
        // stored, and clears latelyIp only for listed hosts.
        assertTrue(logic.refreshWhiteList())
        assertNull(listed.latelyIp)
        assertEquals("10.0.0.2", other.latelyIp)
        assertTrue(logic.isHostInWhiteList("b.example"))
        assertEquals(listOf("a.example", "b.example"), storedHosts())

        // An empty answer changes nothing.
        val pulled = pullTime()
        // An empty answer makes refresh return false and leaves the list and the pull time as they
        // were.
        server.whiteList = emptyList()
        assertFalse(logic.refreshWhiteList())
        assertTrue(logic.isHostInWhiteList("a.example"))
        assertEquals(listOf("a.example", "b.example"), storedHosts())
        assertEquals(pulled, pullTime())

        // A failed request is reported under its path and stores nothing.
        server.stop()
        // With the stub stopped the request fails and yields exactly one report, under the request
        // path.
        assertFalse(logic.refreshWhiteList())
        assertEquals("/getDNList", reports.single()["path"])
        assertEquals(listOf("a.example", "b.example"), storedHosts())
    }

    @Test
    fun listOlderThanSevenDaysIsFetchedAgain() {
        assertTrue(logic.isCacheExpired())
        dao.save(listOf(DomainWhiteEntity("old.example", 0L)))
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        val week = 7 * 24 * 3600 * 1000L
        // One minute inside the window the list is still valid, so request sends nothing and
        // old.example still matches.
        service.prefs.edit().putLong("dn_list_pull_time", System.currentTimeMillis() - week + 60_000).commit()
        assertFalse(logic.isCacheExpired())
        assertTrue(logic.isHostInWhiteList("old.example"))
        logic.whiteListFetcher.request()
        drain()
        assertTrue(server.received.isEmpty())

        // A pull a week back, older still by the time of the check, counts as expired; the fetch
        // replaces old.example with the stub's two hosts.
        service.prefs.edit().putLong("dn_list_pull_time", System.currentTimeMillis() - week).commit()
        assertTrue(logic.isCacheExpired())
        logic.whiteListFetcher.request()
        drain()
        assertEquals(1, server.received.size)
        assertEquals(listOf("a.example", "b.example"), storedHosts())
        assertTrue(logic.isHostInWhiteList("a.example"))
    }

    @Test
    fun aRequestThatThrowsLeavesTheNextRequestFree() {
        HeyCenter.addService(IRequestHandler::class.java, object : IRequestHandler {
            override fun doRequest(request: NetRequest): NetResponse = throw IllegalStateException("handler down")
        })
        try {
            // The exception reaches refreshWhiteList's caller rather than becoming a false result.
            assertThrows(IllegalStateException::class.java) { logic.refreshWhiteList() }
            logic.isHostInWhiteList("a.example")
            drain()
        } finally {
            // Restored in finally so the throwing handler cannot outlive this test.
            HeyCenter.addService(IRequestHandler::class.java, HttpRequestHandler())
        }
        // Neither throw left a request marked as running: with the real handler back, refresh
        // succeeds.
        assertTrue(logic.refreshWhiteList())
        assertEquals(listOf("a.example", "b.example"), storedHosts())
    }
}
