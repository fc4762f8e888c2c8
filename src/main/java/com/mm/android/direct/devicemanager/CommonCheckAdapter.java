/*
 * Adapts a list of CommonItem to rows that show each item's title and checked state. In
 * multi-select mode every row shows a check icon whose selected state follows the item. In
 * single-select mode a check icon appears only on checked rows. The adapter keeps the list it is
 * given and flips each item's checked flag in place, so selections made here are visible to
 * whoever holds those items. Every selection change calls notifyDataSetChanged to redraw.
 */
package com.mm.android.direct.devicemanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

import java.util.ArrayList;
import java.util.List;

public class CommonCheckAdapter extends BaseAdapter {
	private List<CommonItem> mDate; // adapter数据
	private LayoutInflater mInflater;
	private boolean mIsMutSelect;
	private boolean mShowLeftIcon;

	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView checkIcon;
		View line;
	}

	public CommonCheckAdapter(List<CommonItem> date, boolean isMutSelect,
			boolean showLeftIcon, Context context) {
		mDate = date;
		mIsMutSelect = isMutSelect;
		mShowLeftIcon = showLeftIcon;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Reads "data" and "isMutSelect" from the bundle. mShowLeftIcon stays false on this path.
	 */
	public CommonCheckAdapter(Bundle bundle, Context context) {
		mDate = (List<CommonItem>) bundle.getSerializable("data");
		mIsMutSelect = bundle.getBoolean("isMutSelect", false);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mDate.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the ID, so IDs change when items move.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.device_item_desc);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.device_arrow);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommonItem temp = mDate.get(position);
		// Both icons are hidden first because a recycled row may still show the previous item's
		// icons.
		holder.checkIcon.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		// The divider is hidden only on the last row.
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		if (mShowLeftIcon) {

		}
		if (mIsMutSelect) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.checkIcon
					.setImageResource(R.drawable.localfile_selected_tag_s);
			// The selector drawable shows checked or unchecked through setSelected, not by
			// swapping images.
			holder.checkIcon.setSelected(temp.isChecked());
		} else {
			if (temp.isChecked()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon
						.setImageResource(R.drawable.door_palyback_body_choose_h);
			}
		}
		holder.name.setText(temp.getTitle());
		return convertView;
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Returns the positions of checked items, not the items themselves, in list order. The list is
	 * empty when nothing is checked.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> data = new ArrayList<Integer>();
		for (int i = 0; i < mDate.size(); i++) {
			if (mDate.get(i).isChecked()) {
				data.add(i);
			}
		}
		return data;
	}

	public void changeItemSelect(int position) {
		CommonItem temp = mDate.get(position);
		temp.setChecked(!temp.isChecked());
		notifyDataSetChanged();
	}

	public boolean isItemSelected(int position) {
		return mDate.get(position).isChecked();
	}

	public void changeAllSelect(boolean isAllSelect) {
		for (CommonItem temp : mDate) {
			temp.setChecked(isAllSelect);
		}
		notifyDataSetChanged();
	}

	public boolean isAllSelected() {
		for (CommonItem temp : mDate) {
			if (!temp.isChecked())
				return false;
		}
		// An empty list counts as all selected, because the loop never finds an unchecked item.
		return true;
	}
}
