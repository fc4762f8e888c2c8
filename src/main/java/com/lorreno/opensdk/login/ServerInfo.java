package com.lorreno.opensdk.login;

/**
 * Address of one of the platform's servers, as BusinessManager.getServerConfig answers it.
 */
public class ServerInfo {
    public int type;
    public String name;
    public String host;
    public int port;
}
