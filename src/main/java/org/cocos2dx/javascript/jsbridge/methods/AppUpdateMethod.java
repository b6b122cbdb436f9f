/*
 * Starts the app update flow from a bridge call; the context must be an Activity, and the first
 * parameter is echoed back as the result.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.util.AppUpdateUtil;

public class AppUpdateMethod extends BridgeMethod {
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        AppUpdateUtil.start((Activity) context);
        return param1;
    }
}
