/*
 * Holds one device in plain fields, each with a getter and a setter, and no checks, so any value
 * from a caller or the database is kept as is. StringUtility.deviceToJsonObject and jsonToDevice
 * copy most fields to and from the QR-code JSON. ChannelManager uses getId as the did of channel
 * rows and isSupportPreview to decide whether the device gets zero channels.
 */
package com.mm.db;

import com.mm.db.entity.DeviceEntity;

import java.io.Serializable;

/**
 * A row of the devices table. type is 0 for a CCTV device, 1 for a door device (DoorDevice) and 2
 * for an alarm box (AlarmBoxDevice); deviceType is the login mode. Ids from 1000000 up come from
 * DeviceEntity.toDevice.
 */
public class Device implements Serializable {
	/**
	 * Kept fixed so that a serialized Device still reads back after fields are added; any missing
	 * fields take their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int type;
	private int deviceType;
	private int channelCount;
	/**
	 * This is the stored preview stream. StreamTypeUtils.getRealPlayType turns 0 into player
	 * stream 2 and any other value into 3, and jsonToDevice uses 1 when the JSON has no preview.
	 */
	private int previewType;
	/**
	 * This is the stored playback stream, 1 or 2. jsonToDevice falls back to 2 when none is given,
	 * and getAnotherPlaybackType returns 2 for 1 and 1 for anything else.
	 */
	private int playbackType;
	private String ip;
	private String port;
	private String userName;
	private String passWord;
	private String deviceName;
	private String uid;
	/**
	 * When this is true, ChannelManager.insertZeroChannel adds count/4 zero channels when there
	 * are up to 8 channels, and count/16 otherwise. So 8 channels give 2 zero channels, 6 give 1,
	 * and 12 give 0.
	 */
	private boolean supportPreview;
	private boolean hasVTO;
	private boolean alarm;
	private boolean check;
	private boolean fromCloud;
	private DeviceEntity cloudDevice;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public int getPlaybackType() {
		return playbackType;
	}

	public void setPlaybackType(int playbackType) {
		this.playbackType = playbackType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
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

	public boolean isSupportPreview() {
		return supportPreview;
	}

	public void setSupportPreview(boolean supportPreview) {
		this.supportPreview = supportPreview;
	}

	public boolean isHasVTO() {
		return hasVTO;
	}

	public void setHasVTO(boolean hasVTO) {
		this.hasVTO = hasVTO;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isFromCloud() {
		return fromCloud;
	}

	public void setFromCloud(boolean fromCloud) {
		this.fromCloud = fromCloud;
	}

	public DeviceEntity getCloudDevice() {
		return cloudDevice;
	}

	public void setCloudDevice(DeviceEntity cloudDevice) {
		this.cloudDevice = cloudDevice;
	}
}
