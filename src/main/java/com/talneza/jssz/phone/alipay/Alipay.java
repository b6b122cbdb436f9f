package com.talneza.jssz.phone.alipay;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.cocos2dx.javascript.jsbridge.methods.SendAliPayRequestMethod;
import org.cocos2dx.javascript.util.LogUtil;

/**
 * Builds and signs an Alipay order and pays it with PayTask on a background thread; the
 * resultStatus of PayTask's answer goes to JS. No real key is kept here: the fields below are
 * placeholders, and an order that cannot be signed is sent unsigned, which Alipay refuses.
 */
public class Alipay {

    public static String PARTNER = "YOUR_ALIPAY_PARTNER";
    public static String SELLER = "YOUR_ALIPAY_SELLER";
    public static String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
    public static String NOTIFY_URL = "https://api.example/kdtn/alipay/notify.php";

    public Alipay(Context context, String product, String priceFen, String tradeNo) {
        // The context must be an Activity, because PayTask takes one; anything else throws here on
        // the calling thread.
        final Activity activity = (Activity) context;
        // The order is built and signed before the thread starts, so a bad price throws to the
        // caller and PayTask is never reached.
        final String payInfo = getPayInfo(product, fenToYuan(priceFen), tradeNo);
        // PayTask waits for the payment, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                // JS gets "" when Alipay's answer carries no resultStatus.
                SendAliPayRequestMethod.invokeJSStatic(getResultStatus(result));
            }
        }).start();
    }

    static String getPayInfo(String product, String price, String tradeNo) {
        // The product name is sent as both subject and body.
        String info = getOrderInfo(product, product, price, tradeNo);
        String sign = sign(info);
        if (sign == null) {
            return info + "&" + getSignType();
        }
        try {
            // Base64 text may hold '+', '/' and '=', which would be misread inside the order
            // string unless encoded.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The signature covers only info: sign and sign_type are appended after signing.
        return info + "&sign=\"" + sign + "\"&" + getSignType();
    }

    static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
        // Values go inside double quotes unescaped, so none may contain a double quote.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";
        orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    static String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * SHA1withRSA over the order with the Base64 PKCS#8 key RSA_PRIVATE, in Base64; null when the
     * key cannot be used.
     */
    static String sign(String content) {
        try {
            // A key that is not Base64 makes decode throw IllegalArgumentException, which is
            // caught below like a bad key.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line; DEFAULT would insert line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            LogUtil.e("Alipay sign: " + e);
            return null;
        }
    }

    /**
     * Fen to yuan with two decimals: "1200" becomes "12.00".
     */
    static String fenToYuan(String fen) {
        // "5" becomes "0.05". A fractional fen such as "12.5" would need rounding, so setScale
        // throws ArithmeticException, and non-numeric text throws NumberFormatException.
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    /**
     * The resultStatus of "resultStatus={9000};memo={...};result={...}", or "" when there is none.
     */
    static String getResultStatus(String result) {
        if (result != null) {
            // Given "resultStatus={6001};memo={};result={}", this returns "6001".
            for (String part : result.split(";")) {
                if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                    return part.substring("resultStatus={".length(), part.length() - 1);
                }
            }
        }
        return "";
    }
}
