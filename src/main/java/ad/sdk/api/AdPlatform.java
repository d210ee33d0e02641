package ad.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * One ad network's plug-in as the game sees it: the game forwards its lifecycle and asks for ads.
 */
public interface AdPlatform {
    void doApplication(Context ctx);

    void doAttachBaseContext(Context base);

    void doNewIntent(Intent intent);

    void doRestart();

    void init(Context ctx, AdEnvironment env, AdEventListenerSet eventListenerSet, AdSettings settings, AdStatusListener statusListener);

    void doDestroy();

    void doOnLowMemory();

    void doOnTrimMemory();

    void doOnTerminate();

    void doOnConfigurationChanged(Configuration configuration);

    void doResume();

    void doPause();

    void doStop();

    void doStart();

    void gameExit();

    void gotoMiniGameIntent();

    void gotoYSIntent();

    void initNativeBanner();

    void initNativeInterstitial();

    void showInterstitial();

    void showNativeMoreGame();

    void hideFloatIcon();

    void showFloatIcon(int x, int y);

    /** location: a JSON string with "location" and "isTimeRefresh". */
    void showBanner(String location);

    void hideBanner(String location);

    void showFullScreenVideo();

    void showPrivacyAgreement();

    void showVideo();
}
