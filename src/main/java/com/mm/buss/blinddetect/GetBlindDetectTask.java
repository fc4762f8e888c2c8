/*
 * Runs ConfigTask in read mode for a channel's "BlindDetect" config into a new CFG_SHELTER_INFO.
 * On the UI thread it then passes the result code, the login handle, the handle's alarm-out count
 * and the config to the listener.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Reads the blind-detect config of one channel; the listener also gets the login and the
 * device's alarm-out count.
 */
public class GetBlindDetectTask extends ConfigTask {
    private final OnGetBlindDetectResultListener mListener;

    public GetBlindDetectTask(Device device, int channel, OnGetBlindDetectResultListener listener) {
        // false selects a read; each task allocates its own struct, so two reads never share one.
        super(device, channel, BlindDetectModule.CFG_CMD_BLINDDETECT, new CFG_SHELTER_INFO(), false);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetBlindDetectResult(result, mLoginHandle, mLoginHandle.alarmOutNumber,
                    (CFG_SHELTER_INFO) mConfig);
        }
    }

    public interface OnGetBlindDetectResultListener {
        void OnGetBlindDetectResult(int result, LoginHandle loginHandle, int alarmOutCount,
                CFG_SHELTER_INFO shelterInfo);
    }
}
