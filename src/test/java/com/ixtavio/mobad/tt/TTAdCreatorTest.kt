package com.ixtavio.mobad.tt

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool
import com.ixtavio.mobad.ad.banner.BannerAdListener
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener
import com.ixtavio.mobad.ad.nativead.AdCallback
import com.ixtavio.mobad.ad.nativead.AdListener as FeedListener
import com.ixtavio.mobad.ad.nativead.NativeAdData
import com.ixtavio.mobad.ad.nativead.NativeAdListener
import com.ixtavio.mobad.ad.reward.AdEventListener
import com.ixtavio.mobad.ad.splash.AdListener
import com.ixtavio.mobad.ad.splash.AdParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TTAdCreatorTest {

    private val app: Context = RuntimeEnvironment.getApplication()
    private val creator = TTAdCreator()
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    private lateinit var frame: FrameLayout

    @Before
    fun setUp() {
        creator.init(app, "5001", "Game", "", false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        frame = FrameLayout(activity)
        activity.setContentView(frame)
    }

    /** A listener of any kind that writes each call, with its arguments, to events. */
    private inline fun <reified T> listener(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        when (m.name) {
            "toString" -> "listener"
            "hashCode" -> 0
            "equals" -> false
            else -> { events.add(m.name + (args?.joinToString(",", "(", ")") { if (it is List<*>) "${it.size}" else "$it" } ?: "")); null }
        }
    } as T

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the event has come (loads may start on the task executor). */
    private fun await(event: String) {
        val end = System.currentTimeMillis() + 5000
        while (events.none { it.startsWith(event) } && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue("$event in $events", events.any { it.startsWith(event) })
    }

    private fun reports() = ShadowLog.getLogsForTag("AdReport").map { it.msg.substringBefore(" requestId") }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(o: Any, name: String): T = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) as T

    @Test
    fun initOnceAndProviderCheck() {
        val fresh = TTAdCreator()
        assertNull(fresh.createSplashAd(activity, "app", "s1", true, AdParams(3000.0), listener()))
        assertNull(fresh.createRewardVideoAd(activity, "app", "r1", true, listener()))
        fresh.init(app, "5001", "Game", "logo-a", true)
        val manager = fresh.adManager
        fresh.init(app, "5002", "Other", "logo-b", false)
        assertSame(manager, fresh.adManager)
        assertEquals("logo-a", fresh.nativeConfig)
        assertEquals("5001", manager.config.appId)

        val ok = fresh.checkProviders(app)
        assertTrue(ok.passed)
        assertEquals("", ok.message)

        // Another package declares neither provider: the first one missing is named, and the answer is kept.
        val other = object : ContextWrapper(app) {
            override fun getPackageName() = "com.other.game"
        }
        val missing = TTAdCreator()
        val first = missing.checkProviders(other)
        assertFalse(first.passed)
        assertTrue(first.message.endsWith("multipro.TTMultiProvider"))
        assertSame(first, missing.checkProviders(app))

        // Only the multi-process provider declared: the file provider is named.
        shadowOf(app.packageManager).addProviderIfNotPresent(ComponentName(app, "com.other.Multi")).authority = "com.other.game.TTMultiProvider"
        val noFile = TTAdCreator().checkProviders(other)
        assertFalse(noFile.passed)
        assertTrue(noFile.message.endsWith("openadsdk.TTFileProvider"))
    }

    @Test
    fun splashShowsWithLogoAndClosesAfterClick() {
        val splash = creator.createSplashAd(activity, "app", "s1", true, AdParams(3000.0), listener<AdListener>())!!
        frame.addView(splash.adView)
        assertTrue(splash.loadAd("req1"))
        await("onAdShow")
        val layout = splash.adView as ViewGroup
        assertEquals(2, layout.childCount)
        val logo = layout.getChildAt(1)
        assertNotNull(logo.background)
        assertEquals(ScreenTool.dipToPx(activity, 26f), logo.layoutParams.width)

        val adPanel = (layout.getChildAt(0) as ViewGroup).getChildAt(0)
        adPanel.performClick()
        adPanel.performClick()
        idle()
        assertEquals(listOf("onAdShow()", "onAdClick", "onAdClick"), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("onAdDismissed", events.last())
        assertEquals(1, events.count { it == "onAdDismissed" })
        assertEquals(listOf("loadSuccess posId=app channel=pangolin", "show posId=app channel=pangolin first=true",
            "click posId=app channel=pangolin type=1 target=landing first=true",
            "click posId=app channel=pangolin type=1 target=landing first=false"), reports())
    }

    @Test
    fun splashSkipTimeOverAndNoAd() {
        val skipped = creator.createSplashAd(activity, "app", "s1", true, AdParams(3000.0), listener<AdListener>())!!
        frame.addView(skipped.adView)
        skipped.loadAd("req1")
        await("onAdShow")
        ((skipped.adView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(listOf("onAdShow()", "onAdDismissed"), events)
        assertTrue(reports().contains("skip posId=app channel=pangolin"))

        events.clear()
        val timed = creator.createSplashAd(activity, "app", "s2", true, AdParams(3000.0), listener<AdListener>())!!
        frame.addView(timed.adView)
        timed.loadAd("req2")
        await("onAdShow")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TTSplashAd.SHOW_MILLIS))
        assertEquals(listOf("onAdShow()", "onAdDismissed"), events)

        events.clear()
        creator.createSplashAd(activity, "app", "", true, AdParams(3000.0), listener<AdListener>())!!.loadAd("req3")
        await("onAdFailed")
        assertEquals("onAdFailed(10002,tt, error:40004,msg:code id is empty)", events.single())
        assertTrue(reports().last().startsWith("loadFail posId=app"))
    }
}
