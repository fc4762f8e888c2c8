package com.mm.Component.Login;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.Component.Log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device logins of the app, by device id. A login stays cached and is handed out again while
 * its address and account stay the same. logout and logoutAllDevice end logins; a device that
 * drops the connection leaves the cache by itself.
 * Listeners hear of each real login, each logout and each disconnect.
 */
public class LoginManager implements CB_fDisConnect {
    private static LoginManager sInstance;
    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();
    private final Map<String, Object> mLocks = new HashMap<String, Object>();
    private final List<ILoginListener> mListeners = new CopyOnWriteArrayList<ILoginListener>();

    private static class Entry {
        LoginHandle handle;
        String address;
        int port;
        String user;
        String passWord;
    }

    private LoginManager() {
        INetSDK.Init(this);
    }

    public static synchronized LoginManager instance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void attachListener(ILoginListener listener) {
        mListeners.add(listener);
    }

    private Object lockOf(String deviceId) {
        synchronized (mLocks) {
            Object lock = mLocks.get(deviceId);
            if (lock == null) {
                lock = new Object();
                mLocks.put(deviceId, lock);
            }
            return lock;
        }
    }

    /**
     * The cached login of the device when it went to the same address with the same account,
     * else a new login (an old one is logged out first). A failed login has handle 0 and the
     * SDK's error code.
     */
    public LoginHandle login(String deviceId, String address, int port, String user, String passWord, int specCap) {
        synchronized (lockOf(deviceId)) {
            Entry entry;
            synchronized (mEntries) {
                entry = mEntries.get(deviceId);
            }
            if (entry != null) {
                if (Objects.equals(entry.address, address) && entry.port == port && Objects.equals(entry.user, user)
                        && Objects.equals(entry.passWord, passWord)) {
                    return entry.handle;
                }
                logout(deviceId);
            }
            NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
            long handle = INetSDK.LoginEx2(address, port, user, passWord, specCap, null, deviceInfo, 0);
            LoginHandle result = new LoginHandle();
            result.deviceId = deviceId;
            if (handle == 0) {
                result.errorCode = INetSDK.GetLastError();
                result.byLeftLogTimes = deviceInfo.byLeftLogTimes;
                Logger.i("LoginManager", "login failed: " + deviceId + " " + result.errorCode);
                return result;
            }
            result.handle = handle;
            result.channelNumber = deviceInfo.nChanNum;
            result.alarmInNumber = deviceInfo.nAlarmInPortNum;
            result.alarmOutNumber = deviceInfo.nAlarmOutPortNum;
            result.dvrType = deviceInfo.nDVRType;
            entry = new Entry();
            entry.handle = result;
            entry.address = address;
            entry.port = port;
            entry.user = user;
            entry.passWord = passWord;
            synchronized (mEntries) {
                mEntries.put(deviceId, entry);
            }
            Logger.i("LoginManager", "login: " + deviceId + " " + address + ":" + port);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.deviceId = deviceId;
            loginInfo.devicePort = port;
            for (ILoginListener listener : mListeners) {
                listener.onDeviceRealLogin(loginInfo, result, deviceId);
            }
            return result;
        }
    }

    /**
     * The caller is done with the device's login. The login stays cached for the next caller
     * until logout, logoutAllDevice or a disconnect ends it.
     */
    public void release(String deviceId) {
    }

    public void logout(String deviceId) {
        Entry entry;
        synchronized (mEntries) {
            entry = mEntries.remove(deviceId);
        }
        if (entry != null) {
            for (ILoginListener listener : mListeners) {
                listener.onBeforeLogout(deviceId);
            }
            INetSDK.Logout(entry.handle.handle);
            Logger.i("LoginManager", "logout: " + deviceId);
        }
    }

    public void logoutAllDevice() {
        List<String> deviceIds;
        synchronized (mEntries) {
            deviceIds = new ArrayList<String>(mEntries.keySet());
        }
        for (String deviceId : deviceIds) {
            logout(deviceId);
        }
    }

    /**
     * The SDK lost a login: it leaves the cache and the listeners hear which device it was.
     */
    @Override
    public void invoke(long loginHandle, String ip, int port) {
        String deviceId = null;
        synchronized (mEntries) {
            for (Map.Entry<String, Entry> entry : mEntries.entrySet()) {
                if (entry.getValue().handle.handle == loginHandle) {
                    deviceId = entry.getKey();
                }
            }
            if (deviceId != null) {
                mEntries.remove(deviceId);
            }
        }
        if (deviceId != null) {
            for (ILoginListener listener : mListeners) {
                listener.onDisConnect(ip, port, deviceId);
            }
        }
    }
}
