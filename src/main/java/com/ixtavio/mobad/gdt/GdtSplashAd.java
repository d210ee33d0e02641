/*
 * Shows a Tencent SDK splash ad inside its own view tree. rootLayout holds adContainer, where the
 * SDK renders, a skip TextView that the SDK drives, and a zero-size StatusMediaView. The
 * constructor creates the views and the SplashAD with the fetch timeout from AdParams. loadAd lays
 * out the views and only fetches. When onADLoaded arrives, a window listener is attached, so
 * showAd into adContainer runs once the window holding getAdView's rootLayout is visible, or at
 * once if it already is. destroy sets the destroyed flag, detaches the views and drops references,
 * and after that every SDK callback except onADExposure returns early.
 */
package com.ixtavio.mobad.gdt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavio.cmn.an.io.assets.AssetsTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.view.ViewTool;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 优量汇开屏广告
 */
public final class GdtSplashAd extends StatSplashAd {
    /**
     * Asset name that loadAd loads through AssetsTool as the skip button background.
     */
    public final String skipImageName = "opos_module_biz_ui_splash_skip_bn_img.png";

    public RelativeLayout rootLayout;
    public StatusMediaView statusMediaView;
    public ViewGroup adContainer;
    public TextView skipView;

    /**
     * destroyed guards the SDK callbacks and lets detachViews remove rootLayout from the content
     * view; clicked feeds the new-click flag and resets on each presentation.
     */
    public volatile boolean destroyed = false;
    public volatile boolean paused = false;
    public volatile boolean clicked = false;

    public ViewGroup contentContainer;
    public Activity activity;

    public String gdtPosId;
    public String adId;
    public SplashAD splashAd;
    public AdParams splashParams;
    public AdListener adListener;
    public String requestId;
    public long loadStartTime;

    public GdtSplashAd(Activity activity, String adId, String gdtPosId, AdParams splashParams, AdListener adListener) {
        super(adListener);

        this.activity = activity;
        // Captured once. detachViews removes rootLayout only at destroy, and only while it is a
        // direct child of this container.
        contentContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // 广告参数
        this.adId = adId;
        this.gdtPosId = gdtPosId;

        rootLayout = new RelativeLayout(activity);
        statusMediaView = new StatusMediaView(activity);
        adContainer = new FrameLayout(activity);
        // This TextView is handed to SplashAD as its skip view and is later styled and positioned
        // in loadAd.
        skipView = new TextView(activity);
        this.splashParams = splashParams;
        this.adListener = adListener;

        // The callbacks read the outer fields directly; the early return on destroyed keeps late
        // SDK events from reporting or notifying after destroy.
        splashAd = new SplashAD(activity, skipView, gdtPosId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADDismissed");
                if (destroyed) {
                    return;
                }
                AdReportManager.getInstance().reportClose(adId, "gdt");
                notifyClosed();
                // Detaching the listener after dismissal stops a later window-visible event from
                // calling showAd again for this ad.
                clearWindowListener();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogTool.log("GDTSplashAd", "GDTSplashAd onNoAD msg=" + adError.getErrorMsg());
                if (destroyed) {
                    return;
                }
                // A null request id, possible before loadAd has run, is reported as an empty
                // string.
                AdReportManager.getInstance().reportLoadFail(adId, "gdt", requestId != null ? requestId : "", adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime);
                notifyFailed(GdtErrorMapper.mapErrorCode(adError.getErrorCode()),
                        "gdt,code:" + adError.getErrorCode() + " ,msg:" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(long time) {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADLoaded:" + time);
                if (destroyed) {
                    return;
                }
                AdReportManager.getInstance().reportLoadSuccess(adId, "gdt", requestId != null ? requestId : "", SystemClock.elapsedRealtime() - loadStartTime);
                // Attached only after a successful fetch; if the window is already visible,
                // setVisibleListener calls showAd at once, otherwise it waits for the next VISIBLE
                // change.
                attachWindowListener();
                onLoaded();
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADTick:" + millisUntilFinished);
                if (destroyed) {
                    return;
                }
                if (skipView != null) {
                    // Rounds the remaining time to whole seconds, e.g. 4400 ms shows 跳过 4 and 4600
                    // ms shows 跳过 5.
                    skipView.setText(String.format("跳过 %d", Math.round(millisUntilFinished / 1000F)));
                }
            }

            @Override
            public void onADPresent() {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADPresent");
                if (destroyed) {
                    return;
                }
                if (skipView != null) {
                    // loadAd leaves the skip view invisible until the ad is actually presented.
                    skipView.setVisibility(View.VISIBLE);
                }
                // Reset per presentation so the first click of each showing reports as new.
                clicked = false;
                AdReportManager.getInstance().reportExpose(adId, "gdt", true);
                notifyShown("");
            }

            @Override
            public void onADClicked() {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADClicked");
                if (destroyed) {
                    return;
                }
                AdReportManager.getInstance().reportClick(adId, "gdt", "1", "", !clicked);
                clicked = true;
                handleClick();
            }

            @Override
            public void onADExposure() {
                LogTool.log("GDTSplashAd", "GDTSplashAd onADExposure:");
            }

        }, (int) splashParams.fetchTimeout);
    }

