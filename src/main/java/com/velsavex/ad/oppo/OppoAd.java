/*
 * Adapts AdPlatform lifecycle, ad and exit calls to MobAdManager ads and GameCenterSDK.
 * doApplication must run before init, which reads its adConfig, and init must run before most
 * calls, since it stores the Activity and builds the banner containers. Each ad kind is a
 * waterfall over slots built from config id arrays: a show starts at index 0, and a slot that
 * cannot show is loaded while the next index is tried. An exhausted list falls back to another ad
 * kind. full_first_ad tells exhausted splash and interstitial video chains which fallback to take,
 * and banners refresh per showBanner call or on a Handler timer.
 */
package com.velsavex.ad.oppo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ad.sdk.units.nativead.AutoBanner;
import ad.sdk.units.nativead.AutoInterstitial;
import ad.sdk.units.nativead.InterstitialVideoSlot;
import app.ad.nativead.NativeAdResources;
import app.ad.nativead.NativeBanner;
import app.ad.nativead.NativeInterstitial;
import app.ad.nativead.NativeInterstitialShower;
import ad.sdk.units.nativead.NativeLayouts;
import ad.sdk.units.nativead.RewardVideoSlot;
import ad.sdk.units.nativead.WelcomeDialog;
import ad.sdk.units.nativead.WelcomeDismissHandler;

import ad.sdk.prefs.AdPrefs;
import ad.sdk.types.AdSlotType;
import ad.sdk.log.AdLog;
import ad.sdk.config.AdConfig2;
import ad.sdk.api.AdEnvironment;
import ad.sdk.api.AdEventListenerSet;
import ad.sdk.api.AdPlatform;
import ad.sdk.api.AdSettings;
import ad.sdk.api.AdStatusListener;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.util.AppUtil;
import com.velsavex.configs.AdConfig;
import com.velsavex.configs.AdEventConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all ad state in public fields that the slot classes receive as their owner; the static
 * instance points to the object that last ran init.
 */
public class OppoAd implements AdPlatform {

    /**
     * Key passed to AdConfig2.getAdConfig in doApplication to select this platform's settings.
     */
    public String name = "OppoAd";
    public AdConfig adConfig = null;
    public Context _app = null;
    public static OppoAd instance = null;
    /**
     * bannerContainer sits inside rootContainer, aligned to the parent bottom; both are created in
     * init and stay null before it.
     */
    public RelativeLayout bannerContainer = null;
    public RelativeLayout rootContainer = null;
    public RewardVideoAd mRewardVideoAd = null;
    public BannerAd mBannerAd = null;

    /**
     * Receives analytics events and failure reports; it is set in init, so show and exit calls
     * need init to have run.
     */
    public AdEventListenerSet _iAdListeners = null;
    /**
     * Slot lists stay null until their init method runs; show methods treat a null list as having
     * no slots and take their fallback or failure path.
     */
    public List<NativeBanner> bannerList = null;
    public List<NativeInterstitial> nativeInterstitialList = null;
    public InterstitialVideoAd mInterstitialVideoAd = null;

    /**
     * Ready times are compared by checkAdIsOverdu against adOverdueTime, in seconds; a value below
     * 1 means no ready time and never counts as overdue.
     */
    public long defaultVideoIsReadyTime = 0;
    //全屏视频准备时间
    public long interstitialVideoAdReadyTime = 0;

    // 广告存储时间
    public long adOverdueTime = 600;

    public boolean videostate = true;
    public boolean rewardVideoLoadShow = false;

    public boolean isBannerClose = false;
    public boolean bool = false;

    public boolean interstitialVideoAdIsReady = false;

    public boolean insertVideoLoadShow = false;
    public boolean isExitGameFullScreen = false;
    public boolean insertVideoIsPlayIng = false;
    /**
     * Read by showBanner and its refresh Handler: when isInterstitalhideBanner is set, a true
     * value makes showBanner hide banners and the timer skip its show.
     */
    public boolean isShowInterstitial = false;
    /**
     * Gates the first show in timer mode; hideBanner(String) resets it to false.
     */
    public boolean isShowBanner = false;
    /**
     * Set to this in init and passed as owner to each RewardVideoSlot.
     */
    public OppoAd _OppoAd = null;
    /**
     * Banner refresh timer; created on the first timer-mode showBanner and dropped by
     * hideBanner(String), so at most one exists at a time.
     */
    public Handler _handler = null;
    /**
     * Last banner location from showBanner; doRestart and the refresh timer reshow the banner for
     * it.
     */
    public String _location = null;
    /**
     * Location name mapped to its native_banner_configs entry, filled by initArrayJsonObject and
     * read for st_banner_height and st_banner_width.
     */
    public Map<String, JSONObject> bannerConfig = new HashMap<>();
    /**
     * Fallback marker for full-screen chains: "video" or "splash" come from showFullScreenVideo,
     * "out" from gameExit. An exhausted chain clears it to "" before its fallback, and a shown
     * splash clears it too, so the chain started by a fallback does not fall back again.
     */
    public String full_first_ad = "";
    public List<InterstitialVideoSlot> interstitialVideoList = null;
    public String REWARD_SCENE_PLAY_COMPLETE_TIPS = "视频播放完成可以获取一次免费复活机会";
    // 应用安装完成场景下回调的提示文案
    public String REWARD_SCENE_INSTALL_COMPLETE_TIPS = "应用安装完成可以获取一次免费复活机会";
    public String REWARD_SCENE_LAUNCH_APP_TIPS = "应用安装完成点击打开可以获取一次免费复活机会";
    public String mRewardTips = "";
    public List<RewardVideoSlot> rewardVideoList = null;
    public AutoBanner _autoBannerAd = null;
    public AutoInterstitial _autoInterstitalAd = null;
    /**
     * Minimum seconds between restart splashes; doRestart reloads it from config, and a value of 0
     * or less turns restart splashes off.
     */
    public int splash_interval_time = 60;
    /**
     * Reused by checkAndRequestPermissions, which clears it first, so it holds only the
     * permissions missing at the latest check.
     */
    public List<String> mNeedRequestPMSList = new ArrayList<>();
    /**
     * Request code passed with the permission request; the Activity's permission result callback
     * receives it.
     */
    public final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Set from the preLoadAd flag in initNativeInterstitial; when true, native interstitials are
     * loaded ahead and a loaded one is shown at once.
     */
    public boolean preLoadAd = false;

