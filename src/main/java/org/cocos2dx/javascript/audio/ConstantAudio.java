/*
 * Shared PCM format for recording and playback: 22050 Hz, mono, 16-bit, so one second takes 44100
 * bytes.
 */
package org.cocos2dx.javascript.audio;

import android.media.AudioFormat;

public class ConstantAudio
{
    // 录音的音频采样率
    public static final int FREQUENCY = 22050;
    // 录音的声道，单声道
    public static final int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_IN_MONO;
    public static final int CHANNEL_CONFIGURATION_OUT = AudioFormat.CHANNEL_OUT_MONO;
    // 录音编码(位宽)的格式
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
}
