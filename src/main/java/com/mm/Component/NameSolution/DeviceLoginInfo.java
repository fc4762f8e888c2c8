package com.mm.Component.NameSolution;

/**
 * A device as the name solution logs in to it. LoginDeviceType 0 reaches it by its serial number
 * (deviceSequence) through the P2P servers, 1 by a DDNS domain and 2 by its IP address (domain).
 */
public class DeviceLoginInfo {
    public String deviceID;
    public String user;
    public String passWord;
    public String domain;
    public String deviceSequence;
    public int port;
    public int iP2PMode;
    public int isNetSDKOpt;
    public int LoginDeviceType;
    public String[] p2pServer;
}
