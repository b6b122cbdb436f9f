/*
 * Sends info and error messages to the Android log, all under one shared tag.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "JS";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
