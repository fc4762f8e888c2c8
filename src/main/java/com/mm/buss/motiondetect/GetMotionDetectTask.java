/*
 * Reads the motion-detect config of one channel in the background through ConfigTask. The listener
 * then gets the result code, the login handle, that handle's alarm-out number and the filled
 * CFG_MOTION_INFO.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Reads the motion-detect config of one channel; the listener also gets the login and the
 * device's alarm-out count.
 */
public class GetMotionDetectTask extends ConfigTask {
    private final OnGetMotionDetectResultListener mListener;

    public GetMotionDetectTask(Device device, int channel, OnGetMotionDetectResultListener listener) {
        // A fresh CFG_MOTION_INFO is the object ConfigTask fills. SetMotionDetectTask passes the
        // caller's config and true here instead.
        super(device, channel, MotionDetectModule.CFG_CMD_MOTIONDETECT, new CFG_MOTION_INFO(), false);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener is optional; without one the read result is dropped.
        if (mListener != null) {
            mListener.OnGetMotionDetectResult(result, mLoginHandle, mLoginHandle.alarmOutNumber,
                    (CFG_MOTION_INFO) mConfig);
        }
    }

    public interface OnGetMotionDetectResultListener {
        void OnGetMotionDetectResult(int result, LoginHandle loginHandle, int alarmOutCount,
                CFG_MOTION_INFO motionInfo);
    }
}
