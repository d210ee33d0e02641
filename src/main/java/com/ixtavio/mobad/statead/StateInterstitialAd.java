package com.ixtavio.mobad.statead;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialAdListener;

import java.util.concurrent.Callable;

/**
 * The life cycle of an interstitial ad that an adapter drives, with the state numbers of
 * StatAdBase: 1 load failed, 2 loaded, 3 shown, 5 ended (closed or destroyed).
 */
public abstract class StateInterstitialAd implements InterstitialAd {
    private static final String TAG = "StateInterstitialAd";

    private final InterstitialAdListener listener;
    private volatile int state = StatAdBase.STATE_NEW;

    /** adParam is the adapter's own value (Pangolin's 600000); nothing here reads it. */
    protected StateInterstitialAd(int adParam, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * A load succeeded: runs the adapter's setup (on the caller's thread, the main one), then the
     * ad is ready and the listener is told. An ended ad stays ended; a setup that answers false
     * leaves the ad not loaded, one that throws fails the load.
     */
    public void executeCallable(Callable setup) {
        if (state == StatAdBase.STATE_ENDED) {
            return;
        }
        try {
            if (Boolean.FALSE.equals(setup.call())) {
                return;
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "load setup failed", e);
            failWithCode(-1, "load setup failed: " + e);
            return;
        }
        state = StatAdBase.STATE_LOADED;
        if (listener != null) {
            listener.onAdReady();
        }
    }

    public void failWithCode(int code, String msg) {
        state = StatAdBase.STATE_FAILED;
        if (listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    public void runShowAction() {
        state = StatAdBase.STATE_SHOWN;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void runClickAction() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public void onDismiss() {
        state = StatAdBase.STATE_ENDED;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void destroy() {
        state = StatAdBase.STATE_ENDED;
    }
}
