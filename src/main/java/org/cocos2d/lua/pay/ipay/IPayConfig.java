/*
 * Static settings that IPayHandler.initKeys fills and that order signing and result checking read.
 */
package org.cocos2d.lua.pay.ipay;

/**
 * ipay的相关配置
 */

public class IPayConfig {

    public static String ipay_appid;// 商户应用编号
    public static String ipay_privateKey;// 商户的私钥
    public static String ipay_publicKey;// PAY的公钥
    public static  String ipay_URL_onOrder;// 商户订单地址
}
