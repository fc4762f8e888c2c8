/*
 * Holds one device together with whether the user has selected it, for a row of
 * DoorDeviceCardSelectAdapter. The flag starts as false.
 */
package com.mm.android.direct.door.devicemanager;

import com.mm.db.Device;

/**
 * 
 * 模块描述：门禁设备文件夹选择时所用的Item
 *
 */
public class DoorDeviceCardSelectItem
{
	private Device mDevice; //设备对象
	
	private boolean mIsSelected; //标记用户选中状态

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
