package com.mm.db;

import java.util.ArrayList;

/**
 * A device of type 2: an alarm box, with the parts (AlarmPart) that are paired with it. Its port
 * is "0": the screens that add one set none and look it up by serial number and port "0".
 */
public class AlarmBoxDevice extends Device {
	private static final long serialVersionUID = 1L;

	private ArrayList<AlarmPart> childDevices;

	public AlarmBoxDevice() {
		setPort("0");
	}

	public ArrayList<AlarmPart> getChildDevices() {
		return childDevices;
	}

	public void setChildDevices(ArrayList<AlarmPart> childDevices) {
		this.childDevices = childDevices;
	}
}
