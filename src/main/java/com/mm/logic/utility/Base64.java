package com.mm.logic.utility;

/**
 * Standard Base64 without line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Encodes the UTF-8 bytes of text.
	 */
	public static String encode(String text) {
		return encode(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	public static byte[] decode(String data) {
		return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
	}
}
