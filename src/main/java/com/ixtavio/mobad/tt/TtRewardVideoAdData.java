/*
 * Loads and shows one SDK reward video and turns its lifecycle into StatAdBase notifications.
 * loadAd sends the request. On success it reports the load and posts a LoadRewardRunnable to the
 * activity's main looper, which hands a SetListenerCallable to notifyLoaded to attach the
 * interaction listener and store the ad. The static helpers give the listener classes access to
 * fields and to the base class's notify methods. showAd plays the stored ad in the activity, and
 * destroy clears it.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.reward.AdEventListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAdBase;

import java.util.concurrent.Callable;

/**
 * 穿山甲激励视频广告
 */
public class TtRewardVideoAdData extends StatAdBase {
    public static final String TAG = "j";
    public Activity activity;
    public String posId;
    public boolean portrait;
    public String codeId;
    /**
     * Volatile so that writes from SetListenerCallable and the click handler are visible to reads
     * on other threads.
     */
    public volatile boolean clicked = false;
    public TTAdNative adNative;
    /**
     * Null until SetListenerCallable stores the loaded ad, and null again after destroy.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Built on the activity's main looper. BarClickRunnable is posted on it.
     */
    public Handler mainHandler;

    public TtRewardVideoAdData(Activity activity, String posId, String codeId, boolean portrait, TTAdNative adNative, AdEventListener adEventListener) {
        super(600000, adEventListener);
        this.activity = activity;
        this.posId = posId;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adNative = adNative;
        this.mainHandler = new Handler(activity.getMainLooper());
    }

    public static String getPosId(TtRewardVideoAdData adData) {
        return adData.posId;
    }

    /**
     * Hands the callable to notifyLoaded. Whether and when it runs depends on notifyLoaded.
     */
    public static void submitCallable(TtRewardVideoAdData adData, Callable callable) {
        adData.notifyLoaded(callable);
    }

    public static void notifyRewarded(TtRewardVideoAdData adData, Object[] rewardArgs) {
        adData.notifyReward(rewardArgs);
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setClicked(TtRewardVideoAdData adData, boolean clicked) {
        adData.clicked = clicked;
        return clicked;
    }

    public static TTRewardVideoAd setRewardVideoAd(TtRewardVideoAdData adData, TTRewardVideoAd rewardVideoAd) {
        adData.rewardVideoAd = rewardVideoAd;
        return rewardVideoAd;
    }

    /**
     * dispatchAdEnd and dispatchClose both call notifyEnd(0L). They differ only in which listener
     * event uses them.
     */
    public static void dispatchAdEnd(TtRewardVideoAdData adData) {
        adData.notifyEnd(0L);
    }

    public static void failWithMessage(TtRewardVideoAdData adData, String message) {
        adData.notifyError(message);
    }

    /**
     * finishAdSession and finishAfterClose are also the same: both call onClosed.
     */
    public static void finishAdSession(TtRewardVideoAdData adData) {
        adData.onClosed();
    }

    public static String getTag() {
        return TAG;
    }

    public static void dispatchShown(TtRewardVideoAdData adData) {
        adData.notifyShown();
    }

    public static TTRewardVideoAd getRewardVideoAd(TtRewardVideoAdData adData) {
        return adData.rewardVideoAd;
    }

    public static boolean isClicked(TtRewardVideoAdData adData) {
        return adData.clicked;
    }

    public static void dispatchClick(TtRewardVideoAdData adData) {
        adData.notifyClicked(0L);
    }

    public static Handler getMainHandler(TtRewardVideoAdData adData) {
        return adData.mainHandler;
    }

    public static void dispatchClose(TtRewardVideoAdData adData) {
        adData.notifyEnd(0L);
    }

    public static void finishAfterClose(TtRewardVideoAdData adData) {
        adData.onClosed();
    }

    public static void onVideoCompleted(TtRewardVideoAdData adData) {
        adData.notifyVideoComplete();
    }

    /**
     * Reports with code -1. The null-ad load result uses it, while SDK errors go through
     * ErrorCodeMapper.
     */
    private void notifyFailure(String message) {
        notifyFailed(-1, message);
    }

    @Override
    public final boolean loadAd(final String requestId) {
        // Asks for a deep-link-capable ad with a 1080x1920 image size and an empty user id.
        // portrait true asks for orientation 1, false asks for 2.
        AdSlot mAdSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(portrait ? 1 : 2) // 期望视频的播放方向
                .build();
        // Start time for load timing. Each report passes the milliseconds elapsed since here, so a
        // callback 350 ms later reports 350.
        final long startTime = SystemClock.elapsedRealtime();
        adNative.loadRewardVideoAd(mAdSlot, new TTAdNative.RewardVideoAdListener() {

            //获取广告失败
            @Override
            public void onError(int error, String message) {
                LogTool.log(TAG, "TTRewardedVideoAd onError msg=" + message);
                AdReportManager.getInstance().reportLoadFail(posId, "pangolin", requestId, error, SystemClock.elapsedRealtime() - startTime);
                // The report keeps the raw SDK code, while notifyFailed gets the mapped code. The
                // message carries the raw code and text.
                notifyFailed(ErrorCodeMapper.mapErrorCode(error),"tt,code:" + error + ",msg:" + message);
            }

            //成功获取广告结果
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogTool.log(TAG, "TTRewardedVideoAd onRewardVideoAdLoad");
                // A null ad counts as a failure. It is reported with -20000 and notified with -1
                // through notifyFailure.
                if (ad == null) {
                    AdReportManager.getInstance().reportLoadFail(posId, "pangolin", requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                    notifyFailure("tt, load with null ad");
                    return;
                }
                AdReportManager.getInstance().reportLoadSuccess(posId, "pangolin", requestId, SystemClock.elapsedRealtime() - startTime);
                // Success is reported before the handoff to the main thread, so the report comes
                // before the listener is set up.
                onRewardVideoLoaded(ad);
            }

            //在视频缓存成功的回调
            @Override
            public void onRewardVideoCached() {
                LogTool.log(TAG, "TTRewardedVideoAd onRewardVideoCached");
            }
        });
        // Returns true once the request is sent. The result arrives later through the listener.
        return true;
    }

    /**
     * 激励视频加载成功后切到主线程处理
     */
    private void onRewardVideoLoaded(TTRewardVideoAd ad) {
        // A new Handler on the same looper that mainHandler uses.
        new Handler(activity.getMainLooper()).post(new LoadRewardRunnable(this, ad));
    }

    /**
     * 展示激励视频
     */
    @Override
    public final boolean showAd(boolean isPreload) {
        // Requires a loaded ad that has not been destroyed, because rewardVideoAd is null
        // otherwise.
        rewardVideoAd.showRewardVideoAd(activity);
        // Returns true as soon as the SDK call returns.
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public final boolean isReady() {
        // Readiness depends only on the base state, not on whether rewardVideoAd is set.
        return getState() == STATE_LOADED;
    }

    @Override
    public final int getRewardType() {
        return 1;
    }

    @Override
    public final void destroy() {
        // The base destroy runs before the ad reference is cleared.
        super.destroy();
        // After destroy, bar clicks do nothing, because RewardInteractionListener checks this
        // field for null.
        rewardVideoAd = null;
    }
}
