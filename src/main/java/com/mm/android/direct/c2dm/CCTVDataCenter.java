/*
 * Handles push messages for type-0 devices as a lazily created singleton on BaseDataCenter's
 * steps. parsePushMsg resolves the device by UID, falling back to the DAO, and picks a channel. It
 * accepts the message only if a push subscription exists for that channel and alarm type, and it
 * picks up call target and call id for unanswered-call events. Accepted messages are kept in the
 * "pushMessage" preferences as strings keyed by index, with "first" and "last" bounding the range.
 * checkMsgNum evicts the oldest entry once too many are held, packageAndsavePushMsg appends the
 * new one, and showNotification opens MainActivity with the stored string.
 */
package com.mm.android.direct.c2dm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTVDataCenter extends BaseDataCenter {
    private static final String PREFERENCE = "pushMessage";
    /**
     * Compared with prefs.getAll().size(), which also counts the "first" and "last" int keys. Once
     * both exist, 52 entries means 50 messages.
     */
    private static final int MESSAGECOUNT = 52;

    private static CCTVDataCenter cctvDataCenter = null;

    /**
     * pushItem and isVTOCallEvent are set by parsePushMsg and read by the later steps for the same
     * message.
     */
    private PushItem pushItem = null;
    private boolean isVTOCallEvent = false; // Doorbell Call

    private CCTVDataCenter() {
        LogHelper.d("C2DM", "CCTVDataCenter \ufffd\ufffd\ufffd\ucdfd\ufffd\ufffd", null);
    }

    public static synchronized CCTVDataCenter instance() {
        if (null == cctvDataCenter) {
            cctvDataCenter = new CCTVDataCenter();
        }

        return cctvDataCenter;
    }

    @Override
    protected void checkMsgNum(Context context) {
        // Message keys are decimal index strings. "first" is the lowest index that may still be
        // stored, and "last" is the next index to write.
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int first = prefs.getInt("first", 0); // Store first push msg index
        int last = prefs.getInt("last", 0);
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, ?> pushMap = prefs.getAll(); // get all push messages
        if (pushMap.size() >= MESSAGECOUNT) { // over max count
            LogHelper.d("C2DM", "over count", null);
            // Skips indexes whose entry is already gone and stops past last. For example, first=3
            // with keys 3 and 4 missing and 5 present ends at first=5.
            while (!pushMap.containsKey(String.valueOf(first))) {
                ++first;
                if (first > last) {
                    break;
                }
            }

            // If no index up to last was found, this is null and nothing is evicted.
            String deleteMsg = (String) pushMap.get(String.valueOf(first));
            if (deleteMsg != null) {
                // Field 4 is the time and field 5 the push item id, in the layout
                // packageAndsavePushMsg writes.
                String[] delelePushMsg = deleteMsg.split("::"); // parse
                                                                // push
                                                                // msg
                String deleteDateTime = delelePushMsg[4];
                String pushId = delelePushMsg[5];
                String path = context.getPackageName();
                // Keeps the last package segment with its leading dot, e.g. "com.a.b" gives ".b".
                path = path.substring(path.lastIndexOf("."));
                SharedPreferences Init = context.getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
                String isInit = Init.getString("pushId", null);
                String alarmTime = TimeUtils.getConStringByString(deleteDateTime, "yyyy-MM-dd HH:mm:ss");
                String filePath = "sdcard/" + path + "/pushImage/" + isInit + "/" + pushId + "/" + alarmTime + "/";// delete
                                                                                                                  // dir
                                                                                                                  // of
                                                                                                                  // push
                                                                                                                  // images

                // delete dir and files and modify preferance
                UIUtility.DeleteFolder(filePath);
                editor.remove(String.valueOf(first));
                // Only this one entry is removed per call, and "last" is left unchanged.
                first++;
                editor.putInt("first", first);
                editor.commit();
            } else {
                LogHelper.d("C2DM", "delete push msg error", null);
            }
        }
    }

    @Override
    protected String packageAndsavePushMsg(Context context) {
        // put msg to SharedPreferences
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        int last = prefs.getInt("last", 0);
        SharedPreferences.Editor editor = prefs.edit();

        String msg = null;
        // Both layouts share fields 0 to 7 and end with "0"; call events insert target and call id
        // as fields 8 and 9. Field 7 records the index this message is stored under.
        if (isVTOCallEvent) {
            msg = msgHolder.mStrDevName + "::" // 0
                    + msgHolder.mDeviceId + "::" // 1
                    + msgHolder.mStrChnNum + "::" // 2
                    + msgHolder.mStrAlarmType + "::" // 3
                    + msgHolder.mStrDateTime + "::" // 4
                    + pushItem.getId() + "::" // 5
                    + pushItem.getPushType() + "::" // 6
                    + last + "::" // 7, save last push index
                    + msgHolder.mTarget + "::" // 8, save msg
                                                                           // target
                    + msgHolder.mCallID + "::" // 9, save call
                                                                           // id
                    + "0";
        } else {
            msg = msgHolder.mStrDevName + "::" // 0
                    + msgHolder.mDeviceId + "::" // 1
                    + msgHolder.mStrChnNum + "::" // 2
                    + msgHolder.mStrAlarmType + "::" // 3
                    + msgHolder.mStrDateTime + "::" // 4
                    + pushItem.getId() + "::" // 5
                    + pushItem.getPushType() + "::" // 6
                    + last + "::" // 7, save last push index
                    + "0";
        }
        LogHelper.d("C2DM", "deal message : " + msg, null);

        // Stores under the current last, then advances it. For the very first message, last goes
        // from 0 to 1 and "first" is set to 0, so eviction starts at index 0.
        String key = String.valueOf(last);
        editor.putString(key, msg); // store push msg
        ++last; // index +1
        if (1 == last) {
            editor.putInt("first", 0);
        }
        editor.putInt("last", last);
        // commit() writes synchronously, so the next checkMsgNum reads the updated entries and
        // indexes.
        editor.commit();
        
        return msg;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void showNotification(Context context, String packageMsg) {
        String strTitle = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType) + "    "
                + msgHolder.mStrDevName;
        Notification notification;
        Intent i;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context).setTicker(strTitle)
                .setDefaults(Notification.DEFAULT_SOUND).setVibrate(new long[] { 100, 250, 100, 500 });
        if (!"Lite".equals("Plus") && !"Plus".equals("Plus")) {
            builder.setSmallIcon(R.drawable.small_base_icon); // 设置状态栏里面的图标（小）
        } else {
            builder.setSmallIcon(R.drawable.small_base_icon);
        }

        i = new Intent();
        i.putExtra("type", true);
        i.putExtra("msg", packageMsg);
        i.putExtra("pushType", pushItem.getPushType());
        i.putExtra("source", 7);
        // The extra flags the opened screen that this notification is for an unanswered call.
        if(isVTOCallEvent){
            i.putExtra("NoAnswerCall", true);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MainActivity.class);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);        // Android12添加PendingIntent.FLAG_IMMUTABLE
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification = builder.setContentIntent(contentIntent).setContentTitle(strTitle)
                .setContentText(msgHolder.mStrDateTime).build();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel mChannel = new NotificationChannel("" + UIUtility.getAppNameId(context), UIUtility.getAppNameId(context)+"_channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            notification = builder.setChannelId("" + UIUtility.getAppNameId(context)).build();
        }
        // Uses the same id as AlarmBoxDataCenter, so a notification from either one replaces the
        // other's.
        notificationManager.notify(UIUtility.getAppNameId(context), notification);

        if (mListener != null) mListener.onReceive();
    }

    @Override
    protected PushMsgHolder parsePushMsg(String msg) {
        // Reset first so values from the previous message cannot leak. With pushItem null, the
        // message is rejected unless a subscription is found below.
        isVTOCallEvent = false;
        pushItem = null;
        PushMsgHolder holder = new PushMsgHolder();
        // The raw text is "::"-separated fields, optionally followed by "::||" and a JSON object;
        // with that tail present, the split gives two parts.
        String[] pushMsgs = msg.split("::\\|\\|");
        String[] pushOldMsg = pushMsgs[0].split("::");
        holder.mStrDevName = pushOldMsg[0];
        holder.mStrUID = pushOldMsg[1];
        holder.mStrChnNum = pushOldMsg[2];
        holder.mStrAlarmType = pushOldMsg[3];
        holder.mStrDateTime = pushOldMsg[4];

        Device dev = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
        // Falls back to the stored device entity looked up by serial under "default".
        if (dev == null) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(MyApplication.getInstance(), "default").getDeviceBySN(holder.mStrUID);
            if (deviceEntity != null) {
                dev = deviceEntity.toDevice();
            }
        }
        if (dev == null || !(dev.getType() == 0)) {
            holder.mIsBelong = false;
        } else {
            holder.mIsBelong = true;
            holder.mDeviceId = dev.getId();
            // The stored device name replaces the name carried in the push.
            holder.mStrDevName = dev.getDeviceName();
            if (pushMsgs.length == 2) {
                try {
                    JSONObject data = new JSONObject(pushMsgs[1]);
                    if (data != null) {
                        // getJSONObject and getString throw JSONException when the key is missing,
                        // and the catch below then rejects the message.
                        JSONObject event = data.getJSONObject("EventDetail");
                        if (event != null) {
                            if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                                isVTOCallEvent = true;
                                holder.mTarget = pushOldMsg[5];
                                // Accepts either spelling of the key; if neither is present,
                                // mCallID keeps the holder's default.
                                if (event.has("CallId")) {
                                    holder.mCallID = event.getString("CallId");
                                } else if (event.has("CallID")) {
                                    holder.mCallID = event.getString("CallID");
                                }
                            } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                                isVTOCallEvent = true;
                                holder.mTarget = "NULL";
                                if (event.has("CallId")) {
                                    holder.mCallID = event.getString("CallId");
                                } else if (event.has("CallID")) {
                                    holder.mCallID = event.getString("CallID");
                                }
                            } else if (holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
                                holder.mSenseMethod = event.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    holder.mIsBelong = false;
                    e.printStackTrace();
                }
            } else if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                isVTOCallEvent = true;
                holder.mTarget = pushOldMsg[5];
                holder.mCallID = pushOldMsg[6];
            } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                isVTOCallEvent = true;
                holder.mTarget = "NULL";
                holder.mCallID = pushOldMsg[5];
            }

            int channelNum = dev.getChannelCount();
            Channel chnDb = null;
            // A channel past the device's last index is clamped to that last index. With 4
            // channels, channel "6" is looked up as 3, while "2" is used as is.
            if ((channelNum - 1) < Integer.valueOf(holder.mStrChnNum)) {
                // Ids from 1000000 up are resolved through the DAOs with 1000000 subtracted
                // (1000012 gives 12). The channel is then found by that device's serial.
                if (holder.mDeviceId >= 1000000) {
                    DeviceEntity deviceEntity = DeviceDao.getInstance(MyApplication.getInstance(), "default").getDeviceById(holder.mDeviceId - 1000000);
                    if (deviceEntity != null) {
                        ChannelEntity channelEntity = ChannelDao.getInstance(MyApplication.getInstance(), "default").getChannelBySNAndNum(deviceEntity.getSN(), (channelNum - 1));
                        if (channelEntity != null) {
                            chnDb = channelEntity.toChannel();
                        }
                    }
                } else {
                    chnDb = ChannelManager.instance().getChannelByDIDAndNum(holder.mDeviceId, (channelNum - 1));
                }
            } else {
                if (holder.mDeviceId >= 1000000) {
                    DeviceEntity deviceEntity = DeviceDao.getInstance(MyApplication.getInstance(), "default").getDeviceById(holder.mDeviceId - 1000000);
                    if (deviceEntity != null) {
                        ChannelEntity channelEntity = ChannelDao.getInstance(MyApplication.getInstance(), "default").getChannelBySNAndNum(deviceEntity.getSN(), Integer.valueOf(holder.mStrChnNum));
                        if (channelEntity != null) {
                            chnDb = channelEntity.toChannel();
                        }
                    }
                } else {
                    chnDb = ChannelManager.instance().getChannelByDIDAndNum(holder.mDeviceId, Integer.valueOf(holder.mStrChnNum));
                }
            }
            if (chnDb != null) {
                // No subscription for this channel and alarm type, or no channel found, leaves
                // pushItem null and rejects the message.
                pushItem = PushManager.instance().getPushItemByChannelIDAndType(chnDb.getId(), holder.mStrAlarmType);
            }
            if (pushItem == null) {
                holder.mIsBelong = false;
            }
        }

        return holder;
    }
}
