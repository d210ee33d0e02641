package app.network.httpdns.serverhost

/**
 * A request to the HTTP-DNS server: its path ([path], also what failures are reported under),
 * whether it asks for the v1 security answer, its headers, how the answer is parsed and when the
 * parsed result counts.
 */
class ServerHostRequest<T>(
    @JvmField val path: String,
    val secure: Boolean,
    val headers: Map<String, String>
) {
    var parser: ((ServerHostResponse?) -> T?)? = null
    var resultChecker: ((T?) -> Boolean)? = null
}
