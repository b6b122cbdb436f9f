/*
 * Extracts one file from a zip in assets on the calling thread. The second parameter has the form
 * "file|root", and the result is root/file on success or an empty string otherwise.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.util.ZipUtils;

public class UnZipFileMethod extends BridgeMethod {

    public static String METHOD = "unZipFile";

    @Override
    public String call(final Context context, String method, final String zipfile, final String fileAndRootSpec) {
        super.call(context, method, zipfile, fileAndRootSpec);
        final String[] fileAndRoot = fileAndRootSpec.split("\\|");
        try {
            // For example, "cfg.json|/sdcard/game" returns "/sdcard/game/cfg.json" when extraction
            // succeeds. A spec without exactly one pipe skips extraction and falls through to "".
            if (fileAndRoot.length == 2) {
                boolean result = ZipUtils.unZipAssetsFile(context, zipfile, fileAndRoot[0], fileAndRoot[1]);
                if (!result) {
                    return "";
                }
                return fileAndRoot[1] + File.separator + fileAndRoot[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
