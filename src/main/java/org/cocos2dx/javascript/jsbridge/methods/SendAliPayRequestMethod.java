/*
 * Starts a payment request from a JSON order and keeps the call's arguments in static fields so
 * that invokeJSStatic can report the result later without the instance.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import com.talneza.jssz.phone.alipay.Alipay;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SendAliPayRequestMethod extends BridgeMethod {

    /**
     * Set before parsing, so every call, even one with invalid JSON, replaces the previously
     * stored request.
     */
    public static String sMethod;
    public static String sParam1;
    public static String sParam2;
    @Override
    public String call(Context context, String method, String param1, String param2) {
        sMethod = method;
        sParam1 = param1;
        sParam2 = param2;
        try {
            JSONObject jsonObj = new JSONObject(param1);
            String product = jsonObj.getString("product");
            // The price is multiplied by 100, so 12 becomes "1200"; a missing key or an
            // unconvertible value throws JSONException and call returns "0".
            String tmp = jsonObj.getInt("price") * 100 + "";
            String tradeNo = jsonObj.getString("tradeno");
            new Alipay(context,product,tmp,tradeNo);
            return "1";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "0";
    }


    public static void invokeJSStatic(String result) {
        JavaScriptBridge.invokeJS(sMethod, sParam1, sParam2, result);
    }
}
