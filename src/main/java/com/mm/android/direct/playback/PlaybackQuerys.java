/*
 * Bundles one record query for a playback window: window index, channel id, start and end times,
 * record type and a boolean query type, all set by the constructor.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_TIME;

public class PlaybackQuerys {

	public PlaybackQuerys(int winIndex, int channelId, NET_TIME startTime, NET_TIME endTime, int recordType, boolean queryType){
		mWinIndex = winIndex;
		mChannelId = channelId;
		mStartTime = startTime;
		mEndTime = endTime;
		mRecordType = recordType;
		mQueryType = queryType;
	}
	
	public boolean mQueryType;
	public NET_TIME mEndTime;
	public int mRecordType;
	public NET_TIME mStartTime;
	public int mWinIndex;
	public int mChannelId;
}
