package app.httpdns.network.model

/** One GET request: its URL, headers and timeouts in milliseconds. */
class NetRequest(
    val url: String,
    val headers: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int
) {
    class Builder {
        private var url = ""
        private var connectTimeout = 0
        private var readTimeout = 0
        val headers = LinkedHashMap<String, String>()

        fun url(url: String) = apply { this.url = url }

        /** HttpURLConnection has no write timeout, so [write] is not kept. */
        fun timeout(connect: Int, read: Int, @Suppress("UNUSED_PARAMETER") write: Int) = apply {
            connectTimeout = connect
            readTimeout = read
        }

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun build() = NetRequest(url, LinkedHashMap(headers), connectTimeout, readTimeout)
    }
}
