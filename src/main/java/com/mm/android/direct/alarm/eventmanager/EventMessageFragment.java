/*
 * Shows the stored alarm messages of one device in a list, keeps the list in step with the
 * database, and opens EventsTabActivity for a tapped message. initData in onCreate picks the first
 * device and builds the message and bean lists. onCreateView then wires the views, and for a
 * launch from a push notification it marks that message read, switches to its device and may open
 * the player at once. Every later change (a device picked or cleared through handleMessage, a
 * single delete, or new data from AlarmBoxDataCenter) reloads through onChangeMessageList, which
 * rebuilds both lists, toggles the cancel-alarm button and refreshes the adapter.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.c2dm.AlarmBoxDataCenter;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.buss.alarmbox.CancelMessageAlarm;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;
import com.mm.logic.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EventMessageFragment extends BaseFragment implements EventDeleteDialogInterface, CancelMessageAlarm.OnCancelMessageAlarmListener, View.OnClickListener, C2DMReciveListenter {

	/**
	 * Root inflated in onCreateView; initUI and onChangeMessageList look up child views through
	 * it.
	 */
	private View view;
	private View mCancelAlarm;
	private ListView mListView;
	private EventAdapter mAdapter;
	private List<Device> mDevices;
	/**
	 * Messages of mDevice, queried by the device's getIp() value as serial. mMessageBeans is
	 * rebuilt alongside it in the same order and keeps the same list instance, which the adapter
	 * also holds.
	 */
	private List<Messages> mMessages;
	private List<MessageBean> mMessageBeans = new ArrayList<>();
	/**
	 * Set from the isPushEvent argument in isPush.
	 */
	private  boolean mIsPush;
	/**
	 * Target of a pending delete, stored by a long press and used by the confirm button and
	 * onMessageDelete.
	 */
	private Messages mMessage;
	/**
	 * Device whose messages are shown and whose alarm the cancel button targets;
	 * onChangeMessageList requires it to be set.
	 */
	private Device mDevice;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// current device selected
		case 100:
			int currentdeviceid = (Integer) msg.obj;
			mDevice = DeviceManager.instance().getDeviceByID(currentdeviceid);
			System.out.println("currentdevice"+mDevice.getDeviceName());
			onChangeMessageList();
			break;

		// delete the messages of a device
		case 101:
			int deletedeviceid = (Integer) msg.obj;
			Device deletedevice = DeviceManager.instance().getDeviceByID(deletedeviceid);
			// An id with no matching device is ignored here.
			if(null!=deletedevice){
				System.out.println("deletedevice"+deletedevice.getDeviceName());
				onDeleteMessage(deletedevice);
			}
			break;
			
		case 102:
			// Logs the total message count, then deletes the messages of one fixed serial and
			// channel and reloads the list.
			int count = MessagesManager.instance().getAllMessageCount();
			System.out.println(count);
			testDeleteMessagesByAlarmPart();
			break;

		default:
			break;
		}
	}
	
	private void testDeleteMessagesByAlarmPart(){		
		MessagesManager.instance().deleteMessageByDeviceSNAndChannelNum("DEVICESN000935", 1);
		onChangeMessageList();
	}
	
	private void testAddMessages(){
		for(int i = 0; i < 2; i++){
			Messages message = new Messages();
			message.setDeviceSN("DEVICESN123456");
			message.setDeviceName("devicesn123456");
			message.setUid("2");
			message.setChannelNum(0);
			message.setAlarmType("VideoMotion");
			message.setAlarmTime("2016-05-25 10:20:36");
			message.setAlarmEnable(false);
			MessagesManager.instance().addMessage(message);
		}
		
		for(int i = 0; i < 2; i++){
			Messages message = new Messages();
			message.setDeviceSN("DEVICESN000935");
			message.setDeviceName("000935");
			message.setUid("1");
			message.setChannelNum(2);
			message.setAlarmType("MotionDetect");
			message.setAlarmTime("2016-01-25 10:10:16");
			message.setAlarmEnable(true);
			MessagesManager.instance().addMessage(message);
		}
		
		for(int i = 0; i < 2; i++){
			Messages message = new Messages();
			message.setDeviceSN("DEVICESN000935");
			message.setDeviceName("000935");
			message.setUid("3");
			message.setChannelNum(1);
			message.setAlarmType("VideoBlind");
			message.setAlarmTime("2016-01-25 10:10:16");
			message.setAlarmEnable(true);
			MessagesManager.instance().addMessage(message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Data is loaded before the view exists, so initUI can bind the adapter and set the cancel
		// button's visibility right away.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.alarm_eventmessge, null);
		initUI();
		// isPush must run after initUI, because the push path reloads the list and needs
		// mCancelAlarm and mListView.
		isPush();
		return view;
	}

	private void initData() {
		AlarmBoxDataCenter.instance().setReciveListener(this);
		// The first returned device becomes the current one. If none is returned, mDevice,
		// mMessages and mAdapter stay null and the list stays unbound until a device is chosen.
		mDevices = DeviceManager.instance().getAllDevice(2);
		if (mDevices.size() > 0) {
			mDevice = mDevices.get(0);
			mMessages = MessagesManager.instance().getMessageBySN(mDevice.getIp());
			mMessageBeans.clear();
			for (int i = 0; i < mMessages.size(); i++) {
				Messages message = mMessages.get(i);
				// Each message is paired with its alarm part, found by device serial and channel
				// number, to get the channel name the adapter prints.
				AlarmPart alarmpart = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(message.getDeviceSN(), message.getChannelNum());
				MessageBean messageBean = new MessageBean();
				messageBean.setmMessage(message);
				messageBean.setmChannelName(alarmpart.getName());
				mMessageBeans.add(messageBean);
			}
			mAdapter = new EventAdapter(getActivity(), mMessageBeans, mMessages, mDevice.getDeviceName(), "");
		}
	}


	private void initUI() {
		mCancelAlarm = view.findViewById(R.id.alarm_cancel_alarm);
		mCancelAlarm.setOnClickListener(this);
		// Cancel-alarm is offered only when the current device has messages.
		if (mMessages != null && mMessages.size() > 0) {
			mCancelAlarm.setVisibility(View.VISIBLE);
		} else {
			mCancelAlarm.setVisibility(View.GONE);
		}
		mListView = (ListView) view.findViewById(R.id.messages_list);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				readyToPlay(position);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The confirm button deletes this message by id and reloads; cancel just closes
				// the dialog.
				mMessage = mMessages.get(position);
				CommonUtils.setAlertButtonCenter(new AlertDialog.Builder(getActivity())
				.setMessage(R.string.common_msg_del_confirm)
				.setTitle(R.string.common_msg_title)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						MessagesManager.instance().deleteMessageByID(mMessage.getId());
						onChangeMessageList();
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}).show(),2);
				return true;
			}
		});
	}

	/**
	 * Rebuilds both lists from the database for mDevice. It touches views, so callers run it on
	 * the UI thread.
	 */
	private void onChangeMessageList(){
		mMessages = MessagesManager.instance().getMessageBySN(mDevice.getIp());
		mMessageBeans.clear();
		for (int i = 0; i < mMessages.size(); i++) {
			Messages message = mMessages.get(i);
			AlarmPart alarmpart = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(message.getDeviceSN(), message.getChannelNum());
			MessageBean messageBean = new MessageBean();
			messageBean.setmMessage(message);
			messageBean.setmChannelName(alarmpart.getName());
			mMessageBeans.add(messageBean);
		}
		if (mMessages != null && mMessages.size() > 0) {
			mCancelAlarm.setVisibility(View.VISIBLE);
		} else {
			mCancelAlarm.setVisibility(View.GONE);
		}
		// With no alarm box at the start, initData made no adapter; the first box chosen makes it.
		if (mAdapter == null) {
			mAdapter = new EventAdapter(getActivity(), mMessageBeans, mMessages, mDevice.getDeviceName(), "");
			mListView.setAdapter(mAdapter);
		}
		// Each query returns a new list, so the adapter must be handed the fresh lists before it
		// redraws.
		mAdapter.setAdapterData(mMessageBeans, mMessages, mDevice.getDeviceName(), "");
		mAdapter.notifyDataSetChanged();
	}
	
	private void onDeleteMessage(final Device device){
		// The count is checked first, so a device with no messages gets a push_no_data toast
		// instead of a confirmation.
		int messageCount = MessagesManager.instance().getMessageCountBySN(device.getIp());
		if(messageCount <= 0){
			showToast(R.string.push_no_data);
		}else{
			CommonUtils.setAlertButtonCenter(new AlertDialog.Builder(getActivity())
			.setTitle(R.string.common_msg_title)
			.setMessage(R.string.common_msg_del_allpush_confirm)
			.setCancelable(false)
	        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	        		// Removes every message of that device's serial, then reloads the list of the
	        		// current device, which may be a different device.
	        		MessagesManager.instance().deleteMessageByDeviceSN(device.getIp());
	        		onChangeMessageList();
	            }
	        })
	        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
	        }).show(),2);
		}
	}

	private void isPush(){
		Bundle bundle = getArguments();
		// Only arguments with isPushEvent true take this path; a plain launch just shows the list.
		if(bundle !=null){
			mIsPush = bundle.getBoolean("isPushEvent" , false);
			if(mIsPush){
				// fields: [0] device name, [1] uid, [2] channel, [4] alarm time, [5] message id
				String msg = bundle.getString("msg");
				String[] msgarray = msg.split("::");
				// The pushed message (field 5) is marked read, and the device found by uid (field
				// 1) becomes current before any player is opened.
				onPushMessageRefresh(msgarray[5], msgarray[1]);
				Device tempDevice = DeviceManager.instance().getDeviceByUID(msgarray[1]);
				
				if (tempDevice == null) {
					showToast(R.string.alarmbox_message_open_failed);
				}  else {
					// The channel field (2) selects the alarm part whose linked channel id leads
					// to the device to open. Unlike readyToPlay, the extras carry only the name
					// and time taken from the push text.
					AlarmPart tempAlarmPart = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(tempDevice.getIp(), Integer.valueOf(msgarray[2]));
					Device assDevice = DeviceManager.instance().getDeviceByChannelID(tempAlarmPart.getAssDeviceChannelId());
					if (assDevice != null) {
						if (assDevice.getType() == 0) {
                            Channel assChannel = ChannelManager.instance().getChannelByID(tempAlarmPart.getAssDeviceChannelId());
	                        if (assChannel != null) {
	                            Intent intent = new Intent();
								Bundle extBundle = new Bundle();
	                            Messages msg1 = new Messages();
								msg1.setDeviceName(msgarray[0]);
	                            msg1.setAlarmTime(msgarray[4]);
								extBundle.putSerializable("Message", msg1);
								extBundle.putInt("ChannelID", assChannel.getId());
								intent.putExtras(extBundle);
								intent.setClass(getActivity(),EventsTabActivity.class);
								startActivity(intent);
	                        }
	                    }else{
	                    	DoorDevice singleDoorDevice = (DoorDevice) assDevice;
                			Intent intent = new Intent();
							Bundle extBundle = new Bundle();
	                    	extBundle.putInt("DeviceType", 1);
	                    	extBundle.putInt("DeviceID", singleDoorDevice.getId());
	                    	intent.putExtras(extBundle);
	                    	intent.setClass(getActivity(),EventsTabActivity.class);
							startActivity(intent);
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Marks the pushed message checked in the database if it still exists. It then switches to the
	 * sending device when its uid is known; an unknown uid leaves the current device and list
	 * unchanged.
	 */
	private  void onPushMessageRefresh(String id , String msguid)   {
		
		Messages temp = MessagesManager.instance().getMessageByID(Integer.valueOf(id));
		if (temp != null) {
			temp.setChecked(true);
			MessagesManager.instance().updateMessage(temp);
		}
		Device tempDevice= DeviceManager.instance().getDeviceByUID(msguid);
		if(null!=tempDevice){
			mDevice = tempDevice;
			onChangeMessageList();
		}
	}
	
	private void readyToPlay(int position) {
		// The read mark is saved and re-bound before navigating, so the row shows as read on
		// return.
		final Messages tempMessage = mMessages.get(position);
		tempMessage.setChecked(true);
		MessagesManager.instance().updateMessage(tempMessage);
		mAdapter.setAdapterData(mMessageBeans, mMessages, mDevice.getDeviceName(), "");
		mAdapter.notifyDataSetChanged();
		// The message's alarm part names a linked channel id, and the device owning that channel
		// decides what opens; with no linked device, nothing opens.
		AlarmPart tempAlarmPart = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(tempMessage.getDeviceSN(), tempMessage.getChannelNum());
		Device assDevice = DeviceManager.instance().getDeviceByChannelID(tempAlarmPart.getAssDeviceChannelId());
		if (assDevice != null) {
			// Type 0 devices play through a channel: the extras carry the message, the channel id
			// and DeviceType 0, and nothing opens if the channel lookup fails. Any other type is
			// cast to DoorDevice and sent as DeviceType 1 with its device id.
			if (assDevice.getType() == 0) {
                Channel assChannel = ChannelManager.instance().getChannelByID(tempAlarmPart.getAssDeviceChannelId());
                if (assChannel != null) {
                    Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Message", tempMessage);
					bundle.putInt("ChannelID", assChannel.getId());
					bundle.putInt("DeviceType", 0);
					intent.putExtras(bundle);
					intent.setClass(getActivity(),EventsTabActivity.class);
					startActivity(intent);
                }
            }else{
            	DoorDevice singleDoorDevice = (DoorDevice) assDevice;
    			Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Message", tempMessage);
            	bundle.putInt("DeviceType", 1);
            	bundle.putInt("DeviceID", singleDoorDevice.getId());
            	intent.putExtras(bundle);
            	intent.setClass(getActivity(),EventsTabActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onMessageDelete() {
		MessagesManager.instance().deleteMessageByID(mMessage.getId());
		onChangeMessageList();
	}

	@Override
	public void onDialogDismiss() {
	}

	@Override
	public void onCancelMessageAlarmResult(int result) {
		// Closes the progress dialog opened by the cancel button; result 0 means success and any
		// other value means failure.
		hindProgressDialog();
		if(result == 0){
			showToast(R.string.alarmbox_message_cancel_alarm_success);
		}else{
			showToast(R.string.alarmbox_message_cancel_alarm_failed);
		}
	}

	@Override
	public void onClick(View view) {
		int viewid = view.getId();
		switch (viewid) {
		case R.id.alarm_cancel_alarm:
			showProgressDialog(R.string.common_msg_wait, false);
			if(mDevice!=null){
				// The task runs asynchronously and reports back through
				// onCancelMessageAlarmResult.
				CancelMessageAlarm cancel = new CancelMessageAlarm(mDevice, this);
				cancel.execute(new String[0]);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReceive() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		if (null == mAdapter) {
			return;
		}
		
		getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				onChangeMessageList();
			}
		});
	}
}
