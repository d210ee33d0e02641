package app.httpdns.core

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.httpdns.common.iinterface.IDeviceInfo
import app.network.common.service.DeviceIdService
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The device as Android reports it. Its hosts config is the SIM's operator (MCC and MNC), so
 * server hosts listed under one carrier are not used under another.
 */
class AndroidDeviceInfo(private val context: Context) : IDeviceInfo {

    override val deviceId: String
        get() = HeyCenter.getService(DeviceIdService::class.java)?.deviceId ?: ""

    override fun hostsConfig(): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.simOperator

    override fun statInfo(): String = "${Build.BRAND}/${Build.MODEL}/${Build.VERSION.RELEASE}"
}
