/*
 * Lists the record files of one channel between two times in the background. The query goes
 * through QueryRecordByTypeServer under the device's login. The listener gets the result, the
 * caller's window and channel values, the collected files and the playback type.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the records of every type on one channel between two times, with the device's playback
 * stream type. A result of 0 means records were found.
 */
public class QueryRecordFileTask extends BaseTask {
    private final int mWindowIndex;
    private final int mChannelId;
    private final int mChannelNum;
    private final NET_TIME mStartTime;
    private final NET_TIME mEndTime;
    private final OnQueryRecordResultListener mListener;
    /**
     * Filled by the query in doTask and handed to the listener as is. It is never cleared, so one
     * task instance serves one query.
     */
    private final List<NET_RECORDFILE_INFO> mRecordFiles = new ArrayList<NET_RECORDFILE_INFO>();

    public QueryRecordFileTask(int windowIndex, Device device, int channelId, int channelNum, NET_TIME startTime,
            NET_TIME endTime, OnQueryRecordResultListener listener) {
        mWindowIndex = windowIndex;
        mLoginDevice = device;
        mChannelId = channelId;
        mChannelNum = channelNum;
        mStartTime = startTime;
        mEndTime = endTime;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        // Sets device mode 6 to the device's playback type before the query. The listener receives
        // the same getPlaybackType() value.
        INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
        // Only mChannelNum is passed to the query; mChannelId is just echoed back to the listener.
        // A failed query returns the SDK's last error. A successful one that found nothing returns
        // 0x80000018, so 0 always means at least one file.
        if (!QueryRecordByTypeServer.instance().queryRecordFiles(mRecordFiles, loginHandle.handle, mChannelNum,
                mStartTime, mEndTime, -1)) {
            return INetSDK.GetLastError();
        }
        // no record in the time span
        return mRecordFiles.isEmpty() ? 0x80000018 : 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener gets mRecordFiles even on failure, when the list may be empty.
        if (mListener != null) {
            mListener.onQueryRecordResult(result, mWindowIndex, mLoginDevice, mChannelId, mChannelNum, mRecordFiles,
                    mLoginDevice.getPlaybackType());
        }
    }

    public interface OnQueryRecordResultListener {
        void onQueryRecordResult(int result, int windowIndex, Device loginDevice, int channel, int channelNum,
                List<NET_RECORDFILE_INFO> recordFiles, int playbackType);
    }
}
