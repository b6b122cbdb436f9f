package org.cocos2dx.javascript.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * Copies from to to through file channels, creating to's folder; returns false on failure.
     */
    public static boolean channelCopy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if it fails, opening the target throws and the
            // method returns false.
            parent.mkdirs();
        }
        try (FileChannel in = new FileInputStream(from).getChannel();
             FileChannel out = new FileOutputStream(to).getChannel()) {
            long size = in.size();
            long done = 0;
            // transferTo may move fewer bytes than asked, so it repeats from the new offset until
            // size is reached. An empty source copies nothing and still returns true.
            while (done < size) {
                done += in.transferTo(done, size - done, out);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the rest of in to out.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * Deletion runs depth first, because File.delete fails on a folder that still has entries.
     * listFiles gives null for a plain file, which is deleted directly.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top-level result is returned, but a child that stays behind leaves its folder
        // non-empty, so that delete also fails.
        return file.delete();
    }

    /**
     * The external storage root, or null when it is not mounted.
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
