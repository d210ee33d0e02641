/*
 * Wraps one WebView that has JavaScript on and each entry of the params' jsInterfaceMap registered
 * as a page object under its key. The caller puts getView in a layout, calls loadUrl, and ends
 * with destroy, which removes those names, detaches the view and destroys it. The params are kept
 * so that destroy walks the same map that the constructor used.
 */
package com.ixtavio.cmn.biz.webview.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtavio.cmn.biz.webview.WebViewInitParams;

import java.util.Map;

/** An Android WebView with JavaScript on and the params' JS interfaces added under their names. */
public final class WebViewCore {
  private final WebView webView;
  private final WebViewInitParams params;

  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  public WebViewCore(Context ctx, WebViewInitParams params) {
    this.params = params;
    webView = new WebView(ctx);
    webView.getSettings().setJavaScriptEnabled(true);
    if (params.jsInterfaceMap != null) {
      for (Map.Entry<String, Object> entry : params.jsInterfaceMap.entrySet()) {
        webView.addJavascriptInterface(entry.getValue(), entry.getKey());
      }
    }
  }

  public void loadUrl(String url) {
    webView.loadUrl(url);
  }

  public View getView() {
    return webView;
  }

  public void destroy() {
    if (params.jsInterfaceMap != null) {
      for (String name : params.jsInterfaceMap.keySet()) {
        webView.removeJavascriptInterface(name);
      }
    }
    // The view is detached before WebView.destroy, so that no parent layout keeps holding a
    // destroyed view.
    if (webView.getParent() instanceof ViewGroup) {
      ((ViewGroup) webView.getParent()).removeView(webView);
    }
    webView.destroy();
  }
}
