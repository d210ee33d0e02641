/*
 * Tests WebViewController and the MixAdJsInterface it registers on its WebView under mixad. The
 * listener stub returns fixed values and records each callback in events, so assertions can check
 * what the bridge forwarded and in what order. Every bridge call answers an empty value and
 * forwards nothing until init receives the listener's sign; after that, init accepts any sign.
 * closeWebview reaches the listener only after idle runs the main looper, while queries answer
 * from shadowed connectivity, telephony, package manager and resources.
 */
package com.ixtavio.cmn.biz.webview

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import android.webkit.WebView
import android.widget.Toast
import com.ixtavio.cmn.biz.webview.jsbridge.MixAdJsInterface
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    /**
     * launchAppHomePage records every call but answers true only for a.b; the market and track
     * records keep only some of their arguments.
     */
    private val listener = object : WebViewController.WebViewListener {
        override fun getJsSign() = "sign-1"
        override fun getImei() = "imei-1"
        override fun getLocation() = doubleArrayOf(31.5, 121.25)
        override fun getInstantVersion() = "9"
        // Records whether the call arrived on the main looper; the first test expects true.
        override fun closeWebview() { events += "close main=" + (Looper.myLooper() == Looper.getMainLooper()) }
        override fun launchAppHomePage(pkgName: String?) = pkgName == "a.b".also { events += "home $pkgName" }
        override fun launchAppPage(pageUrl: String?) = true.also { events += "page $pageUrl" }
        override fun launchBrowserViewPage(pageUrl: String?) = true.also { events += "browser $pageUrl" }
        override fun launchMarketDLPage(pkg: String?, url: String?, ch: String?, token: String?, direct: Boolean) {
            events += "market $pkg $direct"
        }
        override fun launchMarketDLPageForTrack(pkg: String?, url: String?, ch: String?, token: String?,
                                                complete: String?, click: String?, direct: Boolean) {
            events += "track $pkg $click"
        }
        override fun launchInstant(url: String?, title: String?, icon: String?, params: String?, pkg: String?) {
            events += "instant $url"
        }
    }

    /**
     * Built with each test instance; the bridge is read back from the WebView's registered
     * interfaces under mixad.
     */
    private val controller = WebViewController(context, listener)
    private val webView = controller.view as WebView
    private val bridge = shadowOf(webView).getJavascriptInterface("mixad") as MixAdJsInterface

    /**
     * Runs the tasks queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun controllerShowsThePageWithTheBridgeAndReleasesIt() {
        controller.loadUrl("https://127.0.0.1/page.html", "Page")
        assertEquals("https://127.0.0.1/page.html", shadowOf(webView).lastLoadedUrl)
        // loadUrl also sets the loaded page as the callback's base URL.
        assertEquals("https://127.0.0.1/page.html", controller.callback.baseUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        assertTrue(bridge.init("sign-1"))
        // Nothing is recorded until idle runs the main looper, and the record shows it ran there.
        bridge.closeWebview()
        assertTrue(events.isEmpty())
        idle()
        assertEquals(listOf("close main=true"), events)

        // destroy destroys the WebView and removes the mixad interface.
        controller.destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertNull(shadowOf(webView).getJavascriptInterface("mixad"))
    }

    @Test
    fun everyCallAnswersEmptyUntilInitGetsTheListenersSign() {
        // a.b is installed so that, after init, hasPkgInstalled can answer true.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "a.b" })
        val calls = {
            listOf(bridge.hasPkgInstalled("a.b"), bridge.getNetType(), bridge.getOri(), bridge.getImei(),
                bridge.getPkgInfo(""), bridge.launchAppHomePage("a.b"))
        }
        // Before init the calls answer false, empty, orientation 0, empty, empty and false.
        assertEquals(listOf(false, "", 0, "", "", false), calls())
        bridge.closeWebview()
        bridge.showToast("hi", true)
        idle()
        // Locked actions reach neither the listener nor a toast, even after the looper runs.
        assertTrue(events.isEmpty())
        assertNull(ShadowToast.getLatestToast())

        // Null, empty and a wrong sign fail and keep the bridge locked.
        assertFalse(bridge.init(null))
        assertFalse(bridge.init(""))
        assertFalse(bridge.init("sign-2"))
        assertEquals(listOf(false, "", 0, "", "", false), calls())

        assertTrue(bridge.init("sign-1"))
        // Once unlocked, init answers true for any sign.
        assertTrue(bridge.init("anything"))
        val after = calls()
        assertEquals(true, after[0])
        assertEquals("imei-1", after[3])
        assertEquals(true, after[5])
    }

    @Test
    fun deviceQueriesAnswerFromTheDevice() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // 46001 is expected both as opt in getAndroidInfo and from getOperator.
        shadowOf(tm).setSimOperator("46001")
        bridge.init("sign-1")

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Wifi answers wifi, LTE answers 4g and no active network answers empty.
        assertEquals("wifi", bridge.getNetType())
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        assertEquals("4g", bridge.getNetType())
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("", bridge.getNetType())

        val metrics = context.resources.displayMetrics
        // One JSON object with the package, the listener's imei, the SIM operator, screen width,
        // OS release and an empty ouId.
        val info = JSONObject(bridge.getAndroidInfo())
        assertEquals(context.packageName, info.getString("pkgName"))
        assertEquals("imei-1", info.getString("imei"))
        assertEquals("46001", info.getString("opt"))
        assertEquals(metrics.widthPixels, info.getInt("wd"))
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("anVer"))
        assertEquals("", info.getString("ouId"))
        assertEquals(metrics.heightPixels, JSONObject(bridge.getScreen()).getInt("hg"))
        assertEquals(android.os.Build.MODEL, JSONObject(bridge.getBuildInfo()).getString("model"))
        assertEquals("imei-1", JSONObject(bridge.getDevId()).getString("imei"))
        assertEquals(android.os.Build.DISPLAY, JSONObject(bridge.getDevOS()).getString("romVer"))
        assertEquals(java.util.Locale.getDefault().language, JSONObject(bridge.getLocal()).getString("lang"))
        assertEquals("46001", bridge.getOperator())
        assertEquals(context.resources.configuration.orientation, bridge.getOri())
        assertEquals(android.os.Build.BRAND, bridge.getBrand())
        assertEquals(context.resources.configuration.locales[0].country, bridge.getRegion())
        // Both ids are empty, so their concatenation is empty too.
        assertEquals("", bridge.getOuId() + bridge.getDuId())
        val gps = JSONObject(bridge.getGps())
        // Latitude and longitude come from the listener's array in that order.
        assertEquals("31.5,121.25", gps.getString("lt") + "," + gps.getString("lg"))
        // One of the two answers the listener's 9 and the other answers empty.
        assertEquals("9", bridge.getInstantVer() + bridge.getInstantSdkVer())
        assertEquals(115, bridge.getApiVer())
    }

    @Test
    fun packageQueriesParseTheListAndDefaultToThisApp() {
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply { packageName = "a.b"; versionName = "2.1"; longVersionCode = 21 })
        bridge.init("sign-1")

        assertTrue(bridge.hasPkgInstalled("a.b"))
        assertFalse(bridge.hasPkgInstalled("x.y"))
        // Takes a bracketed, comma-separated list without quotes and answers a JSON map from each
        // name to whether it is installed.
        val map = JSONObject(bridge.hasPkgListInstalled("[a.b,x.y]"))
        assertEquals(true, map.getBoolean("a.b"))
        assertEquals(false, map.getBoolean("x.y"))
        assertEquals(2, map.length())
        // An empty list or empty input answers an empty string, not an empty JSON object.
        assertEquals("", bridge.hasPkgListInstalled("[]"))
        assertEquals("", bridge.hasPkgListInstalled(""))
        assertTrue(bridge.getAllInstalledPkgName().contains("a.b"))

        val other = JSONObject(bridge.getPkgInfo("a.b"))
        assertEquals("2.1", other.getString("verName"))
        assertEquals(21, other.getInt("verCode"))
        assertEquals(context.packageName, JSONObject(bridge.getPkgInfo("")).getString("pkgName"))
        // A missing package still gets JSON, with verCode -1.
        assertEquals(-1, JSONObject(bridge.getPkgInfo("x.y")).getInt("verCode"))
    }

    @Test
    fun actionsReachTheListenerOrTheDevice() {
        bridge.init("sign-1")
        // The listener's answer is passed back: true for a.b, false for c.d.
        assertTrue(bridge.launchAppHomePage("a.b"))
        assertFalse(bridge.launchAppHomePage("c.d"))
        assertTrue(bridge.launchAppPage("app://page"))
        assertTrue(bridge.launchBrowserViewPage("https://127.0.0.1/"))
        bridge.launchMarketDLPage("a.b", "u", "ch", "t", true)
        bridge.launchMarketDLPageForTrack("a.b", "u", "ch", "t", "done", "click", false)
        bridge.launchInstant("inst://x", "T", "i", "p", "a.b")
        idle()
        // Every action reaches the listener once, in call order, including the failed c.d launch.
        assertEquals(listOf("home a.b", "home c.d", "page app://page", "browser https://127.0.0.1/",
            "market a.b true", "track a.b click", "instant inst://x"), events)

        // installApk starts an ACTION_VIEW intent typed as a package archive; an empty URL answers
        // false.
        assertTrue(bridge.installApk("https://127.0.0.1/app.apk"))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertFalse(bridge.installApk(""))

        // A false second argument gives a long toast, shown once the looper runs.
        bridge.showToast("hello", false)
        idle()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
    }
}
