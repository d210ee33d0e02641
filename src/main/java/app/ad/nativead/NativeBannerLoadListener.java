/*
 * Receives the ad SDK's load results for one native banner request and turns them into a visible
 * banner on the NativeBanner host, using the host's views, flags and retry count. On failure it
 * clears the showing flags and asks OppoAd for another attempt with retryCount plus one. On
 * success it waits 120 ms, rebuilds the banner views, fills the image, title, description and
 * button text from the first ad, attaches an interaction listener, reports exposure and binds the
 * ad to its container. An exception while rendering drops the ad data and takes the same retry
 * path as a load failure.
 */
package app.ad.nativead;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ad.sdk.config.AdConfig2;
import ad.sdk.log.AdLog;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.velsavex.ad.oppo.OppoAd;
import com.velsavex.configs.AdEventConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to one host and one ad id. The id appears only in logs and events, while
 * height, width and retryCount are read from the host each time a callback runs, so they reflect
 * the host's values at that moment.
 */
public class NativeBannerLoadListener implements INativeAdvanceLoadListener {
    public final String adId;
    public final NativeBanner host;

    public NativeBannerLoadListener(NativeBanner nativeBanner, String adId) {
        this.host = nativeBanner;
        this.adId = adId;
    }

    @Override
    public void onAdFailed(int code, String msg) {
        // The logged attempt number is retryCount plus one, the same value passed to the retry
        // below; for example, a retryCount of 0 logs "1".
        AdLog.log(AdConfig2.logTags.adName, (this.host.retryCount + 1) + "onAdFailed=原生Banner广告失败;广告id=" + this.adId + "errorcode=" + code + " #errmsg=" + msg);
        OppoAd oppoAd = this.host.oppoAd;
        // All three showing flags are cleared before showNativeBannerAd is called, so the retry
        // starts from a not-showing state.
        oppoAd.isShowBanner = false;
        oppoAd.bool = false;
        this.host.isBannerShown = false;
        // Retry with the next ad slot
        oppoAd.showNativeBannerAd(this.host.height, this.host.width, this.host.retryCount + 1);
        // The error event is sent only after showNativeBannerAd has returned.
        this.host.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_banner_request_error + "errorcode=" + code + " #errmsg=" + msg);
    }

    @Override
    public void onAdSuccess(final List<INativeAdvanceData> list) {
        // Render the banner shortly after loading has finished
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the config flag is on and an interstitial is marked as showing, the
                    // banner is hidden and this load's list is dropped without rendering or
                    // retrying.
                    if (AdConfig2.getFlag("isInterstitalhideBanner") && NativeBannerLoadListener.this.host.oppoAd.isShowInterstitial) {
                        NativeBannerLoadListener.this.host.oppoAd.hideBanner();
                        return;
                    }
                    AdLog.log(AdConfig2.logTags.adName, "banner11111111111111");
                    // Every banner is hidden before this one's views are built, so the new one stays up.
                    NativeBannerLoadListener.this.host.oppoAd.hideBanner();
                    // The views are rebuilt before the list is checked. A null or empty list
                    // therefore leaves freshly built but unfilled views, and the default banner
                    // stays up.
                    NativeBanner.initBannerViews(NativeBannerLoadListener.this.host, NativeBannerLoadListener.this.host.height);
                    AdLog.log(AdConfig2.logTags.adName, "banner222222222222222222");
                    if (list != null && list.size() > 0) {
                        // Only a non-empty list hides the default banner and forces bannerView to
                        // VISIBLE.
                        NativeBannerLoadListener.this.host.oppoAd.hideDefaultBanner();
                        if (NativeBannerLoadListener.this.host.bannerView != null && NativeBannerLoadListener.this.host.bannerView.getVisibility() != View.VISIBLE) {
                            NativeBannerLoadListener.this.host.bannerView.setVisibility(View.VISIBLE);
                        }
                        AdLog.log(AdConfig2.logTags.adName, "banner333333333333333333");
                        // Only the first ad is used. If it is null or isAdValid() is false,
                        // nothing below runs, and isShowBanner and isBannerShown keep their
                        // earlier values.
                        NativeBannerLoadListener.this.host.adData = list.get(0);
                        if (NativeBannerLoadListener.this.host.adData != null && NativeBannerLoadListener.this.host.adData.isAdValid()) {
                            RequestCreator creator;
                            // Prefer the icon, fall back to the first image
                            if (NativeBannerLoadListener.this.host.adData.getIconFiles() == null || NativeBannerLoadListener.this.host.adData.getIconFiles().size() <= 0) {
                                if (NativeBannerLoadListener.this.host.adData.getImgFiles() != null && NativeBannerLoadListener.this.host.adData.getImgFiles().size() > 0) {
                                    String url = NativeBannerLoadListener.this.host.adData.getImgFiles().get(0).getUrl();
                                    // A URL is used only if it is non-null, non-empty and contains
                                    // "http" somewhere. For example, "//cdn/x.png" fails this
                                    // test, so only an event is sent and the icon view keeps
                                    // whatever it showed before.
                                    if (url == null || url.equals("") || url.indexOf("http") <= -1) {
                                        NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent("原生Banner广告图片加载失败 ：adId +" + NativeBannerLoadListener.this.adId + "+URL" + url);
                                    } else {
                                        // Picasso loads the image asynchronously with 15 passed to
                                        // RoundCornerTransform. Both branches load into the same
                                        // native_banner_icon1 view.
                                        creator = Picasso.with(NativeBannerLoadListener.this.host.context).load(url).transform(NativeBannerLoadListener.this.host.new RoundCornerTransform(15));
                                        creator.into((ImageView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_icon1));
                                    }
                                }
                            } else {
                                String url = NativeBannerLoadListener.this.host.adData.getIconFiles().get(0).getUrl();
                                if (url == null || url.equals("") || url.indexOf("http") <= -1) {
                                    NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent("原生Banner广告ICON加载失败 ：adId +" + NativeBannerLoadListener.this.adId + "+URL" + url);
                                } else {
                                    creator = Picasso.with(NativeBannerLoadListener.this.host.context).load(url).transform(NativeBannerLoadListener.this.host.new RoundCornerTransform(15));
                                    creator.into((ImageView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_icon1));
                                }
                            }
                            // The close button is stored on the host and shown whether or not an
                            // image URL passed the check.
                            NativeBannerLoadListener.this.host.closeButton = (ImageView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_close1);
                            NativeBannerLoadListener.this.host.closeButton.setVisibility(View.VISIBLE);
                            TextView textView = (TextView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_desc1);
                            // A null description or title becomes an empty string. A null button
                            // text becomes a fixed default label.
                            String desc = (NativeBannerLoadListener.this.host.adData.getDesc() == null ? "" : NativeBannerLoadListener.this.host.adData.getDesc());
                            textView.setText(desc);
                            ((TextView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_title1)).setText(NativeBannerLoadListener.this.host.adData.getTitle() != null ? NativeBannerLoadListener.this.host.adData.getTitle() : "");
                            ((TextView) NativeBannerLoadListener.this.host.bannerView.findViewById(NativeAdResources.native_banner_but1)).setText(NativeBannerLoadListener.this.host.adData.getClickBnText() == null ? "免费下载" : NativeBannerLoadListener.this.host.adData.getClickBnText());
                            // isShowBanner is set here, before the SDK reports onShow, which sets
                            // it again.
                            NativeBannerLoadListener.this.host.oppoAd.isShowBanner = true;
                            AdLog.log(AdConfig2.logTags.adName, "banner广告成功：" + NativeBannerLoadListener.this.adId + " #广告名称=" + NativeBannerLoadListener.this.host.adData.getTitle());
                            // A click ends this banner by clearing the host's ad, its data and
                            // both showing flags. onError clears only the data and the flags and
                            // does not call clearAd or request another ad.
                            NativeBannerLoadListener.this.host.adData.setInteractListener(new INativeAdvanceInteractListener() {
                                @Override
                                public void onClick() {
                                    AdLog.log(AdConfig2.logTags.adName, "原生Banner广告点击");
                                    NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_banner_click_success);
                                    NativeBannerLoadListener.this.host.clearAd();
                                    NativeBannerLoadListener.this.host.adData = null;
                                    NativeBannerLoadListener.this.host.oppoAd.isShowBanner = false;
                                    NativeBannerLoadListener.this.host.isBannerShown = false;
                                }

                                @Override
                                public void onShow() {
                                    NativeBannerLoadListener.this.host.oppoAd.isShowBanner = true;
                                    NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_banner_show_success);
                                    AdLog.log(AdConfig2.logTags.adName, "原生Banner广告展示");
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    NativeBannerLoadListener.this.host.adData = null;
                                    NativeBannerLoadListener.this.host.oppoAd.isShowBanner = false;
                                    NativeBannerLoadListener.this.host.isBannerShown = false;
                                    NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_banner_request_error + "code:" + code + ",msg:" + msg);
                                    AdLog.log(AdConfig2.logTags.adName, "onError=原生广告出错，ret:" + code + ",msg:" + msg);
                                }
                            });
                            // This lookup and those below go through the static
                            // NativeBanner.rootView rather than host.bannerView.
                            NativeBanner.rootView.findViewById(NativeAdResources.native_banner_close1).setOnClickListener(NativeBannerLoadListener.this.host.closeListener);
                            NativeAdvanceContainer nativeAdvanceContainer = (NativeAdvanceContainer) NativeBanner.rootView.findViewById(NativeAdResources.native_banner_layout1);
                            // Views that react to clicks on the ad
                            List arrayList = new ArrayList();
                            // The outer layout, the icon and the button are registered as click
                            // targets. The close button is not in this list and keeps
                            // closeListener.
                            arrayList.add(NativeBanner.rootView.findViewById(NativeAdResources.native_banner_layout));
                            arrayList.add(NativeBanner.rootView.findViewById(NativeAdResources.native_banner_icon1));
                            arrayList.add(NativeBanner.rootView.findViewById(NativeAdResources.native_banner_but1));
                            AdLog.log(AdConfig2.logTags.adName, "showNativeAd:展示成功");
                            // The banner is marked shown and exposure is reported before
                            // bindToView runs. If bindToView throws, the catch below retries after
                            // exposure has already been reported.
                            NativeBannerLoadListener.this.host.isBannerShown = true;
                            NativeBannerLoadListener.this.host.reportExposure(NativeBannerLoadListener.this.host.height, NativeBannerLoadListener.this.host.width);
                            NativeBannerLoadListener.this.host.adData.bindToView(NativeBannerLoadListener.this.host.context, nativeAdvanceContainer, arrayList);
                        }
                    }
                } catch (Exception e) {
                    // Unlike onAdFailed, this path leaves isShowBanner and isBannerShown as they
                    // were. It only drops adData, requests the next attempt with retryCount plus
                    // one and sends a show-error event.
                    NativeBannerLoadListener.this.host.adData = null;
                    NativeBannerLoadListener.this.host.oppoAd.showNativeBannerAd(NativeBannerLoadListener.this.host.height, NativeBannerLoadListener.this.host.width, NativeBannerLoadListener.this.host.retryCount + 1);
                    NativeBannerLoadListener.this.host.oppoAd._iAdListeners.sendEvent(AdEventConfig.native_banner_show_error + "内部代码异常" + e.getMessage());
                }
            }
        }, 120);
    }
}
