/*
 * Shows devices of types 0 and 1 as expandable groups with their channels as children, and lets
 * the user pick at most one channel. The channel ID passed in the intent is preselected and its
 * group expanded. Only one group stays expanded at a time, and leaving the screen returns the
 * chosen channel's ID and name as the result.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class LinkDeviceListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		View.OnClickListener, ExpandableListView.OnGroupExpandListener {
	private ExpandableListView mListView;
	private LinkDeviceListAdapter mAdapter;
	private List<Device> mGroups;
	private List<List<Channel>> mChilds;
	/**
	 * Position of the selected channel; -1 in both group and child means nothing is selected.
	 */
	private int mSelChildPosition = -1;
	private int mSelGroupPosition = -1;
	/**
	 * Group expanded last, collapsed when another group expands.
	 */
	private int mLastSelPosition = -1;
	private Channel mCurChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.link_devicelist_layout);
		super.onCreate(savedInstanceState);
		initData();
	}
	
	private void initData() {
		// 0 means no channel is preselected.
		int selChannelID = getIntent().getIntExtra("channelID", 0);
		mGroups = DeviceManager.instance().getAllDevice(0);
		mGroups.addAll(DeviceManager.instance().getAllDevice(1));
		if (mGroups != null) {
			mChilds = new ArrayList<List<Channel>>();
			for (Device device : mGroups) {
				List<Channel> childs = ChannelManager.instance()
						.getChannelsByDid(device.getId());
				// A device with no channels gets one default channel stored and read back, so
				// every group has at least one child.
				if (childs.size() <= 0) {
					ChannelManager.instance().insertChannelsByDid(
							device.getId(), new String[] { "Channel 01" });
					List<Channel> tempChilds = ChannelManager.instance()
							.getChannelsByDid(device.getId());
					mChilds.add(tempChilds);
				} else {
					List<Channel> tempChilds = new ArrayList<Channel>();
					for (Channel channel : childs) {
						if(channel.getPreviewNo() != -1){
							tempChilds.add(channel);
						}
					}
					// Only channels whose preview number is -1 stay listed; the others are
					// collected and removed.
					childs.removeAll(tempChilds);
					mChilds.add(childs);
				}
			}
			if (selChannelID != 0) {
				// 根据传过来的ID找出所在位置
				search:
				for (int i = 0; i < mChilds.size(); i++) {
					List<Channel> channels = mChilds.get(i);
					for (int j = 0; j < channels.size(); j++) {
						if (channels.get(j).getId() == selChannelID) {
							mSelGroupPosition = i;
							mSelChildPosition = j;
							mCurChannel = channels.get(j);
							// The labelled break stops both loops at the first match.
							break search;
						}
					}
				}
			}
			mAdapter = new LinkDeviceListAdapter(this,
					R.layout.link_device_list_item,
					R.layout.link_device_list_item, mGroups, mChilds,
					mSelGroupPosition, mSelChildPosition);
			initViewElement(mSelGroupPosition);
		} 
	}

	private void initViewElement(int selGroupPosition) {
		mListView = (ExpandableListView) findViewById(R.id.link_device_list);
		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		if (selGroupPosition != -1) {
			mLastSelPosition = selGroupPosition;
			mListView.setSelectedGroup(selGroupPosition);
			mListView.expandGroup(selGroupPosition);

		}

		mListView.setOnChildClickListener(this);
		mListView.setOnGroupExpandListener(this);

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapsing the previous group keeps a single group open.
		if (mLastSelPosition != -1 && mLastSelPosition != groupPosition) {
			mListView.collapseGroup(mLastSelPosition);
		}

		mLastSelPosition = groupPosition;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Tapping the selected channel again clears the selection; tapping any other channel moves
		// the selection there.
		if (mSelChildPosition == childPosition
				&& mSelGroupPosition == groupPosition) {
			mSelChildPosition = -1;
			mSelGroupPosition = -1;
			mCurChannel = null;
		} else {
			mSelChildPosition = childPosition;
			mSelGroupPosition = groupPosition;
			mCurChannel = (Channel) parent.getExpandableListAdapter().getChild(
					mSelGroupPosition, mSelChildPosition);
		}
		mAdapter.setSelPosition(mSelGroupPosition, mSelChildPosition);
		mAdapter.notifyDataSetChanged();
		// Returning false leaves default click handling to the list view.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.link_device_title_back:
			exitToSave();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is also passed to the superclass after exitToSave has already set the
			// result and finished.
			exitToSave();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void exitToSave() {
		// With no channel selected no result is set, so the caller receives the default result and
		// no data.
		if (mCurChannel != null) {
			Intent intent = new Intent();
			intent.putExtra("channelID", mCurChannel.getId());
			intent.putExtra("channelName", mCurChannel.getName());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

}
