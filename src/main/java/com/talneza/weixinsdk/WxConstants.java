/*
 * Holds the WeChat credentials and one shared API object for the whole process. initWxApi creates
 * and registers that object only once, so repeated calls reuse it; exitWxApi unregisters it and
 * nulls the field, so the next init builds a fresh one.
 */
package com.talneza.weixinsdk;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxConstants {

    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String MCH_ID = "YOUR_MCH_ID";
    public static final String API_KEY = "YOUR_API_KEY";

    public static IWXAPI mWxApi = null;

    public static void initWxApi(Context context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context, APP_ID);
            mWxApi.registerApp(APP_ID);
        }
    }

    public static void exitWxApi() {
        if (mWxApi != null) {
            mWxApi.unregisterApp();
            mWxApi = null;
        }
    }
}
