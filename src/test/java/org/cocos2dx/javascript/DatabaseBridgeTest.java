/*
 * Drives the bridge's SQLite calls the way script code would, each through callFromJs with a
 * method name and two string parameters: open a file, run statements, query, close. Success
 * answers "1" and failure "0". A query answers its rows as a JSON array of objects keyed by column
 * name, or an empty string when it fails.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;

public class DatabaseBridgeTest extends AppTestBase {

    private static String call(String method, String param1, String param2) {
        return JavaScriptBridge.callFromJs(method, param1, param2);
    }

    /**
     * Opens game.db under the activity's cache directory and returns its path, so a test can
     * reopen the same file after closing it.
     */
    private String open() {
        String path = new File(activity.getCacheDir(), "game.db").getPath();
        assertEquals("1", call("openDatabase", path, ""));
        return path;
    }

    @Test
    public void storesRowsAndReturnsThemAsJson() {
        open();
        assertEquals("1", call("execSQL", "CREATE TABLE score (name TEXT, points INTEGER, ratio REAL)", ""));
        // Arguments go as a JSON array bound to the placeholders in order. The apostrophe in the
        // first name and the null ratio check that values arrive unchanged and that SQL NULL comes
        // back as JSON null.
        assertEquals("1", call("execSQL", "INSERT INTO score VALUES (?, ?, ?), (?, ?, ?)", "[\"o'neil\", 42, 0.5, \"ann\", 7, null]"));
        assertEquals("[{\"name\":\"o'neil\",\"points\":42,\"ratio\":0.5},{\"name\":\"ann\",\"points\":7,\"ratio\":null}]",
                call("rawQuery", "SELECT * FROM score", ""));
        assertEquals("1", call("closeDatabase", "", ""));
    }

    @Test
    public void queriesWithArgumentsAndRefusesAClosedDatabase() {
        String path = open();
        call("execSQL", "CREATE TABLE score (name TEXT, points INTEGER)", "");
        call("execSQL", "INSERT INTO score VALUES (?, ?), (?, ?)", "[\"ann\", 42, \"bob\", 7]");
        assertEquals("[{\"name\":\"ann\"}]", call("rawQuery", "SELECT name FROM score WHERE points > ? AND name <> ?", "[5, \"bob\"]"));
        assertEquals("", call("rawQuery", "SELECT * FROM missing", ""));
        assertEquals("0", call("execSQL", "INSERT INTO missing VALUES (?)", "[1]"));
        assertEquals("1", call("closeDatabase", "", ""));
        assertEquals("0", call("execSQL", "DELETE FROM score", ""));
        assertEquals("", call("rawQuery", "SELECT * FROM score", ""));
        assertEquals("0", call("closeDatabase", "", ""));
        // the rows stay in the file
        assertEquals("1", call("openDatabase", path, ""));
        assertEquals("[{\"n\":2}]", call("rawQuery", "SELECT count(*) AS n FROM score", ""));
    }
}
