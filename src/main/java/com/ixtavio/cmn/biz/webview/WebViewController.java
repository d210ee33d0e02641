/*
 * Hosts a WebViewCore whose pages can reach a bridge object registered under the name "mixad",
 * whose calls arrive at the callback field and are passed on to the WebViewListener given at
 * construction. Calls that return a value are answered on the calling thread, with a fallback ("",
 * false, null or the passed-in value) when no listener is set. Void notifications are queued on
 * the main looper instead. loadUrl records the url and title before loading, and that url is what
 * getBaseUrl hands back to the page; destroy releases the view.
 */
package com.ixtavio.cmn.biz.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtavio.cmn.biz.webview.core.WebViewCore;
import com.ixtavio.cmn.biz.webview.jsbridge.MixAdJsInterface;
import com.ixtavio.cmn.biz.webview.listener.WebActionListener;
import com.ixtavio.cmn.biz.webview.listener.WebViewCallback;

import java.util.HashMap;
import java.util.Map;

public final class WebViewController {
  /**
   * Public and may be null or reassigned; every bridge method reads it at call time, and posted
   * runnables read it only when they run, so clearing it drops events that are still queued.
   */
  public WebViewListener listener;
  public WebViewCore webView;
  /**
   * Bound to the main looper, so anything posted through postOnMainThread runs on the UI thread
   * whatever thread the bridge call came from.
   */
  public Handler mainHandler;

  public String title;
  /**
   * Stays null until loadUrl is called, and until then getBaseUrl returns null to the page.
   */
  public String url;

  public WebViewController(Context ctx, WebViewListener listener) {
    this.listener = listener;
    this.mainHandler = new Handler(Looper.getMainLooper());
    Map<String, Object> jsInterfaceMap = new HashMap<String, Object>();
    // callback is already assigned here even though its declaration comes later in the class,
    // because Java runs field initializers before the constructor body.
    jsInterfaceMap.put("mixad", new MixAdJsInterface(ctx, callback));

    // An empty WebActionListener is passed because WebViewInitParamsBuilder.build throws a
    // NullPointerException when none is set.
    WebViewInitParams params = new WebViewInitParams.WebViewInitParamsBuilder().setWebActionListener(
        new WebActionListener() {
        }).setJsInterfaceMap(jsInterfaceMap).build();
    webView = new WebViewCore(ctx, params);
  }

