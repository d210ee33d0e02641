package com.ixtavio.mobad.statead;

import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAd;
import com.ixtavio.mobad.ad.interstitial.InterstitialVideoAdListener;

/**
 * The life cycle of an interstitial video ad: an interstitial's, whose adapter tells the video's
 * end to the listener itself.
 */
public abstract class StateInterstitialVideoAd extends StateInterstitialAd implements InterstitialVideoAd {

    protected StateInterstitialVideoAd(InterstitialVideoAdListener listener, byte adParam) {
        super(adParam, listener);
    }
}
