/*
 * Before each test, live view plays the first channel of the device that Screens.start provides,
 * records a clip of just over a second, and takes a snapshot. This leaves files in the app's
 * Record Files and snapshot folders. The tests then open the local files menu and check the grid
 * count, playback or display through the started intent, sharing through a chooser whose stream is
 * a content URI, and deletion after confirmation, which must empty both the grid and the folder on
 * disk. The last test checks how FileUtils.getFilePath groups snapshot paths by day.
 */
package com.mm.android.direct.localfile;

import static com.mm.android.direct.playback.Screens.tap;
import static com.mm.android.direct.playback.Screens.tapItem;
import static com.mm.android.direct.playback.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.GridView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.playback.Screens;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A recording and a snapshot made in live view, then listed, played, shared and deleted in the
 * local files screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class LocalFilesJobsTest {
    private CCTVMainActivity cctv;
    /**
     * Both folders sit under SDCardUtil.getAppSDCardPath. The tests list them directly to check
     * that a delete removed the file from storage and not only from the grid.
     */
    private final File records = new File(SDCardUtil.getAppSDCardPath() + "Record Files/");
    private final File snapshots = new File(SDCardUtil.getAppSDCardPath() + "snapshot/");

    /** Plays the device's first channel in live view, as its device list hands it back, and records and snaps it. */
    @Before
    public void recordAndSnapInLiveView() throws InterruptedException {
        cctv = Screens.start();
        Fragment live = cctv.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
        int channelId = ChannelManager.instance().getChannelsByDid(DBHelper.instance().getSequence("devices")).get(0).getId();
        // The live fragment receives request code 120 with a channelId extra, the result its
        // device list returns, so playback starts without the list being opened.
        live.onActivityResult(120, Activity.RESULT_OK, new Intent().putExtra("channelId", channelId));
        PlayWindow window = (PlayWindow) live.getView().findViewById(R.id.playwindow);
        // Recording and capture act on window 0, so its stream must be playing first.
        until("live view plays", () -> window.isStreamPlayed(0));
        tap(live.getView().findViewById(R.id.menu_record));
        // a tap within a second of the start does not stop the recording
        Thread.sleep(1100);
        tap(live.getView().findViewById(R.id.menu_record));
        // Window 0 is no longer recording when the snapshot is taken.
        assertFalse(window.isRecording(0));
        tap(live.getView().findViewById(R.id.menu_capture));
    }

    private Fragment localFiles() {
        Fragment host = Screens.openMenu(cctv, Screens.MENU_LOCAL_FILES);
        Screens.idle();
        return host;
    }

    /** The share sheet's stream, which must be a content URI of the app's file provider. */
    private Uri shared() {
        // getNextStartedActivity pops the first queued start, so shared() has to run right after
        // the share tap.
        Intent chooser = shadowOf(cctv).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the file URI sits in that inner
        // intent's EXTRA_STREAM.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        return uri;
    }

    private static View bottomMenu(int id) {
        // The manage actions appear in a popup window, so their buttons are found in the latest
        // popup's content view and not in the fragment.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void theRecordingIsListedPlayedSharedAndDeleted() {
        Fragment host = localFiles();
        GridView grid = (GridView) host.getView().findViewById(R.id.video_grid);
        // setUp made exactly one recording, so the grid starts with one item.
        assertEquals(1, grid.getAdapter().getCount());

        tapItem(grid, 0);
        Intent play = shadowOf(cctv).getNextStartedActivity();
        FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class, play).setup().get();
        PlayWindow window = (PlayWindow) player.findViewById(R.id.playwindow);
        until("the recording plays", () -> window.isStreamPlayed(0));
        // the grid names the recording by the time it began, as the player shows it
        String listed = ((TextView) grid.getChildAt(0).findViewById(R.id.video_text)).getText().toString();
        String begun = ((TextView) player.findViewById(R.id.file_playBack_startTime)).getText().toString();
        // substring(11) drops the first 11 characters of the label, leaving the time of day. Both
        // times are compared in seconds of the day with a tolerance of 1. For example, 10:15:30
        // gives 36930, and a neighbouring second still passes.
        assertEquals(LocalTime.parse(begun).toSecondOfDay(), LocalTime.parse(listed.substring(11)).toSecondOfDay(), 1);

        tap(host.getView().findViewById(R.id.manage));
        // In manage mode a click selects the item instead of opening it, and the bottom menu then
        // acts on that selection.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tap(bottomMenu(R.id.localfile_manage_message));
        assertTrue(shared().getPath().endsWith(".dav"));

        tap(bottomMenu(R.id.localfile_manage_delete));
        Screens.confirm();
        until("the recording is deleted", () -> grid.getAdapter().getCount() == 0);
        // The filter counts both .dav and .jpg files in the record folder, so any such file left
        // there fails the check.
        assertEquals(0, records.list((dir, name) -> name.endsWith(".dav") || name.endsWith(".jpg")).length);
    }

    @Test
    public void theSnapshotIsListedShownSharedAndDeleted() {
        Fragment host = localFiles();
        tap(host.getView().findViewById(R.id.tag_photo));
        // The photo tab swaps the child fragment inside fragment_content, so the snapshot grid is
        // looked up there.
        Fragment photos = host.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        GridView grid = (GridView) photos.getView().findViewById(R.id.photo_grid);
        assertEquals(1, grid.getAdapter().getCount());

        tapItem(grid, 0);
        Intent show = shadowOf(cctv).getNextStartedActivity();
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
        ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.viewpager);
        // The first page counts as shown only once its ImageView holds a BitmapDrawable, so until
        // polls for that.
        until("the snapshot shows", () -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);

        tap(host.getView().findViewById(R.id.manage));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        tap(bottomMenu(R.id.localfile_manage_message));
        assertTrue(shared().getPath().endsWith(".jpg"));

        tap(bottomMenu(R.id.localfile_manage_delete));
        Screens.confirm();
        until("the snapshot is deleted", () -> grid.getAdapter().getCount() == 0);
        assertEquals(0, snapshots.list((dir, name) -> name.endsWith(".jpg")).length);
    }

    @Test
    public void snapshotsGroupedByDayKeepTheOldestDayThatEndsTheList() throws IOException {
        // The copy is named for an earlier day than the snapshot made in setUp, so the folder
        // holds files from two days.
        File older = new File(snapshots, "20000101120000.jpg");
        Files.copy(snapshots.listFiles((dir, name) -> name.endsWith(".jpg"))[0].toPath(), older.toPath());
        HashMap<String, ArrayList<String>> byDay = new HashMap<>();
        // The two empty lists are fresh outputs. Only the day map is checked here.
        FileUtils.getFilePath(cctv, snapshots.getPath(), new ArrayList<>(), new ArrayList<>(), byDay, ".jpg");
        assertEquals(2, byDay.size());
        // The older day's key holds only the copy, so the oldest day, which ends the list, is kept
        // as its own group.
        assertEquals(Collections.singletonList(older.getPath()), byDay.get("2000-01-01"));
    }
}
