/*
 * Holds the start and end of a playback search range and turns picker input into callbacks on
 * three optional listeners: time changes, popup visibility and channel opening. Picking a start
 * date stores and announces the start at once, then opens the start time picker. Picking an end
 * date only opens the end time picker, and the end is stored once a time is chosen. A listener
 * that is null has its callbacks skipped. validEndTime checks the stored range and reports a
 * failing rule as a string resource.
 */
package com.mm.android.direct.playbackcontrol;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playbackinterface.IOpenChannel;
import com.mm.android.direct.playbackinterface.IPopwindowStates;
import com.mm.android.direct.playbackinterface.ITimeStates;
import com.mm.db.Channel;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class PlaybackTabController {

	private ITimeStates mITimeStates;
	private IPopwindowStates mIPopwindowStates;
	private IOpenChannel mIOpenChannel;
	private Date mStartTime;
	private Date mEndTime;

	public void setITimeStates(ITimeStates listener) {
		this.mITimeStates = listener;
	}

	public void setIPopwindowStates(IPopwindowStates listener) {
		this.mIPopwindowStates = listener;
	}

	public void setIOpenChannel(IOpenChannel listener) {
		this.mIOpenChannel = listener;
	}

	public void setStartTime(Date date) {
		this.mStartTime = date;
	}

	public void setEndTime(Date date) {
		this.mEndTime = date;
	}

	public Date getStartTime() {
		return this.mStartTime;
	}

	public Date getEndTime() {
		return this.mEndTime;
	}

	public static final int TYPE_START = 0x01;
	public static final int TYPE_End = 0x02;

	/**
	 * Any type other than TYPE_START opens the end calendar, not just TYPE_End.
	 */
	public void showCalendarPopwindow(int type) {
		if (mIPopwindowStates != null) {
			if (type == TYPE_START) {
				mIPopwindowStates.onShowStartCalendar(mStartTime);
			} else {
				mIPopwindowStates.onShowEndCalendar(mEndTime);
			}
		}
	}

	/**
	 * The start is saved and announced as soon as a date is chosen, then replaced again when
	 * selectStartTime runs.
	 */
	public void selectStartDate(Date date) {
		this.mStartTime = TimeUtils.clonDate(date);
		if (mITimeStates != null) {
			mITimeStates.onStartTimeChanged(this.mStartTime);
		}
		if (mIPopwindowStates != null) {
			mIPopwindowStates.onShowStartTimepicker(mStartTime);
			mIPopwindowStates.onDismissCalendar();
		}
	}

	/**
	 * Unlike selectStartDate, this leaves mEndTime unchanged; only selectEndTime updates it.
	 */
	public void selectEndDate(Date date) {
		if (mIPopwindowStates != null) {
			mIPopwindowStates.onShowEndTimepicker(TimeUtils.clonDate(date));
			mIPopwindowStates.onDismissCalendar();
		}
	}

	/**
	 * The resource argument is not read.
	 */
	public void selectStartTime(Date date , String resource) {
		this.mStartTime = TimeUtils.clonDate(date);
		if (mITimeStates != null) {
			mITimeStates.onStartTimeChanged(this.mStartTime);
		}
		if (mIPopwindowStates != null) {
			mIPopwindowStates.onDismissTimePicker();
		}
	}

	public void selectEndTime(Date date , String resource) {
		this.mEndTime = TimeUtils.clonDate(date);
		if (mITimeStates != null) {
			mITimeStates.onEndDateChanged(mEndTime);
		}
		if (mIPopwindowStates != null) {
			mIPopwindowStates.onDismissTimePicker();
		}
	}

	/**
	 * The child at the clicked position must be a Channel, or the cast throws ClassCastException;
	 * the stored range is passed on without validation.
	 */
	public void clickItem(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		ExpandableListAdapter adapter = parent.getExpandableListAdapter();
		Channel item = (Channel) adapter.getChild(groupPosition, childPosition);
		if (mIOpenChannel != null) {
			mIOpenChannel.openChannel(item, this.mStartTime, this.mEndTime);
		}
	}

	/**
	 * Only the exact string "playpitcure" selects the picture limit; any other value, including
	 * null, uses the video limit. Both stored times must be non-null, or compareTo and getTime
	 * throw.
	 */
	public boolean validEndTime(String resoure) {
		boolean isPicture = false;
		if("playpitcure".equals(resoure)){
			isPicture = true;
		} else {
			isPicture = false;
		}
		int strId = 0;
		// A start equal to or later than the end is rejected before either length limit is
		// checked.
		if (this.mStartTime.compareTo(this.mEndTime) >= 0) {
			strId = R.string.playback_time_invalid;
		} else {
			if(isPicture){
				// Picture ranges may span at most 600 seconds: start 10:00:00 and end 10:10:00
				// gives 600 and passes, while an end of 10:10:01 gives 601 and fails.
				if((this.mEndTime.getTime() - this.mStartTime.getTime())/1000 > 600){
					strId = R.string.pb_picture_time_invalid;
				}
			} else {
				if (!isPicture
						&& (this.mEndTime.getTime() - this.mStartTime.getTime())/1000 > 259200) {
					strId = R.string.playback_time_too_long;
				} 
			}
		}

		// Zero means no rule failed; the listener is told only about failures, and a null listener
		// still gets false returned.
		if (strId != 0) {
			if (mITimeStates != null) {
				mITimeStates.onInvalid(strId);
			}
			return false;
		} else {
			return true;
		}
	}
}
