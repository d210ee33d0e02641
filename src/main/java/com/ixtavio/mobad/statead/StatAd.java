/*
 * Holds a banner's status and passes each adapter notification on to the caller's
 * BannerAdListener, skipping the call when the listener is null. Subclasses call the notify
 * methods from their network's callbacks and can read the current status through getStatus.
 */
package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.banner.BannerAd;
import com.ixtavio.mobad.ad.banner.BannerAdListener;

/**
 * The life cycle of a banner that an adapter drives, with the state numbers of StatAdBase:
 * 1 load failed, 2 loaded, 3 exposed, 5 ended (closed or destroyed).
 */
public abstract class StatAd implements BannerAd {
    private final BannerAdListener listener;
    /**
     * Volatile, so a status written on a network callback thread is seen by getStatus on another
     * thread.
     */
    private volatile int status = StatAdBase.STATE_NEW;

    protected StatAd(BannerAdListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void notifyLoadSuccess() {
        status = StatAdBase.STATE_LOADED;
        if (listener != null) {
            listener.onAdReady();
        }
    }

    public void notifyExpose() {
        status = StatAdBase.STATE_SHOWN;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /**
     * A click leaves the status as it is.
     */
    public void notifyClick() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public void notifyClose() {
        status = StatAdBase.STATE_ENDED;
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public void notifyError(int code, String msg) {
        status = StatAdBase.STATE_FAILED;
        if (listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    /**
     * Marks the banner ended without calling onAdClose, unlike notifyClose.
     */
    @Override
    public void destroy() {
        status = StatAdBase.STATE_ENDED;
    }
}
