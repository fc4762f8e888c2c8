package com.mm.buss.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Removes this phone's entry from the device's MobilePushNotification config: the register id's
 * entry, or from protocol 2 on the "registerId+appId" entry that PushSetRequestCfg wrote.
 */
public class PushDelRequest {
	public String m_strRegisterId;
	public String m_strAPPID;
	public int nProtocolVersion;

	public byte[] Serialize() {
		String key = nProtocolVersion >= 2 ? m_strRegisterId + "+" + m_strAPPID : m_strRegisterId;
		try {
			JSONObject params = new JSONObject();
			params.put("name", "MobilePushNotification." + key);
			JSONObject request = new JSONObject();
			request.put("method", "configManager.deleteConfig");
			request.put("params", params);
			return request.toString().getBytes("utf-8");
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
