/*
 * Drives a PlayWindow, a paged grid of video cells, inside a Robolectric activity using synthetic
 * touch events and direct calls. The tests check paging, split modes, maximising, dragging cells
 * to swap them, strategies, snapshots, recording and clearing cameras. A single dynamic proxy
 * serves as both listeners of the window and logs each callback as a "name[args]" string in
 * events, which the tests search. After each step the main looper is idled, so that work posted
 * there runs before the next assertion.
 */
package com.mm.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.PlayerComponentApi;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.g_CMOB_XU.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayWindowTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, for the snapshot and record files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit builds a new test instance for each test method, so the log starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private PlayWindow window;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The window is built with these two styled attributes, a colour and a height in dp.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.Open_Image, "#ff2e9e44")
                .addAttribute(R.attr.toolbarHeight, "30dp")
                .build();
        window = new PlayWindow(activity, attrs);
        // A fixed 800x600 size makes the touch coordinates predictable. The swap test expects
        // x=200 to land in cell 0 and x=600 in cell 1, that is, the left and right halves of a 2x2
        // page.
        activity.setContentView(window, new ViewGroup.LayoutParams(800, 600));
        // One recorder stands for the screen's window listener and player event listener.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWindowListener.class, IPlayerEventListener.class}, (proxy, method, args) -> {
                    // Arrays.toString produces strings such as "onSwapCell[0, 1]"; a call with no
                    // arguments is logged as the bare method name.
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    // A proxy that returns null from a method declared to return a primitive
                    // boolean throws a NullPointerException, so those methods get false instead.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        window.setWindowListener((IWindowListener) recorder);
        window.setPlayerEventListener((IPlayerEventListener) recorder);
        // Runs whatever the window posted while being attached and laid out, before any test step.
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due; Robolectric's clock does not move
        // forward here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void addPlayingCamera(int winIndex) {
        DirectRTCamera camera = new DirectRTCamera();
        camera.loginParam = new LoginParam();
        camera.loginParam.deviceID = "3";
        camera.loginParam.user = "admin";
        camera.loginParam.passWord = "admin123";
        camera.channel = 1;
        window.addCamera(winIndex, camera);
        // The idle below lets work that playAsync put on the main looper run before the callers
        // read the player status.
        window.playAsync(winIndex);
        idle();
    }

    private void touch(int action, long downTime, float x, float y) {
        // The event time is downTime for a DOWN and 30 ms later for any other action; each event
        // is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 30), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * fling(700, 100) sends DOWN at x=700, MOVE at x=400 after 15 ms and UP at x=100 after 30 ms,
     * all at y=300. The tests read a leftward swipe like this as going to the next page.
     */
    private void fling(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, fromX, 300);
        MotionEvent move = MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0);
        window.dispatchTouchEvent(move);
        touch(MotionEvent.ACTION_UP, t, toX, 300);
        idle();
    }

    /**
     * Here UP follows DOWN by 10 ms at the same point; two taps 100 ms apart make the double taps
     * below.
     */
    private void tap(long downTime, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, downTime, x, y);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 10, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        up.recycle();
    }

    @Test
    public void doubleTapMaximisesAndDraggingACellSwapsIt() {
        window.setWindowPolicy(new CustomPolicy());
        addPlayingCamera(0);
        long t = SystemClock.uptimeMillis();
        tap(t, 200, 150);
        // The second tap of the pair maximises window 0, and the listener hears about it.
        tap(t + 100, 200, 150);
        assertTrue(window.isWindowMaximized());
        assertTrue(events.contains("onMaximineWindowSize[0, 0, 4]"));
        idle();
        // Adding 1000 ms gives the next pair of taps a down time well after the first pair, so the
        // two pairs are not treated as one gesture.
        t = SystemClock.uptimeMillis() + 1000;
        tap(t, 200, 150);
        tap(t + 100, 200, 150);
        assertFalse(window.isWindowMaximized());

        // Moves the clock 1 s forward and runs the tasks that become due, so no timer from the
        // taps is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        // DOWN is held while the clock moves 1 s. That long press starts a window move, reported
        // as onMoveWindowBegin[0].
        touch(MotionEvent.ACTION_DOWN, t, 200, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("onMoveWindowBegin[0]"));
        // Dragging to x=600 and lifting there drops cell 0 onto cell 1, so the two cells swap
        // positions.
        touch(MotionEvent.ACTION_MOVE, t, 600, 150);
        touch(MotionEvent.ACTION_UP, t, 600, 150);
        assertEquals(1, window.getWinPosition(0));
        assertEquals(0, window.getWinPosition(1));
        assertTrue(events.contains("onSwapCell[0, 1]"));
    }

    @Test
    public void splitChangeShowsThePageOfTheSelectedWindow() {
        // Three leftward flings reach page 3. With four cells per page that selects window 12, the
        // first cell of that page (3 x 4).
        fling(700, 100);
        fling(700, 100);
        fling(700, 100);
        assertEquals(12, window.getSelectedWindowIndex());
        // A split of 5 is refused and 9 is accepted. With nine cells per page, window 12 sits on
        // page 1 (12 / 9 rounds down to 1), which becomes the current page.
        assertFalse(window.setSplitMode(5));
        assertTrue(window.setSplitMode(9));
        assertEquals(1, window.getCurrentPage());
        assertEquals(12, window.getWinPosition(12));
        // The cell view keeps position 12 as well, so changing the split did not reorder the
        // cells.
        assertEquals(12, ((CellWindow) window.getWindow(12)).getPosition());
        // With nine cells per page, 16 windows fill two pages, so page 1 is the last. Another
        // fling stays there and reports onNoMorePage[false].
        fling(700, 100);
        assertEquals(1, window.getCurrentPage());
        assertTrue(events.contains("onNoMorePage[false]"));
    }

    @Test
    public void cleaningTheStrategiesKeepsTheCamerasAndDropsThePauseOnMaximise() {
        assertTrue(window.setSplitMode(4));
        addPlayingCamera(0);
        addPlayingCamera(1);
        // Adds a strategy that pauses on maximise; cleanStrategy must remove it again without
        // dropping the cameras.
        window.addStrategy(PlayerComponentApi.STRATEG_C_MAXIMINE_WINDOW, PlayerComponentApi.STRATEG_SUB_C_DEFAULT,
                PlayerComponentApi.STRATEG_V_ACTION_PAUSE);
        window.cleanStrategy();
        assertFalse(window.isCameraMapEmpty());
        // With the strategy cleared, maximising window 0 leaves window 1 playing.
        window.maximizeWindow(0);
        assertEquals(PlayerComponentApi.STATUS_PLAYING, window.getPlayerStatus(1));
        assertEquals("3", ((DirectRTCamera) window.getCamera(1)).loginParam.deviceID);
    }

    @Test
    public void playsPagesMaximisesSnapsRecordsAndCloses() throws Exception {
        assertTrue(window.setSplitMode(4));
        // Four cells per page across four pages implies 16 windows in all.
        assertEquals(4, window.getPageCount());

        addPlayingCamera(0);
        assertEquals(PlayerComponentApi.STATUS_PLAYING, window.getPlayerStatus(0));
        assertTrue(events.contains("onPlayerResult[0, 1, 0]"));
        assertEquals("3", ((DirectRTCamera) window.getCamera(0)).loginParam.deviceID);

        fling(700, 100);
        assertEquals(1, window.getCurrentPage());
        // Moving to page 1 selects its first cell, window 4 (1 x 4).
        assertEquals(4, window.getSelectedWindowIndex());
        assertTrue(events.contains("onPageChange[1, 0, 4]"));
        fling(100, 700);
        assertEquals(0, window.getCurrentPage());

        window.maximizeWindow(0);
        assertTrue(window.isWindowMaximized());
        // While maximised a page shows one cell, and resumeWindow brings back all four.
        assertEquals(1, window.getPageCellNumber());
        window.resumeWindow(0);
        assertFalse(window.isWindowMaximized());
        assertEquals(4, window.getPageCellNumber());

        // The snapshot and record folders do not exist yet; the test creates only the temporary
        // root. Each call returns 1 and leaves a non-empty file behind.
        File snap = new File(tmp.getRoot(), "snapshot/a.jpg");
        assertEquals(1, window.snapShot(0, snap.getPath()));
        assertTrue(snap.length() > 0);
        File record = new File(tmp.getRoot(), "Record Files/a.dav");
        assertEquals(1, window.startRecordEx(0, record.getPath(), 0, 1 << 20));
        assertTrue(window.isRecording(0));
        window.stopRecord(0);
        assertTrue(record.length() > 0);

        // Clearing drops every camera, so window 0 has none and the camera map is empty.
        window.clearCameras();
        assertNull(window.getCamera(0));
        assertTrue(window.isCameraMapEmpty());
    }
}
