/*
 * Tests a password change through AccountModule on a StandInDevice device, with the test itself as
 * the callback that records each result code in order. A wrong old password is tried first and
 * then the right one. Each call is followed by deliver(), so its result reaches onModifyPW before
 * the next call. Login is then checked with the old password and with the new one.
 */
package com.mm.buss.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.StandInDevice;
import com.mm.buss.login.LoginModule;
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
public class AccountModuleTest implements AccountModule.AccountCallBack {
    /**
     * Result codes in the order they were delivered, compared as one string.
     */
    private final List<Integer> mResults = new ArrayList<Integer>();

    @Before
    public void setUp() {
        StandInDevice.setUp();
        // AccountModule is a singleton, so the callback is set again before each test to point at
        // this instance.
        AccountModule.instance().setCallback(this);
    }

    @After
    public void tearDown() {
        StandInDevice.tearDown();
    }

    @Test
    public void passwordIsChangedAndAWrongOldOneRefused() {
        Device device = StandInDevice.create();
        AccountModule.instance().modifyPW(device, "wrong-old", "NewPass123");
        StandInDevice.deliver();
        AccountModule.instance().modifyPW(device, "admin123", "NewPass123");
        StandInDevice.deliver();
        // the SDK's "old password wrong", then OK
        assertEquals("[-2147483498, 0]", mResults.toString());

        // after the screen logs out, only the new password logs in
        LoginManager.instance().logout(String.valueOf(device.getId()));
        // The device record still holds admin123, so a new login fails and gives handle 0.
        assertEquals(0, LoginModule.instance().getLoginHandle(device).handle);
        device.setPassWord("NewPass123");
        // Once the record carries the new password, login gives a non-zero handle, which shows the
        // change took effect on the device.
        assertNotEquals(0, LoginModule.instance().getLoginHandle(device).handle);
    }

    @Override
    public void onModifyPW(int result) {
        mResults.add(result);
    }
}
