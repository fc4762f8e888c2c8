/*
 * Builds a JSON "configManager.setConfig" request that registers this device for push
 * notifications and returns it as UTF-8 bytes. Callers fill the public fields, directly or through
 * the five-argument constructor, before calling either serializer. Both serializers read the same
 * fields and build the same structure. jpushSerialize also adds a gateway type, and it sends a
 * Base64-encoded secret key where Serialize sends an empty one. Each m_pushList entry becomes one
 * element of the Subscribes array, and the settings object sits under params.table, keyed by
 * m_registerId. Both serializers return null if building the JSON fails.
 */
package com.mm.buss.push;

import com.mm.logic.utility.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest {
	public String m_strDevName; // 设备名称
	public String m_strDevID; // 设备ID

	public String m_registerId;
	public long m_periodOfValidity;	
	public String m_email;
	public String m_passWord;
	
	public String m_strAuthServerAddr;
	public int m_nAuthServerPort;
	public String m_strPushServerAddr;
	public int m_nPushServerPort;

	/**
	 * Maps a subscription key to its channel index list, and the list may be null. It starts as an
	 * empty map, so an object built with the no-argument constructor serializes an empty
	 * Subscribes array. The five-argument constructor replaces it with the caller's own map
	 * object.
	 */
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();
	
    public String m_strPushServerAddrMain;
    public int    m_nPushServerPortMain;
    
	public PushSetRequest()
	{
		
	}
	
	/**
	 * Device name, device ID, server addresses and ports are not set here, so they stay null or
	 * zero until the caller assigns them.
	 */
	public PushSetRequest(String regsiterId, long time, String email, String password, HashMap<String, ArrayList<Integer>> list)
	{
		m_registerId = regsiterId;
		m_periodOfValidity = time;
		m_email = email;
		m_passWord = password;
		m_pushList = list;
	}
	
	
	/**
	 * Produces
	 * {"method":"configManager.setConfig","params":{"table":{<m_registerId>:{settings}},"name":"MobilePushNotification","channel":-1}},
	 * where the settings hold server endpoints, credentials, device identity and subscriptions.
	 */
	public byte[] Serialize() {
		try {
			JSONObject reg = new JSONObject();
			reg.put("ServerType", "Android");
			reg.put("PeriodOfValidity", m_periodOfValidity);
			// org.json drops a key whose value is null, so string fields left unset, such as an
			// unassigned address or device name, do not appear in the output at all.
			reg.put("AuthServerAddr", m_strAuthServerAddr);
			reg.put("AuthServerPort", m_nAuthServerPort);
			reg.put("PushServerAddr", m_strPushServerAddr);
			reg.put("PushServerPort", m_nPushServerPort);
			
			JSONObject pushServerAddrMain = new JSONObject();
			pushServerAddrMain.put("Address", m_strPushServerAddrMain);
			pushServerAddrMain.put("Port", m_nPushServerPortMain);
			reg.put("PushServerMain", pushServerAddrMain);
			
			reg.put("User", m_email);
			reg.put("Password", m_passWord);
			reg.put("Certificate", "");
			reg.put("SecretKey", "");
			reg.put("DevName", m_strDevName);
			reg.put("DevID", m_strDevID);

			JSONArray subScribes = new JSONArray();
	        Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator();
	        while (it.hasNext()) 
	        {
	        	Map.Entry<String, ArrayList<Integer>> entry = it.next();
	        	JSONObject pushType = new JSONObject();
	        	// key format: "Code" or "Code&SubCode"
	        	String[] envents = entry.getKey().split("&");
	            pushType.put("Code",envents[0]);
	            // Only the first two '&' parts are used: "A&B&C" gives Code "A" and SubCode "B",
	            // while "A" gives a SubCode of JSON null. SubCode is therefore always present in
	            // the element.
	            if (envents.length > 1) 
	            {
	            	pushType.put("SubCode",envents[1]);
				}
	            else 
	            {
	            	pushType.put("SubCode",JSONObject.NULL);
				}
	            
	            // A null channel list leaves Indexs out of the element. Otherwise the Integer list
	            // becomes a JSON array of numbers, so [0, 3] is sent as "Indexs":[0,3].
	            if (entry.getValue() == null) {
					pushType.put("Indexs", null);				}
	            else
	            {
	            	JSONArray channels = new JSONArray(entry.getValue()); 
		            pushType.put("Indexs", channels);
	            }
	            subScribes.put(pushType);
			}
	        reg.put("Subscribes", subScribes);		
	        
	       
	        JSONObject table = new JSONObject();
	        table.put(m_registerId, reg);
	        
			JSONObject params = new JSONObject();
			params.put("table",table);
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);
            
			JSONObject PushNotification = new JSONObject();	
			PushNotification.put("method","configManager.setConfig");
			PushNotification.put("params",params);
			
			// A UTF-8 encoding failure leaves buf null, so this path also returns null, the same
			// as the JSONException path.
			String strPush = PushNotification.toString();
			byte[] buf = null;
			try {
				buf = strPush.getBytes("utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return buf;
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}
		return null;
	}
	
	
	/**
	 * Any change to the shared fields or the envelope must be made in Serialize as well. This
	 * method differs only in the added PushGatewayType entry and the non-empty SecretKey.
	 */
	public byte[] jpushSerialize() {
		try {
			JSONObject reg = new JSONObject();
			reg.put("ServerType", "Android");
			reg.put("PeriodOfValidity", m_periodOfValidity);
			reg.put("AuthServerAddr", m_strAuthServerAddr);
			reg.put("AuthServerPort", m_nAuthServerPort);
			reg.put("PushServerAddr", m_strPushServerAddr);
			reg.put("PushServerPort", m_nPushServerPort);
			reg.put("PushGatewayType", "AndroidJPush");
			JSONObject pushServerAddrMain = new JSONObject();
			pushServerAddrMain.put("Address", m_strPushServerAddrMain);
			pushServerAddrMain.put("Port", m_nPushServerPortMain);
			reg.put("PushServerMain", pushServerAddrMain);
			
			reg.put("User", m_email);
			reg.put("Password", m_passWord);
			reg.put("Certificate", "");
			String key = "YOUR_JPUSH_APP_KEY:YOUR_JPUSH_MASTER_SECRET";
			// The constant key string is Base64-encoded with the project's helper before it is
			// sent.
			reg.put("SecretKey", Base64.encode(key));
			reg.put("DevName", m_strDevName);
			reg.put("DevID", m_strDevID);

			JSONArray subScribes = new JSONArray();
	        Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator();
	        while (it.hasNext()) 
	        {
	        	Map.Entry<String, ArrayList<Integer>> entry = it.next();
	        	JSONObject pushType = new JSONObject();
	        	// key format: "Code" or "Code&SubCode"
	        	String[] envents = entry.getKey().split("&");
	            pushType.put("Code",envents[0]);
	            if (envents.length > 1) 
	            {
	            	pushType.put("SubCode",envents[1]);
				}
	            else 
	            {
	            	pushType.put("SubCode",JSONObject.NULL);
				}
	            
	            if (entry.getValue() == null) {
					pushType.put("Indexs", null);
				}
	            else
	            {
	            	JSONArray channels = new JSONArray(entry.getValue()); 
		            pushType.put("Indexs", channels);
	            }
	            subScribes.put(pushType);
			}
	        reg.put("Subscribes", subScribes);		
	        
	       
	        JSONObject table = new JSONObject();
	        table.put(m_registerId, reg);
	        
			JSONObject params = new JSONObject();
			params.put("table",table);
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);
            
			JSONObject PushNotification = new JSONObject();	
			PushNotification.put("method","configManager.setConfig");
			PushNotification.put("params",params);
			
			String strPush = PushNotification.toString();
			byte[] buf = null;
			try {
				buf = strPush.getBytes("utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return buf;
		} catch (JSONException e) { 
			e.printStackTrace(); 
		}
		return null;
	}
}
