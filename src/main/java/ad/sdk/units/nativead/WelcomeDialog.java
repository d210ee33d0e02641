package ad.sdk.units.nativead;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The full-screen welcome shown while the game starts. A message to its handler hides the status
 * and navigation bars; WelcomeDismissHandler closes it.
 */
public class WelcomeDialog extends Dialog {

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    public WelcomeDialog(Context context, int layout) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(layout);
        setCancelable(false);
    }
}
