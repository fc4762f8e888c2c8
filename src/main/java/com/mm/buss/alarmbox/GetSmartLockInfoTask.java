/*
 * Queries one smart lock, picked by serial number, for its registered keys. doTask puts the serial
 * into an input struct and passes it, together with the mInfo output struct, to QueryDevInfo.
 * onPostExecute then hands the result code and mInfo to the listener on the UI thread. mInfo is
 * allocated with the task and written on the background thread; after a failed login doTask never
 * runs, so the listener gets the freshly built struct with a login error code.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_SMART_LOCK_REGISTER_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * Reads the keys (cards, fingerprints, passwords) registered on a smart lock of an alarm box.
 */
public class GetSmartLockInfoTask extends BaseTask {
    /** QueryDevInfo type of the smart-lock keys. */
    public static final int DEVINFO_SMART_LOCK_REGISTER = 31;

    private final OnGetSmartLockInfoListener mListener;
    private final String mSerial;
    /**
     * Read only after the task finishes; the listener receives this same object, so a separate
     * task is needed for each query.
     */
    private final NET_OUT_GET_SMART_LOCK_REGISTER_INFO mInfo = new NET_OUT_GET_SMART_LOCK_REGISTER_INFO();

    public GetSmartLockInfoTask(Device device, OnGetSmartLockInfoListener listener, String serial) {
        mLoginDevice = device;
        mListener = listener;
        mSerial = serial;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        NET_IN_GET_SMART_LOCK_REGISTER_INFO in = new NET_IN_GET_SMART_LOCK_REGISTER_INFO();
        StringUtility.StringToByteArray(mSerial, "UTF-8", in.szSerialNumber);
        return INetSDK.QueryDevInfo(loginHandle.handle, DEVINFO_SMART_LOCK_REGISTER, in, mInfo, null, 5000)
                ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onGetSmartLockInfoResult(result, mInfo);
        }
    }

    public interface OnGetSmartLockInfoListener {
        void onGetSmartLockInfoResult(int result, NET_OUT_GET_SMART_LOCK_REGISTER_INFO info);
    }
}
