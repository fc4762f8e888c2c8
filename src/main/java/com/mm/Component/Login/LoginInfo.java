package com.mm.Component.Login;

/**
 * Where a device was reached: the app's device id and the port the login went to.
 */
public class LoginInfo {
    public String deviceId;
    public int devicePort;
}
