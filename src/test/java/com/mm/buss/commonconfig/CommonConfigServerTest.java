/*
 * Checks CommonConfigServer.queryRights for the right "Replay_01" on a login to a StandInDevice
 * device. It returns true for the admin account, and false for another user name and for a zero
 * login handle. The zero-handle call also leaves -7777 in out.nErrorCode.
 */
package com.mm.buss.commonconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mm.buss.login.LoginModule;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonConfigServerTest {

    @Before
    public void setUp() {
        StandInDevice.setUp();
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    @Test
    public void theDevicesAccountHoldsRightsAnOtherUserNone() {
        // Only the handle is kept; the same in and out objects are reused with the user name
        // changed.
        long login = LoginModule.instance().getLoginHandle(StandInDevice.create()).handle;
        IN_QueryRights in = new IN_QueryRights();
        in.right = "Replay_01";
        OUT_QueryRights out = new OUT_QueryRights();
        in.nUserName = "admin";
        assertTrue(CommonConfigServer.instance().queryRights(login, in, out));
        in.nUserName = "guest";
        assertFalse(CommonConfigServer.instance().queryRights(login, in, out));
        // Handle 0, the value a failed login gives in AccountModuleTest, is refused as well.
        assertFalse(CommonConfigServer.instance().queryRights(0, in, out));
        assertEquals(-7777, out.nErrorCode);
    }
}
