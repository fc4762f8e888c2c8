/*
 * Screen that changes a device's password. It loads the device record by the id in the intent,
 * checks the new and confirmation entries, and hands the change to AccountModule. AccountModule
 * reports back through onModifyPW, which is registered in onResume and cleared in onDestroy. On
 * success the new password is written to whichever store the device came from, and the device is
 * reloaded. It is then removed from and re-added to the remote server under the saved account
 * name, logged out, and the screen closes. A strength bar tracks the new-password field and shows
 * only while that field has focus.
 */
package com.mm.android.direct.remoteconfig.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PwdStrengthBar;
import com.mm.buss.account.AccountModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.CommonUtils;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseActivity implements AccountModule.AccountCallBack {
	private EditText mOldEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	private Device mLocalDevice;
	private int mDeviceId;
	private PwdStrengthBar newPwdBar;;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startUP must run before any save because it fills mLocalDevice, which modifyPassword
		// checks.
		startUP();
		setContentView(R.layout.modify_password);
		initUI();

		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
	}

	@Override
	protected void onDestroy() {
		AccountModule.instance().setCallback(null);
		clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		AccountModule.instance().setCallback(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title back button, so the progress dialog is
		// hidden and the reverse slide animation plays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void startUP() {
		UIUtility.checkInit(this);
		// The id is -1 when the extra is absent, and that id then goes to the DeviceManager
		// lookup.
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		getLocalDevice(mDeviceId);
	}

	private void clear() {
		hindProgressDialog();
	}

	private void exit() {
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void initUI() {
		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.remote_type_account_pwd_modify);

		ImageView btnBack = (ImageView) findViewById(R.id.title_left_image);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		ImageView title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});

		mOldEdit = (EditText) findViewById(R.id.password_old_text);
		mNewEdit = (EditText) findViewById(R.id.password_new_text);
		mConfirmEdit = (EditText) findViewById(R.id.password_confirm_text);
		mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mConfirmEdit.setError(null);
				}
			}
		});
		newPwdBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
		mNewEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Strength is recomputed from the whole text after each change, not from the
				// edited span.
				newPwdBar.updateBar(StringUtility.getPwdStrength(arg0.toString()));

			}
		});
		mNewEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					newPwdBar.setVisibility(View.VISIBLE);
				} else {
					newPwdBar.setVisibility(View.GONE);
				}
			}
		});
		// The bar starts hidden and appears only once the new-password field gains focus.
		newPwdBar.setVisibility(View.GONE);
	}

	private void getLocalDevice(int deviceId) {
		// Ids at or above 1000000 are read from DeviceDao's "default" store with the offset
		// removed, e.g. 1000005 reads entity 5; lower ids come from DeviceManager.
		if (deviceId >= 1000000) {
			DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
			DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
			mLocalDevice = deviceEntity.toDevice();
		} else {
			mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
		}
	}
	
	private void modifyPassword() {
		String newPd = mNewEdit.getText().toString().trim();
		String conPd = mConfirmEdit.getText().toString().trim();
		// Codes 60001, 60002 and 60003 each select a toast and stop the save; any other code goes
		// on to the request.
		int res = StringUtility.checkDevPwd(newPd, conPd);
		if(res == 60001){
			showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
			return;
		}else if(res == 60002){
			showToast(getResources().getString(R.string.device_password_rule));
			return;
		}else if(res == 60003){
			showToast(getResources().getString(R.string.device_password_rule_length));
			return;
		}
		// Any existing progress dialog is hidden before the wait dialog or the timeout dialog is
		// shown.
		hindProgressDialog();
		// A null device gives a non-cancelable dialog whose confirm button closes the screen.
		if (mLocalDevice == null) {
			showMyDialog(R.string.common_msg_connect_timeout, true);
        } else {
			showProgressDialog(R.string.common_msg_wait, false);
        	// The old password is trimmed like the new one, and the outcome arrives later in
        	// onModifyPW.
        	AccountModule.instance().modifyPW(mLocalDevice, mOldEdit.getText().toString().trim(), newPd);
		}
	}
	
	@SuppressWarnings("unused")
	private boolean checkPasswordLen(String password) {
		boolean mRet = false;
		try {
			byte[] psdBuffer = password.getBytes("utf-8");
			// The limit is in UTF-8 bytes, not characters: 11 characters of three bytes each make
			// 33 bytes and fail.
			if (psdBuffer.length <= 32) {
				mRet = true;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mRet;
	}
	
	private void showMyDialog(final int resId, final boolean exit) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is shown once the activity is finishing, and any exception while
				// building it is caught and printed.
				if(!isFinishing()) {
					try
					{
						AlertDialog alertDialog = new AlertDialog.Builder(ModifyPasswordActivity.this).setTitle(R.string.common_msg_title).setMessage(resId).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (exit) {
									exit();
								}
							}
						}).show();
						CommonUtils.setAlertButtonCenter(alertDialog,1);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					
				}
			}
		});
	}

	private Handler mHandler = new Handler();

	/**
	 * 刷新界面
	 */
	private void refrashUI() {
		// The handler is created in a field initializer during construction on the main thread, so
		// the fields are cleared there in a later message.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOldEdit.setText("");
				mNewEdit.setText("");
				mConfirmEdit.setText("");
			}
		});
	}

	@Override
	public void onModifyPW(int result) {
		hindProgressDialog();
		if (result == 0) {
			// This re-reads mNewEdit, so the text must still be present here; refrashUI only posts
			// its clearing for later.
			mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
			// Uses the same id split as getLocalDevice: high ids update the password on the DAO
			// entity, and others update through DeviceManager.
			if (mLocalDevice.getId() >= 1000000) {
				DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
				DeviceEntity deviceEntity = deviceDao.getDeviceById(mLocalDevice.getId() - 1000000);
				deviceEntity.setPassWord(mNewEdit.getText().toString().trim());
				deviceDao.updateDevicePwd(deviceEntity);
			} else {
				DeviceManager.instance().updateDevice(mLocalDevice);
			}
			
			//再次从数据库获取设备
			getLocalDevice(mDeviceId);
			
			SharedPreferences mPreference = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
			String Name = mPreference.getString("instaon_account_name", "");
			// Server sync is a delete followed by an add. A failed delete skips the add, and
			// either failure only shows a toast without stopping the success path.
			int ret = LoginModule.instance().deleteRemoteDeviceFromServer(0, mLocalDevice.getIp(), Name);
			if(ret != 0){
				showToast(R.string.synch_failed);
			}else{
				ret = LoginModule.instance().addRemoteDeviceToServer(0, mLocalDevice.getIp(), Name, mLocalDevice.getUserName(), mLocalDevice.getPassWord());
				if(ret != 0){
					showToast(R.string.synch_failed);
				}
			}
			refrashUI();
			// 退出设备
			LoginModule.instance().logOut(mLocalDevice.getId());
			
			showToast(R.string.common_msg_pwd_modify_success);
			finish();
		} else if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(result, this));
		} else {
			showToast(ErrorHelper.getError(result, this));
		}
	}
}
