/*
 * Backs a list where the user ticks door-access devices, pairing each Device with a selection
 * flag. The constructor and updateDevices wrap the given devices in new DoorDeviceCardSelectItem
 * objects that all start unselected, so a refresh drops earlier choices. updateSelectItem and
 * changeAllSelected change flags and call notifyDataSetChanged so getView redraws the icons.
 * getSeletedList and getIsAllSelected read the flags back, reporting selections as positions in
 * the current list.
 */
package com.mm.android.direct.door.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 模块描述：门禁设备文件夹选择时所用的adapter
 *
 */
public class DoorDeviceCardSelectAdapter extends BaseAdapter
{
	
	private Context mContext;
	private List<DoorDeviceCardSelectItem> mSelectDevices;
	
	public DoorDeviceCardSelectAdapter(List<Device> devices,Context context)
	{
		mSelectDevices = packageDeviceCardSelectItem(devices);
		mContext = context;
	}
	
	/**
	 * Builds one item per device in list order, so a position here is the same as the position in
	 * the given list.
	 */
	private List<DoorDeviceCardSelectItem> packageDeviceCardSelectItem(List<Device> devices)
	{
		List<DoorDeviceCardSelectItem> selectDevices = new ArrayList<DoorDeviceCardSelectItem>();
		for(int i=0;i<devices.size();i++)
		{
			DoorDeviceCardSelectItem item = new DoorDeviceCardSelectItem();
			item.setmDevice(devices.get(i));
			item.setmIsSelected(false);
			
			selectDevices.add(item);
		}	
		return selectDevices;
	}
	
	public void updateDevices(List<Device> devices)
	{
		mSelectDevices = packageDeviceCardSelectItem(devices);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles the flag, so tapping position 2 twice leaves it unselected again; an out-of-range
	 * position throws from List.get.
	 */
	public void updateSelectItem(int position)
	{
		mSelectDevices.get(position).setmIsSelected(!mSelectDevices.get(position).ismIsSelected());
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true for an empty list, because no item can fail the check.
	 */
	public boolean getIsAllSelected()
	{
		for(int i=0;i<mSelectDevices.size();i++)
		{
		   if(!mSelectDevices.get(i).ismIsSelected())
		   {
			   return false;
		   }
		}
		return true;
	}
	
	/**
	 * Positions come back in ascending order; for example flags false, true, true give [1, 2].
	 */
	public ArrayList<Integer> getSeletedList()
	{
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for(int i=0;i<mSelectDevices.size();i++)
		{
		   if(mSelectDevices.get(i).ismIsSelected())
		   {
			   selectList.add(i);
		   }
		}
        return selectList;
	}
	
	/**
	 * 将所有设备的选中状态设为指定值
	 */
	public void changeAllSelected(boolean isSelected)
	{
		for(int i=0;i<mSelectDevices.size();i++)
		{
			mSelectDevices.get(i).setmIsSelected(isSelected);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		DoorDeviceCardSelectViewHolder viewHolder = null;
		if(convertView==null)
		{
			viewHolder = new DoorDeviceCardSelectViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.door_device_manager_card_item,null);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.door_device_manager_item_text);
			viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.door_device_manager_item_icon);
			viewHolder.line = convertView.findViewById(R.id.line);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (DoorDeviceCardSelectViewHolder) convertView.getTag();
		}
		// Hides the divider only on the last row; the else branch is needed because a recycled
		// view may still have its divider hidden from an earlier last row.
		if(position == getCount()-1){
			viewHolder.line.setVisibility(View.GONE);
		}else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		viewHolder.deviceName.setText(mSelectDevices.get(position).getmDevice().getDeviceName());
		
		// Set both ways so that a recycled view does not keep the selected look of the row it
		// showed before.
		if(mSelectDevices.get(position).ismIsSelected())
		{
			viewHolder.selectIcon.setSelected(true);
		}else{
			viewHolder.selectIcon.setSelected(false);
		}
		
		return convertView;
	}
	
	class DoorDeviceCardSelectViewHolder
	{
		TextView deviceName;
		ImageView selectIcon;
		View line;
	}

}
