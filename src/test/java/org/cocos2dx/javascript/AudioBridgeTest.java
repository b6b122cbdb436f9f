/*
 * Exercises recording, playback and MP3 encoding through the bridge and RecordThread. Recording
 * reads the real-time paced tone from Microphone, playback is observed through ShadowAudioTrack's
 * data listeners, and encoding is compared byte for byte with Mp3Encoder run on the already joined
 * input. Files live under the activity's cache folder, and each job that finishes later reports
 * through awaitCallback.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwchen.encoder.Mp3Encoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.javascript.audio.RecordThread;
import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;

public class AudioBridgeTest extends AppTestBase {

    /**
     * With data the file is written; with null it only names a path the code under test is to
     * create.
     */
    private File file(String name, byte[] data) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        if (data != null) {
            Files.write(file.toPath(), data);
        }
        return file;
    }

    // A 16-bit sawtooth: any input the encoder can tell apart from silence.
    private static byte[] pcm(int bytes) {
        // Only odd bytes, the high byte of each little-endian sample, are set: sample n gets n %
        // 64 * 2, climbing to 126 and wrapping every 64 samples.
        byte[] data = new byte[bytes];
        for (int i = 1; i < bytes; i += 2) {
            data[i] = (byte) (i / 2 % 64 * 2);
        }
        return data;
    }

    @Test
    public void recordsTheMicrophoneUntilStopped() throws Exception {
        Microphone.start();
        File pcm = file("rec/a.pcm", null);
        assertEquals("1", JavaScriptBridge.callFromJs("AudioRecord", pcm.getPath(), "start"));
        // Microphone paces reads at real time, so the file must grow between the two checks while
        // recording runs.
        Thread.sleep(600);
        long early = pcm.length();
        Thread.sleep(600);
        assertTrue(early > 0 && pcm.length() > early);
        assertEquals("1", JavaScriptBridge.callFromJs("AudioRecord", pcm.getPath(), "stop"));
        assertEquals("1", awaitCallback("AudioRecord"));
        // After stop has been reported the file must no longer grow.
        long end = pcm.length();
        Thread.sleep(300);
        assertEquals(end, pcm.length());
    }

    @Test
    public void releaseRightAfterStopKeepsTheWholeRecording() throws Exception {
        Microphone.start();
        File pcm = file("r.pcm", null);
        AtomicInteger recorded = new AtomicInteger();
        CountDownLatch finished = new CountDownLatch(1);
        // Driven directly so release can follow stop at once; the last progress count must still
        // equal the file's length, so no written data is lost.
        RecordThread thread = new RecordThread();
        thread.setRecordListener(new RecordThread.RecordListener() {
            @Override
            public void onRecordProgress(int len) {
                recorded.set(len);
            }

            @Override
            public void onRecordFinish() {
                finished.countDown();
            }
        });
        assertTrue(thread.initRecord(pcm.getPath()));
        thread.startRecord();
        Thread.sleep(300);
        thread.stopRecord();
        thread.release();
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(recorded.get(), pcm.length());
    }

    @Test
    public void playsAFileToTheEnd() throws Exception {
        byte[] data = pcm(30000);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Collects every byte written to a track so the played data can be compared with the file.
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> played.write(bytes, 0, bytes.length));
        assertEquals("1", JavaScriptBridge.callFromJs("AudioPlay", file("p.pcm", data).getPath(), "start"));
        assertEquals("1", awaitCallback("AudioPlay"));
        assertArrayEquals(data, played.toByteArray());
    }

    @Test
    public void stopEndsAPlayback() throws Exception {
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        AtomicInteger played = new AtomicInteger();
        // a track's write blocks while its buffer is full; here until the stop
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            played.addAndGet(bytes.length);
            writing.countDown();
            try {
                stopped.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // 300000 bytes needs many writes, so a stop during the first leaves less than the whole
        // file played.
        String path = file("s.pcm", pcm(300000)).getPath();
        assertEquals("1", JavaScriptBridge.callFromJs("AudioPlay", path, "start"));
        assertTrue(writing.await(5, TimeUnit.SECONDS));
        // Stop is requested while the first write is held; releasing the listener afterwards lets
        // playback notice it and report.
        assertEquals("1", JavaScriptBridge.callFromJs("AudioPlay", path, "stop"));
        stopped.countDown();
        assertEquals("1", awaitCallback("AudioPlay"));
        assertTrue(played.get() < 300000);
    }

    @Test
    public void encodesTheJoinedFilesInOrder() throws Exception {
        byte[] a = pcm(44100);
        // ab is a followed by zeros up to 66150 bytes, which is a and b joined.
        byte[] ab = new byte[66150];
        System.arraycopy(a, 0, ab, 0, a.length);
        // Sources are separated by | and encoded in the order given.
        String src = file("a.pcm", a) + "|" + file("b.pcm", new byte[ab.length - a.length]);
        File mp3 = file("out/v.mp3", null);
        assertEquals(mp3.getPath(), JavaScriptBridge.callFromJs("encodeMp3", src, mp3.getPath()));
        assertEquals("1", awaitCallback("encodeMp3"));
        byte[] out = Files.readAllBytes(mp3.toPath());
        // The first 11 bits must be set, an MPEG audio frame sync.
        assertTrue((out[0] & 0xFF) == 0xFF && (out[1] & 0xE0) == 0xE0);
        // 1.5 s at 64 kbit/s is 12000 bytes, allowed to differ by 1500.
        assertEquals(1.5 * 8000, out.length, 1500); // 1.5 s at 64 kbit/s
        // The intermediate v.tmp beside the output must be gone once encoding ends.
        assertFalse(file("out/v.tmp", null).exists());
        // a|b gives what a and b joined in that order give
        File ref = file("ref.mp3", null);
        new Mp3Encoder().convertmp3(file("ab.pcm", ab).getPath(), ref.getPath());
        assertArrayEquals(Files.readAllBytes(ref.toPath()), out);
    }

    @Test
    public void aMissingSourceAnswersEmpty() throws Exception {
        File mp3 = file("m.mp3", null);
        // One missing source fails the whole encode: the callback result is empty and no mp3 is
        // left.
        JavaScriptBridge.callFromJs("encodeMp3", file("a.pcm", pcm(4000)) + "|" + file("none.pcm", null), mp3.getPath());
        assertEquals("", awaitCallback("encodeMp3"));
        assertFalse(mp3.exists());
    }
}
