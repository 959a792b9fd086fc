/*
 * Stand-in for the iPay billing SDK, which no registry serves. There is no billing service here:
 * every payment answers unpaid, with a non-zero result code and a message.
 */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    public static final int PAY_UNPAID = 4;

    private static String appId;

    public static void init(Activity activity, int mode, String appid) {
        appId = appid;
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        callback.onPayResult(PAY_UNPAID, null, "Unpaid: no billing service for app " + appId);
    }
}
