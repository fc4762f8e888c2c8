package com.mm.android.direct.remoteconfig.common;

import java.io.Serializable;

/**
 * One period of a schedule, from begin to end of the same day.
 */
public class SetTime implements Serializable {
    private final Time mBegin;
    private final Time mEnd;

    public SetTime(Time begin, Time end) {
        mBegin = begin;
        mEnd = end;
    }

    public Time getBegin() {
        return mBegin;
    }

    public Time getEnd() {
        return mEnd;
    }
}
