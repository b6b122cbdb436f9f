/*
 * Closes the database that OpenDatabase shares and clears it, so the other db methods then answer
 * as if none were open; "0" when none was open.
 */
package org.cocos2dx.javascript.jsbridge.methods.db;

import android.content.Context;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

public class CloseDatabase extends BridgeMethod {

    public static final String METHOD = "closeDatabase";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        if (OpenDatabase.sDatabase == null) {
            return "0";
        }
        OpenDatabase.sDatabase.close();
        OpenDatabase.sDatabase = null;
        return "1";
    }
}
