/*
 * Robolectric tests of ConnectivityHelper run inside a started DefaultPayActivity.
 * LuaHostExample.setNetwork fakes the active connection and setSignal fakes the phone's signal
 * reports, while the stub bridge's log shows what reached Lua. The tests pin how GetNetType codes
 * a connection, and how GetNetSignal sends signal levels to the given Lua function until
 * StopNetSignalFunc releases it. stop runs after every test, so no signal listener carries over
 * into the next one.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.tools.ConnectivityHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void startedActivityGivesConnectivityHelperItsContext() {
        assertNotEquals(-1, ConnectivityHelper.GetNetType());
    }

    @Test
    public void netTypeByConnectionAndSubtype() {
        // The codes are 0 for none and 5 for wifi. Mobile goes by its TelephonyManager subtype:
        // GPRS (1) gives 1, UMTS (3) gives 2 and LTE (13) gives 3.
        assertEquals(0, netType("none"));
        assertEquals(5, netType("wifi", "-60"));
        assertEquals(1, netType("mobile", "1"));
        assertEquals(2, netType("mobile", "3"));
        assertEquals(3, netType("mobile", "13"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LuaHostExample.setNetwork(activity, new String[] {"mobile", "17"});
        // TD-SCDMA (17) is asserted with its subtype name set, giving 2; NR (20) gives -1.
        cm.getActiveNetworkInfo().setSubtype(17, "TD-SCDMA");
        assertEquals(2, ConnectivityHelper.GetNetType());
        cm.getActiveNetworkInfo().setSubtype(20, "NR");
        assertEquals(-1, ConnectivityHelper.GetNetType());
    }

    @Test
    public void wifiRssiToLevels() throws InterruptedException {
        // An RSSI of -75, -65, -55 or -45 dBm gives level 0, 1, 2 or 3. Each round also uses the
        // level as the Lua function id, so call N carries level N.
        int[] rssi = {-75, -65, -55, -45};
        List<String> expected = new ArrayList<>();
        for (int level = 0; level < rssi.length; level++) {
            netType("wifi", "" + rssi[level]);
            ConnectivityHelper.GetNetSignal(level);
            expected.add("call " + level + ": " + level);
            // luaCalls returns the whole log, so expected keeps the earlier calls and releases. On
            // wifi, GetNetSignal sends exactly one level at once.
            assertEquals(expected, LuaHostExample.luaCalls(expected.size()));
            ConnectivityHelper.StopNetSignalFunc();
            // Each stop logs "release N", the function that GetNetSignal was given.
            expected.add("release " + level);
        }
    }

    @Test
    public void mobileDbmToLevels() throws InterruptedException {
        netType("mobile", "13");
        // On mobile, GetNetSignal itself sends nothing; each later signal report sends one level
        // to function 4.
        ConnectivityHelper.GetNetSignal(4);
        // On LTE, RSRP from -95 to -45 dBm in 10 dB steps gives levels 0 to 5.
        int[] dbm = {-95, -85, -75, -65, -55, -45};
        for (int d : dbm) LuaHostExample.setSignal(activity, 13, d);
        LuaHostExample.setSignal(activity, 1, -95); // on LTE, a report without an LTE reading
        netType("mobile", "1");
        LuaHostExample.setSignal(activity, 1, -85);
        // There are eight reports and eight calls. The six LTE readings give 0 to 5, and the
        // report without an LTE reading gives 0. After the switch to GPRS, GSM -85 dBm gives 1, so
        // the same listener keeps reporting and reads whichever value fits the current subtype.
        assertEquals(List.of("call 4: 0", "call 4: 1", "call 4: 2", "call 4: 3", "call 4: 4", "call 4: 5",
                "call 4: 0", "call 4: 1"), LuaHostExample.luaCalls(8));
    }

    @Test
    public void noNetworkReleasesTheFunctionAtOnce() throws InterruptedException {
        netType("none");
        // With no connection, no level is sent; function 7 is released at once.
        ConnectivityHelper.GetNetSignal(7);
        assertEquals(List.of("release 7"), LuaHostExample.luaCalls(1));
    }

    @Test
    public void stopEndsTheListenerAndReleasesTheFunction() throws InterruptedException {
        netType("mobile", "13");
        ConnectivityHelper.GetNetSignal(8);
        ConnectivityHelper.StopNetSignalFunc();
        // A report after stop would add a call, so a log holding only the release shows that the
        // listener is gone.
        LuaHostExample.setSignal(activity, 13, -85);
        assertEquals(List.of("release 8"), LuaHostExample.luaCalls(1));
    }
}
