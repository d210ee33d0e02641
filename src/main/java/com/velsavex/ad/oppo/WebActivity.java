package com.velsavex.ad.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the game's privacy policy, the page assets/privacy.html, opened from the privacy dialog.
 */
public class WebActivity extends Activity {

    public static final String POLICY_URL = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(POLICY_URL);
    }
}
