/*
 * Background task that joins several audio files into one temporary file and then encodes that
 * file to MP3. doInBackground runs onUnit to concatenate the sources and then encodeMp3 to produce
 * the destination. onPostExecute reports the outcome to script under the encodeMp3 callback name.
 * Both steps recreate their output file from scratch before writing.
 */
package org.cocos2dx.javascript.jsbridge.methods;

import android.os.AsyncTask;

import com.kwchen.encoder.Mp3Encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.javascript.jsbridge.JavaScriptBridge;
import org.cocos2dx.javascript.util.FileUtil;

/**
 * Takes the '|'-separated source paths and the destination MP3 path, in that order, and returns
 * true when the MP3 file exists afterward.
 */
class AudioUnitAsynTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        final String currPath = params[0];
        final String destPath = params[1];
        // Every ".mp3" in the destination is swapped for ".tmp", so /x/rec.mp3 gives /x/rec.tmp.
        final String tmpPath = destPath.replace(".mp3",".tmp");
        boolean bRet = onUnit(currPath,tmpPath);
        // A failed concatenation skips encoding entirely and reports false.
        if (!bRet)
        {
            return false;
        }
        // 开始编码
        encodeMp3(tmpPath,destPath);
        // 检测是否编码成功
        return (new File(destPath)).exists();
    }

    private void encodeMp3(String tmpPath,String mp3Path) {
        File part = new File(mp3Path);
        if (part.exists()) {
            part.delete();
        }
        try {
            // The target is recreated empty before encoding; the temp file is deleted only when
            // the encoder returns without an IOException, else the target is deleted.
            part.createNewFile();
            new Mp3Encoder().convertmp3(tmpPath, mp3Path);
            FileUtil.delete(tmpPath);
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
        }

    }


    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after the background work, sending "1" on success and an empty
        // string on failure.
        JavaScriptBridge.invokeCallback(EncodeMp3Method.METHOD,  result ? "1" : "");
    }

    private boolean onUnit(String currPath,String destPath) {
        File part = new File(destPath);
        if (part.exists()) {
            part.delete();
        }
        File parentFile = part.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        try {
            part.createNewFile();
            // The pipe is escaped because split takes a regex; "a.pcm|b.pcm" yields two sources,
            // appended in that order.
            String[] list = currPath.split("\\|");
            BufferedOutputStream outBuff = new BufferedOutputStream(new FileOutputStream(part));
            try (DataOutputStream outData = new DataOutputStream(outBuff)) {
                for (String path : list) {
                    File part2 = new File(path);
                    BufferedInputStream inBuff = new BufferedInputStream(new FileInputStream(part2));
                    try (DataInputStream inData = new DataInputStream(inBuff)) {
                        // Each source is read with one read call into a buffer sized by
                        // available(); any IOException, such as a missing source, makes onUnit
                        // return false.
                        int availableSize = inData.available();
                        byte[] buffer = new byte[availableSize];
                        inData.read(buffer);
                        outData.write(buffer);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
