/*
 * Pairs one Device with the selection flag that AlarmDeviceCardSelectAdapter toggles and reads for
 * each list row.
 */
package com.mm.android.direct.alarm.boxmanager;

import com.mm.db.Device;

public class AlarmDeviceCardSelectItem {
	
	private Device mDevice;
	private boolean mIsSelected;
	public Device getmDevice() {
		return mDevice;
	}
	public void setmDevice(Device mDevice) {
		this.mDevice = mDevice;
	}
	public boolean ismIsSelected() {
		return mIsSelected;
	}
	public void setmIsSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

}
