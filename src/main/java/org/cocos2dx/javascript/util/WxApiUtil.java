package org.cocos2dx.javascript.util;

import com.talneza.weixinsdk.WxConstants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Access to the WeChat API that WxConstants.initWxApi made when the app started.
 */
public class WxApiUtil {

    private static final WxApiUtil sInstance = new WxApiUtil();

    public static WxApiUtil getInstance() {
        return sInstance;
    }

    public IWXAPI getWxApi() {
        return WxConstants.mWxApi;
    }

    /**
     * Asks WeChat to log the user in; WXEntryActivity receives the answer.
     */
    public boolean SendAuthReq() {
        SendAuth.Req req = new SendAuth.Req();
        // The state comes back unchanged in the SendAuth.Resp, so the answer can be matched to
        // this request.
        req.scope = "snsapi_userinfo";
        req.state = "talneza_jssz_login";
        // False when the SDK does not send the request; the login result arrives later and
        // separately.
        return getWxApi().sendReq(req);
    }
}
