package com.mm.android.direct.playbackinterface;

import java.util.Date;

/**
 * Reports changes of the playback time range, and a range that is refused.
 */
public interface ITimeStates {
	/** errorCodeRes is the string resource that tells why the range is refused. */
	void onInvalid(int errorCodeRes);

	void onStartDateChanged(Date startDate);

	void onEndDateChanged(Date endDate);

	void onStartTimeChanged(Date startDate);

	void onEndTimeChanged(Date endDate);
}
