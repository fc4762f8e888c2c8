package com.mm.buss.init;

public interface DeviceAccessSettingListener {
    /** resultCode 20000: the device took the settings. */
    void onDevicesAccessSettingCallback(int resultCode);
}
