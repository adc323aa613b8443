/*
 * Holds the WeChat app id that Wechat.init registers with the SDK.
 */
package com.valvalin.app;

public class Config {

    /**
     * 微信 APP_ID
     */
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
