/*
 * Runs QueryRecordFileByTypeTask end to end against a saved four-channel device with playback type
 * 2, and checks the record list it hands its callback. saveDevice makes AsyncTask work run inline,
 * prepares the database and saves the device. query builds the task for one channel and executes
 * it, then idles the main looper so the callback, posted there, runs before the asserts. The
 * callback copies the result, the records and the playback stream type into fields the tests read.
 */
package com.mm.buss.queryrecord;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueryRecordFileByTypeTaskTest {
    private Device mDevice;
    /**
     * The field starts at 1 so that a callback that never runs fails the 0 check.
     */
    private int mResult = 1;
    private List<NET_RECORDFILE_INFO> mRecords;
    private int mStreamType;

    @Before
    public void saveDevice() {
        // Background work now runs on the calling thread, so execute() finishes the query at once;
        // only the callback still waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context ctx = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(ctx);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(ctx);
        Device device = new Device();
        device.setDeviceName("NVR");
        device.setDeviceType(3);
        device.setIp("192.0.2.30");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(4);
        device.setPlaybackType(2);
        DeviceManager.instance().addDevice(device);
        mDevice = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    @After
    public void logOutAndClose() {
        LoginManager.instance().logoutAllDevice();
        DBHelper.instance().close();
    }

    /**
     * Year and month are fixed, so only the day and the clock time vary between the ranges below;
     * seconds keep their default.
     */
    private static NET_TIME time(int day, int hour, int minute) {
        NET_TIME time = new NET_TIME();
        time.dwYear = 2024;
        time.dwMonth = 3;
        time.dwDay = day;
        time.dwHour = hour;
        time.dwMinute = minute;
        return time;
    }

    private void query(NET_TIME start, NET_TIME end, int recordType) {
        Channel channel = new Channel(1, 0, 0, "Channel 02");
        new QueryRecordFileByTypeTask(0, mDevice, channel, start, end, recordType,
                (result, windowIndex, loginDevice, ch, recordFiles, playbackStreamType, type, queryType) -> {
                    mResult = result;
                    mRecords = recordFiles;
                    mStreamType = playbackStreamType;
                }, false).execute();
        // Idling the main looper delivers the callback; without it, the fields keep their initial
        // values.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void recordsOfOneTypeComeBackInsideTheAskedRange() {
        NET_TIME start = time(4, 10, 5);
        NET_TIME end = time(4, 12, 5);
        query(start, end, 1);

        assertEquals(0, mResult);
        // The stream type follows the device's playback type 2 set in saveDevice.
        assertEquals(2, mStreamType);
        assertFalse(mRecords.isEmpty());
        for (NET_RECORDFILE_INFO record : mRecords) {
            assertEquals(1, record.nRecordFileType);
            assertEquals(1, record.ch);
            // compareNetTime is negative, zero or positive as the first time is earlier, equal or
            // later. Every record must therefore start no earlier than the range start and end no
            // later than its end.
            assertTrue(TimeUtils.compareNetTime(record.starttime, start) >= 0);
            assertTrue(TimeUtils.compareNetTime(record.endtime, end) <= 0);
        }
    }

    @Test
    public void longRangeIsQueriedPageByPage() {
        // Three days of ten-minute records are more than the 100 one page holds.
        query(time(1, 0, 0), time(4, 0, 0), -1);

        assertEquals(0, mResult);
        // Three days of ten-minute records give 3 × 24 × 6 = 432 records, so with 100 per page the
        // task must fetch at least five pages and join them.
        assertEquals(3 * 24 * 6, mRecords.size());
        for (int i = 1; i < mRecords.size(); i++) {
            // Each record must end exactly where the next starts, so page boundaries leave no gap
            // and no repeated record.
            assertEquals(0, TimeUtils.compareNetTime(mRecords.get(i - 1).endtime, mRecords.get(i).starttime));
        }
    }
}
