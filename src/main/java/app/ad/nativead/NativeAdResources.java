/*
 * Copies view ids from the generated R.id class into constants read by the native ad code.
 * NativeInterstitial.prepareViews, for one, finds its content view through native_layout.
 */
package app.ad.nativead;

import com.velsavex.ad.R;

/**
 * The view ids of the native banner, native interstitial and privacy dialog layouts.
 */
public final class NativeAdResources {
    /**
     * Each constant equals the R.id value of the same name, so renaming an id in the layouts means
     * changing it here too.
     */
    public static final int native_banner_layout = R.id.native_banner_layout;
    public static final int native_banner_layout1 = R.id.native_banner_layout1;
    public static final int native_banner_icon1 = R.id.native_banner_icon1;
    public static final int native_banner_title1 = R.id.native_banner_title1;
    public static final int native_banner_desc1 = R.id.native_banner_desc1;
    public static final int native_banner_but1 = R.id.native_banner_but1;
    public static final int native_banner_close1 = R.id.native_banner_close1;
    public static final int native_ad_container = R.id.native_ad_container;
    /**
     * NativeInterstitial.prepareViews looks this id up in its inflated layout and keeps the view
     * as contentView.
     */
    public static final int native_layout = R.id.native_layout;
    public static final int native_icon = R.id.native_icon;
    public static final int native_ad = R.id.native_ad;
    public static final int apptitle = R.id.apptitle;
    public static final int appdesc = R.id.appdesc;
    public static final int native_but = R.id.native_but;
    public static final int native_close = R.id.native_close;
    public static final int text5 = R.id.text5;
    public static final int dialog_no = R.id.dialog_no;
    public static final int dialog_yes = R.id.dialog_yes;

    private NativeAdResources() {
    }
}
