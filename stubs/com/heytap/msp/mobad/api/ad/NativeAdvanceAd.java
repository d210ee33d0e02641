// Stand-in for the mobad SDK (not rebuilt): a native load answers one plain ad (title, text, images
// of the bundled placeholder art under MobAdManager.imageBase); binding it shows it, and a click on
// a bound view is the ad's click.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

public class NativeAdvanceAd extends StandInAd {
    private final INativeAdvanceLoadListener listener;
    /** The last ad this load answered. */
    public Data data;

    public NativeAdvanceAd(Context context, String posId, INativeAdvanceLoadListener listener) {
        super(context, posId);
        this.listener = listener;
    }

    @Override
    void loaded() {
        data = new Data();
        listener.onAdSuccess(Collections.<INativeAdvanceData>singletonList(data));
    }

    @Override
    void failed(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    @Override
    public void click() {
        if (data != null && data.interact != null) {
            data.interact.onClick();
        }
    }

    static INativeAdFile file(final String name) {
        return new INativeAdFile() {
            @Override
            public String getUrl() {
                return MobAdManager.imageBase + name;
            }
        };
    }

    public class Data implements INativeAdvanceData {
        INativeAdvanceInteractListener interact;
        boolean released;

        @Override
        public boolean isAdValid() {
            return !released;
        }

        /**
         * Icons, images, logo, title, text and button label are fixed placeholders in this stub,
         * whereas the real SDK answers the fields of an ad it has fetched.
         */
        @Override
        public List<INativeAdFile> getIconFiles() {
            return Collections.singletonList(file("ad_image.png"));
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return Collections.singletonList(file("ad_image.png"));
        }

        @Override
        public INativeAdFile getLogoFile() {
            return file("ad_logo.png");
        }

        @Override
        public String getTitle() {
            return "Stand-in ad " + posId;
        }

        @Override
        public String getDesc() {
            return "A plain ad from the stand-in SDK";
        }

        @Override
        public String getClickBnText() {
            return "查看详情";
        }

        @Override
        public void setInteractListener(INativeAdvanceInteractListener listener) {
            interact = listener;
        }

        @Override
        public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        if (interact != null) {
                            interact.onClick();
                        }
                    }
                });
            }
            if (interact != null) {
                interact.onShow();
            }
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
