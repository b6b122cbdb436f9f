/*
 * Checks that the JSON order in the first parameter has product, quantity and tradeno fields, then
 * schedules a task on the UI thread of AppActivity.sContext and returns the base class's result. A
 * missing or mistyped field returns "0" instead.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米支付
 */

public class XiaoMiPayMethod extends BridgeMethod {

    public static final String METHOD = "XiaoMiPay";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        final String str = super.call(context, method, param1, param2);
        try {
            // 校验订单参数是否齐全
            JSONObject obj = new JSONObject(param1);
            // The values are read only so that getString and getInt throw JSONException when a
            // field is absent or has the wrong type.
            obj.getString("product");
            obj.getInt("quantity");
            obj.getString("tradeno");

            ((Activity) AppActivity.sContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });

            return str;
        } catch (JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
