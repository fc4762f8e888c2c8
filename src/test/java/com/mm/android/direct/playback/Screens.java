package com.mm.android.direct.playback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.widget.extendedcalendarview.Day;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Setup shared by the playback and local file tests: storage mounted, one device of the SDK
 * stand-in (admin/admin123, four channels) saved as the device manager saves it, the camera
 * module started, and the taps a user makes on its screens.
 */
public final class Screens {
    /** Flat positions of the camera module's side menu: playback (id 2) and local files (id 4). */
    public static final int MENU_PLAYBACK = 2;
    public static final int MENU_LOCAL_FILES = 4;

    private Screens() {
    }

    /** Saves a device and returns the camera module, started as the home screen starts it. */
    public static CCTVMainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has storage of its own, but the file provider keeps the roots it saw first.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        addDevice("Shop");
        return Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
    }

    /** Saves a device of the stand-in with four channels, as the device screens save one. */
    public static void addDevice(String name) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setIp("10.9.0." + (System.nanoTime() % 250));
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(4);
        DeviceManager.instance().addDevice(device);
        ChannelManager.instance().insertChannelsByDid(DBHelper.instance().getSequence("devices"), 4, "Channel");
    }

    public static Fragment openMenu(CCTVMainActivity cctv, int position) {
        ExpandableListView menu = (ExpandableListView) cctv.findViewById(R.id.mainmenu_leftmenu);
        menu.performItemClick(null, position, 0);
        idle();
        return cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
    }

    /**
     * Runs the main thread task by task (and lets worker threads run) until the condition holds,
     * checking it after each task, for at most twenty seconds (the suite runs in parallel).
     */
    public static void until(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.runOneTask();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue(what, condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps closer than half a second count as one, so each tap waits a little first. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    public static void tapItem(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.performItemClick(null, position, 0);
        idle();
    }

    /** The device list the screen asked for, started with its intent. */
    public static DeviceListPlaybackActivity deviceList(Activity host) {
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(DeviceListPlaybackActivity.class, pick).setup().get();
    }

    /** Hands the device list's result to the screen that asked for it. */
    public static void finish(Activity host, DeviceListPlaybackActivity list) {
        assertTrue(list.isFinishing());
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    /** Opens the local devices' first device and returns the list (its channels follow it). */
    public static ListView expandDevice(DeviceListPlaybackActivity list) {
        ListView tree = (ListView) list.findViewById(R.id.list_tree);
        // favourites, remote devices, local devices, then the device
        tapItem(tree, 3);
        return tree;
    }

    /** Picks a date (today) and a time in the calendar and time picker that the time field opens. */
    public static void pickTime(DeviceListPlaybackActivity list, int field, int hour, int minute) {
        tap(list.findViewById(field));
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AdapterView<?> days = (AdapterView<?>) ((ViewGroup) calendar.findViewById(R.id.calendar)).getChildAt(1);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Day day = (Day) days.getAdapter().getItem(i);
            if (day != null && day.getDay() == today) {
                tapItem(days, i);
            }
        }
        tap(calendar.findViewById(R.id.conform));
        PopupWindow timePopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) timePopup.getContentView().findViewById(R.id.timepicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        tap(timePopup.getContentView().findViewById(R.id.conform));
    }

    /** Drags a seek bar across a part of its width (negative: to the left, later in time). */
    public static void drag(View bar, float part) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float from = bar.getWidth() / 2f;
        float to = from + part * bar.getWidth();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    /** Presses OK on the confirm dialog showing now. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.two_ok_btn));
    }
}
