/*
 * Records to the PCM file param1 through RecordThread, keeping at most one recording in
 * mRecordThread. "stop" answers "0" when nothing is recording. "start" answers "0" when the
 * recorder cannot be set up and "1" once it runs.
 */
package org.cocos2dx.javascript.jsbridge.methods.audio;

import android.content.Context;

import org.cocos2dx.javascript.audio.RecordThread;
import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

/**
 * param1 is the PCM file, param2 "start" or "stop". The end of a recording reaches JS as "1".
 */
public class AudioRecordMethod extends BridgeMethod {

    public static final String METHOD = "AudioRecord";

    private RecordThread mRecordThread;

    @Override
    public String call(Context context, String method, final String param1, final String param2) {
        super.call(context, method, param1, param2);
        if ("stop".equals(param2)) {
            // "0" tells JS there was no recording to stop.
            if (mRecordThread == null) {
                return "0";
            }
            mRecordThread.stopRecord();
            mRecordThread = null;
            return "1";
        }
        // A new start stops the recording before it, so two never run at once.
        if (mRecordThread != null) {
            mRecordThread.stopRecord();
        }
        final RecordThread recordThread = new RecordThread();
        recordThread.setRecordListener(new RecordThread.RecordListener() {
            @Override
            public void onRecordProgress(int len) {
            }

            @Override
            public void onRecordFinish() {
                // The finished thread releases itself, then JS is told with "stop" as param2,
                // whatever command started it.
                recordThread.release();
                invokeJsInGLThread("1", param1, "stop");
            }
        });
        // Setup can fail by returning false or by throwing IllegalStateException; both answer "0".
        try {
            if (!recordThread.initRecord(param1)) {
                return "0";
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "0";
        }
        // Stored only after setup succeeded, so a later "stop" finds a recorder that is running.
        mRecordThread = recordThread;
        recordThread.startRecord();
        return "1";
    }
}
