/*
 * Wraps one SDK native ad as the app's NativeAdData. It exposes the ad's text, icon and images as
 * AdMaterial lists and converts its image mode to an internal type. bindToMediaView fails unless
 * the container is set, and bindInteractionViews sets it, so that call must come first.
 * bindToMediaView then registers interactions with the media view added, attaches a video listener
 * and places the SDK's ad view in the media view. Show and click events go through
 * interactionListener, which reports them and forwards them to the AdListener. Video events go to
 * the AdCallback given at binding.
 */
package com.ixtavio.mobad.tt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.AdCallback;
import com.ixtavio.mobad.ad.nativead.AdListener;
import com.ixtavio.mobad.ad.nativead.AdMaterial;
import com.ixtavio.mobad.ad.nativead.ImageMaterial;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.service.report.AdReportManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲自渲染广告数据
 */
public final class TtNativeAdData implements NativeAdData {

    /**
     * Every getter reads from this SDK ad without a null check. Only bindToMediaView tests it.
     */
    public TTNativeAd ttNativeAd;
    /**
     * Root layout set by bindInteractionViews. While it is null, bindToMediaView fails and posts
     * an error.
     */
    public FrameLayout container;
    /**
     * Set only after bindToMediaView passes its checks. removeAdView uses it to detach adView.
     */
    public FrameLayout mediaView;
    /**
     * Lets onAdShow report and forward the show only once per instance.
     */
    public boolean showed = false;
    /**
     * False until the first creative click. It is passed negated to reportClick, so only that
     * first click is flagged.
     */
    public boolean clicked = false;
    public AdListener adListener;
    public AdMaterial material;
    /**
     * Stored at the start of bindToMediaView even when binding then fails, so
     * NotifyAdFailedRunnable can read it.
     */
    public AdCallback adCallback;
    public String posId;
    /**
     * Collects the views from every bindInteractionViews call plus the media view. Only the media
     * view is checked for duplicates.
     */
    public List<View> clickViews = new ArrayList<>();

    public TtNativeAdData(TTNativeAd adData, String posId, AdMaterial material) {
        this.ttNativeAd = adData;
        this.material = material;
        this.posId = posId;
    }

    /**
     * Returns whatever callback the last bindToMediaView stored, which may be null.
     */
    public static AdCallback getAdCallback(TtNativeAdData adData) {
        return adData.adCallback;
    }

