// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's calls, answered by in-memory devices: one device per address (ip or serial number)
 * and port, whose account and counts come from device.properties beside this class. A device
 * keeps what is set on it (configs by command and channel, structures by type, push
 * subscriptions) and gives it back; what was never set comes back as the default structure.
 */
public final class INetSDK {
    /** Error codes, as the app's ErrorHelper reads them. */
    static final int NET_SYSTEM_ERROR = 0x80000001;
    static final int NET_INVALID_HANDLE = 0x80000004;
    static final int NET_ILLEGAL_PARAM = 0x80000007;
    static final int NET_INSUFFICIENT_BUFFER = 0x80000016;
    static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    static final int NET_ERROR_NOT_SUPPORTED = 0x8000004F;
    static final int NET_ERROR_PASSWORD_WRONG = 0x80000096;

    /** Length of one record file that a record query answers with. */
    static final int RECORD_SECONDS = 600;
    static final String PUSH_CONFIG = "MobilePushNotification";

    private static final Properties SETTINGS = new Properties();
    private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
    private static final Map<Long, Device> LOGINS = new HashMap<Long, Device>();
    private static final Map<Long, long[]> FINDS = new HashMap<Long, long[]>();
    private static final Map<Long, AtomicBoolean> DOWNLOADS = new HashMap<Long, AtomicBoolean>();
    private static long nextHandle = 1;
    private static volatile int lastError;
    private static CB_fDisConnect disConnect;
    private static CB_fMessageCallBack message;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    static {
        InputStream in = INetSDK.class.getResourceAsStream("device.properties");
        try {
            SETTINGS.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private INetSDK() {
    }

    /** One device: its account, and what the app has set on it. */
    static final class Device {
        final String address;
        final int port;
        String user = SETTINGS.getProperty("user");
        String password = SETTINGS.getProperty("password");
        /** 1 while the device still waits for its first account, 2 once it has one. */
        byte initStatus = 2;
        final Map<String, Object> structures = learnedParts();
        final Map<String, String> configs = new HashMap<String, String>();
        final JSONObject webConfigs = new JSONObject();

        Device(String address, int port) {
            this.address = address;
            this.port = port;
            user = SETTINGS.getProperty("user." + address, user);
            password = SETTINGS.getProperty("password." + address, password);
        }
    }

    // ---- start, login, callbacks ----

    public static synchronized boolean Init(CB_fDisConnect cbDisConnect) {
        disConnect = cbDisConnect;
        return true;
    }

    public static synchronized void Cleanup() {
        LOGINS.clear();
        FINDS.clear();
        for (AtomicBoolean cancel : DOWNLOADS.values()) {
            cancel.set(true);
        }
        DOWNLOADS.clear();
        disConnect = null;
        message = null;
    }

    public static synchronized void SetDVRMessCallBack(CB_fMessageCallBack cbMessage) {
        message = cbMessage;
    }

    public static int GetLastError() {
        return lastError;
    }

    public static synchronized long LoginEx2(String pchDVRIP, int wDVRPort, String pchUserName, String pchPassword,
                                             int nSpecCap, Object pCapParam, NET_DEVICEINFO_Ex lpDeviceInfo, Integer error) {
        Device device = device(pchDVRIP, wDVRPort);
        if (device.user == null || !device.user.equals(pchUserName) || !device.password.equals(pchPassword)) {
            setInt(error, NET_LOGIN_ERROR_PASSWORD);
            return fail(NET_LOGIN_ERROR_PASSWORD);
        }
        if (lpDeviceInfo != null) {
            lpDeviceInfo.nChanNum = setting("channels");
            lpDeviceInfo.nAlarmInPortNum = setting("alarmIn");
            lpDeviceInfo.nAlarmOutPortNum = setting("alarmOut");
            lpDeviceInfo.nDVRType = setting("devType");
        }
        setInt(error, 0);
        long handle = nextHandle++;
        LOGINS.put(handle, device);
        return handle;
    }

    public static synchronized boolean Logout(long lLoginID) {
        return LOGINS.remove(lLoginID) != null || refuse(NET_INVALID_HANDLE);
    }

    /**
     * In this stub only the login is checked and emType and value are ignored, so any live login
     * gets true; the SDK applies the chosen local mode.
     */
    public static synchronized boolean SetLocalMode(long lLoginID, int emType, int value) {
        return login(lLoginID) != null;
    }

    /**
     * In this stub only the login is checked and emType and value are ignored; the SDK sets the
     * chosen mode on the device.
     */
    public static synchronized boolean SetDeviceMode(long lLoginID, int emType, int value) {
        return login(lLoginID) != null;
    }

    // ---- states and structures ----

    /**
     * Version (15), alarm-in count (80) and disks (2) come from the settings; any other type is the structure last
     * handed in.
     */
    public static synchronized boolean QueryDevState(long lLoginID, int nType, Object pBuf, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        if (nType == 5490) {
            // a door station's lock count
            ((NET_ACCESS_CONTROL_COUNT) pBuf).nCount = Integer.parseInt(
                    SETTINGS.getProperty("doors." + device.address, SETTINGS.getProperty("doors")));
        } else if (nType == 15) {
            SDKDEV_VERSION_INFO info = (SDKDEV_VERSION_INFO) pBuf;
            putString(SETTINGS.getProperty("devTypeName"), info.szDevType);
            putString(SETTINGS.getProperty("softwareVersion"), info.szSoftWareVersion);
        } else if (nType == 80) {
            ((NET_ALARM_CHANNEL_COUNT) pBuf).nLocalAlarmIn = setting("alarmIn");
        } else if (nType == 2) {
            giveBack(disks(device), pBuf);
        } else {
            giveBack(device.structures.get(pBuf.getClass().getName()), pBuf);
        }
        return true;
    }

    /** The device's disks of the settings (total:used MB and type each, all active), as formats have left them. */
    private static SDK_HARDDISK_STATE disks(Device device) {
        SDK_HARDDISK_STATE disks = (SDK_HARDDISK_STATE) device.structures.get(SDK_HARDDISK_STATE.class.getName());
        if (disks == null) {
            String[] sizes = SETTINGS.getProperty("disks").split(",");
            disks = new SDK_HARDDISK_STATE();
            disks.dwDiskNum = sizes.length;
            for (int i = 0; i < sizes.length; i++) {
                SDK_DEV_DISKSTATE disk = disks.stDisks[i];
                String[] values = sizes[i].split(":");
                disk.bDiskNum = (byte) i;
                disk.dwStatus = 1 | Integer.parseInt(values[2]) << 4;
                disk.dwVolume = Integer.parseInt(values[0]);
                disk.dwFreeSpace = disk.dwVolume - Integer.parseInt(values[1]);
            }
            device.structures.put(SDK_HARDDISK_STATE.class.getName(), disks);
        }
        return disks;
    }

    public static synchronized boolean QuerySystemInfo(long lLoginID, int nSystemType, Object pSysInfoBuffer, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        if (nSystemType == 257) {
            // whether the device offers a zero channel
            ((SDK_MULTIPLAY_EN) pSysInfoBuffer).nEnable =
                    Boolean.parseBoolean(SETTINGS.getProperty("zeroChannel." + device.address)) ? 1 : 0;
        } else {
            giveBack(device.structures.get(pSysInfoBuffer.getClass().getName()), pSysInfoBuffer);
        }
        return true;
    }

    /**
     * Type 25 lists the Wi-Fi networks of the settings whose name matches the asked one ("*" for all), 31 the keys of
     * the asked smart lock.
     */
    public static synchronized boolean QueryDevInfo(long lLoginID, int nQueryType, Object pInBuf, Object pOutBuf,
                                                    Object pReserved, int nWaitTime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        if (nQueryType == 25) {
            String ssid = text(((NET_IN_WLAN_ACCESSPOINT) pInBuf).szSSID);
            NET_OUT_WLAN_ACCESSPOINT out = (NET_OUT_WLAN_ACCESSPOINT) pOutBuf;
            out.nCount = 0;
            for (String network : SETTINGS.getProperty("wifi").split(",")) {
                String[] parts = network.split(":");
                if ((ssid.equals("*") || ssid.equals(parts[0])) && out.nCount < out.stuInfo.length) {
                    NET_WLAN_ACCESSPOINT_INFO info = out.stuInfo[out.nCount++];
                    putString(parts[0], info.szSSID);
                    info.nAuthMode = Integer.parseInt(parts[1]);
                    info.nEncrAlgr = Integer.parseInt(parts[2]);
                }
            }
        } else if (nQueryType == 31) {
            ((NET_OUT_GET_SMART_LOCK_REGISTER_INFO) pOutBuf).stuRegisterInfo = (NET_SMART_LOCK_REGISTER_INFO[]) copy(
                    lockKeys(device, text(((NET_IN_GET_SMART_LOCK_REGISTER_INFO) pInBuf).szSerialNumber)));
        } else {
            giveBack(device.structures.get(pOutBuf.getClass().getName()), pOutBuf);
        }
        return true;
    }

    /** The keys of the settings (lock.keys.<serial>) registered on this smart lock, as renames have left them. */
    private static NET_SMART_LOCK_REGISTER_INFO[] lockKeys(Device device, String serial) {
        String kept = key("lock." + serial, -1);
        NET_SMART_LOCK_REGISTER_INFO[] keys = (NET_SMART_LOCK_REGISTER_INFO[]) device.structures.get(kept);
        if (keys == null) {
            String setting = SETTINGS.getProperty("lock.keys." + serial);
            String[] values = setting == null ? new String[0] : setting.split(",");
            keys = new NET_SMART_LOCK_REGISTER_INFO[values.length];
            for (int i = 0; i < values.length; i++) {
                String[] parts = values[i].split(":");
                keys[i] = new NET_SMART_LOCK_REGISTER_INFO();
                keys[i].emType = Integer.parseInt(parts[0]);
                putString(parts[1], keys[i].szUserID);
                putString(parts[2], keys[i].szName);
            }
            device.structures.put(kept, keys);
        }
        return keys;
    }

    /**
     * Type 1 counts the alarm inputs, any other type the alarm outputs; each given state gets its index and what
     * IOControl last set for it.
     */
    public static synchronized boolean QueryIOControlState(long lLoginID, int emType, Object[] pState, Integer nIOCount,
                                                           int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        int count = setting(emType == 1 ? "alarmIn" : "alarmOut");
        Object[] kept = (Object[]) device.structures.get(key("IO", emType));
        for (int i = 0; pState != null && i < pState.length && i < count; i++) {
            if (kept != null && i < kept.length) {
                giveBack(kept[i], pState[i]);
            }
            if (pState[i] instanceof ALARM_CONTROL) {
                ((ALARM_CONTROL) pState[i]).index = (short) i;
            } else if (pState[i] instanceof TRIGGER_MODE_CONTROL) {
                ((TRIGGER_MODE_CONTROL) pState[i]).index = (short) i;
            }
        }
        setInt(nIOCount, count);
        return true;
    }

    /**
     * The device keeps each control structure by type; arming (265) also sets its CommGlobal config, deleting a
     * part (5487) takes it off the box's part lists, and a disk format (2) empties that disk.
     */
    public static synchronized boolean ControlDevice(long lLoginID, int emType, Object param, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        if (emType == 2) {
            DISKCTRL_PARAM disk = (DISKCTRL_PARAM) param;
            SDK_HARDDISK_STATE disks = disks(device);
            if (disk.ctrlType != 0 || disk.nDiskNo < 0 || disk.nDiskNo >= disks.dwDiskNum) {
                return refuse(NET_ILLEGAL_PARAM);
            }
            disks.stDisks[disk.nDiskNo].dwFreeSpace = disks.stDisks[disk.nDiskNo].dwVolume;
        }
        device.structures.put(param.getClass().getName(), copy(param));
        if (emType == 265) {
            String key = key("CommGlobal", -1);
            String packed = device.configs.get(key);
            CFG_COMMGLOBAL_INFO global = packed != null ? (CFG_COMMGLOBAL_INFO) unpack(packed)
                    : new CFG_COMMGLOBAL_INFO(setting("alarmIn"));
            CTRL_ARM_DISARM_PARAM_EX_IN in = ((CTRL_ARM_DISARM_PARAM_EX) param).stuIn;
            global.bEnable = in.emState == 1;
            // the config numbers scenes as arming does (1 outdoor, 2 home), but the custom scene (6) as 8
            global.emCurrentScene = in.emSceneMode == 6 ? 8 : in.emSceneMode;
            device.configs.put(key, pack(global));
        } else if (emType == 5487) {
            deletePart(device, text(((NET_CTRL_DELETE_CODEID) param).szSerialNumber));
        } else if (emType == 5489) {
            // names a key of a smart lock
            NET_CTRL_SET_SMART_LOCK_USERNAME name = (NET_CTRL_SET_SMART_LOCK_USERNAME) param;
            for (NET_SMART_LOCK_REGISTER_INFO key : lockKeys(device, text(name.szSerialNumber))) {
                if (text(key.szUserID).equals(text(name.szUserID))) {
                    key.szName = name.szName.clone();
                    return true;
                }
            }
            return refuse(NET_ILLEGAL_PARAM);
        }
        return true;
    }

    /**
     * The wireless parts of the settings (box.parts) that the device has learned, kept from its start as the
     * structures that answer QueryDevState 5484 (their count), 5485 (their codes) and 5486 (their states: each online).
     */
    private static Map<String, Object> learnedParts() {
        String[] parts = SETTINGS.getProperty("box.parts").split(",");
        NET_GET_CODEID_COUNT count = new NET_GET_CODEID_COUNT();
        count.nCodeIDCount = parts.length;
        NET_GET_CODEID_LIST codes = new NET_GET_CODEID_LIST(parts.length);
        NET_GET_WIRELESS_DEVICE_LIST learned = new NET_GET_WIRELESS_DEVICE_LIST(parts.length);
        learned.nRetCount = parts.length;
        for (int i = 0; i < parts.length; i++) {
            String[] values = parts[i].split(":");
            NET_CODEID_INFO code = codes.pstuCodeIDInfo[i];
            putString(values[0], code.szSerialNumber);
            code.emType = Integer.parseInt(values[1]);
            code.emSenseMethod = Integer.parseInt(values[2]);
            code.nChannel = Integer.parseInt(values[3]);
            code.bEnable = true;
            putString(values[0], learned.pstuDeviceInfo[i].szSerialNumber);
            learned.pstuDeviceInfo[i].emOnlineState = 2;
        }
        Map<String, Object> structures = new HashMap<String, Object>();
        structures.put(NET_GET_CODEID_COUNT.class.getName(), count);
        structures.put(NET_GET_CODEID_LIST.class.getName(), codes);
        structures.put(NET_GET_WIRELESS_DEVICE_LIST.class.getName(), learned);
        return structures;
    }

    /** Removes the part with this serial number from the box's code list (and its count) and its wireless list. */
    private static void deletePart(Device device, String serial) {
        NET_GET_CODEID_LIST codes = (NET_GET_CODEID_LIST) device.structures.get(NET_GET_CODEID_LIST.class.getName());
        if (codes != null) {
            List<NET_CODEID_INFO> left = new ArrayList<NET_CODEID_INFO>();
            for (NET_CODEID_INFO code : codes.pstuCodeIDInfo) {
                if (!text(code.szSerialNumber).equals(serial)) {
                    left.add(code);
                }
            }
            NET_GET_CODEID_COUNT count = (NET_GET_CODEID_COUNT) device.structures.get(NET_GET_CODEID_COUNT.class.getName());
            if (count != null) {
                count.nCodeIDCount -= codes.pstuCodeIDInfo.length - left.size();
            }
            codes.pstuCodeIDInfo = left.toArray(new NET_CODEID_INFO[0]);
        }
        NET_GET_WIRELESS_DEVICE_LIST learned =
                (NET_GET_WIRELESS_DEVICE_LIST) device.structures.get(NET_GET_WIRELESS_DEVICE_LIST.class.getName());
        if (learned != null) {
            List<NET_WIRELESS_DEVICE_INFO> left = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
            for (int i = 0; i < learned.nRetCount && i < learned.pstuDeviceInfo.length; i++) {
                if (!text(learned.pstuDeviceInfo[i].szSerialNumber).equals(serial)) {
                    left.add(learned.pstuDeviceInfo[i]);
                }
            }
            learned.nRetCount = left.size();
            learned.pstuDeviceInfo = left.toArray(new NET_WIRELESS_DEVICE_INFO[0]);
        }
    }

    /**
     * In this stub nothing moves: only the login and the channel are checked, and the channel must
     * be at least 0 and below the channels setting, while the command, its parameters and dwStop
     * are ignored. The SDK sends the pan-tilt-zoom command to the device's camera.
     */
    public static synchronized boolean SDKPTZControl(long lLoginID, int nChannelID, int dwPTZCommand, byte param1,
                                                     byte param2, byte param3, boolean dwStop) {
        return channel(lLoginID, nChannelID) != null;
    }

    /**
     * In this stub only the login and channel are checked, as in SDKPTZControl, and the command
     * and its parameters are ignored; the SDK sends the command to the device.
     */
    public static synchronized boolean SDKPTZControlEx(long lLoginID, int nChannelID, int dwPTZCommand, byte param1,
                                                       byte param2, int param3, boolean dwStop) {
        return channel(lLoginID, nChannelID) != null;
    }

    /**
     * In this stub only the login and channel are checked and nSubChannel is ignored; the SDK asks
     * the device to start its stream with a key frame.
     */
    public static synchronized boolean MakeKeyFrame(long lLoginID, int nChannelID, int nSubChannel) {
        return channel(lLoginID, nChannelID) != null;
    }

    /** Keeps the states set for an IO kind (2 alarm outputs, 3 their trigger modes) for QueryIOControlState. */
    public static synchronized boolean IOControl(long lLoginID, int emType, Object[] pState, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        device.structures.put(key("IO", emType), copy(pState));
        return true;
    }

    /** Changes the password of the device's account; a wrong user or old password is refused. */
    public static synchronized boolean ModifyUserPassword(long lLoginID, String szUserName, String szOldPassword,
                                                          String szNewPassword, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        if (!device.user.equals(szUserName) || !device.password.equals(szOldPassword)) {
            return refuse(NET_ERROR_PASSWORD_WRONG);
        }
        device.password = szNewPassword;
        return true;
    }

    /** Whether the user holds the named right: the device's one account is its administrator and holds them all. */
    public static synchronized boolean QueryUserRight(long lLoginID, String szUserName, String szRight,
                                                      boolean[] pbHasRight, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        pbHasRight[0] = device.user.equals(szUserName);
        return true;
    }

    // ---- door stations' calls ----

    /** A call's states, as NET_VTP_CALL_STATE_INFO.emCallState reports them; the app stops its talk on 1 (ended). */
    public static final int VTP_CALL_ENDED = 1;
    public static final int VTP_CALL_RINGING = 2;
    public static final int VTP_CALL_ANSWERED = 3;

    /** A call of a station: its state, the channel it was answered to, and the login and callback that answered it. */
    private static final class Call {
        int state = VTP_CALL_RINGING;
        String target;
        long login;
        CB_fVTPCallStateCallBack callState;
    }

    /** The calls of each station (address:port), by call id. */
    private static final Map<String, Map<String, Call>> CALLS = new HashMap<String, Map<String, Call>>();

    private static Call call(String address, int port, String callId) {
        Map<String, Call> calls = CALLS.get(address + ":" + port);
        return calls != null ? calls.get(callId) : null;
    }

    /**
     * Answers the station's ringing call with this id, to the target channel where one is given; the station then
     * reports the call's states to cbCallState.
     */
    public static synchronized boolean AnswerVTPCall(long lLoginID, byte[] szCallID, String szTargetID,
                                                     CB_fVTPCallStateCallBack cbCallState) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        Call call = call(device.address, device.port, text(szCallID));
        if (call == null || call.state != VTP_CALL_RINGING) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        call.state = VTP_CALL_ANSWERED;
        call.target = szTargetID;
        call.login = lLoginID;
        call.callState = cbCallState;
        return true;
    }

    /** Ends the call with this id on the station. */
    public static synchronized boolean HangUpVTPCall(long lLoginID, byte[] szCallID) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        Call call = call(device.address, device.port, text(szCallID));
        if (call == null) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        call.state = VTP_CALL_ENDED;
        return true;
    }

