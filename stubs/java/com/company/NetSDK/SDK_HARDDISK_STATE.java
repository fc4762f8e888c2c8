// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_HARDDISK_STATE implements Serializable {
    public int dwDiskNum;
    public SDK_DEV_DISKSTATE[] stDisks = INetSDK.newArray(SDK_DEV_DISKSTATE.class, 32);
}
