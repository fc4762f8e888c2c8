package com.mm.params;

/**
 * One camera behind a recorder: its type name and the recorder channel it is shown on.
 */
public class RemoteDeviceInfo {
    private String deviceType;
    private int uniqueChannel;

    public RemoteDeviceInfo(String deviceType, int uniqueChannel) {
        this.deviceType = deviceType;
        this.uniqueChannel = uniqueChannel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getUniqueChannel() {
        return uniqueChannel;
    }
}
