package com.heytap.nearx.taphttp.core

import app.httpdns.common.iinterface.IRequestHandler
import app.httpdns.network.HttpRequestHandler
import java.util.concurrent.ConcurrentHashMap

/**
 * The registry of services by type: the app adds its own (IAppInfo, DeviceIdService); the
 * project's HTTP client is there from the start as the IRequestHandler.
 */
class HeyCenter {
    companion object {
        private val services = ConcurrentHashMap<Class<*>, Any>()

        init {
            services[IRequestHandler::class.java] = HttpRequestHandler()
        }

        fun <T : Any> addService(type: Class<T>, service: T) {
            services[type] = service
        }

        @Suppress("UNCHECKED_CAST")
        fun <T> getService(type: Class<T>): T? = services[type] as T?
    }
}
