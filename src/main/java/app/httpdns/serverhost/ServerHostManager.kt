/*
 * Resolves the list of server hosts to use for one preset DNS host. It reads the list through an
 * in-memory ListCache that fills itself from the database, then sorts the matching entries into
 * usable, expired and invalid ones. When nothing usable is cached and the throttle time stored in
 * SharedPreferences has passed, it requests a fresh list from the server on the calling thread.
 * Each response line is parsed into a ServerHostInfo, and the result is written to both the cache
 * and the database. pendingHosts and the expiredAtKey preference keep repeated calls from sending
 * overlapping or too-frequent requests.
 */
package app.httpdns.serverhost

import android.content.SharedPreferences
import app.httpdns.common.iinterface.IAppInfo
import app.httpdns.common.iinterface.IDeviceInfo
import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.common.model.ResultHolder
import app.httpdns.core.DnsDao
import app.httpdns.core.EnvConfig
import app.httpdns.core.HttpDnsConfig
import app.httpdns.core.HttpDnsHostCache
import app.httpdns.core.ServiceContext
import app.httpdns.core.UpdateServerHostsCallback
import app.httpdns.network.model.NetRequest
import app.db.query.QueryParam
import app.network.common.ListCache
import app.network.httpdns.serverhost.ServerHostResponse
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.netlib.core.Logger
import com.netlib.core.util.Clock
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

/**
 * Configuration comes from the constructor, while prefs, logger and deviceInfo are read lazily
 * from deviceResource on first use.
 */
