package com.mm.Api;

/**
 * Recorded playback of a device channel between beginTime and endTime, both in epoch seconds.
 */
public class DirectPBCamera extends DirectBaseCamera {
	public static final String CLASS_NAME = "DirectPBCamera";
	public long beginTime;
	public long endTime;

	public DirectPBCamera() {
		className = CLASS_NAME;
	}
}
