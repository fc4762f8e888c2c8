/*
 * Holds one alarm part in plain fields, each with a getter and a setter. Nothing is checked, so a
 * setter accepts null strings or any int, and the booleans stay false until set. The COL_
 * constants give the column names, but a reader must pair them with fields by hand because two
 * differ: sn goes to snName, and assChannelID goes to assDeviceChannelId.
 */
package com.mm.db;

import java.io.Serializable;

/**
 * A row of the alarmpart table: a part (sensor, remote, ...) paired with the alarm box whose serial
 * number is alarmboxsn. state and powerState are not stored; they come from the box at run time.
 */
public class AlarmPart implements Serializable {
	/**
	 * Kept fixed at 1 so that adding or removing fields does not change the stream id. An object
	 * serialized before such a change still reads back, and any new fields take their defaults.
	 */
	private static final long serialVersionUID = 1L;

	public static final String COL_ID = "id";
	public static final String COL_ALARMBOXSN = "alarmboxsn";
	public static final String COL_SN = "sn";
	public static final String COL_NAME = "name";
	public static final String COL_CHANNELID = "channelID";
	public static final String COL_PARTTYPE = "partType";
	public static final String COL_ASS_DEVICE_SN = "assDeviceSn";
	public static final String COL_ASS_CHANNEL_ID = "assChannelID";
	public static final String COL_MODE_STATE = "modeState";
	public static final String COL_ENABLE = "enable";

	private int id;
	private String alarmboxsn;
	private String snName;
	private String name;
	private int channelID;
	private int partType;
	private String assDeviceSn;
	private int assDeviceChannelId;
	private int modeState;
	private boolean enable;
	/**
	 * These start false and are never worked out from the other fields. The code that reads the
	 * box's status must call setState and setPowerState before getState and getPowerState mean
	 * anything.
	 */
	private boolean state;
	private boolean powerState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAlarmboxsn() {
		return alarmboxsn;
	}

	public void setAlarmboxsn(String alarmboxsn) {
		this.alarmboxsn = alarmboxsn;
	}

	public String getSnName() {
		return snName;
	}

	public void setSnName(String snName) {
		this.snName = snName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public int getPartType() {
		return partType;
	}

	public void setPartType(int partType) {
		this.partType = partType;
	}

	public String getAssDeviceSn() {
		return assDeviceSn;
	}

	public void setAssDeviceSn(String assDeviceSn) {
		this.assDeviceSn = assDeviceSn;
	}

	public int getAssDeviceChannelId() {
		return assDeviceChannelId;
	}

	public void setAssDeviceChannelId(int assDeviceChannelId) {
		this.assDeviceChannelId = assDeviceChannelId;
	}

	public int getModeState() {
		return modeState;
	}

	public void setModeState(int modeState) {
		this.modeState = modeState;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getPowerState() {
		return powerState;
	}

	public void setPowerState(boolean powerState) {
		this.powerState = powerState;
	}
}
