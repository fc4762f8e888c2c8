package com.mm.logic.utility;

/**
 * Maps a device's stored stream choice to the stream types of the player and the SDK. A device
 * stores its preview stream as 0 main / 1 extra and its playback stream as 1 main / 2 extra; the
 * player's real-time streams are 2 main (HD) / 3 extra (SD).
 */
public class StreamTypeUtils {

	public static int getRealPlayType(int previewType) {
		return previewType == 0 ? 2 : 3;
	}

	public static int getPlayBackTypeByRealPlayType(int realPlayType) {
		return realPlayType == 3 ? 2 : 1;
	}

	/**
	 * The other playback stream, tried when the device finds no record on the chosen one.
	 */
	public static int getAnotherPlaybackType(int playbackType) {
		return playbackType == 1 ? 2 : 1;
	}
}
