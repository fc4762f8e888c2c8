/*
 * Configures a device's mobile push alarm subscriptions through INetSDK for an already logged-in
 * handle. Each public method turns an IN_PushAlarm or IN_PushAlarmStop into an SDK input struct or
 * a serialized request, makes one blocking SDK call and reports the result as a boolean or an
 * error code. getCaps, enablePush, addNotification and delNotification use the mobile-pusher
 * calls. startPushAlarm and stopPushAlarm send serialized requests through TransmitInfoForWeb.
 * startNewPushAlarm and stopNewPushAlarm write or delete the push-notify config, with
 * nProtocolVersion choosing the request shape. The only shared state is the lazily created
 * singleton, which holds no fields of its own.
 */
package com.mm.buss.push;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_IN_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_IN_GET_MOBILE_PUSHER_CAPS;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_CFG_DEL;
import com.company.NetSDK.NET_MOBILE_PUSH_NOTIFY_DEL;
import com.company.NetSDK.NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_DELETECFG;
import com.company.NetSDK.NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION;
import com.company.NetSDK.NET_OUT_ENABLE_PUSH_MOBILE_PUSHER;
import com.company.NetSDK.NET_OUT_GET_MOBILE_PUSHER_CAPS;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.logic.utility.StringUtility;
import com.mm.params.F6CommonResponse;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("UseValueOf")
public class PushConfigServer {
	/**
	 * Holds the single instance handed out by instance().
	 */
	private static PushConfigServer pushConfigServer;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PushConfigServer instance(){
		if(pushConfigServer == null){
			pushConfigServer = new PushConfigServer();
		}
		return pushConfigServer;
	}
	
	/**
	 * @description 获取设备推送能力：启用推送，增加订阅，删除订阅，支持优先级
	 * @param hLoginID 登录句柄
	 * @return 能力数组，获取失败时全为false
	 */
	public boolean[] getCaps(long hLoginID){
		NET_IN_GET_MOBILE_PUSHER_CAPS stIn = new NET_IN_GET_MOBILE_PUSHER_CAPS();
		NET_OUT_GET_MOBILE_PUSHER_CAPS stOut = new NET_OUT_GET_MOBILE_PUSHER_CAPS();
				
		boolean ret = INetSDK.GetMobilePusherCaps(hLoginID, stIn, stOut, 5000);
		// Index 0 is enable push, 1 is add notification, 2 is delete notification and 3 is
		// priority support. When the SDK call fails, new boolean[4] yields four false values, so
		// callers see a failed query the same way as a device with no capabilities.
		return ret ? new boolean[]{stOut.bEnablePush,stOut.bAddNotification,stOut.bDelNotification,stOut.bSupportPriority} : new boolean[4];
	}
	
	public boolean enablePush(long hLoginID,boolean enable){
		NET_IN_ENABLE_PUSH_MOBILE_PUSHER stIn = new NET_IN_ENABLE_PUSH_MOBILE_PUSHER();
		// The same call turns pushing on or off, and the SDK's success flag is returned unchanged.
		stIn.bEnablePush = enable;
		NET_OUT_ENABLE_PUSH_MOBILE_PUSHER stOut = new NET_OUT_ENABLE_PUSH_MOBILE_PUSHER();
		return INetSDK.EnablePushMobilePusher(hLoginID, stIn, stOut, 5000);
	}
	
