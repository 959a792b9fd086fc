package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.tools.ConnectivityHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityHelperTest {
    private DefaultPayActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(DefaultPayActivity.class).setup().get();
    }

    @After
    public void stop() {
        ConnectivityHelper.StopNetSignalFunc();
    }

    private int netType(String... net) {
        LuaHostExample.setNetwork(activity, net);
        return ConnectivityHelper.GetNetType();
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** What reached Lua through the bridge, waiting up to 5 s for the count expected. */
    static List<String> luaCalls(int expected) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        for (int i = 0; i < 50 && calls.size() < expected; i++) {
            if (i > 0) Thread.sleep(100);
            calls.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void startedActivityGivesConnectivityHelperItsContext() {
        assertNotEquals(-1, ConnectivityHelper.GetNetType());
    }

    @Test
    public void netTypeByConnectionAndSubtype() {
        assertEquals(0, netType("none"));
        assertEquals(5, netType("wifi", "-60"));
        assertEquals(1, netType("mobile", "1"));
        assertEquals(2, netType("mobile", "3"));
        assertEquals(3, netType("mobile", "13"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LuaHostExample.setNetwork(activity, new String[] {"mobile", "17"});
        cm.getActiveNetworkInfo().setSubtype(17, "TD-SCDMA");
        assertEquals(2, ConnectivityHelper.GetNetType());
        cm.getActiveNetworkInfo().setSubtype(20, "NR");
        assertEquals(-1, ConnectivityHelper.GetNetType());
    }

    @Test
    public void wifiRssiToLevels() throws InterruptedException {
        int[] rssi = {-75, -65, -55, -45};
        List<String> expected = new ArrayList<>();
        for (int level = 0; level < rssi.length; level++) {
            netType("wifi", "" + rssi[level]);
            ConnectivityHelper.GetNetSignal(level);
            expected.add("call " + level + ": " + level);
            assertEquals(expected, luaCalls(expected.size()));
            ConnectivityHelper.StopNetSignalFunc();
            expected.add("release " + level);
        }
    }

    @Test
    public void mobileDbmToLevels() throws InterruptedException {
        netType("mobile", "13");
        ConnectivityHelper.GetNetSignal(4);
        int[] dbm = {-95, -85, -75, -65, -55, -45};
        for (int d : dbm) telephony().setSignalStrength(LuaHostExample.signalStrength(13, d));
        netType("mobile", "1");
        telephony().setSignalStrength(LuaHostExample.signalStrength(1, -85));
        assertEquals(List.of("call 4: 0", "call 4: 1", "call 4: 2", "call 4: 3", "call 4: 4", "call 4: 5",
                "call 4: 1"), luaCalls(7));
    }

    @Test
    public void noNetworkReleasesTheFunctionAtOnce() throws InterruptedException {
        netType("none");
        ConnectivityHelper.GetNetSignal(7);
        assertEquals(List.of("release 7"), luaCalls(1));
    }

    @Test
    public void stopEndsTheListenerAndReleasesTheFunction() throws InterruptedException {
        netType("mobile", "13");
        ConnectivityHelper.GetNetSignal(8);
        ConnectivityHelper.StopNetSignalFunc();
        telephony().setSignalStrength(LuaHostExample.signalStrength(13, -85));
        assertEquals(List.of("release 8"), luaCalls(1));
    }
}
