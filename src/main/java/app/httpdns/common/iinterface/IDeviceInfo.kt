package app.httpdns.common.iinterface

/** What the HTTP-DNS code reads of the device. */
interface IDeviceInfo {
    /** The device's id, part of the DNS cache's keys. */
    val deviceId: String

    /** The device's hosts config that server hosts are listed under; null when there is none. */
    fun hostsConfig(): String?

    /** The device as stat events name it. */
    fun statInfo(): String
}
