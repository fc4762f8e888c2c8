/*
 * Drives three digit wheels (ones, tens, hundreds) inside a supplied view and reads them back as
 * one number from 0 to 999. The constructor computes a text size as the ptz_view_height dimension
 * divided by four. It then runs initNumWheel, which needs the view to contain wheel1, wheel10 and
 * wheel100.
 */
package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.view.View;

import com.mm.android.direct.g_CMOB_XU.R;

public class PTZWheel {

    // 轮子
    private WheelView wv_h;
    private WheelView wv_m;
    private WheelView wv_l;
    // adapter
    private NumericWheelAdapter adapterL1 = new NumericWheelAdapter(0,9);
    private NumericWheelAdapter adapterM1 = new NumericWheelAdapter(0,9);
    private NumericWheelAdapter adapterH = new NumericWheelAdapter(0,9);
    
    private View view;
    private int textSize;

    public PTZWheel(Context context,View v) {
        super();
        this.view = v;
        // textSize must be computed before initNumWheel runs, since that method applies it to all
        // three wheels.
        textSize = context.getResources().getDimensionPixelOffset(R.dimen.ptz_view_height) / 4;
        
        initNumWheel();
        
        
    }

    // ------------------------------------

    public View getView(){
        return view;
    }
    
    public int getHeigh(){
    	return wv_h.getHeight();
    }
      
    public int getCurrentNum(){
    	// Each wheel's current index is taken as its digit: hundreds 3, tens 0 and ones 7 give 7 +
    	// 0*10 + 3*100 = 307.
    	return wv_l.getCurrentItem() + wv_m.getCurrentItem() * 10 + wv_h.getCurrentItem() * 100;
    }

    // ------------------------------------
    private void initNumWheel(){
    	
        wv_l = (WheelView) view.findViewById(R.id.wheel1);
        wv_m = (WheelView) view.findViewById(R.id.wheel10);
        wv_h = (WheelView) view.findViewById(R.id.wheel100);
        wv_l.setBgRes(R.drawable.wheel_bg);
        wv_m.setBgRes(R.drawable.wheel_bg);
        wv_h.setBgRes(R.drawable.wheel_bg);
        
        wv_l.setAdapter(adapterL1);
        wv_m.setAdapter(adapterM1);
        wv_h.setAdapter(adapterH);
        
        wv_l.setCyclic(true);
        wv_m.setCyclic(true);
        wv_h.setCyclic(true);
        
        wv_l.setTextSize(textSize);
        wv_m.setTextSize(textSize);
        wv_h.setTextSize(textSize);
    }
}