    /**
     * Both registerViewForInteraction calls share this one listener, so clicks from either
     * registration update the same flags.
     */
    public TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
            LogTool.log("TTNativeAdData", "TTNativeAdData onAdCreativeClick");
            // The last argument is true only until the line below sets clicked, so repeat clicks
            // are reported as not first.
            AdReportManager.getInstance().reportClick(posId, "pangolin", InteractionTypeMapper.getClickType(ad.getInteractionType()),
                    InteractionTypeMapper.getClickTarget(ad.getInteractionType()), !clicked);
            clicked = true;
            if (adListener != null) {
                if (view != null) {
                    // When a view is given, the AdListener is called on that view's main looper.
                    // It is checked again there because setAdListener(null) can clear it before
                    // the post runs. Without a view, it is called on the current thread.
                    new Handler(
                            view.getContext().getMainLooper()
                    ).post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdClick();
                            }
                        }
                    });
                } else {
                    adListener.onAdClick();
                }
            }
        }

        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
            // This event is only logged. Clicks are reported and forwarded from onAdCreativeClick.
            LogTool.log("TTNativeAdData", "TTNativeAdData onAdClicked");
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
            LogTool.log("TTNativeAdData", "TTNativeAdData onAdShow");
            // Inside this block !showed is always true, so the show is reported as first. Later
            // onAdShow calls only log.
            if (!showed) {
                AdReportManager.getInstance().reportShow(posId, "pangolin", !showed);
                showed = true;
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }
        }
    };

    /**
     * 获取标题
     */
    @Override
    public String getTitle() {
        return ttNativeAd.getTitle();
    }

    /**
     * 获取描述
     */
    @Override
    public String getDescription() {
        return ttNativeAd.getDescription();
    }

    /**
     * 获取icon图片
     */
    @Override
    public List<AdMaterial> getIcons() {
        // The list is built once and cached. If the SDK ad has no icon, icons stays null and the
        // SDK is asked again on the next call.
        if (icons != null) {
            return icons;
        }
        if (ttNativeAd.getIcon() != null) {
            icons = new ArrayList<>();
            icons.add(new ImageMaterial(ttNativeAd.getIcon().getImageUrl(), ""));
        }
        return icons;
    }

    @Override
    public String getBrandName() {
        return "";
    }

    /**
     * Caches filled lazily by getImages and getIcons. Null means not built yet, or the SDK had no
     * data.
     */
    public List<AdMaterial> images;
    public List<AdMaterial> icons;

    /**
     * 获取广告图片
     */
    @Override
    public List<AdMaterial> getImages() {
        // Same caching as getIcons. A null SDK list returns null and is tried again next time; an
        // empty SDK list is cached as an empty result.
        if (images != null) {
            return images;
        }
        List<TTImage> data = ttNativeAd.getImageList();
        if (data != null) {
            images = new ArrayList<>();
            for(TTImage image : data) {
                images.add(new ImageMaterial(image.getImageUrl(), ""));
            }
        }

        return images;
    }

    @Override
    public AdMaterial getMaterial() {
        return material;
    }

    /**
     * 将穿山甲的图片模式转换为内部图片类型
     */
    @Override
    public int getImageType() {
        // Converts the SDK image mode to an internal code. For example, mode 3 returns 6 and mode
        // 5 returns 13. Any other mode, such as 1, returns 0.
        switch (ttNativeAd.getImageMode()) {
            case 5:
                return 13;
            case 4:
                return 8;
            case 2:
                return 7;
            case 3:
                return 6;
            default:
                return 0;
        }
    }

    @Override
    public String getButtonText() {
        return ttNativeAd.getButtonText();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void removeAdView() {
        // Does nothing until bindToMediaView has set both mediaView and adView.
        if(mediaView != null && adView != null){
            mediaView.removeView(adView);
        }
    }

    /**
     * 绑定到mediaView
     */
    @Override
    public void bindToMediaView(Context context, FrameLayout mediaView, AdCallback adCallback) {
        // Stored before the checks so the posted failure can reach it through getAdCallback.
        this.adCallback = adCallback;
        // With no container from bindInteractionViews, nothing is bound. The error with code 10210
        // is posted to the main looper only when a callback was given.
        if (mediaView == null || container == null) {
            LogTool.log("TTNativeAdData", "notifyOnAdFailed code=10210,msg=" + "MediaView constainer is null");
            if (this.adCallback != null) {
                new Handler(Looper.getMainLooper()).post(new NotifyAdFailedRunnable(this, "MediaView constainer is null"));
            }
            return;
        }
        // A native ad that is not a feed ad returns here with no error, leaving mediaView unset
        // and no ad view added.
        if (ttNativeAd == null || !(ttNativeAd instanceof TTFeedAd))
            return;
        // The media view joins the click views once. Then the container is registered again with
        // the merged list as both click and creative views.
        if (clickViews != null) {
            if (!clickViews.contains(mediaView)) {
                clickViews.add(mediaView);
            }
            ttNativeAd.registerViewForInteraction(container, clickViews, clickViews, interactionListener);
        }
        // Assigned only after the checks above, so a failed bind keeps the previous mediaView.
        this.mediaView = mediaView;
        ((TTFeedAd) ttNativeAd).setVideoAdListener(new TTFeedAd.VideoAdListener() {

            /**
             * 开始播放
             *
             * @param ad 广告物料数据
             */
            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoAdStartPlay");
                if (TtNativeAdData.this.adCallback != null) {
                    // The video handlers read adCallback when each event arrives, so a later
                    // bindToMediaView with another callback redirects them.
                    TtNativeAdData.this.adCallback.onVideoStart();
                }
            }

            /**
             * 暂停播放
             *
             * @param ad 广告物料数据
             */
            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoAdPaused");
            }

            /**
             * 继续播放
             *
             * @param ad 广告物料数据
             */
            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoAdContinuePlay");
            }

            /**
             * 播放进度回调
             */
            @Override
            public void onProgressUpdate(long current, long duration) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onProgressUpdate");
            }

            /**
             * 播放完毕
             *
             * @param ad 广告物料数据
             */
            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoAdComplete");
                if (TtNativeAdData.this.adCallback != null) {
                    TtNativeAdData.this.adCallback.onVideoComplete();
                }
            }

            /**
             * 视频播放出现错误
             */
            @Override
            public void onVideoError(int errCode, int errExtra) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoError");
                if (TtNativeAdData.this.adCallback != null) {
                    // The mapped code is used both as the callback code and inside the message,
                    // with errExtra appended as the detail.
                    TtNativeAdData.this.adCallback.onError(ErrorCodeMapper.mapErrorCode(errCode),
                            "tt errorCode:" + ErrorCodeMapper.mapErrorCode(errCode) + ",error msg:" + errExtra);
                }
            }

            /**
             * 视频加载回调
             *
             * @param ad 广告物料数据
             */
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                LogTool.log("TTNativeAdData", "TTNativeAdData onVideoLoad");
            }
        });
        // Moves the SDK's view into mediaView. A view with no parent is added after mediaView is
        // cleared. A view under another parent is detached first. A view already inside mediaView
        // is left as it is.
        adView = ttNativeAd.getAdView();
        if (adView != null) {
            if (adView.getParent() == null) {
                mediaView.removeAllViews();
                mediaView.addView(adView);

            } else if (mediaView != adView.getParent()) {
                ((ViewGroup)adView.getParent()).removeView(adView);
                mediaView.removeAllViews();
                mediaView.addView(adView);
            }
        }
    }

    /**
     * The last ad view taken from the SDK; removeAdView detaches it from mediaView.
     */
    public View adView;

    /**
     * 绑定到views
     * @param container  根布局
     * @param clickViews 点击区域
     */
    @Override
    public void bindInteractionViews(Context context, FrameLayout container, List<View> clickViews) {
        // A null container or list skips binding entirely, leaving the earlier views and container
        // in place.
        if (container == null || clickViews == null) {
            return;
        }
        LogTool.log("TTNativeAdData", "bind to view");
        // Views are appended, so repeated calls add up. The registration below uses only the list
        // passed in, while bindToMediaView later registers the whole accumulated list.
        this.clickViews.addAll(clickViews);
        this.container = container;
        ttNativeAd.registerViewForInteraction(container, clickViews, clickViews, interactionListener);
    }

    @Override
    public void setAdListener(AdListener adListener) {
        // May be null. onAdShow and both click paths check it before calling.
        this.adListener = adListener;
    }
}
