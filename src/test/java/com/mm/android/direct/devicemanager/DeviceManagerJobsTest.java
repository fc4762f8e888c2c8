/*
 * Drives the camera module's device-management screens under Robolectric. Each test opens
 * CCTVMainActivity on the device-list menu item, follows every started activity with Screens.next,
 * feeds results back with returnTo, and polls with waitFor while logins and queries run on worker
 * threads. The fields cctv, list and types are set by addByHand or at the start of a test, and
 * that same test reuses them to return results up the chain. Checks read the saved devices from
 * DeviceManager, list adapter rows, dialogs, toasts and the cameras bound to the live-view play
 * window.
 */
package com.mm.android.direct.devicemanager;

import static com.mm.android.direct.devicemanager.Screens.click;
import static com.mm.android.direct.devicemanager.Screens.content;
import static com.mm.android.direct.devicemanager.Screens.next;
import static com.mm.android.direct.devicemanager.Screens.returnTo;
import static com.mm.android.direct.devicemanager.Screens.type;
import static com.mm.android.direct.devicemanager.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.google.zxing.client.android.ZxingView;
import com.mm.Api.DirectRTCamera;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Device management through the camera module's device list: add by hand with a login test,
 * a wrong password, rename and delete, export as a QR code and import from it, import from a
 * DDNS account, a new password for a device still on the factory one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class DeviceManagerJobsTest {
    /** The device list's side-menu id. */
    static final int DEVICE_LIST = 3;

    /**
     * Fields are set within a test and read later in that same test; JUnit builds a new instance
     * for each test, so nothing carries over between tests.
     */
    private CCTVMainActivity cctv;
    private DeviceManagerFragment list;
    private DeviceTypeActivity types;

    /** Opens the add screen from the device list by the row for the kind of address given. */
    private DeviceDetailActivity addByHand(int kind, int addressField, String address, String password) {
        // Opens the module on the device list; the title's right image starts the type picker for
        // a result, and the row id passed as kind picks the add form.
        cctv = Screens.cctvAt(DEVICE_LIST);
        list = (DeviceManagerFragment) content(cctv);
        click(list.getView(), R.id.title_right_image);
        types = next(cctv, DeviceTypeActivity.class);
        click(types.getWindow().getDecorView(), kind);
        DeviceDetailActivity detail = next(types, DeviceDetailActivity.class);
        View form = detail.getWindow().getDecorView();
        // Fills in the form but presses no button, so each caller chooses how the form is
        // submitted.
        type(form, R.id.device_edit_name, "Shop");
        type(form, addressField, address);
        type(form, R.id.device_edit_user_name, "admin");
        type(form, R.id.device_edit_password, password);
        return detail;
    }

    /** A P2P device added by its serial number. */
    private DeviceDetailActivity addByHand(String password) {
        // The serial is typed into the serial field; the first test shows it is stored as the
        // device's IP.
        return addByHand(R.id.device_type_p2p, R.id.device_edit_sn, "4C0AB7654321", password);
    }

    /**
     * waitFor pumps the main looper between checks, so a finish() posted after background work is
     * seen.
     */
    private static void finished(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void aDeviceAddedByHandPassesItsLoginTestAndOpensLiveViewOnItsChannels() throws Exception {
        DeviceDetailActivity detail = addByHand("admin123");
        // Preview saves the device and runs its login test; the wrong-password test shows that the
        // form stays open when the login fails.
        click(detail.getWindow().getDecorView(), R.id.preview_btn);
        finished(detail);

        // Results go back in order, first from the form to the type picker and then from the
        // picker to the main activity, whose content becomes live view.
        returnTo(types, detail);
        returnTo(cctv, types);
        Device device = DeviceManager.instance().getAllDevice(0).get(0);
        assertEquals("4C0AB7654321", device.getIp());
        LivePreviewFragment live = (LivePreviewFragment) content(cctv);
        PlayWindow window = (PlayWindow) live.getView().findViewById(R.id.playwindow);
        // Each of the first 4 windows must hold channel i of the new device, matched by the device
        // id as a string.
        for (int i = 0; i < 4; i++) {
            DirectRTCamera camera = (DirectRTCamera) window.getCamera(i);
            assertEquals(String.valueOf(device.getId()), camera.loginParam.deviceID);
            assertEquals(i, camera.channel);
        }
    }

    @Test
    public void aRecordersZeroChannelIsListedAndPlaysInLiveView() throws Exception {
        // the settings give this address a zero channel
        DeviceDetailActivity detail = addByHand(R.id.device_type_ip, R.id.device_edit_address, "192.0.2.32", "admin123");
        click(detail.getWindow().getDecorView(), R.id.preview_btn);
        finished(detail);
        returnTo(types, detail);
        returnTo(cctv, types);
        LivePreviewFragment live = (LivePreviewFragment) content(cctv);
        click(live.getView(), R.id.title_right_image);
        // The title's right image on live view starts the channel picker for a result.
        DeviceListActivity picker = next(cctv, DeviceListActivity.class);
        ListView rows = (ListView) picker.findViewById(R.id.list_tree);
        // Rows: favourites, remote and local headers, then Shop, whose zero channel comes first when it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        shadowOf(rows).performItemClick(3);
        View zero = rows.getAdapter().getView(4, null, rows);
        assertEquals("0Channel-0", ((TextView) zero.findViewById(R.id.device_item_desc)).getText().toString());
        click(rows.getAdapter().getView(3, null, rows), R.id.device_icon); // clears Shop's open channels
        // After Shop's channels are cleared, only the zero channel is selected, and start_parent
        // sends that choice back to live view.
        click(zero, R.id.device_icon);
        click(picker.getWindow().getDecorView(), R.id.start_parent);
        returnTo(cctv, picker);

        PlayWindow window = (PlayWindow) live.getView().findViewById(R.id.playwindow);
        assertEquals("the multi-picture stream", 7, ((DirectRTCamera) window.getCamera(0)).getStreamType());
        // Checks that the stream is playing, not only that a camera is bound to the window.
        assertTrue(window.isStreamPlayed(0));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheAppsMessageAndNothingIsSaved() throws Exception {
        DeviceDetailActivity detail = addByHand("wrong");
        click(detail.getWindow().getDecorView(), R.id.preview_btn);
        // The string is read before waiting, so the condition compares against the app's own text.
        final String refused = detail.getString(R.string.common_msg_pwd_modify_login_error);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                // Only a CmobDialog that is still showing with the refusal text counts; an older
                // or dismissed dialog does not end the wait.
                return shown instanceof CmobDialog && shown.isShowing()
                        && refused.equals(((TextView) shown.findViewById(R.id.content)).getText().toString());
            }
        });
        // The form stays open and the list stays empty, so a failed login saves nothing.
        assertFalse(detail.isFinishing());
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
    }

    /** A saved device's row in the list, with its menu open as a tap on the row opens it. */
    private View row(int position) {
        // Tapping the row opens its menu, and the view is then rebuilt from the adapter so that it
        // draws the open menu and its buttons can be clicked.
        ListView rows = (ListView) list.getView().findViewById(R.id.device_listview);
        shadowOf(rows).performItemClick(position);
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void aDeviceIsRenamedAndDeletedFromItsRowMenu() throws Exception {
        cctv = Screens.cctvAt(DEVICE_LIST);
        // The device is saved after the list screen is built, so onResume is called directly to
        // reload the rows.
        Screens.saved("Shop");
        list = (DeviceManagerFragment) content(cctv);
        list.onResume();
        // Rows: remote header, local header, then the local devices.
        click(row(2), R.id.devicemanager_rename);
        DeviceDetailActivity edit = next(cctv, DeviceDetailActivity.class);
        // the name it fills in is dark text on the theme's light field
        assertTrue(Color.luminance(((TextView) edit.findViewById(R.id.device_edit_name)).getCurrentTextColor()) < 0.2f);
        type(edit.getWindow().getDecorView(), R.id.device_edit_name, "Garage");
        // Saving closes the screen at once, as the next assertion checks with no wait.
        click(edit.getWindow().getDecorView(), R.id.title_right_image);
        assertTrue(edit.isFinishing());
        returnTo(cctv, edit);
        // The row is rebuilt after returnTo, so the name comes from the reloaded adapter.
        assertEquals("Garage", ((TextView) row(2).findViewById(R.id.device_item_desc)).getText().toString());

        // Delete asks for confirmation in a dialog, and two_ok_btn confirms it.
        click(row(2), R.id.devicemanager_delete);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.two_ok_btn).performClick();
        assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
        // Only the two header rows remain.
        assertEquals(2, ((ListView) list.getView().findViewById(R.id.device_listview)).getAdapter().getCount());
    }

    @Test
    public void aFormatEmptiesTheDevicesSdCardAlone() throws Exception {
        cctv = Screens.cctvAt(DEVICE_LIST);
        Device shop = Screens.saved("Shop");
        // As the edit screen's SD card row opens it (a row the app keeps hidden).
        SDCardStateActivity card = Robolectric.buildActivity(SDCardStateActivity.class,
                new Intent().putExtra("DeviceId", shop.getId())).setup().get();
        // Format asks for confirmation in an AlertDialog; the positive button starts it, and a
        // toast reports success.
        click(card.getWindow().getDecorView(), R.id.device_sdcard_format);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitForToast(card.getString(R.string.dev_sdcard_format_success));
        // Refreshes the card state; the figures come from a background query, so the test waits
        // until the free space differs from its starting "0.00 GB".
        click(card.getWindow().getDecorView(), R.id.device_sdcard_save_state);
        final TextView used = (TextView) card.findViewById(R.id.device_sdcard_used_text);
        final TextView free = (TextView) card.findViewById(R.id.device_sdcard_unuse_text);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !free.getText().toString().equals("0.00 GB");
            }
        });
        assertEquals("0.00 GB", used.getText().toString());
        // The card's own space; the hard disks keep their data.
        assertEquals("29.72 GB", free.getText().toString());
        // A one-element array lets the lambda pass back the state the callback receives.
        final SDK_HARDDISK_STATE[] disks = new SDK_HARDDISK_STATE[1];
        DiskModule.instance().setCallback((result, state) -> disks[0] = state);
        DiskModule.instance().queryDiskInfo(shop);
        waitFor(() -> disks[0] != null);
        // The expected free space is written as one figure minus another: 1907729 - 1203450 =
        // 704279.
        assertEquals(1907729 - 1203450, disks[0].stDisks[0].dwFreeSpace);
    }

    @Test
    public void devicesExportedAsAQrCodeAreImportedFromIt() throws Exception {
        cctv = Screens.cctvAt(DEVICE_LIST);
        Device shop = Screens.saved("Shop");
        list = (DeviceManagerFragment) content(cctv);
        list.onResume();
        // The first tap on export turns the list into cards to pick, the second exports them.
        click(list.getView(), R.id.login);
        click(list.getView(), R.id.title_rightex_image);
        click(list.getView(), R.id.login);
        // The QR screen is started without a result request, so it is taken with
        // getNextStartedActivity rather than next.
        Intent shown = shadowOf(cctv).getNextStartedActivity();
        QRCodeActivity card = Robolectric.buildActivity(QRCodeActivity.class, shown).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();

        // The device is deleted before the import, so any device found afterwards comes from the
        // import alone.
        DeviceManager.instance().delDeviceById(shop.getId());
        click(list.getView(), R.id.title_right_image);
        types = next(cctv, DeviceTypeActivity.class);
        // On the type picker the title's right image starts the QR scanner for a result.
        click(types.getWindow().getDecorView(), R.id.title_right_image);
        final CaptureActivity scanner = next(types, CaptureActivity.class);
        Screens.showToCamera((ZxingView) scanner.findViewById(R.id.zxing_view), qr);
        // The scanner decodes off the main thread and closes itself after reading the code.
        finished(scanner);
        returnTo(types, scanner);
        returnTo(cctv, types);

        // The main activity shows the count after the results return; dev_import_num is formatted
        // with a count of 1.
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(cctv.getString(R.string.dev_import_num, 1), shadowOf(told).getMessage().toString());
        Device imported = DeviceManager.instance().getAllDevice(0).get(0);
        assertEquals("Shop", imported.getDeviceName());
        // The address and password match what saved() stored, so they survived the export and
        // import.
        assertEquals("192.0.2.20", imported.getIp());
        assertEquals("admin123", imported.getPassWord());
    }

    @Test
    public void theDdnsAccountsDevicesAreImported() throws Exception {
        cctv = Screens.cctvAt(DEVICE_LIST);
        list = (DeviceManagerFragment) content(cctv);
        click(list.getView(), R.id.title_right_image);
        types = next(cctv, DeviceTypeActivity.class);
        click(types.getWindow().getDecorView(), R.id.ddns_device);
        DDNSManagerActivity ddns = next(types, DDNSManagerActivity.class);
        View account = ddns.getWindow().getDecorView();
        // login_out puts the account screen into its logged-out form, and the user name label
        // checks that.
        click(account, R.id.login_out);
        assertEquals("User name", ((TextView) account.findViewById(R.id.ddns_username_text)).getText().toString());
        // the service type is picked through its row, which reads it; no spinner beside it shows another
        click(account, R.id.ddns_server_row);
        // Item 2 is picked to check that the row shows its name with no spinner visible; item 0 is
        // then chosen for the login itself.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("Quick DDNS", ((TextView) account.findViewById(R.id.ddns_service_text)).getText().toString());
        assertFalse(account.findViewById(R.id.spinner_device).isShown());
        click(account, R.id.ddns_server_row);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        type(account, R.id.ddns_username, "ddnsuser");
        type(account, R.id.ddns_password, "ddns1234");
        click(account, R.id.ddns_login);
        finished(ddns);

        // The two imported devices are checked in the order getAllDevice returns them.
        assertEquals(Activity.RESULT_OK, shadowOf(ddns).getResultCode());
        List<Device> imported = DeviceManager.instance().getAllDevice(0);
        assertEquals(2, imported.size());
        assertEquals("192.0.2.61", imported.get(0).getIp());
        assertEquals("Yard", imported.get(1).getDeviceName());
    }

    @Test
    public void aDeviceStillOnTheFactoryPasswordGetsANewOneBeforeLiveView() throws Exception {
        // the settings leave this address on the factory password
        final DeviceDetailActivity detail = addByHand(R.id.device_type_ip, R.id.device_edit_address, "192.0.2.31", "admin");
        click(detail.getWindow().getDecorView(), R.id.preview_btn);
        // The login test runs in the background; with the factory password the form starts the
        // change screen for a result, and the wait ends there.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).peekNextStartedActivityForResult() != null;
            }
        });
        DeviceForceChangePwd change = next(detail, DeviceForceChangePwd.class);
        type(change.getWindow().getDecorView(), R.id.device_force_new_pwd, "Newpass123");
        type(change.getWindow().getDecorView(), R.id.device_force_confirm_pwd, "Newpass123");
        click(change.getWindow().getDecorView(), R.id.device_force_change_pwd_save_btn);
        finished(change);
        // Returning the change screen's result lets the form go on to live view.
        returnTo(detail, change);

        // The form ends with REQUEST_STARTPREVIEW as its result code and four entries under gIds.
        assertEquals(DeviceManagerFragment.REQUEST_STARTPREVIEW, shadowOf(detail).getResultCode());
        assertEquals(4, shadowOf(detail).getResultIntent().getIntegerArrayListExtra("gIds").size());
        assertEquals("Newpass123", DeviceManager.instance().getAllDevice(0).get(0).getPassWord());
    }

    @Test
    public void aNewPasswordOfOnlySpacesIsRefused() throws Exception {
        Device shop = Screens.saved("Shop");
        // The change screen is built directly, with the saved device and its id as extras, rather
        // than reached through the add form.
        DeviceForceChangePwd change = Robolectric.buildActivity(DeviceForceChangePwd.class,
                new Intent().putExtra("device", shop).putExtra("deviceID", shop.getId())).setup().get();
        View form = change.getWindow().getDecorView();
        type(form, R.id.device_force_new_pwd, "   ");
        type(form, R.id.device_force_confirm_pwd, "   ");
        click(form, R.id.device_force_change_pwd_save_btn);

        // The refusal shows as an error on the new-password field, and the saved password stays
        // "admin123" as saved() set it.
        assertNotNull(((TextView) form.findViewById(R.id.device_force_new_pwd)).getError());
        assertEquals("admin123", DeviceManager.instance().getAllDevice(0).get(0).getPassWord());
    }
}
