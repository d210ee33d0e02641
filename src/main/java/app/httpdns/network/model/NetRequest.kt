package app.httpdns.network.model

/** One GET request: its URL, headers and timeouts in milliseconds. */
class NetRequest(
    val url: String,
    val headers: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    class Builder {
        private var url = ""
        private var connectTimeout = 0
        private var readTimeout = 0
        private var writeTimeout = 0
        val headers = LinkedHashMap<String, String>()

        fun url(url: String) = apply { this.url = url }

        fun timeout(connect: Int, read: Int, write: Int) = apply {
            connectTimeout = connect
            readTimeout = read
            writeTimeout = write
        }

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun build() = NetRequest(url, LinkedHashMap(headers), connectTimeout, readTimeout, writeTimeout)
    }
}
