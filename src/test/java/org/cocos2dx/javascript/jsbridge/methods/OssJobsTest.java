/*
 * Runs the bridge's OSS upload, download and signed-URL calls against the local OssServer started
 * before each test. Each answers through awaitCallback: "1" or a URL on success, and an empty
 * string on failure.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.talneza.jssz.phone.oss.OssService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import localserver.OssServer;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Before;
import org.junit.Test;

public class OssJobsTest extends AppTestBase {

    /**
     * A random part and non-ASCII text make each test's bytes unique and check that they
     * round-trip byte for byte.
     */
    private final byte[] data = ("save " + UUID.randomUUID() + " \u4f60\u597d").getBytes(StandardCharsets.UTF_8);
    /**
     * The server keeps its objects across tests, so each test uses its own random key.
     */
    private final String key = "game/" + UUID.randomUUID() + ".dat";
    private File in;
    private File out;

    @Before
    public void startOss() throws Exception {
        OssServer.start();
        in = File.createTempFile("oss", ".in");
        out = File.createTempFile("oss", ".out");
        Files.write(in.toPath(), data);
    }

    @Test
    public void uploadThenDownloadReturnsTheSameBytes() throws Exception {
        // The target first holds twice as many zero bytes, so the exact comparison below also
        // shows the download replaces longer old content.
        Files.write(out.toPath(), new byte[data.length * 2]);
        JavaScriptBridge.callFromJs("ossUploadFile", key, in.getPath());
        assertEquals("1", awaitCallback("ossUploadFile"));
        JavaScriptBridge.callFromJs("ossDownloadFile", key, out.getPath());
        assertEquals("1", awaitCallback("ossDownloadFile"));
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void emptyKeyMissingFileAndAbsentObjectAnswerEmpty() throws Exception {
        JavaScriptBridge.callFromJs("ossUploadFile", "", in.getPath());
        assertEquals("", awaitCallback("ossUploadFile"));
        out.delete();
        JavaScriptBridge.callFromJs("ossDownloadFile", key, out.getPath());
        assertEquals("", awaitCallback("ossDownloadFile"));
        // A missing object leaves no file behind, not even an empty one.
        assertFalse(out.exists());
        final boolean[] failed = {false};
        OssService.getInstance(activity).uploadFileAsync(key, in.getPath() + ".missing", new OssService.OnProgressListener() {
            public void onProgress(long current, long total) {
            }

            public void onSuccess() {
            }

            public void onFailure() {
                failed[0] = true;
            }
        });
        // Checked right after the call with no wait, so a missing local file must reach onFailure
        // before uploadFileAsync returns.
        assertTrue(failed[0]);
    }

    @Test
    public void signedUrlFetchesTheObjectAndNonPositiveExpiryMeansHalfAnHour() throws Exception {
        JavaScriptBridge.callFromJs("ossUploadFile", key, in.getPath());
        assertEquals("1", awaitCallback("ossUploadFile"));
        long now = System.currentTimeMillis() / 1000;
        assertEquals("1", JavaScriptBridge.callFromJs("OssUrl", key, "0"));
        String url = awaitCallback("OssUrl");
        // An expiry of 0 becomes 1800 seconds. Expires is in epoch seconds, and the 2-second
        // tolerance allows for time passing since now was read.
        assertEquals(1800, Long.parseLong(Uri.parse(url).getQueryParameter("Expires")) - now, 2);
        try (InputStream body = new URL(url).openStream()) {
            assertArrayEquals(data, body.readAllBytes());
        }
        // Called directly, the second argument names the callback, so the answer is awaited under
        // OssUrl60.
        new OssUrlMethod().call(activity, "OssUrl60", key, "60");
        url = awaitCallback("OssUrl60");
        assertEquals(60, Long.parseLong(Uri.parse(url).getQueryParameter("Expires")) - now, 2);
    }
}
