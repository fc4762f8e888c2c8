/*
 * Writes a record plan to one channel through ConfigTask in the background and reports only the
 * result code to the optional listener.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

public class SetRecordPlanTask extends ConfigTask {
    private final OnSetRecordPlanResultListener mListener;

    public SetRecordPlanTask(Device device, int channel, CFG_RECORD_INFO recordInfo,
            OnSetRecordPlanResultListener listener) {
        // Passes the caller's plan with true, where GetRecordPlanTask passes a new object with
        // false.
        super(device, channel, RecordPlanModule.CFG_CMD_RECORD, recordInfo, true);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.OnSetRecordPlanResult(result);
        }
    }

    public interface OnSetRecordPlanResultListener {
        void OnSetRecordPlanResult(int result);
    }
}
