/*
 * Shows an MsAlertDialog built from both bridge parameters and reports the user's choice to
 * JavaScript under the showAlertDialog name. call only schedules the dialog on the UI thread and
 * returns an empty string at once, so the answer arrives later through invokeCallback.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.dialog.MsAlertDialog;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;

public class ShowAlertDialogMethod extends BridgeMethod {

    public static String METHOD = "showAlertDialog";

    @Override
    public String call(final Context context, String method, final String param1, final String param2) {
        super.call(context, method, param1, param2);

        // A context that is not an Activity shows no dialog, so no callback ever follows.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(context, param1, param2);
                }
            });
        }

        return "";
    }

    private void showDialog(Context context, String param1, String param2) {
        MsAlertDialog dialog = new MsAlertDialog(context, param1, param2);
        dialog.setOnDialogListener(new MsAlertDialog.OnDialogListener() {
            @Override
            public void onResult(boolean result) {
                // A positive result is sent as "true" and any other result as an empty string.
                JavaScriptBridge.invokeCallback(METHOD, result ? "true" : "");
            }
        });
        dialog.show();
    }
}
