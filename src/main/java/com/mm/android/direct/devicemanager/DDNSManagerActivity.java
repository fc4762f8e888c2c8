/*
 * Lets the user sign in to one of several dynamic-DNS account services, choose the service type,
 * and import that account's devices into the local device store. The account name, password and
 * type are read from the "dss_config" preferences at creation and written back on each login
 * attempt. The login result then sets the "ddnsAutoLogin" and "ddnsLogined" flags there. A login
 * runs the device fetch on a worker thread, which posts its return code to mHandler on the UI
 * thread; the handler records the outcome and finishes the activity when the login is accepted.
 * The screen switches between a login layout and an account-manager layout, and either a "back"
 * broadcast or the back key ends it.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DDNSManagerActivity extends BaseActivity {
	/**
	 * Message code the worker thread uses to post its result; mHandler acts only on this code.
	 */
	private static final int GETDEVICES = 100;

	private Broadcast mBroadcast;

	private View mLoginLayout;
	private Button mLoginBtn;
	private EditText mUserName;
	private EditText mPassword;
	private TextView mFindBtn;
	private TextView mRegisterBtn;
	private TextView mUserTextView;
	private TextView ddnsServerText;

	private Spinner mDeviceSpinner;
	private CheckBox mAutoBox;

	private View mManagerLayout;
	private Button mLogoutBtn;
	private Button mModifyBtn;

	private TableRow ddnsServerRow;

	private String mDDNSName;
	private String mDDNSPassword;
	/**
	 * Service type code as stored in preferences; the codes handled are 4, 0, 1 and 2, which map
	 * to list positions 0 to 3 in that order.
	 */
	private int mDDNSDeviceType;
	private ImageView mLeftImage;
	private Animation mAnimationLeft;
	private Animation mAnimationRight;

	private ProgressDialog mProgressDialog;
	private List<Device> mDeviceList = new ArrayList<Device>();
	/**
	 * Worker of the latest device fetch; exit interrupts it, and getDDNSDeviceList joins it before
	 * starting another.
	 */
	private Thread mRefreshThread;

	/**
	 * Labels in the same order as the type mapping; there are three entries when the OEM flag is
	 * "true" and four otherwise.
	 */
	private String[] types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ddns_manager);

		initDDNSAccount();
		initUI();
		Register();

		// Only a true "accountManger" extra opens the manager layout instead of the login layout.
		boolean accountManger = false;
		if (getIntent().getExtras() != null) {
			accountManger = getIntent().getExtras().getBoolean("accountManger",
					false);
		}

		if (accountManger) {
			showAccountManager();
		}
	}

	@Override
	protected void onDestroy() {
		clear();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mUserName.setError(null);
		mUserName.clearFocus();
		mPassword.clearFocus();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key returns RESULT_OK and ends the screen like the title-bar back image;
			// returning true consumes the key.
			setResult(RESULT_OK, null);
			exit();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	private void exit() {
		// Drops the running fetch thread before releasing the dialog and receiver, so a later
		// fetch starts without joining it.
		if (mRefreshThread != null && mRefreshThread.isAlive()) {
			mRefreshThread.interrupt();
			mRefreshThread = null;
		}
		clear();
		finish();
	}

	private class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sender of the "back" action ends this activity the same way the back key does.
			if (intent.getAction().equals("back")) {
				exit();
			}
		}
	}

	/**
	 * Registered in onCreate and undone through clear(), which runs from both exit and onDestroy;
	 * unRegister nulls the field, so the second call does nothing.
	 */
	private void Register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");

		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
	}

	private void unRegister() {
		if (mBroadcast != null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}

	private void initDDNSAccount() {
		SharedPreferences settings = getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		// With nothing saved yet, name and password are empty and the type is 4, the first list
		// entry.
		mDDNSName = settings.getString("ddnsName", "");
		mDDNSPassword = settings.getString("ddnsPassword", "");
		mDDNSDeviceType = settings.getInt("ddnsType", 4);
	}

	private void initUI() {

		ddnsServerText = (TextView) findViewById(R.id.ddns_service_text);
		ddnsServerRow = (TableRow) findViewById(R.id.ddns_server_row);
		ddnsServerRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ddnsServerType();
			}
		});

		mAnimationLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		mAnimationRight = AnimationUtils
				.loadAnimation(this, R.anim.slide_right);

		mLeftImage = (ImageView) findViewById(R.id.title_left_image);
		mLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		mLeftImage.setVisibility(View.VISIBLE);
		mLeftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, null);
				exit();
				finish();
			}
		});

		((TextView) findViewById(R.id.title_center))
				.setText(R.string.ddns_dev_ddns);

		mLoginLayout = findViewById(R.id.login_layout);
		mUserName = (EditText) findViewById(R.id.ddns_username);
		// Only the name is restored into the form; the saved password may already be hashed by
		// loginDDNS, so the password field starts empty.
		mUserName.setText(mDDNSName);
		mPassword = (EditText) findViewById(R.id.ddns_password);

		mAutoBox = (CheckBox) findViewById(R.id.auto_login);
		mFindBtn = (TextView) findViewById(R.id.find_password);
		mFindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findPassword();
			}
		});

		mLoginBtn = (Button) findViewById(R.id.ddns_login);
		mLoginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDDNS();
			}
		});
		mRegisterBtn = (TextView) findViewById(R.id.ddns_register);
		mRegisterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goRegisiter();
			}
		});

		mDeviceSpinner = (Spinner) mLoginLayout.findViewById(R.id.spinner_device);

		// The OEM flag "true" leaves the fourth service type out of the list.
		if (OEMConfig.instance().getIsOSVersion().equals("true")) {
			types = new String[] { getString(R.string.ddns_p2p),
					getString(R.string.ddns_easy4ip),
					getString(R.string.ddns_quick)
					};
		} else {
			types = new String[] { getString(R.string.ddns_p2p),
					getString(R.string.ddns_easy4ip),
					getString(R.string.ddns_quick),
					getString(R.string.ddns_dahua)};
		}
		ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this,
				android.R.layout.simple_spinner_item, types);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDeviceSpinner.setAdapter(adapter);

		// Map the stored DDNS type to its position in the types list
		int index = 0;
		// Example: a stored type 1 gives index 2, so the third label is shown; any other code
		// falls back to index 0.
		if (mDDNSDeviceType == 4) {
			index = 0;
		} else if (mDDNSDeviceType == 0) {
			index = 1;
		}else if (mDDNSDeviceType == 1) {
			index = 2;
		}else if (mDDNSDeviceType == 2) {
			index = 3;
		}
		// The visible choice is made through ddnsServerRow's dialog, which updates mDDNSDeviceType
		// and ddnsServerText but not this spinner.
		mDeviceSpinner.setSelection(index);
		ddnsServerText.setText(types[index]);

		mManagerLayout = findViewById(R.id.modify_layout);
		mLogoutBtn = (Button) findViewById(R.id.login_out);
		mLogoutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out clears both flags, while the stored name, password and type stay
				// saved.
				SharedPreferences settings = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
				Editor editor = settings.edit();
				editor.putBoolean("ddnsAutoLogin", false);
				editor.putBoolean("ddnsLogined", false);
				editor.commit();

				mPassword.setText("");
				showLogin(true);
			}
		});
		mModifyBtn = (Button) findViewById(R.id.edit_password);
		mModifyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});

		// Password modification is hidden for types 0 and 4, judged once from the stored type.
		if (mDDNSDeviceType == 0 || mDDNSDeviceType == 4) {
			mModifyBtn.setVisibility(View.GONE);
		}

		mUserTextView = (TextView) findViewById(R.id.ddns_username_text);

		setUserNameStyle();

		showLogin(false);
	}

	/**
	 * Types 0 and 4 get the plain user label with no hint and greyed, unclickable find and
	 * register links; all other types get an e-mail hint and active links.
	 */
	private void setUserNameStyle() {
		switch (mDDNSDeviceType) {
		case 0:
		case 4:
			mUserTextView.setText(getString(R.string.ddns_register_username_user));
			mUserName.setHint("");
			mFindBtn.setClickable(false);
			mFindBtn.setTextColor(getResources().getColor(R.color.common_list_text18_gray2));
			mRegisterBtn.setClickable(false);
			mRegisterBtn.setTextColor(getResources().getColor(R.color.common_list_text18_gray2));
			break;
		default:
			mUserTextView.setText(getString(R.string.ddns_register_username));
			mUserName.setHint("xxx@xxx.com");
			mFindBtn.setClickable(true);
			mFindBtn.setTextColor(getResources().getColor(R.color.white));
			mRegisterBtn.setClickable(true);
			mRegisterBtn.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * The dialog opens at the current type's position using the same mapping as initUI; picking
	 * row 2, for example, sets type 1 and restyles the form.
	 */
	private void ddnsServerType() {
		int index = 0;
		if (mDDNSDeviceType == 4) {
			index = 0;
		} else if (mDDNSDeviceType == 0) {
			index = 1;
		}else if (mDDNSDeviceType == 1) {
			index = 2;
		}else if (mDDNSDeviceType == 2) {
			index = 3;
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.ddns_device)
				.setSingleChoiceItems(types, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (whichButton == 0) {
									mDDNSDeviceType = 4;
								} else if (whichButton == 1) {
									mDDNSDeviceType = 0;
								}else if (whichButton == 2) {
									mDDNSDeviceType = 1;
								}else if (whichButton == 3) {
									mDDNSDeviceType = 2;
								}

								ddnsServerText.setText(types[whichButton]);
								setUserNameStyle();
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * If starting the viewer throws, for example because no app can open the link, a generic error
	 * toast is shown instead.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(it);
		} catch (Exception e) {
			Toast.makeText(DDNSManagerActivity.this,
					getString(R.string.common_msg_unknow_error), 2000).show();
		}
	}

	/**
	 * Type 1 opens the first host's registration page; every other type uses the second host.
	 */
	private void goRegisiter() {
		openBrowser(mDDNSDeviceType == 1 ? "http://www.first-host.example/users/registerLink" : "http://www.second-host.example/users/registerLink");
	}

	private void findPassword() {
		openBrowser(mDDNSDeviceType == 1 ? "http://www.first-host.example/users/getpass" : "http://www.second-host.example/users/getpass");
	}
	
	private void modifyPassword() {
		openBrowser(mDDNSDeviceType == 1 ? "http://www.first-host.example" : "http://www.second-host.example");
	} 

	private void loginDDNS() {
		mDDNSName = mUserName.getText().toString().trim();
		// An empty name after trimming only marks the field; nothing is saved or sent.
		if (mDDNSName.length() == 0) {
			mUserName.setError(getString(R.string.cloud_disk_account_null));
			mUserName.requestFocus();
		} else {
			mDDNSPassword = mPassword.getText().toString().trim();

			// Types 1 and 2 pass the password through CommonUtils.MD5Password, and that result is
			// what gets saved and sent.
			if (mDDNSDeviceType == 2 || mDDNSDeviceType == 1) {
				mDDNSPassword = CommonUtils.MD5Password(mDDNSPassword);
			}

			// Saved before the result is known, so even a failed login leaves these values as the
			// next defaults.
			SharedPreferences settings = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putString("ddnsName", mDDNSName);
			editor.putString("ddnsPassword", mDDNSPassword);
			editor.putInt("ddnsType", mDDNSDeviceType);
			editor.commit();

			getDDNSDeviceList();
		}
	}

	/**
	 * Runs on the UI thread; the isFinishing check drops results that arrive after exit or after a
	 * successful finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case GETDEVICES:
					int resId = 0;
					SharedPreferences settings = getSharedPreferences("dss_config", Context.MODE_PRIVATE);
					Editor editor = settings.edit();
					boolean isAuto = mAutoBox.isChecked();

					// Return code -1 and code 2 clear both flags, and code 1 counts as logged in
					// with no devices and also finishes. Any other nonzero code shows the timeout
					// message and commits without changing either flag.
					if (msg.arg1 != 0) {
						resId = R.string.common_msg_request_timeout;
						switch (msg.arg1) {
						case -1:
							resId = R.string.common_msg_request_timeout;
							editor.putBoolean("ddnsAutoLogin", false);
							editor.putBoolean("ddnsLogined", false);
							break;
						case 1:
							resId = R.string.ddns_empty_dev;
							editor.putBoolean("ddnsAutoLogin", isAuto);
							editor.putBoolean("ddnsLogined", true);
							break;
						case 2:
							resId = R.string.common_msg_pwd_modify_login_error;
							editor.putBoolean("ddnsAutoLogin", false);
							editor.putBoolean("ddnsLogined", false);
							break;
						}
						editor.commit();
						showToast(resId);
						if (resId == R.string.ddns_empty_dev) {
							setResult(RESULT_OK);
							finish();
						}
					} else {
						// Code 0 is success: the checkbox state becomes the auto-login flag and
						// the screen closes with RESULT_OK.
						editor.putBoolean("ddnsAutoLogin", isAuto);
						editor.putBoolean("ddnsLogined", true);
						editor.commit();
						setResult(RESULT_OK);
						finish();
					}
					
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * waitThreadJoin blocks the UI thread until any earlier fetch ends before a new one starts;
	 * the dialog cannot be cancelled, so the user waits for the result.
	 */
	private void getDDNSDeviceList() {
		mProgressDialog = ProgressDialog.show(DDNSManagerActivity.this,
				getString(R.string.common_msg_title),
				getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		// The worker dismisses this captured dialog, even if mProgressDialog is later nulled by
		// dismissDialog.
		final ProgressDialog progressDialog = mProgressDialog;

		waitThreadJoin();

		mRefreshThread = new Thread() {
			@Override
			public void run() {
				// Cleared first so a repeated login does not re-add the previous fetch's devices.
				mDeviceList.clear();
				int nRet = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, mDeviceList);
				for (Device device : mDeviceList) {
					// A device is skipped when its name, or its IP-and-port pair, is already
					// stored, so repeated imports add only new devices.
					if (DeviceManager.instance().isNameExist(device.getDeviceName(), 0)
							|| DeviceManager.instance().isDevExist(device.getIp(), String.valueOf(device.getPort()), 0)) {
						continue;
					}
					DeviceManager.instance().insertCloudDevice(device, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
				}

				Message msg = new Message();
				msg.what = GETDEVICES;
				// The fetch's return code travels in arg1 and is read by mHandler.
				msg.arg1 = nRet;
				mHandler.sendMessage(msg);
				progressDialog.dismiss();
			}
		};
		mRefreshThread.start();
	}

	private void showAccountManager() {
		mLoginLayout.setVisibility(View.GONE);
		mManagerLayout.setVisibility(View.VISIBLE);
		mManagerLayout.startAnimation(mAnimationLeft);
	}

	private void showLogin(boolean animation) {
		mLoginLayout.setVisibility(View.VISIBLE);
		if (animation) {
			mLoginLayout.startAnimation(mAnimationRight);
		}
		mManagerLayout.setVisibility(View.GONE);
	}

	/**
	 * join has no timeout; if it is interrupted, the field stays set and the exception is only
	 * printed.
	 */
	private void waitThreadJoin() {
		if (mRefreshThread != null) {
			try {
				mRefreshThread.join();
				mRefreshThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs from both exit and onDestroy; each step checks its own field, so the second run does
	 * nothing.
	 */
	private void clear() {
		dismissDialog();
		unRegister();
	}

	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
