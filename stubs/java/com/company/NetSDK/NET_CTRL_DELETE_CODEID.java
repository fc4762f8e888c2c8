// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** Removes a wireless part, by serial number, from an alarm box (ControlDevice). */
public class NET_CTRL_DELETE_CODEID implements Serializable {
    public byte[] szSerialNumber = new byte[32];
}
