/*
 * Confirmation step of the soft-AP device setup. The user either confirms that the device has
 * joined the network or starts again from the step-1 guide. Confirming builds an unsaved alarm-box
 * device from the fragment arguments (serial, user name, password) and attempts a login on a
 * worker thread. The UI thread then hides the progress dialog and either shows an error dialog or
 * swaps in a step-8 fragment. The host must be a DeviceSoftAPActivity, because it is cast to that
 * type, and the argument bundle is passed to step 8 unchanged.
 */
package com.mm.android.direct.devicesoftap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;

import java.util.UUID;

public class DeviceSoftAPStep7ConfirmNetFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Passed to delDeviceById after every login attempt, whether it succeeded or failed.
	 */
	private int mDeviceId;
	/**
	 * The arguments supplied by the host. onCreateAlarmBox reads them, and they become step 8's
	 * arguments.
	 */
	private Bundle mBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view exists, so the host learns which fragment is current as soon as
		// this one is created.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.device_soft_ap_step7_confirm_net,
				container, false);

		initUI(view);
		return view;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	private void initData() {
		// getActivity is null when the fragment is not attached, so the host registration is
		// skipped in that case.
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity())
					.onSetCurrentFragment(this);
		}

		mBundle = getArguments();
	}

	private void initUI(View view) {
		View titleView = view
				.findViewById(R.id.deivce_soft_ap_step7_confirm_net_title);
		((TextView) titleView.findViewById(R.id.title_center))
				.setText(R.string.add_devices_wifi);
		((ImageView) titleView.findViewById(R.id.title_left_image))
				.setVisibility(View.INVISIBLE);

		ImageView titleRight = ((ImageView) titleView
				.findViewById(R.id.title_right_image));
		titleRight.setBackgroundResource(R.drawable.common_title_close);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);

		
		View yesView = view.findViewById(R.id.deivce_soft_ap_step7_confirm_net_yes);
		View readdView = view.findViewById(R.id.deivce_soft_ap_step7_confirm_net_readd);
		yesView.setOnClickListener(this);
		readdView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores a second rapid tap, so two login threads or two fragment transactions are not
		// started.
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_right_image:
			if (getActivity() != null) {
				((DeviceSoftAPActivity) getActivity()).onShowExitDialog();
			}
			break;
		case R.id.deivce_soft_ap_step7_confirm_net_readd:
			onGoStep1Fragment();
			break;
		case R.id.deivce_soft_ap_step7_confirm_net_yes:
			onTestConnectDevice();
			break;
		default:
			break;
		}
	}

	private void onGoStep1Fragment() {
		DeviceSoftAPStep1GuideFragment step1 = new DeviceSoftAPStep1GuideFragment();
		FragmentManager fragmentMgr = getFragmentManager();
		FragmentTransaction ft = fragmentMgr.beginTransaction();
		// Both steps share the activity's single content container, so each replace swaps out the
		// whole current step.
		ft.replace(R.id.device_soft_ap_content, step1);
		// Committing while state loss is allowed lets navigation proceed even after the activity
		// has saved its state.
		ft.commitAllowingStateLoss();
	}
	
	private void onReplaceFragment(BaseFragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.device_soft_ap_content, fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Reads the bundle, so the arguments must be set. The serial goes into the IP field, a random
	 * UUID becomes the uid, and the fixed id and type are set. The record is never added to
	 * DeviceManager here.
	 */
	public Device onCreateAlarmBox() {
		AlarmBoxDevice device = new AlarmBoxDevice();
		UUID uid = UUID.randomUUID();
		device.setUid(uid.toString().trim());
		device.setType(2);
		device.setDeviceName("Default");
		device.setIp(mBundle.getString("deviceSN"));
		device.setDeviceType(0);
		device.setUserName(mBundle.getString("userName"));
		device.setPassWord(mBundle.getString("password"));
		device.setId(999);
		return device;
	}
	
	private void onTestConnectDevice() {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				Device tempDevice = onCreateAlarmBox();
				// The login call runs on this worker thread, off the UI thread, and only then is
				// the result posted back.
				final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
				
				final Activity activity = getActivity();
				// If the fragment was detached while the login ran, the result is dropped.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hindProgressDialog();
						DeviceManager.instance().delDeviceById(mDeviceId);
						
						// A handle of 0 means the login failed and an error dialog is shown. Any
						// other handle moves on to step 8 (the door one for the "DOOR" module) with
						// the same arguments.
						if (loginHandle.handle == 0) {
							// Checked again because the posted runnable runs later, and the
							// fragment may have detached in between.
							if (getActivity() == null) {
								return;
							}
							LayoutInflater inflate = LayoutInflater.from(getActivity());
							View view = inflate.inflate(R.layout.device_soft_ap_step7_confirm_net_error_tips, null);
							AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setView(view)
							.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i){
									dialogInterface.dismiss();
								}
							})
							.setCancelable(false)
							.show();
							// Centres the dialog's single confirm button.
							CommonUtils.setAlertButtonCenter(dialog, 0);
						} else {
							BaseFragment step8 = "DOOR".equals(((DeviceSoftAPActivity) getActivity()).getCurrentModule())
									? new DeviceSoftAPStep8EditDeviceDoorFragment() : new DeviceSoftAPStep8EditDeviceFragment();
							step8.setArguments(mBundle);
							onReplaceFragment(step8);
						}
					}
				});
			}
		}).start();
	}

}
