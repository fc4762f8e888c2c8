package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_SET_SMART_LOCK_USERNAME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * Names one key of a smart lock. The listener gets 1 when the lock took the name, else 0 or the
 * error code, with the name, key and lock it was for.
 */
public class SetSmarLockUsername extends BaseTask {
    /** ControlDevice type that names a smart-lock key. */
    public static final int CTRLTYPE_SET_SMART_LOCK_USERNAME = 5489;

    private final OnSetSmarLockUsernameListener mListener;
    private final String mSerial;
    private final String mName;
    private final String mUserId;

    public SetSmarLockUsername(Device device, OnSetSmarLockUsernameListener listener, String serial, String name,
            String userId) {
        mLoginDevice = device;
        mListener = listener;
        mSerial = serial;
        mName = name;
        mUserId = userId;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        NET_CTRL_SET_SMART_LOCK_USERNAME param = new NET_CTRL_SET_SMART_LOCK_USERNAME();
        StringUtility.StringToByteArray(mSerial, "UTF-8", param.szSerialNumber);
        StringUtility.StringToByteArray(mUserId, "UTF-8", param.szUserID);
        StringUtility.StringToByteArray(mName, "UTF-8", param.szName);
        return INetSDK.ControlDevice(loginHandle.handle, CTRLTYPE_SET_SMART_LOCK_USERNAME, param, 5000)
                ? 1 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onSetSmarLockUsernameResult(result, mName, mUserId, mSerial);
        }
    }

    public interface OnSetSmarLockUsernameListener {
        void onSetSmarLockUsernameResult(int result, String name, String userId, String serial);
    }
}
