package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.util.SparseArray;

import com.velvara.mobile.utility.music.DHMusicPlayer;

/**
 * Short sounds by slot: SetRes puts a raw sound in a slot, playSound plays it (the capture click,
 * the door ring) and stopSound stops it.
 */
public class MusicTool {
    private static MusicTool sShared;

    private final Context mContext;
    private final SparseArray<DHMusicPlayer> mPlayers = new SparseArray<DHMusicPlayer>();

    public MusicTool(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The tool shared by screens that don't keep their own.
     */
    public static synchronized MusicTool get() {
        if (sShared == null) {
            sShared = new MusicTool(MyApplication.getInstance());
        }
        return sShared;
    }

    public void SetRes(int index, int rawRes) {
        DHMusicPlayer old = mPlayers.get(index);
        if (old != null) {
            old.release();
        }
        mPlayers.put(index, new DHMusicPlayer(mContext, false, rawRes));
    }

    /**
     * Plays the slot's sound; a loop count above 0 keeps it ringing until stopSound.
     */
    public void playSound(int index, int loop) {
        DHMusicPlayer player = mPlayers.get(index);
        if (player != null) {
            player.playRing(loop != 0);
        }
    }

    public void stopSound(int index) {
        DHMusicPlayer player = mPlayers.get(index);
        if (player != null) {
            player.stopRing();
        }
    }
}
