/*
 * Drives the soft-AP setup screens from start to finish under Robolectric, with the phone's Wi-Fi
 * faked so that it seems joined to the device's hotspot. toTheWifiList fakes the Wi-Fi state,
 * launches DeviceSoftAPActivity and walks steps 1 to 3 up to step 5's network list.
 * throughTheWizard goes on from there through steps 6 and 7 and the save step, until the activity
 * finishes. Both rely on step, which waits for a fragment type in the content container and
 * returns its view. All three share the wizard field, so toTheWifiList has to run first in each
 * test.
 */
package com.mm.android.direct.devicesoftap;

import static com.mm.android.direct.devicemanager.Screens.click;
import static com.mm.android.direct.devicemanager.Screens.type;
import static com.mm.android.direct.devicemanager.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.SDKDEV_WLAN_INFO;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.devicemanager.Screens;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The soft-AP wizard: the phone joins the device's hotspot, the device is given the home Wi-Fi
 * network, comes online and is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftAPWizardTest {
    /** The device's address on its own hotspot: the gateway of the phone's Wi-Fi (192.0.2.1). */
    private static final String HOTSPOT_DEVICE = "192.0.2.1";

    /**
     * Set by toTheWifiList; step and the waits read it, so they only work after that call.
     */
    private DeviceSoftAPActivity wizard;

    /**
     * Blocks until the fragment in the wizard's content container is of the given type, then
     * returns that fragment's view. The fragment is looked up again after the clock moves, so the
     * view returned is the one on screen at that point.
     */
    private View step(final Class<? extends Fragment> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isInstance is false for a null fragment, so an empty container keeps the wait
                // going instead of failing.
                return type.isInstance(wizard.getSupportFragmentManager().findFragmentById(R.id.device_soft_ap_content));
            }
        });
        // taps closer than half a second count as one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return wizard.getSupportFragmentManager().findFragmentById(R.id.device_soft_ap_content).getView();
    }

    /** Runs the wizard, started for the module, up to the device's list of Wi-Fi networks. */
    private ListView toTheWifiList(String module) throws Exception {
        Screens.phone();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        // WifiInfo reports a UTF-8 SSID wrapped in double quotes, so the fake keeps the quotes;
        // the name ends in the same serial typed at step 3.
        shadowOf(hotspot).setSSID("\"DVR-4C0AB7654321\"");
        shadowOf(wifi).setConnectionInfo(hotspot);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds an address as an int whose lowest byte is the first octet: 0xc0 is 192,
        // then 0x00, 0x02 and 0x01, which gives HOTSPOT_DEVICE.
        dhcp.gateway = 0x010200c0;
        shadowOf(wifi).setDhcpInfo(dhcp);

        // The wizard is built after the Wi-Fi fakes are in place, so it sees the hotspot when it
        // starts; module goes in as the "module" extra and may be null.
        wizard = Robolectric.buildActivity(DeviceSoftAPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSoftAPActivity.class).putExtra("module", module))
                .setup().get();
        click(step(DeviceSoftAPStep1GuideFragment.class), R.id.deivce_soft_ap_step_prepare_next);
        click(step(DeviceSoftAPStep2SetWifiFragment.class), R.id.deivce_soft_ap_step2_setwifi_wifi_connected_next);
        View info = step(DeviceSoftAPStep3EditInfoFragment.class);
        type(info, R.id.deivce_soft_ap_step3_editinfo_edit_sn, "4C0AB7654321");
        type(info, R.id.deivce_soft_ap_step3_editinfo_edit_password, "admin123");
        click(info, R.id.deivce_soft_ap_step3_editinfo_next_btn);
        // Returns the list itself rather than the fragment's view, so callers can click network
        // rows by position.
        return (ListView) step(DeviceSoftAPStep5ShowWifiListFragment.class)
                .findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list);
    }

    /** Runs the wizard, started for the module, up to saving the device under the name. */
    private void throughTheWizard(String module, Class<? extends Fragment> save, String name) throws Exception {
        // Row 0 is the network the first test later reads back as HomeNet; choosing it leads to
        // step 6 for its password.
        shadowOf(toTheWifiList(module)).performItemClick(0);
        View password = step(DeviceSoftAPStep6EditSSIDFragment.class);
        type(password, R.id.deivce_soft_ap_step6_edit_ssid_password, "wifi-pass");
        click(password, R.id.deivce_soft_ap_step6_edit_ssid_next_btn);
        click(step(DeviceSoftAPStep7ConfirmNetFragment.class), R.id.deivce_soft_ap_step7_confirm_net_yes);
        // The save step differs by module, so the caller names the fragment class it expects here.
        View saving = step(save);
        type(saving, R.id.deivce_soft_ap_step8_edit_device_edit_name, name);
        click(saving, R.id.deivce_soft_ap_step8_edit_device_preview_btn);
        // The wizard closes itself once the device is saved; waiting for isFinishing keeps the
        // asserts from running before the save.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.isFinishing();
            }
        });
    }

    @Test
    public void theWizardGivesADeviceTheHomeWifiAndSavesIt() throws Exception {
        // A null module takes the general path, which saves a plain device and then opens
        // AlarmActivity.
        throughTheWizard(null, DeviceSoftAPStep8EditDeviceFragment.class, "Hall box");
        // Index 0 is taken to be the device this test just saved.
        Device box = DeviceManager.instance().getAllDevice(2).get(0);
        assertEquals("Hall box", box.getDeviceName());
        // The serial typed at step 3 is what ends up in the stored address field.
        assertEquals("4C0AB7654321", box.getIp());
        Intent opened = shadowOf(wizard).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), opened.getComponent().getClassName());
        // The alarm screen learns which device to show from the "box_id" extra, which has to match
        // the stored id.
        assertEquals(box.getId(), opened.getIntExtra("box_id", -1));
        // Logging into the device at its hotspot address and reading its Wi-Fi settings back
        // checks what the wizard wrote to the device, not just what the screens showed.
        long handle = INetSDK.LoginEx2(HOTSPOT_DEVICE, 25001, "admin", "admin123", 0, null, new NET_DEVICEINFO_Ex(), 0);
        SDKDEV_WLAN_INFO[] set = { new SDKDEV_WLAN_INFO() };
        INetSDK.GetDevConfig(handle, 21, -1, set, null, 5000);
        // The SSID and key come back as byte arrays and are turned into strings before they are
        // compared.
        assertEquals("HomeNet", StringUtility.byteArray2String(set[0].szSSID));
        assertEquals("wifi-pass", StringUtility.byteArray2String(set[0].szWPAKeys));
    }

    @Test
    public void aDoorStationSetUpFromTheDoorModuleIsSavedAsOne() throws Exception {
        // The "DOOR" module swaps in the door variant of the save step.
        throughTheWizard("DOOR", DeviceSoftAPStep8EditDeviceDoorFragment.class, "Front door");

        // The door variant stores a DoorDevice, found through getAllDevice(1) rather than
        // getAllDevice(2).
        Device door = DeviceManager.instance().getAllDevice(1).get(0);
        assertTrue(door instanceof DoorDevice);
        assertEquals("Front door", door.getDeviceName());
        // Instead of opening another screen, the door path hands a result back to its caller: code
        // 100, with the new id in "gIds".
        assertEquals(100, shadowOf(wizard).getResultCode());
        assertEquals(door.getId(), shadowOf(wizard).getResultIntent().getIntExtra("gIds", -1));
    }

    @Test
    public void aWifiSetResultThatComesAfterTheUserWentBackFromStep6OrStep5IsDropped() throws Exception {
        // The list is reached before the executor is replaced, so the tasks of steps 1 to 3 run as
        // usual and only the later ones are held.
        ListView networks = toTheWifiList(null);
        // A paused executor queues every AsyncTask until runAll is called, so both Wi-Fi set
        // requests can be left pending while the user moves back.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        shadowOf(networks).performItemClick(0);
        View password = step(DeviceSoftAPStep6EditSSIDFragment.class);
        type(password, R.id.deivce_soft_ap_step6_edit_ssid_password, "wifi-pass");
        // This starts the first set request, for the row 0 network, which now waits in the queue.
        click(password, R.id.deivce_soft_ap_step6_edit_ssid_next_btn);
        // Going back from step 6 returns to step 5 while that request is still queued.
        wizard.onBackPressed();
        // "Guest" needs no password: step 5 sets it at once
        shadowOf((ListView) step(DeviceSoftAPStep5ShowWifiListFragment.class)
                .findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list)).performItemClick(2);
        // One more back leaves step 5 for step 3, which the next line waits for.
        wizard.onBackPressed();
        step(DeviceSoftAPStep3EditInfoFragment.class);

        // runAll returns how many tasks it ran: the step 6 request and the Guest request, 2 in
        // all, and both finish only now.
        assertEquals(2, tasks.runAll());
        // Idling hands their results to the main thread; the wizard must still show step 3
        // afterwards, which proves neither late result moved it forward.
        Screens.idle();
        assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.device_soft_ap_content)
                instanceof DeviceSoftAPStep3EditInfoFragment);
    }
}
