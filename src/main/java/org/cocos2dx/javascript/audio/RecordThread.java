/*
 * Records microphone audio as raw PCM into a file on its own thread, in the format ConstantAudio
 * defines. Calls go in this order: initRecord, then startRecord, then stopRecord or release.
 * initRecord recreates the target file, opens a buffered stream and builds the AudioRecord with a
 * minimum-size buffer. run reads buffer after buffer into the file until the volatile flag is
 * cleared. It then stops the recorder, closes the file and fires onRecordFinish. release waits for
 * run to end before freeing the recorder. Since it is a Thread, each instance records once.
 */
package org.cocos2dx.javascript.audio;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordThread extends Thread
{
    private static final String TAG = "RecordThread";
    private File pcmFile;

    private DataOutputStream mdataOS;

    /**
     * Written by the caller's thread and read by run, so clearing it ends the loop after the
     * current read.
     */
    private volatile boolean isRecording = false;

    private RecordListener mListener;

    public boolean isRecording()
    {
        return isRecording;
    }

    public interface RecordListener
    {
        void onRecordProgress(int len);

        void onRecordFinish();
    }

    private AudioRecord mAudioRecord = null;

    private byte[] mBuffer = null;

    private boolean mInited = false;

    private AudioTrack mAudioTrack;

    public boolean initRecord(String filePath)
    {
        pcmFile = new File(filePath);
        // filePath must have a parent directory, since getParentFile is dereferenced here.
        if (!pcmFile.getParentFile().exists()) {
            pcmFile.getParentFile().mkdirs();
        }
        // Any earlier recording at the same path is discarded, so each session starts with an
        // empty file.
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        try {
            pcmFile.createNewFile();
        } catch (IOException e) {
            // The checked exception becomes an unchecked one, so callers get a thrown exception
            // here rather than a false return.
            throw new IllegalStateException("Failed to create " + pcmFile);
        }
        try {
            mdataOS = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pcmFile)));
            int minBufferSize = AudioRecord.getMinBufferSize(ConstantAudio.FREQUENCY, ConstantAudio.CHANNEL_CONFIGURATION, ConstantAudio.AUDIO_ENCODING);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, ConstantAudio.FREQUENCY, ConstantAudio.CHANNEL_CONFIGURATION,
                    ConstantAudio.AUDIO_ENCODING, minBufferSize);
            mBuffer = new byte[minBufferSize];
            mInited = true;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The listener hears of this failure only if setRecordListener was called before
            // initRecord.
            if (mListener != null) {
                mListener.onRecordFinish();
            }
        }
        return false;
    }

    public void stopRecord()
    {
        isRecording = false;
    }

    public void setRecordListener(RecordListener listener)
    {
        mListener = listener;
    }

    public void startRecord()
    {
        // initRecord must have succeeded first; otherwise only an error is logged.
        if (mAudioRecord == null) {
            Log.e(TAG, "RecordThread is not init");
            return;
        }
        // A second call while recording is ignored.
        if (isRecording) {
            return;
        }

        isRecording = true;
        start();
    }

    /**
     * Clears the flag, waits for a running recording to close its file and finish, and frees the
     * recorder.
     */
    public void release()
    {
        isRecording = false;
        // join is skipped when called from run itself, which would wait forever, and when the
        // thread never started or has already ended. An interrupted wait restores the interrupt
        // flag and frees the recorder without waiting further.
        if (Thread.currentThread() != this && isAlive()) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    @Override
    public void run()
    {
        super.run();
        try {
            mAudioRecord.startRecording();
            int offset = 0;
            while (isRecording) {
                // The read blocks until the buffer fills; e.g. a 3528-byte buffer holds 80 ms at
                // 44100 bytes per second.
                int ret = mAudioRecord.read(mBuffer, 0, mBuffer.length);
                // Error codes (ERROR_INVALID_OPERATION and the other negative ones) are skipped.
                if (ret >= 0) {
                    try {
                        mdataOS.write(mBuffer, 0, ret);
                        // offset is a running total, so onRecordProgress receives 3528, 7056 and
                        // so on, not the size of each chunk.
                        offset += ret;
                        if (mListener != null) {
                            mListener.onRecordProgress(offset);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mAudioRecord.stop();
            mdataOS.close();
            if (mListener != null) {
                mListener.onRecordFinish();
            }
        } catch (Throwable t) {
            Log.e("AudioRecord", "Recording Failed");
        } finally {
            // Reset on every exit so that isRecording() and a later startRecord see the thread as
            // stopped.
            isRecording = false;
        }
    }
}
