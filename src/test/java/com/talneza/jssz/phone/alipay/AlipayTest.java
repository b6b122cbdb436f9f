/*
 * Exercises the Alipay bridge calls and the order-signing helpers inside the running activity.
 * Tests that sign replace Alipay.RSA_PRIVATE with a freshly generated key, and restoreKey puts the
 * configured key back after each test, so no later test signs with a key it did not set. Bridge
 * calls go in through callFromJs, and results that come later are read with awaitCallback from the
 * captured evalString output.
 */
package com.talneza.jssz.phone.alipay;

import static org.cocos2dx.javascript.jsbridge.JavaScriptBridge.callFromJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.cocos2dx.javascript.AppTestBase;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

public class AlipayTest extends AppTestBase {

    /**
     * Read when the test instance is built, before any test can replace the key.
     */
    private final String mKey = Alipay.RSA_PRIVATE;

    @After
    public void restoreKey() {
        Alipay.RSA_PRIVATE = mKey;
    }

    /**
     * Generates an RSA pair at the provider's default size and installs its private half, Base64
     * encoded, as the signing key; the caller keeps the public half to verify.
     */
    private static KeyPair useNewKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Alipay.RSA_PRIVATE = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        return pair;
    }

    @Test
    public void isAliPayInstalledLooksForAnAlipaysHandler() {
        // With no activity registered for the alipays scheme the answer is 0; one that takes VIEW
        // in the DEFAULT category for that scheme turns it to 1.
        assertEquals("0", callFromJs("IsAliPayInstalled", "", ""));
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.Pay");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(wallet);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        pm.addIntentFilterForActivity(wallet, filter);
        assertEquals("1", callFromJs("IsAliPayInstalled", "", ""));
    }

    @Test
    public void aliPayRequestAnswersTheResultStatus() throws Exception {
        useNewKey();
        // Malformed JSON is refused at once with 0, while a full order is accepted with 1 and its
        // result status arrives later through the callback, here 6001.
        assertEquals("0", callFromJs("sendAliPayRequest", "{", ""));
        assertEquals("1", callFromJs("sendAliPayRequest", "{\"product\":\"gold\",\"price\":12,\"tradeno\":\"A1\"}", ""));
        assertEquals("6001", awaitCallback("sendAliPayRequest"));
    }

    @Test
    public void xiaoMiPayChecksTheOrder() {
        String order = "{\"product\":\"gold\",\"quantity\":2,\"tradeno\":\"X1\"}";
        // A complete order is echoed back unchanged; one without quantity, or input that is not a
        // JSON object, answers 0.
        assertEquals(order, callFromJs("XiaoMiPay", order, ""));
        assertEquals("0", callFromJs("XiaoMiPay", "{\"product\":\"gold\",\"tradeno\":\"X1\"}", ""));
        assertEquals("0", callFromJs("XiaoMiPay", "[", ""));
    }

    @Test
    public void orderIsSignedWithThePrivateKey() throws Exception {
        KeyPair pair = useNewKey();
        String info = Alipay.getOrderInfo("gold", "gold", "12.00", "A1");
        assertTrue(info.startsWith("partner=\"" + Alipay.PARTNER + "\"&seller_id=\"" + Alipay.SELLER
                + "\"&out_trade_no=\"A1\"&subject=\"gold\"&body=\"gold\"&total_fee=\"12.00\"&notify_url=\""
                + Alipay.NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\""));
        String payInfo = Alipay.getPayInfo("gold", "12.00", "A1");
        String tail = "\"&sign_type=\"RSA\"";
        assertTrue(payInfo.startsWith(info + "&sign=\"") && payInfo.endsWith(tail));
        // Skips the leading &sign=" (7 characters) and the sign_type tail, then URL-decodes the
        // rest to get the Base64 signature.
        String sign = URLDecoder.decode(payInfo.substring(info.length() + 7, payInfo.length() - tail.length()), "UTF-8");
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update(info.getBytes("UTF-8"));
        // The signature must be SHA1withRSA over the UTF-8 bytes of exactly the order info,
        // checked with the public half of the generated pair.
        assertTrue(verifier.verify(Base64.decode(sign, Base64.DEFAULT)));
        // With the configured key back, the pay info is the order info followed by sign_type
        // alone, with no sign field.
        Alipay.RSA_PRIVATE = mKey;
        assertEquals(info + "&sign_type=\"RSA\"", Alipay.getPayInfo("gold", "12.00", "A1"));
    }

    @Test
    public void resultStatusAndYuan() {
        // A leading resultStatus={...} yields what is inside its braces; the same key nested
        // inside memo's braces yields empty, as does null. fenToYuan turns 1200 into 12.00.
        assertEquals("9000", Alipay.getResultStatus("resultStatus={9000};memo={};result={ok}"));
        assertEquals("", Alipay.getResultStatus("memo={resultStatus={9000}}"));
        assertEquals("", Alipay.getResultStatus(null));
        assertEquals("12.00", Alipay.fenToYuan("1200"));
    }
}
