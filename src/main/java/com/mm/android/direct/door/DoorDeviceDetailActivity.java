/*
 * Adds a new door-station device or edits a stored one through a form. It checks the input, writes
 * the record through DeviceManager and can log in to the device to test it. It can also subscribe
 * or cancel push alarms for the device. The intent extras "type" (add or edit) and "deviceType"
 * decide which fields are used: types 0, 4 and 5 use the serial-number field, and types 1, 2 and 3
 * use the address field, with a port field only for type 3. Several pieces of state are shared
 * between the UI thread and worker threads: mDeviceId (-1 until a record is stored),
 * mSubscribeValue and the progress dialog with its mIsShowing flag. Login and push calls run on
 * worker threads, which post UI changes back with runOnUiThread. Results go back to the caller
 * through setResult codes.
 */
package com.mm.android.direct.door;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.CommonUtils;
import com.mm.logic.utility.NetWorkUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * A single screen serves both add and edit mode, and a successful test in add mode switches it to
 * edit mode. Flow runs from the form, through validate, to a stored record and an optional login
 * or push step, and then back to the caller with a result code.
 */
public class DoorDeviceDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Value of the "type" extra for creating a device; testDevice changes mType from this to
	 * TYPE_EDIT once a new record has logged in.
	 */
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	/**
	 * Inclusive upper bound for the port; validate accepts only 1 through 65535.
	 */
	private static final int PORT_MAX = 65535;
	/**
	 * Largest accepted length of the trimmed name in characters; 80 passes and 81 is rejected.
	 */
	private static final int NAME_LENGHT = 80;
	/**
	 * Address suffix for device type 1, used both as the field hint and as the text inserted when
	 * the field gains focus.
	 */
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	/**
	 * cancleSubscribe passes this value in the argument position where subscribe passes its
	 * appType constant.
	 */
	private static final int PERIOD = 1000;

	/**
	 * Either TYPE_ADD or TYPE_EDIT, read from the intent in initData and compared with equals, so
	 * the intent must supply it.
	 */
	private String mType;
	/**
	 * Id of the stored record, or -1 when none exists; it is set from the table sequence after an
	 * insert and reset to -1 whenever a new record is deleted after a failed login or
	 * subscription.
	 */
	private int mDeviceId = -1;
	//门口机名称
	private EditText mNameView;
	//门口机地址
	private EditText mAddressView;
	//设备SN
	private EditText mSNView;
	//门口机端口
	private EditText mPortView;
	//用户名
	private EditText mUserNameView;
	//密码
	private EditText mPassWordView;
	//注册方式
	private TextView registerModeText;
	//title 左侧按钮
	private ImageView title_left;
	//title 右侧按钮
	private ImageView title_right;
	//用户名
	private View mUsernameRow;
	//密码
	private View mPasswordRow;
	//房号
	private View mRoomNoRow;
	/**
	 * Shows the room number one-based, while roomNo and the stored record keep it zero-based.
	 */
	private TextView mRoomNoName;
	//端口
	private View mPortRow;
	//sn
	private View mSNRow;
	//地址
	private View mAddressRow;
	//推送订阅
	private ImageView mSubscribeImage;
	//铃声
	private ImageView mSoundOnly;
	//预览按钮
	private View mPreviewBtn;
	//下一步按钮
	private View mNextBtn;

	/**
	 * 1 means push subscription is on and 0 means off; new devices start subscribed, and edit mode
	 * loads the stored value.
	 */
	private int mSubscribeValue = 1;
	//铃声值
	private int mSoundOnlyValue = 0;
	/**
	 * Zero-based room number as text; when it is empty or null the username and password rows stay
	 * visible.
	 */
	private String roomNo = "";

	/**
	 * Set by the first back press on a filled, unsaved form so that only the second press leaves.
	 */
	private boolean notifyed = false;
	/**
	 * Set while the progress dialog is up; testDevice and testDevice2 do nothing while it is true,
	 * which stops a second test from starting.
	 */
	private boolean mIsShowing = false;
	/**
	 * Chooses between the serial-number field and the address field; the intent default is 3, and
	 * edit mode replaces it with the stored type.
	 */
	private int mDeviceType = 0;
	//原前用户名
	private String mPreUserName;
	//原前地址
	private String mPreAddress;
	//原前P2P sn
	private String mFirstAddress;
	//原前端口
	private String mPrePort;
	//原前名称
	private String mPreName;
	//原前密码
	private String mPrePassWord;
	//设备类型
	private View deviceTypeLayout;
	//dialog
	private ProgressDialog mProgressDialog;
	/**
	 * Package name sent as the application id in each push configuration call.
	 */
	private String mAPPID;

	private String[] mSubTypes;

	private View subscribeLayout;

	/**
	 * Only a new device (id -1) with name, address or serial, port and username all filled gets
	 * the warning. The first call shows the toast and stays; the next call leaves with
	 * RESULT_CANCELED. Every other case leaves at once.
	 */
	private void exit() {
		if (mDeviceId == -1) {
			if (mNameView.getText().toString().length() > 0 && getIP(mDeviceType).length() > 0
					&& mPortView.getText().toString().length() > 0 && mUserNameView.getText().toString().length() > 0) {
				if (!notifyed) {
					notifyed = true;
					showToast(R.string.dev_msg_no_save);
					return;
				} else {
					setResult(RESULT_CANCELED);
					this.finish();
					overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
				}
			} else {
				setResult(RESULT_CANCELED);
				this.finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		} else {
			setResult(RESULT_CANCELED);
			this.finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
	}

	/**
	 * Sends the back key to exit() instead of to super, so the two-step warning applies to the
	 * hardware key as well as to the title back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_device_edit);
		// Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initData must run first because initTitle reads mType and mDeviceType, and
		// setAddressHint needs the views bound by getViewElement.
		this.initData();
		this.getViewElement();
		this.setAddressHint();

		if (mType.equals(TYPE_ADD)) {
			mUserNameView.setText("admin");
			mNameView.setText(DeviceManager.instance().getDefaultDevName("Device",1));
		} else if (mType.equals(TYPE_EDIT)) {
			// Edit mode expects an "id" extra naming a stored door device; the lookup result is
			// cast and used without a null check.
			int id = this.getIntent().getIntExtra("id", -1);
			mDeviceId = id;
			this.getEdit(id);
			DoorDevice doorDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
			if ( doorDevice.getSubscribe() == 0) {
				mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
			}
		}

		// In add mode the save handler inserts the record first and then, if subscription is on,
		// subscribes on a worker thread behind a non-cancelable dialog. In edit mode it updates
		// the stored record in place.
		this.title_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("dmss:doordevicemanager_save");
				if (mType.equals(TYPE_ADD)) {
					// Position supplied by the caller, returned unchanged in the result so the
					// caller can place the new entry.
					final int index = DoorDeviceDetailActivity.this.getIntent().getIntExtra("index", -1);

					if (!validate()) {
						return;
					}

					insertDevice();

					if (mSubscribeValue == 1) {
						mProgressDialog = ProgressDialog.show(
								DoorDeviceDetailActivity.this,
								getString(R.string.common_msg_wait),
								getString(R.string.common_msg_connecting));
						mProgressDialog.setCancelable(false);

						mIsShowing = true;
						new Thread() {
							@Override
							public void run() {
								boolean bRet = subscribe(DeviceManager.instance().getDeviceByID(mDeviceId));
								if (!bRet) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											enableSubscribeBtn(false);
										}
									});
									// A failed subscription deletes the record it just inserted
									// and resets the id, so no half-added device remains.
									DeviceManager.instance().delDeviceById(mDeviceId);
									mDeviceId = -1;
									dismissDialog();
								} else {
									gotoBack(index);
									finish();
								}
							}
						}.start();
					} else {
						gotoBack(index);
					}

				} else {

					if (!validate()) {
						return;
					}

					// Saving an edited device is allowed only when the address or serial still
					// equals the stored one, or when subscription is off. For example, a
					// subscribed device whose address changed from A to B gets the
					// cancel-push-first toast and nothing is saved.
					if (mAddressView.getText().toString().trim().equals(mFirstAddress)
							|| mSNView.getText().toString().trim().equals(mFirstAddress)
							|| mSubscribeValue != 1) {
						DeviceManager.instance().updateDevice(createDoorDeviceByUI(false));
						LoginModule.instance().logOut(mDeviceId);
						gotoBack(-1);

					} else {
						showToast(R.string.door_cancel_prepush);
						dismissDialog();
					}
				}
			}
		});

		// Runs after getEdit because edit mode may have replaced mDeviceType with the stored type.
		setUIByDevType(mDeviceType);

		String stream_main = getString(R.string.dev_stream_main);
		String stream_extra = getString(R.string.dev_stream_extra);
		mSubTypes = new String[]{stream_main, stream_extra};

		ArrayAdapter<String> adapter_sub = new ArrayAdapter<String>(DoorDeviceDetailActivity.this, android.R.layout.simple_spinner_item, mSubTypes);
		adapter_sub.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Finishes with RESULT_OK every time; the "index" extra is attached only when index is not -1.
	 */
	private void gotoBack(int index) {
		if (index != -1) {
			Intent intent = new Intent();
			intent.putExtra("index", index);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * With bCreate true it builds a new record with a random UUID. Otherwise it loads the record
	 * for mDeviceId and overwrites its fields. The type field is always set to 1, and the address
	 * comes from whichever field getIP picks for mDeviceType.
	 */
	private DoorDevice createDoorDeviceByUI(boolean bCreate) {
		DoorDevice doordevice = null;

		if (!bCreate) {
			doordevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
		} else {
			doordevice = new DoorDevice();
			UUID uid = UUID.randomUUID();
			doordevice.setUid(uid.toString().trim());
		}

		doordevice.setType(1);
		doordevice.setDeviceName(mNameView.getText().toString().trim());
		doordevice.setIp(getIP(mDeviceType));
		doordevice.setPort(mPortView.getText().toString().trim());
		doordevice.setUserName(mUserNameView.getText().toString().trim());
		doordevice.setPassWord(mPassWordView.getText().toString().trim());
		doordevice.setDeviceType(mDeviceType);
		doordevice.setSubscribe(mSubscribeValue);
		doordevice.setSoundOnly(mSoundOnlyValue);

		try {
			// the room number is shown one-based but stored zero-based
			int n = Integer.parseInt(mRoomNoName.getText().toString().trim());
			// For example, a displayed "3" is stored as "2"; text that does not parse leaves the
			// room number untouched.
			doordevice.setmRoomNo(n - 1 + "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return doordevice;
	}

	private void initData() {
		mAPPID = getPackageName();

		mType = this.getIntent().getStringExtra("type");
		// Without a "deviceType" extra the screen behaves as type 3, the address-and-port form.
		this.mDeviceType = this.getIntent().getIntExtra("deviceType", 3);
	}

	/**
	 * Types 1 and 2 get a domain suffix as the hint; every other type gets a null hint. A field
	 * holding only a suffix is cleared.
	 */
	private void setAddressHint() {
		String hint = null;
		switch (mDeviceType) {
		case 1:
			hint = QUOCK_DDNS_HINT;
			break;
		case 2:
			hint = DAHUA_DDNS_HINT;
			break;
		}
		mAddressView.setHint(hint);

		String addStr = mAddressView.getText().toString().trim();
		if (DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr)) {
			mAddressView.setText("");
		}

		final String finalHint = hint;
		mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the empty field gains focus, the suffix is inserted with the cursor at 0 so
				// the user types the host part in front of it. For type 1, typing "door1" gives
				// "door1.quickddns.com". For types without a suffix the text set is null.
				if (mAddressView.getText().toString().length() == 0 && hasFocus) {
					mAddressView.setText(finalHint);
					mAddressView.setSelection(0);
				}
			}
		});
	}

	/**
	 * Asks for camera permission and, only once it is granted, opens the scanner with request code
	 * 124. The scan comes back through the RESULT_OK branch of onActivityResult.
	 */
	public void onTDCodeClick(View view) {
		HiPermission.create(DoorDeviceDetailActivity.this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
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
				Intent openCameraIntent = new Intent(DoorDeviceDetailActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 124);
			}
		});
	}


	/**
	 * May run on a worker thread, which is why the failure alert is posted to the UI thread. The
	 * sequence of the devices table becomes mDeviceId unless it reads -1. The stored values are
	 * then saved as the previous values so that a later validate treats this record's own name and
	 * address as unchanged.
	 */
	private void insertDevice() {

		try {
			DoorDevice doordevice = createDoorDeviceByUI(true);
			DeviceManager.instance().addDevice(doordevice);
			int seq = DBHelper.instance().getSequence("devices");
			if (seq != -1) {
				mDeviceId = seq;
			}
			mPreName = doordevice.getDeviceName();
			mPreAddress = doordevice.getIp();
			mPrePort = doordevice.getPort();
			mPreUserName = doordevice.getUserName();
			mPrePassWord = doordevice.getPassWord();

		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
			AlertDialog alert = new AlertDialog.Builder(DoorDeviceDetailActivity.this)
					.setMessage(R.string.dev_insert_database_error)
					.setTitle(R.string.common_msg_title)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setResult(RESULT_CANCELED);

									// Confirming the alert leaves the screen with RESULT_CANCELED,
									// because no record could be stored.
									DoorDeviceDetailActivity.this.finish();
								}
							}).show();
			CommonUtils.setAlertButtonCenter(alert, 0);
				}
			});
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Sets each field's error to its current value so the error text is applied again after
		// the configuration change.
		this.resertError();
		super.onConfigurationChanged(newConfig);
	}

	private void resertError() {
		mNameView.setError(mNameView.getError());
		mAddressView.setError(mAddressView.getError());
		mPortView.setError(mPortView.getError());
		mUserNameView.setError(mUserNameView.getError());
		mPassWordView.setError(mPassWordView.getError());
	}

	/**
	 * initTitle runs first because it binds the title buttons and the preview and next buttons
	 * that setUIByDevType later shows or hides.
	 */
	private void getViewElement() {

		this.initTitle();

		mPortRow = findViewById(R.id.port_row);
		mSNRow = findViewById(R.id.sn_row);
		mAddressRow = findViewById(R.id.address_row);
		mNameView = (EditText) this.findViewById(R.id.device_edit_name);
		mAddressView = (EditText) this.findViewById(R.id.device_edit_address);
		mSNView = (EditText) this.findViewById(R.id.device_edit_sn);
		mPortView = (EditText) this.findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) this.findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) this.findViewById(R.id.device_edit_password);

		mUsernameRow = findViewById(R.id.username_row);
		mPasswordRow = findViewById(R.id.password_row);
		mRoomNoRow = findViewById(R.id.roomNoRow);
		mRoomNoName = (TextView)findViewById(R.id.room_no_name);

		mSubscribeImage = (ImageView)findViewById(R.id.subscribeitemimage);
		// In edit mode a tap talks to the device: on a worker thread it cancels the subscription
		// when on, or subscribes when off. The stored record and the switch change only when that
		// call succeeds. In add mode the tap only flips the flag, which is used when the device is
		// saved.
		mSubscribeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mType.equals(TYPE_EDIT)) {
					mProgressDialog = ProgressDialog.show(
							DoorDeviceDetailActivity.this,
							getString(R.string.common_msg_wait),
							getString(R.string.common_msg_connecting));
					mProgressDialog.setCancelable(false);

					mIsShowing = true;
					new Thread(){
						public void run() {
							DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
							boolean bRet = false;
							if (mSubscribeValue == 1) {
								bRet = cancleSubscribe(device);
								if (bRet) {
									// The stored record is changed only after the device accepted
									// the cancellation, so a failure leaves both the switch and
									// the record as they were.
									device.setSubscribe(0);
									DeviceManager.instance().updateDevice(device);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											enableSubscribeBtn(false);
										}
									});

									showToast(R.string.push_cancel_push);
								}
								dismissDialog();
							} else {
								bRet = subscribe(device);
								if (bRet) {
									device.setSubscribe(1);
									DeviceManager.instance().updateDevice(device);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											enableSubscribeBtn(true);
										}
									});

									showToast(R.string.push_push_success);
								}
								dismissDialog();
							}

						}
					}.start();
				} else {
					// In add mode the flag is toggled locally, e.g. 1 becomes 0, and is applied
					// later by save or test.
					mSubscribeValue = (mSubscribeValue == 1) ? 0 : 1;
					if (mSubscribeValue == 1) {
						mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
					} else {
						mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
					}
				}
			}
		});

		mSoundOnly = (ImageView)findViewById(R.id.soundOnlyImage);
		mSoundOnly.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The sound-only flag changes only in memory here; it is written by
				// createDoorDeviceByUI, testDevice or the smart-config extras.
				mSoundOnlyValue = (mSoundOnlyValue == 1) ? 0 : 1;
				if (mSoundOnlyValue == 1) {
					mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
				} else {
					mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
				}
			}
		});

		this.registerModeText = (TextView) this.findViewById(R.id.register_mode_text);
		this.deviceTypeLayout = this.findViewById(R.id.register_mode_row);
		// The registration-mode row stays hidden, although setUIByDevType still fills in its text.
		deviceTypeLayout.setVisibility(View.GONE);
	}

	private void initTitle() {
		title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		TextView title_center = (TextView) findViewById(R.id.title_center);
		String titleName = null;
		// In add mode the title comes from the device type, with types 0 and 4 sharing one label;
		// an unknown type leaves the title null. In edit mode it comes from the "name" extra.
		if (mType.equals(TYPE_ADD)) {
			switch (mDeviceType) {
			case 1:
				titleName = getString(R.string.quick_ddns);
				break;
			case 2:
				titleName = getString(R.string.dahua_ddns);
				break;
			case 3:
				titleName = getString(R.string.ip_domian);
				break;
			case 5:
				titleName = getString(R.string.dev_type_smart_cinfig);
				break;
			case 0:
			case 4:
				titleName = getString(R.string.p_to_p);
				break;
			}
		} else {
			titleName = this.getIntent().getStringExtra("name");
		}
		title_center.setText(titleName);

		title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		// The save button starts hidden.
		title_right.setVisibility(View.INVISIBLE);

		this.mPreviewBtn = this.findViewById(R.id.preview_btn);
		mPreviewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Preview runs the same checks as save and then tests the login with isGoToPreview
				// true.
				if (validate()) {
					testDevice(true);
				}
			}
		});

		this.mNextBtn = this.findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
	}

	/**
	 * Shows the serial row for types 0, 4 and 5, the address row for 1, 2 and 3, and the port row
	 * only for 3. Any other value leaves the rows as they are and sets a null label.
	 */
	private void setUIByDevType(int i) {
		String text = null;

		this.mDeviceType = i;
		switch (i) {
		case 0:
		case 4:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			text = getString(R.string.p_to_p);

			break;

		case 1:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			text = getString(R.string.quick_ddns);
			break;

		case 2:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			text = getString(R.string.dahua_ddns);
			break;

		case 3:
			mPortRow.setVisibility(View.VISIBLE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			text = getString(R.string.ip_domian);
			break;
		case 5:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			// In add mode, smart-config devices (type 5) replace preview with the next button,
			// which leads to SmartConfigActivity through onClick.
			if (mType.equals(TYPE_ADD)) {
				deviceTypeLayout.setVisibility(View.GONE);
				mPreviewBtn.setVisibility(View.GONE);
				mNextBtn.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.INVISIBLE);
			} else if (mType.equals(TYPE_EDIT)) {
				mPreviewBtn.setVisibility(View.VISIBLE);
				mNextBtn.setVisibility(View.GONE);
			}
			text = getString(R.string.dev_type_smart_cinfig);
			break;
		}
		registerModeText.setText(text);

	}

	/**
	 * Worker threads call this too. It does nothing unless a dialog is showing, and it clears
	 * mIsShowing so a later test can start.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mIsShowing = false;
		}
	}

	/**
	 * Copies the stored record into the previous-value fields and fills the form through
	 * cancelEdit. mFirstAddress keeps the stored address so that save and test can tell whether
	 * the address or serial was changed.
	 */
	private void getEdit(int id) {
		DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(id);
		mPreAddress = device.getIp();
		mPrePort = device.getPort();
		mPreUserName = device.getUserName();
		mPrePassWord = device.getPassWord();
		mPreName = device.getDeviceName();
		mDeviceType = device.getDeviceType();
		mSubscribeValue = device.getSubscribe();
		mSoundOnlyValue = device.getSoundOnly();
		roomNo = device.getmRoomNo();

		cancelEdit();
		mFirstAddress = device.getIp();
	}

	/**
	 * Fills the form from the previous values and clears any field errors. setIP writes the
	 * address into the serial field or the address field depending on mDeviceType.
	 */
	private void cancelEdit() {
		mNameView.setError(null);
		mAddressView.setError(null);
		mPortView.setError(null);
		mUserNameView.setError(null);
		mPassWordView.setError(null);
		this.setIP(mDeviceType);
		mNameView.setText(mPreName);
		mPortView.setText(mPrePort);
		mUserNameView.setText(mPreUserName);
		mPassWordView.setText(mPrePassWord);

		if ( mSubscribeValue == 1) {
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}

		if ( mSoundOnlyValue == 1) {
			mSoundOnly.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSoundOnly.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}

		// A device with a room number hides the username and password rows and shows the room
		// one-based; a stored "0" appears as "1".
		if (roomNo != null && !roomNo.equals("")) {
			mUsernameRow.setVisibility(View.GONE);
			mPasswordRow.setVisibility(View.GONE);
			mRoomNoRow.setVisibility(View.VISIBLE);
			try {
				int n = Integer.parseInt(roomNo);
				mRoomNoName.setText(n + 1 + "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Keeps the flag and the switch image in step; worker threads reach it through runOnUiThread
	 * because it touches a view.
	 */
	private void enableSubscribeBtn(boolean enabled) {
		if (enabled) {
			mSubscribeValue = 1;
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchon_n);
		} else {
			mSubscribeValue = 0;
			mSubscribeImage.setBackgroundResource(R.drawable.common_body_switchoff_n);
		}
	}

	/**
	 * Tests the form by logging in to the device on a worker thread. A new device is inserted
	 * first. An edited device has the form values applied to its loaded record, which is written
	 * only on the preview path. A failed login deletes a newly inserted record and shows the error
	 * on the UI thread.
	 */
	private void testDevice(final boolean isGoToPreview) {
		if (!mIsShowing) {
			this.mProgressDialog = ProgressDialog.show(
					this,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			this.mProgressDialog.setCancelable(false);
			mIsShowing = true;
			new Thread(){
				@Override
				public void run() {
					// Any existing login for this id is dropped before the new login attempt.
					LoginModule.instance().logOut(mDeviceId);
					final boolean add = mDeviceId == -1;
					final DoorDevice doorDevice;
					if (add) {
						insertDevice();
						doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						if (doorDevice == null) {
							dismissDialog();
							return;
						}
					} else {
						// Same address-change rule as the save button: a subscribed device whose
						// address or serial changed is refused with a toast.
						if (mAddressView.getText().toString().trim().equals(mFirstAddress)
								|| mSNView.getText().toString().trim().equals(mFirstAddress)
								|| mSubscribeValue != 1) {

							doorDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
							doorDevice.setDeviceName(mNameView.getText().toString().trim());
							doorDevice.setIp(getIP(mDeviceType));
							doorDevice.setPort(mPortView.getText().toString().trim());
							doorDevice.setUserName(mUserNameView.getText().toString().trim());
							doorDevice.setPassWord(mPassWordView.getText().toString().trim());
							doorDevice.setDeviceType(mDeviceType);
							doorDevice.setSoundOnly(mSoundOnlyValue);
							doorDevice.setmRoomNo(roomNo);

						} else {
							showToast(R.string.door_cancel_prepush);
							dismissDialog();
							return;
						}
					}

					LoginHandle lh = LoginModule.instance().getLoginHandle(doorDevice);
					// A handle of 0 from getLoginHandle marks a failed login, and errorCode then
					// selects the message.
					if (lh.handle == 0) {
						if (add) {
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
						}
						dismissDialog();
						final LoginHandle loginHandle = lh;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								switch (loginHandle.errorCode) {
									case -2147483548:
									case -2147483547:
									case -2147483531:
										// For these three codes, a remaining-attempt count from 1
										// to 5 is formatted into the message twice; any other
										// count falls back to the general error text.
										if ((loginHandle.byLeftLogTimes > 0 && loginHandle.byLeftLogTimes <= 5)) {
											String tag = String.format(getResources().getString(R.string.device_add_login_error_count), loginHandle.byLeftLogTimes, loginHandle.byLeftLogTimes);

											AlertDialog alert = new AlertDialog.Builder(DoorDeviceDetailActivity.this).setMessage(tag)
													.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface
															.OnClickListener() {

														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															arg0.dismiss();
														}
													}).setCancelable(false).show();
											CommonUtils.setAlertButtonCenter(alert, 0);
										} else {
											new AlertDialog.Builder(DoorDeviceDetailActivity.this).setMessage(ErrorHelper.getError(loginHandle.errorCode, DoorDeviceDetailActivity.this))
													.setNegativeButton(R.string.device_add_kown_tag, new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															arg0.dismiss();
														}
													}).setCancelable(false).show();
										}
										break;
									// This code gets its own dialog with the device_add_lock_tag
									// message; all other codes get a toast.
									case -2147483544:
										AlertDialog alert = new AlertDialog.Builder(DoorDeviceDetailActivity.this).setMessage(R.string.device_add_lock_tag)
												.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface arg0, int arg1) {
														arg0.dismiss();
													}
												}).setCancelable(false).show();
										CommonUtils.setAlertButtonCenter(alert, 0);
										break;
									default:
										showToast(ErrorHelper.getError(loginHandle.errorCode, DoorDeviceDetailActivity.this));
										break;
								}
							}
						});

					} else {
						if (add) {
							// Only a newly added device that is set to subscribe is subscribed
							// here; a failure deletes it and resets the id and the switch.
							if (mSubscribeValue == 1) {
								boolean bRet = subscribe(doorDevice);

								if (!bRet) {
									doorDevice.setSubscribe(0);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											enableSubscribeBtn(false);
										}
									});
									DeviceManager.instance().delDeviceById(mDeviceId);
									mDeviceId = -1;
									dismissDialog();
									return;
								}
								doorDevice.setSubscribe(1);
							}
						}
						// From here on the screen treats the device as existing, so later saves
						// update instead of insert.
						mType = TYPE_EDIT;
						LoginModule.instance().logOut(mDeviceId);

						// Preview stores the record and returns result code 100 with the id under
						// "gIds"; without preview the screen stays open.
						if (isGoToPreview) {
							DeviceManager.instance().updateDevice(doorDevice);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("gIds", mDeviceId);
							intent.putExtras(bundle);
							setResult(100, intent);
							finish();
						}

						dismissDialog();
					}
				}
			}.start();
		}
	}

	/**
	 * Variant of testDevice run after smart config returns. It does not log out first, and it does
	 * not copy the password or room number from the form. A login failure is shown only as a
	 * toast. On success it always stores the record, returns code 100 with "gIds" and finishes.
	 */
	private void testDevice2() {
		if (!mIsShowing) {
			this.mProgressDialog = ProgressDialog.show(
					this,
					getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			this.mProgressDialog.setCancelable(false);
			mIsShowing = true;
			new Thread(){
				@Override
				public void run() {
					final boolean add = mDeviceId == -1;
					final DoorDevice doorDevice;
					if (add) {
						insertDevice();
						doorDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
						if (doorDevice == null) {
							dismissDialog();
							return;
						}
					} else {
						if (mAddressView.getText().toString().trim().equals(mFirstAddress)
								|| mSNView.getText().toString().trim().equals(mFirstAddress)
								|| mSubscribeValue != 1) {

							doorDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
							doorDevice.setDeviceName(mNameView.getText().toString().trim());
							doorDevice.setIp(getIP(mDeviceType));
							doorDevice.setPort(mPortView.getText().toString().trim());
							doorDevice.setUserName(mUserNameView.getText().toString().trim());
							doorDevice.setDeviceType(mDeviceType);
							doorDevice.setSoundOnly(mSoundOnlyValue);

						} else {
							showToast(R.string.door_cancel_prepush);
							dismissDialog();
							return;
						}
					}

					LoginHandle lh = LoginModule.instance().getLoginHandle(doorDevice);
					if (lh.handle == 0) {
						if (add) {
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
						}
						showToast(ErrorHelper.getError(lh.errorCode, DoorDeviceDetailActivity.this));
						dismissDialog();
					} else {
						if (add) {
							if (mSubscribeValue == 1) {
								boolean bRet = subscribe(doorDevice);

								if (!bRet) {
									doorDevice.setSubscribe(0);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											enableSubscribeBtn(false);
										}
									});
									DeviceManager.instance().delDeviceById(mDeviceId);
									mDeviceId = -1;
									dismissDialog();
									return;
								}
								doorDevice.setSubscribe(1);
							}
						}
						mType = TYPE_EDIT;
						LoginModule.instance().logOut(mDeviceId);
						DeviceManager.instance().updateDevice(doorDevice);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("gIds", mDeviceId);
						intent.putExtras(bundle);
						setResult(100, intent);
						finish();
						dismissDialog();
					}
				}
			}.start();
		}
	}

	/**
	 * 推送订阅
	 */
	private boolean subscribe(Device device) {

		// Needs a login handle and a push register id. The login is released by device id on every
		// path after a handle was obtained. A device with a room number sends the room-specific
		// push map, and one without sends the default map.
		LoginHandle lh = LoginModule.instance().getLoginHandle(device);
		if (lh.handle == 0) {
			showToast(ErrorHelper.getError(lh.errorCode, this));
			return false;
		}

		//获取RegisterID
		String registerID = null;
		if ((registerID = PushHelper.instance().getRegisterID(this)) == null) {
			LogHelper.d("push", "获取RegisterID失败", null);
			showToast(R.string.push_subscribe_failed);
			// When no register id is available the login is released before returning false.
			LoginManager.instance().release(String.valueOf(device.getId()));
			return false;
		}

		boolean bRet = false;
		long appType = 500654080L;
		if (((DoorDevice)device).getmRoomNo() != null && !"".equals(((DoorDevice)device).getmRoomNo())) {
			bRet = PushHelper.instance().startPushAlarmCfg(
					lh.handle,
					registerID,
					mAPPID,
					appType,
					PushHelper.instance().getDoorPushMap(((DoorDevice)device).getmRoomNo()),
					device.getUid(),
					device.getDeviceName());
		} else {

			bRet = PushHelper.instance().startPushAlarmCfg(
					lh.handle,
					registerID,
					mAPPID,
					appType,
					PushHelper.instance().getDoorPushMap(),
					device.getUid(),
					device.getDeviceName());
		}

		LoginManager.instance().release(String.valueOf(device.getId()));
		if (!bRet) {
			showToast(R.string.push_push_failed);
			return false;
		}

		return true;
	}

	/**
	 * 取消订阅
	 */
	private boolean cancleSubscribe(Device device) {
		// Follows the same login, register-id and release steps as subscribe, and returns true
		// only when the device accepted the cancellation.
		LoginHandle lh = LoginModule.instance().getLoginHandle(device);
		if (lh.handle == 0) {
			showToast(ErrorHelper.getError(lh.errorCode, this));
			return false;
		}

		//获取RegisterID
		String registerID = null;
		if ((registerID = PushHelper.instance().getRegisterID(this)) == null) {
			LogHelper.d("push","获取RegisterID失败",null);
			showToast(R.string.push_subscribe_failed);
			LoginManager.instance().release(String.valueOf(device.getId()));
			return false;
		}

		// an empty push map cancels the subscription
		boolean bRet = PushHelper.instance().startPushAlarmCfg(
				lh.handle,
				registerID,
				mAPPID,
				PERIOD,
				new HashMap<>(),
				device.getUid(),device.getDeviceName());

		LoginManager.instance().release(String.valueOf(device.getId()));
		if (!bRet) {
			showToast(R.string.push_cancel_push_failed);
			return false;
		}

		return true;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, which gets an error and
	 * the focus. It returns true only when every check passes. The port field is checked for every
	 * device type, including types whose port row is hidden.
	 */
	private boolean validate() {
		boolean ifCheck = false;
		if (mNameView.getText().toString().trim().length() == 0) {
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
		} else if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
		} else if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
			mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
			mNameView.requestFocus();

		} else if (!mNameView.getText().toString().trim().equals(mPreName)
				&& DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(), 1)) {
			mNameView.setError(getString(R.string.dev_msg_dev_exsit));
			mNameView.requestFocus();
		} else if (mPortView.getText().toString().length() == 0) {
			mPortView.setError(getString(R.string.dev_msg_port_null));
			mPortView.requestFocus();
		} else {
			try {
				// Port examples: "0" and "70000" are rejected by the range test, "65535" passes,
				// and "abc" fails to parse and gets the same error.
				int port = Integer.parseInt(mPortView.getText().toString());
				if (port > PORT_MAX || port <= 0) {
					mPortView.setError(getString(R.string.dev_msg_port_invalid));
					mPortView.requestFocus();
					return ifCheck;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mPortView.setError(getString(R.string.dev_msg_port_invalid));
				mPortView.requestFocus();
				return ifCheck;
			}

			// The empty-address error goes on the serial field for types 0, 4 and 5 and on the
			// address field for the others.
			if (getIP(mDeviceType).length() == 0) {
				switch (mDeviceType) {
				case 0:
				case 4:
				case 5:
					mSNView.setError(getString(R.string.dev_msg_sn_null));
					mSNView.requestFocus();
					break;
				default:
					mAddressView.setError(getString(R.string.dev_msg_ip_null));
					mAddressView.requestFocus();
					break;
				}
			} else if ((getIP(mDeviceType).equals(mPreAddress) && mPortView.getText().toString().trim().equals(mPrePort))
					|| !DeviceManager.instance().isDevExist(getIP(mDeviceType), mPortView.getText().toString().trim(), 1)) {
				if (mUserNameView.getText().toString().trim().length() == 0) {
					mUserNameView.setError(getString(R.string.dev_msg_username_null));
					mUserNameView.requestFocus();
				} else if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim())) {
					mUserNameView.setError(getString(R.string.dev_msg_username_invalid));
					mUserNameView.requestFocus();
				} else if (!checkPasswordLen()) {
					mPassWordView.setError(getString(R.string.dev_msg_password_invalid));
					mPassWordView.requestFocus();
				} else {
					ifCheck = true;
				}
			} else {
				switch (mDeviceType) {
				case 0:
				case 4:
				case 5:
					mSNView.setError(getString(R.string.dev_msg_dev_exsit));
					mSNView.requestFocus();
					break;
				default:
					this.mAddressView.setError(this.getString(R.string.dev_msg_dev_exsit));
					this.mAddressView.requestFocus();
					break;
				}
			}
		}

		return ifCheck;
	}

	/**
	 * Shows a toast and returns false when WiFi is not connected, which blocks the smart-config
	 * flow.
	 */
	private boolean checkWIFI() {
		boolean flag = true;
		 if(!NetWorkUtility.checkWIFI(this)) {
			 showToast(R.string.smartconfig_msg_no_wifi);
			 flag = false;
		 }
		return flag;
	}

	/**
	 * Types 0, 4 and 5 write the address into the serial field and types 1 to 3 into the address
	 * field; other types write nothing.
	 */
	private void setIP(int mDeviceType) {
		switch (mDeviceType) {
		case 0:
		case 4:
		case 5:
			mSNView.setText(mPreAddress);
			break;
		case 1:
			this.mAddressView.setText(mPreAddress);
			break;
		case 2:
			this.mAddressView.setText(mPreAddress);
			break;
		case 3:
			this.mAddressView.setText(mPreAddress);
			break;
		}
	}

	/**
	 * Reads the device's address from the serial field for types 0, 4 and 5 and from the address
	 * field for types 1 to 3; other types return null.
	 */
	private String getIP(int mDeviceType) {
		String ip = null;

		switch (mDeviceType) {
		case 0:
		case 4:
		case 5:
			ip = mSNView.getText().toString().trim();
			break;
		case 1:
			ip = this.mAddressView.getText().toString().trim();
			break;
		case 2:
			ip = this.mAddressView.getText().toString().trim();
			break;
		case 3:
			ip = this.mAddressView.getText().toString().trim();
			break;
		}
		return ip;
	}

	/**
	 * Measures the trimmed password in UTF-8 and allows at most 32 bytes. For example, 11
	 * characters of three bytes each make 33 bytes and are rejected. An encoding failure also
	 * returns false.
	 */
	private boolean checkPasswordLen() {
		boolean result = false;
		try {
			byte[] psdBuffer = this.mPassWordView.getText().toString().trim().getBytes("utf-8");
			if (psdBuffer.length <= 32) {
				result = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 127 runs testDevice2 only when the result code is 101.
		boolean b = requestCode == 127 && resultCode == 101;
		b &= requestCode == 127;

		if (b) {
			testDevice2();
		} else if (requestCode == 126) {
			// Request 126 is the smart-config screen; its extras are passed on to the caller with
			// result code 200.
			if (data != null) {
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(200, intent);
				finish();
			}
		} else if (resultCode == RESULT_OK) {
			// scan result: "sn" or "sn,username,password,roomNo"
			String result = data.getExtras().getString("result");
			String[] results = result.split(",");
			// A four-part scan such as "ABC123,admin,pw,2" gives serial ABC123, username admin,
			// password pw and room "2", shown as "3". A single value is taken as the serial alone
			// and keeps the current roomNo.
			if (results != null && results.length == 4) {
				result =  results[0];
				roomNo = results[3];
			}
			// Switches the form to the serial-number layout before the scanned serial is filled
			// in.
			setUIByDevType(0);
			if (!TextUtils.isEmpty(result)) {
				mSNView.setError(null);
			}
			mSNView.setText(result);
			if (roomNo != null && !roomNo.equals("")) {
				if (results.length == 4) {
					mUsernameRow.setVisibility(View.GONE);
					mPasswordRow.setVisibility(View.GONE);
					mRoomNoRow.setVisibility(View.VISIBLE);
					mUserNameView.setText(results[1]);
					mPassWordView.setText(results[2]);
					try {
						int n = Integer.parseInt(roomNo);
						mRoomNoName.setText(n + 1 + "");
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Closes any open progress dialog before the activity goes away so its window is not left
		// attached.
		this.dismissDialog();
		super.onDestroy();
	}

	/**
	 * Pairs a device-type label with an id; toString returns the label so an adapter would display
	 * it.
	 */
	public class DeviceTypeItem {
		public String deviceType;
		public int id;

		public DeviceTypeItem(String deviceType, int id) {
			this.deviceType = deviceType;
			this.id = id;
		}

		@Override
		public String toString() {
			return deviceType;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Next checks the form and WiFi first. On API 27 and above, fine location permission must
		// be granted before the same extras go to SmartConfigActivity under request code 126.
		// Lower versions start it at once.
		case R.id.next_btn:
			if (validate()) {
				if (checkWIFI()) {
					if(Build.VERSION.SDK_INT>=27) {
						HiPermission.create(DoorDeviceDetailActivity.this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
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
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("type", 1);//Smart Config
								bundle.putString("devName", mNameView.getText().toString().trim());
								bundle.putString("devSN", getIP(mDeviceType));
								bundle.putString("devUsername", mUserNameView.getText().toString().trim());
								bundle.putString("devPassword", mPassWordView.getText().toString().trim());
								bundle.putInt("devSubscribe", mSubscribeValue);
								bundle.putInt("devSoundOnly", mSoundOnlyValue);
								// roomNo is sent as the zero-based text, not the one-based number
								// shown on screen.
								bundle.putString("devRoomNo", roomNo);
								intent.putExtras(bundle);
								intent.setClass(DoorDeviceDetailActivity.this, SmartConfigActivity.class);
								DoorDeviceDetailActivity.this.startActivityForResult(intent, 126);
								DoorDeviceDetailActivity.this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
							}
						});
					}else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("type", 1);//Smart Config
						bundle.putString("devName", mNameView.getText().toString().trim());
						bundle.putString("devSN", getIP(mDeviceType));
						bundle.putString("devUsername", mUserNameView.getText().toString().trim());
						bundle.putString("devPassword", mPassWordView.getText().toString().trim());
						bundle.putInt("devSubscribe", mSubscribeValue);
						bundle.putInt("devSoundOnly", mSoundOnlyValue);
						bundle.putString("devRoomNo", roomNo);
						intent.putExtras(bundle);
						intent.setClass(DoorDeviceDetailActivity.this, SmartConfigActivity.class);
						startActivityForResult(intent, 126);
						overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
					}
				}
			}
			break;
		}
	}

}
