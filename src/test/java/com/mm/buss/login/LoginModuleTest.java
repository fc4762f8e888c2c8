/*
 * Tests how LoginModule logs saved devices into INetSDK under Robolectric, checking the
 * LoginHandle it returns, its cached reuse, its listeners and its cloud-account calls. Each test
 * saves a device row through DeviceManager and passes the reloaded row to LoginModule, which gives
 * back a LoginHandle with a handle, channel number and error code. Setup must run in order:
 * DBHelper init, open and initDataBase first, then LoginModule.init. Teardown logs every device
 * out before closing the database, so a login cached in the LoginManager and LoginModule
 * singletons does not carry into the next test.
 */
package com.mm.buss.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_WLAN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.entity.DeviceEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginModuleTest {
    /** The wrong-password code, as ErrorHelper reads it. */
    static final int WRONG_PASSWORD = -2147483548;

    @Before
    public void openDatabase() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(ctx);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(ctx);
    }

    @After
    public void logOutAndClose() {
        // Logging out comes before the close so that no cached login is left pointing at a
        // database that is already closed.
        LoginManager.instance().logoutAllDevice();
        DBHelper.instance().close();
    }

    /** A device saved as DeviceDetailActivity saves one reached by its IP address (type 3). */
    public static Device savedDevice(String passWord) {
        // The device is saved as a type-3 device with a fixed IP address, port and user; only the
        // password varies between callers.
        Device device = new Device();
        device.setDeviceName("NVR");
        device.setDeviceType(3);
        device.setIp("192.0.2.20");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord(passWord);
        device.setChannelCount(1);
        DeviceManager.instance().addDevice(device);
        // getSequence("devices") reads the id the insert just assigned, so the caller gets the
        // stored row with its real id rather than the unsaved object; two calls make two rows with
        // different ids.
        return DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
    }

    @Test
    public void savedDeviceLogsInWithItsPasswordAndIsRefusedWithAnother() {
        LoginHandle handle = LoginModule.instance().getLoginHandle(savedDevice("admin123"));
        assertNotEquals(0, handle.handle);
        // The channel number comes from the login answer, so it is 4 even though the saved row
        // says 1 channel.
        assertEquals(4, handle.channelNumber);

        // This is a second row with its own id, so the refusal cannot come from the first device's
        // cached login; a refused login leaves handle 0 and carries the error code.
        LoginHandle refused = LoginModule.instance().getLoginHandle(savedDevice("wrong"));
        assertEquals(0, refused.handle);
        assertEquals(WRONG_PASSWORD, refused.errorCode);
    }

    @Test
    public void smartConfigDeviceIsReachedBySerialNumberLikeP2P() {
        Device device = savedDevice("admin123");
        // Only the in-memory object changes here: with type 5, the ip field holds a serial number,
        // and both login param and login info must copy it into deviceSequence.
        device.setDeviceType(5);
        device.setIp("4C0AB7654321");
        assertEquals("4C0AB7654321", LoginModule.instance().getLoginParam(device).deviceSequence);
        assertEquals("4C0AB7654321", LoginModule.instance().getLoginInfo(device).deviceSequence);
    }

    @Test
    public void loginIsKeptUntilTheAccountChangesOrTheDeviceLogsOut() {
        Device device = savedDevice("admin123");
        LoginHandle first = LoginModule.instance().getLoginHandle(device);
        // release does not end the login, so the next request returns the very same LoginHandle
        // object.
        LoginManager.instance().release(String.valueOf(device.getId()));
        assertSame(first, LoginModule.instance().getLoginHandle(device));

        // A changed password keeps the cached login from being reused, and the fresh attempt is
        // refused.
        device.setPassWord("changed");
        assertEquals(WRONG_PASSWORD, LoginModule.instance().getLoginHandle(device).errorCode);

        device.setPassWord("admin123");
        LoginHandle again = LoginModule.instance().getLoginHandle(device);
        // Logging out right after the new login forces the next getLoginHandle to log in again, so
        // its handle differs from this one.
        LoginManager.instance().logout(String.valueOf(device.getId()));
        // This handle differs from the first because the password change dropped the first login.
        assertTrue(again.handle != first.handle);
        assertNotEquals(again.handle, LoginModule.instance().getLoginHandle(device).handle);
    }

    @Test
    public void droppedLoginIsToldToListenersByDeviceId() {
        final List<String> disconnected = new ArrayList<String>();
        ILoginStateChangeListener listener = new ILoginStateChangeListener() {
            @Override
            public void onDisconnect(String ip, int port, String deviceId) {
                disconnected.add(deviceId);
            }

            @Override
            public void onBeforeLogout(String deviceId) {
            }
        };
        // The listener is attached to the shared module only for this test and detached before the
        // asserts, so it cannot collect events from later tests.
        LoginModule.instance().attachLoginStateChangeListener(listener);
        Device device = savedDevice("admin123");
        LoginHandle handle = LoginModule.instance().getLoginHandle(device);
        // Moving the device to another Wi-Fi network ends its logins.
        SDKDEV_WLAN_INFO[] wlan = { new SDKDEV_WLAN_INFO() };
        INetSDK.SetDevConfig(handle.handle, 21, -1, wlan, 5000);
        LoginModule.instance().detachLoginStateChangeListener(listener);

        // onDisconnect reports the saved device id as a string, which is how a listener maps a
        // dropped login back to its row.
        assertEquals(String.valueOf(device.getId()), disconnected.get(0));
        // After the disconnect, the dropped handle is not reused: the device logs in anew.
        assertNotEquals(handle.handle, LoginModule.instance().getLoginHandle(device).handle);
    }

    @Test
    public void cloudAccountKeepsItsDevices() {
        LoginModule login = LoginModule.instance();
        // The nanoTime suffix gives every run a fresh account that has no devices yet.
        String account = "user" + System.nanoTime() + "@example.com";
        List<DeviceEntity> devices = new ArrayList<DeviceEntity>();
        // The asserts fix the result codes: 1 when the account has no devices, 0 on success with
        // the list filled, 2 for a wrong password, and 3 when deleting a serial number that is no
        // longer on the account.
        assertEquals(1, login.getDeviceListByInstantOnAccount(account, "pw", 0, devices));

        assertEquals(0, login.addRemoteDeviceToServer(0, "SN123", account, "admin", "admin123"));
        assertEquals(0, login.getDeviceListByInstantOnAccount(account, "pw", 0, devices));
        assertEquals("SN123", devices.get(0).getSN());
        assertEquals(2, login.getDeviceListByInstantOnAccount(account, "other", 0, devices));
        // With an empty second argument, the account itself comes back as the email.
        assertEquals(account, login.getEmailByInstaonAccount(account, ""));

        assertEquals(0, login.deleteRemoteDeviceFromServer(0, "SN123", account));
        assertEquals(3, login.deleteRemoteDeviceFromServer(0, "SN123", account));
    }
}
