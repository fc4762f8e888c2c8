package com.mm.buss.querystate;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_ACCESS_CONTROL_COUNT;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Asks a door station how many doors it opens; the listener learns whether it has two locks.
 */
public class QueryStateTask extends BaseTask {
    /** QueryDevState type of the door (lock) count. */
    public static final int DEVSTATE_ACCESS_CONTROL_COUNT = 5490;

    private final OnQueryStateResultListener mListener;
    private final NET_ACCESS_CONTROL_COUNT mCount = new NET_ACCESS_CONTROL_COUNT();

    public QueryStateTask(Device device, OnQueryStateResultListener listener) {
        mLoginDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return INetSDK.QueryDevState(loginHandle.handle, DEVSTATE_ACCESS_CONTROL_COUNT, mCount, 5000)
                ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryStateResult(result == 0 && mCount.nCount >= 2);
        }
    }

    public interface OnQueryStateResultListener {
        void onQueryStateResult(boolean twoLocks);
    }
}
