/*
 * Reads the weekly record plan of one channel through ConfigTask in the background and gives the
 * result code and the filled CFG_RECORD_INFO to the optional listener.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Reads the weekly record plan of one channel.
 */
public class GetRecordPlanTask extends ConfigTask {
    private final OnGetRecordPlanResultListener mListener;

    public GetRecordPlanTask(Device device, int channel, OnGetRecordPlanResultListener listener) {
        // A new CFG_RECORD_INFO is the object ConfigTask fills; onPostExecute casts mConfig back
        // to this type.
        super(device, channel, RecordPlanModule.CFG_CMD_RECORD, new CFG_RECORD_INFO(), false);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnGetRecordPlanResult(result, (CFG_RECORD_INFO) mConfig);
        }
    }

    public interface OnGetRecordPlanResultListener {
        void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo);
    }
}
