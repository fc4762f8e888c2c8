/*
 * Checks favourite groups from the main screen. A group is created and named through
 * DialogActivity, filled with every channel of a saved device through FavoriteTreeActivity,
 * renamed from the long-press pop-up and then read back from GroupManager. A second test opens the
 * channel screen for a group id that is not stored. Screens opens the screens and passes results
 * between them, and the name helper wraps the dialog round trip that both the create and the
 * rename use.
 */
package com.mm.android.direct.favorite;

import static com.mm.android.direct.devicemanager.Screens.click;
import static com.mm.android.direct.devicemanager.Screens.content;
import static com.mm.android.direct.devicemanager.Screens.next;
import static com.mm.android.direct.devicemanager.Screens.returnTo;
import static com.mm.android.direct.devicemanager.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.Screens;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.ShadowSaxXml;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Favourite groups: a group made, filled with a device's channels and renamed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSaxXml.class)
public class FavoriteGroupsTest {
    /** The favourites' side-menu id. */
    private static final int FAVORITES = 6;

    /**
     * Set by the first test; it is the screen the name dialog returns to.
     */
    private CCTVMainActivity cctv;

    /** Types the name into the name dialog the screen opened and confirms it. */
    private void name(Activity from, String name) {
        // Takes the dialog started from the given screen and confirms the name. It then moves the
        // clock 200 ms so the dialog's posted work runs before returnTo hands the result to from.
        DialogActivity dialog = next(from, DialogActivity.class);
        type(dialog.getWindow().getDecorView(), R.id.groupname_edit, name);
        click(dialog.getWindow().getDecorView(), R.id.group_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        returnTo(from, dialog);
    }

    private static String text(ListView list, int position, int id) {
        // Builds a new row view for the position and reads one child's text, so the result
        // reflects the adapter's data rather than what the list drew.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupIsMadeFilledWithChannelsAndRenamed() {
        cctv = Screens.cctvAt(FAVORITES);
        // Stores a device named Shop for the tree to offer.
        Screens.saved("Shop");
        View favorites = content(cctv).getView();
        click(favorites, R.id.title_right_image);
        // The add button opens the name dialog from the main screen, so the dialog's result goes
        // back to cctv.
        name(cctv, "Entrances");
        ListView groups = (ListView) favorites.findViewById(R.id.fav_list);
        assertEquals("Entrances", text(groups, 0, R.id.device_item_desc));

        shadowOf(groups).performItemClick(0);
        FavoriteGroupChannelActivity channels = next(cctv, FavoriteGroupChannelActivity.class);
        click(channels.getWindow().getDecorView(), R.id.title_right_image);
        FavoriteTreeActivity tree = next(channels, FavoriteTreeActivity.class);
        ListView devices = (ListView) tree.findViewById(R.id.fav_list);
        // Rows: remote header, local header, then the device, whose tick picks all its channels.
        devices.getAdapter().getView(2, null, devices).findViewById(R.id.device_arrow).performClick();
        click(tree.getWindow().getDecorView(), R.id.title_right_image);
        returnTo(channels, tree);
        ListView picked = (ListView) channels.findViewById(R.id.fav_list);
        // Ticking the device picked all of its channels, giving four rows here, and row 0 shows
        // the device's name.
        assertEquals(4, picked.getAdapter().getCount());
        assertEquals("Shop", text(picked, 0, R.id.dev_name));

        // The long-click listener is called directly, with the list itself as the view argument;
        // the rename entry is then found in the pop-up it shows.
        groups.getOnItemLongClickListener().onItemLongClick(groups, groups, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rename).performClick();
        name(cctv, "Doors");
        assertEquals("Doors", text(groups, 0, R.id.device_item_desc));
        // The groups stored under "default" must carry the new name and all four channels, so the
        // rename changed the stored group and not only the row.
        List<Group> saved = GroupManager.instance().getAllGroups(RuntimeEnvironment.getApplication(), "default");
        assertEquals("Doors", saved.get(0).getGroupName());
        assertEquals(4, saved.get(0).getChannelMap().size());
    }
    @Test
    public void aGroupNoLongerStoredOpensEmpty() {
        Screens.cctvAt(FAVORITES);
        // 99 is passed under the extra name the screen reads, "gruopId", for a group that was
        // never stored.
        FavoriteGroupChannelActivity channels = Robolectric.buildActivity(FavoriteGroupChannelActivity.class,
                new Intent().putExtra("gruopId", 99)).setup().get();
        // With no group behind it, the add button must start nothing, and the list stays empty.
        click(channels.getWindow().getDecorView(), R.id.title_right_image);
        assertEquals(0, ((ListView) channels.findViewById(R.id.fav_list)).getAdapter().getCount());
        assertEquals(null, shadowOf(channels).getNextStartedActivity());
    }
}
