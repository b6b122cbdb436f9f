/*
 * Returns the device model string from Build, ignoring every argument and storing nothing.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Build;

public class GetModelMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        return Build.MODEL;
    }
}
