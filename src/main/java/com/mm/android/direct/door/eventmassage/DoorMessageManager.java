/*
 * Stores door push messages in the private SharedPreferences file "door_pushMessages" and turns
 * them into DoorMessageBean objects. Each message value is a "::"-separated record: id, message,
 * event type, device id, call id, target, date-time and a final read flag (0 unread, other numbers
 * read). The "first" and "last" entries are not messages, and the loops that parse or remove all
 * entries skip them. Writes go through an Editor and commit. Device names are looked up in
 * DeviceManager each time a record is parsed.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoorMessageManager {

    private DoorMessageManager() {
    }

    private static DoorMessageManager mManager;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized DoorMessageManager instance() {
        if (null == mManager) {
            mManager = new DoorMessageManager();
        }

        return mManager;
    }

    /**
     * Builds a fresh list on every call. The bean's key is the preference key, not record field 0.
     * Fields 3 and 7 must parse as integers, and a device id unknown to DeviceManager yields an
     * empty name.
     */
    public List<DoorMessageBean> getMassages(Context context) {
        List<DoorMessageBean> massages = new ArrayList<DoorMessageBean>();
        String msg = null;
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        Map<String, String> pushMap = (Map<String, String>) sharePref.getAll();
        Iterator<Map.Entry<String,String>> it = pushMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            // These two keys are skipped here and in clearAllMessage and deleteMsgsByDeviceId.
            if(entry.getKey().equals("first") || entry.getKey().equals("last")) continue;
            msg = entry.getValue();
            String[] pushMsg = msg.split("::");
            String message = pushMsg[1];
            String eventType = pushMsg[2];
            int deviceId = Integer.valueOf(pushMsg[3]);
            String callID = pushMsg[4];
            String target = pushMsg[5];
            String dateTime = pushMsg[6];
            boolean isRead;
            // A flag of 0 gives false, and any other number gives true; e.g. "...::1" and "...::2"
            // both read as true.
            if(0 == Integer.valueOf(pushMsg[7]))
                isRead = false;
            else
                isRead = true;
            DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(deviceId);
            String deviceName = (device == null ? "" : device.getDeviceName());

            DoorMessageBean doorMassageBean = new DoorMessageBean();
            doorMassageBean.mMessageKey = entry.getKey();
            doorMassageBean.mMessage = message;
            doorMassageBean.mEventType = eventType;
            doorMassageBean.mDeviceId = deviceId;
            doorMassageBean.mCallID = callID;
            doorMassageBean.mTarget = target;
            doorMassageBean.mDateTime = dateTime;
            doorMassageBean.mIsRead = isRead;
            doorMassageBean.mDeviceName = deviceName;
            massages.add(doorMassageBean);
        }
        // Sorted before returning, so callers always get the newest-first order described at sort.
        sort(massages);
        return massages;
    }

    
    /**
     * Bubble sort, descending by the key parsed as an int. Keys "3", "10", "7" end as 10, 7, 3;
     * compared as strings, "3" would come before "10". Every message key must parse as an int.
     */
    private void sort(List<DoorMessageBean> list) {
        //MessageKey maxmum goes first！
        DoorMessageBean tempBean;
        for(int i = 0; i < list.size(); i++){  
            for(int j = 0; j < list.size() - i - 1; j++){  
                if(Integer.parseInt(list.get(j).mMessageKey) < Integer.parseInt(list.get(j+1).mMessageKey)){  
                    tempBean = list.get(j);  
                    list.set(j, list.get(j + 1));  
                    list.set(j + 1,tempBean);  
                }  
            }  
        }  
    }

    /**
     * All removals are queued on one Editor and applied by a single commit.
     */
    public void clearAllMessage(Context context) {
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        Map<String, String> pushMap = (Map<String, String>) sharePref.getAll();
        Iterator<Map.Entry<String,String>> it = pushMap.entrySet().iterator();
        SharedPreferences.Editor editor = sharePref.edit();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            if(entry.getKey().equals("first") || entry.getKey().equals("last")) continue;            
            editor.remove(entry.getKey());
        }
        editor.commit();
    }

    /**
     * Removes a single entry by its preference key; a key that is not stored leaves the file
     * unchanged.
     */
    public void deleteMessageByKey(Context context, String key) {
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Synchronized on the shared instance. Each record's field 3 is compared with deviceId, and
     * all matches are removed in one commit.
     */
    public synchronized void deleteMsgsByDeviceId(Context context, int deviceId) {
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        Map<String, String> pushMap = (Map<String, String>) sharePref.getAll();
        Iterator<Map.Entry<String,String>> it = pushMap.entrySet().iterator();
        SharedPreferences.Editor editor = sharePref.edit();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            if(entry.getKey().equals("first") || entry.getKey().equals("last")) continue;
            String msg = entry.getValue();  
            String[] pushMsg = msg.split("::");
            int id = Integer.parseInt(pushMsg[3]);
            if(id == deviceId) {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
    }
    
    //设置成已读消息
    public void readMessageByKey(Context context,String key) {
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        Map<String, String> pushMap = (Map<String, String>) sharePref.getAll();
        Iterator<Map.Entry<String,String>> it = pushMap.entrySet().iterator();
        SharedPreferences.Editor editor = sharePref.edit();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            if(!entry.getKey().equals(key)) continue;
            String msg = entry.getValue();
            // Replaces everything after the last "::" with 1; e.g. "5::hi::alarm::2::c::t::d::0"
            // becomes "5::hi::alarm::2::c::t::d::1". If the key is not found, nothing is written.
            String strMsg = msg.substring(0, msg.lastIndexOf("::")) + "::1";
            editor.putString(key, strMsg);
            editor.commit();
            break;
        }
    }
    
    //设置成未读消息
    public void unreadMessageByKey(Context context,String key) {
        SharedPreferences sharePref = context.getSharedPreferences("door_pushMessages",
                Context.MODE_PRIVATE);
        Map<String, String> pushMap = (Map<String, String>) sharePref.getAll();
        Iterator<Map.Entry<String,String>> it = pushMap.entrySet().iterator();
        SharedPreferences.Editor editor = sharePref.edit();
        while (it.hasNext()) {
            Map.Entry<String,String> entry = it.next();
            if(!entry.getKey().equals(key)) continue;
            String msg = entry.getValue();
            // Same rewrite as readMessageByKey but with a final 0, marking the entry unread.
            String strMsg = msg.substring(0, msg.lastIndexOf("::")) + "::0";
            editor.putString(key, strMsg);
            editor.commit();
            break;
        }
    }
    
    /**
     * Parses one record string with the same field layout as getMassages. Here the key comes from
     * field 0, so it matches getMassages only if field 0 equals the record's preference key.
     */
    public DoorMessageBean getDoorMessageBean(String msg) {
        DoorMessageBean doorMassageBean = null;
        String[] pushMsg = msg.split("::");
        String messageId = pushMsg[0];
        String message = pushMsg[1];
        String eventType = pushMsg[2];
        int deviceId = Integer.valueOf(pushMsg[3]);
        String callID = pushMsg[4];
        String target = pushMsg[5];
        String dateTime = pushMsg[6];
        boolean isRead;
        if(0 == Integer.valueOf(pushMsg[7]))
            isRead = false;
        else
            isRead = true;
        DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(deviceId);
        String deviceName = (device == null ? "" : device.getDeviceName());

        doorMassageBean = new DoorMessageBean();
        doorMassageBean.mMessageKey = messageId;
        doorMassageBean.mMessage = message;
        doorMassageBean.mEventType = eventType;
        doorMassageBean.mDeviceId = deviceId;
        doorMassageBean.mCallID = callID;
        doorMassageBean.mTarget = target;
        doorMassageBean.mDateTime = dateTime;
        doorMassageBean.mIsRead = isRead;
        doorMassageBean.mDeviceName = deviceName;
        return doorMassageBean;

    }
}
