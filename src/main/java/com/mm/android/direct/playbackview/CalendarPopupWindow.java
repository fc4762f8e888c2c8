/*
 * Shows a calendar in a popup so the user can pick a day while keeping the time of day of the date
 * the caller supplies. setSelectedDate must run before any day is tapped, because onDayClicked
 * writes straight into the stored date and would hit null otherwise. Each tap replaces the year,
 * month and day of that date. Confirm passes the stored date to the listener and leaves the window
 * open, while cancel dismisses it.
 */
package com.mm.android.direct.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.widget.extendedcalendarview.Day;
import com.mm.android.direct.widget.extendedcalendarview.ExtendedCalendarView;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class CalendarPopupWindow extends PopupWindow implements
		View.OnClickListener, ExtendedCalendarView.OnDayClickListener {

	public interface onStatueChanedListener {
		void onCalendarConform(Date selectedDate);
	}

	private Date mSelectedDate;

	private ExtendedCalendarView mCalendarView;
	private View mConformBtn;
	private View mCancelBtn;

	private onStatueChanedListener mListener;

	public void setOnStatueChangeListener(onStatueChanedListener listener) {
		mListener = listener;
	}

	public CalendarPopupWindow(Context context, int width, int height) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.calendar_pop_layout, null);
		setWidth(width);
		setHeight(height);
		// With outside touches off, the cancel button is the only path in this class that closes
		// the window.
		setOutsideTouchable(false);
		initViewElement(convertView);
		setContentView(convertView);
	}

	private void initViewElement(View convertView) {
		mCalendarView = (ExtendedCalendarView) convertView
				.findViewById(R.id.calendar);
		mCalendarView.setOnDayClickListener(this);
		mConformBtn = convertView.findViewById(R.id.conform);
		mConformBtn.setOnClickListener(this);
		mCancelBtn = convertView.findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(this);
	}

	public void setSelectedDate(Date date) {
		mSelectedDate = TimeUtils.clonDate(date);

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// Confirm only notifies and does not call dismiss, so closing after a confirm is left to
		// the listener.
		case R.id.conform:
			if (mListener != null) {
				mListener.onCalendarConform(mSelectedDate);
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
	public void onDayClicked(AdapterView<?> adapter, View view, int index,
			long Id, Day day) {
		// The day is reset to 1 before the year and month change because Date setters roll over.
		// For example, with January 31 stored and a tap on February 10, setMonth alone would turn
		// February 31 into March 3, and the final setDate would give March 10.
		mSelectedDate.setDate(1);
		// setYear counts years from 1900, so 2015 from the Day becomes 115.
		mSelectedDate.setYear(day.getYear() - 1900);
		mSelectedDate.setMonth(day.getMonth());
		mSelectedDate.setDate(day.getDay());

	}
}
