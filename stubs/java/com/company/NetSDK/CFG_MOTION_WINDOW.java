// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_WINDOW implements Serializable {
    public int nMotionRow;
    public int nMotionCol;
    public int nSenseLevel;
    public byte[][] byRegion = new byte[32][32];
}
