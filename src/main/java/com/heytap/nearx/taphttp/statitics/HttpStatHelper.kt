package com.heytap.nearx.taphttp.statitics

/**
 * Turns HTTP-DNS failures into stat events and hands each, with its fields, to the app's
 * [report] (its stat uploader).
 */
class HttpStatHelper(private val report: (event: String, fields: Map<String, String>) -> Unit) {

    fun reportDnsFail(path: String, address: String, region: String, device: String, appId: String, message: String) {
        report("dns_fail", mapOf(
            "path" to path, "address" to address, "region" to region,
            "device" to device, "app_id" to appId, "message" to message
        ))
    }
}
