package com.velsavex.ad.oppo

import ad.sdk.api.AdEnvironment
import ad.sdk.api.AdEventListenerSet
import ad.sdk.api.AdSettings
import ad.sdk.api.AdStatusListener
import ad.sdk.config.AdConfig2
import ad.sdk.prefs.AdPrefs
import ad.sdk.types.AdSlotType
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.ad.nativead.NativeAdResources
import app.ad.nativead.NativeBanner
import app.ad.nativead.NativeInterstitial
import com.heytap.msp.mobad.api.MobAdManager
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
        val events = mutableListOf<String>()
        val successes = mutableListOf<String>()
        val fails = mutableListOf<String>()
        override fun sendEvent(event: String) { events += event }
        override fun doSuccess(type: String, msg: String) { successes += "$type:$msg" }
        override fun doFail(type: String, msg: String) { fails += "$type:$msg" }
    }

    private val game = Game()
    private lateinit var activity: Activity
    private lateinit var ad: OppoAd

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The game's start: doApplication, init and both native inits; config edits go in between. */
    private fun start(edit: () -> Unit = {}) {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad = OppoAd()
        ad.doApplication(RuntimeEnvironment.getApplication())
        edit()
        ad.init(activity, object : AdEnvironment {}, game, object : AdSettings {}, object : AdStatusListener {})
        ad.initNativeBanner()
        ad.initNativeInterstitial()
        idle(600)
    }

    private fun set(key: String, value: Any) { AdConfig2.config.put(key, value) }
    private fun ids(vararg id: String) = JSONArray(id.toList())
    private fun bannerText(id: Int) = (NativeBanner.rootView.findViewById<TextView>(id))!!.text.toString()

    @After
    fun reset() { GameCenterSDK.getInstance().verifiedAge = null }

    @Test
    fun startReadsTheConfigAndLaysOutTheSlots() {
        GameCenterSDK.getInstance().verifiedAge = 16
        start()
        assertEquals("30000001", MobAdManager.getInstance().appId)
        assertEquals("oppo-game-secret", GameCenterSDK.getInstance().appSecret)
        assertEquals("已实名但未成年", AdPrefs.prefs.getString("age_tip", null))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(2, ad.bannerList.size)
        assertEquals(2, ad.lnnsist.size)
        assertEquals(2, ad.rewardVideoList.size)
        assertEquals(1, ad.interstitialVideoList.size)
        assertEquals(70, ad.bannerConfig["bottom"]!!.getInt("st_banner_height"))
        assertTrue(ad.rootContainer.parent != null)
    }

    @Test
    fun welcomeDialogClosesAfterTwoSeconds() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ad = OppoAd()
        ad.doApplication(RuntimeEnvironment.getApplication())
        ad.init(activity, object : AdEnvironment {}, game, object : AdSettings {}, object : AdStatusListener {})
        idle()
        val welcome = ShadowDialog.getShownDialogs().first { it !is android.app.AlertDialog }
        assertTrue(welcome.isShowing)
        idle(2000)
        assertFalse(welcome.isShowing)
    }

    @Test
    fun showBannerFillsTheNativeBanner() {
        start()
        ad.showBanner("{'location':'bottom','isTimeRefresh':false}")
        idle(200)
        assertEquals(View.VISIBLE, NativeBanner.container.visibility)
        assertEquals(View.VISIBLE, NativeBanner.rootView.visibility)
        assertEquals("Stand-in ad 220001", bannerText(NativeAdResources.native_banner_title1))
        assertEquals("查看详情", bannerText(NativeAdResources.native_banner_but1))
        assertTrue(game.events.contains(AdEventConfig.native_banner_show_success))
        NativeBanner.rootView.findViewById<View>(NativeAdResources.native_banner_but1)!!.performClick()
        assertTrue(game.events.contains(AdEventConfig.native_banner_click_success))
        ad.hideBanner("bottom")
        idle()
        assertNull(ad._handler)
        assertEquals(View.GONE, NativeBanner.container.visibility)
    }
}
