// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelVideoColor implements Serializable {
    public AV_CFG_VideoColor[] stuColor = INetSDK.newArray(AV_CFG_VideoColor.class, 3);
}
