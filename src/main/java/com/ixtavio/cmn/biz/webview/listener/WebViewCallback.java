package com.ixtavio.cmn.biz.webview.listener;

/**
 * What the web page asks of its host: the controller's members and the mixad bridge's. The
 * controller's callback forwards each member to its WebViewListener; a member the listener leaves
 * out answers its empty value ("", false, null) and does nothing; getLocationValue hands back
 * the value it is given.
 */
public interface WebViewCallback {

  default String callHandler(String method, String data) {
    return "";
  }

  default void onClose() {
  }

  default void onAction(String src, String id, String url, String title, String ext) {
  }

  default void onActionWithFlag(String src, String id, String url, String title, String ext,
      String openUrl, boolean isBookUrl) {
  }

  default void onEvent(String src, String id, String url, String pkg, boolean isH5) {
  }

  default boolean handleUrl(String url) {
    return false;
  }

  default String getAppInfo() {
    return "";
  }

  default boolean canGoBack(String type) {
    return false;
  }

  default String getUserInfo() {
    return "";
  }

  default boolean isEnabled(String category) {
    return false;
  }

  default String getDeviceId() {
    return "";
  }

  default double[] getLocation() {
    return null;
  }

  default String getNetworkType() {
    return "";
  }

  default String getLanguage() {
    return "";
  }

  default String getBaseUrl() {
    return "";
  }

  /** The sign a page must give to mixad.init before the bridge answers it. */
  default String getJsSign() {
    return "";
  }

  default void closeWebview() {
  }

  default boolean launchAppHomePage(String pkgName) {
    return false;
  }

  default boolean launchAppPage(String pageUrl) {
    return false;
  }

  default boolean launchBrowserViewPage(String pageUrl) {
    return false;
  }

  default void launchMarketDLPage(String pkgName, String pageUrl, String channel, String token,
      boolean directDownload) {
  }

  default void launchMarketDLPageForTrack(String pkgName, String pageUrl, String channel,
      String token, String completeUrl, String clickUrl, boolean directDownload) {
  }

  default String getImei() {
    return "";
  }

  default String getAndroidId() {
    return "";
  }

  default String getMac() {
    return "";
  }

  /** The value a page gets for a location field ("latitude", "longitude") given as text. */
  default String getLocationValue(String key, String value) {
    return value;
  }

  default String getInstantVersion() {
    return "";
  }

  default String getInstantSdkVersion() {
    return "";
  }

  default void launchInstant(String url, String title, String icon, String params, String pkg) {
  }
}
