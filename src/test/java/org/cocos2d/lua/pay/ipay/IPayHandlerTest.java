/*
 * Robolectric tests of the iPay payment path as Lua sees it. Before each test, DefaultPayActivity
 * is started, Lua function 1 is registered for events, and a fresh RSA pair for app 3000000001 is
 * installed in IPayHandler. Each test then reads back the JSON events that the stub bridge logged.
 * They cover three cases: an unpaid purchase from the stub SDK, a paid result checked against the
 * installed public key, and the signed order data IPayHandler builds.
 */
package org.cocos2d.lua.pay.ipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;

import org.cocos2dx.lua.DefaultPayActivity;
import org.cocos2dx.lua.LuaHostExample;
import org.cocos2dx.lua.tools.Tools;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IPayHandlerTest {
    private KeyPair keys;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(DefaultPayActivity.class).setup();
        Tools.setLuaEventFunc(1);
        // The returned pair is kept so a test can sign a result with the private half that
        // IPayHandler now holds the public half of.
        keys = LuaHostExample.initKeys("3000000001");
    }

    /** The event that reached Lua function 1 as the index-th bridge call. */
    private static JSONObject luaEvent(int index) throws Exception {
        // This waits until index+1 bridge lines are logged. Robolectric clears the log between
        // tests, so index 0 is this test's first event.
        String msg = LuaHostExample.luaCalls(index + 1).get(index);
        // The whole message is the assert text, so a failure shows what arrived instead, for
        // example a release line.
        assertTrue(msg, msg.startsWith("call 1: "));
        return new JSONObject(msg.substring("call 1: ".length()));
    }

    @Test
    public void purchaseAnswersUnpaidToToastAndLua() throws Exception {
        // The stub IAppPay.startPay answers PAY_UNPAID (4) at once, which is why paycode is "4"
        // below.
        DefaultPayActivity.on_click_ipaypay("wareid=1;orderid=A100;price=6.00;ware_name=Gems;url=;appuserid=u42");
        JSONObject event = luaEvent(0);
        assertEquals("paypoint", event.getString("event"));
        assertEquals("A100", event.getString("orderId"));
        assertEquals("AiBei", event.getString("paytype"));
        assertEquals("4", event.getString("paycode"));
        assertEquals(ShadowToast.getTextOfLatestToast(), event.getString("payinfo"));
    }

    @Test
    public void paidResultIsCheckedWithThePublicKey() throws Exception {
        // This signs transdata with the test's private key in the {"transdata","sign"} shape that
        // IAppPayOrderUtils.getTransdata produces. Only the matching public key verifies it.
        String transdata = "{\"cporderid\":\"A100\",\"result\":0}";
        Signature signer = Signature.getInstance(IAppPayOrderUtils.SIGN_ALGORITHM);
        signer.initSign(keys.getPrivate());
        signer.update(transdata.getBytes("UTF-8"));
        String signed = new JSONObject().put("transdata", transdata)
                .put("sign", Base64.getEncoder().encodeToString(signer.sign())).toString();
        IPayHandler.MyIPayResultCallback callback = new IPayHandler.MyIPayResultCallback();
        callback.orderId = "A100";
        callback.onPayResult(0, signed, "");
        // Replacing A100 changes transdata but keeps the old signature, so verification fails
        // while the result code still says 0.
        callback.onPayResult(0, signed.replace("A100", "A999"), "");
        assertEquals("支付成功", luaEvent(0).getString("payinfo"));
        assertEquals("支付成功但验签失败", luaEvent(1).getString("payinfo"));
        assertEquals("支付成功但验签失败", ShadowToast.getTextOfLatestToast());
        // paycode is the result code "0" in both events; only payinfo tells a verified payment
        // from a failed check.
        assertEquals("0", luaEvent(1).getString("paycode"));
    }

    @Test
    public void transdataCarriesTheOrderSignedAndNotifyUrlOnlyWhenGiven() throws Exception {
        String publicKey = IPayConfig.ipay_publicKey;
        String order = IPayHandler.getTransdata("7", "Gems", "u42", "6.5", "A100", "");
        // getTransdata returns the signed wrapper, and it passes checkPayResult with the
        // configured public key.
        assertTrue(IAppPayOrderUtils.checkPayResult(order, publicKey));
        JSONObject fields = new JSONObject(new JSONObject(order).getString("transdata"));
        assertEquals("3000000001", fields.getString("appid"));
        // The string arguments come out as numbers: "7" as the int 7 and "6.5" as 6.5.
        assertEquals(7, fields.getInt("waresid"));
        assertEquals("A100", fields.getString("cporderid"));
        assertEquals("u42", fields.getString("appuserid"));
        assertEquals(6.5, fields.getDouble("price"), 0);
        assertEquals("Gems", fields.getString("waresname"));
        // An empty notify URL leaves the field out, while a non-empty one puts it in, as the next
        // line shows.
        assertFalse(fields.has("notifyurl"));
        assertTrue(IPayHandler.getTransdata("7", "Gems", "u42", "6.5", "A100", "http://localhost/n").contains("notifyurl"));
    }
}
