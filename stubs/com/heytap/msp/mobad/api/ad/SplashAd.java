// Stand-in for the mobad SDK (not rebuilt): a portrait splash. It loads when made; a plain view with
// the title shows over the activity until its own skip(); an empty slot id fails.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd extends StandInAd {
    private final ISplashAdListener listener;
    private final SplashAdParams params;

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        super(activity, posId);
        this.listener = listener;
        this.params = params;
        loadAd();
    }

    @Override
    void loaded() {
        showOverActivity(params.title + "\n" + params.desc);
        listener.onAdShow();
        listener.onAdShow(posId);
    }

    @Override
    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
        listener.onAdFailed(msg);
    }

    @Override
    public void click() {
        listener.onAdClick();
    }

    /** The stand-in's own skip button: the splash ends. */
    public void skip() {
        removeView();
        listener.onAdDismissed();
    }
}
