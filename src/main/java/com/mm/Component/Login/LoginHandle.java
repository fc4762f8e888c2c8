package com.mm.Component.Login;

/**
 * One login to a device: handle is 0 when the login failed, and errorCode then holds the SDK's
 * last error (byLeftLogTimes the attempts the device still allows).
 */
public class LoginHandle {
    public long handle;
    public int errorCode;
    public int byLeftLogTimes;
    public int channelNumber;
    public int dvrType;
    public int alarmInNumber;
    public int alarmOutNumber;
    public String deviceId;
}
