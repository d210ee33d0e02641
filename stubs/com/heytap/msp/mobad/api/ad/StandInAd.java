// Stand-in for the mobad SDK (not rebuilt): what the stand-in ads share. A load answers on the main
// thread: one plain ad for a slot id, MobAdManager.ERROR_NO_SLOT for an empty one.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;

abstract class StandInAd {
    final Context context;
    final String posId;
    boolean ready;
    View view;

    StandInAd(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (posId == null || posId.isEmpty()) {
                    ready = false;
                    failed(MobAdManager.ERROR_NO_SLOT, "no ad for an empty slot id");
                } else {
                    ready = true;
                    loaded();
                }
            }
        });
    }

    abstract void loaded();

    abstract void failed(int code, String msg);

    /** The stand-in's own click on its ad. */
    public abstract void click();

    /** A solid orange view naming the slot; a click on it is the ad's click. */
    View plainView(String text) {
        TextView v = new TextView(context);
        v.setText(text);
        v.setTextColor(Color.BLACK);
        v.setBackgroundColor(0xFFFFA726);
        v.setGravity(Gravity.CENTER);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                click();
            }
        });
        return v;
    }

    /** Lays the ad's view over the whole activity. */
    void showOverActivity(String text) {
        view = plainView(text);
        ((Activity) context).addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void removeView() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void destroyAd() {
        ready = false;
        removeView();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
