package com.mm.params;

import java.io.Serializable;

/**
 * Capabilities of the main and extra streams of one channel, one option per stream entry.
 */
public class EncodeCapabilities implements Serializable {
    public EncodeCapOption[] mainFormat;
    public EncodeCapOption[] extraFormat;
}
