/*
 * Stand-in for the iPay billing SDK's result callback, which no registry serves.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
