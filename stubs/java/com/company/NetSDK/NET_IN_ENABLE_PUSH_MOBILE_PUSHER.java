// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ENABLE_PUSH_MOBILE_PUSHER implements Serializable {
    public boolean bEnablePush;
}
