/*
 * Builds a two-group expandable side menu and sends a tap on a menu row to the matching screen.
 * When the view is created, menu entries are read from a raw XML resource and filtered against the
 * list from UIUtility.getFunctionItems. They are then turned into MenuItem objects and split into
 * a first group (ids below 8) and a second group (id 8). The inner adapter draws each row and
 * keeps one group/child pair highlighted; the click handler and setSelectedMenu update that pair.
 * Screens are swapped through switchContent when the host is a CCTVMainActivity, while the id 8
 * entry starts LocalSettingActivity instead.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingActivity;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Call order matters: onCreate must run before onCreateView, because parsing, toasts and
 * navigation all use mActivity, and refresh and setSelectedMenu need the views and adapter that
 * onCreateView builds.
 */
@SuppressLint("UseSparseArrays")
public class FunctionListFragment extends Fragment
{
    /**
     * Root layout of the inflated view; refresh() re-applies its background.
     */
    private RelativeLayout mParentView;
    
    private Activity mActivity;
    
    private ExpandableListView mExpListView;
    
    private ExplandListAdapter exAdapter;
    
    /**
     * Filled by initData in the same order the items appear in the XML, so each group lists its
     * rows in XML order.
     */
    private List<MenuItem> menuItemList;
    
    /**
     * Holds string resource ids, one per group; its size of two drives the child-splitting loop in
     * initData and the expandGroup loop.
     */
    private List<Integer> mGroup;/** 父项目名称 */
    
    /**
     * Keyed by group position (0 and 1), not by the resource ids stored in mGroup.
     */
    private HashMap<Integer, List<MenuItem>> mChildren;/** 子项目的名称 */
    
    /**
     * Each map carries "id" as an Integer, "image" as a resource id Integer and "title" as an
     * already resolved String.
     */
    private List<Map<String, Object>> mDataList;// 菜单数据
    
    /**
     * One toast is kept and reused, so a new message replaces the text on screen instead of
     * queueing behind the last one.
     */
    private Toast mToast;
    
    private void showToast(final String resId)
    {
        // A finishing activity gets no toast, which avoids posting UI work to an activity being
        // torn down.
        if (mActivity.isFinishing())
        {
            return;
        }
        
        // Posted to the UI thread so that callers on any thread can use it.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mToast == null)
                {
                    mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_LONG);
                }
                
                mToast.setText(resId);
                // The toast is created with LENGTH_LONG, but every show sets the duration to
                // short.
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mActivity = getActivity();
        
