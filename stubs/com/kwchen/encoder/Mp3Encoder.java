/*
 * Stand-in for the native (JNI) MP3 encoder library the app links on a phone, which no package
 * registry serves. It keeps the one call the app makes and hands the encoding to jump3r, the Java
 * port of LAME from Maven Central. The input is the raw PCM that RecordThread writes: 22050 Hz,
 * mono, 16-bit little-endian.
 */
package com.kwchen.encoder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class Mp3Encoder {

    public void convertmp3(String pcmPath, String mp3Path) throws IOException {
        AudioFormat pcm = new AudioFormat(22050f, 16, 1, true, false);
        LameEncoder encoder = new LameEncoder(pcm, 64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        try (InputStream in = new BufferedInputStream(new FileInputStream(pcmPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
            byte[] input = new byte[encoder.getPCMBufferSize()];
            byte[] output = new byte[encoder.getMP3BufferSize()];
            int len;
            while ((len = readFully(in, input)) > 0) {
                out.write(output, 0, encoder.encodeBuffer(input, 0, len, output));
            }
            out.write(output, 0, encoder.encodeFinish(output));
        } finally {
            encoder.close();
        }
    }

    // Fills the buffer but for the end of the file, so no 16-bit sample is split between reads.
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int len;
        while (total < buffer.length && (len = in.read(buffer, total, buffer.length - total)) != -1) {
            total += len;
        }
        return total;
    }
}
