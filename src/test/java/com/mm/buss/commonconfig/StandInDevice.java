package com.mm.buss.commonconfig;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.mm.db.DBHelper;
import com.mm.db.Device;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test setup for the device modules: the database the login looks devices up in, tasks run as
 * they are started, and a device of the SDK stand-in (account admin/admin123) at an address of
 * its own, so tests share no device state.
 */
public final class StandInDevice {
    private static int sNext = 1;

    public static void setUp() {
        DBHelper.instance().init(RuntimeEnvironment.getApplication());
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(RuntimeEnvironment.getApplication(), DBHelper.DB_TYPE.PHONE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void tearDown() {
        DBHelper.instance().close();
    }

    public static synchronized Device create() {
        int n = sNext++;
        Device device = new Device();
        device.setId(n);
        device.setDeviceType(3);
        device.setIp("10.8." + (System.nanoTime() % 200) + "." + n);
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setDeviceName("Device " + n);
        return device;
    }

    /** Delivers the results the tasks posted to the UI thread. */
    public static void deliver() {
        shadowOf(getMainLooper()).idle();
    }
}
