/*
 * Writes a caller-built CFG_SHELTER_INFO as a channel's "BlindDetect" config through ConfigTask in
 * write mode. On the UI thread it hands only the result code to the listener.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

public class SetBlindDetectTask extends ConfigTask {
    private final OnSetBlindDetectResultListener mListener;

    public SetBlindDetectTask(Device device, int channel, CFG_SHELTER_INFO config,
            OnSetBlindDetectResultListener listener) {
        // true selects a write.
        super(device, channel, BlindDetectModule.CFG_CMD_BLINDDETECT, config, true);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetBlindDetectResult(result);
        }
    }

    public interface OnSetBlindDetectResultListener {
        void OnSetBlindDetectResult(int result);
    }
}
