package app.httpdns.network.model

/** An HTTP answer: status code, headers (names in any case) and body. */
class NetResponse(val code: Int, val headers: Map<String, String>, val body: String?) {
    val isSuccessful: Boolean get() = code in 200..299
}
