/*
 * Carries the setup for a WebViewCore: a builder collects a WebActionListener and a map from JS
 * interface names to bridge objects. build() then passes itself to the constructor, which copies
 * both references. Building without a listener throws, while the map may be left null. The map is
 * kept by reference, not copied.
 */
package com.ixtavio.cmn.biz.webview;

import com.ixtavio.cmn.biz.webview.listener.WebActionListener;

import java.util.Map;

public final class WebViewInitParams {
    public final WebActionListener webActionListener;
    public final Map<String, Object> jsInterfaceMap;

    /**
     * Reads the builder's fields once, so changing the builder afterwards does not affect this
     * instance.
     */
    public WebViewInitParams(WebViewInitParamsBuilder builder) {
        webActionListener = builder.webActionListener;
        jsInterfaceMap = builder.jsInterfaceMap;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("WebViewInitParams{");
        // The label reads "iWebActionListener" while the field is named webActionListener.
        sb.append("iWebActionListener=").append(webActionListener);
        sb.append(", jsInterfaceMap=").append(jsInterfaceMap).append('}');
        return sb.toString();
    }

    /**
     * WebViewInitParams的Builder类
     *
     */
    public static final class WebViewInitParamsBuilder {
        public WebActionListener webActionListener;

        public Map<String, Object> jsInterfaceMap;

        public WebViewInitParamsBuilder() {

        }

        /**
         * 设置WebActionListener监听器
         * @param webActionListener 不能为null.
         * @return WebViewInitParamsBuilder 建造者类
         */
        public WebViewInitParamsBuilder setWebActionListener(WebActionListener webActionListener) {
            this.webActionListener = webActionListener;
            return this;
        }

        /**
         * Not checked by build, so a null or empty map is accepted.
         */
        public WebViewInitParamsBuilder setJsInterfaceMap(Map<String, Object> map) {
            this.jsInterfaceMap = map;
            return this;
        }

        public WebViewInitParams build () {
            // Only the listener is validated here.
            if (this.webActionListener == null) {
                throw new NullPointerException("iWebActionListener is null.");
            }

            return new WebViewInitParams(this);
        }
    }
}
