package com.mm.db;

/**
 * A row of the doordetail table: the door settings of the device whose id is deviceId.
 */
public class DoorDetail {
	private int deviceId;
	private int subscribe;
	private int soundonly;
	private String roomno;

	public DoorDetail(int deviceId, int subscribe, int soundOnly, String roomNo) {
		this.deviceId = deviceId;
		this.subscribe = subscribe;
		this.soundonly = soundOnly;
		this.roomno = roomNo;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public int getSoundonly() {
		return soundonly;
	}

	public String getRoomno() {
		return roomno;
	}
}
