/*
 * Checks the WeChat Pay order helper: its MD5 signing, the XML it sends and parses, the PayReq it
 * builds and, against the local WxPayServer, the prepay id it gets back. md5 gives the upper-case
 * hex that the signatures are compared with.
 */
package com.talneza.jssz.phone.wxpay;

import static com.talneza.weixinsdk.WxConstants.API_KEY;
import static com.talneza.weixinsdk.WxConstants.APP_ID;
import static com.talneza.weixinsdk.WxConstants.MCH_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import localserver.WxPayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032X pads with zeros, so a digest whose first bits are zero still gives 32 digits.
        return String.format("%032X", new BigInteger(1, digest));
    }

    @Test
    public void signsSortedNonEmptyFieldsWithTheKey() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("b", "2");
        fields.put("a", "1");
        fields.put("c", "");
        fields.put("sign", "X");
        // Keys are sorted, empty values and sign itself are left out, and key=API_KEY is appended
        // before hashing: {b=2, a=1, c=, sign=X} hashes a=1&b=2&key=API_KEY.
        assertEquals(md5("a=1&b=2&key=" + API_KEY), WXPay.sign(fields));
    }

    @Test
    public void orderXmlCarriesTheSignedOrderInFen() throws Exception {
        // The body holds XML's special characters to show CDATA carries them as they are; parsing
        // the XML back must give the same map.
        Map<String, String> order = new WXPay(null, "gold <&>", "1200", "T1").orderParams();
        assertEquals("1200", order.get("total_fee"));
        String xml = WXPay.toXml(order);
        assertTrue(xml.startsWith("<xml><appid><![CDATA[" + APP_ID + "]]></appid><body><![CDATA[gold <&>]]></body>"));
        assertEquals(order, WXPay.parseXml(xml));
    }

    @Test
    public void payReqIsSignedOverItsFields() throws Exception {
        PayReq req = new WXPay(null, "gold", "1", "T1").buildPayReq("wx1");
        // The app-side sign covers the six PayReq fields in alphabetical order, with the nonce and
        // timestamp the request itself generated.
        assertEquals(md5("appid=" + APP_ID + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid=" + MCH_ID
                + "&prepayid=wx1&timestamp=" + req.timeStamp + "&key=" + API_KEY), req.sign);
        assertTrue(req.checkArgs());
    }

    @Test
    public void orderServiceGivesAPrepayId() throws Exception {
        WxPayServer.start();
        assertTrue(new WXPay(null, "gold", "1200", "T1").placeOrder().startsWith("wx"));
    }
}
