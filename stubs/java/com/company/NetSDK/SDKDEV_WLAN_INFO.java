// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class SDKDEV_WLAN_INFO implements Serializable {
    public int nEncryption;
    public byte byConnectedFlag;
    public byte[] szSSID = new byte[36];
    public byte[][] szKeys = new byte[4][32];
    public byte[] szWPAKeys = new byte[128];
}
