package com.mm.buss.init;

import android.os.AsyncTask;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.CFG_CLOUD_UPGRADE;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.logic.utility.StringUtility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sets the cloud-upgrade options (look for new firmware, install it by itself) of a just
 * initialised LAN device. execute(mac, user, password): the device is found on the LAN by its MAC
 * address and logged in to with the new account. The listener gets 20000 or the SDK's error.
 */
public class DeviceAccessSettingTask extends AsyncTask<String, Integer, Integer> {
    public static final int RESULT_OK = 20000;
    public static final String CFG_CMD_CLOUDUPGRADE = "CloudUpgrade";
    private static final int DEVICE_PORT = 37777;

    private final boolean mAutoCheck;
    private final boolean mAutoUpgrade;
    private final DeviceAccessSettingListener mListener;

    public DeviceAccessSettingTask(boolean autoCheck, boolean autoUpgrade, DeviceAccessSettingListener listener) {
        mAutoCheck = autoCheck;
        mAutoUpgrade = autoUpgrade;
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String ip = searchIp(params[0]);
        if (ip == null) {
            return INetSDK.GetLastError();
        }
        Integer error = new Integer(0);
        long loginId = INetSDK.LoginEx2(ip, DEVICE_PORT, params[1], params[2], 0, null, new NET_DEVICEINFO_Ex(), error);
        if (loginId == 0) {
            return INetSDK.GetLastError();
        }
        CFG_CLOUD_UPGRADE upgrade = new CFG_CLOUD_UPGRADE();
        upgrade.bAutoCheck = mAutoCheck;
        upgrade.bAutoUpgrade = mAutoUpgrade;
        int result = ConfigTask.setConfig(loginId, -1, CFG_CMD_CLOUDUPGRADE, upgrade);
        INetSDK.Logout(loginId);
        return result == 0 ? RESULT_OK : result;
    }

    /** The IP address of the LAN device with this MAC, or null when none answers in 5 seconds. */
    private String searchIp(final String mac) {
        final String[] ip = new String[1];
        final CountDownLatch found = new CountDownLatch(1);
        long search = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX info) {
                if (StringUtility.byteArray2String(info.szMac).trim().equalsIgnoreCase(mac)) {
                    ip[0] = StringUtility.byteArray2String(info.szIP);
                    found.countDown();
                }
            }
        });
        try {
            found.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (search != 0) {
            INetSDK.StopSearchDevices(search);
        }
        return ip[0];
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.onDevicesAccessSettingCallback(result);
        }
    }
}
