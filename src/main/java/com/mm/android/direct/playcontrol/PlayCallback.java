/*
 * Events about one play window carry its index. The snapshot, audio and disconnect results are
 * reported without one.
 */
package com.mm.android.direct.playcontrol;

/**
 * What a play-window controller reports to its screen.
 */
public interface PlayCallback {
	void onOpenDeviceList(int winIndex);

	void onReflash(int winIndex);

	void onSnapResult(boolean success, int info);

	void onRecordResult(int index, boolean success, int info);

	void onAudioChange(boolean open);

	void onDisConnect(String ip, int port, int did);

	void onPlayerResult(int winIndex, int result, int type);

	void onPageChange(int newPageIndex, int oldPageIndex, int pageCount);

	void onStreamPlayed(int winIndex);

	void onRecordStop(int winIndex, int errorCode);

	void onStreamStartRequest(int winIndex);
}
