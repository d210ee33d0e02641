package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.splash.AdListener;
import com.ixtavio.mobad.ad.splash.SplashAd;

/**
 * The life cycle of a splash ad that an adapter drives, with the state numbers of StatAdBase:
 * 1 no ad, 2 loaded, 3 presented, 5 ended (dismissed or destroyed). A splash ends once; after
 * destroy its listener hears nothing more.
 */
public abstract class StatSplashAd implements SplashAd {
    private volatile AdListener listener;
    private volatile int state = StatAdBase.STATE_NEW;

    protected StatSplashAd(AdListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /** The ad is fetched; an ended splash stays ended. */
    public void onLoaded() {
        if (state != StatAdBase.STATE_ENDED) {
            state = StatAdBase.STATE_LOADED;
        }
    }

    /** The ad is presented, with the adapter's status text for the listener. */
    public void notifyShown(String text) {
        state = StatAdBase.STATE_SHOWN;
        AdListener l = listener;
        if (l != null) {
            l.onAdShow(text);
        }
    }

    public void handleClick() {
        AdListener l = listener;
        if (l != null) {
            l.onAdClick();
        }
    }

    public void notifyClosed() {
        if (state == StatAdBase.STATE_ENDED) {
            return;
        }
        state = StatAdBase.STATE_ENDED;
        AdListener l = listener;
        if (l != null) {
            l.onAdDismissed();
        }
    }

    public void notifyFailed(int code, String msg) {
        state = StatAdBase.STATE_FAILED;
        AdListener l = listener;
        if (l != null) {
            l.onAdFailed(code, msg);
        }
    }

    @Override
    public void destroy() {
        state = StatAdBase.STATE_ENDED;
        listener = null;
    }
}
