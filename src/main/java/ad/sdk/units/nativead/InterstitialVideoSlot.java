/*
 * Wraps one interstitial video id. The constructor builds the ad with its listener and starts the
 * first load. The listener mirrors the ad's state in this slot's loaded flag and in the owner's
 * interstitialVideoAdIsReady, interstitialVideoAdReadyTime and insertVideoIsPlayIng. Any slot with
 * the same owner writes those owner fields, so the last slot to report sets them.
 */
package ad.sdk.units.nativead;

import android.app.Activity;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.velsavex.ad.oppo.OppoAd;

/**
 * One interstitial video id of OppoAd.interstitialVideoList. It starts loading when made; loaded
 * says a video is ready to show, and a closed video loads the next one.
 */
public class InterstitialVideoSlot {
    public final OppoAd owner;
    public final String adId;
    /** The slot's place in OppoAd.interstitialVideoList. */
    public final int index;
    public final InterstitialVideoAd interstitialVideoAd;
    public boolean loaded = false;

    public InterstitialVideoSlot(Activity activity, OppoAd owner, String adId, int index) {
        this.owner = owner;
        this.adId = adId;
        this.index = index;
        interstitialVideoAd = new InterstitialVideoAd(activity, adId, new IInterstitialVideoAdListener() {
            @Override
            public void onAdReady() {
                // The ready time is stamped with AdConfig2.now() at the moment the load completes.
                loaded = true;
                InterstitialVideoSlot.this.owner.interstitialVideoAdIsReady = true;
                InterstitialVideoSlot.this.owner.interstitialVideoAdReadyTime = AdConfig2.now();
            }

            @Override
            public void onAdShow() {
                // loaded is cleared on show, so a video already playing is not counted as ready
                // again.
                loaded = false;
                InterstitialVideoSlot.this.owner.insertVideoIsPlayIng = true;
                InterstitialVideoSlot.this.owner._iAdListeners.sendEvent("全屏视频广告展示成功");
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // A failure issues no reload here and leaves the owner's ready flag as it was.
                loaded = false;
                AdLog.log(AdConfig2.logTags.adName, "全屏视频加载失败 id=" + InterstitialVideoSlot.this.adId + " code=" + code + " msg=" + msg);
            }

            @Override
            public void onAdClick() {
                InterstitialVideoSlot.this.owner._iAdListeners.sendEvent("全屏视频广告点击");
            }

            @Override
            public void onAdClose() {
                // On close, both owner flags are reset and the same ad fetches its next video;
                // loaded stays false until onAdReady fires again.
                InterstitialVideoSlot.this.owner.insertVideoIsPlayIng = false;
                InterstitialVideoSlot.this.owner.interstitialVideoAdIsReady = false;
                InterstitialVideoSlot.this.interstitialVideoAd.loadAd();
            }
        });
        interstitialVideoAd.loadAd();
    }
}
