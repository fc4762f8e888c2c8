package com.mm.uc;

import android.view.MotionEvent;

/**
 * Where a play window hands its touches and selection changes.
 */
public interface IMessage {
    boolean dispatchTouchEvent(MotionEvent event);

    void notifyMaxResume();

    void onCurrentSelecteChange(int oldPos, int newPos);

    void onEvent(IWindowListener.EventType eventType, String extData1, String extData2);
}
