package org.cocos2dx.javascript.jsbridge.methods.um;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

/**
 * Tells Umeng who signed in: param1 is the user id, param2 the account provider, if any.
 */
public class UmOnProfileSignInMethod extends BridgeMethod {

    public static final String METHOD = "umOnProfileSignIn";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        // Without a provider, the one-argument form is used.
        if (TextUtils.isEmpty(param2)) {
            MobclickAgent.onProfileSignIn(param1);
        } else {
            // The two-argument form takes the provider first, then the user id.
            MobclickAgent.onProfileSignIn(param2, param1);
        }
        return param1;
    }
}
