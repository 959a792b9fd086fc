/*
 * Fakes the device and the billing keys for the tests in this package and for run. setNetwork and
 * setSignal feed Robolectric's connectivity, wifi and telephony shadows, which ConnectivityHelper
 * then reads. initKeys installs a merchant key pair in IPayHandler. luaCalls collects the lines
 * the stub bridge logs, which is how every test here sees what reached Lua. run strings these
 * together in call order: start the activity, register Lua, install keys, pay, set the network,
 * then ask for the signal.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.cocos2d.lua.pay.ipay.IPayHandler;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.ConnectivityHelper;
import org.cocos2dx.lua.tools.Tools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Not a test: plays Android's part (starting DefaultPayActivity) and the game's Lua side, with the values
 * given as -Dpay=... and -Dnet=wifi:RSSI | mobile:SUBTYPE:DBM | none. What reaches Lua prints through the log.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
    /**
     * These are the ids the harness claims on the Lua side; the stub bridge logs them as "call 1:
     * ..." and "call 2: ...".
     */
    static final int LUA_EVENT_FUNC = 1;
    static final int LUA_SIGNAL_FUNC = 2;

    @Test
    public void run() throws Exception {
        DefaultPayActivity activity = Robolectric.buildActivity(DefaultPayActivity.class).setup().get();
        // This is set after setup, so log lines from here on print to stdout, and every bridge
        // line is among them.
        ShadowLog.stream = System.out;

        Tools.setLuaEventFunc(LUA_EVENT_FUNC);
        // Only the installing side effect matters here; run signs nothing itself.
        initKeys(System.getProperty("appid", "3000000001"));

        DefaultPayActivity.on_click_ipaypay(System.getProperty("pay",
                "wareid=1;orderid=A100;price=6.00;ware_name=Gems;url=;appuserid=u42"));
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        // For example, "mobile:13:-85" becomes {"mobile","13","-85"}. setNetwork reads index 1 as
        // the subtype and setSignal reads index 2 as dBm, while "wifi:-65" uses index 1 as RSSI.
        String[] net = System.getProperty("net", "wifi:-65").split(":");
        setNetwork(activity, net);
        System.out.println("GetNetType: " + ConnectivityHelper.GetNetType());
        ConnectivityHelper.GetNetSignal(LUA_SIGNAL_FUNC);
        if (net[0].equals("mobile")) { // the device reports its signal to the listener that GetNetSignal set
            setSignal(activity, Integer.parseInt(net[1]), Integer.parseInt(net[2]));
        }
        // This waits for the payment event plus one signal call or release; the list is unused
        // because the lines have already printed.
        luaCalls(2);
        // This logs the release of function 2.
        ConnectivityHelper.StopNetSignalFunc();
    }

    /** The merchant's keys: a fresh RSA pair handed to IPayHandler.initKeys with the app id. */
    public static KeyPair initKeys(String appId) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // getEncoded gives PKCS#8 for an RSA private key and X.509 for a public one. These are the
        // Base64 forms that IAppPayOrderUtils decodes.
        IPayHandler.initKeys(appId, Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return keys;
    }

    /** What reached Lua through the bridge, waiting up to 5 s for the count expected. */
    public static List<String> luaCalls(int expected) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // The loop reads up to 50 times, 100 ms apart. Each pass rebuilds the list from the whole
        // log, so it holds every bridge line so far and may exceed expected. A short list is still
        // returned for the caller's assert to show. With expected 0 the log is never read and the
        // list is empty.
        for (int i = 0; i < 50 && calls.size() < expected; i++) {
            if (i > 0) Thread.sleep(100);
            calls.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) calls.add(item.msg);
        }
        return calls;
    }

    static void setNetwork(Context context, String[] net) {
        // Any value other than wifi or mobile, such as none, leaves info null and so clears the
        // active network.
        NetworkInfo info = null;
        if (net[0].equals("wifi")) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            // The wifi signal is given as the WifiManager's connection info, not on the
            // NetworkInfo.
            shadowOf(wifiInfo).setRssi(Integer.parseInt(net[1]));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        } else if (net[0].equals("mobile")) {
            int subtype = Integer.parseInt(net[1]);
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
            // The subtype is set both on the NetworkInfo and as the TelephonyManager network type,
            // so both report the same type.
            shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(subtype);
        }
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    /** The device's signal: LTE (subtype 13) by its RSRP, any other by its GSM RSSI. */
    static void setSignal(Context context, int subtype, int dbm) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(signalStrength(subtype, dbm));
    }

    private static SignalStrength signalStrength(int subtype, int dbm) {
        // Only one reading is filled in: for subtype 13 the LTE RSRP, for any other subtype the
        // GSM RSSI. Every other cell type is an empty default, so (1, -85) gives GSM -85 with no
        // LTE reading.
        CellSignalStrengthGsm gsm = subtype == TelephonyManager.NETWORK_TYPE_LTE ? new CellSignalStrengthGsm()
                : CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build();
        CellSignalStrengthLte lte = subtype == TelephonyManager.NETWORK_TYPE_LTE
                ? CellSignalStrengthLteBuilder.newBuilder().setRsrp(dbm).build() : new CellSignalStrengthLte();
        return new SignalStrength(new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(),
                new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr());
    }
}
