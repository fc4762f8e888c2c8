/*
 * Robolectric tests that drive the push features through their screens. setUp grants permissions,
 * marks storage mounted, drops the push listener and message manager left by an earlier test, and
 * stores a two-channel camera. pushedAndOpened follows the real path of a push: a channel
 * subscription, the message service, the posted notification's intent, MainActivity, then
 * CCTVMainActivity. The config tests save a subscription through PushConfigActivity and check it
 * by querying the device directly. The SDK and background work answer asynchronously, so waitFor
 * keeps idling the main looper until a condition holds.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.c2dm.ReceivePushMsgService;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.buss.login.LoginModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The camera module's push jobs against the device SDK and push service stand-ins: a push listed
 * and opened from its notification, and a device's subscription configured and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class PushJobsTest {
    private Application app;
    /**
     * Id of the camera added in setUp, read from the devices table's sequence right after the
     * insert.
     */
    private int mDeviceId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that the code's permission checks for posting notifications and
        // saving pictures pass.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // Storage reports as mounted, so code that checks it before touching files goes on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // an earlier case's push list and message store (kept with that case's context) are let go
        CCTVDataCenter.instance().setReciveListener(null);
        // Nulling the static singleton makes the next use build a fresh manager bound to this
        // test's context.
        ReflectionHelpers.setStaticField(PushMessageManager.class, "messageManager", null);
        Device camera = new Device();
        camera.setDeviceName("Hall");
        camera.setIp("192.0.2.70");
        camera.setPort("37777");
        camera.setUserName("admin");
        camera.setPassWord("admin123");
        camera.setDeviceType(3);
        camera.setChannelCount(2);
        camera.setUid("hall-uid");
        DeviceManager.instance().addDevice(camera);
        // The device record is not read back here; the sequence gives the id the insert just used.
        mDeviceId = DBHelper.instance().getSequence("devices");
        // Two channel rows for the device, numbers 0 and 1, named from the "Channel" prefix.
        ChannelManager.instance().insertChannelsByDid(mDeviceId, 2, "Channel");
    }

    /**
     * Polls at most 300 times, each time running pending main-looper tasks and then sleeping 50
     * ms, so the wait is about 15 s. The final call fails the test if the condition never came
     * true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private PushConfigActivity openConfig() throws Exception {
        Intent intent = new Intent(app, PushConfigActivity.class).putExtra("deviceId", mDeviceId);
        PushConfigActivity config = Robolectric.buildActivity(PushConfigActivity.class, intent).setup().get();
        // past the taps' double-tap guard
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return config;
    }

    /** Subscribes the channel to the message's type, pushes the message and opens the push list from its notification. */
    private Activity pushedAndOpened(int channel, int deviceId, String msg) {
        // The message is split on "::". "Hall::hall-uid::0::VideoMotion::…" gives fields[1] =
        // "hall-uid" and fields[3] = "VideoMotion", the uid and event type stored with the
        // subscription. Its expiry is one hour (3600000 ms) from now.
        String[] fields = msg.split("::");
        PushManager.instance().insertPushItem(new PushItem(channel, deviceId, fields[1], fields[3], 0,
                System.currentTimeMillis() + 3600000L));
        Bundle push = new Bundle();
        push.putString("msg", msg);
        // The bundle's "msg" key becomes the message data, and the service is fed it directly as
        // if it came from Firebase.
        Robolectric.setupService(ReceivePushMsgService.class).onMessageReceived(new RemoteMessage(push));
        DBHelper.instance().open();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification's content PendingIntent gives back the intent that a tap
        // would launch.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // MainActivity, started with the notification's intent, passes it on by starting the next
        // activity. That activity is then built from the intent it started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity cctv = Robolectric.buildActivity(CCTVMainActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cctv;
    }

    @Test
    public void aCameraPushIsListedAndOpenedFromItsNotification() {
        int channel = ChannelManager.instance().getChannelByDIDAndNum(mDeviceId, 0).getId();
        Activity cctv = pushedAndOpened(channel, mDeviceId, "Hall::hall-uid::0::VideoMotion::2026-12-17 05:40:00");
        ListView pushes = (ListView) cctv.findViewById(R.id.device_listview);
        // Exactly one push row: the message just received.
        assertEquals(1, pushes.getAdapter().getCount());
        // the drawn row (no face picture) shows its name and type, then its time at the right edge
        View row = pushes.getChildAt(0);
        TextView name = row.findViewById(R.id.push_device), time = row.findViewById(R.id.push_time);
        assertTrue(name.getText().toString().startsWith("Hall"));
        // The name has been laid out with a real width and ends before the time column starts.
        assertTrue(name.getWidth() > 0 && name.getRight() <= time.getLeft());
        assertTrue(row.findViewById(R.id.push_type_name).getWidth() > 0);
        // The time sits in the right half of the row.
        assertTrue(time.getLeft() > row.getWidth() / 2);
        // Opened from a notification, the list goes straight on to the event screen, passing the
        // raw message under "msg".
        Intent event = shadowOf(cctv).getNextStartedActivity();
        assertEquals(PushEventsTabActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getStringExtra("msg").startsWith("Hall::"));
    }

    @Test
    public void aSubscriptionIsConfiguredAndReadBackFromTheDevice() throws Exception {
        final PushConfigActivity config = openConfig();
        // Switching push on makes the screen log in and load the event types from the device.
        config.findViewById(R.id.push_config_enable_img).performClick();
        final ListView types = (ListView) config.findViewById(R.id.common_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two rows means the type list has arrived from the device.
                return types.getAdapter() != null && types.getAdapter().getCount() > 2;
            }
        });
        // the motion detection row: pick channel 2 in the channel picker
        int motion = 0;
        // Finds the VideoMotion row by type, not position; its index is reused on the reopened
        // screen below.
        while (!"VideoMotion".equals(((PushNode) types.getAdapter().getItem(motion)).getType())) {
            motion++;
        }
        shadowOf(types).performItemClick(motion);
        // Tapping the row started the channel picker for a result; its intent is what the picker
        // is built with.
        Intent pick = shadowOf(config).getNextStartedActivityForResult().intent;
        CommonSpinnerActivity picker = Robolectric.buildActivity(CommonSpinnerActivity.class, pick).setup().get();
        // Item 1 is the second channel.
        shadowOf((ListView) picker.findViewById(R.id.list)).performItemClick(1);
        // Leaving the picker through its title-bar button sets the picker's result, which is then
        // handed back to the config screen by hand.
        picker.findViewById(R.id.title_left_image).performClick();
        shadowOf(config).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Saves; the screen finishes once the device has accepted the configuration.
        config.findViewById(R.id.title_right_image).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return config.isFinishing();
            }
        });
        assertEquals(129, shadowOf(config).getResultCode());
        byte[] answer = new byte[10240];
        // Asks the device for its MobilePushNotification config over the screen's own login
        // handle, giving a 10240-byte answer buffer and a 5000 timeout.
        INetSDK.TransmitInfoForWeb(LoginModule.instance().getLoginHandle(DeviceManager.instance().getDeviceByID(mDeviceId)).handle,
                "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"MobilePushNotification\"}}".getBytes("UTF-8"),
                answer, 5000);
        // trim() also removes the NUL bytes after the JSON, because it strips every char up to a
        // space. The table is keyed by this app's Firebase token, and its first subscription is
        // checked.
        JSONObject subscription = new JSONObject(new String(answer, "UTF-8").trim()).getJSONObject("params")
                .getJSONObject("table").getJSONObject(FirebaseInstanceId.getInstance().getToken())
                .getJSONArray("Subscribes").getJSONObject(0);
        assertEquals("VideoMotion", subscription.getString("Code"));
        // Indexs holds zero-based channel numbers, so the second channel picked above is stored as
        // 1.
        assertEquals("[1]", subscription.getJSONArray("Indexs").toString());

        // reopened, the screen shows the subscribed channel checked
        PushConfigActivity again = openConfig();
        final ListView stored = (ListView) again.findViewById(R.id.common_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.getAdapter() != null && stored.getAdapter().getCount() > 2;
            }
        });
        // Same row index as on the first screen, since the type order comes from the device in
        // both cases.
        PushNode motionRow = (PushNode) stored.getAdapter().getItem(motion);
        assertFalse(motionRow.getPushItems().get(0).isChecked());
        assertTrue(motionRow.getPushItems().get(1).isChecked());
    }

    @Test
    public void aDeviceDueForResubscriptionShowsItsPromptOnceItsSectionIsOpened() {
        int channel = ChannelManager.instance().getChannelByDIDAndNum(mDeviceId, 0).getId();
        PushManager.instance().insertPushItem(new PushItem(channel, mDeviceId, "hall-uid", "VideoMotion", 0,
                System.currentTimeMillis() + 3600000L));
        // Marks this device as needing its subscription sent again.
        PushHelper.instance().setRePushDeviceID(app, new ArrayList<Integer>(Arrays.asList(mDeviceId)));
        DevicePushActivity pushes = Robolectric.buildActivity(DevicePushActivity.class).setup().get();
        ListView list = (ListView) pushes.findViewById(R.id.device_listview);
        // the local devices' header, then the device below it
        shadowOf(list).performItemClick(1);
        // getView builds the row afresh, so the prompt's visibility reflects the expanded section
        // and the resubscription flag.
        TextView prompt = list.getAdapter().getView(2, null, list).findViewById(R.id.device_push_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(app.getString(R.string.push_refresh_prompt), prompt.getText().toString());
    }

    @Test
    public void theWaitDialogClosesWhenPushIsSwitchedOnAndTheLoginFails() throws Exception {
        Device camera = DeviceManager.instance().getDeviceByID(mDeviceId);
        // A new address and a wrong password make the login started by the switch fail.
        camera.setIp("192.0.2.71");
        camera.setPassWord("wrong123");
        DeviceManager.instance().updateDevice(camera);
        PushConfigActivity config = openConfig();
        config.findViewById(R.id.push_config_enable_img).performClick();
        // The wait dialog that the switch's tap opened.
        final Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        // After the failed login the switch is left off.
        assertFalse(config.findViewById(R.id.push_config_enable_img).isSelected());
    }

    @Test
    public void aCloudDevicesFacePushShowsTheFacePictureDownloadedFromThatDevice() throws Exception {
        DeviceEntity gate = new DeviceEntity();
        gate.setSN("gate-sn");
        gate.setDeviceName("Gate");
        gate.setPort("37777");
        gate.setUserName("admin");
        gate.setPassWord("admin123");
        gate.setChannelCount(1);
        // Saved to the cloud device table under the "default" account, which also creates its
        // channel.
        DeviceDao.getInstance(app, "default").add(gate);
        ChannelDao.getInstance(app, "default").updateChannelNames("gate-sn", new String[]{"Door"});
        // The database id of the gate's channel 0, used for the push subscription.
        int channel = ChannelDao.getInstance(app, "default").getChannelBySNAndNum("gate-sn", 0).toChannel().getId();
        // Cloud devices carry their table id plus CLOUD_DEVICE_BASE in push items, which tells
        // them apart from local device ids.
        ListView pushes = (ListView) pushedAndOpened(channel, gate.getId() + DeviceEntity.CLOUD_DEVICE_BASE,
                "Gate::gate-sn::0::FaceDetection::2026-12-17 05:40:00").findViewById(R.id.device_listview);
        final ImageView face = pushes.getChildAt(0).findViewById(R.id.push_img);
        // the row's face picture turns from the 48 px placeholder into the device's 64 px thumbnail
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only a bitmap 64 px wide counts, so the 48 px placeholder cannot satisfy the
                // wait.
                return face.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth() == 64;
            }
        });
    }
}
