/*
 * Extracts one named file from a zip in assets on a background thread. The second parameter has
 * the form "file|root". call returns the expected path root/file at once, and later reports that
 * path, or an empty string on failure, through invokeJsInGLThread.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.util.ZipUtils;

/**
 * 异步解压Assets下的zip包中的指定文件
 */

public class UnZipFileAsyncMethod extends BridgeMethod {

    @Override
    public String call(final Context context, String method, final String zipfile, final String fileAndRootSpec) {
        super.call(context, method, zipfile, fileAndRootSpec);
        // The pipe is escaped because split takes a regex.
        final String[] fileAndRoot = fileAndRootSpec.split("\\|");
        // For example, "a.png|/data/x" gives "/data/x/a.png". Any other number of parts gives an
        // empty path, and then no thread is started, so no callback follows.
        final String filePath = fileAndRoot.length == 2 ? fileAndRoot[1] + File.separator + fileAndRoot[0] : "";
        if (fileAndRoot.length == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean result = ZipUtils.unZipAssetsFile(context, zipfile, fileAndRoot[0], fileAndRoot[1]);
                        invokeJsInGLThread(result ? filePath : "");
                    } catch (IOException e) {
                        e.printStackTrace();
                        invokeJsInGLThread("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        invokeJsInGLThread("");
                    }
                }
            }).start();
        }
        return filePath;
    }
}
