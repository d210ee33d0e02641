/*
 * Loads one banner express ad through the openadsdk and shows its rendered view inside a
 * RelativeLayout that getView returns from construction on. load stores the request id and starts
 * the AdLoader, whose listener calls loadExpressAd; the SDK result flows back through the AdLoader
 * callback, AdReportManager reports carrying the elapsed time, and the StatAd notify methods. On a
 * successful render the new ad replaces the previous one, which is destroyed, and its view
 * replaces the layout's children. Each asynchronous step checks for STATE_ENDED so a destroyed
 * banner drops late results, and teardown is posted to the main thread.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.util.AdLoader;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAd;
import com.ixtavio.mobad.statead.StatAdBase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 穿山甲 横幅 banner
 */
public class TTBannerAd extends StatAd {
    public static final String TAG = "e";
    public static final Set<String> activeAdKeys = new HashSet();
    public String posId;
    public Activity activity;
    public String codeId;
    public TTAdNative adNative;
    public BannerAdListener listener;
    /**
     * Handler on the activity's main looper, used to deliver click notifications on the UI thread.
     */
    public Handler mainHandler;

    /**
     * Container handed out by getView; it exists before any ad loads, so callers can attach it
     * early and each successful render swaps its children.
     */
    public RelativeLayout rootLayout;

    public String rootViewTag = "mob_tt_rootview_tag";

    /**
     * exposed and clicked mark whether the current ad has already been shown or clicked; reports
     * send their negation as the first-time flag, and setExpressAd resets both.
     */
    public boolean exposed = false;
    public boolean clicked = false;

    /**
     * The 360 dp default is overwritten in the constructor with the screen width; the 57 dp height
     * stays.
     */
    public int expressWidth = 360; //期望模板渲染的view的宽，单位dp
    public int expressHeight = 57; //期望模板渲染的view的高，单位dp
    public AdLoader loader;
    public boolean slideEnabled;
    /**
     * Latest id given to load; loadExpressAd copies it into a local so each request reports with
     * its own id.
     */
    public String requestId;

    /**
     * Ad whose view is currently shown; it is destroyed when a newer ad replaces it or when the
     * banner is destroyed.
     */
    public TTNativeExpressAd expressAd;

    public TTBannerAd(Activity activity, String appKey, String bannerId, TTAdNative adNative, boolean isPopWarningDlg, BannerAdListener listener) {
        super(listener);

        posId = appKey;
        this.activity = activity;
        codeId = bannerId;
        slideEnabled = isPopWarningDlg; // 这个地方把isPopWarningDlg用做是否要有滑动功能

        this.adNative = adNative;
        this.listener = listener;

        // The template width is set from the screen width run through ScreenTool.px2dip, replacing
        // the 360 default.
        expressWidth = ScreenTool.px2dip(activity, ScreenTool.getScreenWidth(activity));
        mainHandler = new Handler(activity.getMainLooper());

        rootLayout = new RelativeLayout(activity);
        rootLayout.setTag(rootViewTag);
        // The AdLoader's listener is the only path into loadExpressAd, receiving the callback it
        // must answer with success or failure.
        loader = new AdLoader(new AdLoader.LoadListener() {
            @Override
            public void onLoad(AdLoader.Callback ac) {
                loadExpressAd(ac);
            }
        });
    }

