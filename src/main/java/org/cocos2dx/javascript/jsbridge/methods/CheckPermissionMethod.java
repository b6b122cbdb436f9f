/*
 * Asks the static app activity whether the two parameters pass its permission check and returns
 * "true" or "false", or an empty string when no activity is available.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.AppActivity;

public class CheckPermissionMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method,param1,param2);
        AppActivity activity = (AppActivity) AppActivity.getContext();
        if (activity != null) {
            boolean bRet = activity.checkPermission(param1,param2);
            return bRet ? "true" : "false";
        }
        return "";
    }
}
