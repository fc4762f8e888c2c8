/*
 * Drives TalkModule through starting and stopping talk with devices made by StandInDevice, and
 * records each callback as a short string, so one assertion checks the whole order of results.
 * setUp registers the test as the module's callback. start() builds a talk request, sends it and
 * calls deliver so its result is recorded before returning. getDeviceId reports the device that is
 * talking, and -1 when none is.
 */
package com.mm.buss.talk;

import static org.junit.Assert.assertEquals;

import com.mm.buss.commonconfig.StandInDevice;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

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
public class TalkModuleTest implements TalkModule.TalkCallBack {
    private final List<String> mResults = new ArrayList<String>();

    @Before
    public void setUp() {
        StandInDevice.setUp();
        TalkModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    private void start(Device device, int index) {
        IN_StartTalkParam param = new IN_StartTalkParam();
        param.mIndex = index;
        param.mLoginDevice = device;
        TalkModule.instance().startTalk(param);
        StandInDevice.deliver();
    }

    /** As the live view does: talk with the whole device (index -1), a second talk refused, stop. */
    @Test
    public void talkIsStartedAndStopped() {
        Device device = StandInDevice.create();
        start(device, -1);
        assertEquals(device.getId(), TalkModule.instance().getDeviceId());
        // A second start while the first talk is active is refused: the expected "start -4 0 4"
        // holds result -4, index 0 and error code 4.
        start(StandInDevice.create(), 0);
        TalkModule.instance().stopTalk(new IN_StopTalkParam());
        StandInDevice.deliver();
        assertEquals(-1, TalkModule.instance().getDeviceId());
        // The list reads in call order: the whole-device start succeeds with index -1 and error 0,
        // the second start is refused, and the stop returns 0.
        assertEquals("[start 0 -1 0, start -4 0 4, stop 0]", mResults.toString());
    }

    @Test
    public void anUnreachableDeviceGivesItsLoginError() {
        Device device = StandInDevice.create();
        device.setPassWord("wrong");
        start(device, 1);
        // A refused login gives result -3, and the login's own error code passes through as the
        // error code; no talk is left open.
        assertEquals("[start -3 1 -2147483548]", mResults.toString());
        assertEquals(-1, TalkModule.instance().getDeviceId());
    }

    @Override
    public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam) {
        // Result, index and error code are joined into one string so the list shows both the order
        // of calls and their values.
        mResults.add("start " + result + " " + index + " " + outParam.errorCode);
    }

    @Override
    public void onStopTalkResult(int result) {
        mResults.add("stop " + result);
    }
}
