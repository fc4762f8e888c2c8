package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_WIRELESS_DEVICE_LIST;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the wireless parts of an alarm box with their online and power states. The listener gets
 * 0 or the error code, the box's id and the parts (empty on failure).
 */
public class QueryParListTask extends BaseTask {
    /** QueryDevState type of the wireless part list. */
    public static final int DEVSTATE_WIRELESS_DEVICE = 5486;
    private static final int MAX_PARTS = 64;

    private final OnQueryParListListener mListener;
    private final List<NET_WIRELESS_DEVICE_INFO> mParts = new ArrayList<NET_WIRELESS_DEVICE_INFO>();

    public QueryParListTask(Device device, OnQueryParListListener listener) {
        mLoginDevice = device;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        NET_GET_WIRELESS_DEVICE_LIST list = new NET_GET_WIRELESS_DEVICE_LIST(MAX_PARTS);
        if (!INetSDK.QueryDevState(loginHandle.handle, DEVSTATE_WIRELESS_DEVICE, list, 5000)) {
            return INetSDK.GetLastError();
        }
        int count = Math.min(list.nRetCount, list.pstuDeviceInfo.length);
        mParts.addAll(Arrays.asList(list.pstuDeviceInfo).subList(0, count));
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onQueryParListResult(result, mLoginDevice.getId(), mParts);
        }
    }

    public interface OnQueryParListListener {
        void onQueryParListResult(int result, int deviceId, List<NET_WIRELESS_DEVICE_INFO> parts);
    }
}