        UIUtility.checkInit(mActivity);
    }
    
    /**
     * Needs mDataList to be set first, which onCreateView does by calling parseDemosXml just
     * before.
     */
    private void initData()
    {
        menuItemList = new ArrayList<MenuItem>();
        
        for (int i = 0; i < mDataList.size(); i++)
        {
            MenuItem menuItem = new MenuItem();
            // The casts match the Integer values that parseDemosXml stores; if a key is absent,
            // get returns null and unboxing it throws.
            menuItem.id = (Integer)mDataList.get(i).get("id");
            menuItem.imageID = (Integer)mDataList.get(i).get("image");
            menuItem.title = mDataList.get(i).get("title").toString();
            menuItemList.add(menuItem);
        }
        
        // List order fixes the group positions that the click handler switches on: position 0 is
        // the common group and position 1 is the more group.
        mGroup = new ArrayList<Integer>();// 建立父项目名称列表
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);
        
        mChildren = new HashMap<Integer, List<MenuItem>>();
        
        // id 8 为“更多”，放在第二组；其余放在第一组
        for (int i = 0; i < mGroup.size(); i++)
        {
            List<MenuItem> childList = new ArrayList<MenuItem>();
            for (int j = 0; j < menuItemList.size(); j++)
            {
                // Example: items with ids 1, 2, 8 and 9 give group 0 = [1, 2] and group 1 = [8],
                // while 9 is placed in neither group and is never shown.
                if (menuItemList.get(j).id < 8 && i == 0)
                {
                    childList.add(menuItemList.get(j));
                }
                else if (menuItemList.get(j).id == 8 && i == 1)
                {
                    childList.add(menuItemList.get(j));
                }
            }
            // A list is stored even when it is empty, so getChildrenCount and getChild always find
            // an entry for both groups.
            mChildren.put(i, childList);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main, container, false);
        
        // Parsing must come before initData and before the adapter is built, because both read the
        // parsed lists.
        mDataList = parseDemosXml();
        
        initData();
        
        mParentView = (RelativeLayout)view.findViewById(R.id.main_view);
        
        mExpListView = (ExpandableListView)view.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);// 建立父项目跟子项目之间的关连
        // Starts with the first row of group 0 highlighted, whatever its id is.
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // The row is looked up by its position within the group, and the switch below then
                // branches on the item's XML id, not on the position.
                MenuItem menuItem = (MenuItem)exAdapter.getChild(groupPosition, childPosition);
                int functionID = menuItem.id;
                // Stays true unless a handler refuses, in which case the highlight does not move.
                boolean change = true;
                switch (groupPosition)
                {
                    case 0:
                        switch (functionID)
                        {
                            case 1:
                                goPreviewFragment();
                                break;
                            case 2:
                                // Returns false when the SD card check fails, which keeps the old
                                // row highlighted.
                                change = goPlaybackFragment();
                                break;
                            case 3:
                                goDeviceManagerFragment();
                                break;
                            case 4:
                                goLocalFileFragment();
                                break;
                            case 5:
                                goEmapFragment();
                                break;
                            case 6:
                                goFavoriteFragment();
                                break;
                            case 7:
                                goPushConfigFragment();
                                break;
                            
                            // Ids with no handler do not navigate, but change stays true, so the
                            // tapped row is still highlighted.
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (functionID)
                        {
                            case 8:
                                goMoreFragment();
                                break;
                            default:
                                break;
                        }
                        break;
                }
                
                if (change)
                {
                    // The id 8 entry also reaches here with change true, so the row stays
                    // highlighted after LocalSettingActivity starts.
                    exAdapter.setSelectItem(groupPosition, childPosition);// 设置被选中的item的group/child id
                    // Invalidating makes the list rebind its rows, so getChildView re-applies the
                    // selected and normal backgrounds.
                    exAdapter.notifyDataSetInvalidated();
                }
                // 需要二级item在选中状态下再次选中时时：return false，一级item:return true
                return false;
            }
        });
        
        // Returning true consumes the tap on a group, so the list's default collapse does not run;
        // together with the loop below, both groups stay expanded.
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                boolean change = true;
                return change;
            }
        });
        
        for (int i = 0; i < mGroup.size(); i++)
        {
            mExpListView.expandGroup(i);
        }
        
        ImageView homeView = (ImageView)view.findViewById(R.id.home_icon);
        homeView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Closing the host activity is the whole action; System.gc only asks the VM to
                // collect garbage and does not guarantee it.
                getActivity().finish();
                System.gc();
            }
        });
        
        return view;
    }
    
    /**
     * 解析xml数据
     */
    private List<Map<String, Object>> parseDemosXml()
    {
        // Collects one copied map for each accepted item element; it is the method's result.
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // A single scratch map is filled by the child callbacks of each item and copied when the
        // item ends; it is never cleared, so a tag left out of one item keeps the previous item's
        // value.
        final Map<String, Object> currentItem = new HashMap<String, Object>();
        // A null result turns the filter off and keeps every item, while an empty array drops
        // every item.
        final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());
        
        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        item.setEndElementListener(new EndElementListener()
        {
            public void end()
            {
                if (functionItems != null)
                {// 模块筛选
                    boolean contains = false;
                    for (int i = 0; i < functionItems.length; i++)
                    {
                        // Matching is by string: an entry "3" matches id 3, but "03" would not,
                        // because the id is compared as Integer.toString.
                        if (functionItems[i].equals(currentItem.get("id").toString()))
                        {
                            contains = true;
                            break;
                        }
                    }
                    
                    if (!contains)
                    {
                        return;
                    }
                }
                
                // A copy is needed because currentItem is overwritten by the next item; adding the
                // same map would leave every entry with the last item's values.
                items.add(new HashMap<String, Object>(currentItem));
            }
        });
        
        item.getChild("image").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // With a null type, getIdentifier needs the text to name the type as well, for
                // example "drawable/name"; it returns 0 when nothing matches.
                int res = getResources().getIdentifier(body, null, mActivity.getPackageName());
                currentItem.put("image", res);
            }
        });
        
        item.getChild("title").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                int res = getResources().getIdentifier(body, null, mActivity.getPackageName());
                // An identifier of 0 makes getString throw Resources.NotFoundException, which the
                // catch below wraps.
                String title = getString(res);
                currentItem.put("title", title);
            }
        });
        
        item.getChild("id").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // Text that is not a number makes parseInt throw NumberFormatException during the
                // parse.
                currentItem.put("id", Integer.parseInt(body));
            }
        });
        
        InputStream in = null;
        try
        {
            in = getResources().openRawResource(R.raw.menu_listitems);
            // The element callbacks above run during this call in document order, so items ends up
            // in file order.
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        }
        catch (Exception e)
        {
            // Any parse or resource failure becomes an unchecked exception thrown out of
            // onCreateView, so the menu is never built half-way.
            throw new RuntimeException(e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // A failure to close is only logged, so it does not hide the parsed result.
                    Log.w("info", "close menu resource failed", e);
                }
            }
        }
        
        return items;
    }
    
    /**
     * 进入实时预览界面
     */
    private void goPreviewFragment()
    {
        if (mActivity != null)
        {
            Fragment previewFragment = new LivePreviewFragment();
            // Navigation needs a CCTVMainActivity host; with any other host the new fragment is
            // just discarded. The other go methods below follow the same pattern.
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(previewFragment);
            }
        }
    }
    
    /**
     * 进入设备管理界面
     */
    private void goDeviceManagerFragment()
    {
        if (mActivity != null)
        {
            Fragment deviceManagerFragment = new DeviceManagerFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(deviceManagerFragment);
            }
        }
    }
    
    /**
     * 进入远程回放界面
     */
    private boolean goPlaybackFragment()
    {
        // Stays false when there is no activity or the SD card check fails, and the click handler
        // then leaves the highlight unchanged.
        boolean result = false;
        if (mActivity != null)
        {
            if (!UIUtility.checkSDCard())
            {
                showToast(getString(R.string.common_msg_sdcard_full));
                
            }
            else
            {
                Fragment playbackFragment = new PlayBackTabFragment();
                if (mActivity instanceof CCTVMainActivity)
                {
                    CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                    ra.switchContent(playbackFragment);
                    
                }
                // Reported as true once the SD check passes, even if the host was not a
                // CCTVMainActivity and nothing was shown.
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 进入收藏界面
     */
    private void goFavoriteFragment()
    {
        if (mActivity != null)
        {
            Fragment favoriteFragment = new FavoriteListFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(favoriteFragment);
            }
        }
    }
    
    /**
     * 进入本地文件浏览
     */
    private void goLocalFileFragment()
    {
        if (mActivity != null)
        {
            Fragment localFileFragment = new LocalFileFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(localFileFragment);
            }
        }
    }
    
    private void goPushConfigFragment()
    {
        if (mActivity != null)
        {
            Fragment pushFragment = new PushFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(pushFragment);
            }
        }
    }
    
    /**
     * Shows the same PushFragment as goPushConfigFragment, through the same host check.
     */
    private void goPushMessageFragment()
    {
        if (mActivity != null)
        {
            Fragment pushFragment = new PushFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(pushFragment);
            }
        }
    }
    
    /**
     * 进入电子地图
     */
    private void goEmapFragment()
    {
        if (mActivity != null)
        {
            Fragment emapFragment = new EMapGridtFragment();
            if (mActivity instanceof CCTVMainActivity)
            {
                CCTVMainActivity ra = (CCTVMainActivity)mActivity;
                ra.switchContent(emapFragment);
            }
        }
    }
    
    private void goMoreFragment()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocalSettingActivity.class);
        // Started with request code 0; this fragment then stays in place underneath the settings
        // activity.
        startActivityForResult(intent, 0);
    }
    
    public void refresh()
    {
        // Clearing and then setting the same drawable object again makes the layout re-apply its
        // background without loading a new one.
        Drawable d = mParentView.getBackground();
        mParentView.setBackgroundDrawable(null);
        mParentView.setBackgroundDrawable(d);
    }
    
    /** 设置选中的菜单项 */
    public void setSelectedMenu(int groupToSelect, int childToSelect)
    {
        exAdapter.setSelectItem(groupToSelect, childToSelect);
        exAdapter.notifyDataSetInvalidated();
    }
    
    /**
     * Menu row model built by initData: id decides the group and the click target, imageID is a
     * drawable resource id, and title is already resolved text.
     */
    class MenuItem
    {
        public int id;
        
        public int imageID;
        
        public String title;
    }
    
    /**
     * Maps the group list and the per-group child lists onto ExpandableListView, and remembers one
     * highlighted group/child pair.
     */
    class ExplandListAdapter extends BaseExpandableListAdapter
    {
        private List<Integer> mGroup;/** 父项目名称 */
        
        private Map<Integer, List<MenuItem>> mChildren;/** 子项目名称 */
        
        /**
         * Together with childSelectItem, a value of -1 means no row is highlighted until
         * setSelectItem is called.
         */
        private int groupSelectItem = -1;// 被选中组项目的索引
        
        private int childSelectItem = -1;// 被选中子项目的索引
        
        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children)
        {
            Log.i("info", groupSelectItem + "-" + childSelectItem);
            mGroup = group;
            mChildren = children;
        }
        
        public Object getChild(int groupPosition, int childPosition)
        {
            // Reads the child list stored under the group position; both group positions always
            // have a list, because initData stores one for each.
            return mChildren.get(groupPosition).get(childPosition);// 返回子项目
        }
        
        public long getChildId(int groupPosition, int childPosition)
        {
            // Child and group ids are simply their positions, which hasStableIds then reports as
            // stable.
            return childPosition;// 返回子项目的ID
        }
        
        class ChildHolder
        {
            TextView title;
            
            ImageView image;
        }
        
        /** 2nd menu */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent)
        {
            ChildHolder childHolder;
            // Row views are recycled: a new view inflates the layout and keeps its subviews in a
            // ChildHolder tag, and a recycled view reuses that holder instead of calling
            // findViewById again.
            if (convertView == null)
            {
                childHolder = new ChildHolder();
                convertView =
                    LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
                childHolder.title = (TextView)convertView.findViewById(R.id.menu_child_name);
                childHolder.image = (ImageView)convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(childHolder);
            }
            else
            {
                childHolder = (ChildHolder)convertView.getTag();
            }
            
            MenuItem item = (MenuItem)getChild(groupPosition, childPosition);// 取得子项目
            childHolder.image.setImageResource(item.imageID);// 设定图片
            childHolder.title.setText(item.title);// 设定标题
            
            // Both branches set a background, because a recycled view may still carry the
            // highlight from the row it showed before.
            if (groupPosition == groupSelectItem && childPosition == childSelectItem)
            {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            
            return convertView;
        }
        
        public int getChildrenCount(int groupPosition)
        {
            return mChildren.get(groupPosition).size();// 返回子项目的数目
        }
        
        public Object getGroup(int groupPosition)
        {
            return mGroup.get(groupPosition);// 返回父项目
        }
        
        public int getGroupCount()
        {
            return mGroup.size();// 返回父项目的数目
        }
        
        public long getGroupId(int groupPosition)
        {
            return groupPosition;// 返回父项目的ID
        }
        
        /**
         * Only stores the pair; callers must call notifyDataSetInvalidated for the change to show.
         */
        public void setSelectItem(int groupSelectItem, int childSelectItem)
        {
            this.groupSelectItem = groupSelectItem;
            this.childSelectItem = childSelectItem;
        }
        
        public boolean hasStableIds()
        {
            return true;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
        
        @Override
        public View getGroupView(int position, boolean isExpanded, View contentView, ViewGroup parent)
        {
            View v1;
            // Group rows show no title: each is an empty view, and only the groups after the first
            // get the divider background, so the first group has no line above it.
            if (position == 0)
            {
                v1 = new View(mActivity);
            }
            else
            {
                v1 = new View(mActivity);
                v1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                v1.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            
            return v1;
        }
    }
}
