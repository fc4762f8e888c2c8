/*
 * Checks VersionControlModule.getVerSionInfo by running its task inline and idling the main
 * looper, so the callback has stored its result, Package info and version code before the asserts.
 * The system property versionserver.code sets the version code reported back, as the first test
 * shows. clearSetting removes it after each test so it cannot carry into the next.
 */
package com.mm.buss.versioncontrol;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VersionControlModuleTest {
    /**
     * The field starts at -1 so that neither the success value 1 nor the failure value 0 holds if
     * the callback never runs.
     */
    private int mResult = -1;
    private Package mInfo;
    private int mVerCode;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void clearSetting() {
        System.clearProperty("versionserver.code");
    }

    private void check(String verType) {
        VersionControlModule.instance().getVerSionInfo((result, info, verCode) -> {
            mResult = result;
            mInfo = info;
            mVerCode = verCode;
        }, verType, "Phone");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void reportsTheServersNewestVersionAndWhereToGetIt() {
        System.setProperty("versionserver.code", "82");
        check("OverSeaPlus");
        assertEquals(1, mResult);
        assertEquals(82, mVerCode);
        assertTrue(mInfo.getmURL().startsWith("market://"));
        assertTrue(mInfo.getmMarkets().contains("com.android.vending"));
    }

    @Test
    public void reportsFailureWhenTheServerHasNoAnswer() {
        check("NoSuchType");
        // An unknown version type gets result 0.
        assertEquals(0, mResult);
    }
}
