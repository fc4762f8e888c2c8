/*
 * Gives one shared entry point that starts a GetBlindDetectTask or SetBlindDetectTask for a
 * channel's "BlindDetect" config. Each call builds and executes a new task, and the listener
 * passed with that call receives its result.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.db.Device;

/**
 * Blind-detect (camera masking) config of a channel: read and write in the background, result to
 * the listener.
 */
public class BlindDetectModule {
    /**
     * The config name both tasks pass to ConfigTask.
     */
    public static final String CFG_CMD_BLINDDETECT = "BlindDetect";

    private static BlindDetectModule mModule;

    public static BlindDetectModule instance() {
        if (mModule == null) {
            mModule = new BlindDetectModule();
        }
        return mModule;
    }

    public void getBlindDetectAsync(Device device, int channel,
            GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
        new GetBlindDetectTask(device, channel, listener).execute();
    }

    public void setBlindDetectAsync(Device device, int channel, CFG_SHELTER_INFO config,
            SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
        new SetBlindDetectTask(device, channel, config, listener).execute();
    }
}
