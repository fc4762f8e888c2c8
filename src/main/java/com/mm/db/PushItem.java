/*
 * Holds one push subscription. The no-argument constructor leaves every field at its default for
 * the setters to fill. The other constructor fills every field except id, which stays 0 until
 * setId is called.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * A row of the pushs table: an alarm type subscribed for a channel of a device, valid until
 * period.
 */
public class PushItem implements Serializable {
	/**
	 * Kept fixed so that serialized items still read back after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int channelId;
	private int deviceId;
	private String type;
	private String uid;
	private long period;
	private int pushType;

	public PushItem() {
	}

	/**
	 * Takes uid before type, the reverse of the field order. Because both are Strings, a caller
	 * who swaps them still compiles without error.
	 */
	public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long period) {
		this.channelId = channelId;
		this.deviceId = deviceId;
		this.uid = uid;
		this.type = type;
		this.pushType = pushType;
		this.period = period;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}
}
