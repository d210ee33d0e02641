/*
 * Loads a splash ad through the SDK's TTAdNative, reports load, show, click and skip events to
 * AdReportManager, and renders the returned view with a small logo into the RelativeLayout that
 * getAdView hands out. The constructor fixes the AdSlot and the listener. loadAd passes the
 * request to TaskExecutor, and the SDK callbacks then drive the inherited onLoaded, notifyFailed,
 * notifyShown and notifyClosed. mShown and mClicked are reset on each successful load, so reports
 * can flag the first show and the first click. destroy empties and detaches the layout and drops
 * the view and listener references.
 */
package com.ixtavio.mobad.tt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixtavio.cmn.an.io.assets.AssetsTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.view.ViewTool;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAdBase;
import com.ixtavio.mobad.statead.StatSplashAd;

public class PangolinSplashAd extends StatSplashAd {
  private static final String LOG_TAG = "k";
  private boolean mShown = false; // 广告是否已经显示
  private boolean mClicked = false; // 广告是否已经被点击
  /**
   * Bound to the activity's main looper; click callbacks are posted through it so that the
   * listener runs on the UI thread.
   */
  private Handler mMainHandler;
  private RelativeLayout mSplashLayout;
  /**
   * The activity's android.R.id.content view, used only by removeSplashView to detach the layout
   * when that view is its parent.
   */
  private ViewGroup mContainer;

  private TTAdNative mTtAdNative;
  private AdParams mAdParams;
  private String mPosId;

  private AdListener mListener;// 广告的回调接口

  /**
   * Built once here and reused by every loadAd call on this instance.
   */
  private AdSlot mAdSlot;

  public PangolinSplashAd(Activity activity, String posId, String codeId, boolean isPortrait, AdParams adParams, TTAdNative ttAdNative, AdListener listener) {
    super(listener);

    mContainer = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    mPosId = posId;
    mSplashLayout = new RelativeLayout(activity);
    mTtAdNative = ttAdNative;
    mListener = listener;
    mMainHandler = new Handler(activity.getMainLooper());

    // Deep-link support and the 1080x1920 accepted image size are the same for every instance;
    // only the code id and orientation come from the arguments.
    mAdSlot = new AdSlot.Builder()
        .setSupportDeepLink(true)
        .setImageAcceptedSize(1080, 1920)
        .setCodeId(codeId)
        .setOrientation(isPortrait ? 1 : 2) // 1: 竖屏, 2: 横屏
        .build();
    mAdParams = adParams;
  }

  @Override
  public final View getAdView() {
    return mSplashLayout;
  }

  @Override
  public final int getAdType() {
    return 0;
  }

