/*
 * Writes a motion-detect config to one channel through ConfigTask in the background. The optional
 * listener gets only the result code.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

public class SetMotionDetectTask extends ConfigTask {
    private final OnSetMotionDetectResultListener mListener;

    public SetMotionDetectTask(Device device, int channel, CFG_MOTION_INFO config,
            OnSetMotionDetectResultListener listener) {
        // Hands over the caller's config with true, where GetMotionDetectTask passes a new object
        // with false.
        super(device, channel, MotionDetectModule.CFG_CMD_MOTIONDETECT, config, true);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetMotionDetectResult(result);
        }
    }

    public interface OnSetMotionDetectResultListener {
        void OnSetMotionDetectResult(int result);
    }
}