  // Forwards JS bridge calls to the listener; void events are posted to the main thread.
  public WebViewCallback callback = new WebViewCallback() {
    @Override public String callHandler(String method, String data) {
      // Falls back to an empty string, not null, when no listener is attached.
      return getListener() != null ? getListener().callHandler(method, data) : "";
    }

    @Override public void onClose() {
      // Deferred even when the caller is already on the main thread, so onClose reaches the
      // listener only after the current message finishes.
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().onClose();
          }
        }
      });
    }

    @Override public void onAction(final String src, final String id, final String url,
        final String title, final String ext) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().onAction(src, id, url, title, ext);
          }
        }
      });
    }

    @Override public void onActionWithFlag(String src, String id, String url, String title,
        String ext, String openUrl, boolean isBookUrl) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().onActionWithFlag(src, id, url, title, ext, openUrl, isBookUrl);
          }
        }
      });
    }

    @Override public void onEvent(final String src, final String id, final String url,
        final String pkg, final boolean isH5) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().onEvent(src, id, url, pkg, isH5);
          }
        }
      });
    }

    @Override public boolean handleUrl(String url) {
      return getListener() != null ? getListener().handleUrl(url) : false;
    }

    @Override public String getAppInfo() {
      return getListener() != null ? getListener().getAppInfo() : "";
    }

    @Override public boolean canGoBack(String type) {
      return getListener() != null ? getListener().canGoBack(type) : false;
    }

    @Override public String getUserInfo() {
      return getListener() != null ? getListener().getUserInfo() : "";
    }

    @Override public boolean isEnabled(String category) {
      return getListener() != null ? getListener().isEnabled(category) : false;
    }

    @Override public String getDeviceId() {
      return getListener() != null ? getListener().getDeviceId() : "";
    }

    // Unlike the string getters, this falls back to null, so the bridge must cope with a missing
    // array.
    @Override public double[] getLocation() {
      return getListener() != null ? getListener().getLocation() : null;
    }

    @Override public String getNetworkType() {
      return getListener() != null ? getListener().getNetworkType() : "";
    }

    @Override public String getLanguage() {
      return getListener() != null ? getListener().getLanguage() : "";
    }

    @Override public String getBaseUrl() {
      // Returns the controller's own url field, which loadUrl sets, rather than asking the
      // listener.
      return url;
    }

    @Override public String getJsSign() {
      return getListener() != null ? getListener().getJsSign() : "";
    }

    @Override public void closeWebview() {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().closeWebview();
          }
        }
      });
    }

    @Override public boolean launchAppHomePage(String pkgName) {
      // Short-circuit && yields false without calling anything when no listener is set.
      return getListener() != null && getListener().launchAppHomePage(pkgName);
    }

    @Override public boolean launchAppPage(String pageUrl) {
      return getListener() != null && getListener().launchAppPage(pageUrl);
    }

    @Override public boolean launchBrowserViewPage(String pageUrl) {
      return getListener() != null && getListener().launchBrowserViewPage(pageUrl);
    }

    @Override public void launchMarketDLPage(final String pkgName, final String pageUrl,
        final String channel, final String token, final boolean directDownload) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().launchMarketDLPage(pkgName, pageUrl, channel, token, directDownload);
          }
        }
      });
    }

    @Override public void launchMarketDLPageForTrack(final String pkgName, final String pageUrl,
        final String channel, final String token, final String completeUrl, final String clickUrl,
        final boolean directDownload) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().launchMarketDLPageForTrack(pkgName, pageUrl, channel, token, completeUrl,
                clickUrl, directDownload);
          }
        }
      });
    }

    @Override public String getImei() {
      return getListener() != null ? getListener().getImei() : "";
    }

    @Override public String getAndroidId() {
      return getListener() != null ? getListener().getAndroidId() : "";
    }

    @Override public String getMac() {
      return getListener() != null ? getListener().getMac() : "";
    }

    @Override public String getLocationValue(String key, String value) {
      // With no listener, the value argument is echoed back as the default, so
      // getLocationValue("k", "x") returns "x".
      return getListener() != null ? getListener().getLocationValue(key, value) : value;
    }

    @Override public String getInstantVersion() {
      return getListener() != null ? getListener().getInstantVersion() : "";
    }

    @Override public String getInstantSdkVersion() {
      return getListener() != null ? getListener().getInstantSdkVersion() : "";
    }

    @Override public void launchInstant(final String url, final String title, final String icon,
        final String params, final String pkg) {
      postOnMainThread(new Runnable() {
        @Override public void run() {
          if (getListener() != null) {
            getListener().launchInstant(url, title, icon, params, pkg);
          }
        }
      });
    }
  };

  private void postOnMainThread(Runnable run) {
    mainHandler.post(run);
  }

  public void destroy() {
    // Tolerates a null webView, although the constructor always assigns one.
    if (null != webView) {
      webView.destroy();
    }
  }

  public void loadUrl(String url, String title) {
    // Stored before loading so a page that calls getBaseUrl during load sees the new address.
    this.url = url;
    this.title = title;
    webView.loadUrl(url);
  }

  public View getView() {
    // Relies on webView being non-null, which the constructor guarantees.
    return webView.getView();
  }

  private WebViewListener getListener() {
    return listener;
  }

  /**
   * Declares no members of its own, so a listener implements exactly the WebViewCallback methods.
   */
  public interface WebViewListener extends WebViewCallback {

  }
}
