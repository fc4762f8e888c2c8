package com.mm.android.direct.c2dm;

/**
 * The fields of one push message, as a data center parsed them.
 */
public class PushMsgHolder {
    /** Whether the message belongs to the data center that parsed it. */
    public boolean mIsBelong;
    public String mStrDevName;
    public String mStrUID;
    public String mStrChnNum;
    public String mStrAlarmType;
    public String mStrDateTime;
    public String mTarget;
    public String mCallID;
    public String mSenseMethod;
    public int mDeviceId;
    public int mMessageID;
}
