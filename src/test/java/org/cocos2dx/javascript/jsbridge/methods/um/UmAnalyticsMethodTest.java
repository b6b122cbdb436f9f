package org.cocos2dx.javascript.jsbridge.methods.um;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void pageStartAndEndReachUmengsPageTracker() throws Exception {
        Object tracker = field(MobclickAgent.getAgent(), MobclickAgent.getAgent().getClass(), "d");
        Map<?, ?> open = (Map<?, ?>) field(tracker, tracker.getClass(), "a");
        assertEquals("shop", JavaScriptBridge.callFromJs("umAnalyticsPage", "shop", "start"));
        assertTrue(open.containsKey("shop"));
        JavaScriptBridge.callFromJs("umAnalyticsPage", "shop", "end");
        assertFalse(open.containsKey("shop"));
        assertEquals("shop", ((JSONObject) field(null, tracker.getClass(), "b")).getString("page_name"));
    }
}
