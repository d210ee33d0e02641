package com.heytap.httpdns.serverHost

import com.netlib.core.util.Clock

/**
 * One HTTP-DNS server host for a preset host, as the server listed it under the device's hosts
 * config: where to reach it and until when it may be used.
 */
class ServerHostInfo(var presetHost: String = "", var hostsConfig: String = "") {
    var host: String? = null
    var scheme: String = "http"
    var port: Int = 0
    var weight: Int = 0
    var expiredAt: Long = 0L

    fun isMatched(presetHost: String, hostsConfig: String): Boolean =
        this.presetHost == presetHost && this.hostsConfig == hostsConfig

    fun isValid(): Boolean = !host.isNullOrBlank() && port in 1..65535

    fun isExpired(): Boolean = expiredAt <= Clock.currentTimeMillis()

    override fun toString(): String =
        "ServerHostInfo(presetHost=$presetHost, hostsConfig=$hostsConfig, $scheme://$host:$port, weight=$weight, expiredAt=$expiredAt)"
}
