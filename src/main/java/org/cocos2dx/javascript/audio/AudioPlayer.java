/*
 * Plays a raw PCM file on a background thread. play opens the file and sizes a buffer to the
 * AudioTrack minimum for the ConstantAudio format. It then creates the track and starts the
 * thread. run copies buffer-sized chunks from the file into the track, reporting bytes played
 * against the file length. stopAudio only clears a volatile flag that run checks between chunks.
 * Since the class is a Thread, each instance can play at most one file.
 */
package org.cocos2dx.javascript.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer extends Thread
{
    private DataInputStream mDataIS;

    private volatile boolean isPlaying = false;

    /**
     * Byte length of the file, passed as the total to every onPlayProgress call.
     */
    private int fileTotallen = 0;

    private AudioTrack mAudioTrack;

    private AudioPlayListener mAudioPlayListener;

    public interface AudioPlayListener
    {
        void onPlayProgress(int play, int total);

        void onPlayComplete();
    }

    /**
     * Sized in play to the track's minimum buffer, so each loop pass writes at most that many
     * bytes.
     */
    private byte[] mBuffer;

    public void play(String filePath, AudioPlayListener listener)
    {
        File file = new File(filePath);
        try {
            fileTotallen = (int) file.length();
            // A missing file makes FileInputStream throw FileNotFoundException, an IOException,
            // which is handled below.
            mDataIS = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));

            int minBufferSize = AudioTrack.getMinBufferSize(ConstantAudio.FREQUENCY, ConstantAudio.CHANNEL_CONFIGURATION_OUT,
                    ConstantAudio.AUDIO_ENCODING);
            mBuffer = new byte[minBufferSize];
            if (mAudioTrack == null) {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, ConstantAudio.FREQUENCY,
                        ConstantAudio.CHANNEL_CONFIGURATION_OUT, ConstantAudio.AUDIO_ENCODING, minBufferSize,
                        AudioTrack.MODE_STREAM);
            }
            // The flag and listener are set before start() so run sees them from its first check.
            isPlaying = true;
            mAudioPlayListener = listener;
            start();
        } catch (IOException e) {
            e.printStackTrace();
            // A file that cannot be opened ends the playback at once, as a read error does.
            if (listener != null) {
                listener.onPlayComplete();
            }
        }
    }

    public void stopAudio()
    {
        isPlaying = false;
    }

    @Override
    public void run()
    {
        super.run();
        if (mAudioTrack == null) {
            return;
        }
        mAudioTrack.play();
        int offset = 0;
        try {
            // available() drops to 0 at the end of the file, ending the loop. For example, a
            // 2048-byte buffer and a 5000-byte file give writes of 2048, 2048 and 904 bytes, with
            // progress 2048, 4096 and 5000 of 5000.
            while (isPlaying && mDataIS.available() > 0) {
                int len = Math.min(mBuffer.length, mDataIS.available());
                mDataIS.read(mBuffer, 0, len);
                // In MODE_STREAM, write blocks until the track has taken the data, which paces the
                // loop to playback speed.
                mAudioTrack.write(mBuffer, 0, len);
                offset += len;
                if (mAudioPlayListener != null) {
                    mAudioPlayListener.onPlayProgress(offset, fileTotallen);
                }
            }
            mDataIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after a normal end, a stop request or an IOException, so in each case the track
            // is released and onPlayComplete is reported.
            if (mAudioTrack != null) {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
            if (mAudioPlayListener != null) {
                mAudioPlayListener.onPlayComplete();
            }
        }

    }

}
