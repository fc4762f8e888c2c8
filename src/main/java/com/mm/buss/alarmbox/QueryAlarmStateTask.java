/*
 * Reads the "Alarm" config of one zone of an alarm box through ConfigTask into the caller's
 * CFG_ALARMIN_INFO. On the UI thread it passes the result code and the config object to the
 * listener.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Reads the alarm-input config of one zone of an alarm box into the given struct.
 */
public class QueryAlarmStateTask extends ConfigTask {
    private final OnQueryAlarmStateListener mListener;

    public QueryAlarmStateTask(Device device, int channel, CFG_ALARMIN_INFO alarmIn,
            OnQueryAlarmStateListener listener) {
        // false selects a read, and channel picks the zone.
        super(device, channel, AlarmMotionModule.CFG_CMD_ALARM, alarmIn, false);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryAlarmStateResult(result, mConfig);
        }
    }

    public interface OnQueryAlarmStateListener {
        void onQueryAlarmStateResult(int result, Object alarmIn);
    }
}
