/*
 * Lets the user pick camera channels for a favorite group by showing a two-level tree of devices
 * and their channels, under a remote-devices header and a local-devices header. initData fills
 * mAllList with every row but puts only headers and devices into mParentList, which is the list
 * the adapter shows. The item click listener copies a device's channel rows from mAllList into
 * mParentList to unfold it, and removes them again to fold it. Check-icon clicks go through
 * selectChanged, which keeps mTempList and mCheckedItemList in step. The confirm button then
 * writes the ticked channels into the group and persists it.
 */
package com.mm.android.direct.favorite;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavoriteTreeActivity extends BaseActivity
{
    /**
     * Parent id stored on cloud device rows. Header rows use TITLE as their id and -2 as their
     * parent.
     */
    private final static int CLOUD = -5;
    private final static int TITLE = -4;
    /**
     * Tag values stored on each check icon so its click handler knows the row's state; a click on
     * a SAVED row falls to the default branch and does nothing.
     */
    private final static int SAVED = 1;
    private final static int SELECTED = 2;
    private final static int UNSELECTED = 3;
    private Group mGroup;
    private int mGroupId;
    /**
     * Rows currently shown, in display order; the adapter and click handling index into this list
     * by position.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
    /**
     * Every header, device and channel row, each device followed by its channels; unfolding a
     * device copies its children from here.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
    /**
     * Rows ticked in this session, both channels and device rows; it drives the selected icon and
     * is what the confirm button saves.
     */
    private ArrayList<ListElement> mTempList = new ArrayList<ListElement>();
    /**
     * Only the channels ticked in this session; its size plus the group's saved channel count is
     * checked against the 256 limit.
     */
    private ArrayList<ListElement> mCheckedItemList = new ArrayList<ListElement>();
    /**
     * Channels already saved in the group, keyed by channel id, used to mark existing favorites
     * while the tree is built.
     */
    private Map<Integer, String> mSavedChannelIds = null;
    private TreeViewAdapter mAdapter = null;
    private SQLiteDatabase mDB;
    private ListView mListView;
    private ListElement current;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_channel_list);
        // Falls back to group 1 when the caller passes no id.
        mGroupId = getIntent().getIntExtra("groupId", 1);
        
        this.getWindow().setBackgroundDrawable(null);
        // Opened here and closed in onDestroy.
        mDB = openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        initData();
        getViewElement();
    }
    
    /**
     * Empties and drops all four lists. The null checks let a second call do nothing, which
     * happens when a button finishes the activity and onDestroy runs afterwards; getCount then
     * returns 0.
     */
    private void clear()
    {
        if (null != mParentList)
        {
            mParentList.clear();
            mParentList = null;
        }
        
        if (null != mAllList)
        {
            mAllList.clear();
            mAllList = null;
        }
        
        if (null != mTempList)
        {
            mTempList.clear();
            mTempList = null;
        }
        
        if (null != mCheckedItemList)
        {
            mCheckedItemList.clear();
            mCheckedItemList = null;
        }
        System.gc();
    }
    
    private void initData()
    {
        // 初始化云服务设备
        mGroup = GroupManager.instance().getGroupById(mGroupId, this, "default");
        if (null != mGroup)
        {
            mSavedChannelIds = mGroup.getChannelMap();
        }
        
        // Header rows have the has-child flag set, but no row has TITLE as its parent, so clicking
        // a header inserts nothing.
        ListElement ele = new ListElement(TITLE, -1, getString(R.string.remote_devices),
                false, true, -2, null, 0, false, 1, 0, -1);
        mAllList.add(ele);
        mParentList.add(ele);
        List<DeviceEntity> dItem = DeviceDao.getInstance(this, "default").getDeviceList();
		for (DeviceEntity d : dItem)
        {
            int j = 0;
            // Cloud device and channel ids are shifted by 1000000, and the group's channel map
            // uses the same shifted keys, so lookups and saves stay consistent.
            ListElement deviceEle = new ListElement(d.getId() + 1000000, -1, d.getDeviceName(),
                    false, true, CLOUD, null, 0, false, 1, 0, -1);
            mAllList.add(deviceEle);
            mParentList.add(deviceEle);
            // 获得设备通道
            List<ChannelEntity> cItem = ChannelDao.getInstance(this, "default").getChannelListBySN(d.getSN());
            List<ListElement> temp = new ArrayList<ListElement>();
            for (ChannelEntity c : cItem)
            {
                // A channel counts as favorite when the group map already holds its shifted id; j
                // tallies these per device.
                int isFavorite = mSavedChannelIds.containsKey(c.getId() + 1000000) ? 1 : 0;
                if (isFavorite == 1)
                {
                    j++;
                }
                ele = new ListElement(c.getId() + 1000000, c.getNum(), c.getName(), true,
                        false, d.getId() + 1000000, d.getDeviceName(), 1, false, 1, isFavorite, -1);
                temp.add(ele);
            }
            mAllList.addAll(temp);
            int isparentFav;
            // A cloud device shows as saved only when the saved count reaches its channel count;
            // e.g. 4 channels with 4 saved gives 4 >= 4, so 1, while 3 saved gives 0.
            isparentFav = (j >= d.getChannelCount()) ? 1 : 0;
            deviceEle.setIsFavorite(isparentFav);
        }
        
        // 本地设备
        ele = new ListElement(TITLE, -1, getString(R.string.local_devices), false, true,
                -2, null, 0, false, 1, 0, -1);
        mAllList.add(ele);
        mParentList.add(ele);
        List<Device> dItem_Local = DeviceManager.instance().getAllDevice(0);
		for (Device d : dItem_Local)
        {
            int j = 0;
            ListElement deviceEle = new ListElement(d.getId(), -1, d.getDeviceName(), false, true,
                    -1, null, 0, false, 1, 0, -1);
            mParentList.add(deviceEle);
            mAllList.add(deviceEle);
            List<Channel> cItem_i = ChannelManager.instance().getChannelsByDid(d.getId());
            List<ListElement> temp = new ArrayList<ListElement>();
            for (Channel c : cItem_i)
            {
                int isFavorite = mSavedChannelIds.containsKey(c.getId()) ? 1 : 0;
                if (isFavorite == 1)
                {
                    j++;
                }
                ele = new ListElement(c.getId(), c.getNum(), c.getName(), true, false,
                        d.getId(), d.getDeviceName(), 1, false, 1, isFavorite, -1);
                ele.setPreviewNum(c.getPreviewNo());
                int previewno = c.getPreviewNo();
                // Channels with a preview number go straight into mAllList, ahead of the others
                // held in temp, so they are listed first under their device.
                if (previewno != -1)
                {
                    ele.setPreviewNum(previewno);
                    mAllList.add(ele);
                }
                else
                {
                    temp.add(ele);
                }
            }
            mAllList.addAll(temp);
            if (d.isSupportPreview())
            {
                int isparentFav;
                // For preview-capable devices the saved count must exceed getChannelCount; e.g. a
                // count of 4 with 4 saved gives 0, and with 5 saved gives 1.
                isparentFav = (j > d.getChannelCount()) ? 1 : 0;
                deviceEle.setIsFavorite(isparentFav);
            }
            else
            {
                deviceEle.setIsFavorite((j >= d.getChannelCount()) ? 1 : 0);
            }
        }
    }
    
    private void getViewElement()
    {
        ImageView title_left = (ImageView)findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_btn_back);
        title_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back leaves the group untouched and reports a cancel.
                setResult(Activity.RESULT_CANCELED);
                clear();
                finish();
            }
        });
        TextView title_center = (TextView)findViewById(R.id.title_center);
        String groupName = getIntent().getExtras().getString("groupName");
        title_center.setText(groupName);
        ImageView title_right = (ImageView)findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_ok_btn);
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With nothing ticked the activity closes as cancelled without writing the group.
                if (null == mTempList || mTempList.isEmpty())
                {
                    setResult(Activity.RESULT_CANCELED);
                    clear();
                    finish();
                    return;
                }
                int len = mTempList.size();
                for (int i = 0; i < len; i++)
                {
                    ListElement element = mTempList.get(i);
                    // Device rows sit in mTempList only to drive their icon, so only channel rows
                    // are written, keyed by id with a "channelName-deviceName" value.
                    if (!element.isMhasChild())
                    {
                        mGroup.getChannelMap().put(
                                element.getId(),
                                element.getName() + "-" + element.getParentName());
                    }
                }
                // Persists the enlarged channel map before reporting success.
                GroupManager.instance().updateGroup(mGroup);
                setResult(Activity.RESULT_OK);
                clear();
                finish();
            }
        });
        
        mListView = (ListView)findViewById(R.id.fav_list);
        mAdapter = new TreeViewAdapter(this);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new MyItemClickListener());
    }
    
    class MyItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3)
        {
            // Records the first open row before toggling, so a device that is already open can be
            // folded once the click has been handled.
            ListElement pre = null;
            for (ListElement le : mParentList)
            {
                if (le.isExpanded())
                {
                    pre = le;
                    break;
                }
            }
            current = null;
            ListElement update = mParentList.get(position);
            current = update;
            if (current.isMhasChild())
            {
                if (current.isExpanded())
                {
                    current.setExpanded(false);
                    ArrayList<ListElement> temp = new ArrayList<ListElement>();
                    // Folding removes the run of deeper-level rows right after this one and stops
                    // at the next row of equal or lower level, i.e. the next device or header.
                    for (int i = position + 1; i < mParentList.size(); i++)
                    {
                        if (current.getLevel() < mParentList.get(i).getLevel())
                        {
                            temp.add(mParentList.get(i));
                        }
                        else
                        {
                            break;
                        }
                    }
                    mParentList.removeAll(temp);
                }
                else
                {
                    current.setExpanded(true);
                    // Children get one level deeper than the clicked row so the fold loops can
                    // tell them apart from the next device.
                    int level = current.getLevel();
                    level++;
                    // walking backwards and inserting right after the parent keeps the children in order
                    for (int i = mAllList.size() - 1; i > 0; i--)
                    {
                        if (current.getId() == mAllList.get(i).getParent())
                        {
                            mAllList.get(i).setLevel(level);
                            mAllList.get(i).setExpanded(false);
                            mParentList.add(position + 1, mAllList.get(i));
                        }
                    }
                }
            }
            
            // Keeps only one device open: if a different top-level row was open, it is folded too.
            // Its index is looked up again because inserting the new children may have shifted it.
            if (pre != null && pre.isExpanded() && !pre.isMhasParent() && !current.isMhasParent()
                    && pre != current)
            {
                pre.setExpanded(false);
                int index = mParentList.indexOf(pre);
                
                ArrayList<ListElement> temp = new ArrayList<ListElement>();
                for (int i = index + 1; i < mParentList.size(); i++)
                {
                    if (pre.getLevel() < mParentList.get(i).getLevel())
                    {
                        temp.add(mParentList.get(i));
                    }
                    else
                    {
                        break;
                    }
                }
                mParentList.removeAll(temp);
            }
            
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private class TreeViewAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private int mSavedIcon = R.drawable.favorite_selectadded_h;
        private int mSelectedIcon = R.drawable.favorite_selectadd_h;
        private int mUnSelectedIcon = R.drawable.favorite_selectadd;
        private int mExpandIcon = R.drawable.cameralist_body_fold_n;
        private int mUnExpandIcon = R.drawable.cameralist_body_unfold_h;
        private int mChannelIcon = R.drawable.cameralist_body_camera_h;
        
        public TreeViewAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            // After clear has run the list is null, so the adapter reports no rows instead of
            // failing.
            return mParentList == null ? 0 : mParentList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the element; all row data is read from mParentList
            // directly.
            return position;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.device_item, null);
                convertView.setClickable(false);
                holder = new ViewHolder();
                holder.leftIcon = (ImageView)convertView.findViewById(R.id.device_icon);
                holder.title = (TextView)convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.device_arrow);
                // Keeps the inflated view's own background, padding and text colors so a recycled
                // view last styled as a header can be restored for a device or channel row.
                holder.background = convertView.getBackground();
                holder.padding = new int[] {convertView.getPaddingLeft(),
                        convertView.getPaddingTop(), convertView.getPaddingRight(),
                        convertView.getPaddingBottom()};
                holder.textColors = holder.title.getTextColors();
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            final ListElement l = mParentList.get(position);
            // Rows without the parent flag (headers and devices) show their fold state; channel
            // rows show the camera icon.
            if (!l.isMhasParent())
            {
                if (l.isExpanded())
                {
                    holder.leftIcon.setBackgroundResource(mExpandIcon);
                }
                else
                {
                    holder.leftIcon.setBackgroundResource(mUnExpandIcon);
                }
                holder.leftIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.leftIcon.setBackgroundResource(mChannelIcon);
            }
            holder.title.setText(l.getName());
            // Header rows are styled as plain section labels with no check icon and no left icon.
            if (l.getId() == TITLE)
            {
                holder.title.setTextColor(Color.WHITE);
                holder.title.setTextSize(14);
                holder.checkIcon.setVisibility(View.GONE);
                convertView.setBackgroundResource(com.zxing.captureview.R.color.transparent);
                convertView.setPadding(0, 0, 0, 0);
                holder.leftIcon.setVisibility(View.GONE);
            }
            else
            {
                holder.title.setPadding(0, 0, 0, 0);
                holder.title.setTextColor(holder.textColors);
                convertView.setBackgroundDrawable(holder.background);
                convertView.setPadding(holder.padding[0], holder.padding[1], holder.padding[2],
                        holder.padding[3]);
                holder.title.setTextSize(18);
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.leftIcon.setVisibility(View.VISIBLE);
                // Already-saved rows take the saved icon before mTempList is consulted, so they
                // cannot be ticked or unticked.
                if (l.getIsFavorite() == 1)
                {// 保存图标
                    holder.checkIcon.setBackgroundResource(mSavedIcon);
                    holder.checkIcon.setTag(SAVED);
                }
                else if (mTempList.contains(l))
                {
                    holder.checkIcon.setBackgroundResource(mSelectedIcon);
                    holder.checkIcon.setTag(SELECTED);
                }
                else
                {
                    holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
                    holder.checkIcon.setTag(UNSELECTED);
                }
                
                // A fresh listener is attached on every bind because recycled views move between
                // rows, and it must capture this row's element.
                holder.checkIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int state = (Integer)v.getTag();
                        switch (state)
                        {
                        case SELECTED:
                            selectChanged(false, l);
                            break;
                        case UNSELECTED:
                            selectChanged(true, l);
                            break;
                        default:
                            break;
                        }
                    }
                });
                
            }
            return convertView;
        }
        
        class ViewHolder
        {
            ImageView leftIcon;
            TextView title;
            ImageView checkIcon;
            Drawable background;
            int[] padding;
            ColorStateList textColors;
        }
    }
    
    /**
     * Ticks or unticks one row. A device row cascades to its channels that are not yet saved, and
     * a channel row also updates its device row. The limit counts saved channels plus
     * mCheckedItemList, and every path ends by refreshing the list.
     */
    private void selectChanged(boolean isCheck, ListElement l)
    {
        boolean isParent = l.isMhasChild();
        ArrayList<ListElement> temp = new ArrayList<ListElement>();
        if (isParent)
        {
            if (isCheck)
            {
                for (ListElement e : mAllList)
                {
                    // Collects only unsaved children that are not already ticked, so no channel is
                    // added twice.
                    if (l.getId() == e.getParent() && e.getIsFavorite() == 0)
                    {
                        if (!mTempList.contains(e))
                        {
                            temp.add(e);
                        }
                    }
                }
                final int MAX = 256;
                // Rejects the whole device if its new channels would push the total past 256; e.g.
                // 200 saved, 40 ticked and 20 new gives 260, so nothing is added.
                if (temp.size() + mGroup.getChannelMap().size() + mCheckedItemList.size() > MAX)
                {
                    Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                    return;
                }
                
                mTempList.addAll(temp);
                mCheckedItemList.addAll(temp);
            }
            else
            {
                // Unticking a device drops all its unsaved channels from both lists.
                for (ListElement e : mAllList)
                {
                    if (l.getId() == e.getParent() && e.getIsFavorite() == 0)
                    {
                        mTempList.remove(e);
                        mCheckedItemList.remove(e);
                    }
                }
            }
        }
        else
        {
            // Found among the visible rows; device rows stay visible because folding only removes
            // deeper rows.
            ListElement parent = getParentById(l.getParent());
            if (parent != null)
            {
                if (isCheck)
                {
                    mTempList.add(l);
                    // Once every sibling is ticked the device row is marked too; it is kept in
                    // temp so the limit check below can roll it back.
                    if (isAllSelected(parent))
                    {
                        if (!mTempList.contains(parent))
                        {
                            temp.add(parent);
                            mTempList.addAll(temp);
                        }
                    }
                }
                else
                {
                    // Unticking any channel unmarks its device row, since the device is no longer
                    // fully ticked.
                    mTempList.remove(parent);
                    mCheckedItemList.remove(parent);
                }
            }
        }
        if (isCheck)
        {
            final int MAX = 256;
            if (isParent)
            {
                // The device's channels were already added above, so this recheck uses > on the
                // updated count.
                if (mCheckedItemList.size() + mGroup.getChannelMap().size() > MAX)
                {
                    Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                    return;
                }
            }
            else
            {
                // For a single channel, >= leaves room for exactly one more; e.g. 250 saved and 5
                // ticked sums to 255, so the channel becomes the 256th. At 256 it is rolled back
                // together with any device row added above.
                if (mCheckedItemList.size() + mGroup.getChannelMap().size() >= MAX)
                {
                    mTempList.remove(l);
                    mTempList.removeAll(temp);
                    Toast.makeText(this, getString(R.string.fav_save_max_camera), 2000).show();
                    return;
                }
            }
            if (!mTempList.contains(l))
            {
                mTempList.add(l);
            }
            // Device rows go into mTempList only, so they never count toward the limit.
            if (!isParent)
            {
                mCheckedItemList.add(l);
            }
        }
        else
        {
            // Unticking removes the row itself from both lists.
            mTempList.remove(l);
            mCheckedItemList.remove(l);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Decides whether every channel of a device is ticked. Preview-numbered channels are counted
     * when ticked but are left out of channelcount, and one extra tick is required if any exist.
     * E.g. 4 plain channels and 1 preview channel, all ticked: 5 >= 4 + 1 is true; with only the 4
     * plain ones ticked, 4 < 5 is false.
     */
    private boolean isAllSelected(ListElement l)
    {
        boolean result = false;
        int channelcount = 0;
        int checkedcount = 0;
        boolean isHasZeroChannel = false;
        for (ListElement e : mAllList)
        {
            if (e.getParent() == l.getId() && !e.isMhasChild())
            {
                if (mTempList.contains(e))
                {
                    checkedcount++;
                }
                if (e.previewNum != -1)
                {
                    isHasZeroChannel = true;
                }
                else
                {
                    channelcount++;
                }
            }
        }
        if (isHasZeroChannel)
        {
            result = checkedcount >= channelcount + 1;
        }
        else
        {
            result = checkedcount >= channelcount;
        }
        return result;
    }
    
    /**
     * Linear search over the visible rows; returns null when no row has that id, and selectChanged
     * then skips the device update.
     */
    private ListElement getParentById(int id)
    {
        for (ListElement l : mParentList)
        {
            if (l.getId() == id)
            {
                return l;
            }
        }
        return null;
    }
    
    @Override
    protected void onDestroy()
    {
        // Closes the database opened in onCreate before the lists are dropped.
        if (mDB != null && mDB.isOpen())
        {
            mDB.close();
            mDB = null;
        }
        
        clear();
        super.onDestroy();
    }
}
