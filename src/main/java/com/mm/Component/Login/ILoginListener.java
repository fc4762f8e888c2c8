/*
 * Callbacks from LoginManager for each real device login, each coming logout and each dropped
 * connection.
 */
package com.mm.Component.Login;

public interface ILoginListener {
    void onDisConnect(String ip, int port, String deviceId);

    boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle result, String deviceId);

    void onBeforeLogout(String deviceId);
}
