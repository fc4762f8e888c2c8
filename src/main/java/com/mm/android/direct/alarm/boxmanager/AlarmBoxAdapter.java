/*
 * Binds the stored alarm boxes to a ListView whose rows can unfold an edit/delete panel.
 * refreshData reloads the boxes from DeviceManager and gives each new position a folded flag in
 * mDataMap. getView draws each row from that flag and installs click handlers that change it. With
 * a listener set, tapping a row's top toggles its panel, and the edit and delete icons call back
 * with the position. With no listener, the arrow is hidden and a tap opens AlarmActivity for that
 * box.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmBoxAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Position of the row last unfolded, or -1 for none; it is folded when another row opens.
	 */
	int mLastExpanPos = -1;
	AlarmboxActionListener mListener;
	ListView mListView;
	/**
	 * Unfold flag per list position; getView unboxes it, so each shown position needs an entry
	 * from refreshData.
	 */
	HashMap<Integer, Boolean> mDataMap;
	ArrayList<AlarmBoxDevice> mAlarmBoxs;
	private LayoutInflater mInflater;
	int mDrawableId;

	public interface AlarmboxActionListener {
		void deleteAlarmbox(int pos);

		void editAlarmbox(int pos);
	}

	public AlarmBoxAdapter(Context context, AlarmboxActionListener listener, ListView listView) {
		mContext = context;
		mAlarmBoxs = new ArrayList<AlarmBoxDevice>();
		mInflater = LayoutInflater.from(context);
		mDrawableId = R.drawable.alarmboxmanager_bg;
		mListener = listener;
		mListView = listView;
		mDataMap = new HashMap<Integer, Boolean>();
	}

	/**
	 * Existing keys are kept, so a row open before a reload stays open at the same position; only
	 * positions new to the map start folded.
	 */
	protected void refreshData() {
		mAlarmBoxs.clear();
		// device type 2: alarm boxes
		List<Device> alarmBoxes = DeviceManager.instance().getAllDevice(2);

		if (alarmBoxes != null) {
			int i = 0;
			for (Device dev : alarmBoxes) {
				mAlarmBoxs.add((AlarmBoxDevice) dev);
				if (!mDataMap.containsKey(i)) {
					mDataMap.put(i, false);
				}
				i++;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlarmBoxs.size();
	}

	@Override
	public Object getItem(int pos) {
		return mAlarmBoxs.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) { // 改判断会使第一次进入列表布局初始化
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.alarmbox_item, null);
			holder.alarmBoxImage = (ImageView) convertView.findViewById(R.id.alarmbox_icon);
			holder.alarmBoxName = (TextView) convertView.findViewById(R.id.alarmbox_item_desc);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.alarmbox_arrow);
			holder.top_content = convertView.findViewById(R.id.top_content);
			holder.action_content = convertView.findViewById(R.id.action_content);
			holder.editImage = convertView.findViewById(R.id.alarmbox_edit);
			holder.delImage = convertView.findViewById(R.id.alarmbox_delete);
			convertView.setBackgroundResource(R.color.colour_common_title_gray);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.alarmBoxName.setText(mAlarmBoxs.get(pos).getDeviceName());
		holder.alarmBoxImage.setImageResource(mDrawableId);
		// The fold state comes from the map, not the view, so a recycled view shows the state of
		// its new position.
		if (!mDataMap.get(pos)) {
			holder.action_content.setVisibility(View.GONE);
			holder.arrowImage.setImageResource(R.drawable.cameralist_body_dividefold_h);
		} else {
			holder.action_content.setVisibility(View.VISIBLE);
			holder.arrowImage.setImageResource(R.drawable.cameralist_body_divideunfold_h);
		}
		convertView.getHeight();

		if (pos == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		final View itemView = convertView;
		holder.top_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					if (holder.action_content.getVisibility() == View.GONE) {
						holder.action_content.setVisibility(View.VISIBLE);
						holder.arrowImage.setImageResource(R.drawable.cameralist_body_divideunfold_h);
						// The previous row is folded through the map. The rebind runs on a later
						// layout pass, after pos is marked true below, so the clicked row stays
						// open.
						if (mLastExpanPos != -1) {
							mDataMap.put(mLastExpanPos, false);
							notifyDataSetChanged();
						}
						mLastExpanPos = pos;
						mDataMap.put(pos, true);
						// Posted so it runs after layout, when the row's bottom (panel included)
						// is known. For example, row bottom 1200 and list height 1100 scroll by
						// 100 over 50 ms.
						holder.action_content.post(new Runnable() {

							@Override
							public void run() {
								int itemY = itemView.getBottom();
								if (itemY > mListView.getHeight()) {
									mListView.smoothScrollBy(itemY - mListView.getHeight(), 50);
								}
							}
						});
					} else {
						holder.action_content.setVisibility(View.GONE);
						holder.arrowImage.setImageResource(R.drawable.cameralist_body_dividefold_h);
						mDataMap.put(pos, false);
					}
				} else {
					gotoAlarmboxPage(mAlarmBoxs.get(pos).getId());
				}
			}
		});

		if (mListener != null) {
			holder.delImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flags shift before the listener runs, while mAlarmBoxs still holds the
					// deleted box, so size minus one is the old last index.
					removeExpandState(pos);
					mListener.deleteAlarmbox(pos);
				}
			});

			holder.editImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.editAlarmbox(pos);
				}
			});
		} else {
			holder.arrowImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Moves each flag after pos down one slot and folds the freed last slot. Example: with four
	 * boxes, row 1 open (F,T,F,F) and pos 0 deleted, the slots become T,F,F,F and mLastExpanPos
	 * drops from 1 to 0. Deleting the open row itself resets it to -1.
	 */
	private void removeExpandState(int pos) {
		int last = mAlarmBoxs.size() - 1;
		for (int i = pos; i < last; i++) {
			mDataMap.put(i, Boolean.TRUE.equals(mDataMap.get(i + 1)));
		}
		if (last >= 0) {
			mDataMap.put(last, false);
		}
		if (mLastExpanPos == pos) {
			mLastExpanPos = -1;
		} else if (mLastExpanPos > pos) {
			mLastExpanPos--;
		}
	}

	private void gotoAlarmboxPage(int deviceid) {
		Intent i = new Intent();
		// mContext can be any Context, and starting an activity from one that is not an Activity
		// requires FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("box_id", deviceid);
		i.putExtras(bundle);
		i.setClass(mContext, AlarmActivity.class);
		mContext.startActivity(i);
	}

	/**
	 * Holds a row's child views in its tag, so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView alarmBoxImage;
		TextView alarmBoxName;
		ImageView arrowImage;
		View action_content;
		View top_content;
		View delImage;
		View editImage;
		View line;
	}
}
