package com.mm.android.direct.playbackinterface;

/**
 * Opens the channel list to pick several channels for playback (the title's manage button).
 */
public interface PlaybackOpenDevicesList {
	void openDevicesList();
}
