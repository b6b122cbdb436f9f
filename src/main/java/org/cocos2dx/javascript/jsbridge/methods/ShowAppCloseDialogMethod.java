/*
 * Shows an AppCloseDialog built from the first bridge parameter and reports the user's choice to
 * JavaScript under the showAppCloseDialog name. The second parameter is not used. call schedules
 * the dialog on the UI thread and returns an empty string at once, so the result arrives later
 * through invokeCallback.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.dialog.AppCloseDialog;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;

public class ShowAppCloseDialogMethod extends BridgeMethod {

    public static String METHOD = "showAppCloseDialog";

    @Override
    public String call(final Context context, String method, final String param1, String param2) {
        super.call(context, method, param1, param2);

        // Without an Activity context nothing is shown and no callback is sent.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, param1);
                }
            });
        }

        return "";
    }

    private void showDialog(Context context, String param1) {
        AppCloseDialog dialog = new AppCloseDialog(context, param1);
        dialog.setOnDialogListener(new AppCloseDialog.OnDialogListener() {
            @Override
            public void onResult(boolean result) {
                // A confirmed result is sent as "true", otherwise as an empty string.
                JavaScriptBridge.invokeCallback(METHOD, result ? "true" : "");
            }
        });
        dialog.show();
    }
}
