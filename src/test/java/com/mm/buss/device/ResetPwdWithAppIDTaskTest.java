/*
 * Tests ResetPwdWithAppIDTask with two codes: one shaped like a device reset code and one plain
 * URL. reset() runs the task inline, idles the looper and stores the three callback values in
 * fields. A reset code gives 1, the mailbox and no error; the other code gives -1 and error
 * "E002".
 */
package com.mm.buss.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResetPwdWithAppIDTaskTest {
    private int mResult;
    private String mData;
    private String mError;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void reset(String code) {
        new ResetPwdWithAppIDTask((result, data, error) -> {
            mResult = result;
            mData = data;
            mError = error;
        }, code).execute();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aDevicesResetCodeAnswersTheMailboxTheResetWentTo() {
        // The nanoTime suffix makes each code different from run to run.
        reset("PRST-SN4C0123456-" + System.nanoTime());
        assertEquals(1, mResult);
        assertEquals("admin@localhost", mData);
        assertNull(mError);
    }

    @Test
    public void anotherCodeAnswersTheServersErrorCode() {
        reset("http://example.invalid/not-a-reset-code");
        assertEquals(-1, mResult);
        assertEquals("E002", mError);
    }
}
