package com.mm.Api;

import com.google.gson.Gson;

/**
 * A camera on a device reached through the device SDK: the login to use, the channel and the
 * stream type (2 main, 3 extra, 7 and 10 combined views).
 */
public abstract class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int streamType;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this, this.getClass());
	}
}
