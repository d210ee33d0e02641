package com.ixtavio.cmn.biz.webview.listener;

/**
 * The web view's page actions, handed to WebViewCore through WebViewInitParams; it has no members
 * of its own yet.
 */
public interface WebActionListener {
}
