// Stand-in for the Pangolin (com.bytedance.sdk.openadsdk) ad SDK, which cannot be had here; not the
// real SDK: a feed ad, whose ad view stands for its video. The stand-in's own calls playVideo (loads,
// starts and plays to the end) and videoError fire the video callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTFeedAd extends TTNativeAd {
    public static final long VIDEO_MILLIS = 15000L;

    private VideoAdListener videoListener;

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extra);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    TTFeedAd(Context context, String title) {
        super(context, title);
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoListener = listener;
    }

    public void playVideo() {
        videoListener.onVideoLoad(this);
        videoListener.onVideoAdStartPlay(this);
        videoListener.onProgressUpdate(VIDEO_MILLIS, VIDEO_MILLIS);
        videoListener.onVideoAdComplete(this);
    }

    public void videoError(int errorCode, int extra) {
        videoListener.onVideoError(errorCode, extra);
    }
}
