// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** How many doors (locks) a door station opens (QueryDevState). */
public class NET_ACCESS_CONTROL_COUNT implements Serializable {
    public int nCount;
}
