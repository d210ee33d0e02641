/*
 * Wraps the Tencent ad SDK's RewardVideoAD so the StatAdBase state machine and its AdEventListener
 * receive load, show, reward, click, completion and close events. loadAd builds one RewardVideoAD
 * with an anonymous listener on its first call and reuses it on later calls. It stamps
 * loadStartTime on every load so the load callbacks can report elapsed milliseconds. showAd uses
 * that object directly, so it needs a prior loadAd. The callbacks share the clicked and
 * videoCompleted flags: clicked marks the first click per load as new, and videoCompleted decides
 * whether a close is also reported through reportClose.
 */
package com.ixtavio.mobad.gdt;

import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.reward.AdEventListener;
import com.ixtavio.mobad.service.report.AdReportManager;
import com.ixtavio.mobad.statead.StatAdBase;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Callable;

/**
 * 广点通激励视频适配类
 */
public final class GdtRewardVideoAd extends StatAdBase {
    public String gdtPosId;
    public String appId;
    public String adId;
    public RewardVideoAD rewardVideoAd;
    /**
     * Set by the first click and reset when a new ad loads; its inverse goes to reportClick, so
     * only the first click per load is flagged as new.
     */
    public boolean clicked = false;
    /**
     * Set when playback completes outside STATE_ENDED; onADClose reads it to skip the close report
     * after a fully watched video.
     */
    public boolean videoCompleted = false;
    public Context context;
    public String requestId;
    /**
     * elapsedRealtime at the latest loadAD call, e.g. a load at 10000 ms and onADLoad at 12500 ms
     * reports 2500.
     */
    public long loadStartTime;
    public GdtRewardVideoAd(Context context, String appId, String adId, String gdtPosId, int interactionType, AdEventListener adListener) {
        super(interactionType, adListener);
        this.adId = adId;
        this.gdtPosId = gdtPosId;
        this.appId = appId;
        this.context = context;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public int getRewardType() {
        return 1;
    }

    @Override
    public boolean loadAd(String requestId) {
        // Stored before loading because the callbacks read it through GdtRewardVideoAd.this, so a
        // reused SDK object still reports the latest request id.
        this.requestId = requestId;
        // Only the first load, or the first after destroy, creates the SDK object; later loads
        // keep the same object and listener.
        if (rewardVideoAd == null) {
            rewardVideoAd = new RewardVideoAD(context, gdtPosId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onADLoad");
                    AdReportManager.getInstance().reportLoadSuccess(adId, "gdt", GdtRewardVideoAd.this.requestId,
                            SystemClock.elapsedRealtime() - loadStartTime);
                    // The flag reset is passed to notifyLoaded as a Callable rather than run here.
                    notifyLoaded(new Callable() {
                        @Override
                        public Object call() throws Exception {
                            videoCompleted = false;
                            clicked = false;
                            return true;
                        }
                    });
                }

                @Override
                public void onVideoCached() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onVideoCached");
                }

                @Override
                public void onADShow() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onADShow");
                }

                @Override
                public void onADExpose() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onADExpose");
                    AdReportManager.getInstance().reportExpose(adId, "gdt", true);
                    notifyShown();
                }

                @Override
                public void onReward() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onReward");
                    notifyReward();
                }

                @Override
                public void onADClick() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onADClick");
                    // !clicked is true only for the first click since the last load, so the flag
                    // must be set after reporting; repeat clicks are still reported but not as
                    // new.
                    AdReportManager.getInstance().reportClick(adId, "gdt", "1", "", !clicked);
                    clicked = true;
                    notifyClicked(0L);
                }

                @Override
                public void onVideoComplete() {
                    LogTool.log("GDTRewardedVideoAd", "oGDTRewardedVideoAd nVideoComplete");
                    // In state 5 this callback does nothing: the completion flag stays false and
                    // notifyVideoComplete is not called.
                    if (getState() == STATE_ENDED) {
                        return;
                    }
                    // Set before notifying so the later onADClose sees the video as finished.
                    videoCompleted = true;
                    notifyVideoComplete();
                }

                @Override
                public void onADClose() {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onADClose");
                    // notifyEnd runs on every close, but reportClose only runs when the video did
                    // not complete.
                    notifyEnd(0L);
                    if (!videoCompleted) {
                        AdReportManager.getInstance().reportClose(adId, "gdt");
                    }
                    onClosed();
                }

                @Override
                public void onError(AdError adError) {
                    LogTool.log("GDTRewardedVideoAd", "GDTRewardedVideoAd onError");
                    // The raw SDK code goes to the report, and the listener gets the code mapped
                    // by GdtErrorMapper plus a message holding both code and text.
                    AdReportManager.getInstance().reportLoadFail(adId, "gdt", GdtRewardVideoAd.this.requestId, adError.getErrorCode(),
                            SystemClock.elapsedRealtime() - loadStartTime);
                    notifyFailed(GdtErrorMapper.mapErrorCode(adError.getErrorCode()),
                            "gdt, code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                }
            });
        }
        // Taken just before loadAD, so on reloads too the elapsed time covers only this fetch.
        loadStartTime = SystemClock.elapsedRealtime();
        rewardVideoAd.loadAD();
        return true;
    }

    @Override
    public boolean showAd(boolean isPreload) {
        // Uses the object from loadAd; isPreload is not read.
        rewardVideoAd.showAD();
        return true;
    }

    @Override
    public boolean isReady() {
        // Ready only while the inherited state equals STATE_LOADED; any other state gives false.
        return getState() == STATE_LOADED;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the reference makes the next loadAd create a new RewardVideoAD with a new
        // listener.
        rewardVideoAd = null;
    }
}