class ServerHostManager(val envariant: EnvConfig, private val dnsConfig: HttpDnsConfig, private val deviceResource: ServiceContext,
                        private val databaseHelper: DnsDao, private val statHelper: HttpStatHelper?) {
    private val pendingHosts = CopyOnWriteArraySet<String>()
    private val prefs: SharedPreferences by lazy { deviceResource.prefs }
    private val logger: Logger by lazy { deviceResource.logger }
    private val deviceInfo: IDeviceInfo by lazy { deviceResource.deviceInfo }

    /**
     * Created on first use, with a fixed pool of five threads passed to ListCache.create.
     */
    private val cache: ListCache<ServerHostInfo> by lazy {
        ListCache.create<ServerHostInfo>(Executors.newFixedThreadPool(5))
    }

    /**
     * Returns null for a null or empty preset host, or when no matching entry is found. Otherwise
     * it returns the usable entries or, if none are usable, the expired ones. Along the way it
     * adds hosts to HttpDnsHostCache.hosts and may send a blocking network request.
     */
    fun getHostInfoList(presetHost: String?): List<ServerHostInfo>? {
        if (presetHost.isNullOrEmpty()) return null

        // A missing hosts config is matched as an empty string.
        val hostsConfig = deviceInfo.hostsConfig() ?: ""

        // Loader the cache uses to fill itself: it selects rows whose presetHost column equals the
        // argument, and after logging turns any database exception into an empty list.
        val builder: () -> List<ServerHostInfo> = {
            var serverHostlist: List<ServerHostInfo>? = null
            try {
                serverHostlist = databaseHelper.database().query(
                    QueryParam(selection = "presetHost = ?", selectionArgs = arrayOf(presetHost)),
                    ServerHostInfo::class.java
                )
            } catch (e: Exception) {
                databaseHelper.logger?.error("HttpDnsDao", "queryServerListByHost sqlite error")
            }
            serverHostlist ?: emptyList()
        }

        // toMutableList copies the cached list, so removing invalid entries later changes only
        // this local copy.
        val list: MutableList<ServerHostInfo> = cache.get(builder).get(presetHost).list.toMutableList();

        //过滤未过期
        var cached = ResultHolder<List<ServerHostInfo>>();
        // Entries that do not match presetHost and hostsConfig go into no bucket. Validity is
        // checked before expiry, so an entry that is both invalid and expired counts as invalid.
        if (list.isNotEmpty()) {
            var okServerHost = mutableListOf<ServerHostInfo>()
            var expiredServerHost = mutableListOf<ServerHostInfo>()
            var invalidServerHost = mutableListOf<ServerHostInfo>()
            list.forEach { serverHostInfo ->
                if (serverHostInfo.isMatched(presetHost, hostsConfig)) {
                    if (!serverHostInfo.isValid()) {
                        invalidServerHost.add(serverHostInfo);
                        return@forEach;
                    }
                    if (serverHostInfo.isExpired()) {
                        expiredServerHost.add(serverHostInfo);
                        return@forEach;
                    }
                    okServerHost.add(serverHostInfo);
                }
            }
            invalidServerHost.forEach { list.remove(it) };

            // Usable entries win; expired ones are kept only as a fallback, flagged expired so a
            // refresh is attempted. For example, one usable and two expired entries give data
            // holding the one usable entry and no request.
            if (okServerHost.isNotEmpty()) {
                cached.data = okServerHost;
                cached.expired = false;
            } else {
                cached.data = expiredServerHost;
                cached.expired = true;
            }
        }

        //记录可用的host
        if (!cached.data.isNullOrEmpty()) {
            cached.data?.map { it.host }?.filterNotNull()?.distinct()?.let {
                HttpDnsHostCache.hosts.addAll(it)
            }
            cached.data?.map {
                it.presetHost.replace("http://", "")
            }?.let {
                HttpDnsHostCache.hosts.addAll(it)
            }
        }
        logger.info("DnsServerHost.Manager", "get ip list $presetHost from cache:${cached.data},$cached");

        //缓存为空或已过期时发起请求
        if (cached.expired || cached.data.isNullOrEmpty()) {
            // The stored value is the earliest time another request is allowed. It defaults to 0
            // when nothing is stored, so the first call is always allowed through.
            if (prefs.getLong(expiredAtKey, 0L) < Clock.currentTimeMillis()) {
                // Read again rather than reusing hostsConfig. This value may be null, and it goes
                // unchanged into the database update, while parsing substitutes an empty string.
                val hostsConfigBest = deviceInfo.hostsConfig()
                // A host listed in pendingHosts gets no new request; it is removed below once the
                // response has been handled.
                if (!pendingHosts.contains(presetHost)) {
                    pendingHosts.add(presetHost)
                    val url = "${ServerHostUrl.baseUrl(envariant)}/getHttpDnsServerList?region=${envariant.region}"
                    var req = NetRequest.Builder();
                    req.url(url);
                    // The same timeoutMs value, 3000 ms unless changed, is passed for all three
                    // timeouts.
                    req.timeout(timeoutMs, timeoutMs, timeoutMs);
                    req.addHeader("Connection", "Close");
                    req.addHeader("Accept-Security", "v1");
                    req.addHeader("Package-Name", HeyCenter.getService(IAppInfo::class.java)!!.packageName());
                    logger.info("DnsServerHost.Manager", "request host server. url:$url ,header:${req.headers}");

                    var response: ServerHostResponse;
                    var debugPort : Int? = null;
                    try {
                        var executeResponse = (HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler).doRequest(req.build());
                        // The debug port header is parsed as a Long and then narrowed to Int. A
                        // missing or non-numeric value leaves debugPort null.
                        debugPort = executeResponse.headers["httpdns_debug_port"]?.toLongOrNull()?.toInt();
                        response = ServerHostResponse.parse("DnsServerHost.Manager", url, executeResponse, true, envariant, logger);
                    } catch (e: Exception) {
                        logger.error("DnsServerHost.Client", "request server ip failed", e);
                        // A failure in either the request or the parse becomes an unsuccessful
                        // response carrying the exception text, so the failure branch below still
                        // runs and the host is cleared from pendingHosts.
                        response = ServerHostResponse(false, null, e.toString());
                    }

                    //接口返回后逻辑
                    if (response.success) {
                        val body = response.hosts;
                        if (!body.isNullOrEmpty()) {
                            // 五分钟内不再重复请求
                            prefs.edit().putLong(expiredAtKey, Clock.currentTimeMillis() + 300000L).apply()
                            val serverHostList = mutableListOf<ServerHostInfo>()
                            // Starts at Long.MAX_VALUE so the first valid entry replaces it. It
                            // ends as the smallest expiredAt in this response.
                            var latestExpiredAt = Long.MAX_VALUE

                            // Lines may end in LF or CRLF. Empty pieces, such as one after a
                            // trailing newline, are rejected by the parser.
                            for (lineString in Regex("\\r?\\n").split(body)) {
                                val serverHostItem = parseServerHostInfo(presetHost, hostsConfigBest ?: "", lineString);
                                if (serverHostItem != null && serverHostItem.isValid()) {
                                    // The server-supplied debug port overrides the scheme port
                                    // only outside release builds.
                                    if (!envariant.isRelease && debugPort != null) {
                                        serverHostItem.port = debugPort;
                                    }
                                    serverHostList.add(serverHostItem)
                                    if (latestExpiredAt > serverHostItem.expiredAt) {
                                        latestExpiredAt = serverHostItem.expiredAt
                                    }
                                }
                            }

                            //同步更新到内存和数据库
                            if (serverHostList.isNotEmpty()) {
                                // The cache is updated before the database, so a failed
                                // transaction is only logged and callers still get the new list
                                // from memory.
                                cache.edit().put(presetHost, serverHostList)
                                try {
                                    databaseHelper.database().runInTransaction(UpdateServerHostsCallback(presetHost, serverHostList, hostsConfigBest));
                                } catch (e: Exception) {
                                    databaseHelper.logger?.error("HttpDnsDao", "updateServerHostList sqlite error")
                                }
                                //取数据库中最早的过期时间
                                val serverHostListDb: List<ServerHostInfo>? = try {
                                    // The query has no selection, so the earliest expiry is taken
                                    // across rows for every preset host, not just this one.
                                    databaseHelper.database().query(QueryParam(), ServerHostInfo::class.java)
                                } catch (e: Exception) {
                                    databaseHelper.logger?.error("HttpDnsDao", "queryServerHostList sqlite error")
                                    null
                                }
                                serverHostListDb?.forEach {
                                    if (it.expiredAt < latestExpiredAt) {
                                        latestExpiredAt = it.expiredAt
                                    }
                                }
                                if (latestExpiredAt != Long.MAX_VALUE) {
                                    // The next allowed request time becomes the earliest expiry
                                    // among all stored rows and this response. This replaces the
                                    // five-minute value written above. For example, new entries
                                    // of 600s and 300s plus a stored row expiring in 120s allow
                                    // the next request in 120s.
                                    prefs.edit().putLong(expiredAtKey, latestExpiredAt).apply()
                                }
                            }
                        } else {
                            logger.warn(
                                "DnsServerHost.Manager",
                                "updateServerHostThread success but body empty. msg:${response.error ?: ""}"
                            )
                        }
                    } else {
                        // The failure report carries the region, device stat info, app id and
                        // error text; statHelper may be null, in which case only the log is
                        // written.
                        statHelper?.reportDnsFail("/getHttpDnsServerList", "", envariant.region, deviceResource.deviceInfo.statInfo(), dnsConfig.appId(), response.error ?: "")
                        logger.error(
                            "DnsServerHost.Manager",
                            "updateServerHostThread failed. msg:${response.error ?: ""}"
                        )
                    }

                    // Removed only after the success or failure handling finishes, so another call
                    // for the same host in the meantime skips the request.
                    pendingHosts.remove(presetHost)
                }
            }
        }

        // cached is not updated by the request above, so this call returns what the cache held
        // beforehand. A fresh list reaches only later calls, through the cache put above.
        if (cached.data.isNullOrEmpty()) return null

        return cached.data
    }

    // 每行格式: host,有效秒数,scheme(1为https)
    private fun parseServerHostInfo(presetHost: String, hostsConfig: String, lineString: String): ServerHostInfo? {
        // An empty line yields no entry.
        if (lineString.isEmpty()) {
            return null;
        }
        // dropLastWhile removes trailing empty fields, so "a.com,60," leaves two fields and the
        // line is rejected by the size check.
        val lineData = lineString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (lineData.size < 3) {
            return null;
        }
        val serverHostInfo = ServerHostInfo(presetHost, hostsConfig)
        serverHostInfo.host = lineData[0]
        try {
            // Example: "a.com,60,1" gives expiredAt = now + 60000 ms, scheme https and port 443.
            val expiresIn = lineData[1].toInt()
            // A zero or negative lifetime is rejected. Non-numeric fields throw, are caught, and
            // also yield null.
            if (expiresIn <= 0) {
                return null
            }
            serverHostInfo.expiredAt = expiresIn * 1000L + Clock.currentTimeMillis()
            // Any scheme value other than 1 maps to http.
            serverHostInfo.scheme = if (lineData[2].toInt() == 1) "https" else "http"
        } catch (e: Throwable) {
            return null
        }
        // The port follows from the scheme. Outside release, getHostInfoList may replace it with the debug
        // port.
        serverHostInfo.port = if ("https" == serverHostInfo.scheme) 443 else 80
        // Every parsed entry gets the same weight of 1.
        serverHostInfo.weight = 1
        return serverHostInfo
    }

    companion object {
        /**
         * Both values are mutable companion fields, so a change applies to every instance at once.
         */
        var expiredAtKey: String = "server_host.expired_at"
        var timeoutMs : Int = 3000
    }
}
