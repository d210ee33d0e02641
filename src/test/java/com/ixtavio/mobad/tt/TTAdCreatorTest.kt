/*
 * Runs each ad type made by TTAdCreator (splash, banner, interstitial, interstitial video, native
 * feed and reward video) through load, show, clicks, close and failure under Robolectric.
 * Listeners are dynamic proxies that record each call, with its arguments, into events, so
 * assertions compare call sequences. Loads may finish off the main thread, so tests wait with
 * await, which keeps idling the main looper until the named event appears or five seconds pass.
 * Report lines are cut at " requestId", so the request id and everything after it are ignored.
 * setUp initialises the shared creator before each test, because an uninitialised creator returns
 * null from its create methods.
 */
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
    /**
     * Shared by all tests in this instance; setUp initialises it before any create call.
     */
    private val creator = TTAdCreator()
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity
    /**
     * Set as the activity's content so that ad views added to it are attached to a window.
     */
    private lateinit var frame: FrameLayout

    @Before
    fun setUp() {
        // A second init on the same creator is ignored, as initOnceAndProviderCheck shows, so this
        // call fixes the creator's config for the test.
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
            else -> { events.add(m.name + (args?.joinToString(",", "(", ")") { if (it is Array<*>) "${it.size}" else if (it is List<*>) "${it.size}" else "$it" } ?: "")); null }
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

    /**
     * Before init the create calls return null. A second init keeps the first manager and native
     * config. checkProviders caches its first result per creator, so the failed answer is returned
     * again even for a good context.
     */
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

        // The app's own package passes, with an empty message.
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

    /**
     * The splash layout gets two children: the ad container and a 26dp-wide logo with a
     * background. Two clicks give two onAdClick calls, and dismissal waits for delayed main-looper
     * tasks.
     */
    @Test
    fun splashShowsWithLogoAndClosesAfterClick() {
        val splash = creator.createSplashAd(activity, "app", "s1", true, AdParams(3000.0), listener<AdListener>())!!
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        content.addView(splash.adView)
        assertTrue(splash.loadAd("req1"))
        await("onAdShow")
        val layout = splash.adView as ViewGroup
        assertTrue(layout.parent === content)
        assertEquals(2, layout.childCount)
        val logo = layout.getChildAt(1)
        assertNotNull(logo.background)
        assertEquals(ScreenTool.dipToPx(activity, 26f), logo.layoutParams.width)

        // The ad panel is the first child of the layout's first child; its clicks report
        // target=landing, first=true and then first=false.
        val adPanel = (layout.getChildAt(0) as ViewGroup).getChildAt(0)
        adPanel.performClick()
        adPanel.performClick()
        idle()
        assertEquals(listOf("onAdShow()", "onAdClick", "onAdClick"), events)
        // onAdDismissed comes only after 500 ms of delayed tasks run, and comes once despite two
        // clicks.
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

    @Test
    fun bannerRendersSlidesReportsAndClosesOnDislike() {
        val banner = creator.createBannerAd(activity, "app", "b1", true, listener<BannerAdListener>()) as TTBannerAd
        frame.addView(banner.view)
        assertTrue(banner.load("req1"))
        await("onAdShow")
        val express = banner.expressAd
        assertEquals(30000, express.slideIntervalTime)
        val adView = (banner.view as ViewGroup).getChildAt(0)
        assertEquals(ScreenTool.dipToPx(activity, 57f), adView.layoutParams.height)
        adView.performClick()
        adView.performClick()
        idle()
        assertEquals(listOf("onAdReady", "onAdShow", "onAdClick", "onAdClick"), events)
        assertEquals(listOf("loadSuccess posId=app channel=pangolin", "expose posId=app channel=pangolin first=true",
            "click posId=app channel=pangolin type=1 target=landing first=true",
            "click posId=app channel=pangolin type=1 target=landing first=false"), reports())

        // After the dislike the banner's child is removed, the express ad is destroyed and the
        // status is 5; a second dislike sends no further onAdClose.
        express.dislike(0)
        idle()
        assertEquals("onAdClose", events.last())
        assertEquals(0, (banner.view as ViewGroup).childCount)
        assertTrue(express.destroyed)
        assertEquals(5, banner.status)
        express.dislike(1)
        assertEquals(1, events.count { it == "onAdClose" })
    }

    @Test
    fun bannerDestroyAndNoAd() {
        val banner = creator.createBannerAd(activity, "app", "b1", false, listener<BannerAdListener>()) as TTBannerAd
        frame.addView(banner.view)
        banner.load("req1")
        await("onAdShow")
        assertEquals(0, banner.expressAd.slideIntervalTime)
        val express = banner.expressAd
        banner.destroy()
        assertEquals(1, (banner.view as ViewGroup).childCount)
        idle()
        assertEquals(0, (banner.view as ViewGroup).childCount)
        assertTrue(express.destroyed)
        assertNull(banner.expressAd)

        events.clear()
        // An empty code id fails with the same message format as the splash failure.
        val empty = creator.createBannerAd(activity, "app", "", false, listener<BannerAdListener>())!!
        empty.load("req2")
        await("onAdFailed")
        assertEquals("onAdFailed(10002,tt, error:40004,msg:code id is empty)", events.single())
    }

    @Test
    fun interstitialShowsClicksAndCloses() {
        val ad = creator.createInterstitialAd(activity, "app", "i1", listener<InterstitialAdListener>())!!
        assertTrue(ad.loadAd("req1"))
        await("onAdReady")
        assertTrue(ad.showAd())
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val adView = dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        adView.performClick()
        adView.performClick()
        idle()
        dialog.dismiss()
        idle()
        assertEquals(listOf("onAdReady", "onAdShow", "onAdClick", "onAdClick", "onAdClose"), events)
        assertEquals(listOf("loadSuccess posId=app channel=pangolin", "show posId=app channel=pangolin first=true",
            "click posId=app channel=pangolin type=1 target=landing first=true",
            "click posId=app channel=pangolin type=1 target=landing first=false", "close posId=app channel=pangolin"), reports())
    }

    @Test
    fun interstitialVideoShowsClicksCompletesAndCloses() {
        val ad = creator.createInterstitialVideoAd(activity, "app", "v1", true, listener<InterstitialVideoAdListener>())!!
        ad.loadAd("req1")
        await("onAdReady")
        val video = field<TTFullScreenVideoAd>(ad, "fullScreenAd")
        // The loaded video has its download bar enabled.
        assertTrue(video.showDownLoadBar)
        ad.showAd()
        video.clickBar()
        video.clickBar()
        idle()
        video.complete()
        video.skip()
        video.close()
        assertEquals(listOf("onAdReady", "onAdShow", "onAdClick", "onAdClick", "onVideoComplete", "onAdClose"), events)
        assertTrue(reports().contains("click posId=app channel=pangolin type=1 target=landing first=false"))
        // Ended (state 5): a late completion or bar click is dropped.
        video.complete()
        video.clickBar()
        idle()
        // Six events: the ones listed above, with nothing added after the close.
        assertEquals(6, events.size)

        events.clear()
        creator.createInterstitialVideoAd(activity, "app", "", true, listener<InterstitialVideoAdListener>())!!.loadAd("req2")
        await("onAdFailed")
        // The interstitial video's failure message uses its own format, with no comma after the
        // channel and no raw code.
        assertEquals("onAdFailed(10002,tt error:code id is empty)", events.single())
    }

    @Test
    fun feedGivesThreeBindableAds() {
        assertNull(creator.createNativeAdvanceAd(app, "app", "f1", 0, 180, listener()))
        assertNull(creator.createNativeAdvanceAd(app, "app", "f1", 320, 0, listener()))
        var ads: List<NativeAdData> = emptyList()
        val feed = creator.createNativeAdvanceAd(app, "app", "f1", 320, 180, object : NativeAdListener {
            override fun onAdSuccess(list: List<NativeAdData>) { ads = list }
            override fun onAdFailed(code: Int, msg: String) { events.add("failed $code") }
        })!!
        assertTrue(feed.loadAd("req1"))
        idle()
        assertEquals(3, ads.size)
        val data = ads[0]
        assertEquals("Stand-in ad f1 #1", data.title)
        assertEquals(6, data.imageType)
        assertEquals("file:///android_asset/opos-splash-ad-logo.png", data.images[0].url)
        assertEquals("https://ads.example/union/adlogo/tt.png", data.material.url)

        val container = FrameLayout(activity)
        val title = TextView(activity)
        val media = FrameLayout(activity)
        container.addView(title)
        container.addView(media)
        data.setAdListener(listener<FeedListener>())
        // The title is bound as an interaction view; the media container receives the ad's own
        // view once bound.
        data.bindInteractionViews(activity, container, listOf<View>(title))
        data.bindToMediaView(activity, media, listener<AdCallback>())
        frame.addView(container)
        frame.removeView(container)
        // The container is attached, detached and attached again, yet onAdShow and the show report
        // each occur once.
        frame.addView(container)
        assertSame((data as TtNativeAdData).ttNativeAd.adView, media.getChildAt(0))
        title.performClick()
        media.performClick()
        idle()
        (data.ttNativeAd as TTFeedAd).playVideo()
        (data.ttNativeAd as TTFeedAd).videoError(-2, 7)
        assertEquals(listOf("onAdShow", "onAdClick", "onAdClick", "onVideoStart", "onVideoComplete",
            "onError(10001,tt errorCode:10001,error msg:7)"), events)
        assertEquals(listOf("loadSuccess posId=app channel=pangolin", "show posId=app channel=pangolin first=true",
            "click posId=app channel=pangolin type=1 target=landing first=true",
            "click posId=app channel=pangolin type=1 target=landing first=false"), reports())

        events.clear()
        // Binding the second ad into a detached, empty FrameLayout gives the 10210 error and no
        // other event.
        ads[1].bindToMediaView(activity, FrameLayout(activity), listener<AdCallback>())
        idle()
        assertEquals("onError(10210,MediaView constainer is null)", events.single())

        events.clear()
        // The native failure message carries no channel prefix, unlike the other ad types.
        creator.createNativeAdvanceAd(app, "app", "", 320, 180, listener<NativeAdListener>())!!.loadAd("req2")
        idle()
        assertEquals("onAdFailed(10002,code id is empty)", events.single())
    }

    @Test
    fun rewardVideoRewardsOnlyWhenVerified() {
        assertNull(creator.createRewardVideoAd(app, "app", "r1", true, listener()))
        val ad = creator.createRewardVideoAd(activity, "app", "r1", true, listener<AdEventListener>()) as TtRewardVideoAdData
        assertFalse(ad.isReady)
        assertTrue(ad.loadAd("req1"))
        await("onAdReady")
        assertTrue(ad.isReady)
        ad.showAd(false)
        val video = ad.rewardVideoAd
        video.clickBar()
        video.clickBar()
        idle()
        video.complete()
        video.close()
        assertEquals(listOf("onAdReady", "onAdShow", "onAdClick(0)", "onAdClick(0)", "onVideoComplete", "onReward(0)", "onVideoClose(0)", "onAdClose"), events)
        assertTrue(reports().containsAll(listOf("click posId=app channel=pangolin type=1 target=landing first=true",
            "click posId=app channel=pangolin type=1 target=landing first=false")))

        // A skipped video is not verified: no reward; the ad ends and closes.
        events.clear()
        // The same ad object is reloaded; onAdReady fires again and the new video replaces
        // rewardVideoAd.
        ad.loadAd("req2")
        await("onAdReady")
        ad.showAd(false)
        ad.rewardVideoAd.skip()
        assertEquals(listOf("onAdReady", "onAdShow", "onVideoClose(0)", "onAdClose"), events)
        assertTrue(reports().contains("skip posId=app channel=pangolin"))

        events.clear()
        // The reward failure message has its own format, with the raw code 40004 after "code:".
        creator.createRewardVideoAd(activity, "app", "", true, listener<AdEventListener>())!!.loadAd("req3")
        await("onAdFailed")
        assertEquals("onAdFailed(10002,tt,code:40004,msg:code id is empty)", events.single())
    }
}
