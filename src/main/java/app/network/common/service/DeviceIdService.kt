package app.network.common.service

/** The app's device id; the app adds one to HeyCenter. */
interface DeviceIdService {
    val deviceId: String?
}
