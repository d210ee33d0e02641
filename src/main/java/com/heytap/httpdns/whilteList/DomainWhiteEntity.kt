package com.heytap.httpdns.whilteList

/** One host of the HTTP-DNS white list, as stored in the DNS database. */
class DomainWhiteEntity(var host: String = "", var id: Long = 0L)
