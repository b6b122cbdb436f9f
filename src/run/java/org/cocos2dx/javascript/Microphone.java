/*
 * Stand-in for the phone's microphone. Robolectric's AudioRecord answers every read at once and
 * leaves the buffer as it was, so a recording grows by hundreds of megabytes of silence a second.
 * Through Robolectric's own hook (ShadowAudioRecord's source) this one answers a read as a
 * microphone does: after the time its samples take at the recorder's rate, with a 440 Hz tone
 * (16-bit mono, as ConstantAudio records). Robolectric drops it after each test.
 */
package org.cocos2dx.javascript;

import org.robolectric.shadows.ShadowAudioRecord;

public class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private final int mRate;
    private long mFrames;
    private long mStart;

    private Microphone(int rate) {
        mRate = rate;
    }

    public static void start() {
        ShadowAudioRecord.setSourceProvider(record -> new Microphone(record.getSampleRate()));
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // The clock starts at the first read, so time before recording does not shorten the waits.
        if (mStart == 0) {
            mStart = System.nanoTime();
        }
        // Rounds down to whole 16-bit samples, e.g. 4097 becomes 4096.
        size &= ~1;
        // mFrames carries over between reads, so the tone has no phase jump at buffer edges.
        for (int i = offset; i < offset + size; i += 2, mFrames++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * mFrames / mRate));
            // The low byte comes first, since samples are little-endian.
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
        // Waits until the moment mFrames samples at mRate would have arrived, e.g. 4410 frames at
        // 44100 Hz gives 100 ms after the start. When already late, it returns at once.
        long wait = mStart + mFrames * 1000_000_000L / mRate - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000_000, (int) (wait % 1000_000));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the recording thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
        return size;
    }
}
