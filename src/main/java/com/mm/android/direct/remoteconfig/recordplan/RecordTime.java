package com.mm.android.direct.remoteconfig.recordplan;

import com.mm.android.direct.remoteconfig.common.SetTime;

/**
 * One period of a record plan, split by record type: each type is the bit of the period's
 * record mask that enables it, and holds the period when that bit is set, else null.
 * RecordPlanConfigActivity hands the periods in the order of mask bits 2, 0 and 1.
 */
public class RecordTime {
    /** The record types, as bits of CFG_TIME_SECTION.dwRecordMask. */
    public static final int TYPE_COUNT = 3;

    private final SetTime[] mTimes = new SetTime[TYPE_COUNT];

    public RecordTime(SetTime bit2Time, SetTime bit0Time, SetTime bit1Time) {
        mTimes[2] = bit2Time;
        mTimes[0] = bit0Time;
        mTimes[1] = bit1Time;
    }

    /** The period for record type (mask bit) type, or null when that type does not record then. */
    public SetTime getTime(int type) {
        return mTimes[type];
    }
}
