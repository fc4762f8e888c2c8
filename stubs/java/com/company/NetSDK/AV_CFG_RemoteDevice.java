// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** The "RemoteDevice" config of a recorder channel: the camera connected on it, if any. */
public class AV_CFG_RemoteDevice implements Serializable {
    public boolean bEnable;
    public byte[] szDeviceType = new byte[64];
}
