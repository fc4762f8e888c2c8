package com.mm.android.direct.remoteconfig.common;

import java.io.Serializable;

/**
 * A time of day of a config schedule; 24:00:00 ends a day.
 */
public class Time implements Serializable {
    private final int mHour;
    private final int mMinute;
    private final int mSecond;

    public Time(int hour, int minute, int second) {
        mHour = hour;
        mMinute = minute;
        mSecond = second;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    /** Seconds since midnight, e.g. 08:30:00 gives 30600. */
    public int toSeconds() {
        return mHour * 3600 + mMinute * 60 + mSecond;
    }
}
