/*
 * A camera that plays a local record file; its JSON holds the file path and the className set by
 * the constructor, which CameraFactory reads back.
 */
package com.mm.Api;

import com.google.gson.Gson;

/**
 * Playback of a local record file.
 */
public class FileCamera extends Camera {
	public static final String CLASS_NAME = "FileCamera";
	private String filePath;

	public FileCamera() {
		className = CLASS_NAME;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toJsonString() {
		return new Gson().toJson(this, this.getClass());
	}
}
