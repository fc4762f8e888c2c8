/*
 * Handles push messages for alarm-box devices as a lazily created singleton, filling in
 * BaseDataCenter's steps. parsePushMsg splits the raw text on "::" and accepts only messages whose
 * UID matches an alarm-enabled device of type 2. It stores each accepted message in the messages
 * database and fills the holder that the later steps read. checkMsgNum then trims stored messages,
 * packageAndsavePushMsg rebuilds a "::"-joined string ending with the stored sequence value, and
 * showNotification posts a notification that opens MainActivity with that string before telling
 * the registered listener.
 */
package com.mm.android.direct.c2dm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

public class AlarmBoxDataCenter extends BaseDataCenter {
    /**
     * Makes the count-and-delete in checkMsgNum run one caller at a time.
     */
    private Object lockObj = new Object();
    private static AlarmBoxDataCenter alarmBoxDataCenter = null;
    public static final String ALARMBOX_PUSH_MSG = "alarmBox_pushMessages";

    private AlarmBoxDataCenter() {
        LogHelper.d("C2DM", "CCTVDataCenter \ufffd\ufffd\ufffd\ucdfd\ufffd\ufffd", null);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AlarmBoxDataCenter instance() {
        if (null == alarmBoxDataCenter)
            alarmBoxDataCenter = new AlarmBoxDataCenter();

        return alarmBoxDataCenter;
    }

    @Override
    protected void checkMsgNum(Context context) {
        synchronized (lockObj) {
            int eventsItems = MessagesManager.instance().getAllMessageCount();
            System.out.println("eventCount++" + eventsItems);
            // Runs after parsePushMsg has already added the new message, so the count includes it.
            // One call deletes at most one message: 51 stored drops to 50, while 53 only drops to
            // 52.
            if (eventsItems > 50) {
                MessagesManager.instance().deleteMessageItemByFirst();
                System.out.println("max50++++++++++++");
            }
        }

    }

    @Override
    protected String packageAndsavePushMsg(Context context) {
        String pushMsg = "";
        pushMsg = msgHolder.mStrDevName + "::" + msgHolder.mStrUID + "::" + msgHolder.mStrChnNum + "::"
                + msgHolder.mStrAlarmType + "::" + msgHolder.mStrDateTime + "::" + msgHolder.mMessageID;
        return pushMsg;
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

        // Default sound, plus a vibration pattern of wait 100 ms, vibrate 250, wait 100, vibrate
        // 500.
        Notification.Builder builder = new Notification.Builder(context).setTicker(strTitle)
                .setDefaults(Notification.DEFAULT_SOUND).setVibrate(new long[] { 100, 250, 100, 500 });
        // Both branches set the same small icon.
        if (!"Lite".equals("Plus") && !"Plus".equals("Plus")) {
            builder.setSmallIcon(R.drawable.small_base_icon); // 设置状态栏里面的图标（小）
        } else {
            builder.setSmallIcon(R.drawable.small_base_icon);
        }

        i = new Intent();
        i.putExtra("type", true);
        i.putExtra("msg", packageMsg);
        i.putExtra("source", 10);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MainActivity.class);

        PendingIntent contentIntent;
        // From Android 12 (API 31) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT with request code 0 makes this intent's extras replace
        // those of any pending one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT
                    | PendingIntent.FLAG_IMMUTABLE);        // Android12添加PendingIntent.FLAG_IMMUTABLE
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification = builder.setContentIntent(contentIntent).setContentTitle(strTitle)
                .setContentText(msgHolder.mStrDateTime).build();
        // Notification channels are required above API 25, so a high-importance channel named
        // after the app name id is created and the notification is rebuilt on it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            NotificationChannel mChannel = new NotificationChannel("" + UIUtility.getAppNameId(context), UIUtility.getAppNameId(context)+"_channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            notification = builder.setChannelId("" + UIUtility.getAppNameId(context)).build();
        }
        // The notification id is fixed per app, so each new alarm replaces the one shown before
        // instead of stacking.
        notificationManager.notify(UIUtility.getAppNameId(context), notification);

        if (mListener != null) {
            mListener.onReceive();
        }
    }

    @Override
    protected PushMsgHolder parsePushMsg(String msg) {
        PushMsgHolder holder = new PushMsgHolder();
        // Only the part before any "::||" is used, split on "::". For example, "Box::U1::3::X::T"
        // gives name Box, UID U1, channel 3, alarm type X and time T.
        String[] pushMsgs = msg.split("::\\|\\|");
        String[] pushOldMsg = pushMsgs[0].split("::");
        Device dev = DeviceManager.instance().getDeviceByUID(pushOldMsg[1]);
        // type 2: alarm box
        if (dev == null || !(dev.getType() == 2)) {
            Log.i("info", "message is null or not belong");
            holder.mIsBelong = false;
        } else if (!dev.isAlarm()) {
            holder.mIsBelong = false;
        } else {
            Log.i("alarmbox", msg);
            Messages message = new Messages();
            message.setDeviceSN(dev.getIp());
            message.setDeviceName(pushOldMsg[0]);
            message.setUid(pushOldMsg[1]);
            // The channel field must be numeric; otherwise Integer.valueOf throws
            // NumberFormatException.
            message.setChannelNum(Integer.valueOf(pushOldMsg[2]));
            message.setAlarmType(pushOldMsg[3]);
            message.setAlarmTime(pushOldMsg[4]);
            MessagesManager.instance().addMessage(message);
            // Read after addMessage, so the value is taken once this message has been inserted.
            holder.mMessageID = DBHelper.instance().getSequence("messages");

            holder.mStrDevName = pushOldMsg[0];
            holder.mStrUID = pushOldMsg[1];
            holder.mStrChnNum = pushOldMsg[2];
            holder.mStrAlarmType = pushOldMsg[3];
            holder.mStrDateTime = pushOldMsg[4];

            holder.mIsBelong = true;
        }

        return holder;
    }
}
