/*
 * Holds the module string given at construction and returns it unchanged.
 */
package com.mm.android.direct.devicesoftap;

public class DeviceSoftAPManager {

	private String mModule;

	public DeviceSoftAPManager(String module) {
		mModule = module;
	}

	public String getCurrentModule() {
		return mModule;
	}

}
