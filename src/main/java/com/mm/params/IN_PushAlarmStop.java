package com.mm.params;

/**
 * Ends a device's alarm-push subscription for a register id (and app id from protocol 2 on).
 */
public class IN_PushAlarmStop {
    public int nProtocolVersion;
    public String strRegisterID;
    public String strAppID;
}
