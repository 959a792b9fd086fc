/*
 * Wraps the IAppPay SDK for one payment channel. initContext stores the Activity, and initKeys
 * then copies the app id and key pair into IPayConfig and initialises the SDK with that Activity,
 * so both must run in that order before startToPay. startToPay builds an order signed with the
 * private key on the UI thread and opens the SDK payment flow. The SDK reports back to
 * MyIPayResultCallback, which checks the signature with the public key on success, shows a toast,
 * and forwards code, message and order id to Lua as JSON through uploadPayInfo.
 */
package org.cocos2d.lua.pay.ipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import org.cocos2dx.lua.tools.Tools;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱贝支付处理类
 */
public class IPayHandler {

    /**
     * Shared by SDK init, payment start and every result toast; it stays null until initContext
     * runs.
     */
    private static Activity activity = null;

    public static void initContext(Activity actv) {
        activity = actv;
    }

    public static void initKeys(String appId, String privateKey, String publicKey) {
        IPayConfig.ipay_appid = appId;
        IPayConfig.ipay_privateKey = privateKey;
        IPayConfig.ipay_publicKey = publicKey;

        IAppPay.init(activity, 0, IPayConfig.ipay_appid);
    }

    /**
     * Fills an order with the configured app id and signs it with ipay_privateKey. wareid must
     * parse as an int and price as a double, or valueOf throws NumberFormatException. A null or
     * empty url leaves the notify address unset.
     */
    public static String getTransdata(String wareid, String warename, String appuserid, String price, String orderId,
            String url) {
        IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
        orderUtils.setAppid(IPayConfig.ipay_appid);// 应用编号
        orderUtils.setWaresid(Integer.valueOf(wareid));// 商品编号
        orderUtils.setCporderid(orderId);// 商户订单号
        orderUtils.setAppuserid(appuserid);// 用户标识
        orderUtils.setPrice(Double.valueOf(price));// 总价
        orderUtils.setWaresname(warename);// 商品名称

        if (!TextUtils.isEmpty(url)) {
            orderUtils.setNotifyurl(url);// 商户应用服务器异步通知地址
        }

        return orderUtils.getTransdata(IPayConfig.ipay_privateKey);
    };

    /**
     * The order id is copied into a fresh callback, so each result reports the id its own payment
     * was started with.
     */
    public static void startToPay(final String wareid,
                                  final String warename,
                                  final String appuserid,
                                  final String price,
                                  final String orderId,
                                  final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String param = getTransdata(wareid, warename, appuserid, price, orderId, url);
                MyIPayResultCallback iPayResultCallback = new MyIPayResultCallback();
                iPayResultCallback.orderId = orderId;

                IAppPay.startPay(activity, param, iPayResultCallback);
            }
        });
    }

    static class MyIPayResultCallback implements IPayResultCallback {

        /**
         * Starts empty and is set by startToPay before the SDK is called.
         */
        public String orderId = "";

        @Override
        public void onPayResult(int resultCode, String signValue, String resultInfo) {
            switch (resultCode) {
                case 0:
                    // Only code 0 is verified; a failed check still reports code 0, so the two
                    // outcomes differ only in payinfo.
                    boolean payState = IAppPayOrderUtils.checkPayResult(signValue, IPayConfig.ipay_publicKey);
                    if (payState) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show();
                        uploadPayInfo("" + resultCode, "支付成功", "AiBei", orderId);
                    } else {
                        Toast.makeText(activity, "支付成功但验签失败", Toast.LENGTH_LONG).show();
                        uploadPayInfo("" + resultCode, "支付成功但验签失败", "AiBei", orderId);
                    }
                    break;
                default:
                    Toast.makeText(activity, resultInfo, Toast.LENGTH_LONG).show();
                    uploadPayInfo("" + resultCode, resultInfo, "AiBei", orderId);
                    break;
            }
            Log.d("AppActivity", "requestCode:" + resultCode + ",signvalue:" + signValue + ",resultInfo:" + resultInfo);
        }
    }

    /**
     * Builds a JSON object with paycode, payinfo, paytype, orderId and event fixed to paypoint. On
     * a JSONException the trace is printed and nothing reaches Tools.call_lua.
     */
    private static void uploadPayInfo(String code, String info, String pay_type, String orderId) {
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("paycode", code);
            paramObj.put("payinfo", info);
            paramObj.put("paytype", pay_type);
            paramObj.put("event", "paypoint");
            paramObj.put("orderId", orderId);

            Tools.call_lua(paramObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
