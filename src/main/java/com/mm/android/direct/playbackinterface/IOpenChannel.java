package com.mm.android.direct.playbackinterface;

import com.mm.db.Channel;

import java.util.Date;

/**
 * Opens one channel's records between two times.
 */
public interface IOpenChannel {
	void openChannel(Channel channel, Date startTime, Date endTime);
}
