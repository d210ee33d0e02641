package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One loaded feed ad: its texts and images for the caller's own layout, and the binding of that
 * layout (bindInteractionViews first, then bindToMediaView) so that shows and clicks are counted.
 */
public interface NativeAdData {
    String getTitle();

    String getDescription();

    List<AdMaterial> getIcons();

    String getBrandName();

    List<AdMaterial> getImages();

    /** The network's logo. */
    AdMaterial getMaterial();

    /** 6 one large image, 7 a small image, 8 a group of images, 13 a video, 0 other. */
    int getImageType();

    String getButtonText();

    boolean isValid();

    void removeAdView();

    void bindToMediaView(Context context, FrameLayout mediaView, AdCallback adCallback);

    void bindInteractionViews(Context context, FrameLayout container, List<View> clickViews);

    void setAdListener(AdListener adListener);
}
