/*
 * A focusable popup that lists devices by name and reports which row was picked. The inner adapter
 * reads the enclosing mDevices on every call, so setDeviceList swaps the list and redraws it. A
 * row tap first dismisses the popup, which fires the dismiss listener and so the owner's
 * onDismiss, and then calls the owner's onClick with the row position. A touch outside the popup
 * dismisses it and reports only onDismiss.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.db.Device;

import java.util.List;

public class EventTitlePopupWindow extends PopupWindow {
	private Context mContext;
	private List<Device> mDevices;
	private ListView mListView;
	private EventTitlePopupListener mListener;

	/**
	 * w and h become the popup's fixed width and height.
	 */
	public EventTitlePopupWindow(Context context, List<Device> devices, final int w, int h) {
		this.mContext = context;
		this.mDevices = devices;
		this.initListView();
		this.setWidth(w);
		this.setHeight(h);
		// A non-null background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(mListener !=null){
					mListener.onDismiss();
				}
			}
			
		});
	}

	public void setEventTitlePopupListener(EventTitlePopupListener listener){
		mListener = listener;
	}

	private void initListView() {
		View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alarm_devicelist_popupwindow, null);
		mListView = (ListView) view.findViewById(R.id.alarm_devicelist);
		EventTitleAdapter adapter = new EventTitleAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Because the popup is dismissed first, the owner receives onDismiss before
				// onClick for the same tap.
				dismissdialog();
				if(mListener !=null){
					mListener.onClick(position);
				}
			}
		});
		this.setContentView(view);
	}
	
	public void setDeviceList(List<Device> devices){
		// The adapter keeps no copy of the list, so replacing the field and notifying is enough to
		// show the new devices.
		this.mDevices = devices;
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}
	private void dismissdialog() {
		// dismiss runs only while the popup is showing.
		if (this.isShowing()) {
			dismiss();
		}
	}

	/**
	 * Row count and names come straight from the enclosing mDevices, and the position doubles as
	 * the item id.
	 */
	class EventTitleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventTitleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_devicelist_item, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) convertView.findViewById(R.id.alarm_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(mDevices.get(position).getDeviceName());
			
			return convertView;
		}

		class ViewHolder {
			TextView deviceName;
		}

	}

	/**
	 * Callbacks for the owner: onClick receives the tapped row's index into the device list, and
	 * onDismiss fires whenever the popup closes.
	 */
	public interface EventTitlePopupListener{
		public void onClick(int position);
		public void onDismiss();
	}
}
