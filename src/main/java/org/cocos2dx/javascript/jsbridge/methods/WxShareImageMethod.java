/*
 * Shares a local image to WeChat. call passes the image path, a scene flag and the app's external
 * pictures directory to shareImageToWx. That method copies the image into the directory, builds a
 * 120x120 thumbnail and sends a SendMessageToWX request. The SDK's send result is returned as
 * "true" or "false".
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.talneza.jssz.phone.wxpay.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;

import org.cocos2dx.javascript.util.FileUtil;
import org.cocos2dx.javascript.util.WxApiUtil;

/**
 * 分享图片到微信
 */

public class WxShareImageMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, final String param1, final String param2) {
        super.call(context, method, param1, param2);
        // getExternalFilesDir can return null when shared storage is unavailable; in that case the
        // image is shared from its original path without copying.
        boolean result = shareImageToWx(param1, param2, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        return result ? "true" : "false";
    }

    public boolean shareImageToWx(final String path, String param2, File outFile) {
        String imagePathTemp = path;
        // An empty path or a file that does not exist returns false before anything is sent.
        if (TextUtils.isEmpty(imagePathTemp)) {
            return false;
        }
        File file = new File(imagePathTemp);
        if (!file.exists()) {
            return false;
        }

        if (outFile != null) {
            // The copy keeps the source file name, and from here on the shared path points to the
            // copy.
            File out = new File(outFile.getAbsolutePath() + "/" + file.getName());
            FileUtil.channelCopy(file, out);
            imagePathTemp = out.getAbsolutePath();
        }

        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imagePathTemp);

        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePathTemp);
        // The thumbnail is forced to 120x120 whatever the aspect ratio, and the full-size bitmap
        // is recycled at once because only the scaled copy is used.
        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        bitmap.recycle();

        mediaMessage.thumbData = Util.bmpToByteArray(bmp, true);

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = buildTransaction("image");
        request.message = mediaMessage;
        // Only "1" selects the chat session scene; any other value, including null, posts to the
        // timeline.
        if ("1".equals(param2)) {
            request.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            request.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        return WxApiUtil.getInstance().getWxApi().sendReq(request);
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type followed by the current millisecond clock, so repeated
        // shares get different ids.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
