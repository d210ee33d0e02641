package app.httpdns.common.iinterface

import app.httpdns.network.model.NetRequest
import app.httpdns.network.model.NetResponse
import java.io.IOException

/** Sends one HTTP request; HeyCenter holds the project's own. */
interface IRequestHandler {
    @Throws(IOException::class)
    fun doRequest(request: NetRequest): NetResponse
}
