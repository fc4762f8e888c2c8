package com.mm.uc;

import com.mm.Api.Time;

/**
 * Events of the native player for one window index (a brother player reports index + its sub
 * index). onPlayerResult gives result 1 for success, and as type the action that ended
 * (PlayerComponentApi.RESULT_SOURCE_PLAY, _STOP, _PAUSE, _RESUME, _SEEK).
 */
public interface IPlayerEventListener {
    void onPlayerResult(int winIndex, int result, int type);

    void onLoginResult(int winIndex, int code);

    void onFrameLost(int winIndex);

    void onStreamStartRequest(int winIndex);

    void onStreamPlayed(int winIndex);

    void onStreamSpeed(int winIndex, int speed);

    void onReceiveData(int winIndex, int dataLen);

    void onRecordStop(int winIndex, int errorCode);

    void onPlayFinished(int winIndex);

    void onFileTime(int winIndex, Time beginTime, Time endTime);

    void onPlayerTime(int winIndex, Time time);

    void onNetworkDisconnected(int winIndex);

    void onBadFile(int winIndex);

    void notifyStop(int winIndex);

    void onResolutionChanged(int winIndex, int width, int height, int rate);
}
