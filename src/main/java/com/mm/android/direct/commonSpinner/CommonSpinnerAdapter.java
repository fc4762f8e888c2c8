/*
 * Feeds CommonSpinnerItem rows to a ListView, drawing each title plus either a checkbox or a radio
 * mark taken from the item's isChecked flag. The list it is given is used directly, so check
 * changes made by the activity appear after notifyDataSetChanged. onSaveInstanceState and the
 * Bundle constructor pair up to carry the items and the selection mode across activity recreation.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonSpinnerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CommonSpinnerItem> mDate;
	private boolean mIsMutSelect;

	/**
	 * Bundle keys shared by onSaveInstanceState and the Bundle constructor; the two must match for
	 * a restore to find the data.
	 */
	private static final String DATE = "data";

	private static final String MUTSELECT = "isMutSelect";

	public CommonSpinnerAdapter(List<CommonSpinnerItem> date, boolean isMutSelect, Context context) {
		this.mContext = context;
		this.mDate = date;										
		this.mIsMutSelect = isMutSelect;
		mInflater = LayoutInflater.from(context);
	}

	public CommonSpinnerAdapter(Bundle bundle, Context context) {
		this.mContext = context;
		this.mDate = (List<CommonSpinnerItem>) bundle.getSerializable(DATE);
		this.mIsMutSelect = bundle.getBoolean(MUTSELECT, false);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The list must be Serializable, as ArrayList is, for this cast to succeed.
	 */
	public void onSaveInstanceState(Bundle saveBundle) {
		saveBundle.putSerializable(DATE, (Serializable) mDate);
		saveBundle.putBoolean(MUTSELECT, mIsMutSelect);
	}

	@Override
	public int getCount() {
		return mDate.size();
	}

	@Override
	public Object getItem(int position) {
		return mDate.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Returns the item's own id, which equals its position only when the items were built from
		// titles.
		return mDate.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so the child views are looked up
		// only once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_device_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommonSpinnerItem spinnerItem = mDate.get(position);
		// Both icons are hidden first because a recycled row may still show the previous item's
		// mark. The single-select branch below only turns the mark on for a checked row.
		holder.checkIcon.setVisibility(View.GONE);
		holder.icon.setVisibility(View.GONE);
		// The divider is hidden only under the last row.
		if (position == (getCount() - 1))
			holder.line.setVisibility(View.GONE);
		else
			holder.line.setVisibility(View.VISIBLE);

		mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
		mContext.getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);

		// Multi-select always shows the checkbox and reflects isChecked through its selected
		// state.
		if (mIsMutSelect) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.checkIcon.setBackgroundResource(R.drawable.common_checkbox);
			if (spinnerItem.isChecked)
				holder.checkIcon.setSelected(true);
			else
				holder.checkIcon.setSelected(false);

		} else {
			if (spinnerItem.isChecked) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon.setBackgroundResource(R.drawable.cameralist_body_radiobtn_n);
			}
		}

		holder.name.setText(spinnerItem.title.toString());
		return convertView;
	}

	/**
	 * Returns positions, not item ids, of the checked rows.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		for (int i = 0; i < mDate.size(); i++) {
			if (mDate.get(i).isChecked) {
				int id = i;
				selectList.add(id);
			}
		}
		return selectList;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		ImageView checkIcon;
		View line;
	}
}
