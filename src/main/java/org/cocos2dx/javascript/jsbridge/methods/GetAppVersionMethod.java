/*
 * Answers JS with the versionName of the app's own package, read through the package manager of
 * the calling context.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.content.pm.PackageManager;

public class GetAppVersionMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        // The manifest's versionName; "" when the package info cannot be read.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
