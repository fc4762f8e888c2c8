/*
 * Lazily created singleton that forwards record plan reads and writes for a device channel to
 * RecordPlanModule's async calls, with results delivered to the listener passed in.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;

public class RecordPlanManager {
    private static RecordPlanManager mManager;
    
    public static RecordPlanManager instance() {
        if (mManager == null) {
            mManager = new RecordPlanManager();
        }
        return mManager;
    }
    
    public void getRecordPlanConfig(Device device, int channel, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
        RecordPlanModule.instance().getRecordPlanAsync(device, channel, listener);
    }
    
    /**
     * Despite its name, this writes the given record plan to the channel via setRecordPlanAsync.
     */
    public void setBlindDetectConfig(Device device, int channel, CFG_RECORD_INFO recordInfo, SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
        RecordPlanModule.instance().setRecordPlanAsync(device, channel, recordInfo, listener);
    }
}