  @Override
  public final boolean loadAd(String requestId) {
    // The method returns true as soon as the task is handed over, before any result; success or
    // failure arrives later through the callbacks.
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // The clock starts inside the task, so the durations reported below cover the SDK request
        // and not the time spent waiting in the executor.
        final long startTime = SystemClock.elapsedRealtime();
        mTtAdNative.loadSplashAd(mAdSlot, new TTAdNative.SplashAdListener() {
          @Override
          public void onError(int code, String message) {
            LogTool.debug(LOG_TAG, "TTSplashAd onError msg=" + message);
            AdReportManager.getInstance().reportLoadFail(mPosId, "pangolin", requestId, code, SystemClock.elapsedRealtime() - startTime);
            // The listener gets the code after ErrorCodeMapper has mapped it, while the report and
            // the message keep the raw SDK code.
            notifyFailed(ErrorCodeMapper.mapErrorCode(code), "tt, error:" + code + ",msg:" + message);
          }

          @Override
          public void onTimeout() {
            LogTool.debug(LOG_TAG, "TTSplashAd onTimeout");
            // onTimeout gets no code from the SDK, so a fixed code is reported here and the
            // listener is notified with -1 and a generic message.
            AdReportManager.getInstance().reportLoadFail(mPosId, "pangolin", requestId, -20000, SystemClock.elapsedRealtime() - startTime);
            notifyFailed(-1, "unknown error.");
          }

          @Override
          public void onSplashAdLoad(final TTSplashAd splashAd) {
            LogTool.debug(LOG_TAG, "TTSplashAd onSplashAdLoad");
            // onLoaded is called before the state check, so it still runs for an ad that is then
            // dropped without being shown.
            onLoaded();
            // 状态为 5 时不再展示
            if (getState() == StatAdBase.STATE_ENDED) {
              return;
            }
            // Resetting these per load makes the !mShown and !mClicked arguments below true only
            // for the first show and the first click of this ad.
            mClicked = false;
            mShown = false;
            AdReportManager.getInstance().reportLoadSuccess(mPosId, "pangolin", requestId, SystemClock.elapsedRealtime() - startTime);
            View view = splashAd.getSplashView();
            splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
              @Override
              public void onAdClicked(View view, int type) {
                LogTool.debug(LOG_TAG, "TTSplashAd onAdClicked");
                // InteractionTypeMapper turns type into a click type and a target; the last
                // argument is true only for the first click since the load.
                AdReportManager.getInstance().reportClick(mPosId, "pangolin", InteractionTypeMapper.getClickType(type), InteractionTypeMapper.getClickTarget(type), !mClicked);
                mClicked = true;
                if (mListener != null) {
                  mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Checked again inside the posted task because destroy can set mListener to
                      // null between posting and running.
                      if (mListener != null) {
                        mListener.onAdClick();
                        // The ad closes 500 ms after onAdClick, through a new main-looper handler
                        // rather than mMainHandler.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            notifyClosed();
                          }
                        }, 500L);
                      }
                    }
                  });
                }
              }

              @Override
              public void onAdShow(View view, int type) {
                LogTool.debug(LOG_TAG, "TTSplashAd onAdShow");

                AdReportManager.getInstance().reportShow(mPosId, "pangolin", !mShown);
                mShown = true;
                // notifyShown runs on every onAdShow; only the report tells a repeat apart from
                // the first show.
                notifyShown("");
              }

              @Override
              public void onAdSkip() {
                LogTool.debug(LOG_TAG, "TTSplashAd onAdSkip");
                AdReportManager.getInstance().reportSkip(mPosId, "pangolin");
                // Both skip and timer expiry close the ad, but only a skip is reported.
                notifyClosed();
              }

              @Override
              public void onAdTimeOver() {
                LogTool.debug(LOG_TAG, "TTSplashAd onAdTimeOver," + mListener);
                notifyClosed();
              }
            });
            showSplashView(view);
          }
        }, (int) mAdParams.fetchTimeout);

      }
    });
    return true;
  }

  @Override
  public final void destroy() {
    // The layout is emptied and detached while mSplashLayout and mContainer are still set; nulling
    // them before removeSplashView would skip the detach.
    super.destroy();
    removeSplashView();
    mSplashLayout = null;
    mContainer = null;
    mListener = null;
  }

  /**
   * 显示闪屏
   *
   */
  private void showSplashView(final View view) {
    // Clears any earlier ad and logo so repeated loads do not stack views. The layout stays where
    // the caller put it.
    mSplashLayout.removeAllViews();

    // The alpha is zero, so the layout itself is fully transparent behind the ad view.
    mSplashLayout.setBackgroundColor(0x00FFFFFF);

    mSplashLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    Context context = mSplashLayout.getContext();
    TextView logoView = new TextView(context);
    // Two dp of padding on every side, converted to pixels for this context.
    logoView.setPadding(ScreenTool.dipToPx(context, 2.0F), ScreenTool.dipToPx(context, 2.0F), ScreenTool.dipToPx(context, 2.0F), ScreenTool.dipToPx(context, 2.0F));

    ViewTool.setBackground(logoView, AssetsTool.getDrawable(context, "opos-splash-ad-logo.png"));
    // The logo is 26 by 12 dp and is pinned to the top-left by the rules below.
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ScreenTool.dipToPx(mSplashLayout.getContext(), 26.0F), ScreenTool.dipToPx(mSplashLayout.getContext(), 12.0F));

    textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // The margins are 40 raw pixels, not converted from dp like the size above.
    textParams.topMargin = 40;
    textParams.leftMargin = 40;
    mSplashLayout.addView(logoView, textParams);
  }

  /**
   * remove logo展示容器
   *
   */
  private void removeSplashView() {
    if (mSplashLayout != null) {
      mSplashLayout.removeAllViews();
      // The layout is removed only when mContainer is its direct parent, so a layout placed
      // elsewhere is emptied but stays attached.
      if (mContainer != null && mSplashLayout.getParent() == mContainer) {
        mContainer.removeView(mSplashLayout);
      }
    }
  }

}
