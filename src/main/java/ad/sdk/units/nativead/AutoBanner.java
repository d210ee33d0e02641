/*
 * Shows a banner in the owner's bannerContainer by trying the "banner_pos_id" ids in order.
 * show(i) drops the owner's current banner, builds a BannerAd for id i, puts its view in the
 * container and loads it. A failure calls show(i + 1) from the listener. The chain ends either at
 * a shown banner or at the no-data event once i passes the last id. The owner's mBannerAd holds
 * the latest attempt, or null after the ids run out.
 */
package ad.sdk.units.nativead;

import android.app.Activity;
import android.view.View;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.velsavex.ad.oppo.OppoAd;

import org.json.JSONArray;

/**
 * The SDK's own banner in OppoAd's bannerContainer, walking the "banner_pos_id" ids: a failure
 * tries the next id, and when they run out the no-data event is sent.
 */
public class AutoBanner {
    public final Activity activity;
    public final OppoAd owner;

    /** OppoAd passes the first id index; show is given the index to try. */
    public AutoBanner(Activity activity, OppoAd owner, int index) {
        this.activity = activity;
        this.owner = owner;
    }

    public void show(final int idIndex) {
        JSONArray ids = AdConfig2.getArray("banner_pos_id");
        // The old banner is destroyed before the bounds check, so running out of ids leaves no
        // stale banner. With two ids: show(0) fails, show(1) fails, show(2) destroys the second
        // banner, finds 2 >= length 2 and sends the no-data event.
        if (owner.mBannerAd != null) {
            owner.mBannerAd.destroyAd();
            owner.mBannerAd = null;
        }
        if (ids == null || ids.length() <= idIndex) {
            owner._iAdListeners.sendEvent("Banner广告暂无数据");
            return;
        }
        BannerAd bannerAd = new BannerAd(activity, ids.optString(idIndex));
        owner.mBannerAd = bannerAd;
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow() {
                // The container is made visible only on show, not on load; onAdClose sets it
                // INVISIBLE, which keeps its space in the layout.
                owner.bannerContainer.setVisibility(View.VISIBLE);
                owner._iAdListeners.sendEvent("Banner广告展示成功");
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AdLog.log(AdConfig2.logTags.adName, "Banner广告失败 code=" + code + " msg=" + msg);
                show(idIndex + 1);
            }

            @Override
            public void onAdClick() {
                owner._iAdListeners.sendEvent("Banner广告点击");
            }

            @Override
            public void onAdClose() {
                owner.bannerContainer.setVisibility(View.INVISIBLE);
            }
        });
        // Clears the previous attempt's view so only the banner now loading sits in the container.
        owner.bannerContainer.removeAllViews();
        owner.bannerContainer.addView(bannerAd.getAdView());
        bannerAd.loadAd();
    }
}
