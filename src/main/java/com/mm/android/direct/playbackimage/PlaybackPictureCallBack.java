package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.db.Device;

import java.util.ArrayList;

/**
 * What PlaybackPictureManager reports to the picture playback screen. Calls come from worker threads.
 */
public interface PlaybackPictureCallBack {
	/** errorType is one of PlaybackPictureManager's ERROR_ codes; errorCode is the device's error. */
	void notifyError(int errorType, int errorCode);

	/** The start and end time of each picture found. */
	void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> recordTimeArray);

	void startShowPicture(Device device, int channelNum);

	void showPicture(String path);

	void changeProgress(int index, NET_TIME time);

	void onFinish();

	void onplayStateChange(boolean isPlay);
}
