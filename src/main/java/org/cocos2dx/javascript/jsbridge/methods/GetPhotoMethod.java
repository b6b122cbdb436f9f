/*
 * Casts the passed context to AppActivity, starts its photo retrieval flow and returns the method
 * name; the arguments are stored first for later callbacks.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.AppActivity;

public class GetPhotoMethod extends BridgeMethod {
    public static final String METHOD = "getPhoto";
    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context,method,param1,param2);
        AppActivity activity = (AppActivity) context;
        if (activity != null) {
            activity.startGetPhoto();
        }
        return method;
    }

}
