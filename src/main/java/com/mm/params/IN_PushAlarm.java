package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A device's alarm-push subscription: the phone's register id, the push servers, and the events
 * to push (key "Code" or "Code&SubCode", value the channel indexes).
 */
public class IN_PushAlarm {
    public int nProtocolVersion;
    public String strRegisterId;
    public String strAppID;
    public String strConfigName;
    public long nPeriodOfValidity;
    public String strDeveloperEmail;
    public String strDeveloperPassword;
    public String strAuthServerAddress;
    public int nAuthServerPort;
    public String strPushServerAddress;
    public int nPushServerPort;
    public String strPushServerAddressMain;
    public int nPushServerPortMain;
    public String strDevName;
    public String strDevID;
    public String strNoAnsweredNumbers;
    public HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();
}
