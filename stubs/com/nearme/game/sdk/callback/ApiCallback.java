// Stand-in for the game SDK (not rebuilt): an API call's answer.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String result);

    void onFailure(String resultMsg, int resultCode);
}
