// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEO_FORMAT implements Serializable {
    public int emCompression;
    public boolean abProfile;
    public int emProfile;
    public int nWidth;
    public int nHeight;
    public float nFrameRate;
    public int nBitRate;
    public int emBitRateControl;
    public int emImageQuality;
}
