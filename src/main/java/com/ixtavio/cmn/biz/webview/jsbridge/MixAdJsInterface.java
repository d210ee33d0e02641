/*
 * Exposes methods to JavaScript running in a WebView behind a one-time handshake. init compares a
 * page-supplied string with WebViewCallback.getJsSign and, on a match, sets the shared initialized
 * flag. Every method other than init and getApiVer checks that flag before doing any work. Query
 * methods read package, device, screen, locale, network and identifier data through static helper
 * tools or the callback, returning a plain value or a JSON object string. Action methods forward
 * to the callback or JsBridgeTool, or post UI work to the main thread. Most methods catch their
 * own exceptions, log them, and fall back to an empty string, false or 0.
 */
package com.ixtavio.cmn.biz.webview.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixtavio.cmn.an.dvcinfo.BuildInfoTool;
import com.ixtavio.cmn.an.dvcinfo.LocaleTool;
import com.ixtavio.cmn.an.dvcinfo.OsInfoTool;
import com.ixtavio.cmn.an.logan.LogTool;
import com.ixtavio.cmn.an.str.StringTool;
import com.ixtavio.cmn.an.syssvc.pkg.PkgMgrTool;
import com.ixtavio.cmn.an.syssvc.screen.ScreenTool;
import com.ixtavio.cmn.an.syssvc.telephony.TelephonyTool;
import com.ixtavio.cmn.biz.ext.BrandTool;
import com.ixtavio.cmn.biz.ext.RegionTool;
import com.ixtavio.cmn.biz.webview.jsbridge.utils.JsBridgeTool;
import com.ixtavio.cmn.biz.webview.listener.WebViewCallback;
import com.ixtavio.cmn.third.id.IdTool;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

