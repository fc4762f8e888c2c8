/*
 * Drives the camera module's playback tab through the Screens helpers, the way a user would. setUp
 * starts the main activity with one saved device, "Shop", and opens the playback menu. Each test
 * then picks channels or times in the device list and hands the result back to the tab, which
 * shows the playback or picture screen in its fragment_content. Waits go through Screens.until,
 * which runs main-looper tasks until a player status, drawable or file condition holds. Checks
 * read the PlayWindow's player state and time, the DateSeekBar's time, toasts, and files written
 * under the app's SD card path.
 */
package com.mm.android.direct.playback;

import static com.mm.android.direct.playback.Screens.deviceList;
import static com.mm.android.direct.playback.Screens.drag;
import static com.mm.android.direct.playback.Screens.expandDevice;
import static com.mm.android.direct.playback.Screens.tap;
import static com.mm.android.direct.playback.Screens.tapItem;
import static com.mm.android.direct.playback.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.widget.timebar.DateSeekBar;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Recorded playback through the camera module's playback screen, against the SDK and player
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class PlaybackJobsTest {
    /**
     * Main activity returned by Screens.start, which has already saved the "Shop" device; every
     * test reaches its screens from here.
     */
    private CCTVMainActivity cctv;
    /**
     * Playback tab opened from the side menu at MENU_PLAYBACK; its child fragment manager holds
     * the current screen in fragment_content.
     */
    private PlayBackTabFragment tab;

    @Before
    public void setUp() {
        cctv = Screens.start();
        tab = (PlayBackTabFragment) Screens.openMenu(cctv, Screens.MENU_PLAYBACK);
    }

    /**
     * Returns today at hour:minute:00.000 in the default time zone, in epoch seconds, the unit
     * getCurTime is compared in. For example, today(8, 15) is 900 more than today(8, 0). Zeroing
     * seconds and milliseconds keeps the value independent of when the test runs.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Rethrowing as AssertionError lets read be called from the BooleanSupplier lambda given to
     * until, which cannot throw checked exceptions.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A file that vanishes between listFiles and the read fails the test here rather than
            // letting the wait retry.
            throw new AssertionError(e);
        }
    }

    /** Starts playback of the channels picked in the device list; returns the playback screen. */
    private PlaybackFragment startPicked(DeviceListPlaybackActivity list) {
        // start_parent confirms the picks, so the list is finishing; Screens.finish asserts that
        // and delivers its result to cctv. After that, the tab's fragment_content holds the
        // playback screen.
        tap(list.findViewById(R.id.start_parent));
        Screens.finish(cctv, list);
        return (PlaybackFragment) tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Plays the record of the device's first channel, picked in the device list; returns the playback screen. */
    private PlaybackFragment playFirstChannel() {
        // manage opens the device list for a result. After expandDevice, position 4 is the first
        // device's first channel, because positions 0 to 3 are favourites, remote devices, local
        // devices and the device itself.
        tap(tab.getView().findViewById(R.id.manage));
        DeviceListPlaybackActivity list = deviceList(cctv);
        tapItem(expandDevice(list), 4);
        PlaybackFragment playback = startPicked(list);
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        // Status 0 is what every wait in this class takes as playing; the player opens off the
        // main thread, so the condition is polled while the looper runs.
        until("the record plays", () -> window.getPlayerStatus(0) == 0);
        return playback;
    }

    @Test
    public void twoChannelsPickedForAnHourPlayInTwoWindowsAndASeekMovesThePlayTime() {
        tap(tab.getView().findViewById(R.id.manage));
        DeviceListPlaybackActivity list = deviceList(cctv);
        // Picks today 08:00 to 09:00. The end field's text is checked so that a picker that never
        // wrote the field fails here and not later.
        Screens.pickTime(list, R.id.start_time_text, 8, 0);
        Screens.pickTime(list, R.id.end_time_text, 9, 0);
        assertTrue(((TextView) list.findViewById(R.id.end_time_text)).getText().toString().endsWith("09:00"));
        ListView tree = expandDevice(list);
        tapItem(tree, 4);
        // Positions 4 and 5 are the first two channels; they open in windows 0 and 1, which are
        // the two statuses waited on below.
        tapItem(tree, 5);
        PlaybackFragment playback = startPicked(list);
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        until("both windows play", () -> window.getPlayerStatus(0) == 0 && window.getPlayerStatus(1) == 0);
        // Playback begins at the picked start, within 2 seconds.
        assertEquals(today(8, 0), window.getCurTime(0), 2);

        DateSeekBar bar = (DateSeekBar) playback.getView().findViewById(R.id.playBackSeekBar);
        // the bar shows the hour across its width: a quarter of it to the left is 15 minutes on
        drag(bar, -0.25f);
        // Advancing the clock by a second lets the seek that the drag posted run before the time
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag moves the hour-wide bar by 0.25 × 60 = 15 minutes later, so 08:00 becomes
        // 08:15. The player and the bar's label must agree on this within 2 seconds.
        assertEquals(today(8, 15), window.getCurTime(0), 2);
        assertEquals(today(8, 15), bar.getSeekBarTime(bar.getProgress()).getTime() / 1000, 2);
    }

    @Test
    public void pickedChannelsGoneBeforeTheyOpenFailAloneAndTheNextOneStillPlays() {
        // Read before "Yard" is added, so this sequence value is the id of "Shop", the only device
        // saved so far.
        int shop = DBHelper.instance().getSequence("devices");
        Screens.addDevice("Yard");
        tap(tab.getView().findViewById(R.id.manage));
        DeviceListPlaybackActivity list = deviceList(cctv);
        ListView tree = expandDevice(list);
        // Shop's first two channels, destined for windows 0 and 1.
        tapItem(tree, 4);
        tapItem(tree, 5);
        // opening the second device closes the first: Shop, Yard, then Yard's channels
        tapItem(tree, 8);
        // With Shop collapsed, position 5 is Yard's first channel, which goes to window 2.
        tapItem(tree, 5);
        // Shop is deleted after the picks but before the start, so windows 0 and 1 cannot open.
        // Window 2 playing with no camera in 0 or 1 shows that each failure stays in its own
        // window.
        DeviceManager.instance().delDeviceById(shop);
        PlaybackFragment playback = startPicked(list);
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        until("the third window plays", () -> window.getPlayerStatus(2) == 0);
        assertNull(window.getCamera(0));
        assertNull(window.getCamera(1));
    }

    @Test
    public void aCutOfTheRecordPlayingIsDownloadedIntoRecordFiles() {
        PlaybackFragment playback = playFirstChannel();
        DateSeekBar bar = (DateSeekBar) playback.getView().findViewById(R.id.playBackSeekBar);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The cut menu shows cut_start and cut_stop. Each mark is the bar's time when it is
        // tapped, formatted as yyyy-MM-dd HH:mm:ss so that it can be matched against the
        // downloaded file's last line.
        tap(playback.getView().findViewById(R.id.playback_menucut));
        tap(playback.getView().findViewById(R.id.cut_start));
        String from = format.format(bar.getSeekBarTime(bar.getProgress()));
        // Dragging a tenth of the width to the left makes `to` later than `from`.
        drag(bar, -0.1f);
        String to = format.format(bar.getSeekBarTime(bar.getProgress()));
        tap(playback.getView().findViewById(R.id.cut_stop));
        // Accepts the dialog that the stop tap shows, so the download starts.
        Screens.confirm();

        // the device writes what it was asked for: the channel's record between the cut's marks
        File folder = new File(SDCardUtil.getAppSDCardPath() + "Record Files/");
        // listFiles returns null until the folder exists, so the condition tests for null first.
        // It also needs exactly one .dav file, so a second clip would fail the wait.
        until("the clip is downloaded", () -> {
            File[] clips = folder.listFiles((dir, name) -> name.endsWith(".dav"));
            return clips != null && clips.length == 1 && read(clips[0]).endsWith("from " + from + " to " + to + "\n");
        });
        // Opening local files and finding a single entry in video_grid shows that the downloaded
        // clip is listed there too.
        GridView grid = (GridView) Screens.openMenu(cctv, Screens.MENU_LOCAL_FILES).getView().findViewById(R.id.video_grid);
        until("the clip is listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    @Test
    public void aFrameStepPausesThePlayingRecordAndStepsItOneFrameATime() {
        PlaybackFragment playback = playFirstChannel();
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        // The first tap pauses the player (status 2). The second keeps it paused and steps one
        // frame, which here moves getCurTime by exactly one second, with no tolerance. The bar's
        // label must match that time.
        tap(playback.getView().findViewById(R.id.playBackframe));
        assertEquals("paused", 2, window.getPlayerStatus(0));
        long at = window.getCurTime(0);
        tap(playback.getView().findViewById(R.id.playBackframe));
        assertEquals(2, window.getPlayerStatus(0));
        assertEquals("one frame on (a second in the player stand-in)", at + 1, window.getCurTime(0));
        DateSeekBar bar = (DateSeekBar) playback.getView().findViewById(R.id.playBackSeekBar);
        assertEquals("the time label follows the step", at + 1, bar.getSeekBarTime(bar.getProgress()).getTime() / 1000);
    }

    @Test
    public void aRecordingOfThePlaybackIsSavedOnStopAndTheTimeBarIsFreedAgain() throws InterruptedException {
        PlaybackFragment playback = playFirstChannel();
        PlayWindow window = (PlayWindow) playback.getView().findViewById(R.id.playwindow);
        DateSeekBar bar = (DateSeekBar) playback.getView().findViewById(R.id.playBackSeekBar);
        // While recording is on, the time bar is locked: a quarter-width drag leaves the time
        // within 2 seconds of `at`.
        tap(playback.getView().findViewById(R.id.playback_menurecord));
        assertTrue(window.isRecording(0));
        long at = window.getCurTime(0);
        drag(bar, -0.25f);
        assertEquals("the bar is locked while recording", at, window.getCurTime(0), 2);
        // a tap within a second of the start does not stop the recording
        Thread.sleep(1000);
        // This tap comes after the one-second wait, so it ends the recording and shows the
        // pb_record_finish toast.
        tap(playback.getView().findViewById(R.id.playback_menurecord));
        assertFalse(window.isRecording(0));
        assertEquals(cctv.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        drag(bar, -0.25f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the bar is freed, the same quarter drag must move the play time more than 60
        // seconds past `at`, which tells a real seek apart from drift during the test.
        assertTrue("the freed bar seeks", window.getCurTime(0) > at + 60);
    }

    /** Opens picture playback of the first channel from 08:05 to 08:15; returns the picture screen. */
    private Fragment playPictures() {
        // tag_photo switches the tab to picture playback, and its source view opens the device
        // list. Unlike startPicked, no start tap is made; Screens.finish returns the list's result
        // directly.
        tap(tab.getView().findViewById(R.id.tag_photo));
        Fragment pictures = tab.getChildFragmentManager().findFragmentById(R.id.fragment_content);
        tap(pictures.getView().findViewById(R.id.source));
        DeviceListPlaybackActivity list = deviceList(cctv);
        Screens.pickTime(list, R.id.start_time_text, 8, 5);
        Screens.pickTime(list, R.id.end_time_text, 8, 15);
        tapItem(expandDevice(list), 4);
        Screens.finish(cctv, list);
        return pictures;
    }

    /** The file of the picture the view shows, or null. */
    private static String shownPath(ImageView source) {
        // Robolectric's bitmap shadow keeps the path that a bitmap was decoded from. Any other
        // drawable, or no drawable, gives null.
        return source.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) source.getDrawable()).getBitmap()).getCreatedFromPath() : null;
    }

    @Test
    public void aPictureSavedWhilePausedIsTheOneOnScreen() {
        Fragment pictures = playPictures();
        ImageView source = (ImageView) pictures.getView().findViewById(R.id.source);
        until("a picture is shown", () -> shownPath(source) != null);
        // Pausing keeps the shown picture from changing between the capture and the comparison
        // below.
        tap(pictures.getView().findViewById(R.id.playBackPlay));
        tap(pictures.getView().findViewById(R.id.menucapture));
        // The capture must not report failure. The snapshot folder must then hold exactly one
        // file, named the same as the picture on screen.
        assertNotEquals(cctv.getString(R.string.preview_snapshot_failed), ShadowToast.getTextOfLatestToast());
        String shown = new File(shownPath(source)).getName();
        String[] saved = new File(SDCardUtil.getAppSDCardPath() + "snapshot/").list();
        assertEquals(1, saved.length);
        assertEquals(shown, saved[0]);
    }

    @Test
    public void aSeekPastTheLastPicturesStartShowsTheLastPicture() {
        Fragment pictures = playPictures();
        ImageView source = (ImageView) pictures.getView().findViewById(R.id.source);
        until("a picture is shown", () -> shownPath(source) != null);
        tap(pictures.getView().findViewById(R.id.playBackPlay));
        // Kept so the wait can detect, by identity, when the seek replaces the drawable.
        Object paused = source.getDrawable();
        // the bar spans 08:05 to 08:15; the drag ends near 08:13, after the 08:10 picture's start
        drag(pictures.getView().findViewById(R.id.playBackSeekBar), 0.3f);
        until("a picture is shown after the seek", () -> source.getDrawable() != paused && shownPath(source) != null);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Picture file names end in the day as yyyyMMdd followed by the HHmmss of the picture, so
        // 081000 is the 08:10 picture.
        assertTrue(shownPath(source), shownPath(source).endsWith(day + "081000.jpg"));
    }

    @Test
    public void picturePlaybackShowsTheDevicesPicturesOneAfterAnother() throws IOException {
        ImageView source = (ImageView) playPictures().getView().findViewById(R.id.source);

        // the device has a picture at 08:00 and one at 08:10; each is downloaded and shown
        List<String> shown = new ArrayList<>();
        // Each pass of the wait records any new file path shown, in the order first seen, so a
        // picture shown only briefly is still caught.
        until("both pictures are shown", () -> {
            if (source.getDrawable() instanceof BitmapDrawable) {
                String path = shadowOf(((BitmapDrawable) source.getDrawable()).getBitmap()).getCreatedFromPath();
                if (path != null && !shown.contains(path)) {
                    shown.add(path);
                }
            }
            return shown.size() == 2;
        });
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(shown.get(0), shown.get(0).endsWith(day + "080000.jpg"));
        assertTrue(shown.get(1), shown.get(1).endsWith(day + "081000.jpg"));
        // ImageIO returning an image shows that the first download is a readable picture file and
        // not just a name.
        assertNotNull(shown.get(0), ImageIO.read(new File(shown.get(0))));
    }
}
