package com.mm.Api;

/**
 * Live view of a device channel.
 */
public class DirectRTCamera extends DirectBaseCamera {
	public static final String CLASS_NAME = "DirectRTCamera";

	public DirectRTCamera() {
		className = CLASS_NAME;
	}
}
