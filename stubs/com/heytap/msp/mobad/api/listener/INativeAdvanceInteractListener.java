// Stand-in for the mobad SDK (not rebuilt): a bound native ad's show, click and error.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int code, String msg);
}
