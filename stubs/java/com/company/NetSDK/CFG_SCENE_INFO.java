// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SCENE_INFO implements Serializable {
    public int emName;
    public int[] pnAlarmInChannels;
    public int nAlarmInChannelsCount;
    public int nRetAlarmInChannelsCount;

    public CFG_SCENE_INFO(int nMaxAlarmIn) {
        pnAlarmInChannels = new int[nMaxAlarmIn];
    }
}
