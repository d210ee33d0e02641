package app.network.probe

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

import app.network.probe.util.NetUtils
import app.network.probe.util.ShellExecutor
import device.SystemPropertiesHelper

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.concurrent.ExecutorService
import java.util.regex.Pattern

/**
 * Instances only keep a context, an executor and a start predicate; probe lives in the companion
 * and can be called without an instance.
 */
class NetworkProbe(val context: Context,
                   val threadPool: ExecutorService,
                   val canStart: () -> Boolean) {

    @Volatile var started = false

    companion object {
        /**
         * Lists every key probe handles, in the same order as its when branches; any other key
         * falls through to the empty result.
         */
        val probeKeys = listOf(
            "NET_TYPE",
            "NET_CARRIER",
            "WLAN_RSSI",
            "MOBILE_RSSI",
            "MOBILE_ROAMING",
            "NET_PROXY",
            "NET_LOCAL_IP",
            "NET_LOCAL_DNS",
            "NET_PING",
            "NET_TRACE"
        )

        /**
         * The first character must be a letter, digit or ':' and the rest letters, digits, '.',
         * '_', ':', '%' or '-'. An empty host, one starting with '-', or one with spaces is
         * therefore refused before it reaches a command line.
         */
        private val HOST_ARGUMENT = Pattern.compile("[A-Za-z0-9:][A-Za-z0-9._:%-]*")

        private fun isHostArgument(host: String): Boolean =
            HOST_ARGUMENT.matcher(host).matches()

        fun probe(key: String,
                  toDomain: String,
                  connectivityManager: ConnectivityManager,
                  activeInfo: NetworkInfo?,
                  telephonyManager: TelephonyManager?,
                  wifiManager: WifiManager?): String {
            when (key) {
                // 网络类型  -1:UNAVAILABLE, 0:UNKNOWN, 1:WIFI, Other:mobile
                "NET_TYPE" -> {
                    return NetUtils.getNetworkType(activeInfo,telephonyManager).toString()
                }
                // 网络运营商
                "NET_CARRIER" -> {
                    return try {
                        val type : Int = NetUtils.getNetworkType(activeInfo,telephonyManager)
                        // The remainder keeps the sign, so any negative type lands in the first
                        // range. For example, a type of 11 gives 1 and is reported as wifi, while
                        // 13 gives 3 and falls to the operator name.
                        when (type % 10) {
                            in Int.MIN_VALUE..-1 -> "unavailable"
                            0 -> "unknown"
                            1 -> "wifi"
                            else -> {
                                // The SIM operator name is used as returned, even when blank; only
                                // a missing TelephonyManager yields "mobile".
                                telephonyManager?.simOperatorName ?: "mobile"
                            }
                        }
                    } catch (t: Throwable) {
                        ""
                    }
                }
                // 当前无线名称的信号强度  rssi#level
                "WLAN_RSSI" -> {
                    // -1 stands for no reading: Wi-Fi is off, the manager is missing, or there is
                    // no connection info.
                    val rssi = if (wifiManager != null && wifiManager.isWifiEnabled)
                        wifiManager.connectionInfo?.rssi ?: -1
                    else -1

                    // Maps dBm linearly onto 0..4 between -100 and -55. For example, -70 gives 30
                    // * 4 / 45 = 2.67, truncated to 2, and -56 gives 3.91, truncated to 3, so 4 is
                    // reached only at -55 or above.
                    val level = when {
                        rssi == -1 -> -1
                        rssi <= -100 -> 0
                        rssi >= -55 -> 4
                        else -> ((rssi + 100) * 4.0f / 45).toInt()
                    }

                    return "${rssi}#$level"
                }
                // 当前移动网络信号强度  dbm#level#asu(Android signal Units)
                "MOBILE_RSSI" -> {
                    var dbm = -1
                    var level = -1
                    var asuLevel = -1

                    try {
                        // Every recognised cell overwrites the three values, so the last matching
                        // entry in the list is the one reported. Entries of other types are
                        // skipped, and an empty or null list leaves all three at -1.
                        val cellInfoList = telephonyManager?.allCellInfo
                        if (cellInfoList != null) {
                            for (info in cellInfoList) {
                                when (info) {
                                    is CellInfoGsm -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }

                                    is CellInfoCdma -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }

                                    is CellInfoLte -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }

                                    is CellInfoWcdma -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }

                                    is CellInfoTdscdma -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }

                                    is CellInfoNr -> {
                                        val css = info.cellSignalStrength
                                        dbm = css.dbm
                                        level = css.level
                                        asuLevel = css.asuLevel
                                    }
                                }
                            }
                        } else {
                            return "$dbm#$level#$asuLevel"
                        }
                    } catch (ex: Throwable) {
                        // A failure part way through the list returns whatever the last matched
                        // cell had set.
                        return "$dbm#$level#$asuLevel"
                    }

                    return "$dbm#$level#$asuLevel"
                }
                // 手机网络是否处于漫游状态
                "MOBILE_ROAMING" -> {
                    // A null active network counts as not roaming.
                    return (activeInfo?.isRoaming ?: false).toString()
                }
                // 代理
                "NET_PROXY" -> {
                    return try {
                        // System.getProperty returns null for an unset key, and string
                        // concatenation turns that into "null", so no proxy reads as "null#null".
                        System.getProperty("http.proxyHost") + "#" + System.getProperty("http.proxyPort")
                    } catch (t: Throwable) {
                        ""
                    }
                }
                // 局域网内IPv4地址
                "NET_LOCAL_IP" -> {
                    try {
                        val en = NetworkInterface.getNetworkInterfaces()
                        if (en != null) {
                            while (en.hasMoreElements()) {
                                val inter = en.nextElement()
                                val addressEn = inter.inetAddresses
                                while (addressEn.hasMoreElements()) {
                                    val address = addressEn.nextElement()
                                    // Returns the first qualifying address in interface
                                    // enumeration order; interfaces listed after it are not
                                    // examined.
                                    if (!address.isLoopbackAddress && address is Inet4Address && !address.isLinkLocalAddress) {
                                        return address.hostAddress ?: ""
                                    }
                                }
                            }
                        }
                    } catch (t: Throwable) {
                    }
                    // No match, or any exception during enumeration, yields an empty string.
                    return ""
                }
                // 连接上局域网的dns服务器
                "NET_LOCAL_DNS" -> {
                    val dnsList = ArrayList<String>()

                    // Servers are gathered from every network whose legacy type equals that of the
                    // active network, so two networks of the same type can both contribute. Before
                    // Lollipop, or with no active network, the list stays empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        connectivityManager.activeNetworkInfo?.also { currentNetworkInfo ->
                            connectivityManager.allNetworks.let { allNetworks ->
                                for (currentNetwork in allNetworks) {
                                    connectivityManager.getNetworkInfo(currentNetwork)?.let { networkInfo ->
                                        if (networkInfo.type == currentNetworkInfo.type) {
                                            connectivityManager.getLinkProperties(currentNetwork)?.let { linkProperties ->
                                                for (inetAddress in linkProperties.dnsServers ?: emptyList()) {
                                                    dnsList.add(inetAddress.hostAddress)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Falls back to the four net.dns system properties joined with '#' when no
                    // link properties supplied a server.
                    return if (dnsList.isEmpty()) {
                        try {
                            // A null sClassSystemProperties makes !! throw, which lands in the
                            // catch and returns "" instead of the joined values.
                            val get = SystemPropertiesHelper.sClassSystemProperties!!.getMethod("get", String::class.java)
                            get.invoke(null, "net.dns1").toString() + "#" +
                            get.invoke(null, "net.dns2") + "#" +
                            get.invoke(null, "net.dns3") + "#" +
                            get.invoke(null, "net.dns4")
                        } catch (t: Throwable) {
                            ""
                        }

                    } else {
                        dnsList.joinToString("#")
                    }
                }
                // ping结果
                "NET_PING" -> {
                    if (!isHostArgument(toDomain)) {
                        return ""
                    }
                    // Returns the toString of NetUtils.ping's result as is, without parsing it.
                    return NetUtils.ping(toDomain, 2, 2).toString()
                }
                // traceroute路由信息
                "NET_TRACE" -> {
                    if (!isHostArgument(toDomain)) {
                        return ""
                    }
                    //traceroute：最大跳数30
                    val maxHop = 30
                    // Hops start at 1 and the loop runs while the hop is below maxHop, so at most
                    // 29 TTL values are tried.
                    val curHop = 1
                    // p matches the sender in an echo reply such as "... from <host>: icmp_seq=1
                    // ttl=...". The lower-case "from" marks the destination's reply rather than an
                    // intermediate "From" notice. pPingTime captures the time through "ms", e.g.
                    // "12.3 ms".
                    val p = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)")
                    val pPingTime = Pattern.compile("(?<=time=).*?ms")
                    var traceSuccess = false
                    val trace = StringBuilder()
                    var currentHop = curHop

                    while (!traceSuccess && currentHop < maxHop) {
                        try {
                            // Sends one packet with a one-second deadline and the TTL set to the
                            // current hop, so a router at that distance answers with a "From"
                            // line.
                            val cmd = String.format("/system/bin/ping -c 1 -w 1 -t %d %s", currentHop, toDomain)
                            var commandResult = ShellExecutor.execute(cmd)

                            if (! NetUtils.isFailed(commandResult)) {
                                val temp = commandResult.successMsg

                                // Output without both "From" and "icmp_seq=1" is treated as the
                                // destination's own reply. Setting traceSuccess and continuing
                                // ends the loop at the while check.
                                if (!(temp.contains("From") && temp.contains("icmp_seq=1"))) {
                                    val m = p.matcher(temp)
                                    if (m.find()) {
                                        val ip = m.group()
                                        val mPingTime = pPingTime.matcher(temp)
                                        if (mPingTime.find()) {
                                            val time = mPingTime.group()
                                            trace.append("$currentHop:$ip:$time ")
                                        }
                                        traceSuccess = true
                                        continue
                                    }

                                    // Empty output also ends the trace without adding an entry.
                                    if (temp.isEmpty()) {
                                        traceSuccess = true
                                        continue
                                    }

                                    // A hop that neither replied nor matched is recorded as
                                    // "n:$***:$*** ", since the escaped dollar signs are literal,
                                    // and the trace moves on to the next hop.
                                    trace.append("$currentHop:\$***:\$*** ")
                                    currentHop += 1
                                    continue
                                }

                                // 中间路由以 "From ... icmp_seq=1" 返回，再单独ping该跳地址取耗时
                                var traceEcho = temp.substring(temp.indexOf("From"))
                                traceEcho = traceEcho.substring(0, traceEcho.indexOf("icmp_seq=1"))
                                // Takes the address inside parentheses when the line names the
                                // router, otherwise the text between "From " and the first colon.
                                // If neither form is present, the substring call throws and the
                                // catch stops the trace.
                                val ip = if (traceEcho.contains("(") && traceEcho.contains(")")) {
                                    traceEcho.substring(traceEcho.indexOf("(") + 1, traceEcho.indexOf(")"))
                                } else {
                                    traceEcho.substring(traceEcho.indexOf("From") + 5, traceEcho.indexOf(":"))
                                }

                                commandResult = NetUtils.ping(ip, 1, 1)
                                if (! NetUtils.isFailed(commandResult)) {
                                    val mPingTime = pPingTime.matcher(commandResult.successMsg)
                                    if (mPingTime.find()) {
                                        trace.append("$currentHop:$ip:${mPingTime.group()} ")
                                    } else {
                                        // A successful re-ping without a time match still records
                                        // the hop address, followed by "***".
                                        trace.append("$currentHop:$ip:*** ")
                                    }

                                    currentHop += 1
                                    continue
                                }
                            }

                            // Reached when the hop ping or the re-ping fails: its error text is
                            // appended and the break below ends the trace. An exception also ends
                            // the trace, through the empty catch.
                            trace.append(commandResult.errorMsg)
                        } catch (t: Throwable) {
                        }

                        break
                    }

                    // Entries are space-separated "hop:ip:time" items, e.g. "1:<ip>:1.8 ms
                    // 2:$***:$*** ". A failing first hop gives only the error text.
                    return trace.toString()
                }
            }

            // Keys not matched by any branch yield an empty string.
            return ""
        }
    }
}
