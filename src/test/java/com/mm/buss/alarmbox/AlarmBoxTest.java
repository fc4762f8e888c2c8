/*
 * Tests the alarm box in two steps: it lists the wireless parts with QueryParListTask, then saves
 * the CommGlobal scene config through ConfigManager and reads it back. StandInDevice.setUp makes
 * tasks run inline, and each deliver() runs the results posted to the main looper, so every
 * callback has fired before the next step. The task listener and the ConfigManager callbacks write
 * into one list, so its final contents also check the order of the calls.
 */
package com.mm.buss.alarmbox;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmBoxTest implements ConfigManager.ConfigCallback {
    /**
     * Entries tagged "parts", "set" or "get" with their result codes; the two empty callbacks add
     * nothing.
     */
    private final List<String> mResults = new ArrayList<String>();

    @Before
    public void setUp() {
        StandInDevice.setUp();
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    @Test
    public void partsAreListedAndTheSceneChanged() {
        Device box = StandInDevice.create();
        // the box has learned the four wireless parts of the device's settings
        final List<NET_WIRELESS_DEVICE_INFO> parts = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
        // The listener records the result with the device id and copies the list into parts, which
        // is read only after deliver().
        new QueryParListTask(box, new QueryParListTask.OnQueryParListListener() {
            @Override
            public void onQueryParListResult(int result, int deviceId, List<NET_WIRELESS_DEVICE_INFO> list) {
                mResults.add("parts " + result + " " + deviceId);
                parts.addAll(list);
            }
        }).execute("");
        StandInDevice.deliver();
        assertEquals(4, parts.size());
        // Index 3 is the fourth part; its serial is held in a fixed byte array, which is turned
        // into a string for the compare.
        assertEquals("LOCK-7", StringUtility.byteArray2String(parts.get(3).szSerialNumber));

        // as the mode screen saves: the home scene (2) arms zones 3 and 5
        ConfigManager.instance().setCallback(this);
        CFG_COMMGLOBAL_INFO global = new CFG_COMMGLOBAL_INFO(4);
        global.nSceneCount = 3;
        global.stuScense[0].emName = 2;
        global.stuScense[0].pnAlarmInChannels[0] = 3;
        global.stuScense[0].pnAlarmInChannels[1] = 5;
        global.stuScense[0].nAlarmInChannelsCount = 2;
        // Channel -1 is passed here and on the get below, and it comes back in the "get 0 -1"
        // entry.
        ConfigManager.instance().setNewDevConfigAsync(box, -1, "CommGlobal", global);
        StandInDevice.deliver();
        // A fresh object is filled by the get, so the checks see the stored values and not the
        // object that was sent.
        CFG_COMMGLOBAL_INFO read = new CFG_COMMGLOBAL_INFO(4);
        ConfigManager.instance().getNewDevConfigAsync(box, -1, "CommGlobal", read);
        StandInDevice.deliver();
        assertEquals("[parts 0 " + box.getId() + ", set 0, get 0 -1]", mResults.toString());
        // Two zones were saved, and the second one is zone 5, as set above.
        assertEquals(2, read.stuScense[0].nAlarmInChannelsCount);
        assertEquals(5, read.stuScense[0].pnAlarmInChannels[1]);
    }

    @Override
    public void onGetNewDevConfigResult(int result, int channel, Object config) {
        mResults.add("get " + result + " " + channel);
    }

    @Override
    public void OnSetNewDevConfigResult(int result) {
        mResults.add("set " + result);
    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int channel, Object info) {
    }

    @Override
    public void OnQueryIOControlResult(int result, int channel, Object info) {
    }
}
