// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** The "CloudUpgrade" config: whether the device looks for new firmware, and installs it by itself. */
public class CFG_CLOUD_UPGRADE implements Serializable {
    public boolean bAutoCheck;
    public boolean bAutoUpgrade;
}
