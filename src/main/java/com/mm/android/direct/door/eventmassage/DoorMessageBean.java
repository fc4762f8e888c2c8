package com.mm.android.direct.door.eventmassage;

/**
 * One stored door push message, "id::type::event::deviceId::callId::target::time::read", with the
 * name of its device.
 */
public class DoorMessageBean {
    public String mMessageKey;
    public String mMessage;
    public String mEventType;
    public int mDeviceId;
    public String mCallID;
    public String mTarget;
    public String mDateTime;
    public boolean mIsRead;
    public String mDeviceName;
}
