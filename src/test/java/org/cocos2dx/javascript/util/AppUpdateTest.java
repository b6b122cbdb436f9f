/*
 * Checks the update flow against the local UpdateServer. serve publishes an update description and
 * a file, checkAppUpdate shows a dialog, and pressing update downloads with progress before the
 * test checks what remains. It also tests the version comparison and that DownloadUtil leaves no
 * file after a failed or interrupted download.
 */
package org.cocos2dx.javascript.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talneza.jssz.phone.R;

import java.io.File;
import java.nio.file.Files;

import localserver.UpdateServer;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.entity.AppUpdateData;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppUpdateTest extends AppTestBase {

    // Serves versionCode 139 and its file a.apk; returns the file's URL.
    private static String serve() throws Exception {
        // A fresh temporary directory each call, named through the update.server.dir property
        // before UpdateServer.start runs.
        File dir = Files.createTempDirectory("update").toFile();
        System.setProperty("update.server.dir", dir.getPath());
        Files.write(new File(dir, "update.json").toPath(),
                "{\"versionCode\":139,\"version\":\"2.0\",\"url\":\"a.apk\",\"desc\":\"New\"}".getBytes());
        // 300000 zero bytes, which is no signed package.
        Files.write(new File(dir, "a.apk").toPath(), new byte[300000]);
        return UpdateServer.start() + "/files/a.apk";
    }

    private static Dialog awaitDialog(boolean showing) throws InterruptedException {
        // Idles the main looper between checks so posted dialog work runs, and gives up with
        // AssertionError after about ten seconds.
        for (int i = 0; i < 1000; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() == showing) {
                return d;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void newerVersionIsDownloadedAndItsUnsignedFileRefused() throws Exception {
        serve();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JavaScriptBridge.callFromJs("checkAppUpdate", "", "");
        Dialog d = awaitDialog(true);
        assertEquals("发现新版本 2.0", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("New", ((TextView) d.findViewById(R.id.tv_content)).getText().toString());
        d.findViewById(R.id.tv_btn_update).performClick();
        awaitDialog(false);
        // The download reached 100 percent, yet app.apk is gone and no activity was started, so
        // the zero-filled file was not installed.
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(new File(activity.getCacheDir(), "app.apk").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void equalVersionCodeIsNotNewer() {
        AppUpdateData data = new AppUpdateData();
        data.versionCode = 138;
        // 138 is not newer while the 139 served above is, so the comparison is strictly greater.
        assertFalse(AppUpdateUtil.isNewer(data, activity));
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoFile() throws Exception {
        String url = serve();
        String path = new File(activity.getCacheDir(), "x.apk").getPath();
        // The URL plus "x" names a file the server does not have.
        assertFalse(new DownloadUtil(url + "x").down(path, null));
        // as AsyncTask.cancel(true) does
        assertFalse(new DownloadUtil(url).down(path, current -> Thread.currentThread().interrupt()));
        // Thread.interrupted both proves the flag survived and clears it, so the interrupt does
        // not reach later code on this thread.
        assertTrue(Thread.interrupted());
        assertFalse(new File(path).exists());
    }
}
