/*
 * Adds the live preview grid's events to the shared play-window events. These cover dragging,
 * selecting, maximizing and swapping cells, split changes, swipe and PTZ zoom gestures, playback
 * inside a window, talk results and errors.
 */
package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;
import com.mm.uc.IWindowListener;

/**
 * 功能说明 ：实时预览页面的回调(LivePreviewManager -> 界面)
 */
public interface PreviewCallback extends PlayCallback {

    void onMoveWindowBegin(int nWinIndex);

    boolean onMoveWindowEnd(int nWinIndex, float x, float y);

    void onMovingWindow(int nWinIndex, float x, float y);

    void onWindowSelected(int nWinIndex);

    void onSelectWinIndexChange(int newIndex, int oldIndex);

    boolean onWindowDBClick(int nWinIndex, int nCurPageCellNumber);

    void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber);

    void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber);

    void onSwapCell(int srcIndex, int destIndex);

    boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction direction);

    void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage);

    /**
     * These match PlaybackCallback's signatures, so a class implementing both interfaces provides
     * a single method for each.
     */
    void onQueryReordFaild(int winIndex, int errorCode);

    void onPlayStatusChanged(int winIndex, int status);

    void onPlaySpeedChanged(int winIndex, float speed);

    void onClearTimeBar(int winIndex);

    void onPlayerTime(int winIndex, Time time);

    /** 即时回放开始(true)或结束(false) */
    void onChangeMenuState(boolean isPlayBack, int winIndex);

    void onSlippingBegin(IWindowListener.Direction direction);

    void onSlippingEnd(IWindowListener.Direction direction);

    void onPTZZoomBegin(int winIndex);

    void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoomType);

    void onCloseAll();

    void onChangeSplit(int split);

    void onOpenEvent();

    /** what: 105 断线, 107 / -2147483269 播放失败; bundle 带 "num" 和 "textName" */
    void onError(int what, Bundle bundle);

    /**
     * The talk events take a long loginId instead of a window index.
     */
    void onAutoTalkStop(long loginId);

    void onAutoTalkFalid(long loginId);

    void onClickHelp(int winIndex);
}
