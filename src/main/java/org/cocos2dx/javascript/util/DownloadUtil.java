package org.cocos2dx.javascript.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file, reporting the bytes written so far; cancel(), or interrupting the
 * downloading thread (AsyncTask.cancel(true)), stops it.
 */
public class DownloadUtil {

    private final String mUrl;

    /**
     * volatile so that a cancel() made on another thread is seen by the read loop in down() at its
     * next chunk.
     */
    private volatile boolean mCancel = false;

    public DownloadUtil(String url) {
        mUrl = url;
    }

    /**
     * The length the server gives for the file, or -1 when it gives none or cannot be reached.
     */
    public int getLength() {
        HttpURLConnection conn = null;
        try {
            conn = open();
            return conn.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * True once the whole file is written to path; a failed or cancelled download leaves no file.
     */
    public boolean down(String path, DownloadListener listener) {
        File file = new File(path);
        HttpURLConnection conn = null;
        boolean done = false;
        try {
            conn = open();
            // Any status other than 200 is a failure, and the finally block then deletes whatever
            // file already stood at path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and then reading to the end of the
            // stream counts as complete.
            int length = conn.getContentLength();
            int current = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                // Cancellation is checked before each read, so a stop takes effect after at most
                // one 8 KB chunk, or after a read that times out at 15 s.
                while (!isCancelled() && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    current += len;
                    if (listener != null) {
                        listener.onProgress(current);
                    }
                }
            }
            // A body shorter than the stated length counts as a failure, e.g. 5000 bytes read of a
            // stated 8192.
            done = !isCancelled() && (length < 0 || current == length);
            return done;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on every exit: the early return on a bad status, an exception, a cancel or
            // a short body.
            if (!done) {
                file.delete();
            }
        }
    }

    public void cancel() {
        mCancel = true;
    }

    private boolean isCancelled() {
        return mCancel || Thread.currentThread().isInterrupted();
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        // The limit of 15 s applies to connecting and, separately, to each single read.
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        return conn;
    }

    public interface DownloadListener {
        void onProgress(int current);
    }
}
