/*
 * Last wizard page, offering either a preview of the new device's channels or, when the "type"
 * argument is 2, the alarm box page. initData resolves the device named by the "deviceId"
 * argument, from either the DAO store or DeviceManager. Both actions log in on a worker thread
 * behind a progress dialog, may start push alarm configuration, and then hand results to
 * SmartConfigActivity, which finishes with result code 101. The preview path returns the device's
 * channel ids, while the alarm box path first stores the box's alarm parts in the database and
 * returns the device id.
 */
package com.mm.android.direct.smartconfig;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.devicemanager.InstaonTypeActivity;
import com.mm.android.direct.door.DoorDeviceDetailActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Step3Fragment extends BaseFragment implements View.OnClickListener{
	private Device mDevice;
	/**
	 * Read from "devSubscribe"; 1 registers door push alarms during preview, which casts mDevice
	 * to DoorDevice.
	 */
	private int mSubscribe;
	/**
	 * Read from "alarmBoxAlarmEnable"; in startPush it decides between starting push and clearing
	 * the device's alarm flag.
	 */
	private boolean mIsAlarmboxSub;
	private int mDeviceType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.smartconfig_step3, container, false);
		initData();
		getViewElement(contentView);
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Activity activity = getActivity();
		// Marks step 3 and turns the cancel button back on.
		if (activity != null && activity instanceof SmartConfigActivity) {
			((SmartConfigActivity) activity).setStep(3);
			((SmartConfigActivity) activity).setCancelBtnEnable(true);
		}
	}

	private void initData(){
		Bundle bundle = getArguments();
		if(bundle != null){
			// getInt yields 0 for a missing key, and 0 goes to the DeviceManager lookup.
			int deviceId = bundle.getInt("deviceId");
			mSubscribe = bundle.getInt("devSubscribe");
			mDeviceType = bundle.getInt("type");
			// ids from 1000000 up refer to devices kept in the DAO store
			if (deviceId >= 1000000) {
				DeviceEntity entity = DeviceDao.getInstance(getContext(), "default")
						.getDeviceById(deviceId - 1000000);
				if (entity != null) {
					mDevice = entity.toDevice();
				}
			} else {
				mDevice = DeviceManager.instance().getDeviceByID(deviceId);
			}
			mIsAlarmboxSub = bundle.getBoolean("alarmBoxAlarmEnable");
		}
	}
	
	private void getViewElement(View contentView)
	{
		TextView tvStartPrevie = (TextView) contentView.findViewById(R.id.start_preview);
		tvStartPrevie.setOnClickListener(this);
		if (getArguments().getInt("type")==2) {
			tvStartPrevie.setText(getString(R.string.alarmbox_start_preview));
		}
	}
	
	private void startPreview()
	{
		// Without a resolved device the click does nothing and no dialog is shown.
		if(mDevice != null) {
			showProgressDialog(R.string.common_msg_connecting, false);
			new Thread(){
				@Override
				public void run() {
					LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
					// A zero handle means the login failed; the error code becomes a toast,
					// nothing else runs and the activity stays open.
					if (loginHandle.handle == 0)
					{
						showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
						hindProgressDialog();
					}else
					{
						// The subscription result is written to the device record either way: 1
						// when push setup succeeded, 0 otherwise.
						if (mSubscribe == 1) {
							DoorDevice doordevice = (DoorDevice) mDevice;
							if (!subscribe(mDevice, loginHandle)) {
								doordevice.setSubscribe(0);
							} else {
								doordevice.setSubscribe(1);
							}
							DeviceManager.instance().updateDevice(doordevice);
						}
						
						// The session is logged out before channels are gathered; the channel
						// lists below come from ChannelDao or ChannelManager, not from the login.
						LoginModule.instance().logOut(mDevice.getId());
						
						ArrayList<Integer> channelIds = new ArrayList<Integer>();
						int ret = 0;
						List<Channel> channels = null;
						if (mDevice.getId() >= 1000000) {
							ChannelDao channelDao = ChannelDao.getInstance(getContext(), "default");
							// The device's getIp() value is used as the key for the
							// by-serial-number channel lookup.
							List<ChannelEntity> channel = channelDao.getChannelListBySN(mDevice.getIp());
							if (channel != null && channel.size() > 0) {
								channels = new ArrayList<Channel>();
								for (ChannelEntity ch : channel) {
									channels.add(ch.toChannel());
								}
							}
							SharedPreferences settings = getContext().getSharedPreferences("dss_config", 0);
							boolean isInstaonLogin = settings.getBoolean(InstaonTypeActivity.InstaonLogin, false);
							// When the InstaonLogin preference is set, the device is also added to
							// the server under the stored account name; a nonzero ret only shows a
							// toast and does not stop the preview.
							if(isInstaonLogin)
							{
								String userName = settings.getString("instaon_account_name", "");
								ret = LoginModule.instance().addRemoteDeviceToServer(0, mDevice.getIp(), userName, mDevice.getUserName(),
										mDevice.getPassWord());
							}
						} else {
							channels = ChannelManager.instance().getNormalChannelsByDid(mDevice.getId());
						}
						// A null or empty channel list still reaches goToPreview, just with an
						// empty id list.
						if (channels != null && channels.size() > 0) {
									for(Channel channel:channels) {
										channelIds.add(channel.getId());
									}
								}
						final Activity activity = getActivity();
						hindProgressDialog();
						final int errorCode = ret;
						if(ret != 0 && activity != null)
						{
							// The toast is posted to the UI thread because this code runs on the
							// worker thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(ErrorHelper.getInstaonAddError(errorCode, activity));
								}
							});
						}
						if (activity != null && activity instanceof SmartConfigActivity) {
							((SmartConfigActivity) activity).goToPreview(channelIds);
						}
					}
				}
			}.start();
		}
		
	}
	
	/**
	 * Starts door push for the device, using the push register id and the package name as app id,
	 * and returns false with a toast when no register id is available or the push setup fails. The
	 * login kept under the device id is released after the push call whatever its outcome, but the
	 * early return for a missing register id comes before that release.
	 */
	private boolean subscribe(Device device, LoginHandle loginHandle)
	{
		boolean bRet = false;
		String mRegisterID = PushHelper.instance().getRegisterID(
				getActivity());
		if (mRegisterID == null) {
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
			return bRet;
		}
		
		long nEventType = 500654080L;
		
		String mAPPID = getActivity().getPackageName();
		bRet = PushHelper.instance().startPushAlarmCfg(loginHandle.handle, mRegisterID,
				mAPPID, nEventType, PushHelper.instance().getDoorPushMap(), device.getUid(),device.getDeviceName());
		
		LoginManager.instance().release(String.valueOf(device.getId()));
		
		if (!bRet) {
			showToast(R.string.push_push_failed);
			return bRet;
		}
		return bRet;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.start_preview:
			// Type 2 takes the alarm box route; any other value starts the preview.
			if (getArguments().getInt("type")==2) {
				gotoAlarmBoxPage();
			} else {
				startPreview();
			}
			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("unused")
	private void goToDeviceDetail(Intent intent)
	{
		intent.putExtra("type", "add");
		intent.setClass(getActivity(), DeviceDetailActivity.class);
		startActivityForResult(intent, 4);
	}

	/**
	 * Opens the door device detail screen in add mode with deviceType 5, copying this page's
	 * arguments, under request code 146.
	 */
	public void gotoWIFIDeviceDetailPage()
	{
		Intent intent = new Intent();
		intent.putExtras(getArguments());
		intent.putExtra("type", "add");
		intent.putExtra("deviceType", 5);
		intent.setClass(getActivity(), DoorDeviceDetailActivity.class);
		startActivityForResult(intent, 146);
	}
	
	private void gotoDetailPage(int deviceType){
		Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
		intent.putExtras(getArguments());
		// This int "type" replaces the argument of the same name copied just above, alongside
		// action 1 and request code 8.
		intent.putExtra("type", deviceType);
		intent.putExtra("action", 1);
		startActivityForResult(intent, 8);
	}
	
	private void gotoAlarmBoxPage() {
		if (mDevice != null) {
			showProgressDialog(getString(R.string.common_msg_wait), false);
			new Thread() {
				@Override
				public void run() {
					LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
					if (loginHandle.handle == 0) {
						showToast(ErrorHelper.getError(loginHandle.errorCode,
								getActivity()));
						hindProgressDialog();
					} else {
						// Reads the box's alarm parts over the login; they are inserted only when
						// the list is non-empty.
						ArrayList<AlarmPart> pList = AlarmBoxHelper.getAlarmPartList(
								getActivity(),
								loginHandle,
								(AlarmBoxDevice) mDevice);
						if (pList != null && pList.size() > 0) {
							//将此list的防区全部插入DB
							AlarmPartManager.instance().insertAlarmPartList(pList);
						}
					}
					// startPush runs even after a failed login, where it only shows errors or
					// clears the alarm flag; both branches hide the dialog and finish the activity
					// with the device id.
					if (startPush(mIsAlarmboxSub, loginHandle))
					{
						//首先确定成功启动推送
						hindProgressDialog();
						Activity activity = getActivity();
						if (activity != null
								&& activity instanceof SmartConfigActivity) {
							((SmartConfigActivity) activity).goToAlarmBoxPage(mDevice.getId());
						}
					} else {
						hindProgressDialog();
						Activity activity = getActivity();
						if (activity != null
								&& activity instanceof SmartConfigActivity) {
							((SmartConfigActivity) activity).goToAlarmBoxPage(mDevice.getId());
						}
					}
				}

			}.start();
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * The app id is the package name with dots turned into underscores plus "_alarmbox", e.g.
	 * "a.b.c" becomes "a_b_c_alarmbox". Returns true when push started, or when bSub is false.
	 */
	private boolean startPush(boolean bSub, LoginHandle loginHandle) {
		String APPNAME = getActivity().getPackageName();
		APPNAME = APPNAME.replace(".", "_");
		final String appID = APPNAME + "_alarmbox";
		boolean bRet = false;
		// Only when subscription is requested is push attempted; otherwise the else branch clears
		// and saves the alarm flag and reports success.
		if (bSub) {
			String mRegisterID = PushHelper.instance().getRegisterID(
					getActivity());

			if (mRegisterID == null) {
				LogHelper.d("push", "获取RegisterID失败", null);
				showToast(R.string.push_subscribe_failed);
				// The login for this device id is released only if the login had succeeded.
				if (loginHandle.handle != 0) {
					LoginManager.instance().release(String.valueOf(mDevice.getId()));
				}
				return bRet;
			}
			Log.i("push", "start login");
			if (loginHandle.handle == 0) {
				showToast(ErrorHelper.getError(loginHandle.errorCode,
						getActivity()));
			} else {
				Log.i("push", "start push");
				HashMap<String, ArrayList<Integer>> map = AlarmBoxHelper.getPushMap();
				bRet = PushHelper.instance().startPushAlarmCfg(
						loginHandle.handle, mRegisterID, appID,
						500654080L, map,
						mDevice.getUid(), mDevice.getDeviceName());
				// The alarm flag records whether push configuration started; either way the device
				// is saved and its login released.
				if (bRet) {
					mDevice.setAlarm(true);
					DeviceManager.instance().updateDevice(mDevice);
					LoginManager.instance()
							.release(String.valueOf(mDevice.getId()));
				} else {
					mDevice.setAlarm(false);
					DeviceManager.instance().updateDevice(mDevice);
					LoginManager.instance()
							.release(String.valueOf(mDevice.getId()));
					showToast(R.string.push_push_failed);
					return bRet;
				}
			}
		} else {
			mDevice.setAlarm(false);
			DeviceManager.instance().updateDevice(mDevice);
			if (loginHandle.handle != 0) {
				LoginManager.instance().release(String.valueOf(mDevice.getId()));
			}
			bRet = true;
		}
		return bRet;

	}

}
