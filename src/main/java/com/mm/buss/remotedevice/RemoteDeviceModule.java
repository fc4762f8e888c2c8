/*
 * Lists the cameras attached to a recorder. It logs in, reads the RemoteDevice config of each
 * channel and collects the enabled ones as RemoteDeviceInfo with their channel index. It then
 * releases the login.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.AV_CFG_RemoteDevice;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.RemoteDeviceInfo;

import java.util.List;

/**
 * The cameras connected to a recorder's channels ("RemoteDevice" config). Runs on the caller's
 * thread.
 */
public class RemoteDeviceModule {
    public static final String CFG_CMD_REMOTEDEVICE = "RemoteDevice";

    private static RemoteDeviceModule mModule;

    public static RemoteDeviceModule instance() {
        if (mModule == null) {
            mModule = new RemoteDeviceModule();
        }
        return mModule;
    }

    /**
     * Adds one entry per channel that has a camera; returns 0, or the login or read error.
     */
    public int getCameras(Device device, List<RemoteDeviceInfo> cameras) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        // A zero handle means the login failed. Its error code is returned, the list is untouched
        // and no release is made.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }
        int result = 0;
        // Reading stops at the first error. With 4 channels and a failure on channel 2, cameras of
        // channels 0 and 1 may already be in the list while the error is returned.
        for (int i = 0; result == 0 && i < loginHandle.channelNumber; i++) {
            AV_CFG_RemoteDevice camera = new AV_CFG_RemoteDevice();
            result = ConfigTask.getConfig(loginHandle.handle, i, CFG_CMD_REMOTEDEVICE, camera);
            // Disabled entries are skipped; the loop index i is stored as the camera's channel.
            if (result == 0 && camera.bEnable) {
                cameras.add(new RemoteDeviceInfo(StringUtility.byteArray2String(camera.szDeviceType), i));
            }
        }
        // Releases the login taken above, on success and after a read error alike.
        LoginManager.instance().release(String.valueOf(device.getId()));
        return result;
    }
}
