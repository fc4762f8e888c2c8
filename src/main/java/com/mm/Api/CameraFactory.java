/*
 * Rebuilds a camera from JSON: the "className" field picks one of four Camera subclasses, and Gson
 * then fills that class from the same parsed tree.
 */
package com.mm.Api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Rebuilds a camera from the JSON that its toJsonString wrote, choosing the class by "className".
 */
public class CameraFactory {

	public static Camera getCameraByJson(String json) {
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		// An absent className becomes an empty string, and any name without a case returns null;
		// input that is not a JSON object throws.
		String name = obj.has("className") ? obj.get("className").getAsString() : "";
		Class<? extends Camera> cls;
		switch (name) {
			case DirectRTCamera.CLASS_NAME:
				cls = DirectRTCamera.class;
				break;
			case DirectPBCamera.CLASS_NAME:
				cls = DirectPBCamera.class;
				break;
			case FileCamera.CLASS_NAME:
				cls = FileCamera.class;
				break;
			case CloudCamera.CLASS_NAME:
				cls = CloudCamera.class;
				break;
			default:
				return null;
		}
		// Reads from the tree already parsed rather than parsing the string again.
		return new Gson().fromJson(obj, cls);
	}
}
