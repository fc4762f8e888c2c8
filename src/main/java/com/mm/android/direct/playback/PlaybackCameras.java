/*
 * Carries the outcome of opening a channel for playback: the result code, target window, device,
 * channel, record files found, and playback and record type codes. The constructor sets every
 * public field, and the list is stored by reference.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

public class PlaybackCameras {

	public PlaybackCameras(int result, int windowIndex, Device loginDevice, Channel channel, List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordType){
		mResult = result;
		mWindowIndex = windowIndex;
		mLoginDevice = loginDevice;
		mChannel = channel;
		mRecorsFiles = recorsFiles;
		mPlaybackType = playbackType;
		mRecordType = recordType;
	}
	
	public int mResult;
	public int mWindowIndex;
	public Device mLoginDevice;
	public Channel mChannel;
	public List<NET_RECORDFILE_INFO> mRecorsFiles;
	public int mPlaybackType;
	public int mRecordType;
}
