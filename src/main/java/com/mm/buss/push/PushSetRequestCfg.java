package com.mm.buss.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * The protocol 2 subscription: the PushSetRequest message, keyed by the config name instead of the
 * register id, whose entry also carries the register id, the app id and the no-answer numbers.
 */
public class PushSetRequestCfg extends PushSetRequest {
	public String m_configNmae;
	public String m_strAPPID;
	public String m_strNoAnsweredNumbers;

	@Override
	public byte[] Serialize() {
		byte[] buf = super.Serialize();
		if (buf == null) {
			return null;
		}
		try {
			JSONObject request = new JSONObject(new String(buf, "utf-8"));
			JSONObject params = request.getJSONObject("params");
			JSONObject reg = params.getJSONObject("table").getJSONObject(m_registerId);
			reg.put("RegisterID", m_registerId);
			reg.put("AppID", m_strAPPID);
			reg.put("NoAnsweredNumbers", m_strNoAnsweredNumbers);
			params.put("table", new JSONObject().put(m_configNmae, reg));
			return request.toString().getBytes("utf-8");
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
