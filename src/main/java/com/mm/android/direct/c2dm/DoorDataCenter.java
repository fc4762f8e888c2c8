/*
 * Turns door-station push strings into stored records and user alerts. parsePushMsg splits a raw
 * message into a PushMsgHolder and sets isVTOCallEvent for call events. packageAndsavePushMsg and
 * showNotification read the inherited msgHolder. packageAndsavePushMsg appends a '::'-joined
 * record to the door_pushMessages preferences, and checkMsgNum drops the oldest record once that
 * store is full. showNotification either posts a notification or, for a call while the app is in
 * front, starts MainActivity directly, and then notifies the inherited listener.
 */
package com.mm.android.direct.c2dm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorDataCenter extends BaseDataCenter {

    /**
     * Preferences file holding numbered records keyed "0", "1", … plus the integer counters
     * "first" (oldest live key) and "last" (next key to write).
     */
    public static final String DOOR_PUSH_MSG = "door_pushMessages";
    /**
     * Compared with the size of the whole preference map, so the two counters count toward it: 52
     * entries means 50 records plus "first" and "last".
     */
    private static final int MESSAGECOUNT = 52;
    public static final int STATUS_FOREGROUND = 2;
    public static final int STATUS_BACKGROUND = 3;
    public static final int STATUS_NOT_LAUNCHED = 1;
    /**
     * Written by parsePushMsg and read by showNotification on this shared instance, so parsing
     * must precede showing for the same message.
     */
    private boolean isVTOCallEvent = false;
    private static DoorDataCenter doorDataCenter;

    /**
     * Lazily creates the single shared instance; the class-level lock keeps concurrent first calls
     * from building two.
     */
    public synchronized static DoorDataCenter instance() {
        if (null == doorDataCenter) {
            doorDataCenter = new DoorDataCenter();
        }
        return doorDataCenter;
    }

    /**
     * Removes at most one record per call, the lowest-numbered key still present, and advances
     * "first" past it; does nothing below the limit.
     */
    protected void checkMsgNum(Context context) {
        SharedPreferences mSettings = context.getSharedPreferences(DOOR_PUSH_MSG, 0);
        int first = mSettings.getInt("first", 0);
        int last = mSettings.getInt("last", 0);
        SharedPreferences.Editor editor = mSettings.edit();
        Map<String, ?> messages = mSettings.getAll();
        if (messages.size() >= MESSAGECOUNT) {
            LogHelper.d("", "door over count", null);
            // delete one record
            while (!messages.containsKey(String.valueOf(first))
                    && (++first <= last))
                ;
            // The loop above stops at the first existing key or once first passes last. Example:
            // first=3, last=60, key "3" absent and "4" present gives first=4, removes "4" and
            // stores first=5. If no key exists, msg is null and nothing is removed.
            String msg = (String) messages.get(first + "");
            if (null != msg) {
                editor.remove(String.valueOf(first));
                first++;
                editor.putInt("first", first);
                editor.commit();
            } else {
                LogHelper.d("", "door delete push msg error", null);
            }
        }
    }

    /**
     * Stores the current message under key "last", then bumps "last", and returns the stored
     * string.
     */
    protected String packageAndsavePushMsg(Context context) {
        SharedPreferences mSettings = context.getSharedPreferences(DOOR_PUSH_MSG, 0);
        int last =  mSettings.getInt("last", 0);
        SharedPreferences.Editor editor = mSettings.edit();

        // Non-profile messages are recorded as "call"; profile alarms record the localized
        // sense-method text.
        String eventType = "call";
        if (msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
            eventType = StringUtility.getAlarmStringByType(context, msgHolder.mSenseMethod);
        }
        // Record layout: index::alarmType::eventType::deviceId::callId::target::dateTime::0, with
        // the key repeated as the first field.
        String msgResult  = last + "::" +
                msgHolder.mStrAlarmType + "::" +
                eventType + "::" +
                msgHolder.mDeviceId + "::" +
                msgHolder.mCallID + "::" +
                msgHolder.mTarget + "::" +
                msgHolder.mStrDateTime + "::" + 0;

        LogHelper.d("", "deal message : " + msgResult, null);
        String key = String.valueOf(last);
        editor.putString(key, msgResult);
        last++;
        // last becomes 1 only when this is record 0, so "first" is initialised to point at it.
        if (last == 1) {
            editor.putInt("first", 0);
        }
        editor.putInt("last", last);
        editor.commit();

        return msgResult;
    }

    /**
     * Title is the localized alarm text, four spaces, then the device name; profile alarms use the
     * sense method instead of the alarm type.
     */
    protected void showNotification(Context context, String packageMsg) {
        String eventType = msgHolder.mStrAlarmType;
        if (msgHolder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
            eventType = msgHolder.mSenseMethod;
        }
        String strTitle = StringUtility.getAlarmStringByType(context, eventType) + "    " + msgHolder.mStrDevName;

        // Only call events depend on app state; other alarms always get a notification with
        // NoAnswerCall=false.
        if (isVTOCallEvent) {
            int appStatue = getAPPStatus(context);
            switch (appStatue) {
                case STATUS_NOT_LAUNCHED:
                // When the app is not running or not in front, a call is shown as a notification
                // with the call sound; status_background marks this path.
                case STATUS_BACKGROUND:
                    LogHelper.d("", "Door STATUS_BACKGROUND", null);
                    Intent doorIntent = new Intent();
                    doorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    doorIntent.putExtra("source", 8);
                    doorIntent.putExtra("type", true);
                    doorIntent.putExtra("msg", packageMsg);
                    doorIntent.putExtra("NoAnswerCall", true);
                    doorIntent.putExtra("status_background", true);
                    doorIntent.setClass(context, MainActivity.class);
                    setNotification(context, strTitle, doorIntent, true);
                    break;
                // In front, MainActivity is started directly with no notification; if
                // MyApplication holds no main activity, nothing is shown for the call.
                case STATUS_FOREGROUND:
                    LogHelper.d("", "Door STATUS_FOREGROUND", null);
                    Intent mainIntent = new Intent();
                    mainIntent.putExtra("source", 8);
                    mainIntent.putExtra("type", true);
                    mainIntent.putExtra("msg", packageMsg);
                    mainIntent.putExtra("NoAnswerCall", true);
                    mainIntent.setClass(context, MainActivity.class);
                    if (null != MyApplication.getInstance().getMainActivity()) {
                        MyApplication.getInstance().getMainActivity().startActivity(mainIntent);
                    }
                    break;
            }
        } else {
            Intent NoAnswerCallintent = new Intent();
            NoAnswerCallintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NoAnswerCallintent.putExtra("source", 8);
            NoAnswerCallintent.putExtra("type", true);
            NoAnswerCallintent.putExtra("msg", packageMsg);
            NoAnswerCallintent.putExtra("NoAnswerCall", false);
            NoAnswerCallintent.setClass(context, MainActivity.class);
            setNotification(context, strTitle, NoAnswerCallintent, false);
        }
        // The listener is notified on every path, including when nothing was displayed.
        if (null != mListener) {
            mListener.onReceive();
        }
    }

    /**
     * Expects "name::uid::channel::alarmType::dateTime[::…]", optionally followed by "::||" and a
     * JSON object; fewer than five '::' fields throws ArrayIndexOutOfBoundsException.
     */
    protected PushMsgHolder parsePushMsg(String msg) {
        // Reset first so a call flag from the previous message cannot carry over.
        isVTOCallEvent = false;
        PushMsgHolder holder = new PushMsgHolder();
        // The regex matches the literal "::||", so a message yields two parts only when it carries
        // the JSON tail.
        String[] pushMsgs = msg.split("::\\|\\|");
        String[] pushOldMsg = pushMsgs[0].split("::");
        holder.mStrDevName = pushOldMsg[0];
        holder.mStrUID = pushOldMsg[1];
        holder.mStrChnNum = pushOldMsg[2];
        holder.mStrAlarmType = pushOldMsg[3];
        holder.mStrDateTime = pushOldMsg[4];

        Device deviceBean = DeviceManager.instance().getDeviceByUID(holder.mStrUID);

        // Only devices stored with type 1 are claimed; any other UID leaves mIsBelong false and
        // isVTOCallEvent false.
        if ((deviceBean != null) && (deviceBean.getType() == 1)) {
            holder.mIsBelong = true;
            holder.mDeviceId = deviceBean.getId();
            holder.mStrDevName = deviceBean.getDeviceName();

            if (pushMsgs.length == 2) {
                try {
                    JSONObject obj = new JSONObject(pushMsgs[1]);
                    if (obj != null) {
                        // getJSONObject throws when "EventDetail" is absent, which lands in the
                        // catch and marks the message as not belonging.
                        JSONObject objData = obj.getJSONObject("EventDetail");
                        if (objData != null) {
                            if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                                isVTOCallEvent = true;
                                // The target still comes from the sixth '::' field of the plain
                                // part; the call id may be spelled "CallId" or "CallID", with
                                // "CallId" preferred.
                                holder.mTarget = pushOldMsg[5];
                                if (objData.has("CallId")) {
                                    holder.mCallID = objData.getString("CallId");
                                } else if (objData.has("CallID")) {
                                    holder.mCallID = objData.getString("CallID");
                                }
                            } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                                isVTOCallEvent = true;
                                // CallNoAnswered carries no target, so the literal "NULL" is
                                // stored.
                                holder.mTarget = "NULL";
                                if (objData.has("CallId")) {
                                    holder.mCallID = objData.getString("CallId");
                                } else if (objData.has("CallID")) {
                                    holder.mCallID = objData.getString("CallID");
                                }
                            } else if (holder.mStrAlarmType.equals("ProfileAlarmTransmit")) {
                                holder.mSenseMethod = objData.getString("SenseMethod");
                            }
                        }
                    }
                } catch (JSONException e) {
                    holder.mIsBelong = false;
                    e.printStackTrace();
                    LogHelper.d("", "", null);
                }
            } else {
                // Without JSON the ids are positional: NoAnswerCall reads target and call id from
                // fields 5 and 6, CallNoAnswered reads the call id from field 5. Example:
                // "Gate::U1::1::CallNoAnswered::T::C7" gives target "NULL", call id "C7".
                if (holder.mStrAlarmType.equals("NoAnswerCall")) {
                    isVTOCallEvent = true;
                    holder.mTarget = pushOldMsg[5];
                    holder.mCallID = pushOldMsg[6];
                } else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
                    isVTOCallEvent = true;
                    holder.mTarget = "NULL";
                    holder.mCallID = pushOldMsg[5];
                }
            }

        } else {
            holder.mIsBelong = false;
        }
        return holder;
    }

    /**
     * Call notifications use the package resource URI as their sound; other alarms use the default
     * sound.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNotification(Context context, String title, Intent mIntent, boolean isCall) {
        NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(title)
                .setVibrate(new long[] {});
        if (!"Lite".equals("Plus") && !"Plus".equals("Plus")) {
            builder.setSmallIcon(com.mm.android.direct.g_CMOB_XU.R.drawable.small_base_icon);
        } else {
            builder.setSmallIcon(com.mm.android.direct.g_CMOB_XU.R.drawable.small_base_icon);
        }
        if (isCall) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + ""));
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        PendingIntent contentIntent;
        // From Android 12 a PendingIntent must declare mutability, hence FLAG_IMMUTABLE; request
        // code 0 with FLAG_UPDATE_CURRENT makes each new notification reuse and overwrite the
        // extras of the earlier PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity
                    (context, 0, mIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            contentIntent = PendingIntent.getActivity
                    (context, 0, mIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText("");
        Notification mNotification = builder.build();
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // From Android 8.0 a notification needs a channel; calls and alarms use separate channels,
        // and the notification is rebuilt with the chosen channel id.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String CHANNEL_ID_CALL = "";
            String CHANNEL_ID_ALARM = "Alarm";
            NotificationChannel notificationChannel;
            if (isCall) {
                notificationChannel = new NotificationChannel(CHANNEL_ID_CALL,
                        CHANNEL_ID_CALL, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + ""),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                mNotification = builder.setChannelId(CHANNEL_ID_CALL).build();
            } else {
                notificationChannel = new NotificationChannel(CHANNEL_ID_ALARM,
                        CHANNEL_ID_ALARM, NotificationManager.IMPORTANCE_DEFAULT);
                mNotification = builder.setChannelId(CHANNEL_ID_ALARM).build();
            }
            notifyManager.createNotificationChannel(notificationChannel);
        }

        // The id is always the app-name id, so each new notification replaces the previous one
        // instead of stacking.
        notifyManager.notify(UIUtility.getAppNameId(context), mNotification);
    }

    /**
     * Decides from the first running process whose name ends with the package name; a null list or
     * no match gives STATUS_NOT_LAUNCHED.
     */
    private int getAPPStatus(Context context) {
    	ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    	List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
    	if (appProcessInfos != null) {
    		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
    			if (appProcessInfo.processName.endsWith(context.getPackageName())) {
    				LogHelper.d("", "" + appProcessInfo.processName + ",importance\ufffd\ufffd" + appProcessInfo.importance,null);
    				// visible, foreground-service, service and cached processes count as background
    				if ((appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
    				|| (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE)
    				|| (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE)
    				|| (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
    					return STATUS_BACKGROUND;
    				} else {
    					// Any importance other than the four above, such as IMPORTANCE_FOREGROUND,
    					// is taken as foreground.
    					return STATUS_FOREGROUND;
    				}
    			}
    		}
    	}
    	return STATUS_NOT_LAUNCHED;
    }

    @SuppressWarnings("unused")
	private int isApplicationBackground(Context context) {
    	ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null) {
                for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
                    if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        for (String activeProcess : appProcess.pkgList) {
                            if(activeProcess.equals(context.getPackageName())){
                                return STATUS_FOREGROUND;
                            }
                        }
                    }
                    if(!appProcess.processName.equals(context.getPackageName())){
                        return STATUS_NOT_LAUNCHED;
                    }
                }
                return STATUS_BACKGROUND;
            }
        }
        return STATUS_NOT_LAUNCHED;
    }

}
