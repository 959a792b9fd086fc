/*
 * Activity that, when created, passes itself to the initContext method of the ipay, wxpay and
 * alipay handler classes. It also exposes a static entry that starts an IAppPay payment from a
 * ';'-separated parameter string. Every handler is reached by reflection and every exception is
 * caught and printed, so a handler class that is absent or lacks the method only leaves that
 * channel uninitialised. onCreate must have run before on_click_ipaypay, since IPayHandler uses
 * the stored Activity.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lua.tools.LuaFuncCallActivity;
import org.cocos2dx.lua.tools.ParseParamString;

/**
 * 默认的支付接口定义类。通过反射初始化爱贝、微信、支付宝的支付处理类，并发起爱贝支付。
 */
public class DefaultPayActivity extends LuaFuncCallActivity {

    /**
     * Holds the most recently created instance, which is what every handler's initContext
     * receives.
     */
    private static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        //初始化支付信息
        initIPay();
        initWxPay();
        initAliPay();
    }

    private void initAliPay() {
        try {
            Class<?> cls = Class.forName("org.cocos2d.lua.pay.alipay.AliPayHandler");

            Method mthInitContext =cls.getDeclaredMethod("initContext",Activity.class);
            mthInitContext.invoke(null,mActivity);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWxPay() {
        try {
            Class<?> cls = Class.forName("org.cocos2d.lua.pay.wxpay.WXPayHandler");

            Method mthInitContext =cls.getDeclaredMethod("initContext",Activity.class);
            mthInitContext.invoke(null,mActivity);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null for null input; on_click_ipaypay reads the map without a check, so callers must
     * pass a string.
     */
    private static Hashtable<String, String> parsePayParam(String strParams) {
    	if(strParams == null) {
    		return null;
    	}
		return ParseParamString.parse(strParams, ";");
    }
    
    /**
     * 爱贝支付，参数以";"分隔：wareid, orderid, price, ware_name, url, appuserid
     * @param payconfigs
     */
    public static void on_click_ipaypay(String payconfigs) {
    	// A missing key yields null for that argument; values are reordered here to match
    	// startToPay's parameter order.
    	Map<String, String> mapParams = parsePayParam(payconfigs);
		
		String strWareId = mapParams.get("wareid");
		String strOrderId = mapParams.get("orderid");
		String price = mapParams.get("price");
		String ware_name = mapParams.get("ware_name");
		String notify_url = mapParams.get("url");
        String appuserid = mapParams.get("appuserid");
		
		payForIBei(strWareId,ware_name, appuserid, price, strOrderId, notify_url);
    }
    
    private void initIPay() {
        try {
            Class<?> cls = Class.forName("org.cocos2d.lua.pay.ipay.IPayHandler");

            Method mthInitContext =cls.getDeclaredMethod("initContext",Activity.class);
            mthInitContext.invoke(null,mActivity);

        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void payForIBei(String waresid,String warename,String appuserid,String price, String orderId, String notifyUrl) {
    	try {
            Class<?> cls = Class.forName("org.cocos2d.lua.pay.ipay.IPayHandler");

            // The six String parameter types must match startToPay exactly, or
            // NoSuchMethodException is caught, only a trace is printed, and no payment starts.
            Method mthStartToPay =cls.getDeclaredMethod("startToPay",String.class, String.class, String.class, String.class, String.class, String.class);
            mthStartToPay.invoke(null,waresid,warename,appuserid,price, orderId, notifyUrl);
        }catch (Exception e) {
            e.printStackTrace();
        }
    	
    }
}
