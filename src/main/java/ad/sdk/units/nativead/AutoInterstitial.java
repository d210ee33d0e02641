package ad.sdk.units.nativead;

import android.app.Activity;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.velsavex.ad.oppo.OppoAd;

import org.json.JSONArray;

/**
 * The SDK's own interstitial, walking the "intersititial_pos_id" ids: it shows once loaded, a
 * failure tries the next id, and when they run out the no-data event is sent.
 */
public class AutoInterstitial {
    public final Activity activity;
    public final OppoAd owner;
    public InterstitialAd interstitialAd;

    /** OppoAd passes the first id index; show is given the index to try. */
    public AutoInterstitial(Activity activity, OppoAd owner, int index) {
        this.activity = activity;
        this.owner = owner;
    }

    public void show(final int idIndex) {
        JSONArray ids = AdConfig2.getArray("intersititial_pos_id");
        if (interstitialAd != null) {
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
        if (ids == null || ids.length() <= idIndex) {
            owner._iAdListeners.sendEvent("插屏广告暂无数据");
            return;
        }
        final InterstitialAd ad = new InterstitialAd(activity, ids.optString(idIndex));
        interstitialAd = ad;
        ad.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                ad.showAd();
            }

            @Override
            public void onAdShow() {
                owner.isShowInterstitial = true;
                owner._iAdListeners.sendEvent("插屏广告展示成功");
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AdLog.log(AdConfig2.logTags.adName, "插屏广告失败 code=" + code + " msg=" + msg);
                show(idIndex + 1);
            }

            @Override
            public void onAdClick() {
                owner._iAdListeners.sendEvent("插屏广告点击");
            }

            @Override
            public void onAdClose() {
                owner.isShowInterstitial = false;
                owner._iAdListeners.sendEvent("插屏广告关闭");
            }
        });
        ad.loadAd();
    }
}
