package com.ixtavio.mobad.statead;

import android.os.Handler;
import android.os.Looper;

import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdListener;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The life cycle of a feed ad request that an adapter drives, with the state numbers of
 * StatAdBase: 1 load failed, 2 loaded, 5 destroyed. The listener hears on the main thread.
 */
public abstract class StateNativeAd implements NativeAdvanceAd {
    private static final String TAG = "StateNativeAd";

    private final NativeAdListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = StatAdBase.STATE_NEW;

    protected StateNativeAd(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ads arrived: runs the adapter's setup, then hands them to the listener. No ads (a null
     * or empty list) is a failed load, code -1; a destroyed request tells nothing.
     */
    public void onFeedLoaded(final Callable setup, final List<? extends NativeAdData> ads) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (state == StatAdBase.STATE_ENDED) {
                    return;
                }
                try {
                    if (Boolean.FALSE.equals(setup.call())) {
                        return;
                    }
                } catch (Exception e) {
                    LogTool.warn(TAG, "load setup failed", e);
                    fail(-1, "load setup failed: " + e);
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    fail(-1, "no ad loaded");
                    return;
                }
                state = StatAdBase.STATE_LOADED;
                if (listener != null) {
                    listener.onAdSuccess(new ArrayList<NativeAdData>(ads));
                }
            }
        });
    }

    public void failWithCode(final int code, final String msg) {
        onMain(new Runnable() {
            @Override
            public void run() {
                fail(code, msg);
            }
        });
    }

    private void fail(int code, String msg) {
        state = StatAdBase.STATE_FAILED;
        if (listener != null) {
            listener.onAdFailed(code, msg);
        }
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    @Override
    public void destroy() {
        state = StatAdBase.STATE_ENDED;
    }
}
