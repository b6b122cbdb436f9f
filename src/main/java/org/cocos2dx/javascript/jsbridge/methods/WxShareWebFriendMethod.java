/*
 * Shares a web page link to a WeChat chat session. call passes the title spec and the URL to
 * shareWebToWx, which builds a WXWebpageObject message with the app icon as thumbnail and sends
 * it. A successful send returns "1", anything else "0".
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talneza.jssz.phone.R;
import com.talneza.jssz.phone.wxpay.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.cocos2dx.javascript.util.WxApiUtil;

/**
 * 分享网页给微信好友 SendMessageToWX到会话
 */

public class WxShareWebFriendMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String param1, String param2) {
        super.call(context, method, param1, param2);
        boolean result = shareWebToWx(context, param1, param2);
        return result ? "1" : "0";
    }

    public boolean shareWebToWx(Context context, String title, String url) {
        // Only the URL is checked: an empty URL returns false before any message is built, but the
        // title is not checked.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;

        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);

        // param1 标题 |  内容 格式
        if (title.indexOf("|") > 0) {
            // A pipe after the first character splits title and description, e.g. "News|Read more"
            // gives title "News" and description "Read more". "News|" leaves the description
            // unset. Without such a pipe, including a leading one as in "|x", both fields get the
            // whole string.
            String[] tt = title.split("\\|");
            mediaMessage.title = tt[0];
            if (tt.length > 1) {
                mediaMessage.description = tt[1];
            }
        } else {
            mediaMessage.title = title;
            mediaMessage.description = title;
        }
        // The thumbnail always comes from the bundled icon_128 drawable, never from the page.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_128);
        mediaMessage.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("session_webpage");
        request.message = mediaMessage;
        // The session scene sends the link to a chat rather than the timeline.
        request.scene = SendMessageToWX.Req.WXSceneSession;

        return WxApiUtil.getInstance().getWxApi().sendReq(request);
    }

    /**
     * The transaction id is the type followed by the current millisecond clock, e.g.
     * "session_webpage" plus the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
