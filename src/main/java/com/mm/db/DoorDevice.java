/*
 * Extends Device with door-station settings: a room number plus subscribe and sound-only flags
 * held as ints, matching the doordetail columns the two constants name.
 */
package com.mm.db;

public class DoorDevice extends Device{

	public static final String COL_Enable_Sub = "subscribe";
	public static final String COL_Sound_Only = "soundonly";
	private static final long serialVersionUID = 2184316452263035561L;
	private String mRoomNo;
	/**
	 * New instances default to subscribed (1) and not sound-only (0).
	 */
	private int mSubscribe = 1;
	private int mSoundOnly = 0;
	
	public void setSubscribe(int valu){
		mSubscribe = valu;
	}
	public void setSoundOnly(int valu){
		mSoundOnly = valu;
	}
	public int getSubscribe(){
		return mSubscribe;
	}
	public int getSoundOnly(){
		return mSoundOnly;
	}
	public String getmRoomNo() {
		return mRoomNo;
	}
	public void setmRoomNo(String mRoomNo) {
		this.mRoomNo = mRoomNo;
	}
	
	
	

}
