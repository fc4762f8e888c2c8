/*
 * Connects a device to a chosen Wi-Fi access point. In the background it logs in through NetSDK on
 * port 25001 and fills one SDKDEV_WLAN_INFO with the access point's SSID and encryption plus the
 * given password. It writes that as config 21, logs out, and reports 1 on success or -1 to the
 * listener on the UI thread.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_WLAN_INFO;

public class SetDeviceSSIDTask extends AsyncTask<String, Integer, Integer> {
    private SetDeviceSSIDListener mListener;
    private String  mIP;
    private String  mUserName;
    private String  mPassword;
    private NET_WLAN_ACCESSPOINT_INFO mWlanInfo;
    private String  mSSIDPWd;

    public SetDeviceSSIDTask(SetDeviceSSIDListener listener, String ip, String userName, String password,NET_WLAN_ACCESSPOINT_INFO wlanInfo,String ssidPwd) {
        mListener = listener;
        mIP = ip;
        mUserName = userName;
        mPassword = password;
        mWlanInfo = wlanInfo;
        mSSIDPWd = ssidPwd;
    }

    @Override
    protected Integer doInBackground(String... strings) {
       long loginhandle = INetSDK.LoginEx2(mIP, 25001, mUserName, mPassword, 20, null,new NET_DEVICEINFO_Ex(),-1);
        // A failed login is only logged; the config call below still runs with handle 0, and its
        // return value alone decides the result.
        if(loginhandle == 0){
            Log.i("nxw_loginerror1","" + INetSDK.GetLastError());

        }
        SDKDEV_WLAN_INFO[] stCfg =new SDKDEV_WLAN_INFO[1];
        stCfg[0] = new SDKDEV_WLAN_INFO();
        stCfg[0].nEncryption = mWlanInfo.nEncrAlgr;
        stCfg[0].byConnectedFlag = 1;
        // These sizes cap the input: SSID up to 36 bytes, password up to 32 bytes for key slot 0.
        // A longer SSID makes System.arraycopy throw IndexOutOfBoundsException, which is not
        // caught here. A longer password is cut to 32 bytes in key slot 0.
        stCfg[0].szSSID = new byte[36];
        // All four key slots are allocated at 32 bytes, but only slot 0 receives the password; the
        // others stay zero-filled.
        stCfg[0].szKeys[0] = new byte[32];
        stCfg[0].szKeys[1] = new byte[32];
        stCfg[0].szKeys[2] = new byte[32];
        stCfg[0].szKeys[3] = new byte[32];
        stCfg[0].szWPAKeys = new byte[128];

        System.arraycopy(mWlanInfo.szSSID,0,stCfg[0].szSSID, 0, mWlanInfo.szSSID.length);
        System.arraycopy(mSSIDPWd.getBytes(),0,stCfg[0].szKeys[0], 0, Math.min(mSSIDPWd.getBytes().length, stCfg[0].szKeys[0].length));
        // The WPA key copy has no cap, so a password over 128 bytes throws
        // IndexOutOfBoundsException. For a 40-byte password, key slot 0 holds its first 32 bytes
        // while the WPA field holds all 40.
        System.arraycopy(mSSIDPWd.getBytes(),0,stCfg[0].szWPAKeys, 0, mSSIDPWd.getBytes().length);
        // 21: 无线网络配置
        boolean bRet = INetSDK.SetDevConfig(loginhandle,21, -1,stCfg,5000);
        // Logout is skipped when login returned 0, since no session was opened.
        if(loginhandle != 0){
            INetSDK.Logout(loginhandle);
        }
        // Only success or failure is reported; no NetSDK error code reaches the listener.
        if(!bRet){
            return -1;
        }
        else
            return 1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.onSetDeviceSSIDResult(integer);
        }
    }

    public interface SetDeviceSSIDListener {
        void onSetDeviceSSIDResult(int result);
    }
}
