/*
 * Checks a bridge call answers at once and calls JS back later: unzipping a missing asset echoes
 * its name, then reports 0.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void bridgeCallAnswersThroughEvalString() throws Exception {
        assertEquals("missing.zip", JavaScriptBridge.callFromJs("unZipAssets", "missing.zip", "out"));
        assertEquals("0", awaitCallback("unZipAssets"));
    }
}
