/*
 * Checks the asynchronous motion-detect and record-plan config paths against StandInDevice. Each
 * request is queued by the module, and StandInDevice.deliver() runs it and calls the listener, so
 * every get or set must be followed by deliver before its result is read. The test class is itself
 * the motion-detect listener and keeps the last result, alarm-out count and config in fields. The
 * set and record-plan calls use one-element arrays in anonymous listeners for the same purpose.
 * setUp and tearDown bracket each test with StandInDevice.setUp and tearDown.
 */
package com.mm.buss.motiondetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MotionDetectModuleTest implements GetMotionDetectTask.OnGetMotionDetectResultListener {
    /**
     * The field starts at 1 so that a listener that never fires leaves a nonzero result and the 0
     * check fails.
     */
    private int mResult = 1;
    private int mAlarmOutCount;
    private CFG_MOTION_INFO mInfo;

    @Before
    public void setUp() {
        StandInDevice.setUp();
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    /** As the motion-detect screen does: read, switch detection on with a level, save, read back. */
    @Test
    public void motionDetectIsReadChangedAndReadBack() {
        Device device = StandInDevice.create();
        MotionDetectModule.instance().getMotionDetectAsync(device, 2, this);
        StandInDevice.deliver();
        assertEquals(0, mResult);
        assertEquals(2, mAlarmOutCount);
        assertFalse(mInfo.bEnable);

        // changed is mInfo itself, not a copy, so editing it also edits the object the listener
        // stored.
        CFG_MOTION_INFO changed = mInfo;
        changed.bEnable = true;
        changed.nSenseLevel = 5;
        // The one-element array lets the anonymous listener hand its result back; it starts at 1
        // for the same reason as mResult.
        final int[] saved = {1};
        MotionDetectModule.instance().setMotionDetectAsync(device, 2, changed,
                new SetMotionDetectTask.OnSetMotionDetectResultListener() {
                    @Override
                    public void OnSetMotionDetectResult(int result) {
                        saved[0] = result;
                    }
                });
        StandInDevice.deliver();
        assertEquals(0, saved[0]);

        // The second read goes back to the device, so the last asserts check what
        // setMotionDetectAsync stored there.
        MotionDetectModule.instance().getMotionDetectAsync(device, 2, this);
        StandInDevice.deliver();
        assertTrue(mInfo.bEnable);
        assertEquals(5, mInfo.nSenseLevel);
    }

    @Test
    public void recordPlanIsRead() {
        final CFG_RECORD_INFO[] plan = new CFG_RECORD_INFO[1];
        final int[] read = {1};
        RecordPlanModule.instance().getRecordPlanAsync(StandInDevice.create(), 0,
                new GetRecordPlanTask.OnGetRecordPlanResultListener() {
                    @Override
                    public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo) {
                        read[0] = result;
                        plan[0] = recordInfo;
                    }
                });
        StandInDevice.deliver();
        assertEquals(0, read[0]);
        assertNotNull(plan[0].stuTimeSection);
        assertEquals(7, plan[0].stuTimeSection.length);
    }

    @Override
    public void OnGetMotionDetectResult(int result, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO motionInfo) {
        mResult = result;
        mAlarmOutCount = alarmOutCount;
        mInfo = motionInfo;
    }
}
