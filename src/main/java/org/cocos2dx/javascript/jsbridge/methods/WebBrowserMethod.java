/*
 * Opens WebBrowserActivity with both bridge parameters when the first one is not empty. It returns
 * the first parameter either way, so an empty result means nothing was opened.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.text.TextUtils;

import org.cocos2dx.javascript.WebBrowserActivity;

public class WebBrowserMethod extends BridgeMethod {

    public static String METHOD = "WebBrowser";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);

        if (!TextUtils.isEmpty(param1)) {
            WebBrowserActivity.start(context, param1, param2);
        }

        return param1;
    }
}
