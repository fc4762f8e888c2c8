// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CODEID_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public int nChannel;
    public int emType;
    public int emSenseMethod;
    public boolean bEnable;
}
