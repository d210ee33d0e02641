/*
 * Handles a tap on the native interstitial's close button: it clears the ad, marks the
 * interstitial as not showing, and brings the banner back when the is_Over_Ban setting is above
 * zero.
 */
package app.ad.nativead;

import android.view.View;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

public class NativeInterstitialCloseListener implements View.OnClickListener {
    public final NativeInterstitial interstitial;

    public NativeInterstitialCloseListener(NativeInterstitial nativeInterstitial) {
        this.interstitial = nativeInterstitial;
    }

    @Override
    public void onClick(View view) {
        try {
            // A failing clearAd is only printed, so the close event, the flag reset and the banner
            // restore still run.
            this.interstitial.clearAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.interstitial.oppoAd._iAdListeners.sendEvent("原生插屏广告关闭");
        this.interstitial.oppoAd.isShowInterstitial = false;
        AdLog.log(AdConfig2.logTags.adName, "原生插屏广告关闭::" + AdConfig2.getInt("is_Over_Ban"));
        // Bring the banner back once the interstitial is closed
        if (AdConfig2.getInt("is_Over_Ban") > 0) {
            // The argument is a single-quoted JSON-style string that carries OppoAd's _location
            // with isTimeRefresh set to false.
            this.interstitial.oppoAd.showBanner("{'location':'" + this.interstitial.oppoAd._location + "','isTimeRefresh':false}");
        }
    }
}
