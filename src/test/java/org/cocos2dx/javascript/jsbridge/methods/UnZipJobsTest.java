/*
 * Checks the bridge's unzip calls on game.zip. unZip extracts a copy on disk, while unZipAssets
 * and unZipFile take the asset's name. The second parameter of unZipFile and unZipFileAsync is the
 * entry and the output directory joined by "|". Failures answer an empty string, directly or
 * through awaitCallback.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import static org.cocos2dx.javascript.jsbridge.JavaScriptBridge.callFromJs;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.util.ZipUtils;
import org.junit.Test;

// src/test/assets/game.zip holds a.txt ("A") and d/b.txt ("B").
public class UnZipJobsTest extends AppTestBase {

    /**
     * Reads a whole file as text in the platform charset; DeviceJobsTest uses it too.
     */
    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void unZipExtractsAZipFile() throws Exception {
        String zip = activity.getCacheDir() + "/g.zip", out = activity.getCacheDir() + "/u";
        Files.copy(activity.getAssets().open("game.zip"), Paths.get(zip));
        assertEquals(out, callFromJs("unZip", zip, out));
        assertEquals("B", read(out + "/d/b.txt"));
    }

    @Test
    public void unZipAssetsExtractsTheWholeZipOverOldFiles() throws Exception {
        File out = new File(activity.getCacheDir(), "u");
        out.mkdirs();
        Files.write(new File(out, "a.txt").toPath(), "old".getBytes());
        // The asset name comes back at once, and "1" arrives by callback after extraction, which
        // overwrites the old a.txt.
        assertEquals("game.zip", callFromJs("unZipAssets", "game.zip", out.getPath()));
        assertEquals("1", awaitCallback("unZipAssets"));
        assertEquals("A", read(out + "/a.txt"));
        assertEquals("B", read(out + "/d/b.txt"));
    }

    @Test
    public void unZipFileExtractsOneEntryAndAnAbsentOneAnswersEmpty() throws Exception {
        String out = activity.getCacheDir() + "/u";
        // The answer is the output directory joined with the entry path, and only that entry is
        // written.
        assertEquals(out + "/d/b.txt", callFromJs("unZipFile", "game.zip", "d/b.txt|" + out));
        assertEquals("B", read(out + "/d/b.txt"));
        assertFalse(new File(out, "a.txt").exists());
        assertEquals("", callFromJs("unZipFile", "game.zip", "c.txt|" + out));
    }

    @Test
    public void unZipFileAsyncSendsThePath() throws Exception {
        String out = activity.getCacheDir() + "/u";
        assertEquals(out + "/a.txt", callFromJs("unZipFileAsync", "game.zip", "a.txt|" + out));
        assertEquals(out + "/a.txt", awaitCallback("unZipFileAsync"));
        assertEquals("A", read(out + "/a.txt"));
    }

    @Test
    public void anArchiveThatCannotBeReadFails() throws Exception {
        String bad = activity.getCacheDir() + "/bad.zip";
        Files.write(Paths.get(bad), "not a zip".getBytes());
        // ZipUtils.unZip throws for bytes that are not a zip, while the bridge turns the failure
        // into an empty answer.
        assertThrows(IOException.class, () -> ZipUtils.unZip(bad, activity.getCacheDir() + "/u"));
        assertEquals("", callFromJs("unZip", bad, activity.getCacheDir() + "/u"));
        // An asset that does not exist sends an empty callback.
        callFromJs("unZipFileAsync", "none.zip", "a.txt|" + activity.getCacheDir());
        assertEquals("", awaitCallback("unZipFileAsync"));
    }
}
