/*
 * Shows a calendar in a popup with confirm and cancel buttons and reports the chosen day through a
 * listener. The caller passes a date to setSelectedDate, and each tapped day then rewrites the
 * stored Date's year, month and day in place while keeping its time of day. Confirm hands that
 * same Date object to the listener and leaves dismissing to it, while cancel dismisses the window.
 */
package com.mm.android.direct.door.playback.playbackview;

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

public class CalendarPopupWindow extends PopupWindow implements android.view.View.OnClickListener,ExtendedCalendarView.OnDayClickListener{

    private ExtendedCalendarView mCalendarView;
    private View mConformBtn;
    private View mCancelBtn;
    private Date mSelectedDate;
    private onStatueChanedListener mListener;

    public CalendarPopupWindow(Context context, int width, int height) {
        
        View contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.calendar_pop_layout, null);
        this.setWidth(width);
        this.setHeight(height);
        this.setOutsideTouchable(false);
        
        initViewElement(contentView);
        
        this.setContentView(contentView);
    }

    private void initViewElement(View rootview) {

        mCalendarView = (ExtendedCalendarView) rootview.findViewById(R.id.calendar);
        mCalendarView.setOnDayClickListener(this);
        
        mConformBtn = rootview.findViewById(R.id.conform);
        mConformBtn.setOnClickListener(this);
        
        mCancelBtn = rootview.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);
        
    }
    
    public void setSelectedDate(Date date){
        
        // Must be called before any day is tapped, because onDayClicked writes into mSelectedDate
        // without a null check.
        mSelectedDate = TimeUtils.clonDate(date);
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        switch (id) {
            case R.id.conform:
                if(mListener != null){
                    // mSelectedDate is null here if setSelectedDate was never called.
                    mListener.onCalendarConform(mSelectedDate);
                }
                break;
            case R.id.cancel:
                this.dismiss();
                break;

            default:
                break;
        }

    }
    
    public interface  onStatueChanedListener{
        
        void onCalendarConform(Date date);
        
    }

    @Override
    public void onDayClicked(AdapterView<?> adapter, View view, int position,
            long id, Day day) {

        // Resetting the day to 1 first stops lenient Date rollover: with 31 January stored in a
        // non-leap year, setMonth(1) alone would give 3 March before the real day is set.
        mSelectedDate.setDate(1);
        // Date years count from 1900, so a Day year of 2000 is stored as 100; the month is passed
        // unchanged to setMonth, which counts from 0.
        mSelectedDate.setYear(day.getYear() - 1900);
        mSelectedDate.setMonth(day.getMonth());
        mSelectedDate.setDate(day.getDay());
        
    }
    
    public void setOnStatueChangeListener(onStatueChanedListener listener){
        
        mListener = listener;
    }
}
