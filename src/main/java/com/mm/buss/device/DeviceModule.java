/*
 * Turns a device list into a QR code string and back. Encoding maps each Device to JSON, collects
 * them in a JSON array, compresses the UTF-8 bytes through StringUtility and Base64-encodes the
 * result. Both parse methods undo these steps in reverse order and add each device not yet stored
 * through DeviceManager, giving it one default-named channel. A single shared instance is created
 * lazily by instance().
 */
package com.mm.buss.device;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.Base64;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModule {
    /**
     * Shared instance, null until the first instance() call.
     */
    private static DeviceModule mModule = null;

    private DeviceModule() {

    }

    public static DeviceModule instance() {
        if (mModule == null) {
            mModule = new DeviceModule();
        }
        return mModule;
    }

    /**
     * 根据设备列表生成二维码结果
     */
    public String creatQRCodeString(ArrayList<Device> devices) {
        // Returns null for an empty list, and also when compression or encoding fails.
        String result = null;
        if (devices.isEmpty()) {
            return result;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            // Devices for which deviceToJsonObject returns null are left out. A JSONException
            // stops the loop but is only printed, so the string is still built from the devices
            // added before it.
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                JSONObject object = StringUtility.deviceToJsonObject(device);
                if (object != null) {
                    jsonArray.put(jsonArray.length(), object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsData = jsonArray.toString();
        LogHelper.d("zip", "压缩前的数据:" + jsData + ",长度：" + jsData.getBytes().length, null);

        try {
            byte[] zipData = StringUtility.compress(jsData.getBytes("utf-8"));//zip origin data
            result = Base64.encode(zipData);
            LogHelper.d("zip", "压缩后的数据：" + result + ",长度：" + result.getBytes().length, null);
            // The logged ratio is the encoded length over the JSON length times 100; a 1000-byte
            // JSON array that encodes to 400 Base64 bytes logs 40.0%.
            LogHelper.d("zip", "压缩率：" + (result.getBytes().length * 1.0 / jsData.getBytes().length) * 100 + "%", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 解析二维码结果而添加设备
     */
    public List<Integer> parseQRResult(String result, int scanModuleType) {
        // Holds the database ids of newly added devices, plus -11 once for each device whose type
        // differs from scanModuleType. Such a device is still checked and may still be added, so
        // -11 and real ids can share the list.
        List<Integer> addSucDeviceids = new ArrayList<>();
        // Any failure, from a null input or bad Base64 to data or JSON that does not parse, ends
        // the loop and is only printed. Devices added before it stay added, and their ids are
        // still returned.
        try {
            LogHelper.d("zip", "解压缩前的数据:" + result + ",长度：" + result.getBytes().length, null);
            byte[] bytes = Base64.decode(result);
            byte[] jsData = StringUtility.decompress(bytes);
            String jsonString = new String(jsData, "utf-8");
            LogHelper.d("zip", "解压缩后的数据:" + jsonString + ",长度：" + jsonString.getBytes().length, null);

            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Device device = StringUtility.jsonToDevice(object);
                if (device != null) {
                    if (device != null && scanModuleType != device.getType()) {
                        addSucDeviceids.add(-11);
                    }
                    // For device types 1 and 2 the stored-device check is made first with the IP
                    // upper-cased, and a match skips the device. Otherwise the IP is checked again
                    // as given, so for these types a match in either form counts as existing.
                    if ((device.getDeviceType() == 1 || device.getDeviceType() == 2)
                            && DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp().toUpperCase(), String.valueOf(device.getPort()), device.getType())) {
                        continue;
                    }
                    if (!DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp(), String.valueOf(device.getPort()), device.getType())) {
                        device.setChannelCount(1);
                        DeviceManager.instance().addDevice(device);
                        // A type 1 device is read back by UID as a DoorDevice and stored again
                        // with subscribe set to 0.
                        if (device.getType() == 1) {
                            DoorDevice doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
                            if (doorDevice != null) {
                                doorDevice.setSubscribe(0);
                                DeviceManager.instance().updateDevice(doorDevice);
                            }
                        }
                        // The current value of the "devices" sequence is taken as the new device's
                        // id. When it is -1 no channel row is inserted, yet -1 is still added to
                        // the result list.
                        int deviceId = DBHelper.instance().getSequence("devices");
                        if (deviceId != -1) {
                            ChannelManager.instance().insertChannelsByDid(deviceId, 1, OEMMoudle.instance().getDefaultChnName());
                        }
                        addSucDeviceids.add(deviceId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addSucDeviceids;
    }

    /**
     * Follows the same steps as parseQRResult, but the map separates outcomes: key 0 holds ids of
     * devices added now and key -1 holds ids of devices already stored. Key -11 appears, with an
     * empty list, when any device's type differs from scanModuleType. Both lists are put in the
     * map before parsing, so a failure part-way still leaves what was gathered.
     */
    public HashMap<Integer, List<Integer>> parseQRResultWithExists(String result, int scanModuleType) {
        HashMap<Integer, List<Integer>> resultList = new HashMap<>();
        List<Integer> addSucDeviceids = new ArrayList<>();
        List<Integer> addExistDeviceids = new ArrayList<>();
        resultList.put(0, addSucDeviceids);
        resultList.put(-1, addExistDeviceids);
        try {
            LogHelper.d("zip", "解压缩前的数据:" + result + ",长度：" + result.getBytes().length, null);
            byte[] bytes = Base64.decode(result);
            byte[] jsData = StringUtility.decompress(bytes);
            String jsonString = new String(jsData, "utf-8");
            LogHelper.d("zip", "解压缩后的数据:" + jsonString + ",长度：" + jsonString.getBytes().length, null);

            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Device device = StringUtility.jsonToDevice(object);
                if (device != null) {
                    if (device != null && scanModuleType != device.getType()) {
                        resultList.put(-11, new ArrayList<Integer>());
                    }
                    if ((device.getDeviceType() == 1 || device.getDeviceType() == 2)
                            && DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp().toUpperCase(), String.valueOf(device.getPort()), device.getType())) {
                        // The id recorded for an existing device comes from the parsed Device
                        // object, not from the stored record it matched.
                        addExistDeviceids.add(device.getId());
                        continue;
                    }
                    if (DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp(), String.valueOf(device.getPort()), device.getType())) {
                        addExistDeviceids.add(device.getId());
                    } else {
                        device.setChannelCount(1);
                        DeviceManager.instance().addDevice(device);
                        if (device.getType() == 1) {
                            DoorDevice doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
                            if (doorDevice != null) {
                                doorDevice.setSubscribe(0);
                                DeviceManager.instance().updateDevice(doorDevice);
                            }
                        }
                        int deviceId = DBHelper.instance().getSequence("devices");
                        if (deviceId != -1) {
                            ChannelManager.instance().insertChannelsByDid(deviceId, 1, OEMMoudle.instance().getDefaultChnName());
                        }
                        addSucDeviceids.add(deviceId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }
}
