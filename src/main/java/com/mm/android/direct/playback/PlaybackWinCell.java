/*
 * Holds per-window playback state: the current position, the record file list, a start date, and a
 * time bar scale and current scale that both start at 1. The getters and setters do no checking,
 * and the list and date are stored by reference, so callers share the same objects.
 */
package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.util.Date;
import java.util.List;

public class PlaybackWinCell {
	private float mCurPos = 0;
	public float getCurPos() {
		return mCurPos;
	}

	public void setCurPos(float mCurPos) {
		this.mCurPos = mCurPos;
	}

	private List<NET_RECORDFILE_INFO> mRecordfiles;
	public List<NET_RECORDFILE_INFO> getRecordfiles(){
		return mRecordfiles;
	}
	
	public void setRecordfiles(List<NET_RECORDFILE_INFO> mRecordfiles){
		this.mRecordfiles = mRecordfiles;
	}

	public int getmTimeBarScale() {
		return mTimeBarScale;
	}

	public void setmTimeBarScale(int mTimeBarScale) {
		this.mTimeBarScale = mTimeBarScale;
	}

	private int mTimeBarScale = 1;
	private Date mStartDate;
	
	public Date getStartDate(){
		return mStartDate;
	}
	
	public void setStartDate(Date mStartTime){
		this.mStartDate = mStartTime;
	}

	public float getmCurScale() {
		return mCurScale;
	}

	public void setmCurScale(float mCurScale) {
		this.mCurScale = mCurScale;
	}

	private float mCurScale = 1;
	
	
}
