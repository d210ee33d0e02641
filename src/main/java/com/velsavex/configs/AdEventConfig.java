/*
 * Holds the event names the ad plug-in sends to the game, as fixed Chinese labels. They are
 * grouped by ad kind (native banner, interstitial, native interstitial, rewarded video), and
 * within a kind by stage: request, success, failure, no data, show and click.
 */
package com.velsavex.configs;

/**
 * The names of the events the ad plug-in sends to the game (AdEventListenerSet.sendEvent).
 */
public final class AdEventConfig {
    /**
     * The string values are what the receiving side gets. The field names, spellings included, are
     * only what Java callers refer to, so renaming a field does not change an event, but editing a
     * value does.
     */
    public static final String native_banner_request_error = "原生Banner广告请求失败";
    public static final String native_banner_show_success = "原生Banner广告展示成功";
    public static final String native_banner_show_error = "原生Banner广告展示失败";
    public static final String native_banner_click_success = "原生Banner广告点击";
    public static final String intersititial_request = "插屏广告请求";
    public static final String native_intersititial_request = "原生插屏广告请求";
    public static final String native_intersititial_request_success = "原生插屏广告请求成功";
    public static final String native_intersititial_request_error = "原生插屏广告请求失败";
    public static final String native_intersititial_no_data = "原生插屏广告暂无数据";
    public static final String native_intersititial_show_success = "原生插屏广告展示成功";
    public static final String native_intersititial_show_error = "原生插屏广告展示失败";
    public static final String native_intersititial_click_success = "原生插屏广告点击";
    public static final String video_request = "激励视频广告请求";
    public static final String video_show_success = "激励视频广告展示成功";
    public static final String video_no_data = "激励视频广告暂无数据";

    /**
     * The private constructor means no instance is ever made; only the static constants are used.
     */
    private AdEventConfig() {
    }
}
