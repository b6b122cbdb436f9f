/*
 * Returns "1" when the package manager resolves an activity for a view intent on the alipays:
 * platform URI, and "0" when none resolves.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IsAliPayInstalledMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        if (checkAliPayInstalled(context)){
            return "1";
        }else{
            return "0";
        }
    }

    private boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity matches the intent.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
}