    public OppoAd() {
    }

    /**
     * Loads this platform's config and initialises the ad SDK; init later reads
     * adConfig.appSecret, so this must run first.
     */
    @Override
    public void doApplication(Context ctx) {
        // The context is stored globally first; showInterstitial later starts the wireless
        // settings screen from AdConfig2.appContext.
        AdConfig2.appContext = ctx;
        adConfig = AdConfig2.getAdConfig(name);

        // Logs app_id only; the secret is masked in the message.
        Log.w(AdConfig2.logTags.adName, ">>>doApplication--->appSecret：***   app_id：" + adConfig.app_id);

        InitParams initParams = new InitParams.Builder()
                .setDebug(false)
                .build();
        // Initialises the ad SDK with the configured app_id and debug output off, at application
        // start before any Activity-level init.
        MobAdManager.getInstance().init(ctx, adConfig.app_id, initParams);
    }


    @Override
    public void doAttachBaseContext(Context base) {
        // Reads the app_key meta-data only to log it; a missing package just logs a failure and
        // the method returns normally.
        try {
            ApplicationInfo ai = base.getPackageManager().getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = ai.metaData.getString("app_key");
            Log.w(AdConfig2.logTags.adName, ">>>doAttachBaseContext:初始化oppoad  app_key : " + appKey);

        } catch (PackageManager.NameNotFoundException e) {
            Log.w(AdConfig2.logTags.adName, ">>>doAttachBaseContext:初始化oppoad失败");

        }
    }

    @Override
    public void doNewIntent(Intent intent) {
    }

