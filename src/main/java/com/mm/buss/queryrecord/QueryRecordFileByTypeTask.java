/*
 * Runs a recording search for one channel after checking that the logged-in user holds that
 * channel's replay right. If the first search finds nothing, it switches the device to the other
 * playback stream type and searches again. doTask fills mRecordfiles and mPlaybackStreamType and
 * returns an error code, where 0 means the first search found files. onPostExecute passes these
 * values to the listener together with the window index, device, channel, record type and query
 * flag.
 */
package com.mm.buss.queryrecord;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QueryRecordFileByTypeTask extends BaseTask {
    
	private int mWindeoIndex;
    public  Channel mChannel;
    private NET_TIME mStartTime;
    private NET_TIME mEndTime;
    private int mRecordType;
    private List<NET_RECORDFILE_INFO> mRecordfiles;    
    private OnQueryRecordResultByTypeListener mListener;
    private int mPlaybackStreamType;
    /**
     * The search never reads this flag, and it is only handed back to the listener.
     */
    private boolean mQueryType;
    
	public QueryRecordFileByTypeTask(int windowIndex, Device loginDevice, Channel channel, 
			NET_TIME startTime, NET_TIME endTime, int recordType,
			OnQueryRecordResultByTypeListener listener, boolean queryType)
    {
        mWindeoIndex = windowIndex;
        mLoginDevice = loginDevice;
        mChannel = channel;
        mStartTime = startTime;
        mEndTime = endTime;
        mRecordType = recordType;
        mListener = listener;
        mRecordfiles = new ArrayList<NET_RECORDFILE_INFO>();
        mQueryType = queryType;
    }    
	
    @Override
    protected void onPostExecute(Integer result)
    {
        if (null != mListener) {
            mListener.onQueryRecordResultByType(result, mWindeoIndex, mLoginDevice, mChannel, mRecordfiles, 
            		mPlaybackStreamType, mRecordType, mQueryType);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... parameters)
    {
        int errorCode = 0;
        IN_QueryRights in = new IN_QueryRights();
        in.nUserName = mLoginDevice.getUserName();
        // The right name uses the 1-based channel number in two digits: channel 0 gives
        // "Replay_01" and channel 11 gives "Replay_12".
        in.right = "Replay_" + String.format(Locale.US, "%02d", mChannel.getNum() + 1);
        OUT_QueryRights out = new OUT_QueryRights();
        
        
        boolean ret = CommonConfigServer.instance().queryRights(loginHandle.handle, in, out);
        // This error code is checked before ret, so whenever it appears the SDK's last error is
        // reported whatever the call returned.
        if (out.nErrorCode == -7777) {
            errorCode = INetSDK.GetLastError();
        } else {
            if (ret) {
                // The stream type is recorded before the search, so a first-try success reports
                // the device's configured type.
                mPlaybackStreamType = mLoginDevice.getPlaybackType();
                INetSDK.SetDeviceMode(loginHandle.handle, 8, 0);
                // Mode 6 receives the device's playback type here, and it receives the alternate
                // type on the retry.
                INetSDK.SetDeviceMode(loginHandle.handle, 6, mLoginDevice.getPlaybackType());
                boolean result = QueryRecordByTypeServer.instance().queryRecordFiles(mRecordfiles , loginHandle.handle, 
                		mChannel.getNum(), mStartTime, mEndTime, mRecordType);
				// nothing found: retry with the other playback stream type
				if (!result || mRecordfiles.size() == 0) {
                    // The list is empty at this point, because a failed search clears it and an
                    // empty success adds nothing. The retry therefore appends to an empty list.
                    int streamType = StreamTypeUtils.getAnotherPlaybackType(mLoginDevice.getPlaybackType());
                    INetSDK.SetDeviceMode(loginHandle.handle, 6, streamType);
                    result = QueryRecordByTypeServer.instance().queryRecordFiles(mRecordfiles , loginHandle.handle, 
                    		mChannel.getNum(), mStartTime, mEndTime, mRecordType);
                    // After the retry, a success with no files gives 0x80000018. A success with
                    // files keeps the alternate stream type, and a failure reports the SDK's last
                    // error.
                    if (result) {
                    	if (mRecordfiles.size() == 0) {
                			errorCode = 0x80000018;
                		} else {
                			mPlaybackStreamType = streamType;
                		}
                    } else {
                        errorCode = INetSDK.GetLastError();
                    }
                }
            } else {
                // The rights query returned false without the special error code, so a fixed code
                // is returned and no search runs.
                errorCode = 0x8000017B;
            }
        }
        
        return errorCode;
    }

    /**
     * Receives the task's outcome on completion, with result holding doTask's error code.
     */
    public interface OnQueryRecordResultByTypeListener {
    	void onQueryRecordResultByType(int result, int windowIndex, Device loginDevice, Channel channel, 
    			List<NET_RECORDFILE_INFO> recordFiles, int playbackStreamType, int recordType, boolean queryType);
    }
}