	public boolean addNotification(long hLoginID,IN_PushAlarm inParam){
		int i = 0;
		
		// The size given is the number of map entries, and the loop below writes one
		// pstuSubscribes slot per entry in the map's iteration order.
		NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION stIn = new NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(inParam.mapPushList.size()); 
		// Server type 2 and gateway type 4 are fixed here rather than taken from inParam.
		stIn.emServerType = 2;
		stIn.emPushGatewayType = 4;
		// The long validity period is narrowed to int for the struct.
		stIn.nPeriodOfValidity = (int)inParam.nPeriodOfValidity;	
		// Each string is copied as UTF-8 bytes into the struct's fixed byte field.
		StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stIn.szRegisterID);
		StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stIn.szAppID);
		StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stIn.szAuthServerAddr);
		stIn.nAuthServerPort = inParam.nAuthServerPort;
		
		StringUtility.StringToByteArray(inParam.strPushServerAddressMain, "utf-8", stIn.stuPushServerMain.szAddress);
		stIn.stuPushServerMain.nPort = inParam.nPushServerPortMain;
		StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stIn.szPushServerAddr);
		stIn.nPushServerPort = inParam.nPushServerPort;
		// The developer email goes into the struct's user field.
		StringUtility.StringToByteArray(inParam.strDeveloperEmail, "utf-8",stIn.szUser);
		StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stIn.szDevName);
		StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stIn.szDevID);
		
		// 键格式为 "code&subCode"
		for (Map.Entry<String,ArrayList<Integer>> param : inParam.mapPushList.entrySet()) {
			// For a key such as "A&B", the code field gets "A" and the sub-code field gets "B".
			// For a key "A" with no ampersand, only the code is written and the sub-code field
			// keeps its constructed contents.
			String[] strCode = param.getKey().split("&");
			StringUtility.StringToByteArray(strCode[0], "utf-8", stIn.pstuSubscribes[i].szCode);
			if(strCode.length>1){
				StringUtility.StringToByteArray(strCode[1], "utf-8", stIn.pstuSubscribes[i].szSubCode);
			}
			// A device-wide type (storage alarms) carries a null list and subscribes no channels.
			if (param.getValue() == null) {
				// i is still advanced so that later entries land in their own slots and do not
				// overwrite this code-only slot.
				i++;
				continue;
			}
			// For a list [0, 2], nChnNum becomes 2, nIndexs[0] becomes 0 and nIndexs[1] becomes 2.
			stIn.pstuSubscribes[i].nChnNum = param.getValue().size();
			for (int j = 0; j < param.getValue().size(); j++) {
				stIn.pstuSubscribes[i].nIndexs[j] = param.getValue().get(j);
			}
			i++;
		}
		
		NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION stOut = new NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION();
		return INetSDK.AddMobilePusherNotification(hLoginID, stIn, stOut, 5000);
	}
	
	public boolean delNotification(long hLoginID,IN_PushAlarm inParam){
		// Deletion is identified only by the register ID and the app ID, so the rest of inParam is
		// ignored.
		NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION stIn = new NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION();
		StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stIn.szRegisterID);
		StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stIn.szAppID);
		NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION stOut = new NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION();
		return INetSDK.DelMobilePusherNotification(hLoginID, stIn, stOut, 5000);
	}
	
    /**
     * Builds a serialized push-set request chosen by nProtocolVersion and sends it with
     * TransmitInfoForWeb, waiting up to 10000. Returns 0 on success, otherwise the value of
     * INetSDK.GetLastError().
     */
    public int startPushAlarm(long hLoginID, IN_PushAlarm inParam) {

        F6CommonResponse pushSetRep = new F6CommonResponse();
        boolean bRet = false;
        // One response buffer of 10240 bytes is shared by whichever branch runs.
        byte[] szOutBuffer = new byte[10240];
        if(inParam.nProtocolVersion == 1){
            // Version 1 sends a PushSetRequest through its default Serialize().
            PushSetRequest pushSetReqPDU = new PushSetRequest();
            pushSetReqPDU.m_registerId = inParam.strRegisterId;
            pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
            pushSetReqPDU.m_email = inParam.strDeveloperEmail;
            pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
            pushSetReqPDU.m_pushList = inParam.mapPushList;
            pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
            pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
            pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
            pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
            pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
            pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
            pushSetReqPDU.m_strDevName = inParam.strDevName;
            pushSetReqPDU.m_strDevID = inParam.strDevID;

            byte[] szInBuffer = pushSetReqPDU.Serialize();
            bRet = INetSDK.TransmitInfoForWeb(
                    hLoginID,
                    szInBuffer,
                    szOutBuffer,
                    10000);
        }else if(inParam.nProtocolVersion == 2){
            // Version 2 uses PushSetRequestCfg, which also carries the config name, the app ID and
            // the no-answered numbers.
            PushSetRequestCfg pushSetReqPDU = new PushSetRequestCfg();
            pushSetReqPDU.m_configNmae = inParam.strConfigName;
            pushSetReqPDU.m_registerId = inParam.strRegisterId;
            pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
            pushSetReqPDU.m_email = inParam.strDeveloperEmail;
            pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
            pushSetReqPDU.m_pushList = inParam.mapPushList;
            pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
            pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
            pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
            pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
            pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
            pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
            pushSetReqPDU.m_strDevName = inParam.strDevName;
            pushSetReqPDU.m_strDevID = inParam.strDevID;

			pushSetReqPDU.m_strAPPID = inParam.strAppID;
			pushSetReqPDU.m_strNoAnsweredNumbers = inParam.strNoAnsweredNumbers;

            byte[] szInBuffer = pushSetReqPDU.Serialize();
            bRet = INetSDK.TransmitInfoForWeb(
                    hLoginID,
                    szInBuffer,
                    szOutBuffer,
                    10000);
        }else if(inParam.nProtocolVersion == 3){    //jpush
            // Version 3 fills the same fields as version 1 but serializes through
            // jpushSerialize().
            PushSetRequest pushSetReqPDU = new PushSetRequest();
            pushSetReqPDU.m_registerId = inParam.strRegisterId;
            pushSetReqPDU.m_periodOfValidity = inParam.nPeriodOfValidity;
            pushSetReqPDU.m_email = inParam.strDeveloperEmail;
            pushSetReqPDU.m_passWord = inParam.strDeveloperPassword;
            pushSetReqPDU.m_pushList = inParam.mapPushList;
            pushSetReqPDU.m_strAuthServerAddr = inParam.strAuthServerAddress;
            pushSetReqPDU.m_nAuthServerPort = inParam.nAuthServerPort;
            pushSetReqPDU.m_strPushServerAddr = inParam.strPushServerAddress;
            pushSetReqPDU.m_strPushServerAddrMain = inParam.strPushServerAddressMain;
            pushSetReqPDU.m_nPushServerPort = inParam.nPushServerPort;
            pushSetReqPDU.m_nPushServerPortMain = inParam.nPushServerPortMain;
            pushSetReqPDU.m_strDevName = inParam.strDevName;
            pushSetReqPDU.m_strDevID = inParam.strDevID;

            byte[] szInBuffer = pushSetReqPDU.jpushSerialize();
            bRet = INetSDK.TransmitInfoForWeb(
                    hLoginID,
                    szInBuffer,
                    szOutBuffer,
                    10000);
        }

        // The response is parsed whether or not the call succeeded. The return value depends only
        // on bRet.
        pushSetRep.Deserialize(szOutBuffer);

        int error = 0;
        // For a nProtocolVersion other than 1, 2 or 3, nothing is sent and bRet stays false, so
        // the method returns whatever GetLastError reports.
        if (!bRet) {
            // Only the low 16 bits are logged, while the full value is returned. A last error of
            // 0x80000017 logs 23 but returns 0x80000017.
            int err = INetSDK.GetLastError() & 0xffff;
            LogHelper.d("push","\u7481\u3224\u69c4\u6fb6\u8fab\u89e6\u951b\u5c84\u654a\u7487\ue21c\u721c\u951b\ufffd" + err,null);
            error = INetSDK.GetLastError();
        }
        return error;
    }

    /**
     * Sends a serialized PushDelRequest carrying the register ID, the app ID and the protocol
     * version. Returns 0 when the transmit succeeds, otherwise INetSDK.GetLastError().
     */
    public int stopPushAlarm(long hLoginID, IN_PushAlarmStop inParam){

		F6CommonResponse pushDelRes = new F6CommonResponse();
		PushDelRequest pushDelReq = new PushDelRequest();

        byte[] szBuffer = new byte[10240];
		pushDelReq.m_strRegisterId = inParam.strRegisterID;
		pushDelReq.m_strAPPID = inParam.strAppID;
        pushDelReq.nProtocolVersion = inParam.nProtocolVersion;

        byte[] szInBuffer = pushDelReq.Serialize();

		boolean bRet = INetSDK.TransmitInfoForWeb(
				hLoginID,
				szInBuffer,
				szBuffer,
				10000);

		pushDelRes.Deserialize(szBuffer);

        int error = 0;
		if (!bRet) {
			error = INetSDK.GetLastError();
		}

        return error;
    }
    
    /**
     * Writes the push-notify config, with nProtocolVersion 1 or 2 choosing the struct and SDK
     * call. Returns the SDK's success flag, or false for any other version without calling the
     * SDK.
     */
    public boolean startNewPushAlarm(long hLoginID, IN_PushAlarm inParam) {
		boolean bRet = false;
    	int inParamSize = inParam.mapPushList.size();
    	
    	if(inParam.nProtocolVersion == 1){
	    	// Version 1 uses server type 2 and includes the main push server, but has no app ID.
	    	NET_MOBILE_PUSH_NOTIFY stNotifyCfg = new NET_MOBILE_PUSH_NOTIFY(inParamSize);
	    	stNotifyCfg.emServerType = 2;
	    	stNotifyCfg.nPeriodOfValidity = (int) inParam.nPeriodOfValidity;
	    	StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stNotifyCfg.szRegisterID);
	    	StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stNotifyCfg.szAuthServerAddr);
	    	stNotifyCfg.nAuthServerPort = inParam.nAuthServerPort;
	     	StringUtility.StringToByteArray(inParam.strPushServerAddressMain, "utf-8", stNotifyCfg.stuPushServerMain.szAddress);
	     	stNotifyCfg.stuPushServerMain.nPort = inParam.nPushServerPortMain;
	    	StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stNotifyCfg.szPushServerAddr);
	    	stNotifyCfg.nPushServerPort = inParam.nPushServerPort;
	    	StringUtility.StringToByteArray(inParam.strDeveloperEmail, "utf-8", stNotifyCfg.szUser);
	    	
	    	StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stNotifyCfg.szDevName);
	    	StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stNotifyCfg.szDevID);
	    	
	    	Iterator<Map.Entry<String, ArrayList<Integer>>> it = inParam.mapPushList.entrySet().iterator();
	    	int i = 0;
	    	while (it.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = it.next();
				// Every slot gets nCode 0x158 whatever the map key is, so keys are not used in
				// this method, unlike in addNotification.
				stNotifyCfg.pstuSubscribes[i].nCode = 0x158;
				// The list is wrapped in a JSONArray to read ints by index. If getInt fails, the
				// error is logged, that nIndexs entry keeps its earlier value and the loop moves
				// on to the next index.
				JSONArray listArray = new JSONArray(entry.getValue());
				stNotifyCfg.pstuSubscribes[i].nChnNum = listArray.length();
				for (int j = 0; j < listArray.length(); j++) {
					try {
						stNotifyCfg.pstuSubscribes[i].nIndexs[j] = listArray.getInt(j);
					} catch (JSONException e) {
						LogHelper.d("push","\u7459\uff46\u703d\u7481\u3224\u69c4\u9428\u52ef\ufffd\u6c36\u4ebe\u9351\u6d2a\u654a",null);
						e.printStackTrace();
					}
				}
				i++;
			}
	    	
	    	// These Integer holders are passed to the SDK call, and nothing in this method reads
	    	// them afterwards.
	    	Integer stuErr = new Integer(0);
	    	Integer stuRes = new Integer(0);
	    	bRet = INetSDK.SetMobilePushNotify(hLoginID, stNotifyCfg, stuErr, stuRes, 5000);
	    	
	    	if (!bRet) {
	    		LogHelper.d("push","SetMobilePushNotify failed",null);
			}
    	} else if(inParam.nProtocolVersion == 2) {
    		// Version 2 uses server type 3 and gateway type 4, adds the app ID and omits the main
    		// push server.
    		NET_MOBILE_PUSH_NOTIFY_CFG stNotifyCfg = new NET_MOBILE_PUSH_NOTIFY_CFG(inParamSize);
    		stNotifyCfg.emServerType = 3;
    		stNotifyCfg.emPushGatewayType = 4;
    		stNotifyCfg.nPeriodOfValidity = (int) inParam.nPeriodOfValidity;
    		StringUtility.StringToByteArray(inParam.strRegisterId, "utf-8", stNotifyCfg.szRegisterID);
    		StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stNotifyCfg.szAppID);
    		StringUtility.StringToByteArray(inParam.strAuthServerAddress, "utf-8", stNotifyCfg.szAuthServerAddr);
    		stNotifyCfg.nAuthServerPort = inParam.nAuthServerPort;
    		StringUtility.StringToByteArray(inParam.strPushServerAddress, "utf-8", stNotifyCfg.szPushServerAddr);
    		stNotifyCfg.nPushServerPort = inParam.nPushServerPort;
    		
    		StringUtility.StringToByteArray(inParam.strDevName, "utf-8", stNotifyCfg.szDevName);
    		StringUtility.StringToByteArray(inParam.strDevID, "utf-8", stNotifyCfg.szDevID);

    		// The no-answered numbers are written only into the first subscription slot, not into
    		// every entry.
    		StringUtility.StringToByteArray(inParam.strNoAnsweredNumbers, "utf-8", stNotifyCfg.pstuSubscribes[0].szNumber);
    		
    		Iterator<Map.Entry<String, ArrayList<Integer>>> it = inParam.mapPushList.entrySet().iterator();
    		int i = 0;
    		while (it.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = it.next();
				stNotifyCfg.pstuSubscribes[i].nCode = 0x158;
				JSONArray listArray = new JSONArray(entry.getValue());
				stNotifyCfg.pstuSubscribes[i].nChnNum = listArray.length();
				for (int j = 0; j < listArray.length(); j++) {
					try {
						stNotifyCfg.pstuSubscribes[i].nIndexs[j] = listArray.getInt(j);
					} catch (JSONException e) {
						LogHelper.d("push","\u7459\uff46\u703d\u7481\u3224\u69c4\u9428\u52ef\ufffd\u6c36\u4ebe\u9351\u6d2a\u654a",null);
						e.printStackTrace();
					}
				}
				i++;
			}
    		
    		Integer stuErr = new Integer(0);
    		Integer stuRes = new Integer(0);
    		bRet = INetSDK.SetMobilePushNotifyCfg(hLoginID, stNotifyCfg, stuErr, stuRes, 5000);
    		
    		if (!bRet) {
				LogHelper.d("push","SetMobilePushNotifyCfg failed",null);
			}
    	}
		return bRet;
    }
    

    /**
     * Deletes the push-notify config. Version 1 identifies it by register ID alone, and every
     * other version uses the register ID plus the app ID. Returns the SDK's success flag and logs
     * on failure.
     */
    public boolean stopNewPushAlarm(long hLoginID, IN_PushAlarmStop inParam){
		boolean bRet = false;
		if(inParam.nProtocolVersion == 1){
			NET_MOBILE_PUSH_NOTIFY_DEL stInCfg = new NET_MOBILE_PUSH_NOTIFY_DEL();
			StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stInCfg.szRegisterID);
			NET_OUT_DELETECFG stOutCfg = new NET_OUT_DELETECFG();
			bRet = INetSDK.DelMobilePushNotify(hLoginID, stInCfg, stOutCfg, 5000);
		} else {
			NET_MOBILE_PUSH_NOTIFY_CFG_DEL stInCfg = new NET_MOBILE_PUSH_NOTIFY_CFG_DEL();
			StringUtility.StringToByteArray(inParam.strRegisterID, "utf-8", stInCfg.szRegisterID);
			StringUtility.StringToByteArray(inParam.strAppID, "utf-8", stInCfg.szAppID);
			NET_OUT_DELETECFG stOutCfg = new NET_OUT_DELETECFG();
			bRet = INetSDK.DelMobilePushNotifyCfg(hLoginID, stInCfg, stOutCfg, 5000);
		}
		
		if(!bRet){
			LogHelper.d("push","DeleteDevConfig failed",null);
		} 
    	return bRet;
    }

}
