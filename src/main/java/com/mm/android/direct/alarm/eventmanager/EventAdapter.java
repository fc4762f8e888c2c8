/*
 * Binds stored alarm messages to list rows, one row per message, showing alarm type, a
 * device/channel label, time and a read/unread icon. The owner builds two parallel lists and
 * passes both in through the constructor or setAdapterData, then calls notifyDataSetChanged. The
 * row count comes from the Messages list, while each row's content comes from the MessageBean at
 * the same index, so both lists must keep the same length and order.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Messages;

import java.util.List;

public class EventAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Messages> mMessages;
	/**
	 * Parallel to mMessages: entry i wraps message i together with its alarm-part channel name,
	 * which may be null.
	 */
	private List<MessageBean> mMessageBeans;
	private String mDeviceName;
	private String mChannelName;

	public EventAdapter(Context context, List<MessageBean> messageBeans, List<Messages> messages, String deviceName,
			String ChannelName) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mMessages = messages;
		this.mDeviceName = deviceName;
		this.mMessageBeans = messageBeans;
	}

	/**
	 * Replaces both lists and the device name without redrawing; the caller follows with
	 * notifyDataSetChanged so the list picks up the new data.
	 */
	public void setAdapterData(List<MessageBean> messageBeans, List<Messages> mMessages, String deviceName,
			String ChannelName) {
		this.mMessages = mMessages;
		this.mDeviceName = deviceName;
		this.mMessageBeans = messageBeans;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(final int position)   {
		return  mMessages.get(position);
	}

	@Override
	public long getItemId(final int position)   {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ViewHolder holder = null;

		// A recycled row carries its cached views in its tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.alarm_eventmessge_item, parent, false);
			holder.AlarmType = (TextView) convertView.findViewById(R.id.alarm_item_type);
			holder.AlaramDeviceChannel = (TextView) convertView.findViewById(R.id.alarm_item_device_channel);
			holder.AlarmTime = (TextView) convertView.findViewById(R.id.alarm_item_time);
			holder.AlarmChecked = (ImageView) convertView.findViewById(R.id.alarm_item_icon);
			holder.AlarmAlarm = (ImageView) convertView.findViewById(R.id.alarm_item_alarm);
			holder.line =  convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The divider under the last row is hidden. A recycled view may come from the last
		// position, so every other row must set it visible again explicitly.
		if (position == this.getCount() -1 ){
			holder.line.setVisibility(View.GONE);	
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}

		String AlarmType = mMessageBeans.get(position).getmMessage().getAlarmType();
		String AlarmTime = mMessageBeans.get(position).getmMessage().getAlarmTime();
		int AlarmChannel = mMessageBeans.get(position).getmMessage().getChannelNum();
		boolean AlarmChecked = mMessageBeans.get(position).getmMessage().getChecked();
		boolean AlaramEnable = mMessageBeans.get(position).getmMessage().isAlarmEnable();
		String channelname = mMessageBeans.get(position).getmChannelName();
		// Checked (read) messages get push_message_s and unchecked ones get push_newmessage_s.
		if (AlarmChecked) {
			holder.AlarmChecked.setImageResource(R.drawable.push_message_s);
		} else {
			holder.AlarmChecked.setImageResource(R.drawable.push_newmessage_s);
		}

		if ("AlarmLocal".equals(AlarmType)) {
			holder.AlarmType.setText(mContext.getResources().getString(R.string.push_type_alarmbox_invade));
		} else {
			// A null type is passed on as an empty string rather than as null.
			holder.AlarmType.setText(StringUtility.getAlarmStringByType(mContext, AlarmType == null ? "" : AlarmType));
		}
		// Without an alarm-part name, channel 0 shows only the device name and any other channel
		// shows a 1-based number. For example, channel 2 becomes the device name, "_", the
		// remote_chn_num text and "3".
		if (null == channelname){
			if (0 == AlarmChannel) {
				holder.AlaramDeviceChannel.setText(mDeviceName);
			} else {
				int ChannelNo = AlarmChannel + 1;
				holder.AlaramDeviceChannel.setText(mDeviceName + "_"
						+ mContext.getResources().getString(R.string.remote_chn_num) + ChannelNo);
			}
		}else{
			// With a name, only an RCEmergencyCall on channel 0 drops the channel part; every
			// other case shows the device name, "_" and the alarm-part name.
			if (0 == AlarmChannel && "RCEmergencyCall".equals(AlarmType)) {
				holder.AlaramDeviceChannel.setText(mDeviceName);
			}else{
				holder.AlaramDeviceChannel.setText(mDeviceName + "_" + channelname);
			}
		}

		holder.AlarmTime.setText(AlarmTime);
		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	class ViewHolder {
		TextView AlarmType;// Type
		TextView AlaramDeviceChannel;// Device Channel
		TextView AlarmTime;// Time
		ImageView AlarmChecked;// Checked
		ImageView AlarmAlarm;// Alarm
		View  line;
	}
}