    /**
     * On restart, reshows the banner for the last location, then shows a splash when isSplash is
     * set and the configured interval has passed since splash_time.
     */
    @Override
    public void doRestart() {
        // An exception while reshowing the banner is printed so the splash check below still runs.
        try {
            if (_location != null) {
                showBan(_location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Epoch milliseconds of the last splash or exit ad, 0 if absent; init stamps it at start.
        Long splash_time = AdPrefs.prefs.getLong("splash_time", 0);


        try {

            // Reloaded on every restart so config changes apply; a read error restores 60.
            splash_interval_time = AdConfig2.getInt("splash_interval_time");
        } catch (Exception e) {
            splash_interval_time = 60;

            e.printStackTrace();
        }

        AdLog.log(AdConfig2.logTags.adName, splash_interval_time + "doRestart: " + AdConfig2.getFlag("isSplash"));
        Log.i("doRestart", (System.currentTimeMillis() - splash_time) + "doRestart: " + AdConfig2.getFlag("isSplash"));

        // Compares whole seconds since splash_time with the interval: with an interval of 60 and a
        // splash stamped 90000 ms ago, 90000 / 1000 = 90 >= 60 passes, while 45000 ms gives 45 and
        // waits.
        if (splash_interval_time > 0 && ((System.currentTimeMillis() - splash_time) / 1000) >= splash_interval_time) {

            if (AdConfig2.getFlag("isSplash") == true) {
                // The timestamp is written before the splash is queued, so a second restart within
                // the interval queues none; SplashDelayTask runs on the UI thread of the Activity
                // stored by init.
                AdPrefs.putLong("splash_time", System.currentTimeMillis());
                ((Activity) _app).runOnUiThread(new SplashDelayTask(this));
            }
        }
    }

    /**
     * Current splash of each orientation; set while a slot loads or shows and nulled after
     * destroyAd on failure or dismissal.
     */
    public SplashAd portraitSplash = null;
    public LandSplashAd landscapeSplash = null;

    /**
     * Shows the landscape splash for splash_pos_id[index], stepping to index + 1 from its
     * one-argument failure callback. With two ids, index 0 fails, index 1 fails, then index 2 is
     * past the end and the full_first_ad fallback runs. Any exception goes straight to the native
     * interstitial.
     */
    final void landscapeSplashAd(int index) {
        try {
            JSONArray splash_pos_id = AdConfig2.getArray("splash_pos_id");
            AdLog.log(AdConfig2.logTags.adName, index + ":Native: 开屏广告 >>>> showNativeInterstitialAd " + splash_pos_id.length());

            if (splash_pos_id.length() > index) {
                // The id is cast to String, so a non-string entry throws and lands in the catch.
                final String unitId = (String) splash_pos_id.get(index);
                Log.d("doRestart", "doRestart:>>>>解锁开屏 adConfig.splash_pos_id：" + unitId);

                // Waits at most 3000 ms for the ad and shows the app label from getAppName, which
                // is "" when the label cannot be read.
                SplashAdParams params = new SplashAdParams.Builder()
                        .setFetchTimeout(3000)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName((Activity) _app))
                        .setDesc("最好玩的超休闲游戏")
                        .build();

                landscapeSplash = new LandSplashAd((Activity) _app, unitId, new ISplashAdListener() {
                    @Override
                    public void onAdShow(String adid) {

                    }

                    @Override
                    public void onAdShow() {  // 广告成功展示时调用
                        // Clearing the marker once a splash shows stops a later exhausted chain
                        // from running the full_first_ad fallback.
                        full_first_ad = "";
                    }

                    @Override
                    public void onAdFailed(String msg) {  // 广告素材下载失败或者广告无填充
                        // The failed ad is destroyed before the next id is tried, so only one
                        // LandSplashAd is held at a time.
                        if (landscapeSplash != null) {
                            landscapeSplash.destroyAd();
                            landscapeSplash = null;
                        }

                        // Recursion ends once index reaches splash_pos_id.length(), which takes
                        // the else branch below.
                        landscapeSplashAd(index + 1);

                    }

                    @Override
                    public void onAdDismissed() {  // 广告展示完成或者发生错误
                        Log.d("doRestart", "onAdDismissed: ");

                        if (landscapeSplash != null) {
                            landscapeSplash.destroyAd();
                            landscapeSplash = null;
                        }
                    }

                    @Override
                    public void onAdClick() {  // 广告点击时调用

                    }

                    // Only the one-argument onAdFailed advances the waterfall; this overload logs
                    // and leaves the chain where it is.
                    @Override
                    public void onAdFailed(int code, String msg) {
                        Log.d("doRestart", "doRestart: " + code + ">>>>解锁开屏 ：" + msg);

                        AdLog.log(AdConfig2.logTags.adName, code + ">>>>解锁开屏 ：" + msg);

                    }
                }, params);

            } else {
                // "splash" came from showFullScreenVideo and falls back to a native interstitial;
                // "out" came from exit_ad 3 and falls back to an interstitial video. The marker is
                // cleared first, so the fallback chain cannot loop back here.
                if (full_first_ad.equals("splash")) {
                    full_first_ad = "";

                    showNativeInterstitialAd(0);
                } else if (full_first_ad.equals("out")) {
                    full_first_ad = "";
                    showInterstitialVideo(0);
                }

                // The no-data event is sent for every exhausted chain, whether or not a fallback
                // ran.
                _iAdListeners.sendEvent("解锁开屏广告暂无数据");
            }
        } catch (Exception e) {
            showNativeInterstitialAd(0);
        }
    }

    /**
     * Portrait twin of landscapeSplashAd: same id list, waterfall and fallbacks; only SplashAd and
     * its description text differ.
     */
    final void portraitSplashAd(int index) {
        try {
            JSONArray splash_pos_id = AdConfig2.getArray("splash_pos_id");
            AdLog.log(AdConfig2.logTags.adName, index + ":Native: 开屏广告 >>>> showNativeInterstitialAd " + splash_pos_id.length());
            if (splash_pos_id.length() > index) {
                final String unitId = (String) splash_pos_id.get(index);
                Log.d("doRestart", "doRestart:>>>>解锁开屏 splash_pos_id：" + unitId);
                SplashAdParams params = new SplashAdParams.Builder()
                        .setFetchTimeout(3000)
                        .setShowPreLoadPage(false)
                        .setTitle(getAppName((Activity) _app))
                        .setDesc("超好玩的游戏")
                        .build();

                portraitSplash = new SplashAd((Activity) _app, unitId, new ISplashAdListener() {

                    @Override
                    public void onAdClick() {  // 广告点击时调用

                    }

                    @Override
                    public void onAdShow() {  // 广告成功展示时调用
                        full_first_ad = "";
                    }

                    @Override
                    public void onAdShow(String adid) {

                    }

                    @Override
                    public void onAdFailed(String msg) {  // 广告素材下载失败或者广告无填充
                        if (portraitSplash != null) {
                            portraitSplash.destroyAd();
                            portraitSplash = null;
                        }
                        // Same stepping as the landscape chain; an index past the list reaches the
                        // fallback below.
                        portraitSplashAd(index + 1);

                    }

                    @Override
                    public void onAdDismissed() {  // 广告展示完成或者发生错误
                        Log.d("doRestart", "onAdDismissed: ");
                        if (portraitSplash != null) {
                            portraitSplash.destroyAd();
                            portraitSplash = null;
                        }
                    }

                    // As in the landscape chain, this overload only logs and does not advance.
                    @Override
                    public void onAdFailed(int code, String msg) {
                        Log.d("doRestart", "doRestart: " + code + ">>>>解锁开屏 ：" + msg);

                        AdLog.log(AdConfig2.logTags.adName, code + ">>>>解锁开屏 ：" + msg);
                    }
                }, params);

            } else {
                if (full_first_ad.equals("splash")) {
                    full_first_ad = "";
                    showNativeInterstitialAd(0);
                } else if (full_first_ad.equals("out")) {
                    full_first_ad = "";
                    showInterstitialVideo(0);
                }
                _iAdListeners.sendEvent("解锁开屏广告暂无数据");
            }
        } catch (
                Exception e) {
            // Any exception, including a failed cast of _app to Activity, falls back to the native
            // interstitial.
            showNativeInterstitialAd(0);
        }
    }


    /**
     * Sets up the Activity-level state. It needs doApplication to have run, since
     * GameCenterSDK.init reads adConfig.appSecret, and ctx must be an Activity because it is cast
     * for the UI thread, the content view and later show calls.
     */
    @Override
    public void init(final Context ctx, AdEnvironment env, AdEventListenerSet eventListenerSet, AdSettings settings, AdStatusListener statusListener) {

        AdLog.log(AdConfig2.logTags.adName, ">>>init:初始化oppoad");

        // _app is assigned before the runnable is posted, because the runnable reads it.
        _app = ctx;
        ((Activity) _app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the welcome dialog, sends its handler an empty message, and queues a
                // message 2000 ms later to a WelcomeDismissHandler wrapping it.
                WelcomeDialog dialog = new WelcomeDialog(_app, NativeLayouts.welcome_layout);
                dialog.show();
                dialog.handler.sendEmptyMessage(0);
                WelcomeDismissHandler dismissHandler = new WelcomeDismissHandler(dialog);
                dismissHandler.sendEmptyMessageDelayed(0, 2000l);
                // Window attributes are applied after show, stretching the dialog to MATCH_PARENT
                // both ways with no decor padding.
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                dialog.getWindow().setAttributes(layoutParams);
            }
        });
        // instance and _OppoAd both point here; the slot classes reach this object through them.
        _OppoAd = this;
        instance = this;
        interstitialcount = 0;
        _iAdListeners = eventListenerSet;
        // GameCenterSDK is initialised before getVerifiedInfo, which uses
        // GameCenterSDK.getInstance().
        GameCenterSDK.init(adConfig.appSecret, ctx);
        getVerifiedInfo();
        // Stamping splash_time at start means doRestart shows no splash until splash_interval_time
        // seconds after launch.
        AdPrefs.putLong("splash_time", System.currentTimeMillis());
        // rootContainer is a full-screen overlay added over the Activity's existing content;
        // bannerContainer inside it wraps its content and is pinned to the bottom.
        rootContainer = new RelativeLayout((Activity) _app);
        bannerContainer = new RelativeLayout((Activity) _app);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ((Activity) _app).addContentView(rootContainer, rootParams);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainer.setLayoutParams(bannerParams);
        rootContainer.addView(bannerContainer);//广告位置
        // The privacy dialog is requested last and only appears if agreement is not yet stored.
        showDialogYsxy();//用户隐私政策

    }


    @Override
    public void doDestroy() {
    }

    @Override
    public void doOnLowMemory() {
    }

    @Override
    public void doOnTrimMemory() {
    }

    @Override
    public void doOnTerminate() {
    }

    @Override
    public void doOnConfigurationChanged(Configuration configuration) {
    }

    public void login() {

    }

    public void loginOut() {

    }

    public void share() {
    }

