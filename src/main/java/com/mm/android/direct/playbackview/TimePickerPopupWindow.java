/*
 * Lets the user pick an hour and minute in a popup with a 24-hour time picker and apply them to a
 * caller-supplied date. setSelectedDate stores the date and moves the picker to that date's time.
 * After that, each picker change writes the new hour and minute into the stored date. Confirm
 * hands the stored date to the listener, and cancel dismisses the window.
 */
package com.mm.android.direct.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class TimePickerPopupWindow extends PopupWindow implements
		View.OnClickListener, TimePicker.OnTimeChangedListener {

	public interface onTimeChanedListener {
		void onTimePickerConform(Date selectedDate);
	}

	private Date mSelectedDate;

	private TimePicker mTimePicker;
	private View mConformBtn;
	private View mCancelBtn;

	private onTimeChanedListener mListener;

	public void setOnStatueChangeListener(onTimeChanedListener listener) {
		mListener = listener;
	}

	public TimePickerPopupWindow(Context context, int width, int height) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.timepicker_pop_layout,
				null);
		setWidth(width);
		setHeight(height);
		setOutsideTouchable(false);
		initViewElement(convertView);
		setContentView(convertView);
	}

	private void initViewElement(View convertView) {
		mTimePicker = (TimePicker) convertView.findViewById(R.id.timepicker);
		mTimePicker.setOnTimeChangedListener(this);
		// In 24-hour mode the picker reports hours from 0 to 23, which setHours takes as they are.
		mTimePicker.setIs24HourView(true);
		mConformBtn = convertView.findViewById(R.id.conform);
		mConformBtn.setOnClickListener(this);
		mCancelBtn = convertView.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
	}

	public void setSelectedDate(Date date) {
		// The stored date is set before the picker is moved. Moving the picker fires
		// onTimeChanged, which then writes into this new date rather than skipping or hitting an
		// older one.
		mSelectedDate = TimeUtils.clonDate(date);
		// The time is read from the argument, so a null date throws here.
		mTimePicker.setCurrentHour(date.getHours());
		mTimePicker.setCurrentMinute(date.getMinutes());
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Confirm only notifies the listener and leaves the window showing.
		case R.id.conform:
			if (mListener != null) {
				mListener.onTimePickerConform(mSelectedDate);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTimeChanged(TimePicker picker, int hour, int minute) {
		// The picker can report changes before setSelectedDate has stored a date, and those
		// changes are dropped.
		if (mSelectedDate != null) {
			mSelectedDate.setHours(hour);
			mSelectedDate.setMinutes(minute);
		}
	}

}
