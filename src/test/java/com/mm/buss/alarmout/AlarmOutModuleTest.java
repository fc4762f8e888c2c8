/*
 * Tests AlarmOutModule and DiskModule on StandInDevice devices, with this class as the callback of
 * both singletons. Each callback appends a tagged result to one list, and onQueryStates also keeps
 * the last state array so it can be read after deliver(). The alarm test lists the outputs,
 * switches output 0 on through clones and lists them again. The disk test reads a good device and
 * then one with a wrong password.
 */
package com.mm.buss.alarmout;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;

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
public class AlarmOutModuleTest implements AlarmOutModule.AlarmOutCallBack, DiskModule.DiskCallBack {
    private final List<String> mResults = new ArrayList<String>();
    /**
     * Replaced on each onQueryStates, so after the second query it holds the states read back.
     */
    private ALARM_CONTROL[] mStates;

    @Before
    public void setUp() {
        StandInDevice.setUp();
        AlarmOutModule.instance().setCallback(this);
        DiskModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    /** As the alarm-out screen does: list the outputs, switch the first on (on a copy), list again. */
    @Test
    public void alarmOutputsAreListedAndOneSwitchedOn() {
        Device device = StandInDevice.create();
        AlarmOutModule.instance().queryStates(device);
        StandInDevice.deliver();
        assertEquals(2, mStates.length);
        assertEquals(1, mStates[1].index);
        assertEquals(0, mStates[0].state);

        // The clones are switched, not mStates itself, so the 1 checked later must come from the
        // second query.
        ALARM_CONTROL[] switched = {CloneUtils.clone(mStates[0]), CloneUtils.clone(mStates[1])};
        switched[0].state = 1;
        AlarmOutModule.instance().ioControl(device, switched);
        StandInDevice.deliver();
        AlarmOutModule.instance().queryStates(device);
        StandInDevice.deliver();
        assertEquals("[states 0, io 0, states 0]", mResults.toString());
        assertEquals(1, mStates[0].state);
        // Only output 0 was switched; output 1 stays at 0.
        assertEquals(0, mStates[1].state);
    }

    @Test
    public void theDiskStateIsReadAndALoginErrorReported() {
        DiskModule.instance().queryDiskInfo(StandInDevice.create());
        StandInDevice.deliver();
        Device locked = StandInDevice.create();
        locked.setPassWord("wrong");
        DiskModule.instance().queryDiskInfo(locked);
        StandInDevice.deliver();
        // The second device has a wrong password, so its query fails with the same code
        // ColorModuleTest expects for a login with a wrong password.
        assertEquals("[disk 0, disk -2147483548]", mResults.toString());
    }

    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] states) {
        mResults.add("states " + result);
        mStates = states;
    }

    @Override
    public void onIOContril(int result, ALARM_CONTROL[] states) {
        mResults.add("io " + result);
    }

    /**
     * The trigger-mode callbacks are required by the interface and are not used here.
     */
    @Override
    public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes) {
    }

    @Override
    public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes) {
    }

    @Override
    public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskState) {
        mResults.add("disk " + result);
    }
}