    /** The station's side, not SDK calls: a visitor calls from the station; the call rings under its id. */
    public static synchronized void stationCalls(String address, int port, String callId) {
        String key = address + ":" + port;
        if (!CALLS.containsKey(key)) {
            CALLS.put(key, new HashMap<String, Call>());
        }
        CALLS.get(key).put(callId, new Call());
    }

    /**
     * The station ends the call. One that the app answered reports the state ended to its callback, and message
     * 12291 (call ended by the station) with the answering login to the message callback.
     */
    public static void stationHangsUp(String address, int port, String callId) {
        Call call;
        int was;
        CB_fMessageCallBack messages;
        synchronized (INetSDK.class) {
            call = call(address, port, callId);
            was = call != null ? call.state : VTP_CALL_ENDED;
            if (call != null) {
                call.state = VTP_CALL_ENDED;
            }
            messages = message;
        }
        if (was != VTP_CALL_ANSWERED) {
            return;
        }
        if (call.callState != null) {
            NET_VTP_CALL_STATE_INFO info = new NET_VTP_CALL_STATE_INFO();
            info.emCallState = VTP_CALL_ENDED;
            call.callState.invoke(call.login, info);
        }
        if (messages != null) {
            messages.invoke(12291, call.login, null, address, port);
        }
    }

