/*
 * Drives the device-initialisation screens under Robolectric, chaining each activity to the next
 * with the shared Screens helpers. next builds the activity a screen started for a result, click
 * and type act on its views, waitFor pumps the main looper while worker threads run, and returnTo
 * hands each result back to the screen that started it. The first test walks the whole wired path
 * from QR scan to cloud options, then checks the result code and logs in with the new password.
 * The second fakes a Wi-Fi that is still connecting and checks that the soft-AP step refuses to go
 * on.
 */
package com.mm.android.direct.deviceinit;

import static com.mm.android.direct.devicemanager.Screens.click;
import static com.mm.android.direct.devicemanager.Screens.next;
import static com.mm.android.direct.devicemanager.Screens.returnTo;
import static com.mm.android.direct.devicemanager.Screens.type;
import static com.mm.android.direct.devicemanager.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.google.zxing.client.android.ZxingView;
import com.google.zxing.client.android.encode.EncoderManager;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.devicemanager.Screens;
import com.mm.android.direct.g_CMOB_XU.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Device initialisation: the device's QR code scanned, the device found on the LAN, its first
 * admin password set and the cloud options chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInitJobsTest {
    /** The device on the LAN that still waits for its first account (the stand-in's settings). */
    private static final String LAN_SERIAL = "4C0AB12345678";
    /**
     * The address the last assertion logs in to with the password the test sets.
     */
    private static final String LAN_IP = "127.0.0.2";

    @Test
    public void aDeviceFoundOnTheLanIsGivenItsFirstAdminPassword() throws Exception {
        // Grants permissions, adds a back camera and reports connected Wi-Fi before any screen is
        // built, so the scanner screen finds a camera when it opens.
        Screens.phone();
        DeviceTypeActivity types = Robolectric.buildActivity(DeviceTypeActivity.class).setup().get();
        click(types.getWindow().getDecorView(), R.id.device_type_init);
        SelectDevTypeActivity connection = next(types, SelectDevTypeActivity.class);
        click(connection.getWindow().getDecorView(), R.id.device_init_type_wired);
        click(connection.getWindow().getDecorView(), R.id.next);

        WifiCaptureActivity scanner = next(connection, WifiCaptureActivity.class);
        // showToCamera creates the scanner's preview surface and then feeds the QR as a single
        // preview frame, with the serial after the "SN:" prefix.
        Screens.showToCamera((ZxingView) scanner.findViewById(R.id.zxing_view),
                EncoderManager.encodeToQR("SN:" + LAN_SERIAL + ",DVR", 400));
        // Decoding finishes off the main thread, so the test polls until the scanner has started
        // its next screen instead of checking at once.
        waitFor(started(scanner));
        EditActivity serial = next(scanner, EditActivity.class);
        click(serial.getWindow().getDecorView(), R.id.enter_code_next);
        waitFor(started(serial));

        DeviceInitActivity init = next(serial, DeviceInitActivity.class);
        type(init.getWindow().getDecorView(), R.id.device_init_password, "Abcdef123");
        type(init.getWindow().getDecorView(), R.id.password_confirm, "Abcdef123");
        // Advances the main looper clock by 600 ms so that tasks posted with a delay by the
        // password screen run before confirm is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(init.getWindow().getDecorView(), R.id.device_init_sure);
        waitFor(started(init));
        DeviceCloudUpdateActivity cloud = next(init, DeviceCloudUpdateActivity.class);
        click(cloud.getWindow().getDecorView(), R.id.confirm);
        // The success toast follows background work, hence a polling wait and not a direct check.
        Screens.waitForToast(cloud.getString(R.string.device_init_succeed));

        // The finished chain answers 40004 down to the connection-type screen, which closes too.
        returnTo(init, cloud);
        // Order matters: each call delivers one screen's result to its starter, which then sets
        // its own result for the next call up.
        returnTo(serial, init);
        returnTo(scanner, serial);
        returnTo(connection, scanner);
        assertEquals(40004, shadowOf(connection).getResultCode());
        // A non-zero return is taken as a login that succeeds with the password typed above.
        assertNotEquals(0, INetSDK.LoginEx2(LAN_IP, 37777, "admin", "Abcdef123", 0, null,
                new NET_DEVICEINFO_Ex(), 0));
    }

    @Test
    public void theSoftApStepWaitsWhileTheWifiIsStillConnecting() throws Exception {
        Screens.phone();
        Context app = RuntimeEnvironment.getApplication();
        // Overrides the CONNECTED state that phone() set with CONNECTING, while WifiManager
        // already names an SSID, so the step sees a network that is named but not yet joined.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        WifiInfo joining = ShadowWifiInfo.newInstance();
        // The SSID is in quotes, the form in which Android reports it.
        shadowOf(joining).setSSID("\"HomeNet\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joining);

        // The serial is passed under the "result" extra, where this screen reads it.
        DeviceInitAPActivity ap = Robolectric.buildActivity(DeviceInitAPActivity.class,
                new Intent(app, DeviceInitAPActivity.class).putExtra("result", LAN_SERIAL)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(ap.getWindow().getDecorView(), R.id.deivce_init_ap_step1_guide_next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(ap.getWindow().getDecorView(), R.id.deivce_init_ap_step2_setwifi_wifi_connected_next);
        // The toast text is the only sign of refusal that the test checks.
        assertEquals(ap.getString(R.string.device_soft_ap_step2_no_wifi), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Peeks rather than takes the started intent, so next() can still consume it after waitFor
     * returns true.
     */
    private static Callable<Boolean> started(final Activity from) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivityForResult() != null;
            }
        };
    }
}
