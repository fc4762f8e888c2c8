/*
 * Lists door-access devices by name and shows an edit/delete menu in place of the arrow on the row
 * at mOpenPoistion. setOpenPosition picks that row and redraws the list. The menu's arrow button
 * hides the menu on that row's view but leaves mOpenPoistion unchanged. Edit taps go to
 * OnDoorDeviceMenuBtnClicked with the row position, and delete taps go there with no position.
 */
package com.mm.android.direct.door.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Device;

import java.util.List;

public class DoorDeviceManagerAdapter extends BaseAdapter {

	private List<Device> mDevices;
	private Context mContext;
	/**
	 * -1 means no row shows its menu, and any value outside 0..count-1 has the same effect.
	 */
	private int mOpenPoistion = -1;
	private OnDoorDeviceMenuBtnClicked callback;

	/**
	 * The list is stored by reference, so later changes to it appear only after updateDevices or
	 * another notifyDataSetChanged.
	 */
	public DoorDeviceManagerAdapter(List<Device> devices, Context context, OnDoorDeviceMenuBtnClicked callback) {
		mDevices = devices;
		mContext = context;
		this.callback = callback;
	}

	public void setOpenPosition(int position) {
		mOpenPoistion = position;
		notifyDataSetChanged();
	}

	public void updateDevices(List<Device> devices) {
		mDevices = devices;
		notifyDataSetChanged();
	}

	public interface OnDoorDeviceMenuBtnClicked {
		void onEditClicked(int position);

		void onDeleteClicked();
	}

	@Override
	public int getCount() {

		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {

		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DoorDeviceCardViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new DoorDeviceCardViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.door_device_manager_item, null);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.door_device_manager_item_text);
			viewHolder.arrawView = (ImageView) convertView.findViewById(R.id.device_arrow);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.door_menu = (LinearLayout) convertView.findViewById(R.id.door_menu);
			viewHolder.door_menu_arrow = (LinearLayout) convertView.findViewById(R.id.door_menu_arrow);
			viewHolder.door_menu_edit = (ImageView) convertView.findViewById(R.id.door_menu_edit);
			viewHolder.door_menu_delete = (ImageView) convertView.findViewById(R.id.door_menu_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DoorDeviceCardViewHolder) convertView.getTag();
		}
		// Both branches set both views, so a recycled view taken from the open row does not keep
		// its menu showing.
		if (position != mOpenPoistion) {
			viewHolder.arrawView.setVisibility(View.VISIBLE);
			viewHolder.door_menu.setVisibility(View.GONE);
		} else {
			viewHolder.arrawView.setVisibility(View.GONE);
			viewHolder.door_menu.setVisibility(View.VISIBLE);
		}
		// Listeners are attached again on every bind because a recycled view may now show a
		// different position; the edit callback receives the final position captured here.
		viewHolder.door_menu_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callback!=null){
					callback.onEditClicked(position);
				}
				
			}
		});
		viewHolder.door_menu_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No position is passed, so the receiver has to know from its own state which
				// device is meant.
				if(callback!=null){
					callback.onDeleteClicked();
				}
				
			}
		});
		// A final copy lets the anonymous listener reach this row's views.
		final DoorDeviceCardViewHolder holder = viewHolder;
		viewHolder.door_menu_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only this view changes. mOpenPoistion keeps its value, so the next redraw shows
				// the menu on this row again.
				holder.arrawView.setVisibility(View.VISIBLE);
				holder.door_menu.setVisibility(View.GONE);
			}
		});

		viewHolder.deviceName.setText(mDevices.get(position).getDeviceName());

		return convertView;
	}

	class DoorDeviceCardViewHolder {
		TextView deviceName;
		ImageView arrawView;
		View line;
		LinearLayout door_menu;
		LinearLayout door_menu_arrow;
		ImageView door_menu_edit;
		ImageView door_menu_delete;
	}

}