    @Override
    public void doResume() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doStop() {

    }

    @Override
    public void doStart() {
    }

    /**
     * Registers the exit callback first, then, depending on exit_ad, starts an ad. The callback
     * sends an exit event and ends the process through AppUtil.exitGameProcess.
     */
    @Override
    public void gameExit() {
        AdLog.log(AdConfig2.logTags.adName, ">>>>:点击游戏退出");
        _iAdListeners.sendEvent("游戏退出-显示");

        try {
            GameCenterSDK.getInstance().onExit((Activity) (_app), new GameExitCallback() {
                @Override
                public void exitGame() {
                    AdLog.log(name, ">>>>:杀死进程退出游戏");
                    _iAdListeners.sendEvent("游戏退出-点击");
                    AppUtil.exitGameProcess(_app);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // isNull is true for a missing key or JSON null, so exit_ad is only read when it holds
            // a value; restamping splash_time keeps doRestart from adding a splash right after the
            // exit ad.
            if (!AdConfig2.config.isNull("exit_ad")) {

                // 开屏广告倒计时逻辑
                AdPrefs.putLong("splash_time", System.currentTimeMillis());

                // 0 and unknown values show nothing. Cases 1 and 3 set full_first_ad to "out", so
                // an exhausted video falls back to a native interstitial and an exhausted splash
                // to an interstitial video.
                int exit_ad = AdConfig2.getInt("exit_ad");

                switch (exit_ad) {
                    case 0:

                        break;
                    case 1:
                        AdLog.log(name, ">>>>:退出游戏强弹视频");
                        full_first_ad = "out";
                        showInterstitialVideo(0);
                        break;
                    case 2:
                        AdLog.log(name, ">>>>:退出游戏强弹插屏");
                        // Case 2 takes the normal interstitial path, including its network and
                        // permission checks.
                        showInterstitial();
                        break;
                    case 3:
                        AdLog.log(name, ">>>>:退出游戏强弹开屏");
                        full_first_ad = "out";
                        if (AdConfig2.logTags.screenOrientation.equals("portrait")) {
                            portraitSplashAd(0);
                        } else {
                            landscapeSplashAd(0);
                        }
                        break;
                    default:
                        break;
                }
            }

            Thread.sleep(1000);
        } catch (Exception e) {
            // If anything above throws, the exit callback is registered again, this time ending
            // the process without the click event.
            GameCenterSDK.getInstance().onExit((Activity) _app, new GameExitCallback() {
                @Override
                public void exitGame() {
                    AdLog.log(name, ">>>>:杀死进程退出游戏");
                    AppUtil.exitGameProcess(_app);
                }
            });

        }

    }


    @Override
    public void gotoMiniGameIntent() {
        Uri uri = Uri.parse("hap://game/com.example.minigame.nearme.gamecenter");
//调转miniGame
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        _app.startActivity(intent);
    }

    @Override
    public void gotoYSIntent() {
        Uri uri = Uri.parse("market://details?id=" + "com.example.game.nearme.gamecenter");
        _app.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    @Override
    public void initNativeBanner() {
        try {
            // The list is rebuilt on each call, dropping earlier slots.
            bannerList = new ArrayList<>();
            JSONArray bannerIDs = AdConfig2.getArray("native_banner_pos_id");
            if (bannerIDs != null) {
                for (int i = 0; i < bannerIDs.length(); i++) {
                    AdLog.log(AdConfig2.logTags.adName, "原生bannerID :" + (String) bannerIDs.get(i));
                    NativeBanner banner = new NativeBanner(this, (Activity) _app, (String) bannerIDs.get(i), 180, i);
                    bannerList.add(banner);
                }
            }

            initArrayJsonObject();
            initRewardVideo();
            initInterstitialVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the native banner at IDIndex on the UI thread after sizing it; height comes before
     * width. An index past the list sends the no-data event and shows an AutoBanner instead, as
     * does a null list.
     */
    public void showNativeBannerAd(int bannerHeight, int bannerWidht, int IDIndex) {
        try {
            if (bannerList != null) {
                AdLog.log(AdConfig2.logTags.adName, bannerList.size() + "showNativeBannerAd >>>>>>>>>>" + IDIndex);

                ((Activity) _app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (bannerList != null && bannerList.size() > IDIndex) {
                            NativeBanner banner = bannerList.get(IDIndex);
                            banner.sizeSlot(bannerHeight, bannerWidht); //dp

                            // The loading view is made visible before the load starts.
                            if (banner.loadingView != null) {
                                banner.loadingView.setVisibility(View.VISIBLE);
                            }

                            // A slot without a nativeAd gets no load and no fallback.
                            if (banner.nativeAd != null) {
                                banner.nativeAd.loadAd();
                            }
                        } else {
                            _iAdListeners.sendEvent("原生Banner广告暂无数据");
                            showAdBanner();
                        }

                    }
                });
            } else {
                showAdBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the container only when it holds at least one child; native banner slots keep their
     * own visibility.
     */
    public void hideDefaultBanner() {
        try {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
                        bannerContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides native banners first, then shows the single AutoBanner, created on first use with this
     * as owner and reused afterwards.
     */
    public void showAdBanner() {
        try {
            hideBanner();
            if (_autoBannerAd == null) {
                _autoBannerAd = new AutoBanner((Activity) _app, this, 0);
            }
            _autoBannerAd.show(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void initNativeInterstitial() {
        try {
            nativeInterstitialList = new ArrayList<>();
            JSONArray intersititialIDs = AdConfig2.getArray("native_intersititial_pos_id");
            if (intersititialIDs != null) {
                for (int i = 0; i < intersititialIDs.length(); i++) {
                    AdLog.log(AdConfig2.logTags.adName, "原生插屏ID :" + (String) intersititialIDs.get(i));
                    NativeInterstitial nativeInterstitial = new NativeInterstitial(this, (Activity) _app, (String) intersititialIDs.get(i), i);
                    nativeInterstitialList.add(nativeInterstitial);
                }
            }
            preLoadAd = AdConfig2.getFlag("preLoadAd");
            preLoadNativeIntersitialAd(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each of five permissions not yet granted and requests them in one call; nothing is
     * requested when all are granted, and the user's answer is not awaited.
     */
    private void checkAndRequestPermissions() {
        mNeedRequestPMSList.clear();
        if (ContextCompat.checkSelfPermission((Activity) _app, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission((Activity) _app, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission((Activity) _app, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.INTERNET);
        }

        if (ContextCompat.checkSelfPermission((Activity) _app, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
        }

        if (ContextCompat.checkSelfPermission((Activity) _app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (mNeedRequestPMSList.size() != 0) {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) _app, permissions, REQUEST_PERMISSIONS_CODE);
        }

    }

    /**
     * Shows a native interstitial on the UI thread. With preLoadAd on, the first loaded slot is
     * shown through NativeInterstitialShower and the method returns; otherwise the slot at IDIndex
     * starts loading. An index past the list sends the no-data event and falls back to
     * showInterstitialAd, as does a null list.
     */
    public void showNativeInterstitialAd(final int IDIndex) {

        if (nativeInterstitialList != null) {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log(AdConfig2.logTags.adName, IDIndex + ":Native: 插屏 >>>> showNativeInterstitialAd " + nativeInterstitialList.size());
                    if (preLoadAd == true) {
                        AdLog.log(AdConfig2.logTags.adName, "Native: 插屏  1");
                        for (NativeInterstitial nativeInterstitial : nativeInterstitialList) {
                            if (nativeInterstitial.isLoaded) {
                                AdLog.log(AdConfig2.logTags.adName, "Native: 插屏 >>>>缓存中有广告，直接显示！");
                                // NativeInterstitial.activity is a static field of that class; the
                                // shower runs on its UI thread.
                                NativeInterstitial.activity.runOnUiThread(new NativeInterstitialShower(nativeInterstitial));
                                return;
                            }
                        }
                    }

                    if (nativeInterstitialList != null && nativeInterstitialList.size() > IDIndex) {
                        AdLog.log(AdConfig2.logTags.adName, "Native: 插屏  2");
                        NativeInterstitial nativeInterstitial = nativeInterstitialList.get(IDIndex);
                        NativeAdvanceAd Ad = nativeInterstitial.nativeAd;
                        // Only the load is started here; a slot with no nativeAd gets no load and
                        // no fallback.
                        if (Ad != null) {
                            Ad.loadAd();
                        }
                    } else {
                        _iAdListeners.sendEvent(AdEventConfig.native_intersititial_no_data);
                        showInterstitialAd();
                    }
                }
            });
        } else {
            showInterstitialAd();
        }

    }


    /**
     * Runs the network and permission checks, then picks the interstitial kind from
     * intersititial_first_ad: "native" uses the native chain, any other value, null included, uses
     * AutoInterstitial. The checks never stop the show.
     */
    @Override
    public void showInterstitial() {
        if (!AdConfig2.isNetworkOk()) {
            // The settings screen is started from AdConfig2.appContext, which need not be an
            // Activity, so FLAG_ACTIVITY_NEW_TASK is added.
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AdConfig2.appContext.startActivity(intent);
        }
        // hasConfig is checked first so a missing isCheckPermissions key skips the check.
        if (AdConfig2.hasConfig("isCheckPermissions") && AdConfig2.getFlag("isCheckPermissions")) {
            checkAndRequestPermissions();
        }
        String intersititial_first_ad = AdConfig2.getString("intersititial_first_ad");
        AdLog.log(AdConfig2.logTags.adName, "Native: ShowInterstitial >>>> 调用插屏广告::::" + intersititial_first_ad);
        if (intersititial_first_ad != null && intersititial_first_ad.equals("native")) {
            _iAdListeners.sendEvent(AdEventConfig.native_intersititial_request);
            showNativeInterstitialAd(0);
        } else if (intersititial_first_ad != null && intersititial_first_ad.equals("default")) {
            _iAdListeners.sendEvent(AdEventConfig.intersititial_request);
            showInterstitialAd();
        } else {
            _iAdListeners.sendEvent(AdEventConfig.intersititial_request);
            showInterstitialAd();
        }


        AdLog.log(AdConfig2.logTags.adName, "Native: ShowInterstitial >>>> 调用插屏广告" + AdConfig2.isNetworkOk());
    }

    @Override
    public void showNativeMoreGame() {
        GameCenterSDK.getInstance().jumpLeisureSubject();
        AdLog.log(AdConfig2.logTags.adName, "Native: showMoreGame >>>> 调用原生更多游戏");
    }

    @Override
    public void hideFloatIcon() {

    }

    @Override
    public void showFloatIcon(int x, int y) {

    }

    /**
     * location is a JSON string holding "location" and "isTimeRefresh". With isSceneRefresh on,
     * each call reshows the banner; with it off, calls flagged isTimeRefresh are ignored and the
     * first other call shows the banner and starts a repeating timer. A parse or config error
     * still shows the banner for the last stored location.
     */
    @Override
    public void showBanner(String location) {
        _iAdListeners.sendEvent("调用Banner广告");

        int bannerHeight = 180;  //dp
        int bannerWidth = 180;

        try {
            JSONObject locationObj = new JSONObject(location);
            _location = locationObj.getString("location");

            Boolean isTimeRefresh = locationObj.getBoolean("isTimeRefresh");
            Boolean isSceneRefresh = AdConfig2.getFlag("isSceneRefresh");
            final int refreshSeconds = AdConfig2.getInt("refresh_banner_ad_time");
            AdLog.log(AdConfig2.logTags.adName, "isTimeRefresh=" + isTimeRefresh + "!isSceneRefresh=" + !isSceneRefresh);
            // A timer-driven call is dropped when scene refresh is off, because the internal
            // Handler below does the timing.
            if (isTimeRefresh == true && isSceneRefresh == false) {
                return;
            }

            // When interstitials hide banners and one is showing, the banner is hidden and nothing
            // else runs.
            if (AdConfig2.getFlag("isInterstitalhideBanner")) {
                if (isShowInterstitial) {
                    hideBanner();
                    return;
                }
            }
            // Sizes come from the location's stored config; a location with no entry makes
            // bannerConfig null, and the throw lands in the catch, which still calls showBan.
            if (AdConfig2.hasConfig("native_banner_configs")) {
                final JSONObject bannerConfig = this.bannerConfig.get(_location);
                bannerHeight = bannerConfig.getInt("st_banner_height");
                bannerWidth = bannerConfig.getInt("st_banner_width");
            }

            // visibleBanner shows every native slot at this size before showBan picks which ad
            // type loads.
            visibleBanner(bannerHeight, bannerWidth);
            if (isSceneRefresh) {
                showBan(_location);
            } else {

                AdLog.log(AdConfig2.logTags.adName, "isShowBanner=" + isShowBanner);
                if (!isShowBanner) {
                    showBan(_location);
                }
                AdLog.log(AdConfig2.logTags.adName, "_handler=" + _handler);
                if (_handler == null) {
                    AdLog.log(AdConfig2.logTags.adName, "_handler=11111111111");
                    // The no-argument Handler uses the calling thread's Looper, so timer mode
                    // needs a thread that has one. Each message shows the banner and schedules the
                    // next: with refresh_banner_ad_time 30 it repeats every 30 * 1000 = 30000 ms
                    // until hideBanner(String) drops the Handler.
                    _handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            AdLog.log(AdConfig2.logTags.adName, "_handler=222222222222");
                            AdLog.log(AdConfig2.logTags.adName, refreshSeconds + "内部定时器调用:::" + _location);

                            // While an interstitial shows under isInterstitalhideBanner, this tick
                            // skips the show but still reschedules.
                            if (!AdConfig2.getFlag("isInterstitalhideBanner")) {
                                showBan(_location);
                            } else {
                                if (!isShowInterstitial) {
                                    showBan(_location);
                                }
                            }
                            _handler.sendEmptyMessageDelayed(0, refreshSeconds * 1000);
                        }
                    };
                    AdLog.log(AdConfig2.logTags.adName, refreshSeconds + "_handler=3333333");
                    _handler.sendEmptyMessageDelayed(0, refreshSeconds * 1000);
                }
            }
        } catch (Exception e) {
            // Any failure still shows the banner for the last stored location.
            showBan(_location);
            AdLog.log(AdConfig2.logTags.adName, "Native: showBan >>>> ==========::::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Picks the banner type from banner_first_ad: "native" loads native slot 0 at the location's
     * configured size; any other value, null included, shows the AutoBanner. On an exception, such
     * as a location missing from bannerConfig, it loads native slot 0 at 180 x 180 or whatever
     * size was read before the throw.
     */
    private void showBan(final String location) {
        AdLog.log(AdConfig2.logTags.adName, "Native: showBan >>>> showBan::::" + location);

        int bannerHeight = 180;  //dp
        int bannerWidth = 180;
        try {
            if (AdConfig2.hasConfig("native_banner_configs")) {
                final JSONObject bannerConfig = this.bannerConfig.get(location);
                bannerHeight = bannerConfig.getInt("st_banner_height");
                bannerWidth = bannerConfig.getInt("st_banner_width");
            }
            AdLog.log(AdConfig2.logTags.adName, "st_banner_height >>>> ==========::::" + bannerHeight + ";st_banner_width >>>> ==========::::" + bannerWidth);
            String banner_first_ad = AdConfig2.getString("banner_first_ad");
            if (banner_first_ad != null && banner_first_ad.equals("native")) {
                showNativeBannerAd(bannerHeight, bannerWidth, 0);
            } else if (banner_first_ad != null && banner_first_ad.equals("default")) {
                showAdBanner();
            } else {
                showAdBanner();
            }
        } catch (Exception e) {
            showNativeBannerAd(bannerHeight, bannerWidth, 0);
            e.printStackTrace();
        }
    }

    /**
     * Calls show on every native banner slot with the same size on the UI thread; a null list does
     * nothing.
     */
    public void visibleBanner(final int height, final int width) {
        try {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (bannerList != null) {
                        for (int i = 0; i < bannerList.size(); i++) {
                            bannerList.get(i).show(height, width);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Hides every native slot, then the container if it has children; runs before AutoBanner and
     * AutoInterstitial are shown.
     */
    public void hideBanner() {
        try {
            AdLog.log(AdConfig2.logTags.adName, "hideBannerhideBannerhideBannerhideBannerhideBanner：" + AdConfig2.getFlag("isInterstitalhideBanner"));
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (bannerList != null) {
                        for (int i = 0; i < bannerList.size(); i++) {
                            bannerList.get(i).hide();
                        }
                    }
                    if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
                        bannerContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops timer mode and hides banners; location is only logged. Nulling _handler after clearing
     * its messages lets the next timer-mode showBanner create a fresh Handler and show at once,
     * since isShowBanner is false again.
     */
    @Override
    public void hideBanner(final String location) {
        try {
            isShowBanner = false;
            AdLog.log(AdConfig2.logTags.adName, "hideBanner >>>> location11111=" + location);
            if (_handler != null) {
                _handler.removeCallbacks(null);
                _handler.removeCallbacksAndMessages(null);
                _handler = null;
            }

            hideBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdLog.log(AdConfig2.logTags.adName, "JS: 隐藏Banner广告 >>>> location222222=" + location);
    }


    /**
     * REWARD_VIDEO reads the rewarded video ready time and INTERSTITIAL_VIDEO the interstitial
     * video ready time. Any other slot type keeps readyTime at 0, so it
     * is never reported overdue.
     */
    public boolean checkAdIsOverdu(AdSlotType adSlotType) {
        long readyTime = 0;

        switch (adSlotType) {
            case REWARD_VIDEO:
                readyTime = defaultVideoIsReadyTime;
                break;
            case INTERSTITIAL_VIDEO:
                readyTime = interstitialVideoAdReadyTime;
                break;
            default:
        }

        // A tracked type with no ready time yet is also not overdue.
        if (readyTime < 1) {
            return false;
        }
        AdLog.log(AdConfig2.logTags.adName, "间隔时间>>>>>>>>>>" + getNowTimeInterval(readyTime));
        // Overdue means strictly more than adOverdueTime seconds: with the default 600, a ready
        // time 600 s ago is still fine and 601 s ago is overdue.
        if (getNowTimeInterval(readyTime) <= adOverdueTime) {
            return false;
        }

        return true;
    }

    /**
     * Takes the gap from AdConfig2.now() as milliseconds and truncates to whole seconds, so 1999
     * ms counts as 1 s.
     */
    private long getNowTimeInterval(long readyTime) {
        long now = AdConfig2.now();
        long msecond = now - readyTime;
        return msecond / 1000;
    }


    /**
     * Asks GameCenterSDK for verification info. On success the string must be an integer age:
     * below 18 gives the minor tip, 18 and up the adult tip, saved through AdConfig2.saveAgeTip. A
     * non-numeric string only logs.
     */
    private void getVerifiedInfo() {
        GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    int age = Integer.parseInt(s);
                    AdLog.log(AdConfig2.logTags.adName, ">>>>实名认证防成谜:  age：" + age);
                    String ageTip =  age<18 ? "已实名但未成年": "已实名且已成年，尽情玩游戏吧~";
                    AdConfig2.saveAgeTip(ageTip);
                } catch (Exception e) {
                    AdLog.log(AdConfig2.logTags.adName, ">>>>年龄解析失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // Result code 1013 ends the game process; 1012 only logs, and any other code is
                // ignored.
                if (resultCode == 1012) {
                    AdLog.log(AdConfig2.logTags.adName, ">>>>防沉迷认证失败还可以继续游戏：   resultMsg：" + resultMsg + "   resultCode:" + resultCode);
                } else if (resultCode == 1013) {
                    AdLog.log(AdConfig2.logTags.adName, ">>>>防沉迷认证失败退出游戏：   resultMsg：" + resultMsg + "   resultCode:" + resultCode);
                    AppUtil.exitGameProcess(_app);
                }
            }
        });
    }

    /**
     * Resolves the application label resource; any failure, including a label that is not a
     * resource and so has labelRes 0, returns "".
     */
    public String getAppName(Context context) {
        if (context == null) return "";
        int labelRes = 0;
        try {
            labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Indexes each native_banner_configs object by its location string; a repeated location keeps
     * the later entry, and an error partway keeps the entries stored before it.
     */
    public void initArrayJsonObject() {
        try {
            JSONArray native_banner_configs = AdConfig2.getArray("native_banner_configs");
            if (native_banner_configs != null) {
                for (int i = 0; i < native_banner_configs.length(); i++) {
                    JSONObject temp = (JSONObject) native_banner_configs.get(i);
                    this.bannerConfig.put(temp.getString("location"), temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates each RewardVideoSlot after a delay of polling_interval_time ms, so the list is empty
     * until then and showRewardVideoAd reports no video. Every slot gets the same delay, so they
     * are added in config order and each list position matches its index.
     */
    public void initRewardVideo() {
        try {
            rewardVideoList = new ArrayList<>();
            final JSONArray videoIds = AdConfig2.getArray("video_pos_id");
            if (videoIds != null) {
                for (int i = 0; i < videoIds.length(); i++) {

                    final int finalI = i;
                    // The no-argument Handler posts to the calling thread's Looper, so this must
                    // run on a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdLog.log(AdConfig2.logTags.adName, "激励视频 :" + (String) videoIds.get(finalI));
                                RewardVideoSlot video = new RewardVideoSlot((Activity) _app, _OppoAd, (String) videoIds.get(finalI), finalI);
                                rewardVideoList.add(video);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, AdConfig2.getInt("polling_interval_time"));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Waterfall over reward slots from adIndex: a ready slot is shown and video_show_success is
     * sent; a slot not ready starts loading and the next index is tried. With slot 0 not ready and
     * slot 1 ready, slot 0 starts loading and slot 1 shows. Past the end, doFail reports no video
     * and video_no_data is sent; a null list only calls doFail.
     */
    public void showRewardVideoAd(final int adIndex) {
        if (rewardVideoList != null) {
            ((Activity) _app).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdLog.log(AdConfig2.logTags.adName, adIndex + ":Native: 激励视频 >>>> showRewardVideoAd " + nativeInterstitialList.size());
                    if (rewardVideoList != null && rewardVideoList.size() > adIndex) {
                        AdLog.log(AdConfig2.logTags.adName, adIndex + "Native: 激励视频 ");
                        RewardVideoSlot videoSlot = rewardVideoList.get(adIndex);
                        if (videoSlot.rewardVideoAd.isReady()) {
                            videoSlot.rewardVideoAd.showAd();
                            videoSlot.owner._iAdListeners.sendEvent(AdEventConfig.video_show_success);
                            AdLog.log(AdConfig2.logTags.adName, "播放视频广告");
                        } else {
                            AdLog.log(AdConfig2.logTags.adName, "播放视频失败");
                            videoSlot.rewardVideoAd.loadAd();
                            // Recurses through the slot's owner with index + 1; runOnUiThread runs
                            // it immediately when already on the UI thread.
                            videoSlot.owner.showRewardVideoAd(videoSlot.index + 1);
                        }

                    } else {
                        _iAdListeners.doFail("Video", "暂无视频广告");
                        _iAdListeners.sendEvent(AdEventConfig.video_no_data);
                    }

                }
            });
        } else {
            _iAdListeners.doFail("Video", "暂无视频广告");
        }
    }

    /**
     * Builds one InterstitialVideoSlot per unified_intersititial_video_pos_id entry with its list
     * position as index; the list is rebuilt on each call.
     */
    public void initInterstitialVideo() {
        try {
            interstitialVideoList = new ArrayList<>();
            JSONArray videoIds = AdConfig2.getArray("unified_intersititial_video_pos_id");
            if (videoIds != null) {
                for (int i = 0; i < videoIds.length(); i++) {
                    AdLog.log(AdConfig2.logTags.adName, "全屏视频 :" + (String) videoIds.get(i));
                    InterstitialVideoSlot interstitialVideoSlot = new InterstitialVideoSlot((Activity) _app, this, (String) videoIds.get(i), i);
                    interstitialVideoList.add(interstitialVideoSlot);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waterfall over interstitial video slots: a slot with an ad and loaded true shows; otherwise
     * it starts loading and the next index is tried. Past the end, a marker of "video" or "out" is
     * cleared and a native interstitial shown; other markers only send the no-data event. A null
     * list shows a native interstitial and builds the list for later calls.
     */
    public void showInterstitialVideo(final int adIndex) {

        try {
            if (interstitialVideoList != null) {
                ((Activity) _app).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.log(AdConfig2.logTags.adName, adIndex + ":Native: 全屏视频 >>>> showInterstitialVideo " + nativeInterstitialList.size());
                        if (interstitialVideoList != null && interstitialVideoList.size() > adIndex) {
                            AdLog.log(AdConfig2.logTags.adName, "Native: 全屏视频  2");
                            InterstitialVideoSlot interstitialVideoSlot = interstitialVideoList.get(adIndex);
                            InterstitialVideoAd ad = interstitialVideoSlot.interstitialVideoAd;
                            if (ad != null && interstitialVideoSlot.loaded == true) {
                                // 广告素材下载成功
                                ad.showAd();
                                AdLog.log(AdConfig2.logTags.adName, "播放视频广告");
                            } else {
                                // Starts this slot's load for a later call and moves on to index +
                                // 1 through the slot's owner.
                                interstitialVideoSlot.interstitialVideoAd.loadAd();
                                interstitialVideoSlot.owner.showInterstitialVideo(interstitialVideoSlot.index + 1);
                            }
                        } else {
                            if (full_first_ad.equals("video") || full_first_ad.equals("out")) {
                                full_first_ad = "";
                                showNativeInterstitialAd(0);
                            }
                            _iAdListeners.sendEvent("全屏视频广告暂无数据");
                        }

                    }
                });
            } else {
                showNativeInterstitialAd(0);
                initInterstitialVideo();
            }
        } catch (Exception e) {
            // An exception falls back to a native interstitial.
            showNativeInterstitialAd(0);
            e.printStackTrace();
        }
    }

    /**
     * Preloads one slot only when preLoadAd is on, marking it isPreload and starting its load; an
     * index past the list does nothing.
     */
    public void preLoadNativeIntersitialAd(int IDIndex) {

        if (preLoadAd == false) {
            AdLog.log(AdConfig2.logTags.adName, "===============服务器未开启预加载===============");
            return;
        }
        AdLog.log(AdConfig2.logTags.adName, "===============preLoadNativeIntersitialAd===============" + "IDIndex=" + IDIndex);
        if (nativeInterstitialList != null && nativeInterstitialList.size() > IDIndex) {

            NativeInterstitial nativeInterstitial = nativeInterstitialList.get(IDIndex);
            nativeInterstitial.isPreload = true;
            NativeAdvanceAd Ad = nativeInterstitial.nativeAd;
            if (Ad != null) {
                Ad.loadAd();
            }
        }

    }

    /**
     * Reads full_first_ad, which picks the first ad and also tells the chain which fallback to
     * take. "video", null or an unknown value starts the interstitial video chain; "splash" starts
     * the splash for the configured orientation. A read error sets it to "video".
     */
    @Override
    public void showFullScreenVideo() {
        AdLog.log(AdConfig2.logTags.adName, ">>>>showFullScreenVideo");
        try {
            full_first_ad = AdConfig2.getString("full_first_ad");

        } catch (Exception e) {
            full_first_ad = "video";
            e.printStackTrace();

        }

        try {
            if ((full_first_ad != null && full_first_ad.equals("video")) || full_first_ad == null) {
                showInterstitialVideo(0);
            } else if (full_first_ad != null && full_first_ad.equals("splash")) {
                if (AdConfig2.logTags.screenOrientation.equals("portrait")) {
                    portraitSplashAd(0);
                } else {
                    landscapeSplashAd(0);
                }
            } else {
                showInterstitialVideo(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showInterstitialVideo(0);
        }

    }

    /**
     * The dialog appears only when the stored "ysxy" value is not "true". A missing key (not agreed
     * yet) counts as "false".
     */
    public void showDialogYsxy() {
        Log.w(AdConfig2.logTags.adName, "showDialogYsxy: " + AdPrefs.prefs.getString("ysxy", "false").equals("true"));

        if (!AdPrefs.prefs.getString("ysxy", "false").equals("true")) {
            ysxy();
        }

    }

    /**
     * 隐私协议
     */
    public AlertDialog alertd = null;

    /**
     * Builds the privacy dialog from ysxy_layout and keeps it in alertd so the agree button can
     * dismiss it.
     */
    private void ysxy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_app);
        LayoutInflater inflater = ((Activity) _app).getLayoutInflater();
        View layout = inflater.inflate(NativeLayouts.ysxy_layout, null);
        TextView text5 = (TextView) layout.findViewById(NativeAdResources.text5);
        text5.setClickable(true);
        // Opening the policy page also stores agreement, so the dialog will not appear at the next
        // start; the dialog itself stays open.
        text5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass((Activity) _app, WebActivity.class);

                ((Activity) _app).startActivity(intent);
                // commit writes synchronously, so the value is stored before the click handler
                // returns.
                AdPrefs.editor.putString("ysxy", "true");
                AdPrefs.editor.commit();
                Log.w(AdConfig2.logTags.adName, "showDialogYsxy: 查看隐私政策 ");
            }
        });

        TextView dialog_no = (TextView) layout.findViewById(NativeAdResources.dialog_no);
        dialog_no.setClickable(true);
        // Declining finishes the Activity without storing anything, so the dialog appears again
        // next time.
        dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.w(AdConfig2.logTags.adName, "showDialogYsxy: 不同意隐私政策 退出游戏 ");

                ((Activity) _app).finish();
            }
        });

        Button dialog_yes = (Button) layout.findViewById(NativeAdResources.dialog_yes);

        dialog_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "true" is what showDialogYsxy checks on later starts.
                AdPrefs.editor.putString("ysxy", "true");
                AdPrefs.editor.commit();

                if (alertd != null) {
                    alertd.dismiss();
                }
                Log.w(AdConfig2.logTags.adName, "showDialogYsxy: 同意隐私政策继续游戏 ");

            }
        });
        builder.setView(layout);
        // builder.show builds and displays the dialog; each call replaces alertd, so every agree
        // button dismisses whichever dialog alertd holds last.
        alertd = builder.show();
    }

    /**
     * Shows the dialog even when agreement is already stored, unlike showDialogYsxy.
     */
    @Override
    public void showPrivacyAgreement() {
        ysxy();
    }

    /**
     * Sends video_request, then starts the reward waterfall at slot 0.
     */
    @Override
    public void showVideo() {
        _iAdListeners.sendEvent(AdEventConfig.video_request);
        showRewardVideoAd(0);
    }

    public int interstitialcount = 0;


    /**
     * Hides banners first, then shows the single AutoInterstitial, created on first use with this
     * as owner and reused afterwards.
     */
    public void showInterstitialAd() {

        Log.i("JNIHelper", "showBanner: ");
        hideBanner();
        if (_autoInterstitalAd == null) {
            _autoInterstitalAd = new AutoInterstitial((Activity) _app, this, 0);
        }
        _autoInterstitalAd.show(0);

    }


}
