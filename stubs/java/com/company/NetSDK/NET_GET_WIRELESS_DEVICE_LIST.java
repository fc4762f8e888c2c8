// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** The wireless parts of an alarm box with their online and power states (QueryDevState). */
public class NET_GET_WIRELESS_DEVICE_LIST implements Serializable {
    public int nRetCount;
    public NET_WIRELESS_DEVICE_INFO[] pstuDeviceInfo;

    public NET_GET_WIRELESS_DEVICE_LIST(int nMaxCount) {
        pstuDeviceInfo = INetSDK.newArray(NET_WIRELESS_DEVICE_INFO.class, nMaxCount);
    }
}
