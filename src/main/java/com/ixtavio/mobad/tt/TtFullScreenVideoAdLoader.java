/*
 * Loads a full-screen video ad through TTAdNative, connects its interaction callbacks to the
 * StateInterstitialVideoAd base and shows it on the stored activity. loadAd sends the request and
 * reports failure or success together with the elapsed latency. On success, onAdLoaded posts work
 * to the activity's main looper. There, a callable handed to executeCallable installs the
 * interaction listener, turns on the download bar and stores the ad in fullScreenAd. showAd plays
 * that stored ad, so a load must finish first, and destroy clears it so later click callbacks find
 * no ad.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAdBase;
import com.ixtavio.mobad.statead.StateInterstitialVideoAd;

import java.util.concurrent.Callable;

/**
 * 穿山甲的插屏视频加载
 */

public class TtFullScreenVideoAdLoader extends StateInterstitialVideoAd {
    private static final String TAG = "g";
    private InterstitialVideoAdListener listener;
    private Activity activity;
    private String posId;
    private String codeId;
    private TTAdNative ttAdNative;
    private TTFullScreenVideoAd fullScreenAd;
    private final boolean vertical;//是否是垂直方向
    /**
     * Built on the activity's main looper; click actions are posted through it so runClickAction
     * is not called directly from the SDK callback.
     */
    private Handler handler;

    public TtFullScreenVideoAdLoader(Activity activity, String posId, String codeId, boolean vertical, TTAdNative ttAdNative, InterstitialVideoAdListener listener){
        super(listener, (byte) 0);
        this.activity = activity;
        this.posId = posId;
        this.codeId = codeId;
        this.vertical = vertical;
        this.ttAdNative = ttAdNative;
        this.listener = listener;
        // activity must be non-null, since its main looper is read here at construction.
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public final boolean loadAd(final String requestId) {
        // The accepted image size is fixed at 1080 by 1920 whatever the orientation, and
        // orientation is sent as 1 when vertical and 2 otherwise.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(vertical ? 1 : 2)
                .build();

        final long requestTime = SystemClock.elapsedRealtime();
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogTool.debug(TAG, "TTInterstitialVideoAd onError msg=" + msg);
                //上报
                AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,code,SystemClock.elapsedRealtime()-requestTime);
                // Messages gain a prefix, so an SDK message "timeout" reaches the base as "tt
                // error:timeout".
                failWithCode(ErrorCodeMapper.mapErrorCode(code), "tt error:"+msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogTool.debug(TAG, "TTInterstitialVideoAd onFullScreenVideoAdLoad");
                // A null ad is treated as a failure: the report uses the fixed code -20000, and
                // the base receives -1 without going through ErrorCodeMapper.
                if(ad == null) {
                    //上报
                    AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,-20000,SystemClock.elapsedRealtime()-requestTime);
                    failWithCode(-1, "tt error with null response");
                    return;
                }
                //上报
                AdReportManager.getInstance().reportLoadSuccess(posId,"pangolin",requestId,SystemClock.elapsedRealtime()-requestTime);
                // Only a non-null ad reaches onAdLoaded, and only after the success report.
                TtFullScreenVideoAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                // Caching is only logged and changes no state.
                LogTool.debug(TAG, "TTInterstitialVideoAd onFullScreenVideoCached");
            }
        });
        return true;
    }

    protected void onAdLoaded(final TTFullScreenVideoAd ttFullScreenVideoAd) {
        // Setting the listener and storing the ad happen in a callable given to executeCallable on
        // the main looper, so fullScreenAd is assigned there and not on the SDK callback thread.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeCallable(new Callable() {
                    @Override
                    public Object call() throws Exception {

                        // Resetting clicked for each newly loaded ad lets the first click on that
                        // ad be reported as a first click again.
                        clicked = false;
                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                LogTool.debug(TAG, "TTInterstitialVideoAd onAdShow");
                                //上报曝光
                                AdReportManager.getInstance().reportShow(posId, "pangolin",true);
                                runShowAction();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogTool.debug(TAG, "TTInterstitialVideoAd onAdVideoBarClick");
                                // Reads the stored field rather than the captured parameter, so
                                // after destroy clears fullScreenAd a late bar click returns
                                // early.
                                TTFullScreenVideoAd ad = fullScreenAd;

                                //执行点击
                                if (getState() == StatAdBase.STATE_ENDED) {
                                    return;
                                }
                                if (ad == null) {
                                    return;
                                }
                                //上报点击
                                AdReportManager.getInstance().reportClick(posId,"pangolin",InteractionTypeMapper.getClickType(ad.getInteractionType()), InteractionTypeMapper.getClickTarget(ad.getInteractionType()),!clicked);
                                // The report receives !clicked before the flag is set, so two taps
                                // after one load report true and then false.
                                clicked = true;
                                // The click action runs on the main-looper handler only after the
                                // click has been reported.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        runClickAction();
                                    }
                                });
                            }

                            @Override
                            public void onAdClose() {
                                LogTool.debug(TAG, "TTInterstitialVideoAd onAdClose");
                                //上报
                                AdReportManager.getInstance().reportClose(posId,"pangolin");
                                // The close is reported before onDismiss notifies the base.
                                onDismiss();
                            }

                            @Override
                            public void onVideoComplete() {
                                LogTool.debug(TAG, "TTInterstitialVideoAd onVideoComplete");

                                // Completion is forwarded only while the state is not STATE_ENDED
                                // and a listener is present.
                                if (getState() == StatAdBase.STATE_ENDED) {
                                    return;
                                }
                                if (listener != null) {
                                    listener.onVideoComplete();
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogTool.debug(TAG, "TTInterstitialVideoAd onSkippedVideo");
                            }
                        });
                        // The download bar is enabled before the ad is stored, so any ad that
                        // showAd can play has it set.
                        ttFullScreenVideoAd.setShowDownLoadBar(true);
                        fullScreenAd = ttFullScreenVideoAd;
                        return true;
                    }
                });
            }
        });

    }

    /**
     * Tracks whether the current ad has been clicked: it is reset in the callable that stores each
     * loaded ad and set by onAdVideoBarClick.
     */
    private boolean clicked = false;

    @Override
    public final boolean showAd() {
        // Relies on a finished load, because fullScreenAd is assigned only inside the posted
        // callable and is cleared by destroy.
        fullScreenAd.showFullScreenVideoAd(activity);
        return true;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Cleared after the base teardown so the bar-click callback sees no ad and stops.
        fullScreenAd = null;
    }

    @Override
    public final int getAdType() {
        return 0;
    }
}
