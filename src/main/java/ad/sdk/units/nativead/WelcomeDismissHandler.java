/*
 * A main-looper Handler that dismisses its WelcomeDialog on any message, whatever its what or
 * payload. Posting a message from any thread, delayed or not, closes the welcome on the main
 * thread.
 */
package ad.sdk.units.nativead;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Closes the welcome dialog when its message arrives.
 */
public class WelcomeDismissHandler extends Handler {
    private final WelcomeDialog dialog;

    public WelcomeDismissHandler(WelcomeDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        dialog.dismiss();
    }
}
