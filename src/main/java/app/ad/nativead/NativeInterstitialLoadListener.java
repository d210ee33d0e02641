/*
 * Handles the SDK results for a native interstitial request in both preload and show modes, as
 * chosen by isPreload. A failure retries with retryCount plus one through the preload or show
 * entry point that matches the mode. A valid first ad is stored and marked loaded, and in show
 * mode NativeInterstitialShower is posted to the activity's UI thread to render it.
 */
package app.ad.nativead;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.velsavex.configs.AdEventConfig;

import java.util.List;

public class NativeInterstitialLoadListener implements INativeAdvanceLoadListener {
    public final NativeInterstitial interstitial;

    public NativeInterstitialLoadListener(NativeInterstitial nativeInterstitial) {
        this.interstitial = nativeInterstitial;
    }

    @Override
    public void onAdFailed(int code, String msg) {
        NativeInterstitial nativeInterstitial = this.interstitial;
        if (nativeInterstitial.isPreload) {
            // In preload mode the ad is not cleared before the retry. Only show mode calls
            // clearAd.
            nativeInterstitial.oppoAd.preLoadNativeIntersitialAd(nativeInterstitial.retryCount + 1);
        } else {
            nativeInterstitial.clearAd();
            nativeInterstitial.oppoAd.showNativeInterstitialAd(nativeInterstitial.retryCount + 1);
        }
        // The loaded flags are cleared after the retry call has returned.
        this.interstitial.isLoaded = false;
        this.interstitial.oppoAd.bool = false;
        AdLog.log(AdConfig2.logTags.adName, "NativeIntersitialAd onAdFailed   原生插屏广告失败 code+" + (this.interstitial.retryCount + 1));
        this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_request_error + "code+" + code + "mssage=" + msg);
    }

    @Override
    public void onAdSuccess(List<INativeAdvanceData> list) {
        // The success event is sent before the list is checked, so an empty result still reports
        // success.
        this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_request_success);
        // In preload mode a null or empty list returns with no retry and no change to isLoaded.
        if (list == null || list.size() <= 0) {
            NativeInterstitial nativeInterstitial = this.interstitial;
            if (!nativeInterstitial.isPreload) {
                nativeInterstitial.clearAd();
                nativeInterstitial.oppoAd.showNativeInterstitialAd(nativeInterstitial.retryCount + 1);
                return;
            }
            return;
        }
        this.interstitial.adData = list.get(0);
        // An invalid first ad stays in adData, but isLoaded is not set and nothing is shown or
        // retried.
        if (this.interstitial.adData != null && this.interstitial.adData.isAdValid()) {
            this.interstitial.isLoaded = true;
            // A preloaded ad is kept for later and not shown now
            if (this.interstitial.isPreload) {
                AdLog.log(AdConfig2.logTags.adName, "当前制作预加载，不做显示逻辑！");
            } else {
                NativeInterstitial.activity.runOnUiThread(new NativeInterstitialShower(this.interstitial));
            }
        }
    }
}
