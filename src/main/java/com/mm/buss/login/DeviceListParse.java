/*
 * Turns the JSON answers of the account servers into device lists, an email address or a result
 * code. Every method parses through parseAnswer, which yields null for a missing or malformed
 * answer. parseListStr builds Device objects, and parseRemoteDeviceListStr reuses it and copies
 * each device into a DeviceEntity. A missing or malformed answer becomes -1 or an empty string
 * rather than an exception.
 */
package com.mm.buss.login;

import com.mm.db.Device;
import com.mm.db.entity.DeviceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answers of the account servers ({"code":0,...}, see INameSolution).
 */
public class DeviceListParse {
    private static DeviceListParse sInstance;

    public static synchronized DeviceListParse instance() {
        if (sInstance == null) {
            sInstance = new DeviceListParse();
        }
        return sInstance;
    }

    /**
     * The account's devices, as login type deviceAccountType. 0 ok, 1 the account has none,
     * -1 no answer, 2 the account refused the login.
     */
    public int parseListStr(String str, List<Device> deviceList, int deviceAccountType) {
        JSONObject answer = parseAnswer(str);
        if (answer == null) {
            return -1;
        }
        JSONArray devices = answer.optJSONArray("devices");
        // optInt gives 0 when code is absent, so an answer with a devices array and no code counts
        // as accepted.
        if (answer.optInt("code") != 0 || devices == null) {
            return 2;
        }
        for (int i = 0; i < devices.length(); i++) {
            JSONObject object = devices.optJSONObject(i);
            Device device = new Device();
            device.setDeviceName(object.optString("name"));
            // The sn field is kept in the ip slot of Device; parseRemoteDeviceListStr reads it
            // back from there as the SN.
            device.setIp(object.optString("sn"));
            device.setPort(object.optString("port"));
            device.setUserName(object.optString("user"));
            device.setPassWord(object.optString("password"));
            device.setDeviceType(deviceAccountType);
            // Devices are appended to the caller's list; nothing already in it is removed.
            deviceList.add(device);
        }
        // An empty array gives 1, so a caller can tell an account with no devices from a refused
        // or missing answer.
        return devices.length() == 0 ? 1 : 0;
    }

    public int parseRemoteDeviceListStr(String str, List<DeviceEntity> deviceList, int deviceAccountType) {
        List<Device> devices = new ArrayList<Device>();
        // Devices are parsed only for results 0 and 1; for -1 and 2 parseListStr returns before
        // the loop and nothing is added.
        int result = parseListStr(str, devices, deviceAccountType);
        for (Device found : devices) {
            DeviceEntity device = new DeviceEntity();
            device.setDeviceName(found.getDeviceName());
            device.setSN(found.getIp());
            device.setPort(found.getPort());
            device.setUserName(found.getUserName());
            device.setPassWord(found.getPassWord());
            device.setDeviceType(deviceAccountType);
            deviceList.add(device);
        }
        return result;
    }

    /**
     * The server's answer, or null when there is none.
     */
    private JSONObject parseAnswer(String str) {
        if (str == null) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return null;
        }
    }

    public String parseEmailAddr(String str) {
        JSONObject answer = parseAnswer(str);
        // Gives an empty string both when there is no answer and when the answer has no email
        // field.
        return answer == null ? "" : answer.optString("email");
    }

    /**
     * 0 done, else the server's code (ErrorHelper.getInstaonAddError / getInstaonDeleteError);
     * no answer gives -1.
     */
    public int parseAddDeleteDevRes(String str) {
        JSONObject answer = parseAnswer(str);
        // An answer without a code field also gives -1, the same as no answer.
        return answer == null ? -1 : answer.optInt("code", -1);
    }
}
