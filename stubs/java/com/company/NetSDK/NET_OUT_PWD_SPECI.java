// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_OUT_PWD_SPECI implements Serializable {
    public int nMinPwdLen;
    public int nMaxPwdLen;
    public int nCombine;
    public byte[] szType = new byte[128];
    public byte[] szCharList = new byte[128];
}
