// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_INFO implements Serializable {
    public boolean bEnable;
    public boolean abDetectRegion;
    public int nSenseLevel;
    public int nMotionRow;
    public int nMotionCol;
    public byte[][] byRegion = new byte[32][32];
    public CFG_MOTION_WINDOW[] stuRegion = INetSDK.newArray(CFG_MOTION_WINDOW.class, 4);
    public CFG_TIME_SECTION[][] stuTimeSection = INetSDK.weekSections();
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
