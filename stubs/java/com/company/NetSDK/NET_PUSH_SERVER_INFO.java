// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PUSH_SERVER_INFO implements Serializable {
    public byte[] szAddress = new byte[256];
    public int nPort;
}
