/*
 * Plays one PCM file at a time through AudioPlayer. Every call first stops the current player, so
 * "stop" only has to return. "start" answers "1" or "0" at once, depending on whether the file
 * exists.
 */
package org.cocos2dx.javascript.jsbridge.methods.audio;

import android.content.Context;

import java.io.File;

import org.cocos2dx.javascript.audio.AudioPlayer;
import org.cocos2dx.javascript.jsbridge.methods.BridgeMethod;

/**
 * param1 is the PCM file, param2 "start" or "stop". The end of a playback reaches JS as "1".
 */
public class AudioPlayMethod extends BridgeMethod {

    public static final String METHOD = "AudioPlay";

    private AudioPlayer mAudioPlayer;

    @Override
    public String call(Context context, String method, final String param1, final String param2) {
        super.call(context, method, param1, param2);
        // Runs for both "start" and "stop", so at most one player exists.
        if (mAudioPlayer != null) {
            mAudioPlayer.stopAudio();
            mAudioPlayer = null;
        }
        if ("stop".equals(param2)) {
            return "1";
        }
        // "0" for a missing file leaves no player behind.
        if (!new File(param1).exists()) {
            return "0";
        }
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.play(param1, new AudioPlayer.AudioPlayListener() {
            @Override
            public void onPlayProgress(int play, int total) {
            }

            @Override
            public void onPlayComplete() {
                // JS gets "1" with the same file and command it started with.
                invokeJsInGLThread("1", param1, param2);
            }
        });
        return "1";
    }
}
