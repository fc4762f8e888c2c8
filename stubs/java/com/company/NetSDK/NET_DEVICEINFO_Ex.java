// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVICEINFO_Ex implements Serializable {
    public int nChanNum;
    public int nAlarmInPortNum;
    public int nAlarmOutPortNum;
    public int nDVRType;
    public int byLeftLogTimes;
}
