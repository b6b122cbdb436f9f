package org.cocos2dx.javascript.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UnzipAssets {

    /**
     * Extracts the whole zip assetZip from assets into outDir; isReWrite overwrites files already
     * there.
     */
    public static void unZip(Context context, String assetZip, String outDir, boolean isReWrite) throws IOException {
        // A missing asset makes open throw before anything is written to outDir.
        try (InputStream in = context.getAssets().open(assetZip)) {
            ZipUtils.unZip(in, new File(outDir), isReWrite);
        }
    }
}
