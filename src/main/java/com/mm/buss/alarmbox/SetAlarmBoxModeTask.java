package com.mm.buss.alarmbox;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.db.Device;

/**
 * Writes an alarm box's scenes (which zones each arming mode covers, "CommGlobal" config); the
 * listener learns whether the box took them.
 */
public class SetAlarmBoxModeTask extends ConfigTask {
    public static final String CFG_CMD_COMMGLOBAL = "CommGlobal";

    private final SetModeFininshListener mListener;

    public SetAlarmBoxModeTask(Device device, CFG_COMMGLOBAL_INFO info, SetModeFininshListener listener) {
        super(device, -1, CFG_CMD_COMMGLOBAL, info, true);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.callbackSetMode(result == 0);
        }
    }

    public interface SetModeFininshListener {
        void callbackSetMode(boolean result);
    }
}
