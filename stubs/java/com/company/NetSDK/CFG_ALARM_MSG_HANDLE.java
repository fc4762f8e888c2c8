// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARM_MSG_HANDLE implements Serializable {
    public int nEventLatch;
    public int nFlashLatch;
    public int nRecordLatch;
    public int nAlarmOutLatch;
    public boolean bFlashEnable;
    public boolean bRecordEnable;
    public boolean abRecordMask;
    public boolean bAlarmOutEn;
    public boolean abAlarmOutMask;
    public boolean bSnapshotEn;
    public boolean bAlarmBellEn;
    public int[] dwRecordMask = new int[16];
    public int[] dwAlarmOutMask = new int[16];
}
