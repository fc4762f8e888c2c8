package com.mm.android.direct.playbackinterface;

import java.util.Date;

/**
 * Shows and hides the calendar and time picker popups of the playback time range.
 */
public interface IPopwindowStates {
	void onShowStartCalendar(Date startDate);

	void onShowEndCalendar(Date endDate);

	void onShowStartTimepicker(Date startDate);

	void onShowEndTimepicker(Date endDate);

	void onDismissCalendar();

	void onDismissTimePicker();
}
