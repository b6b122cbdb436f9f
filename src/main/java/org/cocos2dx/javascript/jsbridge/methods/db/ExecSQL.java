/*
 * Needs the database from OpenDatabase and answers "0" when none is open or when the JSON, the SQL
 * or the arguments fail.
 */
package org.cocos2dx.javascript.jsbridge.methods.db;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the statement param1 with the JSON array param2 as its bound arguments; "1" or "0".
 */
public class ExecSQL extends BridgeMethod {

    public static final String METHOD = "execSQL";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        if (OpenDatabase.sDatabase == null) {
            return "0";
        }
        try {
            // An empty or null param2 means no bound arguments.
            JSONArray args = TextUtils.isEmpty(param2) ? new JSONArray() : new JSONArray(param2);
            Object[] bindArgs = new Object[args.length()];
            for (int i = 0; i < bindArgs.length; i++) {
                // JSON null becomes Java null so it binds SQL NULL; other elements bind as parsed,
                // for example [1, "a", null] gives {1, "a", null}.
                bindArgs[i] = args.isNull(i) ? null : args.get(i);
            }
            OpenDatabase.sDatabase.execSQL(param1, bindArgs);
            return "1";
        } catch (JSONException | SQLException | IllegalArgumentException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
