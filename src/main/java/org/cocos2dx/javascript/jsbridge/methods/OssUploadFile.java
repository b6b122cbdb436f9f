/*
 * Starts an asynchronous upload to object storage and returns an empty string at once; success or
 * failure is sent to script later on the GL thread as "1" or an empty string.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import com.talneza.jssz.phone.oss.OssService;

public class OssUploadFile extends BridgeMethod {

    public static final String METHOD = "ossUploadFile";
    @Override
    public String call(Context context, String method, final String param1, final String param2) {
        super.call(context,method,param1,param2);
        OssService ossService = OssService.getInstance(context);
        if (ossService != null) {
            // 上传文件到oss
            ossService.uploadFileAsync(param1,param2, new OssService.OnProgressListener() {
                @Override
                public void onProgress(long progress, long max) {

                }

                @Override
                public void onSuccess() {
                    // This overload reuses the parameters stored by super.call, so that call must
                    // stay before the upload starts.
                    invokeJsInGLThread("1");
                }

                @Override
                public void onFailure() {
                    invokeJsInGLThread("");
                }
            });
        }
        return "";
    }


}
