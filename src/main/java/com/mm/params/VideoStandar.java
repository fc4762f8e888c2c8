package com.mm.params;

import java.io.Serializable;

/**
 * The device's video standard: 0 PAL, 1 NTSC.
 */
public class VideoStandar implements Serializable {
    public int videoStandar;
}
