package com.ixtavio.mobad.ad.reward;

/**
 * What a reward video ad tells its caller, in the order of its life cycle.
 */
public interface AdEventListener {
    /** The ad is loaded and can be shown. */
    void onAdReady();

    void onAdShow();

    /** A click; offset is the play position of the click in milliseconds (0 when not known). */
    void onAdClick(long offset);

    /** The reward is earned; args carry the network's reward details, if any. */
    void onReward(Object... args);

    void onVideoComplete();

    /** The video page ended (closed or skipped) at position milliseconds (0 when not known). */
    void onVideoClose(long position);

    void onAdClose();

    /** Loading or playing failed with the library's error code. */
    void onAdFailed(int code, String msg);
}
