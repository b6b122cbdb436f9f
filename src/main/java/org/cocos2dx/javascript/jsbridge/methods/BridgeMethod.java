/*
 * Base for script-callable native methods. call records the context, the method name and two
 * parameters. The invokeJS helpers send a result back to script through JavaScriptBridge, using
 * either those stored values or explicit ones. The GL-thread variants need call to have run first
 * with an AppActivity context, because they cast mContext to post onto the engine's GL thread.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;

public class BridgeMethod {
    protected Context mContext;
    public String mMethod;
    public String mParam1;
    public String mParam2;
    /**
     * Subclasses call this first so that later callbacks have the stored values; the default
     * result is param1 unchanged.
     */
    public String call(Context context, String method, String param1, String param2) {
        mContext = context;
        mMethod = method;
        mParam1 = param1;
        mParam2 = param2;
        return param1;
    }

    public void invokeJS(String result) {
        JavaScriptBridge.invokeJS(mMethod, mParam1, mParam2, result);
    }

    public void invokeJS(String result,String param1,String param2) {
        JavaScriptBridge.invokeJS(mMethod, param1, param2, result);
    }

    public void invokeJsInGLThread(final String result, final String param1, final String param2) {
        final AppActivity activity = (AppActivity) mContext;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                invokeJS(result, param1, param2);
            }
        });
    }

    public void invokeJsInGLThread(final String result) {
        final AppActivity activity = (AppActivity) mContext;
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                invokeJS(result);
            }
        });
    }
}
