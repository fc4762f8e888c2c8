package com.mm.buss.oem;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * What this build of the app brings with it: the name new channels get, the demo device and demo
 * groups DBHelper seeds, and the device identifier LoginModule.filtrateDevice checks.
 */
public class OEMMoudle {
	private static OEMMoudle oemMoudle;

	public static synchronized OEMMoudle instance() {
		if (oemMoudle == null) {
			oemMoudle = new OEMMoudle();
		}
		return oemMoudle;
	}

	/**
	 * Channels are named "<this> 01", "<this> 02", ...
	 */
	public String getDefaultChnName() {
		return "Channel";
	}

	/**
	 * The demo device that DeviceManager.isDHDemo recognises, with its address, port and user as
	 * PhoneDBVersionManager gives them.
	 */
	public List<Device> getDemoDevices() {
		List<Device> demos = new ArrayList<Device>();
		Device demo = new Device();
		demo.setDeviceName("Demo");
		demo.setIp("203.0.113.10");
		demo.setPort("25001");
		demo.setUserName("guest");
		demo.setPassWord("<DEMO_PASSWORD>");
		demo.setChannelCount(4);
		demo.setDeviceType(3);
		demos.add(demo);
		return demos;
	}

	/**
	 * This build brings no demo groups.
	 */
	public List<Group> getDemoGroups() {
		return new ArrayList<Group>();
	}

	/**
	 * Empty: no identifier is required in the device's version string.
	 */
	public String getIdentifier() {
		return "";
	}

	public String getIsIdentifier() {
		return "false";
	}
}
