// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

/** Ends the alarm going on at an alarm box (ControlDevice); channel -1 is every channel. */
public class NET_CTRL_CLEAR_ALARM implements Serializable {
    public int nChannelID = -1;
}
