/*
 * Robolectric tests that drive the remote-config screens end to end against a device with 4
 * channels, 4 alarm inputs, 2 alarm outputs, a flashlight and three disks. Each test adds that
 * device at a fresh address and opens the TeleConfigListActivity menu. Clicking a group header
 * expands it, and open() clicks an entry row and builds the screen from the intent it started.
 * Saves go through the title bar's right button, and read() then fetches the same config from the
 * device with the login's handle. AsyncTask work runs inline and idle() drains the main looper, so
 * each save is done when click() returns.
 */
package com.mm.android.direct.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.DetectAreaActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanSettingActivity;
import com.mm.android.direct.widget.motionareaview.MotionAreaView;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.commonconfig.ConfigTask;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The remote-config jobs through their screens, against a device of the SDK stand-in (4 channels,
 * 4 alarm inputs, 2 alarm outputs, a flashlight, three disks): each change is saved and read back from
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class RemoteConfigJobsTest {
    /**
     * Re-read from DeviceManager after the insert, so it carries its database id for extras and
     * login lookups.
     */
    private Device mDevice;

    /** Each test's device has an address of its own, so a password changed by one test stays there. */
    private static int sNextAddress = 100;

    @Before
    public void addDevice() {
        // AsyncTask bodies run on the calling thread, so the SDK work behind a click has finished
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Order matters: the helper is given the context, opened, then the phone schema is
        // created, and only then is login set up.
        DBHelper.instance().init(RuntimeEnvironment.getApplication());
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication(), DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(RuntimeEnvironment.getApplication());
        Device device = new Device();
        device.setDeviceName("NVR");
        device.setDeviceType(3);
        device.setIp("192.0.2." + sNextAddress++);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(4);
        DeviceManager.instance().addDevice(device);
        mDevice = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
        // Four channel rows numbered 0 to 3 with the "Cam" prefix, matching the channel count set
        // above.
        ChannelManager.instance().insertChannelsByDid(mDevice.getId(), 4, "Cam");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TeleConfigListActivity menu() {
        // The menu finds its device through the "id" extra.
        TeleConfigListActivity menu = Robolectric.buildActivity(TeleConfigListActivity.class,
                new Intent().putExtra("id", mDevice.getId())).setup().get();
        idle();
        return menu;
    }

    /**
     * Builds every row through the adapter rather than the drawn children, so rows below the
     * visible area count too. A header row shows its group name in changel_item_cname, and an
     * entry row its name in changel_item_dname. For example, the collapsed menu reads as the five
     * group names.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.changel_item_cname);
            TextView entry = row.findViewById(R.id.changel_item_dname);
            rows.add((header.getVisibility() == View.VISIBLE ? header : entry).getText().toString());
        }
        return rows;
    }

    /** Clicks the menu row with this text and opens the screen it starts. */
    private static <T extends Activity> T open(TeleConfigListActivity menu, String row, Class<T> type) {
        ListView list = menu.getListView();
        // Finds the row by its text, so tests do not depend on positions inside an expanded group.
        shadowOf(list).performItemClick(rows(list).indexOf(row));
        idle();
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Fails at once if the row opened some other screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands a result to the screen as if the screen it started for requestCode had finished. */
    private static void answer(Activity screen, Intent data) {
        // Takes the intent the screen last started for a result and answers it with RESULT_OK and
        // the given data.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private <T extends Serializable> T read(String command, int channel, T config) {
        // Fills the given config object in place from the device and returns that same object, so
        // callers can read a field straight off the call.
        ConfigTask.getConfig(LoginModule.instance().getLoginHandle(mDevice).handle, channel, command, config);
        return config;
    }

    @Test
    public void theMenuShowsTheGroupsAndOnlyTheAlarmRowsTheDeviceHas() {
        TeleConfigListActivity menu = menu();
        ListView list = menu.getListView();
        // Collapsed, only the five group headers show.
        assertEquals(Arrays.asList("Video detection", "Alarm", "Encode", "Storage", "Account"), rows(list));
        // Row 1 is the Alarm header; expanding it shows only the entries this device supports.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("Video detection", "Alarm", "Flashlight", "Alarm input", "Encode", "Storage", "Account"),
                rows(list));

        AlarmMotionActivity alarm = open(menu, "Alarm input", AlarmMotionActivity.class);
        // The first alarm input's label numbers it from 01.
        assertEquals("Alarm input 01", ((TextView) alarm.findViewById(R.id.channel_choose_text)).getText().toString());
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.flashlight_enable_layout).getVisibility());
        // Toggles record-on-alarm, which the channel 0 read below finds enabled.
        click(alarm, R.id.record_enable_layout);
        click(alarm, R.id.title_right_image);
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());
        assertTrue(read(AlarmMotionModule.CFG_CMD_ALARM, 0, new CFG_ALARMIN_INFO()).stuEventHandler.bRecordEnable);
    }

    @Test
    public void motionDetectIsSwitchedOnWithAScheduleAndSaved() {
        TeleConfigListActivity menu = menu();
        // Row 0 expands the Video detection group.
        shadowOf(menu.getListView()).performItemClick(0);
        MotionDetectConfigActivity motion = open(menu, "Motion detection", MotionDetectConfigActivity.class);
        click(motion, R.id.motion_enable_layout);
        click(motion, R.id.detect_time_layout);
        // peek leaves the started intent in place, so answer() can still take it.
        ArrayList<String> week = shadowOf(motion).peekNextStartedActivityForResult().intent.getStringArrayListExtra("time");
        // The schedule list holds 6 periods per day. Index 6 + 1 = 7 is day 1, period 1, saved as
        // stuTimeSection[1][1]; the leading "1" becomes its record mask.
        week.set(6 + 1, "1 08:00:00-18:30:00");
        answer(motion, new Intent().putStringArrayListExtra("time", week));
        click(motion, R.id.title_right_image);
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());

        CFG_MOTION_INFO saved = read(MotionDetectModule.CFG_CMD_MOTIONDETECT, 0, new CFG_MOTION_INFO());
        assertTrue(saved.bEnable);
        assertEquals(1, saved.stuTimeSection[1][1].dwRecordMask);
        assertEquals(18, saved.stuTimeSection[1][1].nEndHour);
        assertEquals(30, saved.stuTimeSection[1][1].nEndMin);
    }

    @Test
    public void aMotionRegionIsDrawnErasedInPartAndKept() {
        TeleConfigListActivity menu = menu();
        shadowOf(menu.getListView()).performItemClick(0);
        MotionDetectConfigActivity motion = open(menu, "Motion detection", MotionDetectConfigActivity.class);
        click(motion, R.id.more_config_btn_layout);
        click(motion, R.id.region_layout);
        DetectAreaActivity area = Robolectric.buildActivity(DetectAreaActivity.class,
                shadowOf(motion).peekNextStartedActivityForResult().intent).setup().get();
        MotionAreaView view = area.findViewById(R.id.motion_areaView);
        // The motion grid is 22 columns by 18 rows, so a point's cell is its x over cellW and its
        // y over cellH.
        float cellW = (float) view.getWidth() / 22;
        float cellH = (float) view.getHeight() / 18;
        // From the middle of cell (0,0) to the middle of column 3, row 2. The assertions then find
        // cells from [0][0] to [2][2] set, showing that byRegion is indexed [row][column].
        drag(view, cellW / 2, cellH / 2, cellW * 3.5f, cellH * 2.5f);
        // The next touch erases instead of drawing.
        click(area, R.id.motion_delete);
        // A tap on column 3, row 2 clears just that cell, which is read back as region[2][3] = 0.
        drag(view, cellW * 3.5f, cellH * 2.5f, cellW * 3.5f, cellH * 2.5f);
        // Leaving through the back button sets the area screen's result, which is handed to the
        // motion screen by hand.
        click(area, R.id.title_left_image);
        shadowOf(motion).receiveResult(shadowOf(motion).getNextStartedActivityForResult().intent,
                shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        click(motion, R.id.title_right_image);

        byte[][] region = read(MotionDetectModule.CFG_CMD_MOTIONDETECT, 0, new CFG_MOTION_INFO()).byRegion;
        assertEquals(1, region[0][0]);
        assertEquals(1, region[2][2]);
        assertEquals(0, region[2][3]);
        // Row 3 lies below the drag, so it was never drawn.
        assertEquals(0, region[3][0]);
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // Down, one move and up are enough for the view to take the rectangle between start and
        // end.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void blindDetectIsSaved() {
        TeleConfigListActivity menu = menu();
        shadowOf(menu.getListView()).performItemClick(0);
        BlindDetectConfigActivity blind = open(menu, "Video tampering", BlindDetectConfigActivity.class);
        click(blind, R.id.blind_enable_layout);
        click(blind, R.id.title_right_image);
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());
        assertTrue(read(BlindDetectModule.CFG_CMD_BLINDDETECT, 0, new CFG_SHELTER_INFO()).bEnable);
    }

    @Test
    public void anEncodeSettingAndTheChannelNameAreSaved() {
        TeleConfigListActivity menu = menu();
        // Row 2 expands the Encode group.
        shadowOf(menu.getListView()).performItemClick(2);
        ChannelConfigActivity encode = open(menu, "Encode settings", ChannelConfigActivity.class);
        // Picks the main stream, whose settings are read back from stuMainStream.
        click(encode, R.id.tab_main);
        click(encode, R.id.resolution_lable);
        ArrayList<String> resolutions = shadowOf(encode).peekNextStartedActivityForResult().intent
                .getStringArrayListExtra("item_titles");
        int last = resolutions.size() - 1;
        // eventId tells the screen which picker is answering: 110 comes with the resolution choice
        // and 112 with the frame rate. The last resolution is chosen.
        answer(encode, new Intent().putExtra("eventId", 110).putIntegerArrayListExtra("item_selected_ids",
                new ArrayList<Integer>(Arrays.asList(last))));
        click(encode, R.id.framerate_lable);
        // Item 9 is read back from the device as frame rate 10.
        answer(encode, new Intent().putExtra("eventId", 112).putIntegerArrayListExtra("item_selected_ids",
                new ArrayList<Integer>(Arrays.asList(9))));
        ((EditText) encode.findViewById(R.id.channel_name_text)).setText("Door");
        click(encode, R.id.title_right_image);
        assertEquals("Configuration saved", ShadowToast.getTextOfLatestToast());

        assertEquals(resolutions.get(last), ((TextView) encode.findViewById(R.id.resolution_text)).getText().toString());
        CFG_ENCODE_INFO saved = read(EncodeConfigModule.CFG_CMD_ENCODE, 0, new CFG_ENCODE_INFO());
        // A delta of 0 demands the exact frame rate.
        assertEquals(10, saved.stuMainStream[0].stuVideoFormat.nFrameRate, 0);
        // The channel name is kept in the app's own channel table, not only on the device.
        assertEquals("Door", ChannelManager.instance().getNormalChannelNamesByDid(mDevice.getId()).get(0));
    }

    @Test
    public void tappingTheStreamTabAlreadyShownKeepsThatStream() {
        TeleConfigListActivity menu = menu();
        shadowOf(menu.getListView()).performItemClick(2);
        ChannelConfigActivity encode = open(menu, "Encode settings", ChannelConfigActivity.class);
        click(encode, R.id.tab_sub);
        // Tapping the sub-stream tab leaves the sub stream selected and the main tab not.
        assertTrue(encode.findViewById(R.id.tab_sub).isSelected());
        assertFalse(encode.findViewById(R.id.tab_main).isSelected());
    }

    @Test
    public void aRecordPlanDayIsEditedAndSavedAndAWrongPeriodRefused() {
        TeleConfigListActivity menu = menu();
        // Row 3 expands the Storage group.
        shadowOf(menu.getListView()).performItemClick(3);
        RecordPlanConfigActivity plan = open(menu, "Record plan", RecordPlanConfigActivity.class);
        // On the record plan screen this button opens the day editor for a result rather than
        // saving.
        click(plan, R.id.title_right_image);
        RecordPlanSettingActivity edit = Robolectric.buildActivity(RecordPlanSettingActivity.class,
                shadowOf(plan).peekNextStartedActivityForResult().intent).setup().get();
        LinearLayout periods = edit.findViewById(R.id.record_plan_periods);
        ((EditText) periods.getChildAt(0).findViewById(R.id.period_begin)).setText("08:00:00");
        ((EditText) periods.getChildAt(0).findViewById(R.id.period_end)).setText("07:00:00");
        click(edit, R.id.title_right_image);
        assertFalse(edit.isFinishing());
        ((EditText) periods.getChildAt(0).findViewById(R.id.period_end)).setText("17:30:00");
        ((CheckBox) periods.getChildAt(0).findViewById(R.id.period_motion)).setChecked(true);
        click(edit, R.id.title_right_image);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Day 0, period 0 holds the edited period from 08:00 to 17:30.
        CFG_RECORD_INFO saved = read(RecordPlanModule.CFG_CMD_RECORD, 0, new CFG_RECORD_INFO());
        assertEquals(2, saved.stuTimeSection[0][0].dwRecordMask);
        assertEquals(8, saved.stuTimeSection[0][0].nBeginHour);
        assertEquals(17, saved.stuTimeSection[0][0].nEndHour);
    }

    @Test
    public void theDevicePasswordIsChangedAndAWrongOldOneRefused() {
        TeleConfigListActivity menu = menu();
        // Row 4 expands the Account group.
        shadowOf(menu.getListView()).performItemClick(4);
        ModifyPasswordActivity modify = open(menu, "Change password", ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.password_old_text)).setText("wrong123");
        ((EditText) modify.findViewById(R.id.password_new_text)).setText("Abcdef123");
        ((EditText) modify.findViewById(R.id.password_confirm_text)).setText("Abcdef123");
        click(modify, R.id.title_right_image);
        assertFalse(modify.isFinishing());
        // The device refused the wrong old password, so the stored password did not change either.
        assertEquals("admin123", DeviceManager.instance().getDeviceByID(mDevice.getId()).getPassWord());

        ((EditText) modify.findViewById(R.id.password_old_text)).setText("admin123");
        click(modify, R.id.title_right_image);
        assertTrue(modify.isFinishing());
        // After the device accepts the change, the local device record holds the new password too.
        assertEquals("Abcdef123", DeviceManager.instance().getDeviceByID(mDevice.getId()).getPassWord());
    }

    private TRIGGER_MODE_CONTROL[] modes() {
        // A one-element holder, because the anonymous callback cannot assign a local variable. It
        // stays null if the query answers with nothing.
        final TRIGGER_MODE_CONTROL[][] modes = new TRIGGER_MODE_CONTROL[1][];
        AlarmOutModule.instance().setCallback(new AlarmOutModule.AlarmOutCallBack() {
            public void onQueryStates(int result, ALARM_CONTROL[] states) {
            }

            public void onIOContril(int result, ALARM_CONTROL[] states) {
            }

            public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] found) {
                modes[0] = found;
            }

            public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] set) {
            }
        });
        // The callback fires during the query or on the idle that follows, before the holder is
        // read.
        AlarmOutModule.instance().queryAlarmOutMode(mDevice);
        idle();
        return modes[0];
    }

    @Test
    public void anAlarmOutputIsSwitchedFromTheListAndFromTheLiveViewPopup() {
        // As the device manager opens the list: the device's outputs, stored, in trigger-mode form.
        List<AlarmChannel> outputs = new ArrayList<AlarmChannel>();
        for (TRIGGER_MODE_CONTROL mode : modes()) {
            AlarmChannel output = new AlarmChannel();
            // Each output's number and current trigger mode become an AlarmChannel for the local
            // table.
            output.setNum(mode.index);
            output.setState(mode.mode);
            outputs.add(output);
        }
        AlarmChannelManager.instance().updateAlarmChannlsByDev(mDevice.getId(), outputs, "Alarm output");
        // "alarmmode" opens the list in trigger-mode form, fed with the outputs just stored.
        Intent open = new Intent().putExtra("deviceId", mDevice.getId()).putExtra("alarmstate", "alarmmode")
                .putExtra("alarmout_channel", (Serializable) AlarmChannelManager.instance().getAlarmChannelsByDev(mDevice.getId()));
        AlarmOutActivity list = Robolectric.buildActivity(AlarmOutActivity.class, open).setup().get();
        ListView rows = list.getListView();
        // The manual button on output 0 sets its trigger mode, which the device then reports as 1.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_alarm_trigger_manual).performClick();
        idle();
        assertEquals(1, modes()[0].mode);

        // The popup is built with the live view, before the list registered itself.
        Activity liveView = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup exists before the second AlarmOutActivity below is built.
        AlarmPopWindow popup = new AlarmPopWindow(liveView);
        Robolectric.buildActivity(AlarmOutActivity.class, open).setup();
        popup.setDeviceId(mDevice.getId());
        View anchor = new View(liveView);
        liveView.setContentView(anchor);
        // 400 by 400 at offset 0,0 from the anchor; true means the popup was shown.
        assertTrue(popup.showPopWindow(anchor, 400, 400, 0, 0));
        idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = window.getContentView().findViewById(R.id.alarm_layout);
        // One item per alarm output, two for this device.
        assertEquals(2, items.getChildCount());
        // The auto button on output 1 sets its trigger mode, which the device then reports as 2.
        items.getChildAt(1).findViewById(R.id.device_alarm_trigger_auto).performClick();
        idle();
        assertEquals(2, modes()[1].mode);
    }

    @Test
    public void theDiskStateIsShown() {
        // As the device list's disk button opens the screen: with the disks read from the device.
        final SDK_HARDDISK_STATE[] disks = new SDK_HARDDISK_STATE[1];
        // Keeps the disk state the query returns, so it can be passed in the intent as the device
        // list would.
        DiskModule.instance().setCallback((result, state) -> disks[0] = state);
        DiskModule.instance().queryDiskInfo(mDevice);
        idle();
        DiskStateActivity state = Robolectric.buildActivity(DiskStateActivity.class,
                new Intent().putExtra("deviceId", mDevice.getId()).putExtra("disk_info", disks[0])).setup().get();
        LinearLayout list = state.findViewById(R.id.disk_layout_parent);
        // One row per disk.
        assertEquals(3, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Disk 02", ((TextView) second.findViewById(R.id.disk_item_name_value)).getText().toString());
        assertEquals("Active", ((TextView) second.findViewById(R.id.disk_item_status_value)).getText().toString());
        // Free and total space are shown with two decimals and " G".
        assertEquals("1560.09 G", ((TextView) second.findViewById(R.id.disk_item_free_value)).getText().toString());
        assertEquals("1863.02 G", ((TextView) second.findViewById(R.id.disk_item_total_value)).getText().toString());
    }
}
