/*
 * Builds a month view in code: previous and next buttons around a year-month title, over a
 * seven-column grid whose inner adapter derives each cell from the shared mMonth calendar.
 * moveMonth shifts that calendar and refreshes the grid. A tap on a day cell becomes the
 * selection, is highlighted on the next draw, and goes to the listener.
 */
package com.mm.android.direct.widget.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar: a header with the previous and next month buttons, and a grid of days. It opens
 * on the current month; a tapped day is marked and handed to the listener.
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	private final Calendar mMonth = Calendar.getInstance();
	private final TextView mTitle;
	private final GridView mGrid;
	private final DayAdapter mAdapter = new DayAdapter();
	private OnDayClickListener mListener;
	private Day mSelected;

	public ExtendedCalendarView(Context context) {
		this(context, null);
	}

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Keeping day 1 makes month steps exact and lets DAY_OF_WEEK give the weekday the month
		// starts on, which lead relies on.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		LinearLayout header = new LinearLayout(context);
		Button prev = new Button(context);
		prev.setText("<");
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		Button next = new Button(context);
		next.setText(">");
		header.addView(prev);
		header.addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		header.addView(next);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGrid = new GridView(context);
		mGrid.setNumColumns(7);
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		addView(mGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(-1);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveMonth(1);
			}
		});
		// A zero step only fills the title and grid for the current month.
		moveMonth(0);
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		mListener = listener;
	}

	private void moveMonth(int months) {
		mMonth.add(Calendar.MONTH, months);
		// Calendar months count from 0, hence the plus one.
		mTitle.setText(String.format(Locale.US, "%04d-%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
		mAdapter.notifyDataSetChanged();
	}

	/** Blank cells before the first day of the month, weeks starting on Sunday. */
	private int lead() {
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on Wednesday (4)
		// gets 3 blank cells and one starting on Sunday gets none.
		return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Blank lead cells have no Day, so taps on them change nothing.
		Day day = (Day) mAdapter.getItem(position);
		if (day == null) {
			return;
		}
		mSelected = day;
		mAdapter.notifyDataSetChanged();
		if (mListener != null) {
			mListener.onDayClicked(parent, view, position, id, day);
		}
	}

	private class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// For example, a 30-day month starting on Wednesday gives 3 + 30 = 33 cells.
			return lead() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			// With a lead of 3, positions 0 to 2 give days below 1 and stay blank, and position 3
			// is day 1.
			int day = position - lead() + 1;
			return day < 1 ? null : new Day(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH), day);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their old text and colours, so every property is set again on
			// each call.
			TextView text = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 16, 0, 16);
			Day day = (Day) getItem(position);
			text.setText(day == null ? "" : String.valueOf(day.getDay()));
			// Compared field by field because getItem builds a new Day each time; a selection from
			// another month matches no cell.
			boolean selected = day != null && mSelected != null && mSelected.getYear() == day.getYear()
					&& mSelected.getMonth() == day.getMonth() && mSelected.getDay() == day.getDay();
			text.setBackgroundColor(selected ? 0xFF2196F3 : Color.TRANSPARENT);
			text.setTextColor(Color.WHITE);
			return text;
		}
	}
}
