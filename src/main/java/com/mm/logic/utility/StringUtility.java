package com.mm.logic.utility;

import com.mm.db.Device;
import com.mm.db.DoorDevice;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The string helpers of com.mm.android.direct.utility.StringUtility (byteArray2String,
 * getByteArray, ...) under this name, plus the SDK buffer, zip and device QR helpers.
 */
public class StringUtility extends com.mm.android.direct.utility.StringUtility {

	/**
	 * Writes src in charset into the SDK's fixed, NUL-terminated buffer dst, cut to dst.length - 1
	 * bytes; the rest of dst is zeroed. A null src leaves dst all zeros.
	 */
	public static void StringToByteArray(String src, String charset, byte[] dst) {
		Arrays.fill(dst, (byte) 0);
		if (src != null) {
			byte[] bytes = src.getBytes(Charset.forName(charset));
			System.arraycopy(bytes, 0, dst, 0, Math.min(bytes.length, dst.length - 1));
		}
	}

	/**
	 * A new buffer of len bytes holding src as StringToByteArray(String, String, byte[]) writes it.
	 */
	public static byte[] StringToByteArray(String src, String charset, int len) {
		byte[] dst = new byte[len];
		StringToByteArray(src, charset, dst);
		return dst;
	}

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(out);
		zip.write(data);
		zip.close();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = zip.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		zip.close();
		return out.toByteArray();
	}

	/**
	 * The device as an entry of the device-list QR code; jsonToDevice reads it back.
	 */
	public static JSONObject deviceToJsonObject(Device device) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", device.getDeviceName());
		object.put("ip", device.getIp());
		object.put("port", device.getPort());
		object.put("user", device.getUserName());
		object.put("pwd", device.getPassWord());
		object.put("type", device.getType());
		object.put("devType", device.getDeviceType());
		object.put("uid", device.getUid());
		object.put("preview", device.getPreviewType());
		object.put("playback", device.getPlaybackType());
		if (device instanceof DoorDevice) {
			object.put("room", ((DoorDevice) device).getmRoomNo());
		}
		return object;
	}

	/**
	 * A door device (type 1) comes back as a DoorDevice.
	 */
	public static Device jsonToDevice(JSONObject object) throws JSONException {
		int type = object.optInt("type");
		Device device = type == 1 ? new DoorDevice() : new Device();
		device.setType(type);
		device.setDeviceName(object.getString("name"));
		device.setIp(object.getString("ip"));
		device.setPort(object.getString("port"));
		device.setUserName(object.optString("user"));
		device.setPassWord(object.optString("pwd"));
		device.setDeviceType(object.optInt("devType"));
		device.setUid(object.optString("uid"));
		device.setPreviewType(object.optInt("preview", 1));
		device.setPlaybackType(object.optInt("playback", 2));
		if (type == 1 && object.has("room")) {
			((DoorDevice) device).setmRoomNo(object.getString("room"));
		}
		return device;
	}
}
