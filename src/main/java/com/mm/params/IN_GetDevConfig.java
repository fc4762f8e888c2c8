package com.mm.params;

/**
 * Input of ConfigManager.getDevConfig: the SDK's numeric config command and the channel.
 */
public class IN_GetDevConfig {
    public int nCommand;
    public int nChannelID;
}
