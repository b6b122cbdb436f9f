/*
 * On each broadcast it receives, creates a WeChat API object without an app id and registers
 * WxConstants.APP_ID with WeChat; the object is not kept.
 */
package com.talneza.weixinsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // 将该app注册到微信
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, null);
        mWxApi.registerApp(WxConstants.APP_ID);
    }
}
