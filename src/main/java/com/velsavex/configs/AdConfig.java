package com.velsavex.configs;

/**
 * One ad platform's keys, read from its config by AdConfig2.getAdConfig.
 */
public class AdConfig {
    public String app_id;
    public String appSecret;
}
