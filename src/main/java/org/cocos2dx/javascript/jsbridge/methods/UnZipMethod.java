/*
 * Unzips a zip file into the given root on the calling thread and returns that root, or an empty
 * string if an IOException occurs.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import java.io.IOException;

import org.cocos2dx.javascript.util.ZipUtils;

/**
 * 解压缩-解压.zip包到指定目录，返回解压目录
 */

public class UnZipMethod extends BridgeMethod {

    @Override
    public String call(Context context, String method, String zipfile, String unzipRoot) {
        try {
            ZipUtils.unZip(zipfile, unzipRoot);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return unzipRoot;
    }
}
