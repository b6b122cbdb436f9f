/*
 * Runs a WeChat Pay order in two steps on a thread started by pay. placeOrder posts the signed
 * parameters from orderParams as XML and reads a prepay id from the XML answer. buildPayReq then
 * signs a second, differently named parameter set around that id, and the shared WeChat API sends
 * it. Both signatures come from sign, which appends WxConstants.API_KEY. Any failure before WeChat
 * takes the request (no prepay id, an I/O or parse error, or sendReq returning false) reaches JS
 * as ERR_COMM through SendWXPayRequestMethod.
 */
package com.talneza.jssz.phone.wxpay;

import android.content.Context;
import android.util.Xml;

import com.talneza.weixinsdk.WxConstants;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.cocos2dx.javascript.jsbridge.methods.SendWXPayRequestMethod;
import org.cocos2dx.javascript.util.FileUtil;
import org.cocos2dx.javascript.util.LogUtil;
import org.cocos2dx.javascript.util.WxApiUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Places a unified order with WeChat Pay for the price in fen, then hands the signed PayReq to
 * WeChat; WXPayEntryActivity receives WeChat's answer. The order address is the setting
 * wxpay.unifiedorder, WeChat Pay's own by default.
 */
public class WXPay {

    public static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    public static final String NOTIFY_URL = "https://api.example/kdtn/wxpay/notify.php";

    private final String mProduct;
    /**
     * Kept in fen and sent unchanged as total_fee, so "1200" goes out as "1200"; the Alipay order,
     * by contrast, converts its price to yuan.
     */
    private final String mTotalFee;
    private final String mTradeNo;

    /**
     * context is not kept: the constructor only stores the order values, and nothing is sent until
     * pay is called.
     */
    public WXPay(Context context, String product, String totalFeeFen, String tradeNo) {
        mProduct = product;
        mTotalFee = totalFeeFen;
        mTradeNo = tradeNo;
    }

    public void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // req stays null on every failure, so the single check below covers a refused
                // order, an exception and a failed send alike.
                PayReq req = null;
                try {
                    String prepayId = placeOrder();
                    if (prepayId != null) {
                        req = buildPayReq(prepayId);
                    }
                } catch (IOException | XmlPullParserException e) {
                    LogUtil.e("WXPay: " + e);
                }
                // The || short-circuits, so sendReq is only tried with a built request. When
                // sendReq returns false WeChat never got the request and no answer would follow,
                // so JS is told here instead.
                if (req == null || !WxApiUtil.getInstance().getWxApi().sendReq(req)) {
                    SendWXPayRequestMethod.invokeJSStatic(String.valueOf(BaseResp.ErrCode.ERR_COMM));
                }
            }
        }).start();
    }

    /**
     * The unified order's parameters, signed; keys in a TreeMap, so the XML lists them in order.
     */
    Map<String, String> orderParams() {
        Map<String, String> params = new TreeMap<>();
        params.put("appid", WxConstants.APP_ID);
        params.put("mch_id", WxConstants.MCH_ID);
        params.put("nonce_str", nonce());
        params.put("body", mProduct);
        params.put("out_trade_no", mTradeNo);
        params.put("total_fee", mTotalFee);
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("notify_url", NOTIFY_URL);
        params.put("trade_type", "APP");
        // Signed last, after every other entry is in, because the signature covers them; sign
        // skips the "sign" key, so a later recomputation gives the same value.
        params.put("sign", sign(params));
        return params;
    }

    /**
     * The prepay id of the order WeChat Pay accepted, or null when it refused.
     */
    String placeOrder() throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(
                System.getProperty("wxpay.unifiedorder", UNIFIED_ORDER_URL)).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        // doOutput makes HttpURLConnection send a POST with the body written below.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // The finally block disconnects after the write and the read, even when either one throws.
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(toXml(orderParams()).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtil.copy(in, body);
            }
            Map<String, String> answer = parseXml(body.toString("UTF-8"));
            // Both codes must be SUCCESS; a missing one makes get return null, and the order then
            // counts as refused.
            if ("SUCCESS".equals(answer.get("return_code")) && "SUCCESS".equals(answer.get("result_code"))) {
                return answer.get("prepay_id");
            }
            // Either message may be absent from the answer and then prints as "null".
            LogUtil.e("WXPay: " + answer.get("return_msg") + " " + answer.get("err_code_des"));
            return null;
        } finally {
            conn.disconnect();
        }
    }

    PayReq buildPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = WxConstants.APP_ID;
        req.partnerId = WxConstants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce();
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // This set uses the client-side names (noncestr, partnerid, prepayid, timestamp), not the
        // order's; each value is copied from req so the signature matches exactly what is sent.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        return req;
    }

    /**
     * WeChat Pay's MD5 signature: the non-empty parameters but sign, sorted by name, joined as
     * k=v&..., then &key=API_KEY, hashed and upper-cased.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Copied into a TreeMap so any map comes out sorted: {b=2, a=1, sign=x, c=""} gives
        // "a=1&b=2&" and then "key=" plus the API key.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(WxConstants.API_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two upper-case hex digits per byte, so a negative byte such as -1 becomes "FF"
                // and the 16-byte digest gives 32 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is not expected and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String toXml(Map<String, String> params) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each value is wrapped in CDATA, so characters such as & or < in a product name need
            // no escaping; keys are written as they are.
            sb.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /**
     * The children of the root element as a name to text map.
     */
    public static Map<String, String> parseXml(String xml) throws XmlPullParserException, IOException {
        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // Depth 2 means direct children of the root element. nextText reads the text, CDATA
            // included, so deeper elements are skipped. A repeated name keeps its last value.
            if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                map.put(parser.getName(), parser.nextText());
            }
        }
        return map;
    }

    private static String nonce() {
        // A random UUID without its four dashes gives a 32-character hex nonce.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
