package com.mm.Api;

/**
 * What a camera needs to reach its device: the app's device id, the account, and the address by
 * login type (0 P2P serial number with its servers, 1 DDNS domain, 2 IP address).
 */
public class LoginParam {
    public String deviceID;
    public String user;
    public String passWord;
    public String domain;
    public String deviceSequence;
    public int port;
    public int loginType;
    public String[] p2pServer;

    public String getDeviceID() {
        return deviceID;
    }
}