    private void loadExpressAd(final AdLoader.Callback callback) {
        // One ad is requested, sized to the screen width and 57 dp high.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true) // 是否支持DeepLink
                .setExpressViewAcceptedSize(expressWidth, expressHeight) //期望模板渲染的view的宽高，单位dp
                .setAdCount(1) // 请求广告数量为1条
                .setImageAcceptedSize(600, 100)
                .build();
        // elapsedRealtime is immune to wall-clock changes; each report sends now minus this start
        // as the request duration.
        final long startTime = SystemClock.elapsedRealtime();
        // Captured now so reports from this request keep its id even if load is called again
        // before the SDK answers.
        final String requestId = TTBannerAd.this.requestId;
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                // SDK failure: the loader is told, the raw code is reported, and listeners receive
                // the mapped code.
                LogTool.info(TAG, "TTBannerAd onError msg=" + msg);
                callback.onLoadFail();
                AdReportManager.getInstance().reportLoadFail(getPosId(), "pangolin", requestId, code, SystemClock.elapsedRealtime() - startTime);
                reportError(ErrorCodeMapper.mapErrorCode(code), "tt, error:" + code + ",msg:" + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                LogTool.info(TAG, "TTBannerAd onNativeExpressAdLoad");
                // 5 表示广告已销毁
                if (getStatus() == StatAdBase.STATE_ENDED) {
                    // A result arriving after destroy is reported as a load failure with -20000,
                    // but listeners get no error notification.
                    AdReportManager.getInstance().reportLoadFail(getPosId(), "pangolin", requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                    callback.onLoadFail();
                    return;
                }
                // Only the first ad of the list is used; a null or empty list goes to the else
                // branch and counts as a load failure.
                if (list != null && list.size() > 0) {
                    final TTNativeExpressAd expressAd = list.get(0);
                    if (expressAd == null) {
                        callback.onLoadFail();
                        AdReportManager.getInstance().reportLoadFail(getPosId(), "pangolin", requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                        reportNullAd("tt banner load null");
                        return;
                    }
                    if (isSlideEnabled()) {
                        // 30 * 1000 gives a 30000 ms carousel interval, set only when slideEnabled
                        // is true.
                        expressAd.setSlideIntervalTime(30 * 1000);//设置轮播间隔 ms
                    }

                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            LogTool.info(TAG, "TTBannerAd onAdClicked");
                            handleClick(type);
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            LogTool.info(TAG, "TTBannerAd onAdShow");
                            reportExpose();
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            LogTool.info(TAG, "TTBannerAd onRenderFail");
                            // A render failure fails the load with the render code and reaches
                            // listeners through the mapped render error.
                            callback.onLoadFail();
                            AdReportManager.getInstance().reportLoadFail(getPosId(), "pangolin", requestId, code, SystemClock.elapsedRealtime() - startTime);
                            reportRenderError(code, msg);

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            LogTool.info(TAG, "TTBannerAd onRenderSuccess");
                            // Destroyed (5) while rendering: the new ad is released and the load fails.
                            if (getStatus() == StatAdBase.STATE_ENDED) {
                                expressAd.destroy();
                                callback.onLoadFail();
                                return;
                            }
                            // Order matters: the loader and report see success first, then
                            // setExpressAd destroys the previous ad before addExpressView shows
                            // the new view.
                            callback.onLoadSuccess();
                            AdReportManager.getInstance().reportLoadSuccess(getPosId(), "pangolin", requestId, SystemClock.elapsedRealtime() - startTime);
                            setExpressAd(expressAd);
                            addExpressView(view);
                        }
                    });
                    // The dislike dialog is bound to the activity given at construction.
                    expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            LogTool.info(TAG, "TTBannerAd onSelected");
                            // A dislike after destroy is ignored, so no dislike report or close
                            // notification follows.
                            if (getStatus() == StatAdBase.STATE_ENDED) {
                                return;
                            }
                            AdReportManager.getInstance().reportDislike(getPosId(), "pangolin");
                            // destroyAd only posts its teardown, so notifyClose runs before the
                            // view is removed and the ad destroyed.
                            destroyAfterDislike();
                            onDislikeFinished();

                        }

                        @Override
                        public void onCancel() {
                            LogTool.info(TAG, "TTBannerAd onCancel");

                        }

                        @Override
                        public void onRefuse() {
                            LogTool.info(TAG, "TTBannerAd onRefuse");

                        }
                    });
                    // Rendering is asynchronous; load success is signalled only from
                    // onRenderSuccess, not when render is called.
                    expressAd.render();
                } else {
                    callback.onLoadFail();
                    AdReportManager.getInstance().reportLoadFail(getPosId(), "pangolin", requestId, -20000, SystemClock.elapsedRealtime() - startTime);
                    reportLoadError("tt banner load null");
                }
            }
        });
    }

    private RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public final boolean load(String requestId) {
        // Always returns true; the actual outcome arrives later through the AdLoader callback and
        // the notify methods.
        this.requestId = requestId;
        loader.load();
        return true;
    }

    @Override
    public final View getView() {
        return rootLayout;
    }

    @Override
    public final int getAdType() {
        return 0;
    }

    @Override
    public final void destroy() {
        // The parent's destroy runs first, then the ad teardown is posted to the main thread.
        super.destroy();
        destroyAd();
    }

    private String getPosId() {
        return posId;
    }

    private void handleClick(int type) {
        // The last argument is true only for the first click on the current ad, since clicked is
        // reset when a new ad is set.
        AdReportManager.getInstance().reportClick(getPosId(), "pangolin", InteractionTypeMapper.getClickType(type),
                InteractionTypeMapper.getClickTarget(type), !clicked);
        clicked = true;
        // notifyClick is posted to the main thread, and only when a listener was given.
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyClick();
                }
            });
        }
    }

    private void reportError(int ec, String msg) {
        notifyError(ec, msg);
    }

    private void reportNullAd(String msg) {
        // Null or empty SDK results use code -1, while SDK errors use codes from ErrorCodeMapper.
        notifyError(-1, msg);
    }

    private void reportLoadError(String msg) {
        notifyError(-1, msg);
    }

    private void reportRenderError(int ec, String msg) {
        notifyError(ErrorCodeMapper.mapErrorCode(ec), "tt, render error:" + ec + ",msg:" + msg);
    }

    private void addExpressView(View view) {
        // Checked again here because destroy can come between the render check and this call.
        if(getStatus() == StatAdBase.STATE_ENDED){
            return;
        }
        // Listeners hear of success before the old view is removed and the new one added.
        notifyLoadSuccess();
        getRootLayout().removeAllViews();
        // The view fills the screen width in pixels and is 57 dp high, matching expressHeight.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenTool.getScreenWidth(activity),
                ScreenTool.dipToPx(activity, 57.0F));
        getRootLayout().addView(view, params);
    }

    private boolean isSlideEnabled() {
        return slideEnabled;
    }

    private void reportExpose() {
        // The first exposure of each ad is flagged as such; later onAdShow calls report it as
        // repeated.
        AdReportManager.getInstance().reportExpose(getPosId(), "pangolin", !exposed);
        exposed = true;
        notifyExpose();
    }

    private void setExpressAd(TTNativeExpressAd expressAd) {
        // Replacing an ad destroys the old one, so at most one held ad is live at a time.
        if (this.expressAd != null) {
            this.expressAd.destroy();
        }
        clicked = false;
        exposed = false;
        this.expressAd = expressAd;
    }

    private Activity getActivity() {
        return activity;
    }

    private void destroyAd() {
        // Posted to the main looper, so teardown runs later even when called on the main thread,
        // and view changes stay on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getRootLayout() != null) {
                    getRootLayout().removeAllViews();
                }
                if (expressAd != null) {
                    expressAd.destroy();
                }
                // Cleared so a later destroy or replacement does not destroy the same ad twice.
                expressAd = null;
            }
        });
    }

    private void destroyAfterDislike() {
        destroyAd();
    }

    private void onDislikeFinished() {
        notifyClose();
    }

}
