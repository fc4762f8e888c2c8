// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** A disk control (ControlDevice): ctrlType 0 formats disk nDiskNo. */
public class DISKCTRL_PARAM implements Serializable {
    public int nDiskNo;
    public byte ctrlType;
}
