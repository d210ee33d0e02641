package app.ad.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ad.sdk.units.nativead.NativeLayouts;

import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.squareup.picasso.Transformation;
import com.velsavex.ad.oppo.OppoAd;

/**
 * One native interstitial id of OppoAd.nativeInterstitialList. A shown interstitial is the layout
 * NativeLayouts.native_interstitial laid over the game in OppoAd's overlay.
 */
public class NativeInterstitial {
    public static Activity activity;
    /** The interstitial layout last laid over the game. */
    public static View rootView;

    public final OppoAd oppoAd;
    /** The interstitial's place in OppoAd.nativeInterstitialList; a retry asks for the one after it. */
    public final int retryCount;
    public final NativeAdvanceAd nativeAd;
    public INativeAdvanceData adData;
    /** Set when the load is a preload: a loaded ad is kept for the next show. */
    public boolean isPreload = false;
    /** A loaded ad waits to be shown. */
    public boolean isLoaded = false;
    public View contentView;
    public final NativeInterstitialCloseListener closeListener = new NativeInterstitialCloseListener(this);

    public NativeInterstitial(OppoAd oppoAd, Activity activity, String adId, int index) {
        NativeInterstitial.activity = activity;
        this.oppoAd = oppoAd;
        this.retryCount = index;
        nativeAd = new NativeAdvanceAd(activity, adId, new NativeInterstitialLoadListener(this));
    }

    /** Lays a new interstitial layout over the game, in place of the last one. */
    public static void prepareViews(NativeInterstitial interstitial) {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        ViewGroup overlay = interstitial.oppoAd.rootContainer;
        rootView = LayoutInflater.from(activity).inflate(NativeLayouts.native_interstitial, overlay, false);
        overlay.addView(rootView);
        interstitial.contentView = rootView.findViewById(NativeAdResources.native_layout);
    }

    /** Lets the ad go and takes the layout off the game. */
    public void clearAd() {
        if (adData != null) {
            adData.release();
        }
        adData = null;
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public class RoundCornerTransform implements Transformation {
        private final int radius;

        public RoundCornerTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return NativeBanner.roundCorners(source, radius);
        }

        @Override
        public String key() {
            return "round" + radius;
        }
    }
}
