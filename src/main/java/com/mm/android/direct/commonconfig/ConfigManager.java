/*
 * Wraps INetSDK device configuration calls behind a lazily created shared instance. Each method
 * reports success as a boolean and, on failure, stores an error code in its out object. The
 * string-command pair works through a text buffer of BUFFERLEN chars. getNewDevConfig fetches into
 * the buffer and ParseData then fills out.outData, while setNewDevConfig runs PacketData on the
 * command object before sending the buffer.
 */
package com.mm.android.direct.commonconfig;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.mm.params.*;

@SuppressLint("UseValueOf")
public class ConfigManager {
	

	private static ConfigManager mConfigManager;

	/**
	 * 30 * 1024 = 30720 chars, the fixed size of each text buffer exchanged with the SDK.
	 */
	private final int BUFFERLEN = 1024 * 30;

	public static ConfigManager instance() {
		if (mConfigManager == null) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}

	public boolean getDevConfig(long loginId, IN_GetDevConfig in, OUT_GetDevConfig out) {
		Integer nError = new Integer(0);

		// On failure the error Integer handed to the SDK is copied into out.nErrorCode. The two
		// string-command methods use GetLastError instead, and report a ParseData failure as -1.
		if (!INetSDK.GetDevConfig(loginId, in.nCommand, in.nChannelID, out.outData, nError, 5000)) {
			out.nErrorCode = nError;
			return false;
		}
		return true;

	}

	public boolean getNewDevConfig(long loginId, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
		Integer nError = new Integer(0);
		char[] szBuffer = new char[BUFFERLEN];
		if (!INetSDK.GetNewDevConfig(loginId, in.nStrCommand, in.nChannelID, szBuffer, BUFFERLEN, nError, 5000)) {
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		if (!INetSDK.ParseData(in.nStrCommand, szBuffer, out.outData, null)) {
			out.nErrorCode = -1;
			return false;
		}
		return true;
	}

	public boolean setNewDevConfig(long loginId, IN_SetNewDevConfig in, OUT_SetNewDevConfig out) {
		Integer nErrorCode = new Integer(0);
		Integer retreatRestart = new Integer(0);
		char[] charCommand = new char[BUFFERLEN];
		if (!INetSDK.PacketData(in.nCommand, in.nCommandObject, charCommand, BUFFERLEN)) {
			out.nErrorCode = INetSDK.GetLastError();
			return false;
		}

		if (!INetSDK.SetNewDevConfig(loginId, in.nCommand, in.nChannelID, charCommand, BUFFERLEN, nErrorCode, retreatRestart, 5000)) {
			out.nErrorCode = nErrorCode;
			return false;
		}
		return true;
	}
}
