package org.cocos2dx.javascript.jsbridge.methods.um;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

/**
 * Umeng page statistics: param1 is the page, param2 "start" when it opens and "end" when it closes.
 */
public class UmAnalyticsMethod extends BridgeMethod {

    public static final String METHOD = "umAnalyticsPage";

    static {
        // The game names its own pages: the SDK ignores onPageStart/onPageEnd while it counts activities.
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        // Anything but "start", null included, ends the page.
        if ("start".equals(param2)) {
            MobclickAgent.onPageStart(param1);
        } else {
            MobclickAgent.onPageEnd(param1);
        }
        // JS gets back the page name.
        return param1;
    }
}
