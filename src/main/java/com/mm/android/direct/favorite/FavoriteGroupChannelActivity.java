/*
 * Shows the channels saved in one favourite group and lets the user remove them or add more.
 * onCreate reads the group id from the intent, initData loads that group and refills mElements
 * from its channel map, and getViewElement wires up the title bar, the list and its long-click
 * delete. The adapter holds the same list object as mElements, so every reload clears and refills
 * that list in place and then calls notifyDataSetChanged; assigning a new list would leave the
 * adapter showing stale rows. Each row's device and channel names come from getTitle, looked up by
 * channel id when the row is drawn.
 */
package com.mm.android.direct.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.CmobDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteGroupChannelActivity  extends BaseActivity{
	private ListView mListView;
	private List<ListElement> mElements = new ArrayList<ListElement>();
	private TreeViewAdapter mAdapter;
	private int              mGroupId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_channel_list);
		// The extra key matches the one FavoriteListFragment writes; if it is absent the id falls
		// back to 1. initData must run before getViewElement because the title text and the add
		// button both read mGroup.
		mGroupId = getIntent().getIntExtra("gruopId", 1);
		initData();
		getViewElement();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that ends with RESULT_OK reloads the group, which is how channels added in
		// FavoriteTreeActivity (request code 1) appear; a cancelled result leaves the rows as they
		// were.
		if(resultCode == RESULT_OK){
			initData();
			mAdapter.notifyDataSetChanged();
		}
	}
	private Group mGroup;
	private void initData(){
		// When no group matches, mGroup stays null and the list is left empty, so no row can be
		// long-clicked and the delete callback never meets a null group.
		mGroup = GroupManager.instance().getGroupById(mGroupId,this,"default");
		mElements.clear();
		if(mGroup != null){
			// One row per map entry, in the map's iteration order; the key is the channel id that
			// getTitle later resolves into names.
			Iterator<Map.Entry<Integer, String>> i = mGroup.getChannelMap().entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<Integer, String> entry = i.next();
				ListElement listElement = new ListElement(entry.getKey(), entry.getValue());
				mElements.add(listElement);
			}
		}
	}
	
	private void getViewElement() {  
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
    	left.setVisibility(View.VISIBLE);
    	left.setBackgroundResource(R.drawable.title_btn_back);
    	left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK is set even when nothing changed; the fragment opens this screen with
				// request code 1 and only reloads for codes 5 and 6.
				setResult(RESULT_OK);
				FavoriteGroupChannelActivity.this.finish();
			}
		});
    	
    	TextView title_center =(TextView)findViewById(R.id.title_center);
    	if (mGroup != null) {
    		title_center.setText(mGroup.getGroupName());
    	}
    	
		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.title_favorite_addcamera_select);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group may not have been found by initData, and the tree screen needs both
				// its id and its name.
				if (mGroup == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("groupId", mGroupId);
				intent.putExtra("groupName", mGroup.getGroupName());
				intent.setClass(FavoriteGroupChannelActivity.this, FavoriteTreeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	    mListView = (ListView) findViewById(R.id.fav_list);
	    mAdapter = new TreeViewAdapter(getApplicationContext(), mElements);
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Captured as a final local so the dialog callback removes the channel of the row
				// that was long-pressed.
				final int channelId = ((ListElement) mAdapter.getItem(position)).getChannelId();
				CmobDialog deleteDialog = new CmobDialog(FavoriteGroupChannelActivity.this,
						new CmobDialog.OnOkClickListener() {
					@Override
					public void OnOkClicked() {
						// The entry is removed from the in-memory map first, updateGroup then
						// stores the group, and initData re-reads it and rebuilds the rows.
						mGroup.getChannelMap().remove(channelId);
						GroupManager.instance().updateGroup(mGroup);
						initData();
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void OnCancelClicked() {
					}
				});
				deleteDialog.setTitle(R.string.common_msg_title);
				deleteDialog.setContent(R.string.common_msg_del_confirm);
				deleteDialog.setDialogWithTwoBtn();
				deleteDialog.show();
				// Returning true consumes the long press so no ordinary click handling follows it.
				return true;
			}
		});
	}
	/**
	 * Returns {deviceName, channelName}; a slot stays null when its lookup finds nothing. Example:
	 * id 1000005 reads channel entity 5 and then the device entity with that entity's serial
	 * number, while id 42 goes to ChannelManager and DeviceManager with 42 unchanged.
	 */
	private String[] getTitle(int channelId){
		String titles[] = new String[2];
		// ids from 1000000 up refer to stored channel entities, offset by 1000000
		if (channelId >= 1000000){
			ChannelDao dao = ChannelDao.getInstance(this,"default");
			ChannelEntity channelEntity = dao.getChannelEntityById(channelId - 1000000);
			if(channelEntity != null)
			{
				titles[1] = channelEntity.getName();
				DeviceDao deviceDao = DeviceDao.getInstance(this,"default");
				DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
				if(deviceEntity != null){
					titles[0] = deviceEntity.getDeviceName();
				}
			}
		} else {
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
			if(device != null){
				titles[0] = device.getDeviceName();
			}
			if(channel != null){
				titles[1] = channel.getName();
			}
		}
		return titles;
	}
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<ListElement> mList;

		public TreeViewAdapter(Context context,
				List<ListElement> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.favorite_channel_item,
						null);
				// 实例化一个封装类ViewHolder
				holder = new ViewHolder();
				holder.channelName = (TextView) convertView
					.findViewById(R.id.channel_name);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.dev_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListElement element = mList.get(position);
			// Names are looked up each time a row is bound, so they follow the current device and
			// channel records rather than the title kept in ListElement.
			String titles[] = getTitle(element.getChannelId());
			holder.deviceName.setText(titles[0]);
			holder.channelName.setText(titles[1]);
			return convertView;
		}

		class ViewHolder {
			TextView deviceName;
			TextView channelName;
		}
	}
	
	class ListElement {
		private int channelId;
		private String title;

		public ListElement(int channelId,String title) {
			this.channelId = channelId;
			this.title = title;
		}

		public int getChannelId() {
			return channelId;
		}

		public String getTitle() {
			return title;
		}
	}
	
}
