/*
 * Extracts a zip file from assets into a target directory on a background thread. When the work
 * ends it reports "1" on success or "0" on an IOException to JavaScript through
 * invokeJsInGLThread.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import java.io.IOException;

import org.cocos2dx.javascript.util.UnzipAssets;

/**
 * 解压Assets 下面的 zip 文件，选择目标文件夹路径
 */

public class UnZipAssetsMethod extends BridgeMethod {

    public static final String METHOD = "unZipAssetsMethod";
    @Override
    public String call(final Context context, String method, final String zipFile, final String targetDir) {
        super.call(context, method, zipFile, targetDir);
        // The work runs off the calling thread, so call returns the zip name right away; the
        // success flag only arrives through the later callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnzipAssets.unZip(context, zipFile, targetDir, true);
                    invokeJsInGLThread("1", zipFile, targetDir);
                } catch (IOException e) {
                    e.printStackTrace();
                    invokeJsInGLThread("0", zipFile, targetDir);
                }
            }
        }).start();

        return zipFile;
    }
}
