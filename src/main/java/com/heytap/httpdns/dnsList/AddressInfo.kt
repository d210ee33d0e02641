package com.heytap.httpdns.dnsList

/** The DNS cache's entry for one host: the IP it was last reached at, null once forgotten. */
class AddressInfo(var latelyIp: String?)
