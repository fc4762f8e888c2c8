/*
 * Drives the cloud disk screens under Robolectric. The test logs in through
 * CloudDiskLoginActivity, opens the file list with the intent the login starts, and then
 * downloads, shares and deletes a file; a second test shares a file that has already vanished.
 * Before each test, a fresh JUnit temporary folder is set as the clouddisk.root system property,
 * and the test looks for the cloud's files under that folder. External storage is reported as
 * mounted and as having space. Each step's result is posted to the main looper, so the test waits
 * through waitFor, which sleeps and idles that looper.
 */
package com.mm.android.clouddisk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MyApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CloudFileListActivityTest {
    @Rule
    public TemporaryFolder mCloud = new TemporaryFolder();

    @Before
    public void mountStorage() {
        // TemporaryFolder creates a new folder for each test, so the property is set again every
        // time.
        System.setProperty("clouddisk.root", mCloud.getRoot().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block count, free blocks and available blocks for the storage directory, so it
        // appears to have free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Polls up to 500 times with 10 ms between tries, about 5 seconds, idling the main looper each
     * time. It then asserts the condition, so a step that never completes fails here.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views,
     * and that wrapper's count includes them. The inner adapter is returned so that counts and
     * rows refer to files only.
     */
    private static ListAdapter files(CloudFileListActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.cloud_device_file_download_list)).getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    @Test
    public void listsDownloadsSharesAndDeletesTheCloudsFiles() throws Exception {
        CloudDiskLoginActivity login = Robolectric.setupActivity(CloudDiskLoginActivity.class);
        ((EditText) login.findViewById(R.id.cloud_login_account)).setText("user");
        ((EditText) login.findViewById(R.id.cloud_login_password)).setText("wrong");
        // A wrong password must produce the login-failed toast and leave the login screen open.
        login.findViewById(R.id.cloud_login_button).performClick();
        String refused = login.getString(R.string.cloud_disk_login_failed);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.cloud_login_password)).setText("secret");
        login.findViewById(R.id.cloud_login_button).performClick();
        // The correct password makes the login screen finish; the activity it started is the file
        // list.
        waitFor(login::isFinishing);
        Intent open = shadowOf(login).getNextStartedActivity();

        CloudFileListActivity activity = Robolectric.buildActivity(CloudFileListActivity.class, open).setup().get();
        ListAdapter adapter = files(activity);
        // The stand-in's sample disk: 2 channels x 2 days x (2 .jpg + 2 .dav).
        waitFor(() -> adapter.getCount() == 16);

        int row = 0;
        // Finds the first image file. At least one row must end in ".jpg", or the search runs past
        // the last row.
        while (!nameAt(adapter, row).endsWith(".jpg")) {
            row++;
        }
        String name = nameAt(adapter, row);
        // The check control is clicked on a freshly built view for that row, and the test relies
        // on that click to mark the file as chosen.
        adapter.getView(row, null, null).findViewById(R.id.cloud_file_checked).performClick();

        activity.findViewById(R.id.file_download).performClick();
        // The download shows a dialog with a progress bar, and it is the latest dialog right after
        // the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download is expected in the "snapshot" folder of external storage, under the file's
        // cloud name.
        File local = new File(Environment.getExternalStorageDirectory(), "snapshot/" + name);
        // The download counts as done once the local file has content and the progress dialog has
        // closed.
        waitFor(() -> local.length() > 0 && !progress.isShowing());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.download_progressbar)).getProgress());

        activity.findViewById(R.id.file_share).performClick();
        GridView share = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        // Picks the first share option. The link is expected on the clipboard, which is why the
        // test waits for the clipboard to hold text.
        share.performItemClick(share.getAdapter().getView(0, null, share), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasText());
        assertTrue(clipboard.getText().toString().startsWith("http://localhost/share/"));

        activity.findViewById(R.id.file_delete).performClick();
        // Confirms the deletion in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the chosen file takes the list from 16 rows to 15.
        waitFor(() -> adapter.getCount() == 15);
        // The file must also be gone from the cloud folder, not just from the list.
        assertFalse(Files.walk(mCloud.getRoot().toPath()).anyMatch(p -> p.endsWith(name)));
    }

    @Test
    public void aFileThatCannotBeSharedIsReportedAndNothingIsCopied() throws Exception {
        CloudDiskLoginActivity login = Robolectric.setupActivity(CloudDiskLoginActivity.class);
        ((EditText) login.findViewById(R.id.cloud_login_account)).setText("user");
        ((EditText) login.findViewById(R.id.cloud_login_password)).setText("secret");
        login.findViewById(R.id.cloud_login_button).performClick();
        waitFor(login::isFinishing);
        CloudFileListActivity activity = Robolectric.buildActivity(CloudFileListActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ListAdapter adapter = files(activity);
        waitFor(() -> adapter.getCount() == 16);
        // Takes the first row, whatever its file type.
        String name = nameAt(adapter, 0);
        adapter.getView(0, null, null).findViewById(R.id.cloud_file_checked).performClick();
        // the file is gone from the cloud before it is shared
        Files.walk(mCloud.getRoot().toPath()).filter(p -> p.endsWith(name)).forEach(p -> p.toFile().delete());

        activity.findViewById(R.id.file_share).performClick();
        GridView share = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
        share.performItemClick(share.getAdapter().getView(0, null, share), 0, 0);
        String failed = activity.getString(R.string.local_file_cloud_share_faild);
        // The share-failed toast must appear.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing may be copied to the clipboard.
        assertFalse(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasText());
    }

    /**
     * Builds the row's view and reads the file name shown in it.
     */
    private static String nameAt(ListAdapter adapter, int row) {
        return ((TextView) adapter.getView(row, null, null).findViewById(R.id.cloud_file_name)).getText().toString();
    }
}
