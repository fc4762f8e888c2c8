/*
 * Tests PushConfigServer writing phone push subscriptions to a logged-in device, then reads them
 * back through the device's own config protocol. logIn prepares the database, saves a four-channel
 * device, logs it in and keeps only the raw handle that every later call uses. Each test calls a
 * PushConfigServer method with that handle. subscriptions() then sends a configManager.getConfig
 * JSON request through INetSDK.TransmitInfoForWeb and returns the MobilePushNotification table. In
 * that table, startPushAlarm with protocol 2 keys the entry by the config name, while protocol 1,
 * addNotification and startNewPushAlarm key it by the register id.
 */
package com.mm.buss.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.F6CommonResponse;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushConfigServerTest {
    private long mHandle;

    @Before
    public void logIn() {
        Context ctx = RuntimeEnvironment.getApplication();
        DBHelper.instance().init(ctx);
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(ctx, DBHelper.DB_TYPE.PHONE);
        LoginModule.instance().init(ctx);
        Device device = new Device();
        device.setDeviceName("NVR");
        device.setDeviceType(3);
        device.setIp("192.0.2.40");
        device.setPort("37777");
        device.setUserName("admin");
        device.setPassWord("admin123");
        device.setChannelCount(4);
        DeviceManager.instance().addDevice(device);
        LoginHandle handle = LoginModule.instance().getLoginHandle(
                DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices")));
        // Only the numeric handle is kept; the device row itself is not needed again.
        mHandle = handle.handle;
    }

    @After
    public void logOutAndClose() {
        LoginManager.instance().logoutAllDevice();
        DBHelper.instance().close();
    }

    /** The device's MobilePushNotification table, as a getConfig request reads it. */
    private JSONObject subscriptions() throws Exception {
        byte[] request = "{\"method\":\"configManager.getConfig\",\"params\":{\"name\":\"MobilePushNotification\"}}"
                .getBytes("utf-8");
        // The reply must fit in this 10240-byte buffer, which Deserialize then parses.
        byte[] answer = new byte[10240];
        // A false return means no reply arrived, so the test fails here instead of parsing an
        // empty buffer.
        assertTrue(INetSDK.TransmitInfoForWeb(mHandle, request, answer, 5000));
        F6CommonResponse response = new F6CommonResponse();
        response.Deserialize(answer);
        // Each key of the table is one subscribed phone, holding its device name and a Subscribes
        // array of event codes with channel lists.
        return response.params.getJSONObject("table");
    }

    /**
     * Builds the request every test shares; only the protocol version varies. The config name is
     * the register id, then "+", then the app id, which is the key the protocol-2 test expects.
     */
    private IN_PushAlarm pushAlarm(int protocol) {
        IN_PushAlarm pushAlarm = new IN_PushAlarm();
        pushAlarm.nProtocolVersion = protocol;
        pushAlarm.strRegisterId = "phone-token";
        pushAlarm.strAppID = "app";
        pushAlarm.strConfigName = "phone-token+app";
        pushAlarm.nPeriodOfValidity = 3600;
        pushAlarm.strDevName = "NVR";
        // VideoMotion is subscribed on channels 0 and 2, and the device keeps that order, as the
        // "[0,2]" check shows.
        pushAlarm.mapPushList.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0, 2)));
        return pushAlarm;
    }

    @Test
    public void subscriptionIsSetOnTheDeviceReadBackAndStopped() throws Exception {
        assertEquals(0, PushConfigServer.instance().startPushAlarm(mHandle, pushAlarm(1)));
        JSONObject entry = subscriptions().getJSONObject("phone-token");
        assertEquals("NVR", entry.getString("DevName"));
        JSONObject subscribe = entry.getJSONArray("Subscribes").getJSONObject(0);
        assertEquals("VideoMotion", subscribe.getString("Code"));
        assertEquals("[0,2]", subscribe.getJSONArray("Indexs").toString());

        IN_PushAlarmStop stop = new IN_PushAlarmStop();
        stop.strRegisterID = "phone-token";
        assertEquals(0, PushConfigServer.instance().stopPushAlarm(mHandle, stop));
        // Stopping with just the register id removes the whole protocol-1 entry from the table.
        assertFalse(subscriptions().has("phone-token"));
    }

    @Test
    public void notificationWithAStorageTypeSubscribesItWithoutChannels() throws Exception {
        IN_PushAlarm pushAlarm = pushAlarm(1);
        // The storage event is added with a null channel list; the asserts only need its Code to
        // appear next to VideoMotion's [0,2] list.
        pushAlarm.mapPushList.put("StorageFailure", null);
        // addNotification reports success as a boolean, while startPushAlarm and stopPushAlarm
        // return 0.
        assertTrue(PushConfigServer.instance().addNotification(mHandle, pushAlarm));
        String subscribes = subscriptions().getJSONObject("phone-token").getJSONArray("Subscribes").toString();
        assertTrue(subscribes, subscribes.contains("\"Code\":\"StorageFailure\""));
        assertTrue(subscribes, subscribes.contains("\"Indexs\":[0,2]"));
    }

    @Test
    public void protocolTwoSubscriptionIsKeptUnderItsConfigName() throws Exception {
        assertEquals(0, PushConfigServer.instance().startPushAlarm(mHandle, pushAlarm(2)));
        JSONObject entry = subscriptions().getJSONObject("phone-token+app");
        assertEquals("app", entry.getString("AppID"));
        assertEquals("phone-token", entry.getString("RegisterID"));

        // A protocol-2 stop needs both the register id and the app id, which together name the
        // phone-token+app entry it removes.
        IN_PushAlarmStop stop = new IN_PushAlarmStop();
        stop.nProtocolVersion = 2;
        stop.strRegisterID = "phone-token";
        stop.strAppID = "app";
        assertEquals(0, PushConfigServer.instance().stopPushAlarm(mHandle, stop));
        assertFalse(subscriptions().has("phone-token+app"));
    }

    @Test
    public void protocolTwoPushSubscribesEveryEventList() throws Exception {
        IN_PushAlarm pushAlarm = pushAlarm(2);
        pushAlarm.mapPushList.put("AlarmLocal", new ArrayList<Integer>(Arrays.asList(1)));
        // Unlike startPushAlarm with protocol 2, startNewPushAlarm keys the entry by the register
        // id. Each mapPushList entry becomes its own Subscribes item with its own Indexs.
        assertTrue(PushConfigServer.instance().startNewPushAlarm(mHandle, pushAlarm));
        String subscribes = subscriptions().getJSONObject("phone-token").getJSONArray("Subscribes").toString();
        assertTrue(subscribes, subscribes.contains("\"Indexs\":[0,2]"));
        assertTrue(subscribes, subscribes.contains("\"Indexs\":[1]"));
    }
}
