// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_COMMGLOBAL_INFO implements Serializable {
    public boolean bEnable;
    public int emCurrentScene;
    public int nSceneCount;
    public CFG_SCENE_INFO[] stuScense = new CFG_SCENE_INFO[8];

    /** Each scene has room for nMaxAlarmIn alarm-in channels. */
    public CFG_COMMGLOBAL_INFO(int nMaxAlarmIn) {
        for (int i = 0; i < stuScense.length; i++) {
            stuScense[i] = new CFG_SCENE_INFO(nMaxAlarmIn);
        }
    }
}
