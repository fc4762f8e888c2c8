package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Changes the password of the account the app logs in to a device with. The result (0 = OK, else
 * the device's error, e.g. a wrong old password) goes to the one registered callback.
 */
public class AccountModule {
    private static AccountModule mModule;
    private AccountCallBack mCallback;

    public static AccountModule instance() {
        if (mModule == null) {
            mModule = new AccountModule();
        }
        return mModule;
    }

    public void setCallback(AccountCallBack callback) {
        mCallback = callback;
    }

    public void modifyPW(final Device device, final String oldPassword, final String newPassword) {
        new BaseTask() {
            {
                mLoginDevice = device;
            }

            @Override
            protected Integer doTask(LoginHandle loginHandle, String... params) {
                return INetSDK.ModifyUserPassword(loginHandle.handle, device.getUserName(), oldPassword, newPassword,
                        5000) ? 0 : INetSDK.GetLastError();
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (mCallback != null) {
                    mCallback.onModifyPW(result);
                }
            }
        }.execute();
    }

    public interface AccountCallBack {
        void onModifyPW(int result);
    }
}
