/*
 * Shows favourite groups, cloud ("remote") devices and local devices with their channels as an
 * expandable list, and returns the channel or channels the user picks to the calling activity.
 * initData fills three lists from the databases on every resume: mAllList holds every row,
 * mParentList holds headers and parent nodes, and mShowList holds what the ListView draws, with
 * children inserted on expand and removed on collapse. Check states live on the ListElement
 * objects and spread through syncPrarentElement, refreshSameChannel and refreshParentStatus, while
 * getSelectedChannels reads them back. Cloud entity ids are shifted by 1000000 so they sit apart
 * from local ids in the same lists. Results go back through setResult: RESULT_OK with one
 * channel's details, or RESULT_FIRST_USER with a list of ids or a forwarded add-device result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.ListElement.SELECT_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.CmobDialog.OnOkClickListener;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Expects the caller to supply the "type", "source" and "openChannels" extras, and ends with
 * clear() followed by finish() once a result is set.
 */
public class DeviceListActivity extends BaseActivity {
    /**
     * Ids from the "openChannels" extra; they seed the checkboxes and block reopening a channel in
     * single mode. The caller must supply the extra, since isChannelSelected and the click handler
     * iterate it without a null check.
     */
    private ArrayList<Integer> mOpendList;

    /**
     * Only TYPE_MULTI is ever tested against mType; any other value, null included, gives
     * single-pick behaviour.
     */
    public static final String TYPE_MULTI = "multiopen";
    public static final String TYPE_SINGLE = "singleopen";

    private String mType;

    /**
     * Header rows use TITLE as their id, and top-level nodes use DEVICE, GROUP or CLOUD as their
     * parent value; the negative values keep them apart from the database ids used for real rows.
     */
    private final static int CLOUD = -5;
    private final static int DEVICE = -2;
    private final static int GROUP = -3;
    private final static int TITLE = -4;
    /**
     * Request code for DeviceTypeActivity; onActivityResult handles it apart from every other
     * request.
     */
    private final static int ADDDEVICELOCAL = 100;

    /**
     * Result code the add-device flow can return to ask for a preview; onActivityResult forwards
     * its Intent to the caller as RESULT_FIRST_USER.
     */
    public static final int RESULT_STARTPREVIEW = 101; // 开始预览

    /**
     * Live and emap sources return the tapped channel at once, playback and playpitcure go through
     * DateActivity first, and only live keeps preview channels under groups and cloud devices.
     */
    public static final String SOURCE_LIVE = "live";
    public static final String SOURCE_PLAYBACK = "playback";
    public static final String SOURCE_EMAP = "emap";
    public static final String SOURCE_PLAYPITCURE = "playpitcure";


    private String mSource;

    private ListView mListView;
    private MyAdapter mAdapter;

    private LinearLayout mBtnAddDevice;
    private LinearLayout mBtnStartPreview;

    private TextView mTextStartPreview;


    /**
     * Rows currently drawn by the adapter; the click handler indexes it by list position, so its
     * order must match the screen.
     */
    private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
    /**
     * Headers, groups and devices only; getParentById and the accordion search in the click
     * handler look here, never at leaves.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
    /**
     * Every row built by initData; selection counting, duplicate syncing and expansion all walk
     * this list.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();

    /**
     * Last tapped row; it must stay set while DateActivity is open, because onActivityResult reads
     * its channel details when that activity returns.
     */
    private ListElement mCurrentElement;

    /**
     * Set on the first tap of the start button so a second tap cannot send another result; it is
     * cleared again if nothing was selected.
     */
    private boolean mHasStartPreview = false;

