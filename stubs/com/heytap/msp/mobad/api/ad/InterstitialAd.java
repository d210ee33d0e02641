// Stand-in for the mobad SDK (not rebuilt): an interstitial shown as a plain view over the activity.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends StandInAd {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
        super(activity, posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            showOverActivity("Interstitial " + posId);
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
