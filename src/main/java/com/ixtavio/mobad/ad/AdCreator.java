/*
 * Declares what each ad network adapter provides: init with the app's ids, a manifest check that
 * answers through ProviderCheckResult, release, and one factory per ad kind. Each factory takes
 * the caller's listener, which hears that ad's events.
 */
package com.ixtavio.mobad.ad;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;
import com.ixtavio.mobad.ad.nativead.NativeTemplateAd;
import com.ixtavio.mobad.ad.nativead.NativeTemplateConfig;
import com.ixtavio.mobad.ad.nativead.NativeTemplateListener;
import com.ixtavio.mobad.ad.reward.AdEventListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;
import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.AdParams;
import com.ixtavio.mobad.ad.splash.SplashAd;

/**
 * One ad network's maker of ads: the caller inits it once, checks the app's manifest, then creates
 * each kind of ad. A create call answers null where the network can't make that ad.
 */
public interface AdCreator {

    /** Whether the app declares what the network needs; message names what is missing. */
    final class ProviderCheckResult {
        /**
         * When this is false, message tells the caller which declaration to add to the manifest.
         */
        public final boolean passed;
        public final String message;

        public ProviderCheckResult(boolean passed, String message) {
            this.passed = passed;
            this.message = message;
        }
    }

    void init(Context context, String appId, String appName, String nativeCfg, boolean debug);

    /**
     * This may throw IllegalStateException instead of answering, so a caller must catch it as well
     * as read passed.
     */
    ProviderCheckResult checkProviders(Context context) throws IllegalStateException;

    void release();

    /**
     * The isPopWarningDlg flag appears on the splash, interstitial video, reward and banner
     * creators, but not on the plain interstitial or native ones.
     */
    SplashAd createSplashAd(Activity activity, String appKey, String posId, boolean isPopWarningDlg, AdParams splashAdParams, AdListener listener);

    InterstitialAd createInterstitialAd(Activity activity, String appKey, String posId, InterstitialAdListener interstitialAdListener);

    InterstitialVideoAd createInterstitialVideoAd(Activity activity, String appKey, String posId, boolean isPopWarningDlg, InterstitialVideoAdListener listener);

    /**
     * Loaded ads arrive through eventListener as a list of NativeAdData rather than as a returned
     * value.
     */
    NativeAdvanceAd createNativeAdvanceAd(Context context, String appKey, String posId, int width, int height, NativeAdListener eventListener);

    /**
     * Unlike the other creators, this one takes the template config before appKey and posId.
     */
    NativeTemplateAd createNativeTemplateAd(Context context, NativeTemplateConfig nativeTemplateConfig, String appKey, String posId, NativeTemplateListener nativeTemplateListener);

    RewardVideoAd createRewardVideoAd(Context context, String appKey, String posId, boolean isPopWarningDlg, AdEventListener eventListener);

    /**
     * Here the position id is passed as bannerId, where the other creators call it posId.
     */
    BannerAd createBannerAd(Activity activity, String appKey, String bannerId, boolean isPopWarningDlg, BannerAdListener listener);
}