    /**
     * Extras are read before getViewElement, which needs mType to lay out the buttons; the list
     * itself is not filled until onResume runs initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_channel_list);
        getWindow().setBackgroundDrawable(null);

        mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        mType = getIntent().getStringExtra("type");
        mSource = getIntent().getStringExtra("source");

        getViewElement();
    }

    @Override
    protected void onResume() {

        // Rebuilding on each resume picks up devices added in other screens, but the new elements
        // start collapsed, so every expanded node closes again.
        initData();
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        // getViewElement counted selections before initData had run, so in multi mode the start
        // button is brought in line with the seeded selection here.
        if (mType != null && mType.equals(TYPE_MULTI)) {
            updateConfirnText();
        }
        super.onResume();
    }

    /**
     * Empties and nulls the three lists. It runs only right before finish() or in onDestroy,
     * because initData and the click handlers use the lists without null checks; getCount
     * tolerates the null so the final redraw shows zero rows.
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

        System.gc();
    }

    /**
     * Handles the add-device screen and DateActivity. An add-device result carrying data either
     * forwards a preview request or rebuilds the list; any other request that returns RESULT_OK
     * with data is completed with mCurrentElement's details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // An add-device result without data falls into the else branch and does nothing there;
        // onResume still rebuilds the list afterwards.
        if (requestCode == ADDDEVICELOCAL && data != null) {
            // 开始预览
            if (resultCode == DeviceListActivity.RESULT_STARTPREVIEW) {
                setResult(RESULT_FIRST_USER, data);
                clear();
                finish();
            }else if(resultCode == RESULT_OK){
                // The adapter is notified after rebuilding because mShowList was refilled in
                // place.
                initData();
                mAdapter.notifyDataSetChanged();

            }

        } else {

            if (resultCode == RESULT_OK && data != null) {

                // The playback type comes from the local device that owns the tapped channel; when
                // that lookup returns null, subType stays at 1.
                Device device = DeviceManager.instance()
                        .getDeviceByChannelID(mCurrentElement.getId());

                int subType = 1;
                if(device != null){
                subType = device.getPlaybackType();
                }
                data.putExtra("subType",subType);
                // These extras are added to the Intent DateActivity returned, so the caller
                // receives both the date choice and the channel identity.
                data.putExtra("channelId", mCurrentElement.getId());
                data.putExtra("channelNum", mCurrentElement.getNum());
                data.putExtra("channelName", mCurrentElement.getName());
                data.putExtra("deviceName", mCurrentElement.getParentName());
                setResult(RESULT_OK, data);
                clear();
                finish();
            }

        }
    }


    /**
     * Builds, in order: the favourites header with each non-empty group, the remote-devices header
     * with each cloud device, then the local-devices header with each local device. Only headers
     * and parent nodes go into mShowList, and children reach it when expanded. Each channel's
     * check state is seeded from mOpendList, and each parent's state is derived from its children
     * once they have been added.
     */
    private void initData() {
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();

        ListElement element = null;

        // fav
        element = new ListElement(TITLE, -1,
                getString(R.string.fun_favorite), false, true, DEVICE, null, 0,
                false, 1, 0,-1);

        // Headers go into all three lists, so the first entry of mAllList is the favourites
        // header; the expand loop relies on that when it stops before index 0.
        mShowList.add(element);
        mAllList.add(element);
        mParentList.add(element);

        // Groups are loaded for the fixed user "default"; their local channels come from
        // getChannels and their cloud channels from onGetCloudFavChannels.
        List<Group> groups = GroupManager.instance().getAllGroups(this,
                "default");

        for (Group group : groups) {

            List<ChannelEntity> cloudChanList = onGetCloudFavChannels(group);


            List<Channel> channels = GroupManager.instance().getChannels(group);

            // 无收藏通道不添加改组
            if (channels.size() <= 0 && cloudChanList.size() <= 0) {
                continue;
            }

            // Group rows and their channels are built with favourite flag 1 and device rows with
            // 0; parent lookups match on both id and flag, so a group and a device with the same
            // id stay apart.
            ListElement groupElement = new ListElement(group.getGroupId(), -1, group.getGroupName(), false,
                    true, GROUP, null, 0, false, 1, 1,group.getGroupId());
            mShowList.add(groupElement);
            mAllList.add(groupElement);
            mParentList.add(groupElement);
            // Records whether any channel actually reached mAllList; a channel with a preview
            // number is dropped outside the live source, so a group can end up with none.
            boolean hasChild = false;

            for(ChannelEntity channelEntity : cloudChanList){

                // The cloud channel's entity id is shifted by 1000000, so entity 5 becomes 1000005
                // and cannot match local channel 5; the same shifted id is used under cloud
                // devices, which lets refreshSameChannel link the two copies.
                element =new  ListElement(channelEntity.getId()+1000000, channelEntity.getNum(), channelEntity.getName(), true, false, group.getGroupId(),group.getGroupName(), 1, false, 1, 1,group.getGroupId());
                if (isChannelSelected(element.getId())){
                    element.setSelectState(SELECT_STATE.ALL_SELECTED);
                }else{
                    element.setSelectState(SELECT_STATE.NO_SELECTED);
                }
                int previewno = channelEntity.getPreviewNo();
                // Preview channels (previewNo other than -1) are kept only for live, and their
                // previewNum makes the count and select-all helpers skip them.
                if (previewno !=-1){
                    if (SOURCE_LIVE.equals(mSource)){
                        element.setPreviewNum(previewno);
                        mAllList.add(element);
                        hasChild = true;
                    }
                }else{
                    mAllList.add(element);
                    hasChild = true;
                }

            }

            for (Channel channel : channels) {
                element = new ListElement(channel.getId(),
                        channel.getNum(), channel.getName(), true, false, group
                                .getGroupId(), group.getGroupName(), 1, false,
                        1, 1,group.getGroupId());
                if (isChannelSelected(element.getId())){
                    element.setSelectState(SELECT_STATE.ALL_SELECTED);
                }else{
                    element.setSelectState(SELECT_STATE.NO_SELECTED);
                }
                int previewno = channel.getPreviewNo();
                if (previewno !=-1){
                    if (SOURCE_LIVE.equals(mSource)){
                        element.setPreviewNum(previewno);
                        mAllList.add(element);
                        hasChild = true;
                    }
                }else{
                    mAllList.add(element);
                    hasChild = true;
                }
            }

            // For example, a group that holds only preview channels opened from playback keeps no
            // children, so its row is taken out of all three lists.
            if (!hasChild){
                mShowList.remove(groupElement);
                mAllList.remove(groupElement);
                mParentList.remove(groupElement);
            }
            // Computed with flag 1 so that only this group's favourite copies count toward its
            // state.
            groupElement.setSelectState(getParentSelectedState(group.getGroupId(),
                    1));


        }

        //add remote devices
        element = new ListElement(TITLE, -1,
                getString(R.string.remote_devices), false, true, DEVICE, null, 0,
                false, 1, 0,-1);
        mShowList.add(element);
        mAllList.add(element);
        mParentList.add(element);
        getSharedPreferences("dss_config",Context.MODE_PRIVATE);
        String userName  = "default";
        // Each cloud device becomes a top-level row whose id is its entity id plus 1000000 and
        // whose parent is CLOUD.
        List<DeviceEntity> deviceEntityList = DeviceDao.getInstance(this, userName).getDeviceList();

        for (DeviceEntity deviceEntity : deviceEntityList) {
            element = new ListElement(deviceEntity.getId() + 1000000, -1, deviceEntity.getDeviceName(), false,
                    true, CLOUD, null, 0, false, 1, 0,-1);
            mShowList.add(element);
            mAllList.add(element);
            mParentList.add(element);

            List<ChannelEntity> channelEntityList = ChannelDao.getInstance(this,userName).getChannelListBySN(deviceEntity.getSN());
            List<ListElement> channelList = new ArrayList<ListElement>();
            List<ListElement> previewChannelList = new ArrayList<ListElement>();

            for (ChannelEntity channelEntity : channelEntityList) {
                // Each channel's parent is the shifted device id, so getParent matches the device
                // row built above.
                ListElement channel = new ListElement(channelEntity.getId()+1000000, channelEntity.getNum(), channelEntity.getName(), true,
                        false, deviceEntity.getId() + 1000000, deviceEntity.getDeviceName(), 1, false,
                        1, 0,-1);

                if (isChannelSelected(channelEntity.getId()+1000000)){
                    channel.setSelectState(SELECT_STATE.ALL_SELECTED);
                }else{
                    channel.setSelectState(SELECT_STATE.NO_SELECTED);
                }
                // Channels with a positive preview number are held apart, kept only for live, and
                // placed ahead of the ordinary channels in mAllList.
                if (channelEntity.getPreviewNo() > 0) {
                    if (SOURCE_LIVE.equals(mSource)) {
                        previewChannelList.add(channel);
                    }
                    continue;
                }
                channelList.add(channel);
            }
            //预览通道翻序显示，避免每次添加到第一位
            Collections.reverse(previewChannelList);
            // Expanding a node shows its children in mAllList order, so preview channels appear
            // above the ordinary ones.
            mAllList.addAll(previewChannelList);
            mAllList.addAll(channelList);
            // The device state is taken from its flag-0 children, which now include this device's
            // channels.
            element.setSelectState(getParentSelectedState(
                    deviceEntity.getId() + 1000000, 0));

        }


        // add devices
        element = new ListElement(TITLE, -1,
                getString(R.string.local_devices), false, true, DEVICE, null, 0,
                false, 1, 0,-1);
        mShowList.add(element);
        mAllList.add(element);
        mParentList.add(element);

        // Local devices are read through DeviceManager rather than the DAOs used for cloud
        // devices.
        List<Device> devices = DeviceManager.instance().getAllDevice(0);
        for (Device device : devices) {
            ListElement deviceElement = new ListElement(device.getId(), -1, device
                    .getDeviceName(), false, true, DEVICE, null, 0, false,
                    1, 0,-1);
            mShowList.add(deviceElement);
            mAllList.add(deviceElement);
            mParentList.add(deviceElement);

            List<Channel> channels = ChannelManager.instance()
                    .getChannelsByDid(device.getId());
            List<ListElement> channelList = new ArrayList<ListElement>();
            for (Channel channel : channels) {

                element = new ListElement(channel.getId(), channel.getNum(),
                        channel.getName(), true, false, device.getId(),
                        device.getDeviceName(), 1, false, 1,
                        0,-1);

                if (isChannelSelected(channel.getId())){
                    element.setSelectState(SELECT_STATE.ALL_SELECTED);
                }else{
                    element.setSelectState(SELECT_STATE.NO_SELECTED);
                }
                // Local preview channels are kept for every source, unlike those under groups and
                // cloud devices; they are added during the loop, and ordinary channels are
                // appended after it, so previews come first.
                if (channel.getPreviewNo() != -1) {
                    element.setPreviewNum(channel.getPreviewNo());
                    mAllList.add(element);
                    continue;
                }
                channelList.add(element);
            }
            for (ListElement temp : channelList) {
                mAllList.add(temp);
            }
            deviceElement.setSelectState(getParentSelectedState(device.getId(), 0));
        }


    }



