/*
 * Exercises the door-station module under Robolectric. It covers adding a station through the add
 * screens, deleting it, snapshots, recording and local playback, talk, unlocking one or two locks,
 * call pushes and the event list. Stations are either stored directly by station or added through
 * the screens by addGate. openDoor builds DoorActivity and keeps it in the door field, which view,
 * tap, menu, content and liveView all read, so each test opens a screen before using them. Pushes
 * enter through ReceivePushMsgService as "::"-separated strings, and effects on the device are
 * checked through INetSDK queries and the talk module.
 */
package com.mm.android.direct.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.direct.alarm.AlarmJobsTest;
import com.mm.android.direct.c2dm.ReceivePushMsgService;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The door station jobs through the door screens, against the device, player, talk and push
 * stand-ins, with the application of the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class DoorJobsTest {
    private Application app;
    /**
     * Holds the last screen openDoor built; opening another one replaces it, as the call and
     * unlock tests do.
     */
    private DoorActivity door;

    /**
     * Runs before each test. The granted permissions and a mounted card let the screens record,
     * snapshot and notify without prompts, and running AsyncTasks inline makes their work finish
     * inside the call that started it.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.POST_NOTIFICATIONS");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runnable::run executes each task on the calling thread at once, instead of queueing it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs everything already queued on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A door station stored as the detail screen stores one, at an address of its own. */
    private static DoorDevice station(String name, String ip) {
        // Fills a station's fields with a fixed port and admin account; the uid is the name plus
        // "-uid", the form the push strings below use to name a station.
        DoorDevice device = new DoorDevice();
        device.setUid(name + "-uid");
        device.setType(1);
        device.setDeviceType(3);
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        DeviceManager.instance().addDevice(device);
        // The id is read from the "devices" sequence after the insert; tests pass it as "gIds" and
        // compare it with the talk module's device id.
        device.setId(DBHelper.instance().getSequence("devices"));
        return device;
    }

    private DoorActivity openDoor(Intent intent) {
        // setup runs create, start and resume; idling afterwards lets work posted during start-up
        // finish before the test reads any views.
        door = Robolectric.buildActivity(DoorActivity.class, intent).setup().get();
        idle();
        return door;
    }

    /** The door module with the live view of the station. */
    private DoorActivity openLiveView(DoorDevice device) {
        // The "gIds" extra names the station whose live view opens.
        return openDoor(new Intent(app, DoorActivity.class).putExtra("gIds", device.getId()));
    }

    private View view(int id) {
        return door.findViewById(id);
    }

    /**
     * Moves the clock 600 ms before each tap so two taps in a row are both handled, then idles so
     * the tap's effects are visible.
     */
    private void tap(int id) {
        // taps closer than half a second count as one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view(id).performClick();
        idle();
    }

    private PlayWindow playWindow() {
        return (PlayWindow) view(R.id.playwindow);
    }

    /** Taps the menu entry at the position (ids 11 to 14 in order). */
    private void menu(int position) {
        ExpandableListView menu = (ExpandableListView) door.findViewById(R.id.mainmenu_leftmenu);
        // The flat list position is position + 1, so menu(1) taps flat row 2.
        menu.performItemClick(null, position + 1, 0);
        idle();
    }

    private void confirm() {
        // Taps OK on the most recent dialog, the two-button confirm that the delete and unlock
        // paths open.
        ShadowDialog.getLatestDialog().findViewById(R.id.two_ok_btn).performClick();
        idle();
    }

    private static void push(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        // Builds the service and calls onMessageReceived directly with a RemoteMessage whose
        // bundle carries the text under "msg", then idles so the screens react.
        Robolectric.setupService(ReceivePushMsgService.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    private static NET_CTRL_ACCESS_OPEN lockOpened(DoorDevice device) {
        // nChannelID starts at -1 so that a query that fills nothing leaves -1, and the unlock
        // asserts fail instead of matching a default 0.
        NET_CTRL_ACCESS_OPEN open = new NET_CTRL_ACCESS_OPEN();
        open.nChannelID = -1;
        // Reads the lock state into open through the login handle the login module holds for the
        // station.
        INetSDK.QueryDevState(LoginModule.instance().getLoginHandle(device).handle, 0, open, 5000);
        return open;
    }

    /** Waits for the screen's worker thread to finish it. */
    private static void waitFinished(Activity activity) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so results posted from the worker thread get delivered. The final assert fails the
        // test if the screen never finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
    }

    /** The view of the fragment shown in the module's content. */
    private View content() {
        // Expects a fragment in R.id.content; the tests call this only after a menu entry has put
        // one there.
        return door.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    private DoorPreviewFragment liveView() {
        return (DoorPreviewFragment) door.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private void assertPlays(DoorDevice device) {
        // Player status 0 in window 0 is what these tests count as playing, and the title must
        // show the station's name.
        assertEquals(0, playWindow().getPlayerStatus(0));
        assertEquals(device.getDeviceName(), ((TextView) view(R.id.device_title)).getText().toString());
    }

    /** Adds the station Gate through the module's add screens, which subscribe this phone to it. */
    private DoorDevice addGate() throws Exception {
        // Opens the module with no extras; menu(1) then shows the device list, whose title bar
        // holds the add button.
        openDoor(new Intent(app, DoorActivity.class));
        menu(1);
        content().findViewById(R.id.door_device_real_title).findViewById(R.id.title_right_image).performClick();
        // Each screen starts the next one for a result, so the test builds each screen from the
        // captured intent instead of letting Robolectric start it.
        Intent choose = shadowOf(door).getNextStartedActivityForResult().intent;
        Activity connectType = Robolectric.buildActivity(DoorDeviceConnectTypeActivity.class, choose).setup().get();
        connectType.findViewById(R.id.door_device_connect_type_ip).performClick();
        Intent add = shadowOf(connectType).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(DoorDeviceDetailActivity.class, add).setup().get();
        ((EditText) detail.findViewById(R.id.device_edit_name)).setText("Gate");
        ((EditText) detail.findViewById(R.id.device_edit_address)).setText("10.9.0.1");
        ((EditText) detail.findViewById(R.id.device_edit_password)).setText("admin123");
        // The preview button does its work on a worker thread and finishes the screen when done,
        // hence the wait.
        detail.findViewById(R.id.preview_btn).performClick();
        waitFinished(detail);

        // Results go back by hand in reverse order: the detail screen's result goes to the
        // connect-type screen, which must then finish, and that screen's result goes to the door
        // module.
        shadowOf(connectType).receiveResult(add, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(connectType.isFinishing());
        shadowOf(door).receiveResult(choose, shadowOf(connectType).getResultCode(), shadowOf(connectType).getResultIntent());
        idle();
        // The added station is read back as the first entry of getAllDevice(1).
        return (DoorDevice) DeviceManager.instance().getAllDevice(1).get(0);
    }

    @Test
    public void aStationIsAddedTestedAndItsLiveViewPlays() throws Exception {
        DoorDevice gate = addGate();
        assertEquals("10.9.0.1", gate.getIp());
        assertEquals(1, gate.getSubscribe());
        assertPlays(gate);
    }

    @Test
    public void aStationDeletedInTheManagerIsUnsubscribedOnTheDevice() throws Exception {
        DoorDevice gate = addGate();
        // The device-side subscription list has one entry after the add, so the empty check at the
        // end proves the delete removed it.
        assertEquals(1, AlarmJobsTest.subscriptions(gate).length());
        menu(1);
        ListView rows = (ListView) content().findViewById(R.id.door_device_list);
        shadowOf(rows).performItemClick(0);
        // Row 0 is clicked first; its delete button is then reached on a row view that the adapter
        // builds fresh.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.door_menu_delete).performClick();
        confirm();
        // The deletion finishes off the main thread, so the loop polls for up to about five
        // seconds for the stored list to empty.
        for (int i = 0; i < 100 && !DeviceManager.instance().getAllDevice(1).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(DeviceManager.instance().getAllDevice(1).isEmpty());
        assertFalse(AlarmJobsTest.subscriptions(gate).keys().hasNext());
    }

    @Test
    public void aSnapshotAndARecordAreWrittenAndTheRecordPlaysFromLocalFiles() throws Exception {
        openLiveView(station("Porch", "10.9.0.2"));
        tap(R.id.preview_snapshot);
        // Door snapshots go under snapshot/door in the app's card folder, and exactly one
        // non-empty file must be there.
        File[] snaps = new File(SDCardUtil.getAppSDCardPath() + "snapshot/door").listFiles();
        assertEquals(1, snaps.length);
        assertTrue(snaps[0].length() > 0);
        tap(R.id.preview_record);
        assertTrue(playWindow().isRecording(0));
        // The real-time pause gives the recording a second of length before it is stopped.
        Thread.sleep(1000);
        tap(R.id.preview_record);
        assertFalse(playWindow().isRecording(0));
        assertEquals(app.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());

        // menu(2) opens the local files grid, which must list the one record.
        menu(2);
        GridView grid = (GridView) content().findViewById(R.id.video_grid);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        // Tapping the record starts DoorFilePlayBackActivity for a result, with the file path in
        // "fileName"; the test builds the player from that intent and checks that it plays.
        Intent play = shadowOf(door).getNextStartedActivityForResult().intent;
        assertEquals(DoorFilePlayBackActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(new File(play.getStringExtra("fileName")).length() > 0);
        Activity player = Robolectric.buildActivity(DoorFilePlayBackActivity.class, play).setup().get();
        idle();
        assertEquals(0, ((PlayWindow) player.findViewById(R.id.playwindow)).getPlayerStatus(0));
    }

    @Test
    public void talkIsStartedAndStopped() {
        DoorDevice device = station("Hall", "10.9.0.3");
        openLiveView(device);
        // Tapping the talk button twice toggles talk: the module's device id is the station's
        // while talking and -1 afterwards.
        tap(R.id.menu_starttalk);
        assertTrue(liveView().isTalking());
        assertEquals(device.getId(), TalkModule.instance().getDeviceId());
        tap(R.id.menu_starttalk);
        assertFalse(liveView().isTalking());
        assertEquals(-1, TalkModule.instance().getDeviceId());
    }

    @Test
    public void theDoorIsUnlockedAndTwoLocksAreOfferedWhenTheStationHasTwo() {
        DoorDevice one = station("Front", "10.9.0.4");
        openLiveView(one);
        // A station with one lock hides the lock-count marker, and unlock goes straight to the
        // confirm dialog.
        assertEquals(View.GONE, view(R.id.unlock_num).getVisibility());
        tap(R.id.menu_unlock);
        confirm();
        assertEquals(app.getString(R.string.open_door_success), ShadowToast.getTextOfLatestToast());
        // Channel 0 is the first lock; the second station's open2 button opens channel 1.
        assertEquals(0, lockOpened(one).nChannelID);

        // the settings give this station two locks
        DoorDevice two = station("Back", "192.0.2.52");
        openLiveView(two);
        assertEquals(View.VISIBLE, view(R.id.unlock_num).getVisibility());
        tap(R.id.menu_unlock);
        View second = view(R.id.menu_second_open);
        assertEquals(View.VISIBLE, second.getVisibility());
        second.findViewById(R.id.open2).performClick();
        confirm();
        assertEquals(1, lockOpened(two).nChannelID);
    }

    @Test
    public void aCallPushIsAnsweredAndHungUpAndAnotherHungUpWhenAnsweredElsewhere() {
        // Each push leads MainActivity to start an activity. The first one captured is fed back to
        // it as a new intent, and the next one captured is the DoorActivity that opens.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DoorDevice gate = station("Gate", "10.9.0.6");
        for (int call = 1; call <= 3; call++) {
            INetSDK.stationCalls("10.9.0.6", 37777, "call-" + call);
            // The push carries the station name, its uid, a call event, a time that differs per
            // call and the call id; the uid must match the form station() gives.
            push("Gate::Gate-uid::0::NoAnswerCall::2026-12-17 05:0" + call + ":00::9901::call-" + call);
            main.newIntent(shadowOf(main.get()).getNextStartedActivity());
            openDoor(shadowOf(main.get()).getNextStartedActivity());
            assertEquals(View.VISIBLE, view(R.id.door_answer_layout).getVisibility());
            assertPlays(gate);
            // The second call is declined elsewhere. The IgnoreInvite push must hide the answer
            // bar and drop the camera from window 0, and the loop moves on without answering.
            if (call == 2) {
                push("Gate::Gate-uid::0::IgnoreInvite::2026-12-17 05:02:05");
                assertEquals(View.GONE, view(R.id.door_answer_layout).getVisibility());
                assertEquals(null, playWindow().getCamera(0));
                continue;
            }
            tap(R.id.answer);
            assertEquals(View.GONE, view(R.id.door_answer_layout).getVisibility());
            assertTrue(liveView().isTalking());
            assertEquals(gate.getId(), TalkModule.instance().getDeviceId());
            // The station itself must record the call as answered, not only the screen.
            assertEquals(INetSDK.VTP_CALL_ANSWERED, INetSDK.stationCallState("10.9.0.6", 37777, "call-" + call));
            // the app hangs up the first call, the station the third
            if (call == 1) {
                tap(R.id.menu_starttalk);
            } else {
                INetSDK.stationHangsUp("10.9.0.6", 37777, "call-3");
                idle();
            }
            // Whichever side hangs up, talk must stop and the station's record of the call must
            // end.
            assertFalse(liveView().isTalking());
            assertEquals(INetSDK.VTP_CALL_ENDED, INetSDK.stationCallState("10.9.0.6", 37777, "call-" + call));
        }
    }

    @Test
    public void aDoorEventIsListedAndDeleted() {
        station("Yard", "10.9.0.7");
        // The event is pushed before the module opens, so the list has to find it in the stored
        // messages.
        push("Yard::Yard-uid::0::VideoMotion::2026-12-17 05:10:00");
        openDoor(new Intent(app, DoorActivity.class));
        menu(3);
        ListView list = (ListView) content().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Yard", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        // The long-click listener is called directly with the built row and asks for confirmation
        // before deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        // Deleting must also empty the stored messages, not just the list.
        assertTrue(DoorMessageManager.instance().getMassages(app).isEmpty());
    }
    @Test
    public void anEventPushedWhileAnotherIsBeingDeletedIsKept() {
        station("Yard", "10.9.0.7");
        push("Yard::Yard-uid::0::VideoMotion::2026-12-17 05:10:00");
        openDoor(new Intent(app, DoorActivity.class));
        menu(3);
        ListView list = (ListView) content().findViewById(R.id.list);
        // Opens the delete confirmation for row 0 with a null row view; the second push then
        // arrives while the dialog is still open.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        push("Yard::Yard-uid::0::VideoMotion::2026-12-17 05:11:00");
        assertEquals(2, list.getAdapter().getCount());
        confirm();
        // Confirming removes only the row chosen before the push, so the stored event that remains
        // is the later one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-12-17 05:11:00", DoorMessageManager.instance().getMassages(app).get(0).mDateTime);
    }

    @Test
    public void aSecondRingOnTheCallScreenShowsTheNewStation() {
        DoorDevice gate = station("Gate", "10.9.0.6");
        DoorDevice porch = station("Porch", "10.9.0.2");
        // The call screen is first built for Gate, then handed Porch's ring through newIntent, as
        // a second ring on the same screen.
        ActivityController<DoorCallActivity> call = Robolectric.buildActivity(DoorCallActivity.class, ring(gate)).setup();
        call.newIntent(ring(porch));
        assertEquals("Porch", ((TextView) call.get().findViewById(R.id.device_name)).getText().toString());
        call.destroy();
    }

    /** The call screen's intent for a ring of the station, in the stored push format. */
    private Intent ring(DoorDevice device) {
        // Fields are separated by "::"; the station id appears twice, and the call id is the same
        // one the push test uses for its first call.
        return new Intent(app, DoorCallActivity.class).putExtra("msg", device.getId() + "::NoAnswerCall::call::"
                + device.getId() + "::call-1::9901::2026-12-17 05:01:00::0");
    }
}
