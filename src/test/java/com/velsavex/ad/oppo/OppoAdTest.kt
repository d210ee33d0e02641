/*
 * Drives OppoAd under Robolectric the way a game would, through start(): a new activity,
 * doApplication, an optional edit to AdConfig2.config, then init and both native inits. Each test
 * then calls one ad entry point, such as banner, interstitial, video, splash, exit or privacy. It
 * checks the views, the flags and the strings the plug-in sends to the Game listener set. Time
 * moves only when idle() advances the paused main looper, so refresh timers and dialog dismissal
 * are driven by explicit durations. Config edits land before init runs, so each case can pick its
 * own ids and ad order.
 */
package com.velsavex.ad.oppo

import ad.sdk.api.AdEnvironment
import ad.sdk.api.AdEventListenerSet
import ad.sdk.api.AdSettings
import ad.sdk.api.AdStatusListener
import ad.sdk.config.AdConfig2
import ad.sdk.prefs.AdPrefs
import ad.sdk.types.AdSlotType
import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import app.ad.nativead.NativeAdResources
import app.ad.nativead.NativeBanner
import app.ad.nativead.NativeInterstitial
import com.heytap.msp.mobad.api.MobAdManager
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool
import com.nearme.game.sdk.GameCenterSDK
import com.velsavex.configs.AdEventConfig
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OppoAdTest {

    /** The game's listener set: what the plug-in tells the game. */
    class Game : AdEventListenerSet {
        /**
         * Events are kept in order and with duplicates, so tests can count repeated shows with
         * count().
         */
        val events = mutableListOf<String>()
        val successes = mutableListOf<String>()
        val fails = mutableListOf<String>()
        override fun sendEvent(event: String) { events += event }
        /**
         * Successes and fails are stored as "type:msg", which is the form showVideoRewardsTheGame
         * compares against.
         */
        override fun doSuccess(type: String, msg: String) { successes += "$type:$msg" }
        override fun doFail(type: String, msg: String) { fails += "$type:$msg" }
    }

    private val game = Game()
    private lateinit var activity: Activity
    private lateinit var ad: OppoAd

    /**
     * Advances the main looper clock by ms and runs every task due by then; with the default 0 it
     * runs only tasks already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The game's start: doApplication, init and both native inits; config edits go in between. */
    private fun start(edit: () -> Unit = {}) {
        // Each call makes a fresh activity and OppoAd, so one test may call start() several times
        // for separate cases; only game events are cleared, not successes or fails.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad = OppoAd()
        game.events.clear()
        ad.doApplication(RuntimeEnvironment.getApplication())
        // The edit runs after doApplication and before init, so config values set here are in
        // place when init runs.
        edit()
        ad.init(activity, object : AdEnvironment {}, game, object : AdSettings {}, object : AdStatusListener {})
        ad.initNativeBanner()
        ad.initNativeInterstitial()
        // 600 ms lets startup work posted on the main looper run, while the welcome dialog is
        // still showing.
        idle(600)
    }

    /**
     * Writes straight into the shared AdConfig2.config JSON object.
     */
    private fun set(key: String, value: Any) { AdConfig2.config.put(key, value) }
    /**
     * An empty string in the array is an id that gives no ad in these tests, so ids("", "220002")
     * makes the first id fail and the chain move on.
     */
    private fun ids(vararg id: String) = JSONArray(id.toList())
    /**
     * Looks the view up in the shared NativeBanner root; the !! fails the test if the id is
     * absent.
     */
    private fun bannerText(id: Int) = (NativeBanner.rootView.findViewById<TextView>(id))!!.text.toString()

    /**
     * verifiedAge lives on the GameCenterSDK singleton, so it is cleared after each test to keep
     * one test's age out of the next.
     */
    @After
    fun reset() { GameCenterSDK.getInstance().verifiedAge = null }

    @Test
    fun startReadsTheConfigAndLaysOutTheSlots() {
        // Age 16 should make startup store the age_tip string checked below.
        GameCenterSDK.getInstance().verifiedAge = 16
        start()
        // These are the values start pushed into the ad SDK and game SDK singletons.
        assertEquals("30000001", MobAdManager.getInstance().appId)
        assertEquals("oppo-game-secret", GameCenterSDK.getInstance().appSecret)
        assertEquals("已实名但未成年", AdPrefs.prefs.getString("age_tip", null))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Each slot list holds one loader per configured position: two banner, two native
        // interstitial, two reward video and one interstitial video.
        assertEquals(2, ad.bannerList.size)
        assertEquals(2, ad.nativeInterstitialList.size)
        assertEquals(2, ad.rewardVideoList.size)
        assertEquals(1, ad.interstitialVideoList.size)
        assertEquals(70, ad.bannerConfig["bottom"]!!.getInt("st_banner_height"))
        assertTrue(ad.rootContainer.parent != null)
        // The welcome dialog is the shown dialog that is not an AlertDialog. It is still up after
        // start's 600 ms and gone after 1400 ms more, so it closes between 600 and 2000 ms after
        // start.
        val welcome = ShadowDialog.getShownDialogs().first { it !is android.app.AlertDialog }
        assertTrue(welcome.isShowing)
        idle(1400)
        assertFalse(welcome.isShowing)
    }

    @Test
    fun showBannerFillsTheNativeBanner() {
        start()
        // Locations use single-quoted JSON, which org.json accepts; isTimeRefresh false marks a
        // call made by the game, not by the refresh timer.
        ad.showBanner("{'location':'bottom','isTimeRefresh':false}")
        idle(200)
        assertEquals(View.VISIBLE, NativeBanner.container.visibility)
        assertEquals(View.VISIBLE, NativeBanner.rootView.visibility)
        assertEquals("Stand-in ad 220001", bannerText(NativeAdResources.native_banner_title1))
        assertEquals("查看详情", bannerText(NativeAdResources.native_banner_but1))
        assertTrue(game.events.contains(AdEventConfig.native_banner_show_success))
        // Clicking the button view reports the click event to the game.
        NativeBanner.rootView.findViewById<View>(NativeAdResources.native_banner_but1)!!.performClick()
        assertTrue(game.events.contains(AdEventConfig.native_banner_click_success))
        // hideBanner clears _handler, which stops the refresh timer, and hides the container.
        ad.hideBanner("bottom")
        idle()
        assertNull(ad._handler)
        assertEquals(View.GONE, NativeBanner.container.visibility)
    }

    /**
     * Game-call JSON for the bottom slot, whose configured height is 70 dp.
     */
    private val bottom = "{'location':'bottom','isTimeRefresh':false}"
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()
    /**
     * Counts exact matches only, so a second show of the same event is seen.
     */
    private fun count(event: String) = game.events.count { it == event }

    @Test
    fun showBannerAtANewLocationResizesTheShownSlot() {
        start()
        ad.showBanner("{'location':'top','isTimeRefresh':false}")
        idle(200)
        // top is 60 dp; the next call for bottom changes the shown container's height to 70 dp,
        // and a plain idle() is enough for the resize.
        assertEquals(ScreenTool.dipToPx(activity, 60f), NativeBanner.container.layoutParams.height)
        ad.showBanner(bottom)
        idle()
        assertEquals(ScreenTool.dipToPx(activity, 70f), NativeBanner.container.layoutParams.height)
        assertEquals(View.VISIBLE, NativeBanner.rootView.visibility)
    }

    @Test
    fun bannerFailuresWalkTheIdsThenTheAutoBannerShows() {
        // First id empty and second valid, so the banner shows ad 220002: a failed id moves the
        // chain to the next one.
        start { set("native_banner_pos_id", ids("", "220002")) }
        ad.showBanner(bottom)
        idle(300)
        assertEquals("Stand-in ad 220002", bannerText(NativeAdResources.native_banner_title1))

        // When both ids fail, the no-data event is sent and the auto banner fills bannerContainer
        // with one child instead.
        start { set("native_banner_pos_id", ids("", "")) }
        ad.showBanner(bottom)
        idle(300)
        assertTrue(game.events.contains("原生Banner广告暂无数据"))
        assertEquals(View.VISIBLE, ad.bannerContainer.visibility)
        assertEquals(1, ad.bannerContainer.childCount)
        assertTrue(game.events.contains("Banner广告展示成功"))

        // banner_first_ad set to default skips the native chain, so mBannerAd is set and no native
        // show event is sent.
        start { set("banner_first_ad", "default") }
        ad.showBanner(bottom)
        idle(300)
        assertNotNull(ad.mBannerAd)
        assertEquals(0, count(AdEventConfig.native_banner_show_success))
    }

    @Test
    fun bannerRefreshesOnItsOwnTimerAndDropsTimedCalls() {
        start()
        ad.showBanner(bottom)
        idle(200)
        assertEquals(1, count(AdEventConfig.native_banner_show_success))
        // A call marked isTimeRefresh true is dropped and the count stays 1; only the plug-in's
        // own timer adds the second show within 30 s.
        ad.showBanner("{'location':'bottom','isTimeRefresh':true}")
        idle(200)
        assertEquals(1, count(AdEventConfig.native_banner_show_success))
        idle(30_000)
        assertEquals(2, count(AdEventConfig.native_banner_show_success))
        // After hideBanner, 60 more seconds of idling add no show, so the timer has stopped.
        ad.hideBanner("bottom")
        idle(60_000)
        assertEquals(2, count(AdEventConfig.native_banner_show_success))
    }

    @Test
    fun interstitialUpKeepsTheBannerHidden() {
        start()
        // While an interstitial is up, showBanner shows nothing and starts no refresh handler.
        ad.isShowInterstitial = true
        ad.showBanner(bottom)
        idle(200)
        assertEquals(0, count(AdEventConfig.native_banner_show_success))
        assertNull(ad._handler)
    }

    @Test
    fun showInterstitialRunsTheNativeChainAndCloseBringsTheBannerBack() {
        start()
        ad.showBanner(bottom)
        idle(200)
        // Offline, the wireless settings open in a task of their own and the request still goes out.
        val app = RuntimeEnvironment.getApplication()
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        ad.showInterstitial()
        idle(200)
        // The settings intent is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        assertTrue(ad.isShowInterstitial)
        assertEquals("Stand-in ad 240001", text(NativeInterstitial.rootView, NativeAdResources.apptitle))
        // The banner container is hidden while the interstitial is up; closing it detaches the
        // interstitial view and shows the banner again.
        assertEquals(View.GONE, NativeBanner.container.visibility)
        assertTrue(game.events.contains(AdEventConfig.native_intersititial_show_success))
        NativeInterstitial.rootView.findViewById<View>(NativeAdResources.native_close)!!.performClick()
        idle(200)
        assertNull(NativeInterstitial.rootView.parent)
        assertFalse(ad.isShowInterstitial)
        assertEquals(View.VISIBLE, NativeBanner.container.visibility)
    }

    @Test
    fun interstitialFallsBackToTheAutoInterstitial() {
        // Both native interstitial ids fail, so the no-data event is followed by the auto
        // interstitial's show.
        start { set("native_intersititial_pos_id", ids("", "")) }
        ad.showInterstitial()
        idle(300)
        assertTrue(game.events.contains(AdEventConfig.native_intersititial_no_data))
        assertTrue(game.events.contains("插屏广告展示成功"))

        // intersititial_first_ad set to default skips the native request altogether, yet an
        // interstitial still shows.
        start { set("intersititial_first_ad", "default") }
        ad.showInterstitial()
        idle(300)
        assertFalse(game.events.contains(AdEventConfig.native_intersititial_request))
        assertTrue(ad.isShowInterstitial)
    }

    @Test
    fun preloadedInterstitialShowsOnTheNextCall() {
        // preLoadAd true loads the first native interstitial during start without showing it; the
        // next showInterstitial uses that load and clears isLoaded.
        start { set("preLoadAd", true) }
        assertTrue(ad.nativeInterstitialList[0].isLoaded)
        assertFalse(ad.isShowInterstitial)
        ad.showInterstitial()
        idle()
        assertTrue(ad.isShowInterstitial)
        assertFalse(ad.nativeInterstitialList[0].isLoaded)
    }

    @Test
    fun showVideoRewardsTheGame() {
        start()
        ad.showVideo()
        idle()
        assertTrue(game.events.contains(AdEventConfig.video_show_success))
        // playToEnd drives the reward callback, which reports one Video success carrying
        // REWARD_SCENE_PLAY_COMPLETE_TIPS.
        ad.rewardVideoList[0].rewardVideoAd.playToEnd()
        assertEquals(listOf("Video:" + ad.REWARD_SCENE_PLAY_COMPLETE_TIPS), game.successes)

        // With no usable video ids, exactly one Video fail goes to the game.
        start { set("video_pos_id", ids("", "")) }
        ad.showVideo()
        idle()
        assertEquals(listOf("Video:暂无视频广告"), game.fails)
    }

    @Test
    fun fullScreenChainsFallBackOnceByTheirMarker() {
        // With the default config, the chain plays an interstitial video.
        start()
        ad.showFullScreenVideo()
        idle()
        assertTrue(ad.insertVideoIsPlayIng)

        // One empty id makes the chain fall back to the interstitial once and clear full_first_ad,
        // its marker; a later showInterstitialVideo no longer falls back, so isShowInterstitial
        // stays false.
        start { set("unified_intersititial_video_pos_id", ids("")) }
        ad.showFullScreenVideo()
        idle(300)
        assertEquals("", ad.full_first_ad)
        assertTrue(ad.isShowInterstitial)
        ad.isShowInterstitial = false
        ad.showInterstitialVideo(0)
        idle(300)
        assertFalse(ad.isShowInterstitial)

        // Splash first with no usable splash ids also falls back once to the interstitial and
        // clears the marker.
        start { set("full_first_ad", "splash"); set("splash_pos_id", ids("", "")) }
        ad.showFullScreenVideo()
        idle(300)
        assertEquals("", ad.full_first_ad)
        assertTrue(ad.isShowInterstitial)

        // In landscape the splash path builds landscapeSplash and shows no interstitial; the
        // shared orientation is put back to portrait right after the call.
        start { set("full_first_ad", "splash"); AdConfig2.logTags.screenOrientation = "landscape" }
        ad.showFullScreenVideo()
        idle(300)
        AdConfig2.logTags.screenOrientation = "portrait"
        assertNotNull(ad.landscapeSplash)
        assertEquals("", ad.full_first_ad)
        assertFalse(ad.isShowInterstitial)
    }

    @Test
    fun loadedVideosGoStaleAfter600Seconds() {
        start()
        // A reward video made ready 599 s ago is fresh and one made ready 602 s ago is stale, so
        // the limit lies between; a ready time of 0 is not reported as overdue.
        ad.defaultVideoIsReadyTime = AdConfig2.now() - 599_000
        assertFalse(ad.checkAdIsOverdu(AdSlotType.REWARD_VIDEO))
        ad.defaultVideoIsReadyTime = AdConfig2.now() - 602_000
        assertTrue(ad.checkAdIsOverdu(AdSlotType.REWARD_VIDEO))
        ad.interstitialVideoAdReadyTime = 0
        assertFalse(ad.checkAdIsOverdu(AdSlotType.INTERSTITIAL_VIDEO))
    }

    @Test
    fun restartShowsTheSplashOnlyAfterTheInterval() {
        start()
        // With the config's own interval, a restart right after start shows no splash.
        ad.doRestart()
        idle(50)
        assertNull(ad.portraitSplash)
        set("splash_interval_time", 0)
        // An interval of 0 shows no splash either, even with the last splash time set to 0.
        AdPrefs.putLong("splash_time", 0)
        ad.doRestart()
        idle(50)
        assertNull(ad.portraitSplash)
        set("splash_interval_time", 60)
        // With a 60 s interval and the last splash 61 s ago, the splash shows and splash_time is
        // rewritten to now, within 5 s.
        AdPrefs.putLong("splash_time", System.currentTimeMillis() - 61_000)
        ad.doRestart()
        idle(50)
        assertNotNull(ad.portraitSplash)
        assertTrue(System.currentTimeMillis() - AdPrefs.prefs.getLong("splash_time", 0) < 5_000)
    }

    @Test
    fun gameExitLeavesAndShowsTheChosenAd() {
        start()
        // exit_ad 0 to 3 choose no ad, a full-screen video, a native interstitial or a splash, and
        // the activity finishes in every case.
        for (choice in 0..3) {
            set("exit_ad", choice)
            game.events.clear()
            ad.gameExit()
            idle(300)
            assertTrue(activity.isFinishing)
            // The exit's own show and click events are removed, so only ad events remain to
            // compare.
            val shown = game.events - setOf("游戏退出-显示", "游戏退出-点击")
            when (choice) {
                0 -> assertEquals(emptyList<String>(), shown)
                1 -> assertTrue(shown.contains("全屏视频广告展示成功"))
                2 -> assertTrue(shown.contains(AdEventConfig.native_intersititial_show_success))
                3 -> assertNotNull(ad.portraitSplash)
            }
        }
    }

    @Test
    fun privacyAgreementIsStoredOrEndsTheGame() {
        start()
        // The latest alert after start is the privacy dialog; agreeing stores ysxy as "true", and
        // a later showDialogYsxy opens no new dialog.
        val first = ShadowAlertDialog.getLatestAlertDialog()
        first.findViewById<View>(NativeAdResources.dialog_yes)!!.performClick()
        assertEquals("true", AdPrefs.prefs.getString("ysxy", null))
        assertFalse(first.isShowing)
        ad.showDialogYsxy()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === first)

        // showPrivacyAgreement shows the dialog again. Its text5 link opens WebActivity, and
        // declining finishes the activity.
        ad.showPrivacyAgreement()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        again.findViewById<View>(NativeAdResources.text5)!!.performClick()
        assertEquals(WebActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        again.findViewById<View>(NativeAdResources.dialog_no)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun moreGamesAndStorePagesOpenByIntent() {
        start()
        // Each entry point starts an activity whose data URI carries its own scheme.
        ad.showNativeMoreGame()
        assertEquals("gamecenter://leisure", shadowOf(activity).nextStartedActivity.dataString)
        ad.gotoMiniGameIntent()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("hap://game/"))
        ad.gotoYSIntent()
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("market://details?id="))
    }

    @Test
    fun bannerIconComesThroughPicassoFromAnHttpAddress() {
        // The icon is served by a loopback JDK server on a free port; MobAdManager.imageBase
        // points at it and is restored in finally.
        val png = RuntimeEnvironment.getApplication().assets.open("mobad/ad_image.png").readBytes()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
        server.start()
        val base = MobAdManager.imageBase
        try {
            MobAdManager.imageBase = "http://127.0.0.1:${server.address.port}/"
            start()
            ad.showBanner(bottom)
            idle(200)
            val icon = NativeBanner.rootView.findViewById<ImageView>(NativeAdResources.native_banner_icon1)!!
            val until = System.currentTimeMillis() + 10_000
            // The image loads off the main thread, so the test polls for up to 10 s, sleeping 50
            // ms and advancing the looper 250 ms each round so posted callbacks run.
            while (icon.drawable == null && System.currentTimeMillis() < until) { Thread.sleep(50); idle(250) }
            assertNotNull(icon.drawable)
            assertFalse(game.events.any { it.contains("ICON加载失败") })
        } finally {
            MobAdManager.imageBase = base
            server.stop(0)
        }
    }
}
