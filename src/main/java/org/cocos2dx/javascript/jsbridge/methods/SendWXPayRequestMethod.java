/*
 * Turns a JSON order from a bridge call into a WXPay payment and starts it. The call's method and
 * parameters are kept in static fields so that invokeJSStatic can later report the outcome to
 * JavaScript.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import com.talneza.jssz.phone.wxpay.WXPay;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SendWXPayRequestMethod extends BridgeMethod {
    public static String sMethod;
    public static String sParam1;
    public static String sParam2;

    @Override
    public String call(Context context, String method, String param1, String param2) {
        sMethod = method;
        sParam1 = param1;
        sParam2 = param2;

        try {
            JSONObject obj = new JSONObject(param1);
            String product = obj.getString("product");
            // The price is multiplied by 100 and passed on as a string, e.g. a price of 12 becomes
            // "1200".
            String price = (obj.getLong("price") * 100) + "";
            String tradeNo = obj.getString("tradeno");

            WXPay wxpay= new WXPay(context, product, price, tradeNo);
            wxpay.pay();
            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static void invokeJSStatic(String ret) {
        JavaScriptBridge.invokeJS(sMethod, sParam1, sParam2, ret);
    }
}
