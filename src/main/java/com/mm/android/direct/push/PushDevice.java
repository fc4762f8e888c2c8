package com.mm.android.direct.push;

/**
 * One row of the subscription device list: a device (cloud ids are offset by 1000000) or a
 * section title, whether its push is on, and the prompt shown under it.
 */
public class PushDevice {

	private int mDeviceId;

	private String mName;

	private boolean mPushed;

	private boolean mShowPromt;

	private String mPromt;

	public int getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(int deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public boolean isPushed() {
		return mPushed;
	}

	public void setPushed(boolean pushed) {
		this.mPushed = pushed;
	}

	public boolean isShowPromt() {
		return mShowPromt;
	}

	public void setShowPromt(boolean showPromt) {
		this.mShowPromt = showPromt;
	}

	public String getPromt() {
		return mPromt;
	}

	public void setPromt(String promt) {
		this.mPromt = promt;
	}
}
