// Stand-in for the mobad SDK (not rebuilt): a banner whose view is a plain coloured strip.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends StandInAd {
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        super(activity, posId);
        view = plainView("Banner " + posId);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    @Override
    void loaded() {
        listener.onAdReady();
        listener.onAdShow();
    }

    @Override
    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    /** The stand-in's own close button. */
    public void close() {
        removeView();
        listener.onAdClose();
    }
}
