package app.ad.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ad.sdk.config.AdConfig2;
import ad.sdk.units.nativead.NativeLayouts;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.squareup.picasso.Transformation;
import com.velsavex.ad.oppo.OppoAd;

/**
 * One native banner id of OppoAd.bannerList. Every banner shows in one shared slot at the bottom
 * of OppoAd's overlay; a loaded banner fills the layout NativeLayouts.native_banner there.
 */
public class NativeBanner {
    /** The shared slot over the game's view; OppoAd sizes it. */
    public static RelativeLayout container;
    /** The banner layout last filled. */
    public static View rootView;

    public final OppoAd oppoAd;
    public final Activity context;
    public final String adId;
    /** The banner's place in OppoAd.bannerList; a retry asks for the one after it. */
    public final int retryCount;
    /** dp; set by showNativeBannerAd and handed on to a retry. */
    public int height;
    public int width;
    public final NativeAdvanceAd nativeAd;
    public INativeAdvanceData adData;
    public View bannerView;
    /** Shown while a load runs: the slot itself. */
    public View loadingView;
    public ImageView closeButton;
    public boolean isBannerShown = false;

    public final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            oppoAd.isBannerClose = true;
            oppoAd.isShowBanner = false;
            isBannerShown = false;
            clearAd();
            adData = null;
            hide();
        }
    };

    public NativeBanner(OppoAd oppoAd, Activity activity, String adId, int height, int index) {
        this.oppoAd = oppoAd;
        this.context = activity;
        this.adId = adId;
        this.height = height;
        this.width = height;
        this.retryCount = index;
        if (container == null || container.getContext() != activity) {
            container = new RelativeLayout(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ScreenTool.dipToPx(activity, height));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            container.setVisibility(View.GONE);
            oppoAd.rootContainer.addView(container, params);
        }
        loadingView = container;
        nativeAd = new NativeAdvanceAd(activity, adId, new NativeBannerLoadListener(this, adId));
    }

    /** Puts a new banner layout, height dp high and hidden until filled, into the slot. */
    public static void initBannerViews(NativeBanner banner, int height) {
        View view = LayoutInflater.from(banner.context).inflate(NativeLayouts.native_banner, container, false);
        view.getLayoutParams().height = ScreenTool.dipToPx(banner.context, height);
        view.setVisibility(View.GONE);
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        banner.bannerView = view;
        rootView = view;
    }

    /** Sizes the slot to height dp (and width dp in landscape), then shows a banner that has been filled. */
    public void show(int height, int width) {
        sizeSlot(height, width);
        if (isBannerShown && bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        }
    }

    /** Keeps the size in dp and gives it to the shared slot: its height, and its width only in landscape. */
    public void sizeSlot(int height, int width) {
        this.height = height;
        this.width = width;
        if (container != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.height = ScreenTool.dipToPx(context, height);
            if (AdConfig2.logTags.screenOrientation.equals("landscape")) {
                params.width = ScreenTool.dipToPx(context, width);
            }
            container.setLayoutParams(params);
        }
    }

    public void hide() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** Lets the ad go and takes its layout out of the slot. */
    public void clearAd() {
        if (adData != null) {
            adData.release();
        }
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }

    /** Tells the game that the banner shows, and at which size. */
    public void reportExposure(int height, int width) {
        oppoAd._iAdListeners.sendEvent("原生Banner广告曝光:" + adId + " " + height + "x" + width);
    }

    /** A bitmap with corners rounded by radius px; 0 keeps it as it is. */
    static Bitmap roundCorners(Bitmap source, int radius) {
        if (radius <= 0) {
            return source;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        source.recycle();
        return out;
    }

    public class RoundCornerTransform implements Transformation {
        private final int radius;

        public RoundCornerTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return roundCorners(source, radius);
        }

        @Override
        public String key() {
            return "round" + radius;
        }
    }
}
