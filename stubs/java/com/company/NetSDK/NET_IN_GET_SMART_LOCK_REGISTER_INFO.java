// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** Asks for the keys registered on the smart lock with this serial number (QueryDevInfo). */
public class NET_IN_GET_SMART_LOCK_REGISTER_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
}
