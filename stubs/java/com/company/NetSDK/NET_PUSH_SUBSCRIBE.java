// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PUSH_SUBSCRIBE implements Serializable {
    public byte[] szCode = new byte[64];
    public byte[] szSubCode = new byte[64];
    public byte[] szNumber = new byte[256];
    public int nCode;
    public int nChnNum;
    public int[] nIndexs = new int[256];
}
