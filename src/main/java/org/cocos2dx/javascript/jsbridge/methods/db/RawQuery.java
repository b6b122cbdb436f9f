/*
 * Needs the database from OpenDatabase. It binds every argument as text, walks the cursor row by
 * row, and turns each column into a JSON value by its SQLite type. The answer is "" when no
 * database is open or when the JSON, the SQL or the arguments fail, and "[]" when the query finds
 * no rows.
 */
package org.cocos2dx.javascript.jsbridge.methods.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the query param1 with the JSON array param2 as its arguments and returns the rows as a JSON
 * array of objects keyed by column name; "" on failure.
 */
public class RawQuery extends BridgeMethod {

    public static final String METHOD = "rawQuery";

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        if (OpenDatabase.sDatabase == null) {
            return "";
        }
        try {
            JSONArray args = TextUtils.isEmpty(param2) ? new JSONArray() : new JSONArray(param2);
            // rawQuery binds only strings, so each JSON element is taken as text: [5, "a"] becomes
            // {"5", "a"}.
            String[] selectionArgs = new String[args.length()];
            for (int i = 0; i < selectionArgs.length; i++) {
                selectionArgs[i] = args.getString(i);
            }
            JSONArray rows = new JSONArray();
            // try-with-resources closes the cursor even when a JSON error leaves the loop early.
            try (Cursor cursor = OpenDatabase.sDatabase.rawQuery(param1, selectionArgs)) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Columns with the same name share one key, and the later column's value
                        // wins.
                        row.put(cursor.getColumnName(i), getValue(cursor, i));
                    }
                    rows.put(row);
                }
            }
            // No rows gives "[]", which JS can tell apart from the "" of a failure.
            return rows.toString();
        } catch (JSONException | SQLException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Maps each SQLite type to a JSON value. NULL becomes JSONObject.NULL, so the key still
     * appears; integers come back as long and floats as double. Text, and any other type, is read
     * through getString.
     */
    private static Object getValue(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            default:
                return cursor.getString(i);
        }
    }
}
