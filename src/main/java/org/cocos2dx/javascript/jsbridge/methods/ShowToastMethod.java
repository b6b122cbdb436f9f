/*
 * Shows param1 as a short toast on the UI thread and returns param1 at once, before the toast
 * appears; context must be an Activity.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ShowToastMethod extends BridgeMethod {

    public static final String METHOD = "showToast";

    @Override
    public String call(final Context context, String method, final String param1, String param2) {
        super.call(context, method, param1, param2);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, param1, Toast.LENGTH_SHORT).show();
            }
        });
        return param1;
    }
}
