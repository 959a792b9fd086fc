/*
 * Three static settings, all replaced together by initKeys and null until it runs.
 */
package org.cocos2d.lua.pay.wxpay;

/**
 * 微信支付相关配置
 */
public class WXPayConfig {

    public static String APP_ID;
    public static String PARTNER_ID;
    public static String PAY_KEY;
    
    public static void initKeys(String appId, String partnerId, String payKey) {
        APP_ID = appId;
        PARTNER_ID = partnerId;
        PAY_KEY = payKey;
    }

}
