// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_RECORD_INFO implements Serializable {
    public CFG_TIME_SECTION[][] stuTimeSection = INetSDK.weekSections();
}
