/*
 * Sends the alarm box a clear-alarm control in the background. BaseTask logs in with the device
 * set by the constructor, doTask issues one ControlDevice call with a freshly constructed
 * NET_CTRL_CLEAR_ALARM, and onPostExecute passes the resulting code to the listener on the UI
 * thread.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_CLEAR_ALARM;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Ends the alarm going on at an alarm box; the listener gets 0 or the error code.
 */
public class CancelMessageAlarm extends BaseTask {
    /** ControlDevice type that clears the alarm. */
    public static final int CTRLTYPE_CLEAR_ALARM = 5488;

    private final OnCancelMessageAlarmListener mListener;

    public CancelMessageAlarm(Device device, OnCancelMessageAlarmListener listener) {
        mLoginDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Gives 0 on success; otherwise it gives the SDK's last error, read straight after the
        // failing call.
        return INetSDK.ControlDevice(loginHandle.handle, CTRLTYPE_CLEAR_ALARM, new NET_CTRL_CLEAR_ALARM(), 5000)
                ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onCancelMessageAlarmResult(result);
        }
    }

    public interface OnCancelMessageAlarmListener {
        void onCancelMessageAlarmResult(int result);
    }
}
