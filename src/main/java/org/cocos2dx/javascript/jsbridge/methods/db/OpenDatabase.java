/*
 * Holds the one open SQLite database in sDatabase, which CloseDatabase, ExecSQL and RawQuery read;
 * "1" when the file opened, "0" otherwise.
 */
package org.cocos2dx.javascript.jsbridge.methods.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

/**
 * Opens, or creates, the database file param1; the other db methods share it.
 */
public class OpenDatabase extends BridgeMethod {

    public static final String METHOD = "openDatabase";

    /**
     * Package-private and shared by the db methods; null while no database is open.
     */
    static SQLiteDatabase sDatabase;

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        // Any open database is closed first, so at most one is open, and none is open if the new
        // open fails.
        if (sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        try {
            sDatabase = SQLiteDatabase.openOrCreateDatabase(param1, null);
            return "1";
        } catch (SQLiteException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
