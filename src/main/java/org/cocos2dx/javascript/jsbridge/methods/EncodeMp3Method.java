/*
 * Starts asynchronous MP3 encoding of the '|'-separated sources in param1 into param2 and returns
 * param2 immediately; completion is reported under METHOD.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

public class EncodeMp3Method extends BridgeMethod {

    public static final String METHOD = "encodeMp3";

    public String call(Context context, final String method, final String param1, final String param2) {
        super.call(context, method,param1,param2);
        new AudioUnitAsynTask().execute(param1,param2);
        return param2;
    }
}
