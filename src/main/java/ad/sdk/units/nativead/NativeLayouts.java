/*
 * Maps the plug-in's layout resources to the names its views inflate; NativeBanner and
 * NativeInterstitial read native_banner and native_interstitial here.
 */
package ad.sdk.units.nativead;

import com.velsavex.ad.R;

/**
 * The ad plug-in's layouts.
 */
public final class NativeLayouts {
    public static final int welcome_layout = R.layout.ad_welcome;
    public static final int ysxy_layout = R.layout.ad_privacy_dialog;
    public static final int native_banner = R.layout.ad_native_banner;
    public static final int native_interstitial = R.layout.ad_native_interstitial;

    private NativeLayouts() {
    }
}
