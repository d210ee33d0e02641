// Stand-in for the game SDK (sign-in, age check, exit; not rebuilt). init keeps its arguments; the
// age check answers 1012 (not verified, play on) unless a test's own call set an age; onExit calls
// exitGame at once; jumpLeisureSubject opens the game centre's page with a VIEW intent.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;

public class GameCenterSDK {
    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    public String appSecret;
    public Context context;
    /** The verified age, or null when the player is not verified. Only a test sets it. */
    public Integer verifiedAge;

    public static void init(String appSecret, Context context) {
        INSTANCE.appSecret = appSecret;
        INSTANCE.context = context;
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    public void doGetVerifiedInfo(ApiCallback callback) {
        if (verifiedAge == null) {
            callback.onFailure("not verified", 1012);
        } else {
            callback.onSuccess(String.valueOf(verifiedAge));
        }
    }

    public void onExit(Activity activity, GameExitCallback callback) {
        callback.exitGame();
    }

    public void jumpLeisureSubject() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("gamecenter://leisure"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
