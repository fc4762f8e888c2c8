package com.mm.params;

/**
 * Input of a config read by name ("VideoInOptions", "CommGlobal", ...) for one channel.
 */
public class IN_GetNewDevConfig {
    public int nChannelID;
    public String nStrCommand;
}
