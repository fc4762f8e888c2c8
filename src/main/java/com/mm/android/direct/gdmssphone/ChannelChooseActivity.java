/*
 * Builds one CommonSpinnerItem per name, indexed by position, then ticks the positions listed in
 * usefulChannel. In mask mode a tap toggles a tick, and nothing is returned until goBack. goBack
 * is reached by the title button and by the back key. In single mode a tap returns at once.
 * Channel numbers are list positions starting at 0.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerAdapter;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses channels of a device by name ("channelNames"). Type 100 picks one channel and returns
 * it as "channelNum"; type -1 picks any number and returns them, on back, as "usefulChannel".
 * "usefulChannel" also brings in the channels chosen so far.
 */
public class ChannelChooseActivity extends BaseActivity {
    public static final int TYPE_SINGLE = 100;
    public static final int TYPE_MASK = -1;

    private final List<CommonSpinnerItem> mItems = new ArrayList<CommonSpinnerItem>();
    private CommonSpinnerAdapter mAdapter;
    private boolean mIsMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        // Any type other than -1, including a missing one, gives single mode.
        mIsMask = getIntent().getIntExtra("type", TYPE_SINGLE) == TYPE_MASK;
        String[] names = getIntent().getStringArrayExtra("channelNames");
        int[] chosen = getIntent().getIntArrayExtra("usefulChannel");
        for (int i = 0; names != null && i < names.length; i++) {
            mItems.add(new CommonSpinnerItem(names[i], i));
        }
        for (int i = 0; chosen != null && i < chosen.length; i++) {
            // Out-of-range entries are skipped; e.g. with 4 names, entries 4 and -1 are ignored
            // and 2 ticks the third row.
            if (chosen[i] >= 0 && chosen[i] < mItems.size()) {
                mItems.get(chosen[i]).setChecked(true);
            }
        }
        ((TextView) findViewById(R.id.title_center)).setText(R.string.channel_choose_title);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The adapter gets the same mItems list, so toggling an item and calling
        // notifyDataSetChanged redraws its tick.
        mAdapter = new CommonSpinnerAdapter(mItems, mIsMask, this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsMask) {
                    mItems.get(position).setChecked(!mItems.get(position).isChecked);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Intent data = new Intent();
                    // The list has no header rows, so the position is the channel index.
                    data.putExtra("channelNum", position);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consumes the back key so that the result is set before finishing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the mask picker keeps its choice; leaving the single picker chooses nothing.
     */
    private void goBack() {
        if (mIsMask) {
            ArrayList<Integer> checked = new ArrayList<Integer>();
            // Collects checked positions in ascending order; e.g. ticks on rows 0 and 3 give [0,
            // 3].
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).isChecked) {
                    checked.add(i);
                }
            }
            // Unboxed to int[] because usefulChannel is read as an int array, as onCreate does.
            int[] channels = new int[checked.size()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = checked.get(i);
            }
            Intent data = new Intent();
            data.putExtra("usefulChannel", channels);
            // An empty array is still RESULT_OK and means no channel is chosen.
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
