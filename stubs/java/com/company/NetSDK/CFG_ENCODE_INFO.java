// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ENCODE_INFO implements Serializable {
    public CFG_VIDEOENC_OPT[] stuMainStream = INetSDK.newArray(CFG_VIDEOENC_OPT.class, 3);
    public CFG_VIDEOENC_OPT[] stuExtraStream = INetSDK.newArray(CFG_VIDEOENC_OPT.class, 3);
}
