// Stand-in for the device SDK (com.company.NetSDK): a plain in-memory replacement for the devices; not the maker's code.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION implements Serializable {
    public int emServerType;
    public int nPeriodOfValidity;
    public byte[] szRegisterID = new byte[512];
    public byte[] szAuthServerAddr = new byte[256];
    public int nAuthServerPort;
    public byte[] szPushServerAddr = new byte[256];
    public int nPushServerPort;
    public byte[] szDevName = new byte[128];
    public byte[] szDevID = new byte[64];
    public int emPushGatewayType;
    public byte[] szAppID = new byte[256];
    public byte[] szUser = new byte[128];
    public NET_PUSH_SERVER_INFO stuPushServerMain = new NET_PUSH_SERVER_INFO();
    public NET_PUSH_SUBSCRIBE[] pstuSubscribes;

    /** Room for nCount subscriptions; the first one always exists. */
    public NET_IN_ADD_MOBILE_PUSHER_NOTIFICATION(int nCount) {
        pstuSubscribes = INetSDK.newArray(NET_PUSH_SUBSCRIBE.class, Math.max(nCount, 1));
    }
}
