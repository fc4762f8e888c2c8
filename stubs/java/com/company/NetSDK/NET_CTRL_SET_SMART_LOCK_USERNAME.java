// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** Names a key (szUserID) of the smart lock with this serial number (ControlDevice). */
public class NET_CTRL_SET_SMART_LOCK_USERNAME implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public byte[] szUserID = new byte[64];
    public byte[] szName = new byte[64];
}
