package com.ixtavio.mobad.statead;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.reward.AdEventListener;
import com.ixtavio.mobad.ad.reward.RewardVideoAd;

import java.util.concurrent.Callable;

/**
 * The life cycle of a reward video ad that an adapter drives: each notify call moves the state and
 * tells the caller's listener.
 * States: 0 new, 1 load failed, 2 loaded (ready to show), 3 shown, 4 video complete, 5 ended
 * (closed, skipped, play error or destroyed).
 */
public abstract class StatAdBase implements RewardVideoAd {
    public static final int STATE_NEW = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_SHOWN = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ENDED = 5;

    private static final String TAG = "StatAdBase";

    private final AdEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = STATE_NEW;

    /** adParam is the adapter's own value (GDT's interaction type, Pangolin's 600000); nothing here reads it. */
    protected StatAdBase(int adParam, AdEventListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * A load succeeded: runs the adapter's setup on the main thread, then the ad is ready and the
     * listener is told. A setup that answers false or throws leaves the ad not loaded.
     */
    public void notifyLoaded(final Callable setup) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Boolean.FALSE.equals(setup.call())) {
                        return;
                    }
                } catch (Exception e) {
                    LogTool.warn(TAG, "load setup failed", e);
                    notifyFailed(-1, "load setup failed: " + e);
                    return;
                }
                state = STATE_LOADED;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void notifyShown() {
        state = STATE_SHOWN;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public void notifyReward(Object... args) {
        if (listener != null) {
            listener.onReward(args);
        }
    }

    public void notifyClicked(long offset) {
        if (listener != null) {
            listener.onAdClick(offset);
        }
    }

    public void notifyVideoComplete() {
        state = STATE_COMPLETE;
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    /** The video page ended (closed or skipped): later play callbacks find state 5. */
    public void notifyEnd(long position) {
        state = STATE_ENDED;
        if (listener != null) {
            listener.onVideoClose(position);
        }
    }

    public void onClosed() {
        if (listener != null) {
            listener.onAdClose();
        }
    }

    public void notifyFailed(int code, String msg) {
        state = STATE_FAILED;
        if (listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    /** Playing failed; the ad is over. */
    public void notifyError(String msg) {
        state = STATE_ENDED;
        if (listener != null) {
            listener.onAdFailed(-1, msg);
        }
    }

    /** Ends the ad and drops its pending load setup; a new loadAd may start it again. */
    @Override
    public void destroy() {
        state = STATE_ENDED;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
