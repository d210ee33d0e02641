/*
 * Adapts the openadsdk to the AdCreator interface: init builds one TTAdManager, and every create
 * method then wraps a fresh TTAdNative from that manager in a format-specific ad class. Until init
 * has run, each create method returns null, so callers must call init before creating ads.
 * checkProviders checks the manifest for the two SDK content providers and caches its answer in
 * providerResult. The native config string given to init is kept and handed to each feed ad
 * loader.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.util.ProviderUtils;
import com.ixtavio.mobad.ad.AdCreator;
import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeTemplateAd;
import com.ixtavio.mobad.ad.nativead.NativeTemplateConfig;
import com.ixtavio.mobad.ad.nativead.NativeTemplateListener;
import com.ixtavio.mobad.ad.reward.AdEventListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.ad.splash.SplashAd;

/**
 * 穿山甲广告制造者代理
 */
public final class TTAdCreator implements AdCreator {
    private static final String TAG = "TTAdCreator";

    /**
     * Cached result of checkProviders; once set, later calls return it without querying the
     * manifest again, even when given a different context.
     */
    public AdCreator.ProviderCheckResult providerResult;

    /**
     * Null until init runs; every create method that builds an ad tests it and returns null while
     * it is null.
     */
    public TTAdManager adManager;

    /**
     * Stored by init and passed unchanged to each TtFeedAdLoader built by createNativeAdvanceAd.
     */
    public String nativeConfig;

    /**
     * Each of these three values is 600000 ms, which is ten minutes.
     */
    public final int intervalMillis = 600000;
    public final int expireMillis = 600000;
    public final int timeoutMillis = 600000;

    /**
     * 初始化穿山甲的appid
     *
     * @param context
     * @param appId     穿山甲广告的appid
     * @param appName   应用名称
     * @param nativeCfg 信息流广告使用的配置
     * @param debug     是否运行开发日志
     */
    @Override
    public final void init(Context context, String appId, String appName, String nativeCfg, boolean debug) {
        // A second init is ignored: the first manager and appId stay, and the later nativeCfg is
        // not stored either, because this return comes before nativeConfig is assigned.
        if (adManager != null) {
            LogTool.info(TAG, "init appId but inited");
            return;
        }
        LogTool.info(TAG, "init appId:" + appId);
        // TTAdSdk.init returns the manager used by all create methods; the SDK log switch follows
        // the debug argument.
        adManager = TTAdSdk.init(
                context,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .useTextureView(false)
                        .appName(appName)
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(false)
                        .debug(debug)//是否开启sdk日志
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(true)//告诉TTAdSDK，当前App是否适配了多进程，true表示适配，false表示不适配。
                        .build());
        // Assigned only after the manager is built, so a first init that throws leaves both fields
        // null.
        nativeConfig = nativeCfg;
    }

    /**
     * 检查穿山甲所需的provider是否都已在manifest中配置
     *
     * @param context context
     * @return
     */
    @Override
    public final ProviderCheckResult checkProviders(Context context) throws IllegalStateException {
        // A failed result is cached too, so after adding a provider the check only passes again on
        // a new instance.
        if (this.providerResult != null) {
            return this.providerResult;
        }
        Uri mulUri = Uri.parse("content://" + context.getPackageName() + ".TTMultiProvider");

        boolean mulProvider = ProviderUtils.hasProvider(context, mulUri);
        // The providers are checked in order, so when both are missing only the multi-process
        // provider appears in the message.
        if (!mulProvider) {
            this.providerResult = new AdCreator.ProviderCheckResult(false, "has not config provider in manifest: com.bytedance.sdk.openadsdk.multipro.TTMultiProvider");
            return this.providerResult;
        }
        Uri fileUri = Uri.parse("content://" + context.getPackageName() + ".TTFileProvider");
        boolean fileProvider = ProviderUtils.hasProvider(context, fileUri);
        if (!fileProvider) {
            this.providerResult = new AdCreator.ProviderCheckResult(false, "has not config provider in manifest: com.bytedance.sdk.openadsdk.TTFileProvider");
            return this.providerResult;
        }
        // Success carries an empty message; only failures explain themselves.
        this.providerResult = new AdCreator.ProviderCheckResult(true, "");
        return this.providerResult;
    }

    /**
     * 无需释放资源
     */
    @Override
    public final void release() {

    }

    /**
     * 创建开屏广告
     *
     * @param activity        calling activity
     * @param appKey          appkey
     * @param posId           posId
     * @param isPopWarningDlg 是否要弹网络警告框
     * @param splashAdParams  开屏广告所需参数
     * @param listener        广告数据取回及展示反馈
     * @return
     */
    @Override
    public final SplashAd createSplashAd(Activity activity, String appKey, String posId, boolean isPopWarningDlg, AdParams splashAdParams, AdListener listener) {
        // The manager reference is logged, so the log shows whether init has run.
        LogTool.debug(TAG, "createSplashAd:" + posId + "," + adManager);
        if (adManager == null) {
            return null;
        }
        // Each call creates a new TTAdNative bound to this activity; nothing is shared between
        // splash ads.
        return new PangolinSplashAd(activity, appKey, posId, isPopWarningDlg, splashAdParams, adManager.createAdNative(activity), listener);
    }

