/*
 * Exercises live view in the LivePreviewFragment that CCTVMainActivity shows at start. Setup
 * mounts storage, runs AsyncTasks inline and saves "Shop" with four channels plus an "Entrance"
 * group. It then answers the fragment's device-list request with Shop's channels 0 and 1, so
 * windows 0 and 1 play. Tests press the fragment's menu views or send made-up touches to the
 * PlayWindow. They check its windows and cameras, the saved layout, files under the SD card path,
 * the PTZ commands that PtzCommandLog records, the colour config and favourite groups. All tests
 * and helpers share the fields set in setup.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.color.ColorModule;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Live view's jobs through LivePreviewFragment as CCTVMainActivity opens it, against the device SDK
 * and player stand-ins: channels 1 and 2 of a saved 4-channel device are opened from the device
 * list before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSaxXml.class, PtzCommandLog.class})
public class LivePreviewJobsTest {
    // Started once per test in openTwoChannels.
    private CCTVMainActivity activity;
    private LivePreviewFragment fragment;
    // The live view's play window, where win indexes are cell positions: 0 to 3 are on page 0 in a
    // four split.
    private PlayWindow window;
    private Device device;
    // Ids of Shop's channels 0 and 1, in window order; the favourites test expects the first one.
    private List<Integer> channelIds;

    @Before
    public void openTwoChannels() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work then runs on the calling thread, so idle() sees its results without
        // waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        device = addDevice("Shop", "192.0.2.30", "admin123");
        // Channel numbers are zero-based, so these are the first two channels, which are sent as
        // "gIds".
        channelIds = Arrays.asList(ChannelManager.instance().getChannelByDIDAndNum(device.getId(), 0).getId(),
                ChannelManager.instance().getChannelByDIDAndNum(device.getId(), 1).getId());
        Group group = new Group();
        group.setGroupName("Entrance");
        GroupManager.instance().addGroup(group);

        activity = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
        idle();
        // The static instance is read after the activity is set up and idled, once the home
        // fragment has been created.
        fragment = LivePreviewFragment.instance;
        window = (PlayWindow) fragment.getView().findViewById(R.id.playwindow);

        // title_right_image asks for the device list. Instead of starting it, the test checks that
        // the target is DeviceListActivity and replies with result code 1 and the channel ids.
        click(R.id.title_right_image);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, 1, new Intent().putIntegerArrayListExtra("gIds", new ArrayList<>(channelIds)));
        idle();
    }

    /** Saves a device of four channels with the account the device stand-in takes. */
    private static Device addDevice(String name, String ip, String password) {
        Device d = new Device();
        d.setDeviceName(name);
        d.setIp(ip);
        d.setPort("37777");
        d.setUserName("admin");
        d.setPassWord(password);
        d.setChannelCount(4);
        DeviceManager.instance().addDevice(d);
        // The id is read back from the "devices" sequence right after the insert, and the channels
        // are stored under it. The device's getId matches the stored row only if nothing else
        // inserts in between.
        d.setId(DBHelper.instance().getSequence("devices"));
        ChannelManager.instance().insertChannelsByDid(d.getId(), 4, "Channel");
        return d;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    /** Taps a view of the screen; taps closer than the app's double-click guard count as one. */
    private void click(int id) {
        // Moving the looper clock a second past the last tap gets through the double-click guard.
        // performClick's result is not asserted here, unlike Screens.tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(id).performClick();
        idle();
    }

    private DirectBaseCamera camera(int win) {
        return (DirectBaseCamera) window.getCamera(win);
    }

    /** Runs the main thread until the screen shows the view, as a worker thread's answer arrives. */
    private void waitUntilShown(int id) throws InterruptedException {
        // Tries up to 100 times at 20 ms, about two seconds, because the view is shown only after
        // a worker thread posts back; the assert below fails after that.
        for (int i = 0; i < 100 && view(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(View.VISIBLE, view(id).getVisibility());
    }

    private static File[] files(String folder) {
        File[] files = new File(SDCardUtil.getAppSDCardPath() + folder).listFiles();
        // listFiles gives null for a missing folder; returning an empty array lets callers check
        // the length directly.
        return files == null ? new File[0] : files;
    }

    @Test
    public void twoChannelsPlayInWindowsZeroAndOneThroughASplitToNineAndBack() {
        for (int win = 0; win < 2; win++) {
            assertTrue(window.isStreamPlayed(win));
            // The camera's loginParam holds the device id as a string, and its channel is
            // zero-based, so window n shows channel n.
            assertEquals(String.valueOf(device.getId()), camera(win).loginParam.deviceID);
            assertEquals(win, camera(win).channel);
        }
        assertEquals(4, window.getPageCellNumber());

        click(R.id.menu_split);
        assertEquals(View.VISIBLE, view(R.id.menu_second_windows).getVisibility());
        click(R.id.livepreview_ninesplit_btn);
        assertEquals(9, window.getPageCellNumber());
        // The nine split is also stored as the memory channel's layout.
        assertEquals("the layout is saved", 9, MemoryChannelManager.instance(activity).getMemoryChannel().getSplite());
        click(R.id.livepreview_foursplit_btn);
        assertEquals(4, window.getPageCellNumber());
        // Returning to four cells leaves both streams playing.
        assertTrue(window.isStreamPlayed(0));
        assertTrue(window.isStreamPlayed(1));
    }

    /** Opens Shop's four channels and two of a second device, Gate, in windows 0 to 5 (a 4-split shows 0 to 3). */
    private void openSixChannels() {
        Device gate = addDevice("Gate", "192.0.2.33", "admin123");
        ArrayList<Integer> ids = new ArrayList<>();
        for (int num = 0; num < 6; num++) {
            // num % 4 maps num 0 to 3 to Shop's channels 0 to 3 and num 4 and 5 to Gate's channels
            // 0 and 1, filling windows 0 to 5.
            ids.add(ChannelManager.instance().getChannelByDIDAndNum(num < 4 ? device.getId() : gate.getId(), num % 4).getId());
        }
        click(R.id.title_right_image);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, 1, new Intent().putIntegerArrayListExtra("gIds", ids));
        idle();
        // Window 3 playing while window 4 does not shows that only the visible page is opened.
        assertTrue(window.isStreamPlayed(3));
        assertFalse(window.isStreamPlayed(4));
    }

    /** The title a window's cell shows in its toolbar. */
    private String title(int win) {
        return ((TextView) ((CellWindow) window.getWindow(win)).getToolBar().getChildAt(0)).getText().toString();
    }

    /** A touch on the play window, in its own coordinates: x, y for each finger. */
    private void touch(long down, long at, int action, float... xy) {
        // xy holds x, y pairs, so its length divided by two is the number of fingers. For example,
        // touch(..., 10, 20, 30, 40) is two fingers at (10, 20) and (30, 40), with pointer ids 0
        // and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All events of one gesture share `down`, which MotionEvent uses as the gesture's start
        // time.
        window.dispatchTouchEvent(MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theWindowsOfPageTwoPlayWithTheirOwnTitlesAfterASwipe() {
        openSixChannels();
        long t = SystemClock.uptimeMillis();
        float y = window.getHeight() / 2f;
        // A 40 ms swipe from 80% to 20% of the width, right to left, turns to page 1, which holds
        // windows 4 to 7 in a four split.
        touch(t, t, MotionEvent.ACTION_DOWN, window.getWidth() * 0.8f, y);
        touch(t, t + 20, MotionEvent.ACTION_MOVE, window.getWidth() * 0.5f, y);
        touch(t, t + 40, MotionEvent.ACTION_UP, window.getWidth() * 0.2f, y);
        idle();
        assertEquals(1, window.getCurrentPage());
        assertTrue(window.isStreamPlayed(4));
        assertTrue(window.isStreamPlayed(5));
        assertEquals("Gate-Channel 01", title(4));
        assertEquals("Gate-Channel 02", title(5));
        // Window 6 has no channel, so its toolbar title is empty.
        assertEquals("an empty window shows no title", "", title(6));
    }

    @Test
    public void theWindowsThatANineSplitBringsInPlayWithTheirOwnTitles() {
        // With nine cells, windows 4 and 5 land on the first page and open without a swipe.
        openSixChannels();
        click(R.id.menu_split);
        click(R.id.livepreview_ninesplit_btn);
        assertTrue(window.isStreamPlayed(4));
        assertTrue(window.isStreamPlayed(5));
        assertEquals("Gate-Channel 02", title(5));
        click(R.id.livepreview_foursplit_btn);
    }

    @Test
    public void aPinchOnAPlayingWindowZoomsIt() {
        // A pinch zoom shows as a scale above 1 on window 0.
        spread();
        assertTrue(window.getScale(0) > 1);
    }

    /** Spreads two fingers over the first window. */
    private void spread() {
        Rect cell = new Rect();
        ((CellWindow) window.getWindow(0)).getHitRect(cell);
        // The hit rect is in the play window's coordinates, the same ones touch uses.
        float x = cell.centerX(), y = cell.centerY();
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x - 10, y);
        // The second finger's index, 1, is shifted into the action bits, so this is finger 1 going
        // down.
        touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, y, x + 10, y);
        for (int k = 1; k <= 8; k++) {
            // Each of the 8 moves spreads both fingers 40 px further apart. At k = 8 each finger
            // is 10 + 320 = 330 px from the centre, where the pointer-up event finds them.
            touch(t, t + 10 + 10 * k, MotionEvent.ACTION_MOVE, x - 10 - 40 * k, y, x + 10 + 40 * k, y);
        }
        touch(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 330, y, x + 330, y);
        touch(t, t + 110, MotionEvent.ACTION_UP, x - 330, y);
        idle();
    }

    /** The cell's Help, shown under a window whose open failed. */
    private static View help(View view) {
        // Searches depth-first and returns the first TextView whose text is "Help", or null if
        // there is none.
        if (view instanceof TextView && "Help".contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = help(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aDeviceWithAWrongPasswordFailsAndItsHelpOpensTheFaqAtTheLoginError() {
        // Yard's password does not match the account the device accepts, so its channel's open
        // fails and window 0 shows Help.
        Device yard = addDevice("Yard", "192.0.2.34", "wrong");
        int channel = ChannelManager.instance().getChannelByDIDAndNum(yard.getId(), 0).getId();
        click(R.id.title_right_image);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, 1, new Intent().putIntegerArrayListExtra("gIds", new ArrayList<>(Arrays.asList(channel))));
        idle();

        assertFalse(window.isStreamPlayed(0));
        View help = help((View) window.getWindow(0));
        assertEquals(View.VISIBLE, help.getVisibility());
        // Clearing earlier starts means the next started activity is the one that the Help click
        // opens; the one-second idle gets through the double-click guard.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        help.performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActvivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ receives the device's error code as the "code" extra.
        assertEquals("the device SDK's wrong-password error", -2147483548, faq.getIntExtra("code", 0));
    }

    @Test
    public void aSnapshotAndARecordingAreWrittenToFiles() throws Exception {
        click(R.id.menu_capture);
        // The capture writes exactly one non-empty file to snapshot.
        assertEquals(1, files("snapshot").length);
        assertTrue(files("snapshot")[0].length() > 0);

        click(R.id.menu_record);
        assertTrue(window.isRecording(0));
        click(R.id.menu_record);
        assertTrue("a stop within a second of the start is ignored", window.isRecording(0));
        Thread.sleep(1000);
        // The sleep takes this tap past the one-second minimum, so it stops the recording. A .dav
        // file and a .jpg file are left behind, and after sorting by path the .dav is expected
        // first.
        click(R.id.menu_record);
        assertFalse(window.isRecording(0));
        File[] records = files("Record Files");
        Arrays.sort(records);
        assertEquals(2, records.length);
        assertTrue(records[0].getName().endsWith(".dav") && records[0].length() > 0);
        assertTrue(records[1].getName().endsWith(".jpg") && records[1].length() > 0);

        // A second recording is started and, after a second, ended by switching to Memory. The
        // first line of each .dav is split on spaces, and field 2 must be greater than field 1 for
        // both recordings.
        click(R.id.menu_record);
        Thread.sleep(1000);
        click(R.id.home_memory_switch);
        int davs = 0;
        for (File f : files("Record Files")) {
            if (f.getName().endsWith(".dav")) {
                davs++;
                String[] head = new String(Files.readAllBytes(f.toPath()), "UTF-8").split("\n")[0].split(" ");
                assertTrue(f.getName() + ", also when Memory closes it, has its end time", Long.parseLong(head[2]) > Long.parseLong(head[1]));
            }
        }
        assertEquals(2, davs);
    }

    @Test
    public void theStreamSwitchesFromHdToSdAndPlaysOn() {
        // The stream type is 2 while stream_hd is the selected button and 3 after stream_sd is
        // chosen; window 0 keeps playing across the switch.
        assertEquals(2, camera(0).getStreamType());
        click(R.id.menu_stream);
        assertTrue(view(R.id.stream_hd).isSelected());
        click(R.id.stream_sd);
        assertEquals(3, camera(0).getStreamType());
        assertTrue(view(R.id.stream_sd).isSelected());
        assertTrue(window.isStreamPlayed(0));
    }

    @Test
    public void aPtzZoomCommandReachesTheDevice() throws Exception {
        click(R.id.menu_cloud);
        // The cloud panel appears only after a worker thread answers, so it is polled for rather
        // than idled once.
        waitUntilShown(R.id.menu_second_cloud);
        click(R.id.cloud_ptz_zoom);
        // a finger on the plus, delivered through the window as a real one is
        View plus = view(R.id.child_plus);
        int[] at = new int[2];
        plus.getLocationInWindow(at);
        // getLocationInWindow gives coordinates relative to the window, which are the decor view's
        // own coordinates, so the touch reaches the plus button through the normal view tree.
        float x = at[0] + plus.getWidth() / 2f, y = at[1] + plus.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The press and the release each send one command for channel 0: start, then stop.
        assertEquals(Arrays.asList("channel 0 command 4 step 5 start", "channel 0 command 4 step 5 stop"), PtzCommandLog.sent);
        // a pinch outwards in PTZ mode zooms in as the plus does
        PtzCommandLog.sent.clear();
        spread();
        // The sleep gives the stop sent when the pinch ends time to be logged.
        Thread.sleep(500);
        assertEquals(Arrays.asList("channel 0 command 4 step 5 start", "channel 0 command 4 step 5 stop"), PtzCommandLog.sent);
    }

    @Test
    public void aColourValueIsRaisedOnTheDevice() {
        AV_CFG_ChannelVideoColor before = new AV_CFG_ChannelVideoColor();
        // The brightness is read before the change, straight from the device config.
        ColorModule.instance().getColorConfig(device, 0, before);
        click(R.id.menu_color);
        assertEquals(View.VISIBLE, view(R.id.color_layout).getVisibility());
        click(R.id.color_bri);
        click(R.id.child_plus);

        AV_CFG_ChannelVideoColor after = new AV_CFG_ChannelVideoColor();
        ColorModule.instance().getColorConfig(device, 0, after);
        idle();
        // One press on the plus raises brightness by 10.
        assertEquals(before.stuColor[0].nBrightness + 10, after.stuColor[0].nBrightness);
    }

    @Test
    public void theChannelOfTheSelectedWindowIsAddedToAFavouriteGroup() {
        click(R.id.home_favorite);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.favorite_list);
        // Row 1 is the Entrance group, so window 0's channel is added to it.
        shadowOf(list).performItemClick(1); // row 0 is the list's header
        Group entrance = GroupManager.instance().getGroupByName("Entrance", activity, "default");
        // Window 0 is the selected window, so its channel alone ends up in the group.
        assertEquals(Collections.singletonList(channelIds.get(0)), entrance.getChannelIds());
    }
}
