/*
 * Wraps one MediaPlayer. The first play call creates it with its listeners, and later calls reset
 * it; each call then sets the source and prepares asynchronously. The internal prepared listener
 * starts playback, then hands the event to the caller's listener. Most forwarding methods do
 * nothing, or return 0 or false, when no player exists. A flag set in seekTo and cleared in
 * onSeekComplete tracks seeking. release stops and frees the player, so the next play builds a
 * fresh one.
 */
package org.cocos2dx.javascript.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class MsMediaPlayer implements MediaPlayer.OnSeekCompleteListener
{
    private MediaPlayer mPlayer;

    /**
     * Kept in a field so each play call can swap the caller's listener while the single internal
     * listener stays registered.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener;

    private boolean mIsSeeking = false;

    public boolean play(String musicUrl, MediaPlayer.OnPreparedListener prePareListener,
            MediaPlayer.OnCompletionListener completionListener)
    {
        try {
            if (TextUtils.isEmpty(musicUrl)) {
                return false;
            }
            mPreparedListener = prePareListener;
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The completion listener is installed only when the player is created; listeners
                // passed to later calls take effect only after release forces a new player.
                if (completionListener != null) {
                    mPlayer.setOnCompletionListener(completionListener);
                }
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        // Playback begins before the caller's listener runs.
                        mPlayer.start();
                        if (mPreparedListener != null) {
                            mPreparedListener.onPrepared(mp);
                        }
                    }
                });
                mPlayer.setOnSeekCompleteListener(this);
            } else {
                // reset returns a reused player to the idle state, the only state in which
                // setDataSource is accepted.
                mPlayer.reset();
            }
            mPlayer.setDataSource(musicUrl);
            // Returns true once preparation is queued; a later preparation failure does not reach
            // this return value.
            mPlayer.prepareAsync();
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty URL, or any of the three caught exceptions, yields false.
        return false;
    }

    /**
     * The raw player, which is null before the first play and after release.
     */
    public MediaPlayer getPlayer()
    {
        return mPlayer;
    }

    /**
     * MediaPlayer reports the duration in milliseconds; without a player the result is 0.
     */
    public int getDuration()
    {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    public int getCurrentPosition()
    {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(int msec)
    {
        if (mPlayer == null) {
            return;
        }
        try {
            mIsSeeking = true;
            mPlayer.seekTo(msec);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stop()
    {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    public void pause()
    {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Resumes after pause. After stop, the player must be prepared again, so the URL variant of
     * play is needed instead.
     */
    public void play()
    {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public boolean isPlaying()
    {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        }
        return false;
    }

    public void release()
    {
        if (mPlayer != null) {
            try {
                // An idle or failed player cannot stop; it is released all the same.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            // Clearing the field makes the next play(String, …) build a new player with the newly
            // supplied listeners.
            mPlayer = null;
        }
    }

    /**
     * True from a seekTo call until the player reports the seek complete.
     */
    public boolean isSeeking()
    {
        return mIsSeeking;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        mIsSeeking = false;
    }
}
