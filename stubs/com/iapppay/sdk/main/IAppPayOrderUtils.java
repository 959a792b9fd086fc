/*
 * Stand-in for the iPay SDK's order utilities, which no registry serves.
 * An order is its fields as JSON, signed with the merchant's RSA private key (Base64, PKCS#8), handed on as
 * {"transdata": "<the fields' JSON>", "sign": "<Base64 signature>"}.
 * checkPayResult verifies such a value with the RSA public key (Base64, X.509).
 */
package com.iapppay.sdk.main;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class IAppPayOrderUtils {

    public static final String SIGN_ALGORITHM = "SHA256withRSA";

    private final JSONObject order = new JSONObject();

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setWaresid(Integer waresid) {
        put("waresid", waresid);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    public void setPrice(Double price) {
        put("price", price);
    }

    public void setWaresname(String waresname) {
        put("waresname", waresname);
    }

    public void setNotifyurl(String notifyurl) {
        put("notifyurl", notifyurl);
    }

    private void put(String name, Object value) {
        try {
            order.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public String getTransdata(String privateKey) {
        try {
            String transdata = order.toString();
            Signature signer = Signature.getInstance(SIGN_ALGORITHM);
            signer.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signer.update(transdata.getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signer.sign());
            return new JSONObject().put("transdata", transdata).put("sign", sign).toString();
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the order", e);
        }
    }

    public static boolean checkPayResult(String signValue, String publicKey) {
        try {
            JSONObject signed = new JSONObject(signValue);
            Signature verifier = Signature.getInstance(SIGN_ALGORITHM);
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(signed.getString("transdata").getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signed.getString("sign")));
        } catch (Exception e) {
            return false;
        }
    }
}
