/*
 * Holds one received alarm in plain fields, each with a getter and a setter. Nothing is parsed or
 * checked, so alarmType and alarmTime stay exactly the strings they were set to. A new object has
 * id 0 and both flags false.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * A row of the messages table: an alarm received from a device.
 */
public class Messages implements Serializable {
	/**
	 * Kept fixed so that serialized messages still read back after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String deviceSN;
	private String deviceName;
	private String uid;
	private int channelNum;
	private String alarmType;
	private String alarmTime;
	private boolean checked;
	private boolean alarmEnable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * The read flag is reached through getChecked, not an is-prefixed getter, unlike isAlarmEnable
	 * below.
	 */
	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isAlarmEnable() {
		return alarmEnable;
	}

	public void setAlarmEnable(boolean alarmEnable) {
		this.alarmEnable = alarmEnable;
	}
}
