/*
 * Checks adding an e-map from the main screen. The add button opens EMapManagerActivity, a picture
 * is picked through a content Uri backed by a PNG made in the test, and a name is typed in
 * DialogActivity. Saving returns to the main screen, whose grid must then list the map under that
 * name. Each follow-on screen is taken with Screens.next and its result passed back with
 * Screens.returnTo, so the steps must run in this order.
 */
package com.mm.android.direct.emap;

import static com.mm.android.direct.devicemanager.Screens.click;
import static com.mm.android.direct.devicemanager.Screens.content;
import static com.mm.android.direct.devicemanager.Screens.next;
import static com.mm.android.direct.devicemanager.Screens.returnTo;
import static com.mm.android.direct.devicemanager.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.Screens;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * The e-map: a map added from a picture on the phone and a name, then shown in the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class EMapJobsTest {
    /** The e-map's side-menu id. */
    private static final int EMAP = 5;

    @Test
    public void aMapIsAddedFromAPictureAndANameAndShownInTheGrid() throws Exception {
        // cctvAt opens the main screen with the e-map chosen in the side menu.
        CCTVMainActivity cctv = Screens.cctvAt(EMAP);
        View grid = content(cctv).getView();
        click(grid, R.id.title_right_image);
        EMapManagerActivity map = next(cctv, EMapManagerActivity.class);

        // The picture the phone's gallery hands back.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A real PNG is made and registered for the Uri before the pick, so when the manager opens
        // the returned Uri through its content resolver it reads a decodable 64 by 48 image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(map.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        click(map.getWindow().getDecorView(), R.id.emap_manager_image);
        // The image button must ask for content with ACTION_GET_CONTENT; the test answers that
        // request with RESULT_OK and the Uri.
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(map).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        click(map.getWindow().getDecorView(), R.id.emap_manager_name);
        DialogActivity name = next(map, DialogActivity.class);
        type(name.getWindow().getDecorView(), R.id.groupname_edit, "Ground floor");
        click(name.getWindow().getDecorView(), R.id.group_confirm);
        // Moves the clock 200 ms so work the dialog posts after confirm runs before its result is
        // handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        returnTo(map, name);
        // The title's right button saves the map and closes the manager.
        click(map.getWindow().getDecorView(), R.id.title_right_image);
        assertTrue(map.isFinishing());
        returnTo(cctv, map);

        GridView maps = (GridView) grid.findViewById(R.id.emap_grid);
        assertEquals(View.VISIBLE, maps.getVisibility());
        assertEquals(1, maps.getAdapter().getCount());
        // The first item is built from the adapter to read its label.
        View item = maps.getAdapter().getView(0, null, maps);
        assertEquals("Ground floor", ((TextView) item.findViewById(R.id.emap_item_text)).getText().toString());
    }
}
