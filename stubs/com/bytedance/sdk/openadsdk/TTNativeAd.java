// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a self-rendered ad's data (title, text, images of the bundled placeholder art, a purple
// ad view). Views registered for interaction report clicks (creative views as creative clicks),
// and the container reports the show once it is in a window.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    /** Image mode of one large image. */
    public static final int IMAGE_MODE_LARGE = 3;

    protected final Context context;
    private final String title;
    private View adView;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    TTNativeAd(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "A plain ad of the stand-in SDK";
    }

    public String getButtonText() {
        return "Open";
    }

    public TTImage getIcon() {
        return new TTImage(TTAdNative.IMAGE_URL);
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(TTAdNative.IMAGE_URL));
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_LANDING_PAGE;
    }

    public View getAdView() {
        if (adView == null) {
            adView = TTAdNative.plainView(context, title, Color.rgb(110, 50, 160));
        }
        return adView;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTNativeAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTNativeAd.this);
                }
            });
        }
        TTAdNative.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
