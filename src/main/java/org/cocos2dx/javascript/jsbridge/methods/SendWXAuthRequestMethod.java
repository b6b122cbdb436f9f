/*
 * Sends an authorization request through WxApiUtil and stores the bridge call's method and
 * parameters in static fields, so that invokeJSStatic can later hand them back to JavaScript
 * together with the result.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.util.WxApiUtil;

public class SendWXAuthRequestMethod extends BridgeMethod{
    public static String sMethod;
    public static String sParam1;
    public static String sParam2;

    @Override
    public String call(Context context, String method, String param1, String param2) {
        // 缓存参数
        sMethod = method;
        sParam1 = param1;
        sParam2 = param2;

        WxApiUtil.getInstance().SendAuthReq();

        // The "1" only means the request was started; the real outcome comes later through
        // invokeJSStatic.
        return "1";
    }

    public static void invokeJSStatic(String ret) {
        JavaScriptBridge.invokeJS(sMethod, sParam1, sParam2, ret);
    }
}
