/*
 * Holds the start and end of a playback time range, drives the calendar and time picker popups
 * that set them, then opens a channel with that range. A chosen start date is stored at once and
 * leads to the start time picker. A chosen end date only opens the end time picker, and the end
 * value is stored when selectEndTime runs. Each of the three listeners is optional and is skipped
 * when null.
 */
package com.mm.android.direct.door.playback.playbackcontrol;

import android.view.View;
import android.widget.ExpandableListView;

import com.mm.android.direct.door.playback.playbackinterface.IOpenChannel;
import com.mm.android.direct.door.playback.playbackinterface.IPopwindowStates;
import com.mm.android.direct.door.playback.playbackinterface.ITimeStates;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Channel;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class PlaybackTabController {
	public static final int TYPE_START = 1;
	public static final int TYPE_End = 2;

	private ITimeStates  mITimeStates ;

	public void setITimeStates(ITimeStates iTimeStates) {
		this.mITimeStates = iTimeStates;
	}

	private IPopwindowStates  mIPopwindowStates ;

	public void setIPopwindowStates(IPopwindowStates iPopwindowStates) {
		this.mIPopwindowStates = iPopwindowStates;
	}

	private IOpenChannel  mIOpenChannel ;

	public void setIOpenChannel(IOpenChannel iOpenChannel) {
		this.mIOpenChannel = iOpenChannel;
	}

	private Date mStartTime;
	private Date mEndTime;

	public void setStartTime(Date startTime) {
		this.mStartTime = startTime;
	}

	public void setEndTime(Date endTime) {
		this.mEndTime = endTime;
	}

	public Date getStartTime() {
		return mStartTime;
	}

	public Date getEndTime() {
		return mEndTime;
	}

	/**
	 * Any type other than TYPE_START, including TYPE_End, shows the end calendar.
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

	public void selectStartDate(Date date) {
		mStartTime = TimeUtils.clonDate(date);

		if (mITimeStates != null) {
			mITimeStates.onStartTimeChanged(mStartTime);
		}

		if (mIPopwindowStates != null) {
			mIPopwindowStates.onShowStartTimepicker(mStartTime);
			mIPopwindowStates.onDismissCalendar();
		}
	}

	public void selectEndDate(Date date) {
		if (mIPopwindowStates != null) {
			mIPopwindowStates.onShowEndTimepicker(TimeUtils.clonDate(date));
			mIPopwindowStates.onDismissCalendar();
		}
	}

	public void selectStartTime(Date date, String tag) {
		mStartTime = TimeUtils.clonDate(date);
		if (mITimeStates != null) {
			mITimeStates.onStartTimeChanged(mStartTime);
		}
		
		if( mIPopwindowStates != null ){
			mIPopwindowStates.onDismissTimePicker();
		}
	}

	public void selectEndTime(Date date, String tag) {
		mEndTime = TimeUtils.clonDate(date);
		if (mITimeStates != null) {
			mITimeStates.onEndDateChanged(mEndTime);
		}
		
		if( mIPopwindowStates != null ){
			mIPopwindowStates.onDismissTimePicker();
		}
	}
	
	public void clickItem( ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id ){
		// The child at that position is cast to Channel, so the adapter's children must be Channel
		// objects or the cast throws.
		Object object = parent.getExpandableListAdapter().getChild( groupPosition, childPosition );
		Channel c = (Channel)object;
		if (mIOpenChannel != null) {
			mIOpenChannel.openChannel(c, mStartTime, mEndTime);
		}
	}
	
	/**
	 * Both times must be set, since compareTo on a null start or end throws. Picture limits apply
	 * only when resoure equals "playpitcure". Equal or reversed times fail first; otherwise the
	 * span is checked in whole seconds, at most 600 for pictures and 259200 (three days) for
	 * video. Integer division truncates, so a picture span of 600999 ms gives 600 and passes,
	 * while 601000 ms gives 601 and fails. On failure the error string id goes to onInvalid.
	 */
	public boolean validEndTime( String resoure ){
		boolean isPicture = false;
		if ("playpitcure".equals(resoure)) {
			isPicture = true;
		}

		int errStringID = 0;
		if (mStartTime.compareTo(mEndTime) >= 0) {
			errStringID = R.string.playback_time_invalid;
		} else {
			if (isPicture) {
				long delt = mEndTime.getTime() - mStartTime.getTime();
				if ((delt / 1000) > (10 * 60)) {
					errStringID = R.string.pb_picture_time_invalid;
				}
			} else {
				long delt = mEndTime.getTime() - mStartTime.getTime();
				if ((delt / 1000) > (3 * 24 * 60 * 60)) {
					errStringID = R.string.playback_time_too_long;
				}
			}
		}

		if (0 == errStringID) {
			return true;
		} else {
			if(mITimeStates!=null) {
				mITimeStates.onInvalid(errStringID);
			}
			return false;

		}
	}
	
}
