/*
 * Unzips a zip file into a root directory on a background thread and returns that root at once.
 * The real outcome reaches JavaScript later through invokeJsInGLThread.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import java.io.IOException;

import org.cocos2dx.javascript.util.ZipUtils;

/**
 * 异步解压zip包到指定路径
 */

public class UnZipAsyncMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, final String zipfile, final String unzipRoot) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.unZip(zipfile, unzipRoot);
                    invokeJsInGLThread(unzipRoot, zipfile, unzipRoot);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure only an empty string is sent, without the zip and root arguments
                    // that the success path passes.
                    invokeJsInGLThread("");
                }
            }
        }).start();

        return unzipRoot;
    }
}
