/*
 * Produces a time-limited signed URL for an object key and returns it to script asynchronously.
 * call parses the expiry, then on the GL thread signs the key against a fixed bucket and rewrites
 * the bucket host to another host. It always reports through JavaScriptBridge.invokeJS; the
 * synchronous result is only "1", or "0" for a null context.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.talneza.jssz.phone.oss.OssService;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.util.LogUtil;

public class OssUrlMethod extends BridgeMethod {

    private String mObjectKey;
    private long mExpiredTimeInSeconds;
    private OSSClient mOss;
    private String mOssUrl = "";
    /**
     * Default expiry of 1800 seconds; the image constant below is 21600 seconds, six hours.
     */
    public static final int DEF_EXPIRED_TIME_SEC = 30 * 60; // = 30分钟
    public static final int DEF_DATA_TIME_SEC = 120;
    public static final int DEF_IMAGE_EXPIRED_TIME_SEC = 60 * 60 * 6; // 图片URL缓存 = 6h
    private Context mContext;
    @Override
    public String call(Context context, final String method, final String param1, final String param2) {
        if (context == null)return "0";
        mContext = context;
        mObjectKey = param1;
        // A non-numeric param2 throws NumberFormatException here; zero or a negative value, such
        // as "0", selects the 1800-second default.
        mExpiredTimeInSeconds = Integer.parseInt(param2);
        if (mExpiredTimeInSeconds <= 0) {
            mExpiredTimeInSeconds = DEF_EXPIRED_TIME_SEC;
        }
        AppActivity activity =(AppActivity) AppActivity.getContext();
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Get the OSS Client instance.
                    mOss = OssService.getInstance(AppActivity.getContext()).getOss();
                    if (mOss != null) {
                        mOssUrl = mOss.presignConstrainedObjectURL("ms-static-data1", mObjectKey, mExpiredTimeInSeconds);
                        mOssUrl = mOssUrl.replace("ms-static-data1.oss-cn-hangzhou.aliyuncs.com","static-cdn.example");
                    }
                } catch (Exception e) {
                    LogUtil.e("Exception:" + e.toString());
                } finally {
                    // Reporting in finally means script gets a reply even after an exception;
                    // mOssUrl then holds its last value, which is empty if nothing was signed on
                    // this instance.
                    JavaScriptBridge.invokeJS(method, param1, param2, mOssUrl);
                }
            }
        });
        return "1";
    }
}
