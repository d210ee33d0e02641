/*
 * Renders a loaded native interstitial after a 120 ms pause. It prepares the views, fills the main
 * image or icon, the logo, title, description and button text from adData, and registers a
 * listener that keeps OppoAd's isShowInterstitial in step with the ad's events. It then binds the
 * ad to its container. It relies on adData having been set by the load listener and on
 * prepareViews building contentView and the static rootView. Any exception in these steps asks
 * OppoAd for another show attempt with retryCount plus one.
 */
package app.ad.nativead;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velsavex.configs.AdEventConfig;

import java.util.ArrayList;
import java.util.List;

public class NativeInterstitialShower implements Runnable {
    public final NativeInterstitial interstitial;

    public NativeInterstitialShower(NativeInterstitial nativeInterstitial) {
        this.interstitial = nativeInterstitial;
    }

    @Override
    public void run() {
        try {
            // The sleep runs on whichever thread runs this Runnable; from the load listener that
            // is the UI thread. An InterruptedException falls into the catch and triggers the
            // retry.
            Thread.sleep(120);
            NativeInterstitial.prepareViews(this.interstitial);
            // isLoaded is cleared once rendering starts, so the ad counts as used even if a later
            // step throws.
            this.interstitial.isLoaded = false;
            // The close button gets closeListener through the static rootView.
            NativeInterstitial.rootView.findViewById(NativeAdResources.native_close).setOnClickListener(this.interstitial.closeListener);
            if (this.interstitial.contentView != null) {
                this.interstitial.contentView.setVisibility(View.VISIBLE);
            }
            RequestCreator creator;
            String url;
            // Prefer the first image, fall back to the icon
            if (this.interstitial.adData.getImgFiles() == null || this.interstitial.adData.getImgFiles().size() <= 0) {
                // url starts empty so that it still has a value for the logo failure event when
                // the ad has neither images nor icons.
                url = "";
                if (this.interstitial.adData.getIconFiles() != null && this.interstitial.adData.getIconFiles().size() > 0) {
                    url = this.interstitial.adData.getIconFiles().get(0).getUrl();
                    // The same usable-URL test as the banner applies: the URL must be non-null,
                    // non-empty and contain "http". A failing URL sends an event and leaves
                    // native_icon unchanged.
                    if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                        // The interstitial uses a corner radius of 0, unlike the banner's 15, and
                        // both branches load into native_icon.
                        creator = Picasso.with(NativeInterstitial.activity).load(url).transform(this.interstitial.new RoundCornerTransform(0));
                        creator.into((ImageView) this.interstitial.contentView.findViewById(NativeAdResources.native_icon));
                    } else {
                        this.interstitial.oppoAd._iAdListeners.sendEvent("原生插屏广告图片加载失败 ：URL:" + url);
                    }
                }
            } else {
                url = this.interstitial.adData.getImgFiles().get(0).getUrl();
                if (url != null && !url.equals("") && url.indexOf("http") > -1) {
                    creator = Picasso.with(NativeInterstitial.activity).load(url).transform(this.interstitial.new RoundCornerTransform(0));
                    creator.into((ImageView) this.interstitial.contentView.findViewById(NativeAdResources.native_icon));
                } else {
                    this.interstitial.oppoAd._iAdListeners.sendEvent("原生插屏广告图片加载失败 ：URL:" + url);
                }
            }
            INativeAdFile logoFile = this.interstitial.adData.getLogoFile();
            if (logoFile == null || logoFile.getUrl() == null || logoFile.getUrl().equals("") || logoFile.getUrl().indexOf("http") <= -1) {
                this.interstitial.oppoAd._iAdListeners.sendEvent("原生插屏广告图片加载失败 ：URL:" + url);
            } else {
                // The logo is loaded without a transform into the native_ad view.
                Picasso.with(NativeInterstitial.activity).load(logoFile.getUrl()).into((ImageView) this.interstitial.contentView.findViewById(NativeAdResources.native_ad));
            }
            TextView textView = (TextView) NativeInterstitial.rootView.findViewById(NativeAdResources.appdesc);
            // A null description or title becomes an empty string. A null button text becomes a
            // fixed default label.
            String desc = this.interstitial.adData.getDesc() == null ? "" : this.interstitial.adData.getDesc();
            textView.setText(desc);
            ((TextView) NativeInterstitial.rootView.findViewById(NativeAdResources.apptitle)).setText(this.interstitial.adData.getTitle() != null ? this.interstitial.adData.getTitle() : "");
            ((TextView) NativeInterstitial.rootView.findViewById(NativeAdResources.native_but)).setText(this.interstitial.adData.getClickBnText() == null ? "免费下载" : this.interstitial.adData.getClickBnText());
            // onClick sends the click event and clears the ad only when adData is still set, but
            // it always increments interstitialcount and clears isShowInterstitial. onError only
            // clears the flag and reports the error, and onShow sets the flag.
            this.interstitial.adData.setInteractListener(new INativeAdvanceInteractListener() {
                @Override
                public void onClick() {
                    AdLog.log(AdConfig2.logTags.adName, "原生插屏广告点击");
                    if (NativeInterstitialShower.this.interstitial.adData != null) {
                        NativeInterstitialShower.this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_click_success);
                        NativeInterstitialShower.this.interstitial.clearAd();
                    }
                    NativeInterstitialShower.this.interstitial.oppoAd.interstitialcount++;
                    NativeInterstitialShower.this.interstitial.oppoAd.isShowInterstitial = false;
                }

                @Override
                public void onError(int code, String msg) {
                    NativeInterstitialShower.this.interstitial.oppoAd.isShowInterstitial = false;
                    NativeInterstitialShower.this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_show_error + "code+" + code + "msg=" + msg);
                }

                @Override
                public void onShow() {
                    NativeInterstitialShower.this.interstitial.oppoAd.isShowInterstitial = true;
                    NativeInterstitialShower.this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_show_success);
                }
            });
            // The flag is raised before bindToView. While it is set and the config flag is on, the
            // banner load listener hides banners instead of rendering them.
            this.interstitial.oppoAd.isShowInterstitial = true;
            if (AdConfig2.getFlag("isInterstitalhideBanner")) {
                this.interstitial.oppoAd.hideBanner();
            }
            NativeAdvanceContainer nativeAdvanceContainer = (NativeAdvanceContainer) NativeInterstitial.rootView.findViewById(NativeAdResources.native_ad_container);
            // Views that react to clicks on the ad
            List arrayList = new ArrayList();
            // The icon, the button and the layout are registered as click targets. The close
            // button is not included.
            arrayList.add(NativeInterstitial.rootView.findViewById(NativeAdResources.native_icon));
            arrayList.add(NativeInterstitial.rootView.findViewById(NativeAdResources.native_but));
            arrayList.add(NativeInterstitial.rootView.findViewById(NativeAdResources.native_layout));
            this.interstitial.adData.bindToView(NativeInterstitial.activity, nativeAdvanceContainer, arrayList);
        } catch (Exception e) {
            // The retry always goes through the show entry point, whatever isPreload is, and
            // adData is left in place.
            this.interstitial.oppoAd.showNativeInterstitialAd(this.interstitial.retryCount + 1);
            this.interstitial.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_intersititial_show_error + "内部代码抛出异常：" + e.getMessage());
            AdLog.log(AdConfig2.logTags.adName, "原生插屏广告加载异常:  error=null");
        }
    }
}
