package com.mm.android.direct.playback;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;

/**
 * What PlaybackManager reports to its playback screen, on top of the play-window events.
 */
public interface PlaybackCallback extends PlayCallback {
	/** The record query of a window failed; errorCode is shown through ErrorHelper. */
	void onQueryReordFaild(int winIndex, int errorCode);

	/** 0 playing, 1 stopped, 2 paused; winIndex -1 means every window. */
	void onPlayStatusChanged(int winIndex, int playStatus);

	void notifyFishBtn(boolean open);

	/** winIndex -1 clears the bars whatever window is selected. */
	void onClearTimeBar(int winIndex);

	void onMoveWindowBegin(int winIndex);

	void onMovingWindow(int winIndex, float x, float y);

	/** Returns true when the dragged window was closed. */
	boolean onMoveWindowEnd(int winIndex, float x, float y);

	void onSelectWinIndexChange(int newWinIndex, int oldWinIndex);

	void onWindowSelected(int winIndex);

	void onPlayFinished(int winIndex);

	void onPlayerTime(int winIndex, Time time);
}
