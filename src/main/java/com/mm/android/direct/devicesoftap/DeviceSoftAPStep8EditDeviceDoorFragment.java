/*
 * Final naming step for a device added over soft-AP. The user types a name, toggles the push
 * subscription (checked by default) and, for the DOOR module only, a sound-only switch. The
 * preview button, or an external call to onClose, saves the device through onCreateDoorDevice,
 * then logs in on a worker thread. If the login succeeds and the subscription is checked,
 * startPush registers alarm push and stores the subscribe flag. onCreateDoorDevice sets mDeviceId,
 * which the same thread then reads. The preview path finishes the activity with result code 100,
 * and onClose finishes it without a result.
 */
package com.mm.android.direct.devicesoftap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.UUID;

public class DeviceSoftAPStep8EditDeviceDoorFragment extends BaseFragment implements View.OnClickListener{
	private CustomEditText mDeviceName;
	private ImageView mSubscribe;
	private ImageView mSoundOnlyImage;
	private Bundle mBundle;
	/**
	 * Read from the host in initData. onSetUI calls equals on it, so it must be non-null by the
	 * time the view is created.
	 */
	private String mCurrentModule;
	/**
	 * Set by onCreateDoorDevice. It is then used to reload the stored device and is returned to
	 * the caller under "gIds".
	 */
	private int mDeviceId;
	private TextView mDevicePreviewText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_soft_ap_step8_edit_device,
				container, false);
		initUI(view);
		// Must follow initUI, which binds mSubscribe. The subscription starts checked.
		initUIData();
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView, so mDevicePreviewText is already bound when onSetUI uses it.
		onSetUI(view);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	private void initData() {
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity())
					.onSetCurrentFragment(this);
		}
		mBundle = getArguments();
		// This cast is not guarded by the null check above, so the fragment must be attached
		// during onCreate.
		mCurrentModule = ((DeviceSoftAPActivity)getActivity()).getCurrentModule();
	}

	private void initUI(View view) {
		View titleView = view.findViewById(R.id.deivce_soft_ap_step8_edit_device_title);
		((TextView) titleView.findViewById(R.id.title_center)).setText(R.string.smartconfig_step2);

		((ImageView) titleView.findViewById(R.id.title_left_image)).setVisibility(View.GONE);

		ImageView titleRight = ((ImageView) titleView.findViewById(R.id.title_right_image));
		titleRight.setBackgroundResource(R.drawable.common_title_close);
		// The close icon is GONE, yet its listener is still wired. It can only fire if the view is
		// made visible again.
		titleRight.setVisibility(View.GONE);
		titleRight.setOnClickListener(this);

		mDeviceName = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name);
		mSubscribe = (ImageView) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_check);
		mSubscribe.setOnClickListener(this);

		View previewAlarmHub = view.findViewById(R.id.deivce_soft_ap_step8_edit_device_preview_btn);
		previewAlarmHub.setOnClickListener(this);
		mDevicePreviewText = (TextView) view.findViewById(R.id.device_soft_ap_step8_device_preivew_text);
	}
	
	private void initUIData() {
		mSubscribe.setSelected(true);
	}

	private void onSetUI(View view) {
		if (mCurrentModule.equals("DOOR")) {
			view.findViewById(R.id.door_soundOnly).setVisibility(View.VISIBLE);
			// Bound only for DOOR. In other modules it stays null, and onCreateDoorDevice then
			// stores sound-only as 0.
			mSoundOnlyImage = (ImageView) view.findViewById(R.id.soundOnlyImage);
			mSoundOnlyImage.setOnClickListener(this);
			mDevicePreviewText.setText(getString(R.string.dev_start_preview));
		}
	}

	@Override
	public void onClick(View v) {
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_right_image:
			// Closing requires a non-empty name. The name is trimmed, so a name of spaces counts
			// as empty.
			if (!"".equals(onGetDeviceName())) {
				if (getActivity() != null) {
					((DeviceSoftAPActivity) getActivity()).onShowExitDialog();
				}
			} else {
				showToast(R.string.device_soft_ap_step8_device_name_null);
			}
			break;
		case R.id.deivce_soft_ap_step8_edit_device_check:
			mSubscribe.setSelected(!mSubscribe.isSelected());
			break;
		case R.id.soundOnlyImage:
			mSoundOnlyImage.setSelected(!mSoundOnlyImage.isSelected());
			break;
		case R.id.deivce_soft_ap_step8_edit_device_preview_btn:
			if ("".equals(onGetDeviceName())) {
				showToast(R.string.device_soft_ap_step8_device_name_null);
			} else {
				login();
			}
			break;
		default:
			break;
		}
	}
	
	public String onGetDeviceName() {
		return mDeviceName.getText().toString().trim();
	}
	
	public void onClose() {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		
		new Thread() {
			@Override
			public void run() {
				onCreateDoorDevice();
				// The cast assumes the record stored under mDeviceId is a DoorDevice.
				final DoorDevice tempDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
				if (mSubscribe.isSelected()) {
					final LoginHandle	loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
					if (loginHandle.handle == 0) {
						showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
					} else {
						startPush(tempDevice, loginHandle.handle);
					}
				}
				// Runs after the login and any push attempt, whatever their outcome, and is
				// followed by finishing the activity.
				hindProgressDialog();
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			};
		}.start();
	}

	private void login() {
		showProgressDialog(getString(R.string.common_msg_wait), false);

		new Thread() {

			@Override
			public void run() {
				onCreateDoorDevice();
				final DoorDevice tempDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
				final LoginHandle	loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
 				// A handle of 0 means the login failed, and the error code is mapped to a message.
 				// The push step below is skipped in that case.
 				if (loginHandle.handle == 0) {
					showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
				}
				if (loginHandle.handle != 0 && mSubscribe.isSelected()) {
					startPush(tempDevice, loginHandle.handle);
				}
				hindProgressDialog();
				// Navigation happens even when the login failed, and it carries the saved device
				// id.
				gotoDoorPreviewPage();
			}

		}.start();
	}
	
	/**
	 * The serial is stored in the IP field and the port is fixed at 25001. Together with type 1
	 * they form the key for isDevExist. An existing device keeps its stored id and is updated. A new
	 * device gets its id from the "devices" sequence after the insert.
	 */
	public Device onCreateDoorDevice() {
		DoorDevice device = new DoorDevice();
		
		UUID uid = UUID.randomUUID();
		device.setUid(uid.toString().trim());
		device.setType(1);
		device.setDeviceName(mDeviceName.getText().toString().trim());
		device.setDeviceType(0);
		// The record starts unsubscribed. startPush later stores 1 or 0 depending on the push
		// registration.
		device.setSubscribe(0);
		// Null-checked because only the DOOR module binds this image.
		device.setSoundOnly(mSoundOnlyImage != null && mSoundOnlyImage.isSelected() ? 1 : 0);
		device.setIp(mBundle.getString("deviceSN"));
		device.setUserName(mBundle.getString("userName"));
		device.setPassWord(mBundle.getString("password"));
		device.setPort("25001");

		if (DeviceManager.instance().isDevExist(device.getIp(), device.getPort(), device.getType())){
			// If the lookup by serial returns null, nothing is updated and mDeviceId keeps its
			// previous value.
			Device tempDevice = DeviceManager.instance().getDeviceBySN(device.getIp());
			if (tempDevice != null){
				device.setId(tempDevice.getId());
				mDeviceId = tempDevice.getId();
				DeviceManager.instance().updateDevice(device);
			}
		}else{
			DeviceManager.instance().addDevice(device);
			// The sequence is read after the insert and taken as the new row's id, so addDevice
			// must run first.
			mDeviceId = DBHelper.instance().getSequence("devices");
			device.setId( mDeviceId ) ;
		}
		return device;
	}
	
	public boolean startPush(final DoorDevice device, long loginHandle) {
		// Returns false without contacting PushHelper when the fragment is detached.
		if (getActivity() == null) {
			return false;
		}
		
			String registerID = PushHelper.instance().getRegisterID(getActivity());
			// With no registration ID, the attempt is logged, a toast is shown and false is
			// returned, leaving the stored record unchanged.
			if (null == registerID) {
				LogHelper.d("ap_push", "获取RegisterID失败", null);
				showToast(R.string.push_subscribe_failed);
				return false;
			}
			Log.i("ap_push", "start push");
			long type = 500654080L;
			String appID = getActivity().getPackageName();
			// Sends the registration ID, package name, type value, door push map, uid and name.
			// The returned boolean decides which subscribe flag is persisted.
			if (PushHelper.instance().startPushAlarmCfg(loginHandle,
					registerID, appID, type, PushHelper.instance()
							.getDoorPushMap(),device.getUid(),device.getDeviceName())) {
				device.setSubscribe(1);
				DeviceManager.instance().updateDevice(device);
			} else {
				// Both branches save the record, so the stored subscribe flag always matches the
				// latest attempt.
				device.setSubscribe(0);
				DeviceManager.instance().updateDevice(device);
				showToast(R.string.push_push_failed);
				return false;
			}
		return true;
	}

	private void gotoDoorPreviewPage() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("gIds", mDeviceId);
		intent.putExtras(bundle);
		// Result code 100 together with the "gIds" extra hand the device id back to the activity
		// that started this flow.
		activity.setResult(100, intent);
		activity.finish();
	}
	
}
