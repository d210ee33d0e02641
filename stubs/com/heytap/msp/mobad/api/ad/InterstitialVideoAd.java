// Stand-in for the mobad SDK (not rebuilt): an interstitial video shown as a plain view over the activity.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd extends StandInAd {
    private final IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        super(activity, posId);
        this.listener = listener;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            showOverActivity("Interstitial video " + posId);
            listener.onAdShow();
        }
    }

    @Override
    void loaded() {
        listener.onAdReady();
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
