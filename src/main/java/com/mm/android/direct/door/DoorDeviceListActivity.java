/*
 * Shows a screen for picking a channel: a title row, then one row per device, and under an
 * expanded device the channels whose preview number is -1. onCreate reads the already-open channel
 * ids from the intent, initData builds the three element lists, and getViewElement wires the title
 * bar, the add-device buttons and the list. Tapping a device expands it and collapses any other
 * expanded device. Tapping a channel either shows an "already open" dialog or returns the
 * channel's id, number, name and device name with RESULT_OK and finishes. A result code of 100
 * from the add-device flow is passed back to this screen's caller.
 */
package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DoorDeviceListActivity extends BaseActivity {

    /**
     * Row tapped most recently; set by the click handler and nulled by clear().
     */
    private ListElement                 mCurrentElement;

    /**
     * Rows in display order; the adapter and the click handler both index it by list position.
     * After initData it holds only the title and device rows, and channel rows are inserted into
     * it on expand.
     */
    private ArrayList<ListElement>      mShowList                   = new ArrayList<ListElement>();
    /**
     * Title and device rows only; the click handler scans it to find the device that is expanded
     * before a tap.
     */
    private ArrayList<ListElement>      mParentList                 = new ArrayList<ListElement>();
    /**
     * Title, devices and each device's preview -1 channels; the expand step copies child rows out
     * of this list into mShowList.
     */
    private ArrayList<ListElement>      mAllList                    = new ArrayList<ListElement>();

    private ListView                    mListView;

    private DeviceListAdapter           mAdapter;

    /**
     * Id given to the header row; the click handler ignores rows with this id, and getView draws
     * them as a plain white heading.
     */
    private final static int            TITLE                       = -4;
    /**
     * Passed as the parent value of the title and device rows, where channel rows get their
     * device's id instead.
     */
    private static final int            DEVICE                      = -2;
    
    /**
     * Channel ids already open in the calling screen. onCreate replaces it with the "openChannels"
     * extra, which is null when the extra is missing, so every reader checks for null.
     */
    private ArrayList<Integer>                  mOpendList     = new ArrayList<Integer>();
    private LinearLayout mBtnAddDevice;
    private String mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.door_device_channel_list);
        getWindow().setBackgroundDrawable(null);
        mType = getIntent().getStringExtra("type");
        // Must be read before initData, which uses it to set each channel's select state.
        mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        // The lists are filled before getViewElement creates the adapter, so the first layout
        // already has rows.
        initData();
        getViewElement();
    }

    @Override
    protected void onResume() {
        // Rebuilds the lists with new element objects, so a device added on another screen shows
        // up on return and every device comes back collapsed. It also runs right after onCreate,
        // building the lists a second time.
        initData();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 100 from any started activity is forwarded with its data and this screen
        // closes too; the request code is not checked.
        if (resultCode == 100) {
            setResult(100, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empties and refills all three lists, so it can be called again on resume without duplicating
     * rows.
     */
    private void initData() {
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();

        ListElement deviceTitleEle = new ListElement(TITLE, -1, getString(R.string.fun_device), false, true, DEVICE, null, 0, false,1, 0, -1);
        mShowList.add(deviceTitleEle);
        mAllList.add(deviceTitleEle);
        mParentList.add(deviceTitleEle);

        List<Device> devices = DeviceManager.instance().getAllDevice(1);
        for (Device device : devices) {
            ListElement deviceEle = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, DEVICE, null, 0, false,1, 0, -1);
            mShowList.add(deviceEle);
            mAllList.add(deviceEle);
            mParentList.add(deviceEle);
            List<Channel> channels = ChannelManager.instance().getChannelsByDid(device.getId());
            // A device with no stored channels gets a single channel named "channel1" written for
            // it, and the list is read again so that channel can be offered.
            if (channels.size() <= 0) {
                ChannelManager.instance().updateChannelNames(
                        device.getId(), new String[] { "channel1" });
                channels = ChannelManager.instance().getChannelsByDid(device.getId());
            }
            
            List<ListElement> commonListElements = new ArrayList<ListElement>();
            ListElement channelEle;
            Channel channelSub;
            int previewno = -1;
            // Every channel gets its select state, but only those with preview number -1 are kept
            // for the list.
            for (int i = 0; i < channels.size(); i++) {
                channelSub = channels.get(i);
                channelEle = new ListElement(channelSub.getId(),
                        channelSub.getNum(), channelSub.getName(),
                        true, false, device.getId(), device.getDeviceName(), 1, false, 1, 0, -1);
                // ALL_SELECTED marks a channel whose id is in mOpendList; any other channel is
                // NO_SELECTED.
                boolean havaEdit = this.isChannelSelected(channelSub.getId());
                if(havaEdit) {
                    channelEle.setSelectState(ListElement.SELECT_STATE.ALL_SELECTED);
                } else {
                    channelEle.setSelectState(ListElement.SELECT_STATE.NO_SELECTED);
                }
                previewno = channelSub.getPreviewNo();
                if (previewno == -1) {
                    commonListElements.add(channelEle);
                }
            }
            // Each device's channels follow it in mAllList, so children stay in their stored order
            // there.
            mAllList.addAll(commonListElements);
        }
    }

    /**
     * Both the title-bar add icon and the add_device layout open the connect-type screen with
     * request code 8, and its result arrives in onActivityResult.
     */
    private void getViewElement() {
        ImageView title_left = (ImageView)findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView center = (TextView)findViewById(R.id.title_center);
        center.setText(R.string.common_dev_list);
        ImageView title_right = (ImageView)findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_add_btn);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DoorDeviceListActivity.this, DoorDeviceConnectTypeActivity.class);
                startActivityForResult(intent, 8);
            }
        });
        mListView = (ListView)findViewById(R.id.list_tree);
        mAdapter = new DeviceListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());
        mBtnAddDevice = (LinearLayout)findViewById(R.id.add_device);
        mBtnAddDevice.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(DoorDeviceListActivity.this, DoorDeviceConnectTypeActivity.class);
                startActivityForResult(intent, 8);
            }
        });
    }
    
    /**
     * Linear search of mOpendList; a null or empty list gives false.
     */
    private boolean isChannelSelected(int channelId) {
        boolean isOpen = false;
        if (mOpendList != null && mOpendList.size() > 0) {
            for (Integer openedId : mOpendList) {
                // openedId is unboxed here, so values are compared rather than Integer references.
                if (openedId == channelId) {
                    isOpen = true;
                    break;
                }
            }
        }
        return isOpen;
    }

    class DevcieItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeated taps are dropped so one gesture can't expand and collapse in one go
            // or return twice.
            if (UIUtility.isFastDoubleClick()) {
                return;
            }

            // position indexes mShowList directly, the same list getView draws from.
            mCurrentElement = mShowList.get(position);

            if (mCurrentElement.getId() == TITLE) {
                return;
            }

            // Found before the current row is toggled, so this is the device that was open before
            // the tap; it may be the tapped row itself.
            ListElement pre = null;
            for (ListElement le : mParentList) {
                if (le.isExpanded()) {
                    pre = le;
                    break;
                }
            }

            // Rows without the child flag are channels and end the screen, unless the channel is
            // already open.
            if (!mCurrentElement.isMhasChild()) {
                if (mOpendList != null && mOpendList.size() > 0) {
                    for (Integer openedId : mOpendList) {
                        if (openedId == mCurrentElement.getId()) {
                            // Both buttons do nothing, so after OK the user stays on the list; the
                            // return skips the result below.
                            CmobDialog hintDialog = new CmobDialog(DoorDeviceListActivity.this, new CmobDialog.OnOkClickListener() {
                                
                                @Override
                                public void OnOkClicked() {
                                    
                                }
                                
                                @Override
                                public void OnCancelClicked() {
                                    
                                }
                            });
                            hintDialog.show();
                            hintDialog.setContent(R.string.preview_chn_already_open);
                            hintDialog.setTitle(R.string.common_msg_title);
                            hintDialog.setDialogWithOnlyOkBtn();
                            hintDialog.setTitleIconVisible(false);
                            return;
                        }
                    }
                }       

                // The caller reads these four extras; deviceName is the parent name stored on the
                // channel row when it was built.
                Intent data = new Intent();
                data.putExtra("channelId", mCurrentElement.getId());
                data.putExtra("channelNum", mCurrentElement.getNum());
                data.putExtra("channelName", mCurrentElement.getName());
                data.putExtra("deviceName", mCurrentElement.getParentName());
                DoorDeviceListActivity.this.setResult(Activity.RESULT_OK, data);
                // Lists are emptied before finishing; getCount checks for null, so the refresh
                // inside clear() shows zero rows.
                clear();
                finish();
                return;
            }

            // Collapse removes the rows after the device while they are deeper than it. For
            // example, with the device at position 2, its channels at 3 and 4 and the next device
            // at 5, the loop collects 3 and 4 and stops at 5.
            if (mCurrentElement.isExpanded()) {
                mCurrentElement.setExpanded(false);
                ArrayList<ListElement> temp = new ArrayList<ListElement>();
                for (int i = position + 1; i < mShowList.size(); i++) {
                    if (mCurrentElement.getLevel() >= mShowList.get(i).getLevel()) {
                        break;
                    }
                    temp.add(mShowList.get(i));
                }
                mShowList.removeAll(temp);
                mAdapter.notifyDataSetChanged();
            } else {
                mCurrentElement.setExpanded(true);

                // children are walked from the end, so inserting each right after the parent keeps their order
                int index = position + 1;
                // Children get the parent's level plus one, which is what the collapse loops use
                // to find where the children end.
                int level = mCurrentElement.getLevel() + 1;
                // Only children whose favorite value equals the parent's are inserted.
                int mFavorite = mCurrentElement.getIsFavorite();
                int count = mAllList.size();
                // The loop stops before index 0, which holds the title row.
                for (int i = count - 1; i > 0; i--) {
                    if (mCurrentElement.getId() == mAllList.get(i).getParent()) {
                        if (mAllList.get(i).getIsFavorite() == mFavorite) {
                            mAllList.get(i).setLevel(level);
                            mAllList.get(i).setExpanded(false);
                            mShowList.add(index, mAllList.get(i));
                        }
                    }
                }
            }

            // close the previous one.
            if (pre != null && pre.isExpanded() && !pre.isMhasParent()
                    && !mCurrentElement.isMhasParent() && pre != mCurrentElement) {
                // Runs only when both rows are top level and differ, so at most one device stays
                // expanded. If A is open and B is tapped, B's channels are inserted first and A's
                // are removed here.
                pre.setExpanded(false);
                // Looked up again because rows inserted above may have moved pre down the list.
                int index = mShowList.indexOf(pre);
                ArrayList<ListElement> close = new ArrayList<ListElement>();
                for (int i = index + 1; i < mShowList.size(); i++) {
                    if (pre.getLevel() >= mShowList.get(i).getLevel()) {
                        break;
                    }
                    close.add(mShowList.get(i));
                }
                mShowList.removeAll(close);
            }

            // Scrolls the tapped row to the top of the list; the row is found by identity at its
            // new index.
            for (ListElement element : mShowList) {
                if (mCurrentElement == element) {
                    mListView.setSelection(mShowList.indexOf(element));
                    break;
                }
            }
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Cached in each row view's tag so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        RelativeLayout   root;
        ImageView        maginIcon;
        ImageView        leftIcon;
        TextView         title;
        ImageView        checkIcon;
        TextView         titleEx;
        View             devider;
        View             blockLeft;
        View             blockRight;
        View             line;
    }

    private class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater  mInflater;

        private int mCollapseIcon   =   R.drawable.cameralist_rightopen_select;
        private int mExpandIcon     =   R.drawable.cameralist_downopen_select;
        private int mChannelIcon    =   R.drawable.cameralist_camera1_select;
        private int mSelectedIcon     =   R.drawable.cameralist_body_check_h;
        private int mHalfSelectedIcon     =   R.drawable.cameralist_body_checkhalf_n;
        private int mUnSelectedIcon     =   R.drawable.cameralist_body_check_n;
        public DeviceListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // mShowList is null after clear(), which this reports as an empty list.
            return mShowList == null ? 0 : mShowList.size();
        }

        /**
         * The click listener reads rows from mShowList itself, so these placeholder values are not
         * used for taps.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled row may last have shown a header, device or channel, so shared attributes are
         * reset before the branch for this row sets its own.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.door_device_item, null);
                holder = new ViewHolder();
                holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.titleEx = (TextView) convertView.findViewById(R.id.device_item_desc_ex);
                holder.devider = convertView.findViewById(R.id.devider);
                holder.blockLeft = convertView.findViewById(R.id.block_left);
                holder.blockRight = convertView.findViewById(R.id.block_right);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListElement listElement = mShowList.get(position);

            holder.title.setText(listElement.getName());
            holder.maginIcon.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0,
                    holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(getResources().getColorStateList(
                    R.color.camerlist_text_selector));
            holder.titleEx.setVisibility(View.GONE);
           
            getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
            getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
            // The header row shows only the white title over a transparent background with the
            // line view visible; the icons, blocks and divider are hidden.
            if (listElement.getId() == TITLE) {
                holder.root.setBackgroundResource(com.zxing.captureview.R.color.transparent);
                holder.devider.setVisibility(View.GONE);
                holder.blockLeft.setVisibility(View.GONE);
                holder.blockRight.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
                holder.leftIcon.setVisibility(View.GONE);
                holder.title.setText(listElement.getName());
                holder.title.setTextColor(Color.WHITE);
                holder.checkIcon.setVisibility(View.GONE);
                convertView.setBackgroundResource(com.zxing.captureview.R.color.transparent);
                convertView.setPadding(0, 0, 0, 0);
            } else {
                holder.line.setVisibility(View.GONE);
                // Channel row: the check icon and left icon are hidden and the blocks inset it
                // under its device.
                if (listElement.isMhasParent()) {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.blockLeft.setVisibility(View.VISIBLE);
                    holder.blockRight.setVisibility(View.VISIBLE);
                    holder.maginIcon.setVisibility(View.INVISIBLE);
                    holder.leftIcon.setBackgroundResource(mChannelIcon);
                    holder.leftIcon.setVisibility(View.GONE);
                    Device device = DeviceManager.instance().getDeviceByChannelID(listElement.getId());
                    if (device != null) {
                        // Nums below channelCount minus one get the middle background without a
                        // divider, and the highest gets the bottom background with one. With a
                        // count of 4, nums 0 to 2 are middle rows and num 3 closes the group.
                        if (device.getChannelCount() - 1 > listElement.getNum() ) {
                            holder.root.setBackgroundResource(R.drawable.common_gray_center_selector);
                            holder.devider.setVisibility(View.GONE);
                        } else {
                            holder.root.setBackgroundResource(R.drawable.common_gray_bottom_selector);
                            holder.devider.setVisibility(View.VISIBLE);
                        }
                    }
                    // A row with favorite value 1 shows its device's name as secondary text; that
                    // text is hidden at the top of getView for all other rows.
                    if (listElement.getIsFavorite() == 1) {
                        device = DeviceManager.instance().getDeviceByChannelID(
                                listElement.getId());
                        if (device != null) {
                            holder.titleEx.setVisibility(View.VISIBLE);
                            holder.titleEx.setText(device.getDeviceName());
                        }
                    }

                } else {
                    // Device row: expanded uses the top background with no divider so it joins the
                    // channel rows below, and collapsed uses a standalone rectangle with a
                    // divider.
                    holder.devider.setVisibility(View.GONE);
                    holder.blockLeft.setVisibility(View.VISIBLE);
                    holder.blockRight.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.GONE);
                    holder.checkIcon.setVisibility(View.GONE);
                    if (listElement.isExpanded()) {
                        holder.leftIcon.setBackgroundResource(mExpandIcon);
                        holder.root.setBackgroundResource(R.drawable.common_gray_top_selector);
                        holder.devider.setVisibility(View.GONE);
                    } else {
                        holder.leftIcon.setBackgroundResource(mCollapseIcon);
                        holder.root.setBackgroundResource(R.drawable.common_gray_rectangle_selector);
                        holder.devider.setVisibility(View.VISIBLE);
                    }
                }
                
                // Picks the check icon from the select state; any state not listed falls back to
                // the unselected icon.
                switch (listElement.getSelectState()) {
                case ALL_SELECTED:
                    holder.checkIcon.setBackgroundResource(mSelectedIcon);
                    break;
                case HALF_SELECTED:
                    holder.checkIcon.setBackgroundResource(mHalfSelectedIcon);
                    break;
                case NO_SELECTED:
                    holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                    break;
                default:
                    holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                    break;
                }
            }

            return convertView;
        }
    }

    /**
     * Called just before finish when a channel is picked; the three lists and the current row are
     * emptied and nulled.
     */
    private void clear() {
        if (mShowList != null) {
            mShowList.clear();
            mShowList = null;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mAllList != null) {
            mAllList.clear();
            mAllList = null;
        }

        if (mParentList != null) {
            mParentList.clear();
            mParentList = null;
        }
        mCurrentElement = null;
        // Only asks the runtime to collect; it may choose not to.
        System.gc();
    }
}
