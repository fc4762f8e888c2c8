/*
 * Entry point for a channel's record plan: each call starts a GetRecordPlanTask or
 * SetRecordPlanTask, and results reach the listener asynchronously.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.db.Device;

/**
 * Record plan (recording time sections of each weekday) of a channel.
 */
public class RecordPlanModule {
    /**
     * Config name used by both record-plan tasks.
     */
    public static final String CFG_CMD_RECORD = "Record";

    private static RecordPlanModule mModule;

    public static RecordPlanModule instance() {
        if (mModule == null) {
            mModule = new RecordPlanModule();
        }
        return mModule;
    }

    public void getRecordPlanAsync(Device device, int channel,
            GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
        // Nothing is returned here; the plan or error code arrives in the listener's callback.
        new GetRecordPlanTask(device, channel, listener).execute();
    }

    public void setRecordPlanAsync(Device device, int channel, CFG_RECORD_INFO recordInfo,
            SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
        // The caller's recordInfo is handed to the task as the config to write.
        new SetRecordPlanTask(device, channel, recordInfo, listener).execute();
    }
}
