/*
 * Classifies the active network into a small integer code and streams a signal level to one
 * registered Lua callback. GetNetType caches its code in NetType. GetNetSignal uses that cache to
 * choose Wi-Fi polling (code 5) or cellular listening (codes 1 to 4), and it owns the single Lua
 * function id kept in SignalListenerFuncID. Wi-Fi levels are read on a Timer thread and cellular
 * levels in a PhoneStateListener, but every Lua call is posted to the GL thread. StopNetSignalFunc
 * tears down whichever source is active and releases the callback; init must run first, with an
 * Activity for the cellular path.
 */
package org.cocos2dx.lua.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ConnectivityHelper {
    /**
     * Set by init. When it is null, GetNetType reports -1 and the signal methods start nothing;
     * the cellular path casts it to Activity.
     */
    private static Context context = null;
    /**
     * Stays -2 until GetNetType first runs, then holds its last result. GetNetSignal only
     * re-queries while it is -2, so later network changes are seen only if GetNetType is called
     * again.
     */
    private static int NetType = -2; 
    /**
     * Wi-Fi polling timer, replaced on each GetWifiSignal call and cancelled by StopNetSignalFunc.
     */
    private static Timer WifiTimer = null;
    /**
     * Lua function id that receives levels, or -1 when none is held; a stored id is released when
     * a different id replaces it, when no source can start, or on stop.
     */
    private static int SignalListenerFuncID = -1;
    /**
     * Created once on the UI thread and reused by later cellular requests until StopNetSignalFunc
     * unregisters it.
     */
    private static PhoneStateListener WWANListener = null;
    
    public static void init(Context ctx) {
        context = ctx;
    }
    
    /**
     * Returns -1 without a context and 0 when nothing is connected. A connected network gives 5
     * for Wi-Fi, 1, 2 or 3 for the cellular subtype groups below, and -1 for an unrecognised
     * cellular subtype. Other connected transports stay 0, and every result is also stored in
     * NetType.
     */
    public static int GetNetType() {
        int type = -1;
        if(context != null) {
            type = 0;
            ConnectivityManager cm = 
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            
            if(info != null && info.isConnected()) {
                int _type = info.getType();
                if(_type == ConnectivityManager.TYPE_WIFI) {
                    type = 5;
                }else if(_type == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype name is consulted only in the default case, for subtypes not
                    // matched by constant.
                    String name = info.getSubtypeName();
                    int subtype = info.getSubtype();
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT: 
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = 1;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            type = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE: 
                            type = 3;
                            break;
                        
                        default:
                            // Example: an unlisted mobile subtype whose name is WCDMA gets 2,
                            // while one with any other name gets -1.
                            if (name.equalsIgnoreCase("TD-SCDMA")
                                 || name.equalsIgnoreCase("WCDMA") 
                                 || name.equalsIgnoreCase("CDMA2000")
                                 ) {
                                type = 2;
                            }else {
                                type = -1;
                            }
                            break;
                    }
                }
            }
            NetType = type;
        }else {
            type = -1;
            NetType = type;
        }
        
        return type;
    }
    
    /**
     * Makes listenerFunc the single receiver and starts the source that matches the cached code.
     * For codes 0, -1 or anything else outside 1 to 5, no source starts and the id is released at
     * once.
     */
    public static void GetNetSignal(int listenerFunc) {
    	if(NetType == -2) {
            GetNetType();
    	}
        // The old id is released only if it differs, so calling again with the same id does not
        // free a function still in use.
        if(SignalListenerFuncID >= 0 && SignalListenerFuncID != listenerFunc) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(SignalListenerFuncID);
        }
        SignalListenerFuncID = listenerFunc;
        if(NetType == 5) {
            GetWifiSignal(listenerFunc);
        }else if( NetType < 5 && NetType > 0){
            GetWWANSignal(listenerFunc);
        }else {
            if(listenerFunc >= 0) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(listenerFunc);
                SignalListenerFuncID = -1;
            }
        }
    }
    
    /**
     * Each step checks its own state first, so calling this with nothing active does nothing.
     * context is used only when WWANListener exists, and GetWWANSignal creates that listener only
     * after checking context.
     */
    public static void StopNetSignalFunc() {
        if(WifiTimer != null) {
            WifiTimer.cancel();
            WifiTimer = null;
        }
        if(WWANListener != null) {
            TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephoneManager.listen(WWANListener, PhoneStateListener.LISTEN_NONE);
            WWANListener = null;
        }
        if(SignalListenerFuncID >= 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(SignalListenerFuncID);
            SignalListenerFuncID = -1;
        }
    }
    
    /**
     * Reads RSSI on a Timer thread, first at once and then every 60 seconds, and maps it to levels
     * 0 to 3. If the Wi-Fi manager or its connection info is missing, it sends -1 once and drops
     * the callback.
     */
    public static void GetWifiSignal(int listenerFunc) {
        if(context != null) {
            WifiManager wifi_service = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            if(wifi_service != null) {
                WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                if(wifiInfo != null){
                    // RSSI值一般在-50至-70左右，越接近0，信号越好。
                    if(WifiTimer != null) WifiTimer.cancel();
                    // The previous timer was cancelled just above, so at most one poller runs; a
                    // cancelled Timer cannot be rescheduled, hence the new instance.
                    WifiTimer = new Timer();
                    WifiTimer.schedule(new TimerTask(){
                        @Override
                        public void run() {
                            // Checked on every tick, so once a stop or release sets the id to -1,
                            // the still-running timer reports nothing.
                            if(SignalListenerFuncID >= 0){   
                                WifiManager wifi_service = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                                WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                                // Example: RSSI -65 is not below -70 but is below -60, so level 1
                                // is posted; -45 falls through to level 3.
                                int signal = wifiInfo.getRssi();
                                if(signal < -70) {
                                    // The Lua call is posted to the GL thread rather than made on
                                    // the timer thread, and the id is read when the posted task
                                    // runs.
                                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "0");
                                        }
                                    });
                                }else if(signal < -60) {
                                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "1");
                                        }
                                    });
                                }else if(signal < -50){
                                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "2");
                                        }
                                    });
                                }else {
                                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                                        @Override
                                        public void run() {
                                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "3");
                                        }
                                    });
                                }
                            }
                        }
                    }, 0, 60*1000);
                }else {
                    // Without connection info, -1 is reported and the callback released in one
                    // GL-thread task, so the release follows the call.
                    if(SignalListenerFuncID >= 0) {
                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "-1");
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(SignalListenerFuncID);
                                SignalListenerFuncID = -1;
                            }
                        });
                    }
                }
            }else {
                if(SignalListenerFuncID >= 0) {
                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "-1");
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(SignalListenerFuncID);
                            SignalListenerFuncID = -1;
                        }
                    });
                }
            }
        }
    }
    
    
    /**
     * Registers a signal-strength listener on the Activity's UI thread, so context must be an
     * Activity or the cast throws ClassCastException.
     */
    private static void GetWWANSignal(int listenerFunc) {
        if(context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Only one listener instance exists; later calls register the same object
                    // again instead of building another.
                    if(WWANListener == null) {
                        WWANListener = new PhoneStateListener(){
                            @Override
                            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                super.onSignalStrengthsChanged(signalStrength);
                                if(SignalListenerFuncID >= 0) {
                                    int dbm = 0;//dbm
                                    // On an LTE network with at least one LTE reading, the first
                                    // reading's dBm is used; otherwise the GSM ASU value is
                                    // converted.
                                    List<CellSignalStrengthLte> lte = signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class);
                                    if (telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE && !lte.isEmpty()) {
                                        dbm = lte.get(0).getDbm();   //LTE 使用此方法获取 信号强度
                                    }else{
                                        int asu = signalStrength.getGsmSignalStrength();
                                        if (asu == 99) return; // 99: no GSM reading, the last level stays
                                        // Example: ASU 20 gives 2*20-113 = -73 dBm, which is below
                                        // -70 but not below -80, so level 2 is posted.
                                        dbm = 2 * asu - 113; //GSM 使用此方法获取 信号强度
                                    } 
                                    // Levels rise by one per 10 dBm, from 0 below -90 up to 5 at
                                    // -50 or above.
                                    if(dbm < -90) {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "0");
                                            }
                                        });
                                    }else if(dbm < -80) {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "1");
                                            }
                                        });
                                    }else if(dbm < -70) {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "2");
                                            }
                                        });
                                    }else if(dbm < -60) {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "3");
                                            }
                                        });
                                        
                                    }else if(dbm < -50) {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "4");
                                            }
                                        });
                                        
                                    }else {
                                        Cocos2dxHelper.runOnGLThread(new Runnable(){
                                            @Override
                                            public void run() {
                                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(SignalListenerFuncID, "5");
                                            }
                                        });
                                    }
                                }
                            }   
                        };
                    }
                    // LISTEN_SIGNAL_STRENGTHS starts the callbacks; StopNetSignalFunc ends them by
                    // listening with LISTEN_NONE.
                    telephoneManager.listen(WWANListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            });
        }
    }
}
