/*
 * Shows a 24-hour time picker in a popup with confirm and cancel buttons and reports the chosen
 * time through a listener. setSelectedDate stores a date and moves the picker to its hour and
 * minute. Every later picker change writes the new hour and minute into that stored Date, leaving
 * its day and seconds untouched. Confirm passes the stored Date to the listener without
 * dismissing, and cancel dismisses.
 */
package com.mm.android.direct.door.playback.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class TimePickerPopupWindow extends PopupWindow implements android.view.View.OnClickListener,TimePicker.OnTimeChangedListener {

    private TimePicker mTimePicker;
    private View mConformBtn;
    private View mCancelBtn;
    private Date mSelectedDate;
    private onTimeChanedListener mListener;
    
    
    public TimePickerPopupWindow(Context context, int width, int height) {
        
        View contentView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.timepicker_pop_layout, null);
        this.setWidth(width);
        this.setHeight(height);
        this.setOutsideTouchable(false);
        
        initViewElement(contentView);
        
        this.setContentView(contentView);
    }

    private void initViewElement(View rootview) {
        mTimePicker = (TimePicker) rootview.findViewById(R.id.timepicker);
        mTimePicker.setOnTimeChangedListener(this);
        mTimePicker.setIs24HourView(true);
        
        mConformBtn = rootview.findViewById(R.id.conform);
        mConformBtn.setOnClickListener(this);
        
        mCancelBtn = rootview.findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(this);
    }
    
    public void  setSelectedDate(Date date){
        
        // Assigned before the picker is moved so that onTimeChanged, which the picker may fire for
        // these two calls, writes into the new date rather than being skipped or landing on the
        // old one.
        mSelectedDate = TimeUtils.clonDate(date);
        
        mTimePicker.setCurrentHour(date.getHours());
        mTimePicker.setCurrentMinute(date.getMinutes());
    }
    public interface onTimeChanedListener{
        
        void onTimePickerConform(Date date);
    }
    
    public void setOnStatueChangeListener(onTimeChanedListener listener){
        
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        
        int id = v.getId();
        switch (id) {
            case R.id.conform:
                if(mListener != null){
                    // Passes null if setSelectedDate was never called.
                    mListener.onTimePickerConform(mSelectedDate);
                }
                
                break;
            case R.id.cancel:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Picker changes made before setSelectedDate are dropped, so only times set after it reach
        // the stored date.
        if(mSelectedDate != null){
            mSelectedDate.setHours(hourOfDay);
            mSelectedDate.setMinutes(minute);
        }
        
    }
}