    /**
     * 创建插屏广告
     *
     * @param activity           calling activity
     * @param appKey             appkey
     * @param posId              posId
     * @param interstitialAdListener
     * @return
     */
    @Override
    public final InterstitialAd createInterstitialAd(Activity activity, String appKey, String posId, InterstitialAdListener interstitialAdListener) {
        LogTool.debug(TAG, "createInterstitialAd:" + posId);
        if (adManager == null) {
            return null;
        }
        return new TtInteractionAd(activity, appKey, posId, adManager.createAdNative(activity), interstitialAdListener);
    }

    /**
     * 创建插屏视频广告
     *
     * @param activity          calling activity
     * @param appKey            appkey
     * @param posId             posId
     * @param isPopWarningDlg   是否要弹网络警告框
     * @param listener 插屏视频广告数据取回回调及展示回调
     * @return
     */
    @Override
    public final InterstitialVideoAd createInterstitialVideoAd(Activity activity, String appKey, String posId, boolean isPopWarningDlg, InterstitialVideoAdListener listener) {
        LogTool.debug(TAG, "createInterstitialVideoAd:" + posId);
        if (adManager == null) {
            return null;
        }
        // Unlike splash, interstitial and banner, the TTAdNative here is created with a null
        // context; the activity goes only to the loader.
        return new TtFullScreenVideoAdLoader(activity, appKey, posId, isPopWarningDlg, adManager.createAdNative(null), listener);
    }

    /**
     * 创建信息流广告
     *
     * @param context  calling context
     * @param appKey   appKey
     * @param posId    posId
     * @param width    期望宽度 不大于0时返回null
     * @param height   期望高度 不大于0时返回null
     * @param eventListener 广告数据取回及展示反馈
     * @return
     */
    @Override
    public final NativeAdvanceAd createNativeAdvanceAd(Context context, String appKey, String posId, int width, int height, NativeAdListener eventListener) {
        LogTool.debug(TAG, "createNativeAdvanceAd posid:"+posId+", imgHeight:"+height+",imgWidth:"+width);
        if(adManager==null){
            return null;
        }
        // Both sizes must be positive, e.g. width 0 with height 300 returns null; note the loader
        // takes height before width.
        if(height>0&&width>0){
            return new TtFeedAdLoader(context,appKey,posId,adManager.createAdNative(context),height,width,nativeConfig,eventListener);
        }else{
            return null;
        }
    }

    /**
     * 创建信息流模板广告，暂不支持
     *
     * @param context               calling context.
     * @param nativeTemplateConfig  模板参数
     * @param appKey                appKey
     * @param posId                 posId
     * @param nativeTemplateListener 广告数据取回及展示反馈
     * @return
     */
    @Override
    public final NativeTemplateAd createNativeTemplateAd(Context context, NativeTemplateConfig nativeTemplateConfig, String appKey, String posId, NativeTemplateListener nativeTemplateListener) {
        // Always null: template feed ads are not built by this creator, so callers get the same
        // null as before init.
        return null;
    }

    /**
     * 创建激励视频广告
     *
     * @param context   calling context, 需为Activity
     * @param appKey    appKey
     * @param posId     posId
     * @param isPopWarningDlg 是否要弹网络警告框
     * @param eventListener   广告数据取回及展示反馈
     * @return
     */
    @Override
    public final RewardVideoAd createRewardVideoAd(Context context, String appKey, String posId, boolean isPopWarningDlg, AdEventListener eventListener) {
        LogTool.debug(TAG, "create reward video posId:" + posId + ", " + adManager + "," + context);
        if (adManager == null) {
            return null;
        }
        // Only an Activity is accepted, e.g. an Application context is logged and gives null; the
        // TTAdNative itself is created with a null context.
        if (context instanceof Activity) {
            return new TtRewardVideoAdData((Activity) context, appKey, posId, isPopWarningDlg, adManager.createAdNative(null), eventListener);
        } else {
            LogTool.info(TAG, "create reward video but context not Activity");
            return null;
        }
    }

    /**
     *
     * @param activity
     * @param appKey
     * @param bannerId
     * @param isPopWarningDlg 横幅广告中用作是否开启轮播
     * @param listener
     * @return
     */
    @Override
    public final BannerAd createBannerAd(Activity activity, String appKey, String bannerId,boolean isPopWarningDlg,BannerAdListener listener) {
        LogTool.debug(TAG, "createBannerAd:" + bannerId);
        if (adManager == null) {
            return null;
        }
        // The isPopWarningDlg flag becomes TTBannerAd's slide (carousel) switch, not a warning
        // dialog.
        return new TTBannerAd(activity, appKey, bannerId, adManager.createAdNative(activity), isPopWarningDlg, listener);
    }
}
