// Stand-in for the GDT (com.qq.e) ad SDK, which cannot be had here; not the real SDK. A load answers
// one plain ad on the main thread (an empty position id fails with error 4003); showAD shows it
// once; click, playToEnd and close are the stand-in ad's own user actions and fire the callbacks.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(4003, "empty position id"));
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(4014, "no ad loaded"));
            return;
        }
        loaded = false;
        listener.onADShow();
        listener.onADExpose();
    }

    public void click() {
        listener.onADClick();
    }

    /** The video plays to its end: the reward, then the completion. */
    public void playToEnd() {
        listener.onReward();
        listener.onVideoComplete();
    }

    public void close() {
        listener.onADClose();
    }
}
