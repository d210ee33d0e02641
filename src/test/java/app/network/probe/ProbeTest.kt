/*
 * Tests NetworkProbe.probe, which answers a string per diagnostic key from the connectivity,
 * telephony and wifi managers and the network info handed to it. It also tests the per-process
 * names chosen by PrefsLoader, ProcessProperties and getCurrentProcessName. Robolectric shadows
 * supply the network infos, wifi signal, SIM operator name and running process list. A secondary
 * process such as package:push:1 adds _push_1 to both names, while the main process leaves the
 * cache key bare but still ends the prefs name in an underscore.
 */
package app.network.probe

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Process
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import app.config.ProcessProperties
import app.process.getCurrentProcessName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ProbeTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun probe(key: String, info: NetworkInfo?, domain: String = "localhost") =
        NetworkProbe.probe(key, domain, connectivity, info, telephony, wifi)

    private fun network(type: Int, subtype: Int, connected: Boolean = true): NetworkInfo =
        ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            type, subtype, true, connected)

    /**
     * Makes the activity manager list a single process with this pid under name.
     */
    private fun runAsProcess(name: String) {
        val info = ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setProcesses(listOf(info))
    }

    @Test
    fun probeAnswersEachKeyFromTheServicesGiven() {
        val wifiInfo = network(ConnectivityManager.TYPE_WIFI, 0)
        val lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(telephony).setSimOperatorName("Carrier X")

        // Wifi gives 1, LTE gives 4 and no network gives -1.
        assertEquals("1", probe("NET_TYPE", wifiInfo))
        assertEquals("4", probe("NET_TYPE", lte))
        assertEquals("-1", probe("NET_TYPE", null))
        assertEquals("wifi", probe("NET_CARRIER", wifiInfo))
        assertEquals("Carrier X", probe("NET_CARRIER", lte))
        // A disconnected mobile network gives unavailable; a connected mobile network of subtype 0
        // gives unknown, though LTE gave the operator name.
        assertEquals("unavailable", probe("NET_CARRIER", network(ConnectivityManager.TYPE_MOBILE, 0, false)))
        assertEquals("unknown", probe("NET_CARRIER", network(ConnectivityManager.TYPE_MOBILE, 0)))
        assertEquals("false", probe("MOBILE_ROAMING", null))
        // All three mobile signal fields read -1 under these shadows.
        assertEquals("-1#-1#-1", probe("MOBILE_RSSI", lte))
        // The answer is value#level; the pattern allows a single-digit level.
        assertTrue(probe("WLAN_RSSI", wifiInfo).matches(Regex("-?\\d+#-?\\d")))
        assertTrue(probe("NET_PROXY", null).contains("#"))
        // Four #-joined fields.
        assertEquals(3, probe("NET_LOCAL_DNS", null).count { it == '#' })
        // A dotted IPv4 address or empty.
        assertTrue(probe("NET_LOCAL_IP", null).matches(Regex("(\\d+\\.){3}\\d+|")))
        assertEquals("", probe("UNKNOWN_KEY", wifiInfo))
    }

    @Test
    fun rssiLevelFollowsTheSignal() {
        wifi.isWifiEnabled = true
        shadowOf(wifi).setConnectionInfo(android.net.wifi.WifiInfo.Builder().setRssi(-70).build())
        // The level follows the reading: -70 gives 2 and -50 gives 4; with wifi off both fields
        // are -1.
        assertEquals("-70#2", probe("WLAN_RSSI", null))
        shadowOf(wifi).setConnectionInfo(android.net.wifi.WifiInfo.Builder().setRssi(-50).build())
        assertEquals("-50#4", probe("WLAN_RSSI", null))
        wifi.isWifiEnabled = false
        assertEquals("-1#-1", probe("WLAN_RSSI", null))
    }

    @Test
    fun pingAndTraceTakeOneHostTokenAndEndOnTheFailurePathWithoutADevicePing() {
        // A domain of more than one token answers empty for both ping and trace.
        assertEquals("", probe("NET_PING", null, "-f host"))
        assertEquals("", probe("NET_TRACE", null, "a b"))
        // With no device ping binary a single host ends on the failure path, marked result=-1.
        assertTrue(probe("NET_PING", null, "127.0.0.1").contains("result=-1"))
        // No /system/bin/ping here: the first hop's error ends the trace.
        assertTrue(probe("NET_TRACE", null, "127.0.0.1").isNotEmpty())
    }

    @Test
    fun eachProcessGetsItsOwnPreferencesAndCacheKey() {
        runAsProcess(context.packageName + ":push:1")
        val prefs = PrefsLoader(PrefsConfig(context, "_a")).invoke()
        prefs.edit().putString("k", "push").commit()
        // The name is pref_tap_detector, then _a, then _push_1 from the process suffix.
        assertEquals("push", context.getSharedPreferences("pref_tap_detector_a_push_1", Context.MODE_PRIVATE).getString("k", null))

        val properties = ProcessProperties(context, null, "_a")
        assertEquals(context.packageName + ":push:1", properties.processName)
        // The same _push_1 suffix follows pref_net_okhttp_v2_a.
        assertEquals("pref_net_okhttp_v2_a_push_1", properties.cacheKey)
        assertEquals(context.packageName + ":push:1", getCurrentProcessName(context))
    }

    @Test
    fun theMainProcessHasNoSuffix() {
        runAsProcess(context.packageName)
        // In the main process the cache key gets no suffix.
        assertEquals("pref_net_okhttp_v2_a", ProcessProperties(context, null, "_a").cacheKey)
        PrefsLoader(PrefsConfig(context, "_a")).invoke().edit().putInt("n", 1).commit()
        // The prefs name still ends in an underscore here: pref_tap_detector_a_.
        assertEquals(1, context.getSharedPreferences("pref_tap_detector_a_", Context.MODE_PRIVATE).getInt("n", 0))
    }

    @Test
    fun withoutAProcessListTheNameIsReadFromCmdline() {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // An empty process list makes getCurrentProcessName fall back to the cmdline.
        shadowOf(manager).setProcesses(emptyList())
        // The JVM's own cmdline does not start with the package name, so no name is answered.
        assertEquals(null, getCurrentProcessName(context))
        // The cmdline read does return text, so the null above comes from the package-name check.
        assertTrue(!app.process.readProcessCmdline(ProcessHandle.current().pid().toInt()).isNullOrEmpty())
    }
}
