/*
 * Checks that the bridge's Umeng calls reach the MobclickAgent SDK by reading its private fields
 * through reflection. A page start and end show up in the agent's internal state, and a sign-in
 * saves the user id and provider in the SDK's shared preferences.
 */
package org.cocos2dx.javascript.jsbridge.methods.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.json.JSONObject;
import org.junit.Test;

public class UmAnalyticsMethodTest extends AppTestBase {

    // The SDK's page tracker (obfuscated in analytics 6.1.4): open pages by name, and the last page ended.
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // Reads a declared field of the given class, private or not; owner is null for a static
        // field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void pageStartAndEndReachUmengsPageTracker() throws Exception {
        Object tracker = field(MobclickAgent.getAgent(), MobclickAgent.getAgent().getClass(), "d");
        Map<?, ?> open = (Map<?, ?>) field(tracker, tracker.getClass(), "a");
        // The page name passed as the first parameter is also the answer.
        assertEquals("shop", JavaScriptBridge.callFromJs("umAnalyticsPage", "shop", "start"));
        assertTrue(open.containsKey("shop"));
        JavaScriptBridge.callFromJs("umAnalyticsPage", "shop", "end");
        assertFalse(open.containsKey("shop"));
        assertEquals("shop", ((JSONObject) field(null, tracker.getClass(), "b")).getString("page_name"));
    }

    @Test
    public void signInIsRecordedWithItsProvider() throws Exception {
        assertEquals("player42", JavaScriptBridge.callFromJs("umOnProfileSignIn", "player42", "WX"));
        // The SDK keeps the first application context AppActivity.onResume gave it (under Robolectric,
        // maybe an earlier test's) and stores the user there, on its own worker thread.
        Context sdk = (Context) field(MobclickAgent.getAgent(), MobclickAgent.getAgent().getClass(), "a");
        // The file name is the fixed prefix followed by the package name of the context the SDK
        // holds.
        SharedPreferences user = sdk.getSharedPreferences("mobclick_agent_user_" + sdk.getPackageName(),
                Context.MODE_PRIVATE);
        // Polls up to 1000 times at 10 ms, about ten seconds, until the SDK's worker thread has
        // written the user.
        for (int i = 0; i < 1000 && !user.contains("au_u"); i++) {
            Thread.sleep(10);
        }
        assertEquals("player42", user.getString("au_u", null));
        assertEquals("WX", user.getString("au_p", null));
    }
}
