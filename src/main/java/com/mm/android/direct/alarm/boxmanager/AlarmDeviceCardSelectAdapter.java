/*
 * List adapter for picking devices by check mark. It wraps each Device in an
 * AlarmDeviceCardSelectItem that holds a selection flag, and each row shows the device name and a
 * selectable icon. Selection lives only in the wrapper list, so updateDevices clears it.
 * getSeletedList reports row positions that are valid only for the list currently shown.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmDeviceCardSelectAdapter extends BaseAdapter {

	private Context mContext;

	private List<AlarmDeviceCardSelectItem> mSelectDevices;

	/**
	 * Starts from the result of DeviceManager's getAllDevice(2) with nothing selected.
	 */
	public AlarmDeviceCardSelectAdapter(Context context) {
		List<Device> devices = DeviceManager.instance().getAllDevice(2);
		mSelectDevices = packageDeviceCardSelectItem(devices);
		mContext = context;
	}

	private List<AlarmDeviceCardSelectItem> packageDeviceCardSelectItem(List<Device> devices) {
		List<AlarmDeviceCardSelectItem> selectDevices = new ArrayList<AlarmDeviceCardSelectItem>();
		for (int i = 0; i < devices.size(); i++) {
			AlarmDeviceCardSelectItem item = new AlarmDeviceCardSelectItem();
			item.setmDevice(devices.get(i));
			item.setmIsSelected(false);
			selectDevices.add(item);
		}
		return selectDevices;
	}

	public void updateDevices(List<Device> devices) {
		mSelectDevices = packageDeviceCardSelectItem(devices);
		notifyDataSetChanged();
	}

	/**
	 * Toggles one row; a position out of range throws IndexOutOfBoundsException.
	 */
	public void updateSelectItem(int position) {
		mSelectDevices.get(position).setmIsSelected(!mSelectDevices.get(position).ismIsSelected());
		notifyDataSetChanged();
	}

	/**
	 * Returns true when every row is selected, and also when the list is empty.
	 */
	public boolean getIsAllSelected() {
		boolean isAllSeleted = true;
		for (int i = 0; i < mSelectDevices.size(); i++) {
			if (!mSelectDevices.get(i).ismIsSelected()) {
				isAllSeleted = false;
				break;
			}
		}
		return isAllSeleted;
	}

	/**
	 * Returns row positions in ascending order, not device identifiers.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for (int i = 0; i < mSelectDevices.size(); i++) {
			if (mSelectDevices.get(i).ismIsSelected()) {
				selectList.add(i);
			}
		}
		return selectList;
	}

	public void changeAllSelected(boolean selected) {
		for (int i = 0; i < mSelectDevices.size(); i++) {
			mSelectDevices.get(i).setmIsSelected(selected);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mSelectDevices.size();
	}

	@Override
	public Object getItem(int position) {

		return mSelectDevices.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Reuses rows through the holder kept in the view tag, and hides the divider line only on the
	 * last row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoorDeviceCardSelectViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new DoorDeviceCardSelectViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.door_device_manager_card_item, null);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.door_device_manager_item_text);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.door_device_manager_item_icon);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DoorDeviceCardSelectViewHolder) convertView.getTag();
		}
		viewHolder.deviceName.setText(mSelectDevices.get(position).getmDevice().getDeviceName());
		if (position == getCount() - 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		if (mSelectDevices.get(position).ismIsSelected()) {
			viewHolder.selectIcon.setSelected(true);
		} else {
			viewHolder.selectIcon.setSelected(false);
		}
		return convertView;
	}

	class DoorDeviceCardSelectViewHolder {
		TextView deviceName;
		ImageView selectIcon;
		View line;
	}

}
