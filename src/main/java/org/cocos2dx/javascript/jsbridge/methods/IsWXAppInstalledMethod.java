/*
 * Returns "1" or "0" from isWXAppInstalled on the API held by the WxApiUtil singleton; no
 * arguments are used.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.util.WxApiUtil;

public class IsWXAppInstalledMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        if (WxApiUtil.getInstance().getWxApi().isWXAppInstalled()){
            return "1";
        }else{
            return "0";
        }
    }
}
