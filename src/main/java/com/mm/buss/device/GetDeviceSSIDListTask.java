/*
 * Reads the list of wireless access points a device can see. On a background thread it logs in
 * through NetSDK on port 25001, sends query 25 with "*" in the SSID field and logs out. It then
 * hands a code and the query output to the listener on the UI thread.
 */
package com.mm.buss.device;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;

public class GetDeviceSSIDListTask extends AsyncTask<String, Integer, Integer> {
    private GetDeviceSSIDListener mListener;
    private String  mIP;
    private String  mUserName;
    private String  mPassword;
    /**
     * Stays null unless the query succeeds, so the listener receives null whenever the code is
     * nonzero.
     */
    private NET_OUT_WLAN_ACCESSPOINT mSSIDS;

    public GetDeviceSSIDListTask(GetDeviceSSIDListener listener, String ip, String userName, String password) {
        mListener = listener;
        mIP = ip;
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        //登录设备
        long loginhandle = INetSDK.LoginEx2(mIP, 25001, mUserName, mPassword, 20, null,new NET_DEVICEINFO_Ex(),-1);
        NET_IN_WLAN_ACCESSPOINT in = null;
        // A zero handle means login failed; the SDK's last error is returned, and no query or
        // logout is made.
        if (loginhandle == 0) {
            return INetSDK.GetLastError();
        }
        else{
            in = new NET_IN_WLAN_ACCESSPOINT();
            String ssid = "*";
            System.arraycopy(ssid.getBytes(),0,in.szSSID, 0, ssid.getBytes().length);
        }
        NET_OUT_WLAN_ACCESSPOINT out = new NET_OUT_WLAN_ACCESSPOINT();
        // 25: 查询无线接入点
        boolean bRet = INetSDK.QueryDevInfo(loginhandle,25,in,out,null,5000);
        // The error is read before Logout so that the logout call cannot replace it as the SDK's
        // last error.
        int error = bRet ? 0 : INetSDK.GetLastError();
        INetSDK.Logout(loginhandle);
        if(bRet){
            // An empty list is handed on too, so the list screen can offer to search again.
            mSSIDS = out;
        }
        else{
            return error;
        }
        // 0 means success; any other code is a NetSDK error number.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (mListener != null) {
            mListener.onGetDeviceSSIDResult(integer, mSSIDS);
        }
    }

    public interface GetDeviceSSIDListener {
        void onGetDeviceSSIDResult(int result, NET_OUT_WLAN_ACCESSPOINT ssids);
    }
}
