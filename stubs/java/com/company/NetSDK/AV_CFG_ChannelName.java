// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** The "ChannelTitle" config of one channel: its name, NUL-terminated UTF-8. */
public class AV_CFG_ChannelName implements Serializable {
    public byte[] szName = new byte[64];
}
