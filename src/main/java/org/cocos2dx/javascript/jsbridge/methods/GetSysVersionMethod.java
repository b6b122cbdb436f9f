/*
 * Returns the Android release version string from Build, such as "11", ignoring all arguments.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.os.Build;

public class GetSysVersionMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {

        return Build.VERSION.RELEASE;
    }
}
