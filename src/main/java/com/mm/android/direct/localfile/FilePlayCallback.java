package com.mm.android.direct.localfile;

import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackCallback;

/**
 * What FilePlayManager reports to the local-file player: the playback events plus the file's time span.
 */
public interface FilePlayCallback extends PlaybackCallback {
	void onFileTime(int winIndex, Time beginTime, Time endTime);
}
