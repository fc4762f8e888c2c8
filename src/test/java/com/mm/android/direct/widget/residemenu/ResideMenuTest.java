/*
 * Checks that ResideMenu, attached to an activity whose content is a single TextView, opens beside
 * that screen and closes again on a tap. The tap goes through the decor view near its right edge
 * at mid height. The looper is idled after the attach and after the tap, so queued work runs
 * before the asserts.
 */
package com.mm.android.direct.widget.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResideMenuTest {
    @Test
    public void theMenuOpensBesideTheScreenAndATapOnTheScreenClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView screen = new TextView(activity);
        screen.setId(View.generateViewId());
        activity.setContentView(screen);
        View menu = new View(activity);
        ResideMenu resideMenu = new ResideMenu(activity, menu);
        resideMenu.attachToActivity(activity);
        // Runs the work queued by setup and attach, so the decor view has a size before the tap
        // point is taken from it.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // Ten pixels in from the right edge at half the height; a 480x800 decor, for example,
        // gives the point (470, 400).
        int x = decor.getWidth() - 10;
        int y = decor.getHeight() / 2;

        resideMenu.openMenu();
        assertTrue(resideMenu.isOpened());
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Still found by id, so opening the menu leaves the screen in the hierarchy.
        assertNotNull(activity.findViewById(screen.getId()));

        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(resideMenu.isOpened());
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }
}
