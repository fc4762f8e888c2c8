/*
 * Backs an ExpandableListView with two parallel lists: mChilds.get(g) holds the channels of
 * mGroups.get(g), so both lists need the same size and order. Group rows show only the device
 * name, with the tick hidden. Child rows indent the channel name and tick it when it matches the
 * chosen pair. setSelPosition only stores the pair; the caller must call notifyDataSetChanged for
 * the ticks to redraw.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

/**
 * Devices (groups) with their channels (children) for linking a channel to a part. The chosen
 * channel shows a tick; a group position of -1 means none is chosen.
 */
public class LinkDeviceListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;

	private int mGroupLayout;

	private int mChildLayout;

	private List<Device> mGroups;

	private List<List<Channel>> mChilds;

	/**
	 * Chosen group and child; a tick needs both to match, so a group of -1 ticks no row.
	 */
	private int mSelGroup;

	private int mSelChild;

	public LinkDeviceListAdapter(Context context, int groupLayout, int childLayout, List<Device> groups,
			List<List<Channel>> childs, int selGroup, int selChild) {
		mInflater = LayoutInflater.from(context);
		mGroupLayout = groupLayout;
		mChildLayout = childLayout;
		mGroups = groups;
		mChilds = childs;
		setSelPosition(selGroup, selChild);
	}

	public void setSelPosition(int selGroup, int selChild) {
		mSelGroup = selGroup;
		mSelChild = selChild;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Needs an entry in mChilds for every group; a device without channels needs an empty
		// list, since null would fail here.
		return mChilds.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so the list cannot keep ids across data
	 * changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mGroupLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.link_device_item_name)).setText(mGroups.get(groupPosition).getDeviceName());
		// Hidden on every bind, because a recycled row keeps whatever visibility its last item
		// left.
		convertView.findViewById(R.id.link_device_item_check).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mChildLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.link_device_item_name))
				.setText("    " + mChilds.get(groupPosition).get(childPosition).getName());
		View check = convertView.findViewById(R.id.link_device_item_check);
		// Shown again on every bind, in case the recycled row had it hidden.
		check.setVisibility(View.VISIBLE);
		// setSelected switches the tick's selected state; e.g. with selGroup 1 and selChild 2,
		// only the third channel of the second device is ticked.
		check.setSelected(groupPosition == mSelGroup && childPosition == mSelChild);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach the list's listener.
		return true;
	}
}
