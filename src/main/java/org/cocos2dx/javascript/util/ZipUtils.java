package org.cocos2dx.javascript.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Extracts every entry of zipFile into folderPath.
     */
    public static void unZip(String zipFile, String folderPath) throws IOException {
        // Files already in folderPath are always overwritten.
        try (InputStream in = new FileInputStream(zipFile)) {
            unZip(in, new File(folderPath), true);
        }
    }

    /**
     * Extracts the entry fileName of the zip assetZip in assets to outDir/fileName; false when the
     * zip has no such entry.
     */
    public static boolean unZipAssetsFile(Context context, String assetZip, String fileName, String outDir)
            throws IOException {
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetZip))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Names are compared exactly, including the folder part inside the zip. Only the
                // first matching entry is extracted.
                if (!entry.isDirectory() && entry.getName().equals(fileName)) {
                    // The output keeps that folder part, e.g. entry a/b.txt goes to
                    // outDir/a/b.txt.
                    writeEntry(zip, new File(outDir, fileName));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Extracts a whole zip stream into outDir; with isReWrite false a file already there is kept.
     * A stream with no entry at all (not a zip) is an error, not an empty success.
     */
    static void unZip(InputStream in, File outDir, boolean isReWrite) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // The first entry is read before the loop so that a stream with no entries, such as
            // one that is not a zip, is told apart from a real zip.
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                throw new ZipException("no zip entries");
            }
            for (; entry != null; entry = zip.getNextEntry()) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (isReWrite || !out.exists()) {
                    writeEntry(zip, out);
                }
            }
        }
    }

    /**
     * Parent folders are made here because a zip need not list its folders as entries. The copy
     * stops at the end of the current entry, where ZipInputStream.read returns -1.
     */
    private static void writeEntry(ZipInputStream zip, File out) throws IOException {
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Only the file stream is closed; the zip stream stays open for the next entry.
        try (OutputStream os = new FileOutputStream(out)) {
            FileUtil.copy(zip, os);
        }
    }
}