    /** The state of the station's call, -1 for a call it does not know. */
    public static synchronized int stationCallState(String address, int port, String callId) {
        Call call = call(address, port, callId);
        return call != null ? call.state : -1;
    }

    // ---- configs ----

    /** Structures set for this command and channel, else the defaults (command 1 carries the device type). */
    public static synchronized boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpOutBuffer,
                                                    Integer error, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        Object[] set = (Object[]) device.structures.get(key(String.valueOf(dwCommand), lChannel));
        for (int i = 0; i < lpOutBuffer.length; i++) {
            if (set != null && i < set.length) {
                giveBack(set[i], lpOutBuffer[i]);
            } else if (lpOutBuffer[i] instanceof SDKDEV_SYSTEM_ATTR_CFG) {
                ((SDKDEV_SYSTEM_ATTR_CFG) lpOutBuffer[i]).byDevType = (byte) setting("devType");
            }
        }
        setInt(error, 0);
        return true;
    }

    /** A Wi-Fi network set (21) moves the device to that network, which ends its logins. */
    public static boolean SetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] lpInBuffer, int waittime) {
        List<Long> dropped = new ArrayList<Long>();
        Device device;
        CB_fDisConnect callback;
        synchronized (INetSDK.class) {
            device = login(lLoginID);
            if (device == null) {
                return false;
            }
            device.structures.put(key(String.valueOf(dwCommand), lChannel), copy(lpInBuffer));
            if (dwCommand == 21) {
                for (Iterator<Map.Entry<Long, Device>> it = LOGINS.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<Long, Device> entry = it.next();
                    if (entry.getValue() == device) {
                        dropped.add(entry.getKey());
                        it.remove();
                    }
                }
            }
            callback = disConnect;
        }
        for (long handle : dropped) {
            if (callback != null) {
                callback.invoke(handle, device.address, device.port);
            }
        }
        return true;
    }

    /** The packed text of the config last set for this name and channel; empty when never set. */
    public static synchronized boolean GetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szOutBuffer,
                                                       int dwOutBufferSize, Integer error, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        String packed = device.configs.get(key(szCommand, nChannelID));
        return putChars(packed == null ? "" : packed, szOutBuffer, dwOutBufferSize);
    }

    public static synchronized boolean SetNewDevConfig(long lLoginID, String szCommand, int nChannelID, char[] szInBuffer,
                                                       int dwInBufferSize, Integer error, Integer restart, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        device.configs.put(key(szCommand, nChannelID), chars(szInBuffer));
        setInt(error, 0);
        setInt(restart, 0);
        return true;
    }

    /**
     * Capabilities by name: the alarm caps (alarm.getAlarmCaps) tell whether the device has a flashlight (settings);
     * any other answers as its default structure.
     */
    public static synchronized boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID,
                                                          char[] szOutBuffer, int dwOutBufferSize, Integer error,
                                                          int waittime) {
        if (login(lLoginID) == null) {
            return false;
        }
        String caps = "";
        if (szCommand.equals("alarm.getAlarmCaps")) {
            CFG_CAP_ALARM_INFO alarm = new CFG_CAP_ALARM_INFO();
            alarm.bFlashLight = Boolean.parseBoolean(SETTINGS.getProperty("flashLight"));
            caps = pack(alarm);
        }
        return putChars(caps, szOutBuffer, dwOutBufferSize);
    }

    /** Fills pOutBuffer from the packed text; empty text leaves it as the default structure, with the device's defaults. */
    public static boolean ParseData(String szCommand, char[] szInBuffer, Object pOutBuffer, Object pReserved) {
        String packed = chars(szInBuffer);
        if (packed.isEmpty()) {
            putDefaults(pOutBuffer);
            return true;
        }
        Object config = unpack(packed);
        if (config.getClass() != pOutBuffer.getClass()) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        giveBack(config, pOutBuffer);
        return true;
    }

    /** A config never set: the motion grid's size, and plain encode settings on every stream. */
    private static void putDefaults(Object config) {
        if (config instanceof CFG_MOTION_INFO) {
            CFG_MOTION_INFO motion = (CFG_MOTION_INFO) config;
            motion.nMotionRow = setting("motion.rows");
            motion.nMotionCol = setting("motion.cols");
            for (CFG_MOTION_WINDOW window : motion.stuRegion) {
                window.nMotionRow = motion.nMotionRow;
                window.nMotionCol = motion.nMotionCol;
            }
        } else if (config instanceof CFG_ENCODE_INFO) {
            putDefaults(((CFG_ENCODE_INFO) config).stuMainStream, SETTINGS.getProperty("encode.main"));
            putDefaults(((CFG_ENCODE_INFO) config).stuExtraStream, SETTINGS.getProperty("encode.extra"));
        }
    }

    /** sizeAndRate is width:height:bit rate. */
    private static void putDefaults(CFG_VIDEOENC_OPT[] streams, String sizeAndRate) {
        String[] values = sizeAndRate.split(":");
        for (CFG_VIDEOENC_OPT stream : streams) {
            stream.bVideoEnable = true;
            stream.stuVideoFormat.emCompression = setting("encode.compression");
            stream.stuVideoFormat.nFrameRate = setting("encode.fps");
            stream.stuVideoFormat.nWidth = Integer.parseInt(values[0]);
            stream.stuVideoFormat.nHeight = Integer.parseInt(values[1]);
            stream.stuVideoFormat.nBitRate = Integer.parseInt(values[2]);
        }
    }

    public static boolean PacketData(String szCommand, Object lpInBuffer, char[] szOutBuffer, int dwOutBufferSize) {
        return putChars(pack(lpInBuffer), szOutBuffer, dwOutBufferSize);
    }

    // ---- records, files, downloads ----

    /**
     * Records of RECORD_SECONDS each that cover start..end on that channel. Asked for all types (0),
     * they take turns as normal, alarm and motion records; asked for one type, all are of it (pictures, 9, are .jpg).
     */
    public static synchronized boolean QueryRecordFile(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart,
                                                       NET_TIME tmEnd, String pchCardid, NET_RECORDFILE_INFO[] stFileInfo,
                                                       Integer nFileCount, int waittime, boolean bTime) {
        if (channel(lLoginID, nChannelId) == null) {
            return false;
        }
        long end = seconds(tmEnd);
        int count = 0;
        for (long start = seconds(tmStart) / RECORD_SECONDS * RECORD_SECONDS; start < end && count < stFileInfo.length;
             start += RECORD_SECONDS) {
            NET_RECORDFILE_INFO info = stFileInfo[count++];
            info.ch = nChannelId;
            info.starttime = time(start);
            info.endtime = time(start + RECORD_SECONDS);
            info.nRecordFileType = (byte) (nRecordFileType == 0 ? start / RECORD_SECONDS % 3 : nRecordFileType);
            info.size = RECORD_SECONDS;
            String name = "/record/" + nChannelId + "/" + start + (nRecordFileType == 9 ? ".jpg" : ".dav");
            name.getChars(0, name.length(), info.filename, 0);
        }
        setInt(nFileCount, count);
        return true;
    }

    /** A search for face pictures (the param's channel and time span); one picture per second. */
    public static synchronized long FindFileEx(long lLoginID, int emType, Object pQueryCondition, int waittime) {
        MEDIAFILE_FACE_DETECTION_PARAM param = (MEDIAFILE_FACE_DETECTION_PARAM) pQueryCondition;
        if (channel(lLoginID, param.nChannelID) == null) {
            return 0;
        }
        long handle = nextHandle++;
        FINDS.put(handle, new long[]{param.nChannelID, seconds(param.stuStartTime), seconds(param.stuEndTime)});
        return handle;
    }

    public static synchronized int FindNextFileEx(long lFindHandle, int emType, Object[] pMediaFileInfo, int waittime) {
        long[] find = FINDS.get(lFindHandle);
        if (find == null) {
            return fail(NET_INVALID_HANDLE);
        }
        int count = 0;
        for (; count < pMediaFileInfo.length && find[1] < find[2]; count++, find[1]++) {
            MEDIAFILE_FACE_DETECTION_INFO info = (MEDIAFILE_FACE_DETECTION_INFO) pMediaFileInfo[count];
            info.ch = (int) find[0];
            info.starttime = time(find[1]);
            info.endtime = time(find[1] + 1);
            info.nPicIndex = count;
            info.size = 1;
            putString("/picture/" + find[0] + "/" + find[1] + ".jpg", info.szFilePath);
        }
        return count;
    }

    public static synchronized boolean FindCloseEx(long lFindHandle) {
        return FINDS.remove(lFindHandle) != null;
    }

    public static long DownloadByRecordFile(long lLoginID, NET_RECORDFILE_INFO lpRecordFile, String sSavedFileName,
                                            final CB_fDownLoadPosCallBack cbDownLoadPos) {
        return download(lLoginID, lpRecordFile, sSavedFileName, cbDownLoadPos, null, null);
    }

    public static long DownloadByTimeEx2(long lLoginID, int nChannelId, int nRecordFileType, NET_TIME tmStart, NET_TIME tmEnd,
                                         String sSavedFileName, CB_fTimeDownLoadPosCallBack cbTimeDownLoadPos,
                                         CB_fDataCallBack fDownLoadDataCallBack, int scType, Object pReserved) {
        NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
        info.ch = nChannelId;
        info.nRecordFileType = (byte) nRecordFileType;
        info.starttime = tmStart;
        info.endtime = tmEnd;
        return download(lLoginID, info, sSavedFileName, null, cbTimeDownLoadPos, fDownLoadDataCallBack);
    }

    public static synchronized boolean StopDownload(long lFileHandle) {
        AtomicBoolean cancel = DOWNLOADS.remove(lFileHandle);
        if (cancel == null) {
            return refuse(NET_INVALID_HANDLE);
        }
        cancel.set(true);
        return true;
    }

    /**
     * Writes a small file describing the record, in four parts, or for a picture (a .jpg record) a small JPEG in one,
     * reporting progress and then -1 for done.
     */
    private static long download(long lLoginID, final NET_RECORDFILE_INFO info, String path, final CB_fDownLoadPosCallBack pos,
                                 final CB_fTimeDownLoadPosCallBack timePos, final CB_fDataCallBack data) {
        final long handle;
        final AtomicBoolean cancel = new AtomicBoolean();
        final OutputStream out;
        synchronized (INetSDK.class) {
            if (channel(lLoginID, info.ch) == null) {
                return 0;
            }
            try {
                out = new FileOutputStream(path);
            } catch (IOException e) {
                return fail(NET_SYSTEM_ERROR);
            }
            handle = nextHandle++;
            DOWNLOADS.put(handle, cancel);
        }
        boolean picture = chars(info.filename).endsWith(".jpg");
        final byte[] part = picture ? jpeg() : ("channel " + info.ch + " type " + info.nRecordFileType + " from "
                + time(info.starttime) + " to " + time(info.endtime) + "\n").getBytes(UTF_8);
        final int total = part.length * (picture ? 1 : 4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int done = part.length; done <= total && !cancel.get(); done += part.length) {
                        out.write(part);
                        if (data != null) {
                            data.invoke(handle, 0, part, part.length);
                        }
                        progress(done);
                    }
                    out.close();
                } catch (IOException e) {
                    cancel.set(true);
                }
                if (!cancel.get()) {
                    progress(-1);
                }
            }

            private void progress(int done) {
                if (pos != null) {
                    pos.invoke(handle, total, done);
                } else {
                    timePos.invoke(handle, total, done, 0, info);
                }
            }
        }, "download-" + handle).start();
        return handle;
    }

    /** Not an SDK call: a small grey JPEG, the stand-in for a picture the device took (and the player's frame). */
    public static byte[] jpeg() {
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    // ---- LAN search and first account ----

    /** Reports the one LAN device of the settings, with its initialisation state. */
    public static long StartSearchDevices(CB_fSearchDevicesCB cbSearchDevices) {
        // In this stub the callback runs once, on the calling thread, before the handle is
        // returned, and it reports only the one LAN device of the settings; the SDK reports
        // devices from its own thread as they answer the search.
        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
        long handle;
        synchronized (INetSDK.class) {
            info.byInitStatus = lanDevice().initStatus;
            handle = nextHandle++;
        }
        putString(SETTINGS.getProperty("lan.ip"), info.szIP);
        putString(SETTINGS.getProperty("lan.mac"), info.szMac);
        putString(SETTINGS.getProperty("lan.serial"), info.szSerialNo);
        cbSearchDevices.invoke(info);
        return handle;
    }

    /**
     * In this stub the handle is ignored and the answer is always true, because StartSearchDevices
     * has already reported its one device; the SDK stops the search that the handle names.
     */
    public static boolean StopSearchDevices(long lSearchHandle) {
        return true;
    }

    /** Gives the LAN device with this MAC address its first account. */
    public static synchronized boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn,
                                                      NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime,
                                                      String szLocalIp) {
        if (!SETTINGS.getProperty("lan.mac").equalsIgnoreCase(text(pInitAccountIn.szMac))) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        Device device = lanDevice();
        if (device.initStatus != 1) {
            return refuse(NET_ERROR_NOT_SUPPORTED);
        }
        device.user = text(pInitAccountIn.szUserName);
        device.password = text(pInitAccountIn.szPwd);
        device.initStatus = 2;
        return true;
    }

    /** The password rules of the LAN device with this MAC: 8 to 32 characters of at least two kinds. */
    public static synchronized boolean GetPwdSpecification(NET_IN_PWD_SPECI pPwdSpeciIn, NET_OUT_PWD_SPECI pPwdSpeciOut,
                                                           int nWaitTime, String szLocalIp) {
        if (!SETTINGS.getProperty("lan.mac").equalsIgnoreCase(text(pPwdSpeciIn.szMac))) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        pPwdSpeciOut.nMinPwdLen = 8;
        pPwdSpeciOut.nMaxPwdLen = 32;
        pPwdSpeciOut.nCombine = 2;
        putString("Lower,Upper,Number", pPwdSpeciOut.szType);
        putString("!@#$%^&*()_+-=", pPwdSpeciOut.szCharList);
        return true;
    }

    public static synchronized boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT pInitAccountIn,
                                                          NET_OUT_INIT_DEVICE_ACCOUNT pInitAccountOut, int nWaitTime,
                                                          String szLocalIp, String szDeviceIP) {
        if (!SETTINGS.getProperty("lan.ip").equals(szDeviceIP)) {
            return refuse(NET_ILLEGAL_PARAM);
        }
        return InitDevAccount(pInitAccountIn, pInitAccountOut, nWaitTime, szLocalIp);
    }

    // ---- push ----

    public static synchronized boolean GetMobilePusherCaps(long lLoginID, NET_IN_GET_MOBILE_PUSHER_CAPS pstInParam,
                                                           NET_OUT_GET_MOBILE_PUSHER_CAPS pstOutParam, int nWaitTime) {
        if (login(lLoginID) == null) {
            return false;
        }
        if (!Boolean.parseBoolean(SETTINGS.getProperty("mobilePusher"))) {
            return refuse(NET_ERROR_NOT_SUPPORTED);
        }
        pstOutParam.bEnablePush = true;
        pstOutParam.bAddNotification = true;
        pstOutParam.bDelNotification = true;
        pstOutParam.bSupportPriority = true;
        return true;
    }

    public static synchronized boolean EnablePushMobilePusher(long lLoginID, NET_IN_ENABLE_PUSH_MOBILE_PUSHER pstInParam,
                                                              NET_OUT_ENABLE_PUSH_MOBILE_PUSHER pstOutParam, int nWaitTime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        try {
            device.webConfigs.put("MobilePusher", new JSONObject().put("Enable", pstInParam.bEnablePush));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public static synchronized boolean AddMobilePusherNotification(long lLoginID, NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION in,
                                                                   NET_OUT_ADD_MOBILE_PUSHER_NOTIFICATION out, int nWaitTime) {
        return subscribe(lLoginID, in.szRegisterID, in.szAppID, in.szDevName, in.szDevID, in.nPeriodOfValidity,
                in.pstuSubscribes);
    }

    public static synchronized boolean SetMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY in, Integer error,
                                                           Integer restart, int nWaitTime) {
        return subscribe(lLoginID, in.szRegisterID, null, in.szDevName, in.szDevID, in.nPeriodOfValidity,
                in.pstuSubscribes);
    }

    public static synchronized boolean SetMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG in, Integer error,
                                                              Integer restart, int nWaitTime) {
        return subscribe(lLoginID, in.szRegisterID, in.szAppID, in.szDevName, in.szDevID, in.nPeriodOfValidity,
                in.pstuSubscribes);
    }

    public static synchronized boolean DelMobilePusherNotification(long lLoginID, NET_IN_DEL_MOBILE_PUSHER_NOTIFICATION in,
                                                                   NET_OUT_DEL_MOBILE_PUSHER_NOTIFICATION out, int nWaitTime) {
        return unsubscribe(lLoginID, in.szRegisterID);
    }

    public static synchronized boolean DelMobilePushNotify(long lLoginID, NET_MOBILE_PUSH_NOTIFY_DEL in,
                                                           NET_OUT_DELETECFG out, int nWaitTime) {
        return unsubscribe(lLoginID, in.szRegisterID);
    }

    public static synchronized boolean DelMobilePushNotifyCfg(long lLoginID, NET_MOBILE_PUSH_NOTIFY_CFG_DEL in,
                                                              NET_OUT_DELETECFG out, int nWaitTime) {
        return unsubscribe(lLoginID, in.szRegisterID);
    }

    /**
     * JSON requests {"method":..., "params":{"name":..., "channel":..., "table":...}}: configManager.setConfig keeps
     * the table (the MobilePushNotification table gains its entries, keyed by register id), getConfig answers
     * {"result":true,"params":{"table":...}}, deleteConfig drops the named config, or only the table's keys,
     * or for a name "X.key" that key of X. The answer is written to the out buffer, 0-terminated.
     */
    public static synchronized boolean TransmitInfoForWeb(long lLoginID, byte[] szInBuffer, byte[] szOutBuffer, int waittime) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        try {
            JSONObject request = new JSONObject(new String(szInBuffer, UTF_8).trim());
            String method = request.getString("method");
            JSONObject params = request.getJSONObject("params");
            String name = params.getString("name");
            JSONObject answer = new JSONObject();
            answer.put("id", request.opt("id"));
            if (method.endsWith(".setConfig")) {
                JSONObject table = params.getJSONObject("table");
                if (name.equals(PUSH_CONFIG)) {
                    JSONObject pushes = pushes(device);
                    for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        pushes.put(key, table.get(key));
                    }
                } else {
                    device.webConfigs.put(name, table);
                }
            } else if (method.endsWith(".getConfig")) {
                answer.put("params", new JSONObject().put("table", device.webConfigs.opt(name)));
            } else if (method.endsWith(".deleteConfig")) {
                int dot = name.indexOf('.');
                JSONObject table = device.webConfigs.optJSONObject(dot < 0 ? name : name.substring(0, dot));
                if (dot >= 0 && table != null) {
                    table.remove(name.substring(dot + 1));
                } else if (params.has("table") && table != null) {
                    for (Iterator<String> keys = params.getJSONObject("table").keys(); keys.hasNext(); ) {
                        table.remove(keys.next());
                    }
                } else {
                    device.webConfigs.remove(name);
                }
            } else {
                return refuse(NET_ERROR_NOT_SUPPORTED);
            }
            answer.put("result", true);
            byte[] reply = answer.toString().getBytes(UTF_8);
            if (reply.length >= szOutBuffer.length) {
                return refuse(NET_INSUFFICIENT_BUFFER);
            }
            System.arraycopy(reply, 0, szOutBuffer, 0, reply.length);
            szOutBuffer[reply.length] = 0;
            return true;
        } catch (JSONException | RuntimeException e) {
            return refuse(NET_ILLEGAL_PARAM);
        }
    }

    private static boolean subscribe(long lLoginID, byte[] registerId, byte[] appId, byte[] devName, byte[] devId,
                                     int period, NET_PUSH_SUBSCRIBE[] subscribes) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        try {
            JSONArray list = new JSONArray();
            for (NET_PUSH_SUBSCRIBE subscribe : subscribes) {
                String code = subscribe.nCode != 0 ? String.valueOf(subscribe.nCode) : text(subscribe.szCode);
                if (code.isEmpty()) {
                    continue;
                }
                JSONArray indexes = new JSONArray();
                for (int i = 0; i < subscribe.nChnNum; i++) {
                    indexes.put(subscribe.nIndexs[i]);
                }
                list.put(new JSONObject().put("Code", code).put("SubCode", text(subscribe.szSubCode))
                        .put("Number", text(subscribe.szNumber)).put("Indexs", indexes));
            }
            JSONObject entry = new JSONObject().put("PeriodOfValidity", period).put("DevName", text(devName))
                    .put("DevID", text(devId)).put("Subscribes", list);
            if (appId != null) {
                entry.put("AppID", text(appId));
            }
            pushes(device).put(text(registerId), entry);
            return true;
        } catch (JSONException e) {
            return refuse(NET_ILLEGAL_PARAM);
        }
    }

    private static boolean unsubscribe(long lLoginID, byte[] registerId) {
        Device device = login(lLoginID);
        if (device == null) {
            return false;
        }
        pushes(device).remove(text(registerId));
        return true;
    }

    private static JSONObject pushes(Device device) {
        JSONObject pushes = device.webConfigs.optJSONObject(PUSH_CONFIG);
        if (pushes == null) {
            pushes = new JSONObject();
            try {
                device.webConfigs.put(PUSH_CONFIG, pushes);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return pushes;
    }

    // ---- helpers ----

    private static Device device(String address, int port) {
        String key = address + ":" + port;
        Device device = DEVICES.get(key);
        if (device == null) {
            device = new Device(address, port);
            if (key.equals(SETTINGS.getProperty("lan.ip") + ":" + SETTINGS.getProperty("lan.port"))) {
                device.user = null;
                device.password = null;
                device.initStatus = 1;
            }
            DEVICES.put(key, device);
        }
        return device;
    }

    private static Device lanDevice() {
        return device(SETTINGS.getProperty("lan.ip"), setting("lan.port"));
    }

    private static Device login(long lLoginID) {
        Device device = LOGINS.get(lLoginID);
        if (device == null) {
            fail(NET_INVALID_HANDLE);
        }
        return device;
    }

    private static Device channel(long lLoginID, int channel) {
        Device device = login(lLoginID);
        if (device != null && (channel < 0 || channel >= setting("channels"))) {
            fail(NET_ILLEGAL_PARAM);
            return null;
        }
        return device;
    }

    /** Keeps the error for GetLastError; 0 is the failed handle or count. */
    private static int fail(int error) {
        lastError = error;
        return 0;
    }

    private static boolean refuse(int error) {
        fail(error);
        return false;
    }

    private static int setting(String key) {
        return Integer.parseInt(SETTINGS.getProperty(key));
    }

    private static String key(String command, int channel) {
        return command + "@" + channel;
    }

    /**
     * Sets an Integer that the caller made with new Integer(..) to be filled, as the native SDK does. A boxed
     * literal is the shared cached instance, which the caller does not read: it is left alone.
     */
    private static void setInt(Integer box, int value) {
        if (box == null || box == Integer.valueOf(box.intValue())) {
            return;
        }
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            unsafe.putInt(box, unsafe.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the public fields of a kept structure into the caller's one of the same type. */
    private static void giveBack(Object kept, Object out) {
        if (kept == null || kept.getClass() != out.getClass()) {
            return;
        }
        Object fresh = copy(kept);
        try {
            for (Field field : out.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.set(out, field.get(fresh));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copy(Object structure) {
        return unpack(pack(structure));
    }

    private static String pack(Object structure) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(structure);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object unpack(String packed) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(Base64.decode(packed, Base64.NO_WRAP))).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean putChars(String text, char[] buffer, int size) {
        if (text.length() >= Math.min(size, buffer.length)) {
            return refuse(NET_INSUFFICIENT_BUFFER);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return true;
    }

    private static String chars(char[] buffer) {
        int end = 0;
        while (end < buffer.length && buffer[end] != 0) {
            end++;
        }
        return new String(buffer, 0, end);
    }

    private static void putString(String text, byte[] field) {
        byte[] bytes = text.getBytes(UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length - 1));
    }

    private static String text(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, UTF_8);
    }

    /** Device times count as UTC here, only to step through them. */
    private static long seconds(NET_TIME time) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return calendar.getTimeInMillis() / 1000;
    }

    private static NET_TIME time(long seconds) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(seconds * 1000);
        NET_TIME time = new NET_TIME();
        time.dwYear = calendar.get(Calendar.YEAR);
        time.dwMonth = calendar.get(Calendar.MONTH) + 1;
        time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        time.dwMinute = calendar.get(Calendar.MINUTE);
        time.dwSecond = calendar.get(Calendar.SECOND);
        return time;
    }

    private static String time(NET_TIME time) {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", time.dwYear, time.dwMonth, time.dwDay,
                time.dwHour, time.dwMinute, time.dwSecond);
    }

    /** An array of n fresh structures, as the structures allocate their member arrays. */
    static <T> T[] newArray(Class<T> type, int n) {
        @SuppressWarnings("unchecked")
        T[] array = (T[]) Array.newInstance(type, n);
        try {
            for (int i = 0; i < n; i++) {
                array[i] = type.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return array;
    }

    /** Six time sections for each day of the week. */
    static CFG_TIME_SECTION[][] weekSections() {
        CFG_TIME_SECTION[][] week = new CFG_TIME_SECTION[7][];
        for (int i = 0; i < week.length; i++) {
            week[i] = newArray(CFG_TIME_SECTION.class, 6);
        }
        return week;
    }
}
