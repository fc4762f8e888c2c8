/*
 * Removes one wireless part, picked by its serial number, from an alarm box. The constructor
 * stores the device, serial and listener, and BaseTask logs in. doTask packs the serial into a
 * NET_CTRL_DELETE_CODEID and sends it with ControlDevice, and onPostExecute reports the code to
 * the listener on the UI thread.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_DELETE_CODEID;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * Removes a wireless part from an alarm box; the listener gets 0 or the error code.
 */
public class DelAlarmPartTask extends BaseTask {
    /** ControlDevice type that removes a part. */
    public static final int CTRLTYPE_DELETE_CODEID = 5487;

    private final String mSerial;
    private final OnDelAlarmPartListener mListener;

    public DelAlarmPartTask(Device device, String serial, OnDelAlarmPartListener listener) {
        mLoginDevice = device;
        mSerial = serial;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        NET_CTRL_DELETE_CODEID param = new NET_CTRL_DELETE_CODEID();
        // The serial is written as UTF-8 bytes into the struct's szSerialNumber array; it is the
        // only field set before the call.
        StringUtility.StringToByteArray(mSerial, "UTF-8", param.szSerialNumber);
        return INetSDK.ControlDevice(loginHandle.handle, CTRLTYPE_DELETE_CODEID, param, 5000)
                ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onDelAlarmPartResult(result);
        }
    }

    public interface OnDelAlarmPartListener {
        void onDelAlarmPartResult(int result);
    }
}
