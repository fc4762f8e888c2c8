package com.mm.params;

/**
 * A stop request; for a door-station call mIsDisConnect says the call is hung up as well.
 */
public class IN_StopTalkParam {
    public String mTargetID;
    public boolean mIsDisConnect;
    public byte[] mCallId;
    public boolean mIsVTO;
}
