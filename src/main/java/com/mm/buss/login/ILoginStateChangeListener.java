/*
 * Two callbacks: a device's connection dropped, or its logout is about to happen.
 */
package com.mm.buss.login;

public interface ILoginStateChangeListener {
    void onDisconnect(String ip, int port, String deviceId);

    void onBeforeLogout(String deviceId);
}
