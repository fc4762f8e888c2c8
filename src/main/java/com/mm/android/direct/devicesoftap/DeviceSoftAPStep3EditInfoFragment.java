/*
 * Collects the device serial number, user name and password for the device that is being set up.
 * The SN field is filled from the incoming arguments or from a QR scan result. Next validates the
 * three fields and writes them into the same arguments Bundle. That Bundle then goes to step 4, so
 * the deviceIP added by step 2 travels with the new values.
 */
package com.mm.android.direct.devicesoftap;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.DeviceManager;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DeviceSoftAPStep3EditInfoFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_soft_ap_step3_editinfo, container, false);
		initUI(view);
		initUIData();
		return view;
	}

	/**
	 * The arguments Bundle is shared rather than copied: values put here are seen by step 4 and,
	 * through the activity's Back handling, by step 3 again.
	 */
	private Bundle mBundle;

	private void initData() {
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity()).onSetCurrentFragment(this);
		}
		mBundle = getArguments();
	}

	private CustomEditText mEditDeviceSN;
	private CustomEditText mEditUserName;
	private CustomEditText mEditPassword;

	private void initUI(View view) {
		View titleView = view.findViewById(R.id.deivce_soft_ap_step3_editinfo_title);
		TextView title = (TextView) titleView.findViewById(R.id.title_center);
		title.setText(R.string.device_soft_ap_step3_device_info);

		ImageView back = (ImageView) titleView.findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(this);

		mEditDeviceSN = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_sn);
		mEditUserName = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_user_name);
		mEditPassword = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step3_editinfo_edit_password);

		//add default user name
		mEditUserName.setText("admin");
		ImageView scanQR = (ImageView) view.findViewById(R.id.deivce_soft_ap_step3_editinfo_pic_scan);
		scanQR.setOnClickListener(this);

		View viewNext = view.findViewById(R.id.deivce_soft_ap_step3_editinfo_next_btn);
		viewNext.setOnClickListener(this);
	}

	/**
	 * Only the SN is restored from the Bundle; user name and password start again from their
	 * defaults when this step is rebuilt.
	 */
	private void initUIData() {
		if (mBundle != null) {
			mEditDeviceSN.setText(mBundle.getString("deviceSN"));
		}
	}

	@Override
	public void onClick(View v) {

		if(UIUtility.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_image: {
			onGoStep2Fragment();
		}
			break;
		case R.id.deivce_soft_ap_step3_editinfo_pic_scan: {
			if (getActivity() != null) {
				// The scanner opens only after the camera permission is granted; when it is denied
				// or the dialog is closed, nothing happens.
				HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
					@Override
					public void onClose() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onDeny(String permission, int position) {

					}

					@Override
					public void onGuarantee(String permission, int position) {
						Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
						// Request code 124 is matched in onActivityResult to fill the SN field.
						startActivityForResult(openCameraIntent, 124);
					}
				});
			}

		}
			break;
		case R.id.deivce_soft_ap_step3_editinfo_next_btn: {

			if (onValidateEdit()) {
				// Trimmed values are stored so that leading or trailing spaces never reach later
				// steps.
				mBundle.putString("deviceSN", mEditDeviceSN.getText().toString().trim());
				mBundle.putString("userName", mEditUserName.getText().toString().trim());
				mBundle.putString("password", mEditPassword.getText().toString().trim());
				DeviceSoftAPStep4WifiConfigFragment step4 = new DeviceSoftAPStep4WifiConfigFragment();
				step4.setArguments(mBundle);
				onReplaceFragment(step4);
			}

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failure is shown as a toast; for example an empty SN
	 * never reaches the existence check.
	 */
	private boolean onValidateEdit() {
		boolean isOk = false;
		if ("".equals(mEditDeviceSN.getText().toString().trim())) {
			showToast(R.string.dev_msg_sn_null);
		} else if (DeviceManager.instance().isDevExist(mEditDeviceSN.getText().toString().trim(), "0", 2)) {
			showToast(R.string.dev_msg_dev_exsit);
		} else if ("".equals(mEditUserName.getText().toString().trim())) {
			showToast(R.string.dev_msg_username_null);
		} else if ("".equals(mEditPassword.getText().toString().trim())) {
			showToast(R.string.common_msg_pwd_modify_pwd_not_null);
		} else {
			isOk = true;
		}
		return isOk;
	}

	private void onGoStep2Fragment() {
		DeviceSoftAPStep2SetWifiFragment step2 = new DeviceSoftAPStep2SetWifiFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, step2);
		ft.commitAllowingStateLoss();
	}

	private void onReplaceFragment(BaseFragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 124 && data != null) {
			// resultCode is not checked; any returned Intent for request 124 is read.
			String result = data.getExtras().getString("result");
			// The scanned text is normalised by AlarmBoxHelper.customSn before use.
			result = AlarmBoxHelper.customSn(result);
			if (!TextUtils.isEmpty(result)) {
				// A non-empty scan result clears any error shown on the SN field.
				mEditDeviceSN.setError(null);
			}
			// Results longer than 32 characters leave the field unchanged; for example a
			// 40-character string is dropped and a 20-character one is filled in.
			if (result.length() <= 32)
				mEditDeviceSN.setText(result);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
