package com.mm.params;

/**
 * Input of a config write by name: the struct in nCommandObject goes to channel nChannelID.
 */
public class IN_SetNewDevConfig {
    public int nChannelID;
    public String nCommand;
    public Object nCommandObject;
}
