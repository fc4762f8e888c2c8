/*
 * Tests the Wi-Fi tasks against the device at 192.0.2.50. GetDeviceSSIDListTask lists the networks
 * and SetDeviceSSIDTask sets one; the setting is then read back directly through INetSDK. Tasks
 * run inline from the @Before hook, and idling the main looper delivers each result to a lambda
 * that writes mResult and mNetworks. setAndReadBack serves both the list test and the
 * long-passphrase test.
 */
package com.mm.buss.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_WLAN_INFO;
import com.mm.android.direct.utility.StringUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceSSIDTaskTest {
    /**
     * Starts at 1, not the 0 a successful list returns, so the first test passes only if the list
     * callback ran.
     */
    private int mResult = 1;
    private NET_OUT_WLAN_ACCESSPOINT mNetworks;

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void wifiListIsFetchedAndANetworkSet() {
        new GetDeviceSSIDListTask((result, ssids) -> {
            mResult = result;
            mNetworks = ssids;
        }, "192.0.2.50", "admin", "admin123").execute();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, mResult);
        assertEquals(3, mNetworks.nCount);
        NET_WLAN_ACCESSPOINT_INFO home = mNetworks.stuInfo[0];
        assertEquals("HomeNet", StringUtility.byteArray2String(home.szSSID));

        SDKDEV_WLAN_INFO set = setAndReadBack(home, "wifi-pass");
        assertEquals("HomeNet", StringUtility.byteArray2String(set.szSSID));
        assertEquals("wifi-pass", StringUtility.byteArray2String(set.szWPAKeys));
    }

    /** Sets the network on the device through the task, then reads the device's Wi-Fi config back. */
    private SDKDEV_WLAN_INFO setAndReadBack(NET_WLAN_ACCESSPOINT_INFO network, String password) {
        new SetDeviceSSIDTask(result -> mResult = result, "192.0.2.50", "admin", "admin123", network, password)
                .execute();
        shadowOf(getMainLooper()).idle();
        // The set task reports success as 1, unlike the list task's 0.
        assertEquals(1, mResult);
        // Logs in directly on port 25001, so the readback does not depend on the task's own
        // result.
        long handle = INetSDK.LoginEx2("192.0.2.50", 25001, "admin", "admin123", 20, null, new NET_DEVICEINFO_Ex(), -1);
        SDKDEV_WLAN_INFO[] set = { new SDKDEV_WLAN_INFO() };
        INetSDK.GetDevConfig(handle, 21, -1, set, null, 5000);
        return set[0];
    }

    @Test
    public void wrongPasswordGivesTheLoginError() {
        new GetDeviceSSIDListTask((result, ssids) -> mResult = result, "192.0.2.50", "admin", "nope").execute();
        shadowOf(getMainLooper()).idle();
        assertEquals(-2147483548, mResult);
    }

    @Test
    public void aWpaPassphraseOfFortyCharactersIsSet() {
        NET_WLAN_ACCESSPOINT_INFO home = new NET_WLAN_ACCESSPOINT_INFO();
        // Builds the network by hand, without a list call, by copying the seven SSID bytes into
        // the fixed buffer.
        System.arraycopy("HomeNet".getBytes(), 0, home.szSSID, 0, 7);
        String passphrase = "a-long-wpa2-passphrase-of-forty-letters!";
        // The field was last set to 0 here, so the check for 1 in setAndReadBack passes only if
        // this set's callback runs.
        mResult = 0;
        assertEquals(passphrase, StringUtility.byteArray2String(setAndReadBack(home, passphrase).szWPAKeys));
    }
}
