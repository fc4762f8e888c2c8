/*
 * Entry point for motion-detect config: each call starts one GetMotionDetectTask or
 * SetMotionDetectTask, and the result comes back later through the listener, not as a return
 * value.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.db.Device;

/**
 * Motion-detect config of a channel: read and write in the background, result to the listener.
 */
public class MotionDetectModule {
    /**
     * Config name that both tasks hand to ConfigTask, so reads and writes address the same config.
     */
    public static final String CFG_CMD_MOTIONDETECT = "MotionDetect";

    private static MotionDetectModule mModule;

    public static MotionDetectModule instance() {
        if (mModule == null) {
            mModule = new MotionDetectModule();
        }
        return mModule;
    }

    public void getMotionDetectAsync(Device device, int channel,
            GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
        // A new task runs for every call, so two calls for the same channel run independently of
        // each other.
        new GetMotionDetectTask(device, channel, listener).execute();
    }

    public void setMotionDetectAsync(Device device, int channel, CFG_MOTION_INFO config,
            SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
        new SetMotionDetectTask(device, channel, config, listener).execute();
    }
}
