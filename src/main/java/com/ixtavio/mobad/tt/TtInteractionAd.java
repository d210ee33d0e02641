/*
 * Loads an interaction express ad through TTAdNative, renders it and keeps it for showing on the
 * stored activity. From a successful load, only the first entry is used, and only if it is
 * non-null: its interaction listener is installed and render() is called. Success is reported only
 * when rendering succeeds. An SDK error, an empty list, a null first entry or a render failure
 * each report a load failure and call failWithCode. After a successful render, the ad is stored in
 * interactionAd by a callable on the main looper, and showAd and destroy then use that field.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StateInterstitialAd;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 穿山甲插屏物料
 */
public class TtInteractionAd extends StateInterstitialAd {
    private static final String TAG = "f";
    private Activity activity;
    private String posId;
    private String codeId;
    private TTAdNative adNative;
    private TTNativeExpressAd interactionAd;
    /**
     * Volatile, so a write from the click callback is seen by reads on other threads; it starts
     * false and is only ever set to true, so only this object's first click reports as first.
     */
    private volatile boolean clicked = false;

    private Handler handler;

    public TtInteractionAd(Activity activity, final String posId, final String codeId, final TTAdNative adNative, InterstitialAdListener callback) {
        super(600000, callback);
        this.activity = activity;
        this.posId = posId;
        this.codeId = codeId;
        this.adNative = adNative;
        // activity must be non-null, since its main looper is read here; this handler carries the
        // posted click actions.
        this.handler = new Handler(activity.getMainLooper());
    }

    @Override
    public final boolean loadAd(final String requestId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(264, 0)
                .setImageAcceptedSize(600, 600)
                .build();
        // The start time is shared with the render callbacks, so a render success or failure
        // reports the time from the request through rendering.
        final long requestTime = SystemClock.elapsedRealtime();
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogTool.debug(TAG, "TTInterstitialAd onError msg=" + msg);
                //上报
                AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,code,SystemClock.elapsedRealtime()-requestTime);

                failWithCode(ErrorCodeMapper.mapErrorCode(code), msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogTool.debug(TAG, "TTInterstitialAd onNativeExpressAdLoad");
                // Only the first ad is used even when the SDK returns more; a list of two uses
                // ads.get(0) and ignores the second.
                if (ads != null && ads.size() > 0) {
                    final TTNativeExpressAd expressAd = ads.get(0);
                    if (expressAd != null) {
                        // The listener is set before render() is called, so the render outcome
                        // callbacks below are already attached when rendering starts.
                        expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                LogTool.debug(TAG, "TTInterstitialAd onAdClicked");

                                //上报
                                AdReportManager.getInstance().reportClick(posId, "pangolin", InteractionTypeMapper.getClickType(type), InteractionTypeMapper.getClickTarget(type),!clicked);
                                // !clicked is read before the flag is set, so the first click
                                // reports true and every later click reports false.
                                clicked = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        runClickAction();
                                    }
                                });
                            }

                            @Override
                            public void onAdDismiss() {
                                LogTool.debug(TAG, "TTInterstitialAd onAdDismiss");
                                AdReportManager.getInstance().reportClose(posId,"pangolin");
                                // The close is reported before onDismiss notifies the base.
                                onDismiss();
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                LogTool.debug(TAG, "TTInterstitialAd onAdShow");
                                AdReportManager.getInstance().reportShow(posId, "pangolin", true);
                                runShowAction();
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                LogTool.debug(TAG, "TTInterstitialAd onRenderFail");
                                //上报
                                AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,code,SystemClock.elapsedRealtime()-requestTime);
                                // A render failure counts as a load failure using the mapped
                                // render code, and the ad is destroyed after the base is told, so
                                // it is never stored.
                                failWithCode(ErrorCodeMapper.mapErrorCode(code),msg);
                                expressAd.destroy();
                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                LogTool.debug(TAG, "TTInterstitialAd onRenderSuccess");

                                //上报
                                AdReportManager.getInstance().reportLoadSuccess(posId,"pangolin",requestId,SystemClock.elapsedRealtime()-requestTime);

                                // Load success is reported at render time, and the ad is stored on
                                // the main looper inside the callable given to executeCallable.
                                new Handler(activity.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        executeCallable(new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                interactionAd = expressAd;
                                                return true;
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        expressAd.render();
                        // Returning here means the empty-result failure below runs only when there
                        // was no usable first ad.
                        return;
                    }
                }
                //上报
                AdReportManager.getInstance().reportLoadFail(posId,"pangolin",requestId,-20000,SystemClock.elapsedRealtime()-requestTime);

                // The report uses the fixed code -20000, while the base receives -1 without going
                // through ErrorCodeMapper.
                failWithCode(-1, "tt interaction load empty");
            }
        });
        return true;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public final boolean showAd() {
        // Relies on a successful render, since interactionAd is assigned only in the callable
        // posted from onRenderSuccess.
        interactionAd.showInteractionExpressAd(activity);
        return true;
    }

    @Override
    public final void destroy() {
        super.destroy();
        // The stored ad is destroyed only when present, and the reference is then cleared either
        // way.
        if (interactionAd != null) {
            interactionAd.destroy();
        }
        interactionAd = null;
    }
}
