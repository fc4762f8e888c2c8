/*
 * Abstract base for a camera description. It holds the channel, device ID, pre-shared key,
 * encryption flag, class name and a mini-memory flag, all through plain accessors. Each subclass
 * builds its own JSON form in toJsonString.
 */
package com.mm.Api;

public abstract class Camera {
	public int channel;
	public String deviceID;
	public String psk;
	public boolean isEncrypt;
	/**
	 * Subclasses fill this in; CloudCamera sets it to its CLASS_NAME in its constructor.
	 */
	protected String className;
	private boolean useMiniMemory = false;

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public String getPsk() {
		return psk;
	}

	public void setPsk(String psk) {
		this.psk = psk;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public boolean isUseMiniMemory() {
		return useMiniMemory;
	}

	public void setUseMiniMemory(boolean useMiniMemory) {
		this.useMiniMemory = useMiniMemory;
	}

	public abstract String toJsonString();
}
