/*
 * Drives the pickers that the settings screens open. Each test builds a picker through open() from
 * an intent of extras, acts on it through Robolectric shadows, and judges it only by the result
 * code and result intent the picker sets. Selections go in as indices in the item_selected_ids,
 * usefulChannel or openChannels extras and come back under the same or a related key. One case
 * also runs a saved-state round trip between two activity instances, and the schedule case checks
 * that confirm is refused until every row is valid.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playback.Screens;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pickers the settings screens open: list picker, channels, a number, the week's schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {
    /**
     * setup() runs create, start, resume and visible in order, so the returned activity already
     * has its views inflated and its list adapters attached before any tap.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theListPickerReturnsTheTappedItemForItsEvent() {
        Intent intent = new Intent().putExtra("title", "PTZ step").putExtra("eventId", 132)
                .putStringArrayListExtra("item_titles", new ArrayList<String>(Arrays.asList("1", "2", "3")))
                .putIntegerArrayListExtra("item_selected_ids", new ArrayList<Integer>(Arrays.asList(0)));
        CommonSpinnerActivity picker = open(CommonSpinnerActivity.class, intent);
        // performItemClick(2) taps the third row, whose title is 3. The result carries the index 2
        // rather than the title, and the eventId extra comes back unchanged as 132.
        shadowOf((ListView) picker.findViewById(R.id.list)).performItemClick(2);
        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(Arrays.asList(2), result.getResultIntent().getIntegerArrayListExtra("item_selected_ids"));
        assertEquals(132, result.getResultIntent().getIntExtra("eventId", 0));
    }

    /**
     * A fresh intent is built on each call so that the first and the restored activity start from
     * identical extras, each with only row 0 preselected.
     */
    private static Intent multiPick() {
        return new Intent().putExtra("isMutSelect", true)
                .putStringArrayListExtra("item_titles", new ArrayList<String>(Arrays.asList("1", "2", "3")))
                .putIntegerArrayListExtra("item_selected_ids", new ArrayList<Integer>(Arrays.asList(0)));
    }

    @Test
    public void theListPickerKeepsItsTogglesWhenRestoredFromSavedState() {
        ActivityController<CommonSpinnerActivity> first = Robolectric.buildActivity(CommonSpinnerActivity.class, multiPick()).setup();
        shadowOf((ListView) first.get().findViewById(R.id.list)).performItemClick(2);
        Bundle saved = new Bundle();
        // The toggled state is written into the bundle here. setup(saved) then hands it to the
        // second activity, which must show row 2 as selected even though its own intent preselects
        // only row 0.
        first.saveInstanceState(saved);
        CommonSpinnerActivity restored = Robolectric.buildActivity(CommonSpinnerActivity.class, multiPick()).setup(saved).get();
        restored.findViewById(R.id.title_left_image).performClick();
        // Confirming through the title's left image returns [0, 2]: the preselected row plus the
        // toggle that survived the restore.
        assertEquals(Arrays.asList(0, 2), shadowOf(restored).getResultIntent().getIntegerArrayListExtra("item_selected_ids"));
    }

    @Test
    public void theChannelPickerReturnsOneChannelOrTheChosenMask() {
        String[] names = {"ch1", "ch2", "ch3"};
        // In the single case, a tap finishes the picker at once and returns the row index as
        // channelNum. In the type -1 case, taps toggle rows and the result is sent only on
        // confirm. Traced: starting from {1}, tapping row 2 gives {1, 2}.
        Intent single = new Intent().putExtra("type", 100).putExtra("channelNames", names)
                .putExtra("usefulChannel", new int[] {0});
        ChannelChooseActivity one = open(ChannelChooseActivity.class, single);
        shadowOf((ListView) one.findViewById(R.id.list)).performItemClick(2);
        assertEquals(2, shadowOf(one).getResultIntent().getIntExtra("channelNum", -1));

        Intent mask = new Intent().putExtra("type", -1).putExtra("channelNames", names)
                .putExtra("usefulChannel", new int[] {1});
        ChannelChooseActivity many = open(ChannelChooseActivity.class, mask);
        shadowOf((ListView) many.findViewById(R.id.list)).performItemClick(2);
        many.findViewById(R.id.title_left_image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(many).getResultCode());
        assertArrayEquals(new int[] {1, 2}, shadowOf(many).getResultIntent().getIntArrayExtra("usefulChannel"));
    }

    @Test
    public void theLivePickerStartsAtOnceWithTheChannelsAlreadyOpen() {
        Screens.addDevice("Shop");
        // DBHelper's sequence for the devices table is taken as the id of the device just added,
        // and the id of its first channel is handed in as already open.
        int channelId = ChannelManager.instance().getChannelsByDid(DBHelper.instance().getSequence("devices")).get(0).getId();
        Intent intent = new Intent().putExtra("type", DeviceListActivity.TYPE_MULTI).putExtra("source", "live")
                .putIntegerArrayListExtra("openChannels", new ArrayList<Integer>(Arrays.asList(channelId)));
        DeviceListActivity picker = open(DeviceListActivity.class, intent);
        View start = picker.findViewById(R.id.start_parent);
        // With a channel already open, the start button is enabled without any new selection. Its
        // click returns the open channel ids under gIds.
        assertTrue(start.isEnabled());
        start.performClick();
        assertEquals(Arrays.asList(channelId), shadowOf(picker).getResultIntent().getIntegerArrayListExtra("gIds"));
    }

    @Test
    public void theNumberPickerKeepsItsValueBetweenMinAndMax() {
        Intent intent = new Intent().putExtra("delay", 500).putExtra("min", 10).putExtra("max", 300);
        DelaySettingActivity picker = open(DelaySettingActivity.class, intent);
        SeekBar bar = (SeekBar) picker.findViewById(R.id.delay_seekbar);
        // The delay of 500 lies above max 300, so it is clamped to 300. The seek bar counts from
        // min, so its progress is 300 - 10 = 290. Setting progress 5 then returns 5 + 10 = 15.
        assertEquals(290, bar.getProgress());
        bar.setProgress(5);
        picker.findViewById(R.id.delay_confirm).performClick();
        assertEquals(15, shadowOf(picker).getResultIntent().getIntExtra("delay", 0));
    }

    @Test
    public void theScheduleRefusesAPeriodThatIsNoTimeOfDay() {
        ArrayList<String> week = new ArrayList<String>();
        for (int i = 0; i < 42; i++) {
            week.add("1 00:00:00-24:00:00");
        }
        DetectShowActivity schedule = open(DetectShowActivity.class, new Intent().putStringArrayListExtra("time", week));
        // Each of the 42 strings becomes a row of detect_show_list, and child 1 is the second row,
        // which is also index 1 of the result list.
        EditText second = (EditText) ((LinearLayout) schedule.findViewById(R.id.detect_show_list)).getChildAt(1);
        // 24:30:00 lies past the end of a day, so confirm puts an error on the row and leaves the
        // screen open. The later 18:30:00 passes, and the result keeps all 42 entries with only
        // index 1 changed.
        second.setText("1 08:00:00-24:30:00");
        schedule.findViewById(R.id.detect_show_confirm).performClick();
        assertFalse(schedule.isFinishing());
        assertNotNull(second.getError());

        second.setText("1 08:00:00-18:30:00");
        schedule.findViewById(R.id.detect_show_confirm).performClick();
        assertTrue(schedule.isFinishing());
        ArrayList<String> saved = shadowOf(schedule).getResultIntent().getStringArrayListExtra("time");
        assertEquals(42, saved.size());
        assertEquals("1 08:00:00-18:30:00", saved.get(1));
    }
}
