/*
 * Receives Firebase messages and handles only those without a collapse key. It takes the "msg"
 * data value and passes it to the CCTV, door and alarm-box data centers in turn, then closes the
 * database helper.
 */
package com.mm.android.direct.c2dm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.db.DBHelper;

import java.util.Map;

public class ReceivePushMsgService extends FirebaseMessagingService {
    public static final String UPGRADE_COMPLETE = "upgrade_complete";
    public static final String ACCESS_UPGRADE_COMPLETE = "access_upgrade_complete";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;
        // A message with a non-empty collapse key is skipped entirely.
        String msg = remoteMessage.getCollapseKey();
        if (msg == null || "".equals(msg)) {
            Map<String, String> dataMap = remoteMessage.getData();
            // A missing or empty "msg" value ends processing without touching any data center.
            String mPhoneMsg = dataMap.get("msg");
                if (mPhoneMsg != null
                        && !"".equals(mPhoneMsg)) {
                    try {
                        LogHelper.d("", "C2DMReceiver message : " + mPhoneMsg, null);
                        // The same raw string goes to each center in this order; an exception from
                        // one skips the centers after it.
                        CCTVDataCenter.instance().handleMessage(getApplicationContext(), mPhoneMsg);
                        DoorDataCenter.instance().handleMessage(getApplicationContext(), mPhoneMsg);
                        AlarmBoxDataCenter.instance().handleMessage(getApplicationContext(), mPhoneMsg);
                    } catch (Exception e) {
                        LogHelper.d("", "deal push message error", null);
                        e.printStackTrace();
                    } finally {
                        // Runs whether or not a center threw, so the helper is closed after every
                        // handled message.
                        DBHelper.instance().close();
                    }
                }
        }
    }
}
