/*
 * Returns the absolute path of the app-specific external files root; if getExternalFilesDir
 * returns null, getAbsolutePath throws instead.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

public class GetExternalFilesDirMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context,method,param1,param2);
        return context.getExternalFilesDir("").getAbsolutePath();
    }
}
