/*
 * Maps the function names the AIR runtime calls to their native function objects; AneExtension
 * creates this context, and the runtime looks functions up by these names.
 */
package com.talneza.weixinsdk;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AneContext extends FREContext {

    private static final String FUNC_WX_LOGIN = "wx_login";
    private static final String FUNC_WX_PAY = "wx_pay";
    private static final String FUNC_WX_SHARE_IMAGE = "wx_share_image";
    private static final String FUNC_WX_SHARE_WEB = "wx_share_web";

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Each call builds a new map with fresh function instances.
        HashMap<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put(FUNC_WX_LOGIN, new FunWxLogin());
        functionMap.put(FUNC_WX_PAY, new FunWxPay());
        functionMap.put(FUNC_WX_SHARE_IMAGE, new FunWxShareImage());
        functionMap.put(FUNC_WX_SHARE_WEB, new FunWxShareWeb());
        return functionMap;
    }
}
