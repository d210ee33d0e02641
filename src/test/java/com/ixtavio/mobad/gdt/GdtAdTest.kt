/*
 * Exercises the reward-video and splash ad wrappers under Robolectric. Each test builds one ad
 * with listeners that append short strings to a shared events list. It then runs the main looper
 * so posted load work finishes, and drives the underlying ad object or its views. Finally it
 * checks the order of callbacks and the report lines logged under AdReportManager.TAG. The isReady
 * checks before and after idle() show that a load completes only once queued main-looper tasks are
 * run, so each test idles before showing.
 */
package com.ixtavio.mobad.gdt

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool
import com.ixtavio.mobad.ad.reward.AdEventListener
import com.ixtavio.mobad.ad.splash.AdListener
import com.ixtavio.mobad.ad.splash.AdParams
import com.ixtavio.mobad.model.data.AdItemData
import com.ixtavio.mobad.service.report.AdReportManager
import com.ixtavio.mobad.video.player.listener.VideoWidgetListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GdtAdTest {

    /**
     * JUnit creates a new test instance for every test method, so this list starts empty in each
     * test and is cleared by hand only where a test checks two ads in turn.
     */
    private val events = mutableListOf<String>()

    /**
     * Click and videoClose keep their Long argument in the recorded string, so the happy-path test
     * can check that both arrive as 0.
     */
    private val rewardListener = object : AdEventListener {
        override fun onAdReady() { events += "ready" }
        override fun onAdShow() { events += "show" }
        override fun onAdClick(offset: Long) { events += "click $offset" }
        override fun onReward(vararg args: Any?) { events += "reward" }
        override fun onVideoComplete() { events += "complete" }
        override fun onVideoClose(position: Long) { events += "videoClose $position" }
        override fun onAdClose() { events += "close" }
        override fun onAdFailed(code: Int, msg: String?) { events += "failed $code $msg" }
    }

    /**
     * The splash listener records "show" and "failed …" in the same form as the reward listener,
     * so an assertion reads the same whichever kind of ad the test built.
     */
    private val splashListener = object : AdListener {
        override fun onAdShow(extra: String?) { events += "show" }
        override fun onAdClick() { events += "click" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailed(code: Int, msg: String?) { events += "failed $code $msg" }
    }

    /**
     * Clearing at the start makes reports() hold only the lines logged by the current test, so
     * index 0 is the load outcome.
     */
    @Before
    fun clearLogs() = ShadowLog.clear()

    /**
     * Runs every task already due on the main looper, including the ones loadAd posts; delayed
     * tasks such as countdown ticks stay queued until idleFor moves the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun reports() = ShadowLog.getLogsForTag(AdReportManager.TAG).map { it.msg }

    /**
     * The app id and ad id are fixed, and the reports use "ad1" as posId, not the posId passed
     * here; an empty posId drives the load-failure path.
     */
    private fun rewardAd(posId: String = "gdt-pos") =
        GdtRewardVideoAd(RuntimeEnvironment.getApplication(), "app", "ad1", posId, 1, rewardListener)

    /**
     * On the happy path the reports hold loadSuccess, whose cost varies so only its prefix is
     * matched, then expose and one click; reward, completion and a close after completion add no
     * report lines.
     */
    @Test
    fun rewardVideoLoadsShowsRewardsAndCloses() {
        val ad = rewardAd()
        ad.loadAd("req1")
        assertFalse(ad.isReady)
        idle()
        assertTrue(ad.isReady)
        // State 2 is what a successfully loaded ad holds; the next test shows state 5 after a
        // close.
        assertEquals(2, ad.state)
        ad.showAd(false)
        ad.rewardVideoAd.click()
        ad.rewardVideoAd.playToEnd()
        ad.rewardVideoAd.close()
        assertEquals(listOf("ready", "show", "click 0", "reward", "complete", "videoClose 0", "close"), events)
        val r = reports()
        assertTrue(r[0], r[0].startsWith("loadSuccess posId=ad1 channel=gdt requestId=req1 cost="))
        assertEquals(listOf("expose posId=ad1 channel=gdt first=true",
            "click posId=ad1 channel=gdt type=1 target= first=true"), r.subList(1, r.size))
        ad.destroy()
        assertNull(ad.rewardVideoAd)
    }

    /**
     * Only the first click per load is flagged first=true, and a close before completion reports
     * once and moves to state 5. A fresh load resets the clicked and videoCompleted flags.
     */
    @Test
    fun rewardVideoClickFlagAndCloseRules() {
        val ad = rewardAd()
        ad.loadAd("req1"); idle()
        ad.showAd(false)
        ad.rewardVideoAd.click()
        ad.rewardVideoAd.click()
        // closed before the video completed: a close report
        ad.rewardVideoAd.close()
        assertEquals(5, ad.state)
        // a completion after the close (state 5) is dropped
        ad.rewardVideoAd.playToEnd()
        assertFalse(ad.videoCompleted)
        assertFalse(events.contains("complete"))
        // The last token of each click report is its first flag.
        assertEquals(listOf("first=true", "first=false"),
            reports().filter { it.startsWith("click") }.map { it.substringAfterLast(' ') })
        assertEquals(1, reports().count { it == "close posId=ad1 channel=gdt" })
        // a new load clears the flags: its first click is first again
        ad.loadAd("req2"); idle()
        assertTrue(ad.isReady)
        assertFalse(ad.clicked)
        ad.showAd(false)
        ad.rewardVideoAd.click()
        assertTrue(reports().last().endsWith("first=true"))
    }

    /**
     * The listener gets GdtErrorMapper.ERROR_PARAM with the raw code 4003 inside the message,
     * while the loadFail report carries 4003 itself.
     */
    @Test
    fun rewardVideoLoadFailureIsMappedAndReported() {
        val ad = rewardAd(posId = "")
        ad.loadAd("req1"); idle()
        assertFalse(ad.isReady)
        assertEquals(listOf("failed ${GdtErrorMapper.ERROR_PARAM} gdt, code:4003,msg:empty position id"), events)
        assertTrue(reports().single().startsWith("loadFail posId=ad1 channel=gdt requestId=req1 code=4003 cost="))
    }

    /**
     * Each call builds a fresh activity and makes the splash view its content; loadAd later places
     * rootLayout under android.R.id.content.
     */
    private fun splash(posId: String = "gdt-splash"): Pair<GdtSplashAd, Activity> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ad = GdtSplashAd(activity, "ad2", posId, AdParams(3000.0), splashListener)
        activity.setContentView(ad.adView)
        return ad to activity
    }

    @Test
    fun splashLaysOutShowsTicksClicksAndDismisses() {
        val (ad, activity) = splash()
        ad.loadAd("req1")
        assertTrue(ad.rootLayout.parent === activity.findViewById(android.R.id.content))
        assertEquals(3, ad.rootLayout.childCount)
        assertEquals(View.INVISIBLE, ad.skipView.visibility)
        assertNotNull(ad.skipView.background)
        val lp = ad.skipView.layoutParams as android.widget.RelativeLayout.LayoutParams
        assertEquals(ScreenTool.dipToPx(activity, 64f), lp.width)
        assertEquals(ScreenTool.dipToPx(activity, 27f), lp.height)
        assertEquals(ScreenTool.dipToPx(activity, 22f), lp.topMargin)
        // The status view starts with zero width.
        assertEquals(0, ad.statusMediaView.layoutParams.width)
        idle()
        // loaded, but shown only once the window is visible
        assertEquals(0, ad.adContainer.childCount)
        // Until the window reports VISIBLE the loaded ad view is not added to adContainer, and the
        // skip label stays hidden.
        ad.statusMediaView.dispatchWindowVisibilityChanged(View.VISIBLE)
        assertEquals(1, ad.adContainer.childCount)
        assertEquals(View.VISIBLE, ad.skipView.visibility)
        assertEquals("跳过 5", ad.skipView.text.toString())
        // 4500 ms left rounds to 5, 3500 ms to 4
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("跳过 5", ad.skipView.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("跳过 4", ad.skipView.text.toString())
        ad.adContainer.getChildAt(0).performClick()
        ad.adContainer.getChildAt(0).performClick()
        ad.skipView.performClick()
        assertEquals(5, ad.state)
        assertEquals(listOf("show", "click", "click", "dismissed"), events)
        // drop(1) skips the loadSuccess line, whose cost varies.
        assertEquals(listOf("expose posId=ad2 channel=gdt first=true",
            "click posId=ad2 channel=gdt type=1 target= first=true",
            "click posId=ad2 channel=gdt type=1 target= first=false",
            "close posId=ad2 channel=gdt"), reports().drop(1))
    }

    /**
     * On an 800dp-tall screen the skip button's top margin is 27dp, against the 22dp measured at
     * the default size in the previous test.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun splashSkipButtonSitsLowerOnLongScreens() {
        val (ad, activity) = splash()
        ad.loadAd("req1")
        assertEquals(ScreenTool.dipToPx(activity, 27f), (ad.skipView.layoutParams as android.widget.RelativeLayout.LayoutParams).topMargin)
    }

    /**
     * The splash failure message differs in format from the reward one, with a space before the
     * comma. After destroy, clicks, skip and pending ticks change nothing.
     */
    @Test
    fun splashNoAdAndDestroy() {
        val (failing, _) = splash(posId = "")
        failing.loadAd("req1"); idle()
        assertEquals(listOf("failed ${GdtErrorMapper.ERROR_PARAM} gdt,code:4003 ,msg:empty position id"), events)
        assertTrue(reports().single().startsWith("loadFail posId=ad2 channel=gdt requestId=req1 code=4003"))

        events.clear(); ShadowLog.clear()
        val (ad, _) = splash()
        ad.loadAd("req2"); idle()
        ad.statusMediaView.dispatchWindowVisibilityChanged(View.VISIBLE)
        val adView = ad.adContainer.getChildAt(0)
        val skip = ad.skipView
        val root = ad.rootLayout
        ad.destroy()
        assertNull(root.parent)
        adView.performClick()
        skip.performClick()
        // 6000 ms is past the whole countdown, so any tick still scheduled would have run and
        // changed the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        assertEquals(listOf("show"), events)
        assertEquals("跳过 5", skip.text.toString())
        assertFalse(reports().any { it.startsWith("click") || it.startsWith("close") })
    }

    /**
     * LOGGING_LISTENER writes each callback to the IVideoWidgetListener tag; a view is logged by
     * its id (42 here), and null arguments print as null.
     */
    @Test
    fun loggingListenerLogsEachEvent() {
        val log = VideoWidgetListener.LOGGING_LISTENER
        val item = AdItemData()
        val view = FrameLayout(RuntimeEnvironment.getApplication()).apply { id = 42 }
        log.onVideoPlayStart(view, item, null)
        log.onVideoPlayPause(null, null, null, 1500L)
        log.onCodeError(7)
        log.onRenderSuccess(null)
        assertEquals(listOf("onVideoPlayStart view=42,adItemData=$item,materialFileData=null",
            "onVideoPlayPause view=null,adItemData=null,materialFileData=null,currentPosition=1500",
            "code=7", "notifyOnRenderSuccess adItemData=null"),
            ShadowLog.getLogsForTag("IVideoWidgetListener").map { it.msg })
    }
}
