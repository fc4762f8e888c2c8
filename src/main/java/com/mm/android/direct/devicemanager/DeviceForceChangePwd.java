/*
 * Makes the user set a new device password before leaving: the back key is swallowed, the title
 * back image is hidden, and save stays disabled until both fields hold text. Saving checks both
 * entries, shows a progress dialog and asks AccountModule to change the password for user "admin".
 * The answer arrives in onModifyPW, because onResume registers this activity as the callback. On
 * success the new password is written to the stored device, and the caller gets result code 101
 * with the device's normal channel ids under "gIds".
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.account.AccountModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DeviceForceChangePwd extends BaseActivity implements
		View.OnClickListener, AccountModule.AccountCallBack {

	private ImageView mTitleLeft;
	private TextView mTitleText;
	private View mSave;

	private EditText mNewPwd;
	private EditText mConfirmPwd;

	private Device mDevice;
	private int mDeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_force_change_pwd_layout);

		initData();
		initUI();
	}

	@Override
	protected void onResume() {
		AccountModule.instance().setCallback(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until the change succeeds.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		// The starter must pass the "device" and "deviceID" extras; without an extras bundle this
		// line throws.
		mDevice = (Device) getIntent().getExtras().get("device");
		mDeviceID = getIntent().getExtras().getInt("deviceID");
	}

	private void initUI() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setVisibility(View.GONE);

		mTitleText = (TextView) findViewById(R.id.title_center);
		mTitleText.setText(getResources().getString(
				R.string.device_force_change_pwd_title));
		mNewPwd = (EditText) findViewById(R.id.device_force_new_pwd);
		mConfirmPwd = (EditText) findViewById(R.id.device_force_confirm_pwd);
		mNewPwd.addTextChangedListener(watcher);
		mConfirmPwd.addTextChangedListener(watcher);

		mSave = findViewById(R.id.device_force_change_pwd_save_btn);
		mSave.setEnabled(false);
		mSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.device_force_change_pwd_save_btn:
			if (checkAllPassword()) {
				showProgressDialog(R.string.common_msg_wait, false);

				AccountModule.instance().modifyPW(mDevice, "admin",
						mNewPwd.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and only the first failing field gets an error; for example, new "abc"
	 * with confirm "abd" passes both length checks and fails on the mismatch.
	 */
	private boolean checkAllPassword() {
		boolean isOK = false;
		String pw_invalid = getString(R.string.dev_msg_password_invalid);
		String newPd = mNewPwd.getText().toString().trim();
		String conPd = mConfirmPwd.getText().toString().trim();

		if (newPd.length() == 0 || !checkPasswordLen(mNewPwd.getText().toString().trim())) {
			mNewPwd.setError(pw_invalid);
			mNewPwd.requestFocus();
		} else if (!checkPasswordLen(mConfirmPwd.getText().toString().trim())) {
			mConfirmPwd.setError(pw_invalid);
			mConfirmPwd.requestFocus();
		} else if (!newPd.equals(conPd)) {
			mConfirmPwd.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));
			mConfirmPwd.requestFocus();
		} else {
			isOK = true;
		}

		return isOK;
	}

	/**
	 * The limit is 32 UTF-8 bytes, not characters: 32 ASCII characters pass, but 11 three-byte
	 * characters (33 bytes) fail. An empty string passes here, so emptiness is checked separately.
	 */
	private boolean checkPasswordLen(String password) {
		boolean isOK = false;
		try {
			byte[] psdBuffer = password.getBytes("utf-8");
			if (psdBuffer.length <= 32) {
				isOK = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isOK;
	}

	@Override
	public void onModifyPW(int resul) {
		// The progress dialog is hidden for every result before it is handled.
		hindProgressDialog();
		if (resul == 0) {
			// The field is read again at callback time; its trimmed text is the same value that
			// was sent to modifyPW.
			mDevice.setPassWord(mNewPwd.getText().toString().trim());

			DeviceManager.instance().updateDevice(mDevice);

			ArrayList<Integer> channelId = new ArrayList<Integer>();
			// The ids of the device's normal channels go back to the caller as "gIds" together
			// with result code 101.
			List<Channel> channels = ChannelManager.instance()
					.getNormalChannelsByDid(mDeviceID);
			for (Channel channel : channels) {
				channelId.add(channel.getId());
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putIntegerArrayList("gIds", channelId);
			intent.putExtras(bundle);
			setResult(101, intent);

			finish();
		} else if (resul == -2147483623) {
			// No permission to change the password
			showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(resul, this));
		} else {
			showToast(ErrorHelper.getError(resul, this));
		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Lengths are checked untrimmed, so a field of only spaces enables save and is then
			// rejected by checkAllPassword.
			if (mNewPwd.getText().length() > 0
					&& mConfirmPwd.getText().length() > 0) {
				mSave.setEnabled(true);
				mSave.setBackgroundResource(R.drawable.common_btn_selector);
			} else {
				mSave.setEnabled(false);
				mSave.setBackgroundResource(R.drawable.door_livepreview_btn_selector);
			}
		}
	};
}
