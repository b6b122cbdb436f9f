/*
 * Starts an asynchronous object storage download with the two parameters and returns an empty
 * string at once. The outcome reaches script later on the GL thread as "1" or an empty string,
 * together with the original parameters.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import com.talneza.jssz.phone.oss.OssService;

public class OssDownloadFile extends BridgeMethod {

    public static final String METHOD = "ossDownloadFile";
    @Override
    public String call(Context context, String method, final String param1, final String param2) {
        super.call(context,method,param1,param2);
        OssService ossService = OssService.getInstance(context);
        // With no service instance, no callback is ever sent; progress updates are ignored.
        if (ossService != null) {
            ossService.asyncDownloadFile(param1,param2, new OssService.OnProgressListener() {
                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onSuccess() {
                    invokeJsInGLThread("1",param1,param2);
                }

                @Override
                public void onFailure() {
                    invokeJsInGLThread("",param1,param2);
                }
            });
        }
        return "";
    }
}
