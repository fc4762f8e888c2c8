package com.mm.params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What one stream can be set to: encode type names, resolution names, the top frame rate and the
 * bit-rate range in kbps.
 */
public class EncodeCapOption implements Serializable {
    public List<String> VideoCompressionTypes = new ArrayList<String>();
    public List<String> VideoResolutionTypes = new ArrayList<String>();
    public int FPSMax;
    public int BitRateMin;
    public int BitRateMax;
}
