/*
 * Builds device-side push subscription requests and keeps a few push flags in shared preferences.
 * The map builders turn stored channel and push records, or fixed intercom entries, into a map
 * from event type to channel numbers. The start methods wrap that map in an IN_PushAlarm together
 * with the registration token, API key, server addresses and validity period, and pass it to
 * PushConfigServer for a logged-in device. The stop methods send an IN_PushAlarmStop that carries
 * the token. The preference helpers track a colon-separated list of device IDs and a one-time
 * notice flag, and a single shared instance is reached through instance().
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushHelper {

    /**
     * Event type keys that the door maps add with a null channel list; they are not in PUSHTYPE,
     * so getPushMap never emits them.
     */
    public static final String PUSH_TYPE_IGNORE_INVITE = "IgnoreInvite";
    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
    private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
    /**
     * Read once from OEMConfig when the class loads, and sent as the strDeveloperEmail field of
     * every start request.
     */
    private static final String APIKEY = OEMConfig.instance().getApiKey();
    /**
     * All PushHelper preferences, including the per-device values read by getPeriodDay, live in
     * this one private preference file.
     */
    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PRETIME = "time";
    private static final String PREKEY = "dm_registration";
    /**
     * Holds device IDs as a colon-joined string such as 3:7:12; an absent key and an empty string
     * mean different things to getRePushDeviceID.
     */
    private static final String PREREPUSHDID = "repush_devid";
    private static final String PRENOTICEREPUSH = "notice_repush";
    private static PushHelper pushHelper;

    private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
    private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
    private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
    private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
    private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
    private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";

    /**
     * Default server fields; startPushAlarm and startPushAlarmCfg replace both with the vendor
     * address when the device lacks the fourth capability flag.
     */
    private static final String PUSH_SERVER_ADDRESS_MAIN = "https://fcm.googleapis.com/fcm/send";
    private static final String PUSH_SERVER_ADDRESS = "https://fcm.googleapis.com/fcm/send";
    private static final String PUSH_SERVER_DAHUA_ADDRESS = "https://fcm-push.vendor.example/fcm/send";
    
    /**
     * Order matters: getPushMap treats indexes 0 to 3 as per-channel types and indexes 4 to 6, the
     * storage types, as device-wide types with a null channel list.
     */
    private static final String[] PUSHTYPE = {PUSH_TYPE_VIDEO_MOTION,
        PUSH_TYPE_VIDEO_BLIND,
        PUSH_TYPE_ALARM_LOCAL,
        PUSH_TYPE_NOANSWER_CALL,
        PUSH_TYPE_STORAGE_NOT_EXIST,
        PUSH_TYPE_STORAGE_LOW_SPACE,
        PUSH_TYPE_STORAGE_FAILURE,
    		};
    private Event mEvent = new Event(false);

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls still produce a
     * single object.
     */
    public static synchronized PushHelper instance() {
        if (pushHelper == null) {
            pushHelper = new PushHelper();
        }
        return pushHelper;
    }

    /**
     * The context argument is not used; the token comes from the Firebase instance ID.
     */
    public String getRegisterID(Context context) {
    	return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * 是否取消订阅后为第一次认证
     */
    public boolean isNoticeRePush(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // Returns true until setHasNoticedRePush has stored false in this preference file.
        return preference.getBoolean(PRENOTICEREPUSH, true);
    }

    /**
     * 提示过取消订阅，修改标识
     */
    public void setHasNoticedRePush(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(PRENOTICEREPUSH, false);
        editor.commit();
    }

    /**
     * 获取未停止推送Did
     */
    public ArrayList<Integer> getRePushDeviceID(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        // A null result means the key was never written; an empty string, written by set or
        // update, yields an empty list instead, so callers can tell the two cases apart.
        String deviceIDs = preference.getString(PREREPUSHDID, null);
        ArrayList<Integer> DIDs;
        if (deviceIDs == null) {
            DIDs = null;
        } else if (deviceIDs.equals("")) {
            DIDs = new ArrayList<Integer>();
        } else {
            DIDs = new ArrayList<Integer>();
            // Example: "3:7:12" splits into [3, 7, 12]; a non-numeric part makes parseInt throw
            // NumberFormatException to the caller.
            String[] str = deviceIDs.split(":");
            for (int i = 0; i < str.length; i++) {
                DIDs.add(Integer.parseInt(str[i]));
            }
        }
        return DIDs;
    }

    /**
     * 更新停止推送Did
     */
    public void updateRePushDeviceID(Context context, ArrayList<Integer> hasPushedDid) {
        // Null or empty input leaves the stored list unchanged.
        if (hasPushedDid != null && !hasPushedDid.isEmpty()) {
            SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            try {
                String deviceIDs = preference.getString(PREREPUSHDID, null);
                // When no list was stored yet, the key is initialised to the empty string rather
                // than filtered, so the next read returns an empty list.
                if (deviceIDs == null) {
                    editor.putString(PREREPUSHDID, "");
                    editor.commit();
                } else {
                    StringBuffer sb = new StringBuffer();
                    // Re-reads and parses the same key; a parse failure lands in the catch below
                    // and resets the list to empty.
                    ArrayList<Integer> allPushDid = getRePushDeviceID(context);
                    if (allPushDid != null) {
                        // Removes by Integer equality, e.g. stored [3, 7, 12] minus [7] leaves [3,
                        // 12], which is saved as "3:12".
                        allPushDid.removeAll(hasPushedDid);
                        for (Integer did : allPushDid) {
                            sb.append(did).append(":");
                        }
                        // Drops the trailing colon; if every ID was removed the buffer is empty,
                        // substring(0, -1) throws, and the catch stores the empty string instead.
                        deviceIDs = sb.substring(0, sb.length() - 1);
                        editor.putString(PREREPUSHDID, deviceIDs);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                editor.putString(PREREPUSHDID, "");
                editor.commit();
            }
        }
    }

    /**
     * 设置停止推送DID
     */
    public void setRePushDeviceID(Context context, ArrayList<Integer> rePushedDids) {

        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Null or empty input stores the empty string, which reads back as an empty list, not
        // null.
        if (rePushedDids == null || rePushedDids.isEmpty()) {
            editor.putString(PREREPUSHDID, "");
            editor.commit();
        } else {
            StringBuffer sb = new StringBuffer();
            for (Integer did : rePushedDids) {
                sb.append(did).append(":");
            }
            // Example: [5, 9] builds "5:9:" and the trailing colon is cut to give "5:9".
            String pushDids = sb.substring(0, sb.length() - 1);
            editor.putString(PREREPUSHDID, pushDids);
            editor.commit();
        }
    }

    /**
     * Builds the event-type map for one device from its stored channels and push items; types with
     * no matching push item are left out of the map.
     */
    public HashMap<String, ArrayList<Integer>> getPushMap(int devID) {
        List<Channel> channlist = ChannelManager.instance().getChannelsByDid(devID);
        List<PushItem> pushlist = PushManager.instance().getPushItemsByDid(devID);
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();

        for (int j = 0; j < PUSHTYPE.length; j++) {
            // Indexes 4 to 6 are storage events: one matching push item is enough to put the type
            // with a null list, so no channel list is sent for it.
            if (j > 3) {
                for (PushItem item : pushlist) {
                    if (item.getType().equals(PUSHTYPE[j])) {
                        pushMap.put(PUSHTYPE[j], null);
                        break;
                    }
                }
            } else {
                ArrayList<Integer> channel = new ArrayList<Integer>();
                for (PushItem item : pushlist) {
                    if (item.getType().equals(PUSHTYPE[j])) {
                        for (Channel chan : channlist) {
                            // Push items store channel record IDs, so each is translated to a
                            // channel number; e.g. a VideoMotion item with channel ID 17 and a
                            // channel record with ID 17 and number 2 give VideoMotion -> [2].
                            if (chan.getId() == item.getChannelId()) {
                                channel.add(chan.getNum());
                            }
                        }
                    }
                }
                // A per-channel type whose items match no channel record is omitted rather than
                // mapped to an empty list.
                if (channel.size() > 0) {
                    pushMap.put(PUSHTYPE[j], channel);
                }
            }
        }
        // Logging only: the empty list that replaces null is local and does not change the
        // returned map.
        for (Map.Entry<String, ArrayList<Integer>> entry : pushMap.entrySet()) {
            String pushType = entry.getKey();
            ArrayList<Integer> pushmap = entry.getValue();
            if (pushmap == null) {
                pushmap = new ArrayList<Integer>();
            }
            Log.d("PushHelper", "pushType:" + pushType + ":" + pushmap.toString());
        }

        return pushMap;
    }

    /**
     * Intercom map with a single CallNoAnswered entry on channel 0.
     */
    public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channel = new ArrayList<Integer>();
        channel.add(0);
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, channel);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap() {
        HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap();
        // Null values mark types sent without a channel list, as the storage types are in
        // getPushMap.
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);
        pushMap.put(PUSH_TYPE_IGNORE_INVITE, null);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getVTOPushMap(String roomNo) {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channel = new ArrayList<Integer>();
        // roomNo must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException.
        channel.add(Integer.parseInt(roomNo));
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, channel);
        return pushMap;
    }

    /**
     * Unlike the no-argument version, this one does not add IgnoreInvite.
     */
    public HashMap<String, ArrayList<Integer>> getDoorPushMap(String roomNo) {
        HashMap<String, ArrayList<Integer>> pushMap = getVTOPushMap(roomNo);
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);
        return pushMap;
    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap2(String roomNo) {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channel = new ArrayList<Integer>();
        channel.add(Integer.parseInt(roomNo));
        pushMap.put(PUSH_TYPE_CALL_NOANSWERED, channel);
        // Both keys share the same list object, so changing one value changes the other.
        pushMap.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, channel);
        return pushMap;
    }

    /**
     * Subscribes the device with protocol version 1 and uses the capabilities from getCaps to
     * choose between the notification add/delete calls and the plain start call, as traced below;
     * returns true on success.
     */
    public boolean startPushAlarm(long nLoginID, String registerID, long registerTime, HashMap<String, ArrayList<Integer>> pushlist, String uid, String devname) {

        IN_PushAlarm pushAlarm = new IN_PushAlarm();
        boolean result = false;
        pushAlarm.nProtocolVersion = 1;
        pushAlarm.strRegisterId = registerID;
        pushAlarm.strDeveloperEmail = APIKEY;
        pushAlarm.strDeveloperPassword = null;
        pushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        pushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        pushAlarm.nPeriodOfValidity = registerTime;
        pushAlarm.mapPushList = pushlist;
        pushAlarm.strDevID = uid;
        pushAlarm.strDevName = devname;

        // getCaps is indexed up to 3, so it must return at least four flags; the log line records
        // them with stage marker 1 and the last SDK error.
        boolean[] rs = PushConfigServer.instance().getCaps(nLoginID);
        LogHelper.i("info", "1" + "-" + rs[0] + "-" + rs[1] + "-" + rs[2] + "-" + rs[3] + "-" + INetSDK.GetLastError(), null);

        // A device without the fourth flag gets the vendor address in both the main and the
        // secondary field.
        if (!rs[3]) {
            //推送地址设置为厂商地址
            pushAlarm.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
            pushAlarm.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
        }

        // An empty map with the third flag deletes the notification config and returns that
        // result; without the flag it falls through to the generic start call below.
        if (pushlist.isEmpty()) {
            if (rs[2]) {
                boolean r = PushConfigServer.instance().delNotification(nLoginID, pushAlarm);
                LogHelper.i("info", "4" + "-" + r + "-" + INetSDK.GetLastError(), null);
                return r;
            }
        } else {
            // A non-empty map with the first two flags enables push and then adds the
            // notification; if enabling fails it returns false without adding, and other flag
            // combinations fall through.
            if (rs[0] && rs[1]) {
                boolean r = PushConfigServer.instance().enablePush(nLoginID, true);
                LogHelper.i("info", "2" + "-" + r + "-" + INetSDK.GetLastError(), null);
                if (r) {
                    r = PushConfigServer.instance().addNotification(nLoginID, pushAlarm);
                    LogHelper.i("info", "3" + "-" + r + "-" + INetSDK.GetLastError(), null);
                    return r;
                }
                return false;
            }
        }
        // Fallback path: the SDK call returns 0 for success, and any other value maps to false.
        int nRet = PushConfigServer.instance().startPushAlarm(nLoginID, pushAlarm);
        if (nRet == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Protocol version 2 request keyed by a config name made of token, plus sign and app ID, e.g.
     * token abc and app x give abc+x. It applies the same address override as startPushAlarm but
     * only ever makes the generic start call.
     */
    public boolean startPushAlarmCfg(long nLoginID, String registerID, String appId, long registerTime, HashMap<String, ArrayList<Integer>> pushlist, String uid, String devname) {
        IN_PushAlarm pushAlarm = new IN_PushAlarm();
        boolean result = false;
        pushAlarm.strConfigName = registerID + "+" + appId;
        pushAlarm.nProtocolVersion = 2;
        pushAlarm.strRegisterId = registerID;
        pushAlarm.strDeveloperEmail = APIKEY;
        pushAlarm.strDeveloperPassword = null;
        pushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        pushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        pushAlarm.nPeriodOfValidity = registerTime;
        pushAlarm.mapPushList = pushlist;
        pushAlarm.strDevID = uid;
        pushAlarm.strDevName = devname;
        pushAlarm.strAppID = appId;
        pushAlarm.strNoAnsweredNumbers = "";
        boolean[] rs = PushConfigServer.instance().getCaps(nLoginID);
        LogHelper.i("info", "1" + "-" + rs[0] + "-" + rs[1] + "-" + rs[2] + "-" + rs[3] + "-" + INetSDK.GetLastError(), null);

        if (!rs[3]) {
            //推送地址设置为厂商地址
            pushAlarm.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
            pushAlarm.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
        }
        int nRet = PushConfigServer.instance().startPushAlarm(nLoginID, pushAlarm);
        if (nRet == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public boolean startJPushAlarm(long nLoginID, String registerID, long registerTime, HashMap<String, ArrayList<Integer>> pushlist, String uid, String devname) {
        // These locals shadow the class address constants, so this protocol version 3 request
        // never uses them and makes no capability check.
        String PUSH_SERVER_ADDRESS = "https://api.jpush.cn/v3/push";
        String PUSH_SERVER_ADDRESS_MAIN = "https://api.jpush.cn/v3/push";
        IN_PushAlarm pushAlarm = new IN_PushAlarm();
        boolean result = false;
        pushAlarm.nProtocolVersion = 3;
        pushAlarm.strRegisterId = registerID;
        pushAlarm.strDeveloperEmail = APIKEY;
        pushAlarm.strDeveloperPassword = null;
        pushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        pushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        pushAlarm.nPeriodOfValidity = registerTime;
        pushAlarm.mapPushList = pushlist;
        pushAlarm.strDevID = uid;
        pushAlarm.strDevName = devname;
        int nRet = PushConfigServer.instance().startPushAlarm(nLoginID, pushAlarm);
        if (nRet == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Same fields as startPushAlarmCfg, but the config name joins token and app ID with no
     * separator. It makes no capability check or address override and returns the boolean from
     * startNewPushAlarm directly.
     */
    public boolean startNewPushAlarmCfg(long nLoginID, String registerID, String appId, long registerTime, HashMap<String, ArrayList<Integer>> pushlist, String uid, String devname) {
        IN_PushAlarm pushAlarm = new IN_PushAlarm();
        boolean result = false;
        pushAlarm.strConfigName = registerID + appId;
        pushAlarm.nProtocolVersion = 2;
        pushAlarm.strRegisterId = registerID;
        pushAlarm.strDeveloperEmail = APIKEY;
        pushAlarm.strDeveloperPassword = null;
        pushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        pushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        pushAlarm.nPeriodOfValidity = registerTime;
        pushAlarm.mapPushList = pushlist;
        pushAlarm.strDevID = uid;
        pushAlarm.strDevName = devname;
        pushAlarm.strAppID = appId;
        pushAlarm.strNoAnsweredNumbers = "";

        result = PushConfigServer.instance().startNewPushAlarm(nLoginID, pushAlarm);

        return result;
    }

    /**
     * Unsubscribes by registration token only; no protocol version or app ID is set on the
     * request, and an SDK result of 0 means success.
     */
    public boolean stopPushAlarm(long nLoginID, String registerID) {
        LogHelper.d("c2DM", "取消订阅，registerID:" + registerID, null);

        IN_PushAlarmStop pushStop = new IN_PushAlarmStop();
        boolean result = false;
        pushStop.strRegisterID = registerID;

        int nRet = PushConfigServer.instance().stopPushAlarm(nLoginID, pushStop);
        if (nRet == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Version 2 unsubscribe that also carries the app ID, matching the config-based start methods.
     */
    public boolean stopPushAlarmCfg(long nLoginID, String APPID, String registerID) {
        LogHelper.d("c2DM", "取消订阅，registerID:" + registerID, null);
        IN_PushAlarmStop pushStop = new IN_PushAlarmStop();
        boolean result = false;
        pushStop.nProtocolVersion = 2;
        pushStop.strRegisterID = registerID;
        pushStop.strAppID = APPID;
        int nRet = PushConfigServer.instance().stopPushAlarm(nLoginID, pushStop);
        if (nRet == 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Reads a per-device value stored under the device ID as a decimal string; a missing or empty
     * value gives 0, and a non-numeric one makes parseInt throw.
     */
    public int getPeriodDay(Context context, int devID) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String str = preference.getString(String.valueOf(devID), null);
        if ((str == null) || (str.equals(""))) {
            return 0;
        }
        int day = Integer.parseInt(str);
        return day;
    }
}