    @Override
    public int getAdType(){
        return 0;
    }

    @Override
    public View getAdView() {
        return rootLayout;
    }

    @Override
    public boolean loadAd(String requestId) {
        // After destroy splashAd is null, so nothing is fetched but true is still returned.
        if (adContainer == null || splashAd == null) {
            return true;
        }

        this.requestId = requestId;
        if (!destroyed && rootLayout != null && adContainer != null && contentContainer != null) {
            // Emptying the containers first lets a repeated loadAd re-add the same children, since
            // adding a view that still has a parent throws; destroyed is false here, so rootLayout
            // stays in its parent.
            detachViews();

            RelativeLayout.LayoutParams adContainerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adContainerLP.addRule(RelativeLayout.ABOVE, 1);
            rootLayout.addView(adContainer, adContainerLP);

            if (skipView != null && rootLayout != null) {
                skipView.setVisibility(View.INVISIBLE);
                skipView.setGravity(Gravity.CENTER);
                skipView.setTextColor(Color.parseColor("#ffffff"));
                skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                Drawable skipBg = AssetsTool.getDrawable(rootLayout.getContext(), skipImageName);
                ViewTool.setBackground(skipView, skipBg);
                // The skip button is 64 by 27 dp, pinned top-right with a 16 dp right margin; its
                // top margin is 27 dp for the aspect ratios tested below and 22 dp otherwise.
                RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(ScreenTool.dipToPx(rootLayout.getContext(), 64), ScreenTool.dipToPx(rootLayout.getContext(), 27));
                skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // 长屏（19:9 及以上）时加大顶部边距
                skipLayoutParams.topMargin = ScreenTool.dipToPx(rootLayout.getContext(), (activity != null && (2.1111112F == ScreenTool.getAspectRatio(activity) || 2.1666667F <= ScreenTool.getAspectRatio(activity))) ? 27 : 22);
                skipLayoutParams.rightMargin = ScreenTool.dipToPx(rootLayout.getContext(), 16);
                rootLayout.addView(skipView, skipLayoutParams);
            }

            // StatusMediaView may still sit in another parent, and it must be removed before it
            // can be added again.
            if (statusMediaView.getParent() != null) {
                ((ViewGroup) statusMediaView.getParent()).removeView(statusMediaView);
            }
            // 零尺寸视图，仅用于监听窗口可见性
            rootLayout.addView(statusMediaView, 0, 0);
        }
        // fetchAdOnly loads without displaying; display happens later through the window listener,
        // and timing starts here.
        loadStartTime = SystemClock.elapsedRealtime();
        splashAd.fetchAdOnly();

        return true;
    }

    @Override
    public void destroy() {
        LogTool.log("GDTSplashAd", "destroyAd");
        super.destroy();
        // Set before detachViews so that call also removes rootLayout from the content view, and
        // so SDK callbacks still in flight become no-ops.
        destroyed = true;
        detachViews();

        // References are dropped only after detaching, since detachViews needs rootLayout and
        // contentContainer; windowVisibleListener is nulled too, so attachWindowListener can no
        // longer attach it.
        splashAd = null;
        rootLayout = null;
        contentContainer = null;
        adListener = null;
        clearWindowListener();
        windowVisibleListener = null;
    }

    private void detachViews() {
        if (rootLayout != null) {
            // removeAllViews here also detaches adContainer, skipView and statusMediaView from
            // rootLayout.
            rootLayout.removeAllViews();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (destroyed && contentContainer != null && (rootLayout != null && rootLayout.getParent() == contentContainer)) {
            contentContainer.removeView(rootLayout);
        }
    }

    private void clearWindowListener() {
        if (statusMediaView != null) {
            statusMediaView.setVisibleListener(null);
        }
    }

    /**
     * Runs each time StatusMediaView reports its window visible while attached, so it can show
     * again until dismissal clears it; after destroy, splashAd is null and nothing is shown.
     */
    public StatusMediaView.WindowVisibleListener windowVisibleListener = new StatusMediaView.WindowVisibleListener() {
        @Override
        public void onWindowVisible() {
            LogTool.log("GDTSplashAd", "splash onWindowVisible");
            if (splashAd != null && adContainer != null) {
                splashAd.showAd(adContainer);
            }
        }
    };

    private void attachWindowListener() {
        if (statusMediaView != null && windowVisibleListener != null) {
            statusMediaView.setVisibleListener(windowVisibleListener);
        }
    }
}
