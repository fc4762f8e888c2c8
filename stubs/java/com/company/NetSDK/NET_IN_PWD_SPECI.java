// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** Asks the LAN device with this MAC address for the rules its first password must follow. */
public class NET_IN_PWD_SPECI implements Serializable {
    public byte[] szMac = new byte[40];
}
