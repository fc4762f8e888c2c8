package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

/**
 * A talk request: mIndex is the play window (-1 for talk with the whole device), mIsVTO marks a
 * door-station call with its call id, mTalkWithChannel a talk to the channel mTargetID.
 */
public class IN_StartTalkParam {
    public int mIndex;
    public Device mLoginDevice;
    public boolean mTalkWithChannel;
    public boolean mIsVTO;
    public String mTargetID;
    public byte[] mCallID;
    public CB_fVTPCallStateCallBack mCallStateCallBack;
}
