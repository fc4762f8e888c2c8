/*
 * Shows a titled list of choices and returns the chosen positions to the caller. initDate reads
 * either a serialized CommonSpinnerItem list, or plain titles plus selected indexes, from the
 * intent; it then builds or keeps the CommonSpinnerAdapter and sets mSelectIndexes, and
 * initViewElement binds the list. Taps keep mSelectIndexes and each item's isChecked in step, and
 * goBack packs mSelectIndexes and the event id into the result. In single-select mode a tap closes
 * the screen at once; in multi-select mode the back key or title button closes it with RESULT_OK.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.ArrayList;

public class CommonSpinnerActivity extends BaseActivity {

    /**
     * Intent and result extra keys; ITEM_SELECTED carries positions in the list, not item ids,
     * both on the way in and in the result.
     */
    public static final String TITLE = "title";
    public static final String ITEM_TITLES = "item_titles";
    public static final String ITEM_SELECTED = "item_selected_ids";

    public static final String MUTSELECT = "isMutSelect";

    public static final String ITEMS = "items";
    public static final String EVENTID = "eventId";

    private CommonSpinnerAdapter mAdapter;
    private ListView mListView;

    private ArrayList<CommonSpinnerItem> mItems;
    private String mTitle;
    private boolean mIsMutSelect;
    private ArrayList<Integer> mSelectIndexes;
    /**
     * Value read from EVENTID, 0 when absent, and put back unchanged in every result.
     */
    private int mEnventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the adapter is rebuilt from the saved bundle, so initDate keeps its
        // restored check states instead of the intent's.
        if (savedInstanceState != null) {
            mAdapter = new CommonSpinnerAdapter(savedInstanceState, this);
        }
        setContentView(R.layout.common_list);
        initDate();
        initViewElement();
    }

    /**
     * The back key always closes the screen and consumes the event. Multi-select returns RESULT_OK
     * because choices are made by toggling; single-select returns RESULT_CANCELED, since reaching
     * this means no row was tapped.
     */
    public boolean onKeyDown(int keyCoder, android.view.KeyEvent event) {
        boolean isDown = true;
        if (keyCoder == KeyEvent.KEYCODE_BACK) {
            if (mIsMutSelect)
                goBack(RESULT_OK);
            else
                goBack(RESULT_CANCELED);
        } else {
            isDown = super.onKeyDown(keyCoder, event);
        }
        return isDown;

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mAdapter is never null here because onCreate always restores or builds one.
        mAdapter.onSaveInstanceState(outState);
    }

    private void initDate() {

        mItems = (ArrayList<CommonSpinnerItem>) this.getIntent().getSerializableExtra(ITEMS);
        mTitle = this.getIntent().getStringExtra(TITLE);
        mIsMutSelect = this.getIntent().getBooleanExtra(MUTSELECT, false);
        mEnventId = this.getIntent().getIntExtra(EVENTID, 0);
        // A non-empty ITEMS list is used as given, and the selection is read from each item's
        // isChecked flag.
        if (mItems != null && mItems.size() > 0) {
            mSelectIndexes = getSeletedList();
        } else {
            // Otherwise items are built from ITEM_TITLES with id equal to position. For example,
            // titles [A, B, C] with selected [2] give ids 0, 1 and 2 with only C checked. Both
            // ITEM_TITLES and ITEM_SELECTED must be present on this path.
            mSelectIndexes = this.getIntent().getIntegerArrayListExtra(ITEM_SELECTED);
            ArrayList<String> date = this.getIntent().getStringArrayListExtra(ITEM_TITLES);
            mItems = new ArrayList<CommonSpinnerItem>();
            for (int i = 0; i < date.size(); i++) {
                CommonSpinnerItem item = new CommonSpinnerItem(date.get(i), i);
                mItems.add(item);
                if (mSelectIndexes.contains(i))
                    item.setChecked(true);
            }
        }               
        if (mAdapter == null) {
            mAdapter = new CommonSpinnerAdapter(mItems, mIsMutSelect, this);
        } else {
            // A restored adapter holds its own items, so the selection is recomputed from the
            // adapter's checked flags rather than from the intent.
            mSelectIndexes = new ArrayList<Integer>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (((CommonSpinnerItem) mAdapter.getItem(i)).isChecked)
                    mSelectIndexes.add(i);
            }
        }
    }

    private void initViewElement() {
        initTitle();
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Multi-select toggles only the tapped row and keeps the screen open.
                if (mIsMutSelect) {
                    CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(position);
                    if (item.isChecked) {
                        item.setChecked(false);
                        // The Integer cast makes remove drop the element equal to position rather
                        // than the element at that index. With selection [0, 3], tapping row 3
                        // removes 3, whereas remove(3) would be out of bounds.
                        mSelectIndexes.remove((Integer) position);
                    } else {
                        item.setChecked(true);
                        mSelectIndexes.add((Integer) position);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Single-select unchecks every other row so exactly one item is checked. The
                    // selection then holds just this position, and the screen closes with
                    // RESULT_OK.
                    int count = mAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        CommonSpinnerItem item = (CommonSpinnerItem) mAdapter.getItem(i);
                        if (i == position) {
                            item.setChecked(true);
                        } else {
                            item.setChecked(false);
                        }
                    }
                    mSelectIndexes.clear();
                    mSelectIndexes.add((Integer) position);
                    goBack(RESULT_OK);
                }
            }

        });
    }

    private void initTitle() {
        View titleView = findViewById(R.id.title_layout);
        TextView center = (TextView) titleView.findViewById(R.id.title_center);
        center.setText(mTitle);
        ImageView left = (ImageView) titleView.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_back_btn_s);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mIsMutSelect)
            		goBack(RESULT_OK);
            	else
            		goBack(RESULT_CANCELED);
            }
        });
    }

    /**
     * Positions of checked items in mItems, in ascending order; the list is empty if none are
     * checked.
     */
    public ArrayList<Integer> getSeletedList() {
        ArrayList<Integer> selectList = new ArrayList<Integer>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isChecked) {
                int id = i;
                selectList.add(id);
            }
        }
        return selectList;
    }

    /**
     * The parameter is the result code. The selection and event id are returned even with
     * RESULT_CANCELED, in which case the selection is the unchanged starting one.
     */
    private void goBack(int OK) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(ITEM_SELECTED, mSelectIndexes);
        bundle.putInt(EVENTID, mEnventId);
        intent.putExtras(bundle);
        setResult(OK, intent);
        finish();
        // Called after finish so the back slide animations replace the default exit transition.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);

    }
}
