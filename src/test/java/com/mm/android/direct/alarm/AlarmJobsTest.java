/*
 * Every test adds a box the way a user does, through AddAlarmBoxActivity and
 * AlarmBoxDetailActivity, and most then open the AlarmActivity that the save starts. open() waits
 * for that screen's grid to list all PARTS parts. From there each test moves between screens by
 * reading the intents an activity started, building the next activity from that intent, and
 * tapping views. Results are checked in the device, part and message managers, and in the box's
 * push subscriptions, which are read back through INetSDK. SN changes in setUp, and the managers
 * are singletons, so each test's data sits beside the rows that earlier tests left behind.
 */
package com.mm.android.direct.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.BoxManagerFragment;
import com.mm.android.direct.alarm.eventmanager.EventsTabActivity;
import com.mm.android.direct.alarm.part.KeyDisplayActivity;
import com.mm.android.direct.alarm.part.KeyDisplayDetailActivity;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.alarm.part.PwdDetail;
import com.mm.android.direct.c2dm.ReceivePushMsgService;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The alarm module's jobs through its screens, against the device SDK and push service stand-ins:
 * add a box and list its parts, arm and change scene, rename and delete a part, a smart lock's keys
 * and their rename, a box push opened from its notification, and deleting a box from the manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class AlarmJobsTest {
    /** The box's serial number, one for each test: the device stand-in keeps what a test did to its box. */
    private static String SN;
    /**
     * The counter is incremented before each test, so the first serial is BOX-SN-1 and each later
     * setUp in the same loaded class adds one.
     */
    private static int boxes;

    @Before
    public void setUp() {
        SN = "BOX-SN-" + ++boxes;
        Context app = RuntimeEnvironment.getApplication();
        // Grants the notification permission; the push test relies on this to find a posted
        // notification.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // on a Wi-Fi network, which a part's rename asks for
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The box's part list: its four zones, then the parts the device has learned (its settings): a door contact, a
     * motion sensor, a remote and a smart lock.
     */
    private static final int PARTS = 8;
    /**
     * Rows 0 to 3 are the four zones, so the door contact, the first learned part, is at row 4.
     */
    private static final int DOOR = 4;
    /**
     * The smart lock is the fourth learned part: 4 + 3 = 7.
     */
    private static final int LOCK = 7;

    /** Adds the box by serial number as the user does; returns the alarm module it opens. */
    private static Intent addBox() throws Exception {
        AddAlarmBoxActivity add = Robolectric.buildActivity(AddAlarmBoxActivity.class).setup().get();
        // Choosing the p2p type starts the box form for a result.
        click(add.getWindow().getDecorView(), R.id.alarmbox_type_p2p);
        final AlarmBoxDetailActivity detail = next(add, AlarmBoxDetailActivity.class);
        View form = detail.getWindow().getDecorView();
        type(form, R.id.alarmbox_edit_name, "Home box");
        type(form, R.id.alarmbox_edit_serial, SN);
        type(form, R.id.alarmbox_edit_password, "admin123");
        // Each call removes one started intent, so this empty loop drains the queue. After it, the
        // next intent read is the one the save starts.
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // the screens started before this one
        }
        // Saving the form logs in to the box on a worker thread, and only then is the alarm module
        // started.
        click(form, R.id.preview_btn);
        final Intent[] opened = new Intent[1];
        // The intent is kept in a one-element array because the anonymous Callable can only
        // capture final variables. Once found, it is held, since each getNextStartedActivity call
        // takes it off the queue.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (opened[0] == null) {
                    opened[0] = shadowOf(detail).getNextStartedActivity();
                }
                return opened[0] != null;
            }
        });
        assertEquals(AlarmActivity.class.getName(), opened[0].getComponent().getClassName());
        return opened[0];
    }

    private static AlarmActivity open(Intent intent) throws Exception {
        final AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is full once it holds all eight rows: the four zones and the four
                // learned parts.
                return ((RecyclerView) alarm.findViewById(R.id.recyclerView_grid)).getAdapter().getItemCount() == PARTS;
            }
        });
        return alarm;
    }

    private static void idle() {
        // Runs the tasks that are already due on the main looper, without moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click so that work the click posted to the main thread runs before the
        // caller checks the result.
        idle();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Opens the screen the activity started for a result, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent that was started for a result. If there is none, this throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread while the screens' worker threads log in, until the condition holds. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Allows up to 300 rounds of 50 ms, about 15 seconds, idling the looper before each sleep
        // so results posted by worker threads are handled.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** Lets the taps' double-tap guard pass. */
    private static void pause() {
        // Moves the looper's clock forward by one second and runs what becomes due, so the time
        // since the previous tap looks long enough without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitForState(final AlarmActivity alarm, final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the box's state text with the expected string resource.
                return alarm.getString(text).equals(((TextView) alarm.findViewById(R.id.state_text)).getText().toString());
            }
        });
    }

    /** The device's push subscriptions, by name (the door test reads them too). */
    public static JSONObject subscriptions(Device box) throws Exception {
        // The reply is copied into a fixed 10240-byte buffer. The unused tail holds zero bytes,
        // which become NUL characters that trim() removes, since they are not above a space.
        byte[] answer = new byte[10240];
        INetSDK.TransmitInfoForWeb(LoginModule.instance().getLoginHandle(box).handle,
                "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"MobilePushNotification\"}}".getBytes("UTF-8"),
                answer, 5000);
        // The subscriptions are the "table" object inside the reply's "params".
        return new JSONObject(new String(answer, "UTF-8").trim()).getJSONObject("params").getJSONObject("table");
    }

    @Test
    public void aBoxAddedBySerialNumberIsSubscribedAndItsPartsAreListed() throws Exception {
        AlarmActivity alarm = open(addBox());
        List<Device> boxes = DeviceManager.instance().getAllDevice(2);
        assertEquals(1, boxes.size());
        assertTrue(boxes.get(0).isAlarm());
        // Adding the box must leave exactly one push subscription on the device.
        assertEquals(1, subscriptions(boxes.get(0)).length());
        List<AlarmPart> parts = AlarmPartManager.instance().getAlarmPartByBoxSn(SN);
        assertEquals(PARTS, parts.size());
        assertEquals(parts.size(), ((RecyclerView) alarm.findViewById(R.id.recyclerView_grid)).getAdapter().getItemCount());
        int[] learned = {R.string.part_detail_magnetomer, R.string.part_detail_red, R.string.part_detail_remotecontrol,
                R.string.part_detail_smartlock};
        // The learned parts follow the zones in a fixed order, so rows 4 to 7 must carry the door
        // contact, motion sensor, remote and smart lock names.
        for (int i = 0; i < learned.length; i++) {
            assertEquals(alarm.getString(learned[i]), parts.get(DOOR + i).getName());
        }
    }

    @Test
    public void aBoxIsArmedSetToAnotherSceneAndDisarmed() throws Exception {
        AlarmActivity alarm = open(addBox());
        waitForState(alarm, R.string.alarmbox_state_disarm);
        // the custom scene has been set up on the mode screen
        PreferenceManager.getDefaultSharedPreferences(alarm).edit()
                .putBoolean(SN + "_" + AlarmBoxHelper.HASCUSTOMMODE, true).commit();
        // box_state_3 is pressed twice. From outdoor it reaches the custom scene, and from the
        // custom scene it disarms, as the expected states show.
        int[][] steps = {{R.id.box_state_1, R.string.alarmbox_state_indoor},
                {R.id.box_state_2, R.string.alarmbox_state_outdoor}, {R.id.box_state_3, R.string.alarmbox_state_mystyle},
                {R.id.box_state_3, R.string.alarmbox_state_disarm}};
        for (int[] step : steps) {
            click(alarm.findViewById(R.id.content), R.id.state_img);
            Fragment boxFragment = alarm.getSupportFragmentManager().findFragmentById(R.id.content);
            // Tapping the state image shows the mode choice as a dialog fragment tagged "1" in the
            // box fragment's child fragments.
            DialogFragment modes = (DialogFragment) boxFragment.getChildFragmentManager().findFragmentByTag("1");
            click(modes.getView(), step[0]);
            waitForState(alarm, step[1]);
        }
    }

    /** Taps the part at this position of the box's grid; returns the part screen's intent. */
    private static Intent tapPart(AlarmActivity alarm, int position) {
        RecyclerView grid = (RecyclerView) alarm.findViewById(R.id.recyclerView_grid);
        // The grid is measured and laid out by hand so that it has child views to click.
        // getChildAt(position) matches the adapter position only while the first child is row 0
        // and the 2000-pixel height fits the tapped row.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        // Pauses first so the tap is not taken for a double tap.
        pause();
        grid.getChildAt(position).performClick();
        return shadowOf(alarm).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPartIsRenamedAndDeleted() throws Exception {
        AlarmActivity alarm = open(addBox());
        final RecyclerView grid = (RecyclerView) alarm.findViewById(R.id.recyclerView_grid);
        Intent partScreen = tapPart(alarm, DOOR);
        PartDetailActivity part = Robolectric.buildActivity(PartDetailActivity.class, partScreen).setup().get();
        // Idles so the part screen can load the part before its name is changed.
        idle();
        type(part.getWindow().getDecorView(), R.id.part_edit_name, "Front door");
        pause();
        // The title's right image saves the part. A successful save finishes the screen.
        click(part.getWindow().getDecorView(), R.id.title_right_image);
        assertTrue(part.isFinishing());
        List<AlarmPart> parts = AlarmPartManager.instance().getAlarmPartByBoxSn(SN);
        AlarmPart door = parts.get(DOOR);
        assertEquals("Front door", door.getName());

        // An event on the door's channel is stored first, so the deletion can be seen to remove it
        // as well.
        Messages event = new Messages();
        event.setDeviceSN(SN);
        event.setChannelNum(door.getChannelID());
        MessagesManager.instance().addMessage(event);
        // A new part screen is built from the same intent, so it shows the renamed door.
        final PartDetailActivity again = Robolectric.buildActivity(PartDetailActivity.class, partScreen).setup().get();
        pause();
        click(again.getWindow().getDecorView(), R.id.part_edit_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        // The same result code is then handed back to the box screen below.
        assertEquals(152, shadowOf(again).getResultCode());
        // Only one event was stored for this box, so a count of zero shows that the deletion
        // removed it.
        assertEquals(0, MessagesManager.instance().getMessageCountBySN(SN));

        // back on the box's screen, which lists the box's parts again: the door stays deleted
        final int left = parts.size() - 1;
        // Delivering the result to the box screen makes it reload its parts. The grid should then
        // drop from 8 rows to 7.
        shadowOf(alarm).receiveResult(partScreen, 152, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() == left;
            }
        });
        assertEquals(left, AlarmPartManager.instance().getAlarmPartByBoxSn(SN).size());
    }

    @Test
    public void aBoxRenamedWithItsAlarmsOffKeepsThemOff() throws Exception {
        AlarmActivity alarm = open(addBox());
        // Switches the content to the box manager, as the cast below requires.
        alarm.gotoFragment(2, null);
        idle();
        ((BoxManagerFragment) alarm.getSupportFragmentManager().findFragmentById(R.id.content)).editAlarmbox(0);
        final AlarmBoxDetailActivity edit = Robolectric.buildActivity(AlarmBoxDetailActivity.class,
                shadowOf(alarm).getNextStartedActivity()).setup().get();
        final View form = edit.getWindow().getDecorView();
        click(form, R.id.alarmbox_check);
        // The alarm check changes after the click rather than at once, so the test waits for it to
        // read unselected.
        waitFor(() -> !form.findViewById(R.id.alarmbox_check).isSelected());
        type(form, R.id.alarmbox_edit_name, "Garage box");
        click(form, R.id.preview_btn);
        // peekNextStartedActivity leaves the intent queued; the test only needs to know that the
        // save has completed.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Device box = DeviceManager.instance().getAllDevice(2).get(0);
        assertEquals("Garage box", box.getDeviceName());
        // After the rename, the stored box must still have its alarms off.
        assertFalse(box.isAlarm());
    }

    @Test
    public void anEventWithoutAnAlarmTypeIsListed() throws Exception {
        AlarmActivity alarm = open(addBox());
        Messages event = new Messages();
        event.setDeviceSN(SN);
        // Channel 0 is the first zone, and no alarm type is set on the event.
        event.setChannelNum(0);
        MessagesManager.instance().addMessage(event);
        // Switches the content to the events list.
        alarm.gotoFragment(3, null);
        idle();
        ListView events = (ListView) alarm.findViewById(R.id.messages_list);
        View row = events.getAdapter().getView(0, null, events);
        // The row label joins the box name and the channel's part name with "_", so channel 0
        // shows the name of part row 0.
        assertEquals("Home box_" + AlarmPartManager.instance().getAlarmPartByBoxSn(SN).get(0).getName(),
                ((TextView) row.findViewById(R.id.alarm_item_device_channel)).getText().toString());
    }

    /** Opens the lock's key manager from its part screen: the lock is asked for its keys each time. */
    private static KeyManagerActivity keyManager(final PartDetailActivity lock) throws Exception {
        pause();
        // Each call taps the lock screen's key entry again, so a new key manager is started every
        // time.
        click(lock.getWindow().getDecorView(), R.id.set_key_manager_layout);
        final Intent[] keys = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first intent found is kept, because each read of the started-activity queue
                // consumes it.
                keys[0] = keys[0] != null ? keys[0] : shadowOf(lock).getNextStartedActivity();
                return keys[0] != null;
            }
        });
        return Robolectric.buildActivity(KeyManagerActivity.class, keys[0]).setup().get();
    }

    /** The lock's codes, listed from its key manager. */
    private static ListView codes(KeyManagerActivity manager) {
        // Tapping the code entry starts the code list for a result, and next() opens that list.
        click(manager.getWindow().getDecorView(), R.id.alarm_key_manager_code);
        return (ListView) next(manager, KeyDisplayActivity.class).findViewById(R.id.alarm_key_display_list);
    }

    @Test
    public void aLearnedSmartLockListsItsKeysAndKeepsARename() throws Exception {
        AlarmActivity alarm = open(addBox());
        PartDetailActivity lock = Robolectric.buildActivity(PartDetailActivity.class, tapPart(alarm, LOCK))
                .setup().get();
        idle();
        // The lock's part screen is titled with the smart lock name.
        assertEquals(alarm.getString(R.string.part_detail_smartlock),
                ((TextView) lock.findViewById(R.id.title_center)).getText().toString());
        KeyManagerActivity manager = keyManager(lock);
        assertEquals(manager.getString(R.string.part_detail_key_manager_title),
                ((TextView) manager.findViewById(R.id.title_center)).getText().toString());
        // the lock's settings give it two codes and a card, and no fingerprint
        assertEquals(View.VISIBLE, manager.findViewById(R.id.alarm_key_manager_card).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.alarm_key_manager_finger).getVisibility());
        ListView codes = codes(manager);
        // The list must hold the lock's two codes, with "Front door code" first.
        assertEquals(2, codes.getAdapter().getCount());
        assertEquals("Front door code", ((PwdDetail) codes.getAdapter().getItem(0)).getPwdName());

        // Clicking row 0 opens the rename screen. It was started by the code list, whose activity
        // is the list's context.
        codes.performItemClick(null, 0, 0);
        final KeyDisplayDetailActivity rename = next((Activity) codes.getContext(), KeyDisplayDetailActivity.class);
        type(rename.getWindow().getDecorView(), R.id.alarm_key_display_detail_edit, "Garden code");
        // Saves the new name; the rename screen finishes once the lock has accepted it.
        click(rename.getWindow().getDecorView(), R.id.title_right_image);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        // left and opened again, the key manager shows the name the lock now reports
        codes = codes(keyManager(lock));
        // The renamed code keeps its place, and the second code is unchanged.
        assertEquals("Garden code", ((PwdDetail) codes.getAdapter().getItem(0)).getPwdName());
        assertEquals("Cleaner code", ((PwdDetail) codes.getAdapter().getItem(1)).getPwdName());
    }

    @Test
    public void aBoxPushIsStoredNotifiedAndOpenedIntoItsEvent() throws Exception {
        // Only the box is needed here, so the alarm screen is not opened.
        addBox();
        // the door contact is linked to a camera channel, whose live view shows the event
        Device camera = new Device();
        camera.setDeviceName("Hall camera");
        camera.setIp("192.0.2.60");
        camera.setPort("37777");
        camera.setUserName("admin");
        camera.setPassWord("admin123");
        camera.setDeviceType(3);
        camera.setChannelCount(1);
        DeviceManager.instance().addDevice(camera);
        // The camera's id is read from the devices sequence, so addDevice must be the last insert
        // into that table before this line.
        int cameraId = DBHelper.instance().getSequence("devices");
        ChannelManager.instance().insertChannelsByDid(cameraId, 1, "Channel");
        AlarmPart door = AlarmPartManager.instance().getAlarmPartByBoxSn(SN).get(DOOR);
        // Links the door contact to channel 0 of the camera, so the event for the door opens that
        // channel.
        door.setAssDeviceChannelId(ChannelManager.instance().getChannelByDIDAndNum(cameraId, 0).getId());
        AlarmPartManager.instance().updateAlarmPart(door);

        Bundle push = new Bundle();
        // The push text joins the box name, the box's uid, the door's channel, the alarm kind and
        // a time with "::".
        push.putString("msg", "Home box::" + DeviceManager.instance().getAllDevice(2).get(0).getUid() + "::"
                + door.getChannelID() + "::AlarmLocal::2026-12-17 05:30:00");
        // The message is handed to the push service as if it had arrived from Firebase.
        Robolectric.setupService(ReceivePushMsgService.class).onMessageReceived(new RemoteMessage(push));
        // The database is opened again before the counts below are read.
        DBHelper.instance().open();
        // The push must be stored as one event for this box.
        assertEquals(1, MessagesManager.instance().getMessageCountBySN(SN));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // The notification's saved intent opens MainActivity, which starts the alarm module.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        idle();
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        idle();
        assertEquals(1, ((ListView) alarm.findViewById(R.id.messages_list)).getAdapter().getCount());
        // The alarm module then starts the event screen for the stored event.
        Intent event = shadowOf(alarm).getNextStartedActivity();
        assertEquals(EventsTabActivity.class.getName(), event.getComponent().getClassName());
        // The event screen receives the channel linked to the door. The default of 0 would not
        // match a channel id read from the database.
        assertEquals(door.getAssDeviceChannelId(), event.getIntExtra("ChannelID", 0));
    }

    @Test
    public void aBoxDeletedInTheManagerIsUnsubscribedOnTheDevice() throws Exception {
        AlarmActivity alarm = open(addBox());
        // The box is read before it is deleted, because its login handle is still needed to query
        // the device afterwards.
        Device box = DeviceManager.instance().getAllDevice(2).get(0);
        alarm.gotoFragment(2, null);
        idle();
        final BoxManagerFragment manager =
                (BoxManagerFragment) alarm.getSupportFragmentManager().findFragmentById(R.id.content);
        // Deleting the first box asks for confirmation, which the next line accepts.
        manager.deleteAlarmbox(0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // with no box left, the manager shows its hint
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done means the box is gone from the database and the manager shows its empty
                // hint.
                return DeviceManager.instance().getAllDevice(2).isEmpty()
                        && manager.getView().findViewById(R.id.alarmbox_no_info).isShown();
            }
        });
        // No subscription may remain on the device after the box is deleted.
        assertFalse(subscriptions(box).keys().hasNext());
    }
}
