/*
 * Plays a ring through either a MediaPlayer or a SoundPool, chosen at construction, with optional
 * vibration. The resource constructors call init to build one of the two; the path constructor
 * prepares a MediaPlayer itself. playRing, pauseRing and stopRing branch on isMediaPlayer and
 * track isPlaying so a repeated playRing first stops the current sound. release frees whichever
 * player exists. useNotificationStream picks the notification or music audio stream throughout.
 */
package com.velvara.mobile.utility.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class DHMusicPlayer {
    private SoundPool mSoundPool;
    private int mSoundId = -1;
    boolean isMediaPlayer;
    private int mRingRes;

    private MediaPlayer mMediaPlayer;
    private int mStreamId;
    private boolean isSupportVibrate;
    private Context mContext;

    private boolean isPlaying;
    private Vibrator mVibrator;
    private boolean useNotificationStream;//使用通知音量进行播放

    public DHMusicPlayer(Context context, boolean needMediaPlayer, int ringRes) {
        mContext = context;
        isMediaPlayer = needMediaPlayer;
        mRingRes = ringRes;
        init();
    }

    /**
     * Always uses MediaPlayer; prepare runs synchronously here and any failure is only printed,
     * leaving the player unprepared.
     */
    public DHMusicPlayer(Context context, boolean useNotificationStream, String musicPath) {
        mContext = context;
        isMediaPlayer = true;
        this.useNotificationStream = useNotificationStream;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(musicPath);
            mMediaPlayer.prepare();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DHMusicPlayer(Context context, boolean needMediaPlayer, boolean useNotificationStream, int ringRes) {
        mContext = context;
        isMediaPlayer = needMediaPlayer;
        mRingRes = ringRes;
        this.useNotificationStream = useNotificationStream;
        init();
    }

    private void init() {
        if (isMediaPlayer) {
            // MediaPlayer.create returns an already prepared player, so start can follow without
            // prepare.
            mMediaPlayer = MediaPlayer.create(mContext, mRingRes);
            mMediaPlayer.setAudioStreamType(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
        } else {
            // Allows up to 10 simultaneous streams; load is asynchronous and returns the id later
            // used by play and unload.
            mSoundPool = new SoundPool(10, useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC, 5);
            mSoundId = mSoundPool.load(mContext, mRingRes, 1);
        }
    }

    public void playRing(boolean loop) {
        if (isPlaying) {
            stopRing();
        }

        if (isMediaPlayer) {
            mMediaPlayer.setLooping(loop);
            mMediaPlayer.start();
        } else {
            AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

            float maxVolume = am.getStreamMaxVolume(useNotificationStream ? AudioManager.STREAM_NOTIFICATION : AudioManager.STREAM_MUSIC);
            // Current volume is set to the maximum, so volume always works out to 1.0, e.g. 15 /
            // 15.
            float volumeCurrent = maxVolume;
            float volume = volumeCurrent / maxVolume;

            // Loop -1 repeats until stopped and 0 plays once; the returned stream id is kept for
            // pause and stop.
            mStreamId = mSoundPool.play(mSoundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
        }

        if (isSupportVibrate) {
            if (mVibrator != null) {
                // One 200 ms pulse per playRing call, not repeated while a looping ring plays.
                mVibrator.vibrate(200);
            }
        }
        isPlaying = true;
    }

    public void pauseRing() {
        if (isMediaPlayer) {
            mMediaPlayer.pause();
        } else {
            mSoundPool.pause(mStreamId);
        }
        if (isSupportVibrate) {
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }
        // Clearing isPlaying means the next playRing skips stopping; for MediaPlayer, start then
        // resumes from the paused point.
        isPlaying = false;
    }

    public void stopRing() {
        if (isMediaPlayer) {
            mMediaPlayer.stop();
            // After stop a MediaPlayer must be prepared again before start, which keeps later
            // playRing calls working.
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mSoundPool.stop(mStreamId);
        }
        if (isSupportVibrate) {
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }
        isPlaying = false;
    }

    public void release() {
        if (isMediaPlayer) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            if (mSoundPool != null) {
                if (mSoundId != -1) {
                    mSoundPool.unload(mSoundId);
                }
                mSoundPool.stop(mStreamId);
                mSoundPool.release();
                mSoundPool = null;
            }
        }
        if (isSupportVibrate) {
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }

        isPlaying = false;
    }

    public void setSupportVibrate(boolean supportVibrate) {
        // The vibrator service is fetched only when enabling; disabling keeps any vibrator already
        // held, but isSupportVibrate gates every use.
        if ((isSupportVibrate = supportVibrate) == true) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

}
