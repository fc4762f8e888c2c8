// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_VERSION_INFO implements Serializable {
    public byte[] szDevType = new byte[32];
    public byte[] szSoftWareVersion = new byte[64];
}