/*MixAd jsBridge*/
public final class MixAdJsInterface {
    private static final String TAG = "JSEngine";
    /**
     * Set in the constructor to the application context, so the bridge holds no Activity; package
     * queries and toasts use it.
     */
    private Context context;
    /**
     * Supplies the expected signature, device identifiers and navigation actions. When it is null,
     * init can never open the gate and callback-backed getters return empty strings.
     */
    private WebViewCallback callback;
    /**
     * Set only by a successful init and never reset in this class, so after one match the gate
     * stays open for the life of this instance.
     */
    private boolean initialized = false;
    /**
     * Methods called from JavaScript run off the UI thread, so work that must touch UI is posted
     * through this main-looper handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls getApplicationContext on the argument directly, so a null context throws
     * NullPointerException here.
     */
    public MixAdJsInterface(Context context, WebViewCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    //jsBridge权限,必须存在且有效,才能调用其他方法
    @JavascriptInterface
    public boolean init(String src) {
        // bRet starts as the current state, so a repeat call after a success returns true without
        // asking the callback for the signature again.
        boolean bRet = initialized;
        try {
            // The signature is checked only while the gate is closed; with a null callback the
            // method keeps returning false.
            if (!initialized && callback != null) {
                String jsSign = callback.getJsSign();
                LogTool.debug(TAG, "src=" + (src != null ? src : "null") + "jsSign=" + jsSign);
                // A null or empty src is rejected before String.equals runs, so the match is exact
                // and case-sensitive and an empty src never opens the gate.
                if (StringTool.isNullOrEmpty(src) || !src.equals(jsSign)) {
                    bRet = initialized;
                } else {
                    initialized = true;
                    bRet = initialized;
                }
            }

        } catch (Exception e) {
            // If getJsSign throws, bRet keeps the value copied at entry and the gate stays as it
            // was.
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "init src=" + (src == null ? "null" : src) + ",result=" + bRet);
        return bRet;
    }

    /*
    使用JavascriptInterface 的时候，默认协议是api16以上,需要添加该注解
    同时，注意proguard混淆时，不要混淆掉了这些方法
    */

    @JavascriptInterface
    public int getApiVer() {
        // Not gated by initialized, so this answers even before init succeeds.
        final int ver = JsBridgeTool.getApiVer();
        LogTool.debug(TAG, "getApiVer=" + ver);
        return ver;
    }

    /**
     * The gate is read on the calling thread, but the callback's null check and exception handling
     * run later on the main thread. The JavaScript caller therefore gets no indication of success
     * or failure.
     */
    @JavascriptInterface
    public void closeWebview() {
        if (initialized) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callback != null) {
                            callback.closeWebview();
                        }
                    } catch (Exception e) {
                        LogTool.warn(TAG, "", e);
                    }
                }
            });
        }
    }

    /**
     * Returns the callback's answer, or false when the gate is closed, the callback is null or the
     * callback throws.
     */
    @JavascriptInterface
    public boolean launchAppHomePage(String pkgName) {
        boolean bRet = false;
        try {
            if (initialized && callback != null) {
                bRet = callback.launchAppHomePage(pkgName);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchAppHomePage pkgName=" + (pkgName == null ? "null" : pkgName) + ",result=" + bRet);
        return bRet;
    }

    /**
     * Same pattern as launchAppHomePage: the callback decides how pageUrl is opened and what
     * result comes back.
     */
    @JavascriptInterface
    public boolean launchAppPage(String pageUrl) {
        boolean bRet = false;
        try {
            if (initialized && callback != null) {
                bRet = callback.launchAppPage(pageUrl);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchAppPage url=" + (pageUrl == null ? "null" : pageUrl) + ",result=" + bRet);
        return bRet;
    }

    /**
     * Same gated forwarding as launchAppPage, with the result taken from launchBrowserViewPage.
     */
    @JavascriptInterface
    public boolean launchBrowserViewPage(String pageUrl) {
        boolean bRet = false;
        try {
            if (initialized && callback != null) {
                bRet = callback.launchBrowserViewPage(pageUrl);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchBrowserViewPage url=" + (pageUrl == null ? "null" : pageUrl) + ",result=" + bRet);
        return bRet;
    }

    /**
     * Fire-and-forget: nothing goes back to JavaScript. The log prints directDownload under the
     * label "exchange".
     */
    @JavascriptInterface
    public void launchMarketDLPage(String pkgName, String pageUrl, String channel, String token, boolean directDownload) {
        try {
            if (initialized && callback != null) {
                callback.launchMarketDLPage(pkgName, pageUrl, channel, token, directDownload);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchMarketDLPage pkgName=" + (pkgName == null ? "null" : pkgName) + ",exchange=" + directDownload);
    }

    /**
     * Forwards the same arguments as launchMarketDLPage plus completeUrl and clickUrl, unchanged
     * and in that order.
     */
    @JavascriptInterface
    public void launchMarketDLPageForTrack(String pkgName, String pageUrl, String channel, String token, String completeUrl, String clickUrl, boolean directDownload) {
        try {
            if (initialized && callback != null) {
                callback.launchMarketDLPageForTrack(pkgName, pageUrl, channel, token, completeUrl, clickUrl, directDownload);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchMarketDLPage pkgName=" + (pkgName != null ? pkgName : "null") + ",exchange=" + directDownload);
    }


    /**
     * Checks against the application context; returns false when the gate is closed or the lookup
     * throws.
     */
    @JavascriptInterface
    public boolean hasPkgInstalled(String pkgName) {
        boolean bRet = false;
        try {
            if (initialized) {
                bRet = PkgMgrTool.hasPkgInstalled(context, pkgName);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "hasPkgInstalled pkgName=" + (pkgName == null ? "null" : pkgName) + ",result=" + bRet);
        return bRet;
    }

    @JavascriptInterface
    public String hasPkgListInstalled(String pkgList) {
        // Expects a bracketed, comma-separated list. The first and last characters are dropped
        // without checking what they are, and the rest is split on commas. Example:
        // "[com.a,com.b]" gives "com.a,com.b", then {"com.a":true,"com.b":false} if only com.a is
        // installed.
        String result = "";
        try {
            if (initialized) {
                if (!StringTool.isNullOrEmpty(pkgList)) {
                    // At least two characters are needed for substring(1, len - 1) to be valid.
                    // "[]" leaves an empty temp and the result stays "".
                    if (2 <= pkgList.length()) {
                        LogTool.debug(TAG, "pkgList=" + pkgList);
                        int len = pkgList.length();
                        String temp = pkgList.substring(1, len - 1);
                        if (temp.length() > 0) {
                            JSONObject json = new JSONObject();
                            // Tokens are not trimmed, so "[a, b]" produces the key " b". A
                            // repeated name goes through JSONObject.put again, which replaces the
                            // earlier value, leaving one key per name.
                            StringTokenizer tokenizer = new StringTokenizer(temp, ",");
                            while (tokenizer.hasMoreTokens()) {
                                String pkgName = tokenizer.nextToken();
                                if (!StringTool.isNullOrEmpty(pkgName)) {
                                    boolean bRet = PkgMgrTool.hasPkgInstalled(context, pkgName);
                                    json.put(pkgName, bRet);
                                }
                            }
                            result += json.toString();
                        }
                    }
                }
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "hasPkgListInstalled = " + (result != null ? result : "null"));
        return result;
    }

    @JavascriptInterface
    public String getAllInstalledPkgName() {
        // Returns "" when the gate is closed or no packages come back.
        String result = "";
        try {
            if (initialized) {
                List<String> pkgList = PkgMgrTool.getAllInstalledPkgNames(context);
                if (pkgList != null && pkgList.size() > 0) {
                    String[] stringPkg = new String[pkgList.size()];
                    pkgList.toArray(stringPkg);
                    // Arrays.toString produces "[a, b, c]" with unquoted names and ", "
                    // separators. Passed back into hasPkgListInstalled, every name after the first
                    // would keep a leading space.
                    result += Arrays.toString(stringPkg);
                }
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getAllInstalledPkgName=" + (result != null ? result : "null"));
        return result;
    }


    /**
     * Returns a JSON object with pkgName, verName and verCode for the given package.
     */
    @JavascriptInterface
    public String getPkgInfo(String pkgName) {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                String name = pkgName;
                // A null or empty pkgName falls back to the host app's own package. For example,
                // getPkgInfo("") reports the host app's version name and code.
                if (StringTool.isNullOrEmpty(pkgName)) {
                    name = context.getPackageName();
                }
                json.put("pkgName", name);
                json.put("verName", PkgMgrTool.getVersionName(context, name));
                json.put("verCode", PkgMgrTool.getVersionCode(context, name));
                result += json.toString();
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        // The result is appended to the package name with no separator, so the two run together in
        // the log.
        LogTool.debug(TAG, "getPkgInfo pkgName=" + (pkgName == null ? "null" : pkgName) + result);
        return result;
    }

    /**
     * Gathers in one object the same keys that getPkgInfo for the host package, getDevId,
     * getDevOS, getNetType, getOperator, getOri, getScreen, getBuildInfo, getLocal, getOuId and
     * getDuId produce separately.
     */
    @JavascriptInterface
    public String getAndroidInfo() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                String pkgName = context.getPackageName();
                json.put("pkgName", pkgName);
                json.put("verName", PkgMgrTool.getVersionName(context, pkgName));
                json.put("verCode", PkgMgrTool.getVersionCode(context, pkgName));
                json.put("imei", callback != null ? callback.getImei() : "");
                json.put("anId", callback != null ? callback.getAndroidId() : "");
                json.put("mac", callback != null ? callback.getMac() : "");
                json.put("osVer", OsInfoTool.getOsVersion());
                json.put("romVer", OsInfoTool.getRomVersion());
                json.put("anVer", BuildInfoTool.getAndroidVersion());
                json.put("net", JsBridgeTool.getNetType(context));
                json.put("opt", TelephonyTool.getOperator(context));
                json.put("ori", ScreenTool.getOrientation(context));
                json.put("hg", ScreenTool.getScreenHeight(context));
                json.put("wd", ScreenTool.getScreenWidth(context));
                json.put("density", ScreenTool.getDensity(context));
                json.put("model", BuildInfoTool.getModel());
                json.put("brand", BuildInfoTool.getBrand());
                json.put("lang", LocaleTool.getLanguage());
                json.put("country", LocaleTool.getCountry());
                json.put("ouId", IdTool.getOuid(context));
                json.put("duId", IdTool.getDuid(context));
                // The string is built only after every put succeeds, so one throwing helper makes
                // the whole result "" rather than a partial object.
                result += json.toString();
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getAndroidInfo = " + result);
        return result;
    }

    /**
     * Model and brand come from BuildInfoTool here, while getBrand below reads BrandTool with a
     * context, which is a different source.
     */
    @JavascriptInterface
    public String getBuildInfo() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                json.put("model", BuildInfoTool.getModel());
                json.put("brand", BuildInfoTool.getBrand());
                result += json.toString();
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getBrand=" + result);
        return result;
    }

    /**
     * With a null callback each field is "", but the object is still returned. A null returned by
     * the callback removes that key, since JSONObject.put with a null value drops the mapping.
     */
    @JavascriptInterface
    public String getDevId() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                json.put("imei", callback != null ? callback.getImei() : "");
                json.put("anId", callback != null ? callback.getAndroidId() : "");
                json.put("mac", callback != null ? callback.getMac() : "");
                result += json.toString();
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getDevId=" + result);
        return result;
    }


    /**
     * Same osVer, romVer and anVer keys as getAndroidInfo, read from OsInfoTool and BuildInfoTool.
     */
    @JavascriptInterface
    public String getDevOS() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                json.put("osVer", OsInfoTool.getOsVersion());
                json.put("romVer", OsInfoTool.getRomVersion());
                json.put("anVer", BuildInfoTool.getAndroidVersion());
                result += json.toString();
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getDevOS=" + result);
        return result;
    }

    /**
     * Language and country come from LocaleTool with no context argument.
     */
    @JavascriptInterface
    public String getLocal() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                json.put("lang", LocaleTool.getLanguage());
                json.put("country", LocaleTool.getCountry());

                result += json.toString();
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getLocal=" + result);
        return result;
    }

    @JavascriptInterface
    public String getNetType() {
        String result = "";
        try {
            if (initialized) {
                // String concatenation turns a null from the helper into the four-character text
                // "null" rather than a null return.
                result += JsBridgeTool.getNetType(context);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getNetType=" + result);
        return result;
    }

    @JavascriptInterface
    public String getOperator() {
        String result = "";
        try {
            if (initialized) {
                // Same concatenation as getNetType, so a null operator reaches JavaScript as
                // "null".
                result += TelephonyTool.getOperator(context);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getOperator=" + result);
        return result;
    }

    @JavascriptInterface
    public int getOri() {
        // Starts at 0, so a closed gate or a thrown exception returns 0, which cannot be told
        // apart from an orientation value of 0.
        int result = 0;
        try {
            if (initialized) {
                result += ScreenTool.getOrientation(context);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getOri=" + result);
        return result;
    }

    /**
     * Height, width and density use the same keys as in getAndroidInfo.
     */
    @JavascriptInterface
    public String getScreen() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                json.put("hg", ScreenTool.getScreenHeight(context));
                json.put("wd", ScreenTool.getScreenWidth(context));
                json.put("density", ScreenTool.getDensity(context));
                result += json.toString();
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getScreen=" + result);
        return result;
    }


    /**
     * The download and install work is left to JsBridgeTool. This returns false when the gate is
     * closed or that call throws.
     */
    @JavascriptInterface
    public boolean installApk(String apkUrl) {
        boolean bRet = false;
        try {
            if (initialized) {
                bRet = JsBridgeTool.installApk(context, apkUrl);
            }

        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "installApk url=" + (apkUrl == null ? "null" : apkUrl) + ",result=" + bRet);
        return bRet;
    }


    /**
     * The arguments are final so the anonymous Runnable can capture them. shortTime true selects
     * LENGTH_SHORT and false selects LENGTH_LONG.
     */
    @JavascriptInterface
    public void showToast(final String txt, final boolean shortTime) {
        if (initialized) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(context, txt, shortTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        LogTool.warn(TAG, "", e);
                    }
                }
            });
        }
    }

    /**
     * Unlike the JSON getters, this returns the callback's value unchanged, so a null from the
     * callback reaches JavaScript as null.
     */
    @JavascriptInterface
    public String getImei() {
        String result = "";
        try {
            if (initialized) {
                result = callback != null ? callback.getImei() : "";
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getImei=" + result);
        return result;
    }

    /**
     * Returns IdTool's value directly, which may be null; the log guards against that.
     */
    @JavascriptInterface
    public String getOuId() {
        String result = "";
        try {
            if (initialized) {
               result = IdTool.getOuid(context);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getOUID="  + (result != null ? result : "null"));
        return result;
    }

    /**
     * Same pattern as getOuId, reading the duId value from IdTool.
     */
    @JavascriptInterface
    public String getDuId() {
        String result = "";
        try {
            if (initialized) {
                result = IdTool.getDuid(context);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getDuId=" + (result != null ? result : "null"));
        return result;
    }

    /**
     * Uses BrandTool with the context, not the BuildInfoTool brand reported by getBuildInfo and
     * getAndroidInfo.
     */
    @JavascriptInterface
    public String getBrand() {
        String result = "";
        try {
            if (initialized) {
                result = BrandTool.getBrand(context);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getBrand=" + (result != null ? result : "null"));
        return result;
    }

    /**
     * Returns RegionTool's value directly, or "" when the gate is closed or the call throws.
     */
    @JavascriptInterface
    public String getRegion() {
        String result = "";
        try {
            if (initialized) {
                result = RegionTool.getRegion(context);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getRegion=" + (result != null ? result : "null"));
        return result;
    }

    /**
     * Needs at least two elements from getLocation: index 0 is sent as the latitude default and
     * index 1 as the longitude default. For example, {31.2, 121.5} leads to
     * getLocationValue("latitude", "31.2"). A shorter or null array leaves the result "".
     */
    @JavascriptInterface
    public String getGps() {
        String result = "";
        try {
            if (initialized) {
                JSONObject json = new JSONObject();
                double[] location = callback != null ? callback.getLocation() : null;
                if (location != null && location.length >= 2) {
                    json.put("lt", callback != null ? callback.getLocationValue("latitude", String.valueOf(location[0])) : "");
                    json.put("lg", callback != null ? callback.getLocationValue("longitude", String.valueOf(location[1])) : "");
                    result += json.toString();
                }
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getGps=" + result);
        return result;
    }


    /**
     * Returns the callback's instant version, or "" when the gate is closed or the callback is
     * null.
     */
    @JavascriptInterface
    public String getInstantVer() {
        String result = "";
        try {
            if (initialized) {
                result = callback != null ? callback.getInstantVersion() : "";
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getInstantVer=" + (result != null ? result : "null"));
        return result;
    }

    /**
     * Same pattern as getInstantVer, using getInstantSdkVersion.
     */
    @JavascriptInterface
    public String getInstantSdkVer() {
        String result = "";
        try {
            if (initialized) {
                result = callback != null ? callback.getInstantSdkVersion() : "";
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "getInstantSdkVer=" + (result != null ? result : "null"));
        return result;
    }

    /**
     * Forwards all five strings to the callback unchanged, but only url is logged.
     */
    @JavascriptInterface
    public void launchInstant(String url, String title, String icon, String params, String pkg) {
        try {
            if (initialized && callback != null) {
                callback.launchInstant(url, title, icon, params, pkg);
            }
        } catch (Exception e) {
            LogTool.warn(TAG, "", e);
        }
        LogTool.debug(TAG, "launchInstant instantUrl=" + (url == null ? "null" : url));
    }
}