    /**
     * Turns a group's channel map into cloud channel entities. Keys below 1000000 are local
     * channels, which getChannels supplies, so they are skipped; a key such as 1000042 loads
     * entity 42. Entities that are no longer in the database are dropped, so the result can be
     * shorter than the map.
     */
    private List<ChannelEntity> onGetCloudFavChannels(Group group) {

        List<ChannelEntity> cloudChannelList = new ArrayList<ChannelEntity>();
        Map<Integer, String> channelsMap = group.getChannelMap();
        Iterator<Entry<Integer, String>> iterator = channelsMap.entrySet().iterator();
        getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
        String userName = "default";
        while (iterator.hasNext()) {
            Map.Entry<Integer,String> entry = iterator.next();
            Integer channelId = entry.getKey();
            if (channelId < 1000000) continue;
            ChannelDao channelDao = ChannelDao
                    .getInstance(DeviceListActivity.this, userName);
            ChannelEntity cloudChannelEntity = channelDao.getChannelEntityById(channelId-1000000);
            if (cloudChannelEntity != null)
                cloudChannelList.add(cloudChannelEntity);
        }

        return cloudChannelList;

    }

    /**
     * Wires the title bar, list, adapter and bottom buttons. It runs before initData, so anything
     * here that reads the lists sees them empty.
     */
    private void getViewElement() {
        // title
        ImageView title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setVisibility(View.INVISIBLE);
        findViewById(R.id.title_left_image).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_center))
                .setText(R.string.common_dev_list);

        ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_add_btn);
        title_right.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.list_tree);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());// 点击事件

        // Whatever visibility was set above, the back image ends up visible, and tapping it closes
        // the screen without a result.
        title_left.setVisibility(View.VISIBLE);
        title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DeviceListActivity.this.finish();
            }
        });

        // Same action as the add-device button: opens DeviceTypeActivity under ADDDEVICELOCAL.
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceListActivity.this, DeviceTypeActivity.class);
                startActivityForResult(intent, ADDDEVICELOCAL);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });

        mBtnAddDevice = (LinearLayout) findViewById(R.id.add_parent);
        mBtnStartPreview = (LinearLayout) findViewById(R.id.start_parent);
        mTextStartPreview = (TextView) findViewById(R.id.start_preview);
        // mAllList is still empty here, so this count is 0 and in multi mode the start button
        // begins disabled; onResume corrects that.
        int channelNum = getSelectedChannels().size();

        String text = getString(R.string.dev_start_preview);
        mTextStartPreview.setText(text);

        if (mType != null && mType.equals(TYPE_MULTI)) {
            mBtnStartPreview.setVisibility(View.VISIBLE);

            // In multi mode the two buttons share the row, so each gets a small inner margin; in
            // single mode the add button takes equal padding on both sides.
            mBtnAddDevice.setPadding(dp2Px(10),
                    dp2Px(12), dp2Px(5), dp2Px(12));
            mBtnStartPreview.setPadding(dp2Px(5),
                    dp2Px(12), dp2Px(10), dp2Px(12));

            if (channelNum == 0) {
                mBtnStartPreview.setEnabled(false);
                mBtnStartPreview.setAlpha(0.5f);
            }

        } else {
            mBtnAddDevice.setPadding(dp2Px(10),
                    dp2Px(12), dp2Px(10), dp2Px(12));
        }

        mBtnAddDevice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addLocalDevice();
            }
        });

        mBtnStartPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap with nothing selected clears the flag again so a later tap can proceed; a
                // tap with selections returns the ids under "gIds" and finishes.
                if(!mHasStartPreview) {
                    mHasStartPreview = true;
                    ArrayList<Integer> channelIDs = getSelectedChannels();
                    int len = channelIDs.size();
                    if (len == 0) {
                        mHasStartPreview = false;
                    } else {
                        Intent data = new Intent();
                        data.putIntegerArrayListExtra("gIds", channelIDs);
                        setResult(RESULT_FIRST_USER, data);
                        clear();
                        finish();
                    }
                }
            }
        });
    }


    /**
     * Converts dp to pixels and rounds to nearest: at density 1.5, 10 dp gives 15 + 0.5 = 15.5,
     * which truncates to 15; at density 2.0, 10 dp gives 20.
     */
    private int dp2Px(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void addLocalDevice() {
        Intent intent = new Intent();
        intent.setClass(DeviceListActivity.this, DeviceTypeActivity.class);
        startActivityForResult(intent, ADDDEVICELOCAL);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * The database helper is closed before the lists are cleared; if clear() already ran before
     * finish(), the null checks make this second call do nothing.
     */
    @Override
    protected void onDestroy() {
        DBHelper.instance().close();
        clear();
        super.onDestroy();
        System.gc();
    }

    /**
     * Overwritten on every getView, so it only holds the listener of the last row drawn; each
     * row's checkbox keeps its own instance.
     */
    private OnClickListener mCBoxClickListener;

    /**
     * Binds a checkbox click to one ListElement. getView creates a new instance on every bind, so
     * a recycled row toggles the element it currently shows.
     */
    class CBoxClickListener implements OnClickListener {

        private ListElement listElement;

        public CBoxClickListener(ListElement l) {
            listElement = l;
        }

        // 响应图标点击
        @Override
        public void onClick(View v) {
            upDateChannelState(listElement);
        }

    }

    /**
     * Toggles a row's check state within a limit of 256 selected channels, then refreshes the
     * button and the list. A parent that is being selected counts all its non-preview children on
     * top of the current total, including children already checked: with 250 selected and 8
     * children, 258 exceeds 256, so a toast is shown and nothing changes. Half-selected parents
     * count as unselected, so a tap selects all of them.
     */
    private void upDateChannelState(ListElement listElement) {
        int selectLen;
        if (!listElement.isMhasParent()) {
            // Device or group node: toggle it and sync its children, at most 256 channels in total
            if (isSelected(listElement)) {
                listElement.setSelectState(SELECT_STATE.NO_SELECTED);
                syncPrarentElement(listElement);

            } else {
                int addNum = getChildCount(listElement);
                int preNum = getSelectedChannels().size();
                if (addNum + preNum <= 256) {
                    listElement.setSelectState(SELECT_STATE.ALL_SELECTED);
                    syncPrarentElement(listElement);
                } else {
                    showToast(R.string.preview_atmost_open_max_camera);
                }
            }
        } else {
            // Channel node: toggle it (deselecting the device's zero channels first), then refresh parent and duplicates
            if (isSelected(listElement)) {
                listElement.setSelectState(SELECT_STATE.NO_SELECTED);
            } else {
                // Ids above 1000000 are cloud channels, whose zero channels are found through the
                // DAO; other ids use the local channel manager.
                if(listElement.getId() > 1000000 ){
                checkCloudZeroChannelHasSelectedById(listElement.getId());
                }else {
                checkZeroChannelHasSelectedById(listElement.getId());
                }

                selectLen = getSelectedChannels().size();
                // With 255 already selected the 256th is allowed; with 256 the toast is shown and
                // the row stays unchecked.
                if (selectLen + 1 <= 256) {
                    listElement.setSelectState(SELECT_STATE.ALL_SELECTED);
                } else {
                    showToast(R.string.preview_atmost_open_max_camera);
                }
            }
            // The parent row and any duplicate copies are refreshed even when the limit rejected
            // the change; with an unchanged state that has no effect.
            refreshParentStatus(listElement);
            refreshSameChannel(listElement);
        }
        updateConfirnText();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Enables the start button only when at least one channel is selected, and dims it to half
     * alpha otherwise.
     */
    private void updateConfirnText() {
        int selectLen = getSelectedChannels().size();

        if(selectLen == 0){
            mBtnStartPreview.setEnabled(false);
            mBtnStartPreview.setAlpha(0.5f);
        }else{
            mBtnStartPreview.setEnabled(true);
            mBtnStartPreview.setAlpha(1.0f);
        }
        String text = getString(R.string.dev_start_preview);
        mTextStartPreview.setText(text);

    }

    /**
     * Copies a parent's new state to each child with the same parent id and favourite flag. When
     * the parent is selected, preview children are left as they are, and names containing
     * "0Channel" are forced to unselected in either case. Duplicates of the touched children are
     * synced only after every child has been set.
     */
    private void syncPrarentElement(ListElement parent) {
        List<ListElement> tmpList = new ArrayList<ListElement>();
        for (ListElement listElement : mAllList) {
            int isFav = parent.getIsFavorite();
            if (parent.getId() == listElement.getParent()
                    && listElement.getIsFavorite() == isFav) {
                if (listElement.previewNum !=-1 && isSelected(parent)){
                    continue;
                }
                if (listElement.getName().contains("0Channel")){
                    listElement.setSelectState(SELECT_STATE.NO_SELECTED);
                } else {
                    listElement
                            .setSelectState(getChildStateByParentState(parent));
                }
                tmpList.add(listElement);
            }
        }
        for (ListElement listElement : tmpList) {
            refreshSameChannel(listElement);
        }
    }

    /**
     * Gives every other leaf with the same id the same state and then recomputes that leaf's
     * parent. For example, a local channel under both a favourite group and its device, or a cloud
     * channel under a group and under its cloud device (both shifted by 1000000), stays checked in
     * both places.
     */
    private void refreshSameChannel(ListElement listElement) {
        for (ListElement listElement2 : mAllList) {

            if ((listElement != listElement2)
                    && (listElement.getId() == listElement2.getId())
                    && !listElement2.isMhasChild()) {
                listElement2.setSelectState(listElement.getSelectState());
                refreshParentStatus(listElement2);

            }
        }
    }

    /**
     * The favourite flag picks the right parent: a channel under group 3 with flag 1 finds the
     * group row, not a local device whose id is also 3.
     */
    private void refreshParentStatus(ListElement l) {
        int parent = l.getParent();
        ListElement parentElement = getParentById(l);
        if (parentElement != null) {
            int isFav = l.getIsFavorite();
            parentElement.setSelectState(getParentSelectedState(parent, isFav));

        }
    }

    /**
     * Counts the parent's children that would be checked by select-all; preview children are
     * excluded, just as syncPrarentElement skips them.
     */
    private int getChildCount(ListElement parent) {

        int childCount = 0;
        for (ListElement listElement : mAllList) {
            if (parent.getId() == listElement.getParent()
                    && parent.getIsFavorite() == listElement.getIsFavorite()) {
                if (listElement.previewNum != -1){
                    continue;
                }
                childCount++;
            }
        }
        return childCount;
    }

    /**
     * Uses the same filter as getChildCount, so the size of this list is the denominator in
     * getParentSelectedState.
     */
    private ArrayList<ListElement> getChildElements(int parent, int isFav) {
        ArrayList<ListElement> childs = new ArrayList<ListElement>();
        for (ListElement listElement : mAllList) {
            if (parent == listElement.getParent()
                    && isFav == listElement.getIsFavorite()) {
                if (listElement.previewNum != -1){
                    continue;
                }
                childs.add(listElement);
            }
        }
        return childs;
    }

    /**
     * The Integer is unboxed for ==, so values are compared rather than object identity.
     */
    private boolean isChannelSelected(int channelId){
        for (Integer i : mOpendList){
            if (i == channelId ){
               return true;
            }
        }
        return false;
    }



    /**
     * Derives a parent's tri-state from its non-preview children: with three children, 0 checked
     * gives NO_SELECTED, 1 or 2 give HALF_SELECTED and 3 give ALL_SELECTED. A parent with no
     * countable children gets NO_SELECTED.
     */
    private SELECT_STATE getParentSelectedState(int parent, int isFav) {

        ArrayList<ListElement> childs = getChildElements(parent, isFav);
        int childCount = 0;
        for (ListElement listElement : childs) {
            if (listElement.getParent() == parent
                    && listElement.getIsFavorite() == isFav && !listElement.isMhasChild()) {
                if (listElement.previewNum != -1){
                    continue;
                }
                if (isSelected(listElement)) {
                    childCount++;
                }

            }
        }
        return childCount == 0 ? SELECT_STATE.NO_SELECTED : (childCount > 0 && childCount < childs.size() ? SELECT_STATE.HALF_SELECTED : SELECT_STATE.ALL_SELECTED);
    }

    private ListElement getParentById(ListElement l) {
        for (ListElement listElement : mParentList) {
            if (listElement.getId() == l.getParent() && listElement.getIsFavorite() == l.getIsFavorite()) {
                return listElement;
            }
        }
        return null;

    }

    /**
     * A half-selected parent maps to NO_SELECTED, so its children are cleared, not kept.
     */
    private SELECT_STATE getChildStateByParentState(ListElement listElement) {
        return listElement.getSelectState() == SELECT_STATE.ALL_SELECTED ? SELECT_STATE.ALL_SELECTED
                : SELECT_STATE.NO_SELECTED;

    }

    /**
     * Only ALL_SELECTED counts; HALF_SELECTED parents are treated as unselected.
     */
    private boolean isSelected(ListElement l) {
        return l.getSelectState() == SELECT_STATE.ALL_SELECTED;
    }

    /**
     * Before a local channel is checked, every zero channel of its device is unchecked in all its
     * copies in mAllList. Nothing happens when no device owns the channel id.
     */
    private void checkZeroChannelHasSelectedById(int channelId) {
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        List<Channel> zerochannelLst = null;
        if (device != null) {
            zerochannelLst = ChannelManager.instance().getZeroChannelsByDid(
                    device.getId());

            for (ListElement listElement : mAllList) {

                for (Channel channel : zerochannelLst) {

                    if (channel.getId() == listElement.getId()
                            && !listElement.isMhasChild()) {
                        listElement.setSelectState(SELECT_STATE.NO_SELECTED);
                        refreshSameChannel(listElement);

                    }
                }
            }

        }
    }

    /**
     * Cloud counterpart of checkZeroChannelHasSelectedById: channels of the same serial with a
     * negative number, other than the one being checked, count as zero channels and are unchecked
     * everywhere. The channel's entity must exist, since its serial is read without a null check.
     */
    private void checkCloudZeroChannelHasSelectedById(int channelId) {
        int realId = channelId-1000000;
            /*get channel's  device' all the zero channel */
            ChannelDao channelDao = ChannelDao.getInstance(this, "default");

            ChannelEntity selectChanel = channelDao.getChannelEntityById(realId);

            List<ChannelEntity>  channels = channelDao.getChannelListBySN(selectChanel.getDeviceSN());
            List<ChannelEntity> zeroChannels = new ArrayList<ChannelEntity>();
            for (ChannelEntity channelEntity : channels) {
                if(channelEntity.getNum()<0&&channelEntity.getId()!=realId){
                    zeroChannels.add(channelEntity);
                }
            }
            for (ListElement listElement : mAllList) {

                for (ChannelEntity channel : zeroChannels) {

                    // List ids carry the 1000000 shift, so it is removed before comparing with
                    // entity ids.
                    if ((channel.getId())== (listElement.getId()-1000000)
                            && !listElement.isMhasChild()) {
                        listElement.setSelectState(SELECT_STATE.NO_SELECTED);
                        refreshSameChannel(listElement);

                    }
                }
            }

    }


    /**
     * Collects the ids of checked leaves, skipping favourite copies (flag 1) and duplicates.
     * Channel 12 checked under its device and under a group yields [12] once; this list drives the
     * 256 limit, the button state and the "gIds" result.
     */
    private ArrayList<Integer> getSelectedChannels() {
        ArrayList<Integer> selectedChannels = new ArrayList<Integer>();

        for (ListElement listElement : mAllList) {

            if (!listElement.isMhasChild() && isSelected(listElement)) {
                if (listElement.getIsFavorite()!=1 && !selectedChannels.contains(new Integer(listElement.getId()))){
                    selectedChannels.add(listElement.getId());
                }
            }

        }
        return selectedChannels;

    }

    /**
     * Child views of one row, looked up once and kept in the row's tag for reuse.
     */
    class ViewHolder {
        RelativeLayout root;
        ImageView maginIcon;
        ImageView leftIcon;
        TextView title;
        TextView titleEx;
        ImageView checkIcon;
        View line;
        View devider;
        View blockLeft;
        View blockRight;
    }

    /**
     * Tapping a leaf selects it (multi) or returns it (single); tapping a parent expands or
     * collapses it, closing any other expanded top-level node.
     */
    class DevcieItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (UIUtility.isFastDoubleClick()) {
                return;
            }

            mCurrentElement = mShowList.get(position);

            // Header rows react to nothing.
            if (mCurrentElement.getId() == TITLE) {
                return;
            }
            // The first expanded node is remembered before anything changes, so it can be
            // collapsed after the new node opens.
            ListElement pre = null;
            for (ListElement le : mParentList) {
                if (le.isExpanded()) {
                    pre = le;
                    break;
                }
            }

            // 子额目录
            if (!mCurrentElement.isMhasChild()) {

                if( mType != null && mType.equals(TYPE_MULTI) ) {
                    upDateChannelState(mCurrentElement);
                    return;
                }

                // In single mode a channel already open in the caller shows a notice instead of
                // being returned; the emap source words it as an existing binding.
                for (Integer i : mOpendList) {
                    if (i == mCurrentElement.getId()) {
                        int resId = R.string.preview_chn_already_open;

                        if (mSource != null && mSource.equals(SOURCE_EMAP)) {
                            resId = R.string.emap_chn_already_bind;
                        }

                        CmobDialog hintDialog = new CmobDialog(DeviceListActivity.this, new OnOkClickListener() {
                            @Override
                            public void OnOkClicked() {

                            }

                            @Override
                            public void OnCancelClicked() {

                            }
                        });
                        hintDialog.show();
                        hintDialog.setContent(resId);
                        hintDialog.setTitle(R.string.common_msg_title);
                        hintDialog.setDialogWithOnlyOkBtn();
                        hintDialog.setTitleIconVisible(false);
                        return;
                    }
                }
                int channelId = -1;
                // Preview channels need a check that no zero channel of the same device is already
                // open; if one is, the tap is ignored without a message.
                if (mCurrentElement.previewNum != -1){
                    channelId = mCurrentElement.getId();
                    //如果点击的是cloud device 的channel0，进入预览，如果之前打开的是该device的其他通道，不进入预览
                    if (channelId>1000000){
                        ChannelDao channelDao = ChannelDao.getInstance(DeviceListActivity.this, "default");
                        ChannelEntity cloudChannelEntity = channelDao.getChannelEntityById(channelId - 1000000);
                        // The tapped cloud channel's entity must exist, since its serial is read
                        // without a null check.
                        List<ChannelEntity> channelEntities = channelDao.getChannelListBySN(cloudChannelEntity.getDeviceSN());
                        List<ChannelEntity> zeroChannels = new ArrayList<ChannelEntity>();
                        for (ChannelEntity channelEntity : channelEntities){
                            if (channelEntity.getNum()<0){
                                zeroChannels.add(channelEntity);
                            }
                        }
                        for (ChannelEntity channel : zeroChannels){
                            if (mOpendList.contains(channel.getId() + 1000000)){
                                return;
                            }
                        }
                    }else{
                    List<Channel> channels = ChannelManager.instance().getZeroChannelsByCid(channelId);
                    for (Channel channel : channels){
                        if(mOpendList.contains(channel.getId())){
                            return;
                        }
                    }}
                }
                // Live and emap return straight away; playback and playpitcure go to DateActivity
                // under request code 0, which onActivityResult completes; any other source leaves
                // the screen as it is.
                if(SOURCE_LIVE.equals(mSource)||SOURCE_EMAP.equals(mSource)){
                    Intent data = new Intent();
                    data.putExtra("channelId", mCurrentElement.getId());
                    data.putExtra("channelNum", mCurrentElement.getNum());
                    data.putExtra("channelName", mCurrentElement.getName());
                    data.putExtra("deviceName", mCurrentElement.getParentName());
                    setResult(RESULT_OK, data);
                    clear();
                    finish();
                }
                else if(SOURCE_PLAYBACK.equals(mSource) || SOURCE_PLAYPITCURE.equals(mSource)) {
                    boolean isSnapShot = false;
                    if (SOURCE_PLAYPITCURE.equals(mSource)){
                        isSnapShot = true;
                    }
                    Intent intent1 = new Intent();
                    intent1.putExtra("picture",isSnapShot);

                    intent1.setClass(DeviceListActivity.this,
                            DateActivity.class);
                    startActivityForResult(intent1, 0);
                    return;
                }

            } else {

                // Removes the rows after the node whose level is deeper. For example, a level-0
                // node at position 4 with children at 5 to 7 (level 1) and another level-0 node at
                // 8 loses rows 5 to 7.
                if (mCurrentElement.isExpanded()) {
                    mCurrentElement.setExpanded(false);
                    ArrayList<ListElement> temp = new ArrayList<ListElement>();
                    for (int i = position + 1; i < mShowList.size()
                            && mCurrentElement.getLevel() < mShowList.get(i)
                            .getLevel(); i++) {
                        temp.add(mShowList.get(i));
                    }

                        mShowList.removeAll(temp);

                    mAdapter.notifyDataSetChanged();
                } else {

                    mCurrentElement.setExpanded(true);

                    int nextLevel = mCurrentElement.getLevel() + 1;
                    // walk backwards and insert each child right after the parent, keeping list order
                    for (int i = mAllList.size() - 1; i > 0; i--) {
                        int isFav = mCurrentElement.getIsFavorite();
                        if (mCurrentElement.getId() == mAllList.get(i)
                                .getParent() && mAllList.get(i).getIsFavorite() == isFav) {
                            mAllList.get(i).setLevel(nextLevel);
                            mAllList.get(i).setExpanded(false);
                            mShowList.add(position + 1, mAllList.get(i));
                        }
                    }

                }

                // Collapses the earlier expanded node only when both it and the tapped row are
                // top-level nodes and they are different; the removal uses the same level scan as
                // above.
                if (pre != null && pre.isExpanded()) {

                    if (pre == mCurrentElement) {

                    } else if (pre.isMhasParent() || mCurrentElement.isMhasParent()) {

                    } else {
                        pre.setExpanded(false);
                        int index = mShowList.indexOf(pre);
                        ArrayList<ListElement> temp2 = new ArrayList<ListElement>();
                        for (int i = index + 1; i < mShowList.size()
                                && pre.getLevel() < mShowList.get(i).getLevel(); i++) {
                            temp2.add(mShowList.get(i));
                        }

                        mShowList.removeAll(temp2);
                    }

                }

                // Scrolls so the tapped row is at the top of the list.
                for (ListElement l : mShowList) {
                    if (mCurrentElement == l) {
                        mListView.setSelection(mShowList.indexOf(l));
                        break;
                    }
                }

                mAdapter.notifyDataSetInvalidated();
            }

        }

    }

    /**
     * Draws mShowList rows. getItem and getItemId return placeholders because the click handler
     * reads mShowList by position directly.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mCollapseIcon = R.drawable.cameralist_rightopen_select;
        private int mExpandIcon = R.drawable.cameralist_downopen_select;
        private int mChannelIcon = R.drawable.cameralist_camera1_select;
        private int mSelectedIcon = R.drawable.cameralist_body_check_h;
        private int mHalfSelectedIcon = R.drawable.cameralist_body_checkhalf_n;
        private int mUnSelectedIcon = R.drawable.cameralist_body_check_n;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mShowList == null ? 0 : mShowList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Rows are recycled: a new view is inflated only when none is offered, and its holder
            // is stored in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.add_device_item, null);

                holder = new ViewHolder();
                holder.root = (RelativeLayout) convertView.findViewById(R.id.root);

                holder.maginIcon = (ImageView) convertView
                        .findViewById(R.id.device_magin);
                holder.leftIcon = (ImageView) convertView
                        .findViewById(R.id.device_arrow);
                holder.title = (TextView) convertView
                        .findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView
                        .findViewById(R.id.device_icon);
                holder.titleEx = (TextView) convertView
                        .findViewById(R.id.device_item_desc_ex);
                holder.line = convertView.findViewById(R.id.line);
                holder.devider = convertView.findViewById(R.id.devider);
                holder.blockLeft = convertView.findViewById(R.id.block_left);
                holder.blockRight = convertView.findViewById(R.id.block_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ListElement l = mShowList.get(position);
            holder.title.setText(l.getName());

            // A new listener per bind ties the checkbox to this row's element rather than the one
            // the recycled view showed before.
            mCBoxClickListener = new CBoxClickListener(l);
            holder.checkIcon.setOnClickListener(mCBoxClickListener);

            // Reset to defaults on every bind because a recycled view may carry a header's or a
            // parent's settings; the branches below override them.
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0,
                    holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(getResources().getColorStateList(
                    R.color.camerlist_text_selector));
            holder.titleEx.setVisibility(View.GONE);

            int left = getResources().getDimensionPixelOffset(
                    R.dimen.device_item_left_padding);

            // Headers show only their text in white, with no icons, blocks or background.
            if (l.getId() == TITLE) {
                holder.leftIcon.setVisibility(View.GONE);
                holder.title.setText(l.getName());
                holder.title.setTextColor(Color.WHITE);
                holder.title.setPadding(left / 2, 0, 0, 0);
                holder.checkIcon.setVisibility(View.GONE);
                holder.blockLeft.setVisibility(View.GONE);
                holder.blockRight.setVisibility(View.GONE);
                holder.root.setBackgroundResource(R.color.transparent);
                holder.devider.setVisibility(View.GONE);
                holder.maginIcon.setVisibility(View.GONE);

            } else {
                holder.line.setVisibility(View.GONE);
                holder.blockLeft.setVisibility(View.VISIBLE);
                holder.blockRight.setVisibility(View.VISIBLE);
                holder.maginIcon.setBackgroundResource(R.drawable.channel_refresh);
                // Parent rows: multi mode shows the checkbox; single mode hides it and shows the
                // refresh image only for cloud devices (id above 1000000).
                if (!l.isMhasParent()) {

                    if( mType != null && mType.equals(TYPE_MULTI) ) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        holder.maginIcon.setVisibility(View.GONE);
                    }else {
                        holder.checkIcon.setVisibility(View.GONE);
                        if (l.getId()>1000000){
                            holder.maginIcon.setVisibility(View.VISIBLE);
                        }else{
                            holder.maginIcon.setVisibility(View.GONE);
                        }
                    }

                    if (l.isExpanded() ) {
                        holder.leftIcon.setBackgroundResource(mExpandIcon);
                        holder.root.setBackgroundResource(R.drawable.common_gray_top_selector);
                        holder.devider.setVisibility(View.GONE);
                    } else {
                        holder.leftIcon.setBackgroundResource(mCollapseIcon);
                        holder.root.setBackgroundResource(R.drawable.common_gray_rectangle_selector);
                        holder.devider.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Leaf rows show the owning device's name next to the channel name and choose
                    // their background from the channel's position within the device.
                    if( mType != null && mType.equals(TYPE_MULTI) ) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                    }else {
                        holder.checkIcon.setVisibility(View.GONE);
                    }
                    holder.maginIcon.setVisibility(View.INVISIBLE);
                    holder.leftIcon.setBackgroundResource(mChannelIcon);
                    holder.leftIcon.setVisibility(View.GONE);
                    // cloud channel
                    if (l.getId()>1000000){
                        ChannelDao channelDao = ChannelDao
                                .getInstance(DeviceListActivity.this, "default");
                        ChannelEntity channelEntity = channelDao.getChannelEntityById(l.getId()-1000000);
                        if (channelEntity !=null){
                            DeviceDao deviceDao = DeviceDao.getInstance(DeviceListActivity.this,"default");
                            DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
                            if (deviceEntity != null)
                            {
                                holder.titleEx.setVisibility(View.VISIBLE);

                                holder.titleEx.setText(deviceEntity.getDeviceName());
                                // With a channel count of 4, channel number 2 gives 3 > 2, so a
                                // middle background with no divider; channel number 3 is the last,
                                // so it gets the bottom background and a divider.
                                if (deviceEntity.getChannelCount() - 1 > l.getNum()) {
                                    holder.root.setBackgroundResource(R.drawable.common_gray_center_selector);
                                    holder.devider.setVisibility(View.GONE);
                                } else {
                                    holder.root.setBackgroundResource(R.drawable.common_gray_bottom_selector);
                                    holder.devider.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }else{
                    Device device = DeviceManager.instance().getDeviceByChannelID(l.getId());

                    if (device != null) {
                        holder.titleEx.setVisibility(View.VISIBLE);

                        holder.titleEx.setText(device.getDeviceName());
                        if (device.getChannelCount() - 1 > l.getNum()) {
                            holder.root.setBackgroundResource(R.drawable.common_gray_center_selector);
                            holder.devider.setVisibility(View.GONE);
                        } else {
                            holder.root.setBackgroundResource(R.drawable.common_gray_bottom_selector);
                            holder.devider.setVisibility(View.VISIBLE);
                        }
                    }}
                }

                // Headers skip this switch; every other row shows the icon for its tri-state, with
                // unchecked as the fallback.
                switch (l.getSelectState()) {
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

                // Set on every non-header row; the background work below goes on only for cloud
                // parent rows.
                holder.maginIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (UIUtility.isFastDoubleClick()){
                            return;
                        }

                        showProgressDialog(R.string.common_msg_wait, false);

                        // Fetching channel names goes to a background thread, and every UI change
                        // is posted back through runOnUiThread.
                        new Thread() {
                            @Override
                            public void run() {

                                //cloud device,动态刷新通道
                                if (l.getId()>1000000){
                                    if (!(l.isMhasChild())){
                                        return;
                                    }
                                    DeviceDao deviceDao = DeviceDao.getInstance(DeviceListActivity.this, "default");
                                    DeviceEntity deviceEntity = deviceDao.getDeviceById(l.getId()-1000000);
                                    if (deviceEntity != null){

                                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(deviceEntity.toDevice());

                                        List<String> channelNames = new ArrayList<String>();

                                        // A non-zero return is a failure: the dialog is hidden, a
                                        // toast is shown, and the stored names stay as they were.
                                        int ret = ChannelNameModule.instance().getChannelNames(loginHandle, -1, channelNames);

                                        if(ret != 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hindProgressDialog();
                                                    showToast(R.string.smartconfig_msg_config_faild);
                                                }
                                            });
                                            return;
                                        }

                                        ChannelDao channelDao = ChannelDao.getInstance(DeviceListActivity.this, "default");
                                        // The new names replace the stored ones for this serial,
                                        // and the device's channel count is set to the number of
                                        // names returned.
                                        channelDao.updateChannelNames(deviceEntity.getSN(),channelNames);

                                        deviceEntity.setChannelCount(channelNames.size());
                                        deviceDao.updateDeviceName(deviceEntity);

                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // position is the row this view was bound to; its
                                                // old element is taken before initData replaces
                                                // every element, and only its id is used afterwards.
                                                mCurrentElement = mShowList.get(position);
                                                initData();

                                                int currentPos = -1;
                                                for (int i = 0;i<mShowList.size();i++){
                                                    // Finds the rebuilt row for the same cloud device,
                                                    // then inserts its leaves right after it in mAllList
                                                    // order and marks it expanded, so the refreshed
                                                    // channels are shown.
                                                    if (mShowList.get(i).getId() > 1000000 && mShowList.get(i).getId() == mCurrentElement.getId()){
                                                        currentPos = i;
                                                        break;
                                                    }
                                                }
                                                int j = currentPos+1;
                                                for (ListElement le : mAllList){
                                                    if (!le.isMhasChild()&&le.getParent()==mCurrentElement.getId()){
                                                        mShowList.add(j,le);
                                                        j++;
                                                    }
                                                }
                                                mShowList.get(currentPos).setExpanded(true);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    // Posted after the rebuild runnable, so the dialog closes once
                                    // the list is redrawn; it is also posted when the device
                                    // entity was not found.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            hindProgressDialog();
                                        }
                                    });
                                }


                            }

                        }.start();
                    }
                });


            }
            return convertView;
        }
    }
}
