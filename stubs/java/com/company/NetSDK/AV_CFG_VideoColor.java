// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_VideoColor implements Serializable {
    public int nBrightness;
    public int nContrast;
    public int nHue;
    public int nSaturation;
}
