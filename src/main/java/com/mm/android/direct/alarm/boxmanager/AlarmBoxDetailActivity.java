/*
 * Provides the screen for adding or editing an alarm box record. It fills the name, serial, user
 * name and password fields from intent extras or the stored device, checks them, and then either
 * saves, logs in to preview, or passes them to a Wi-Fi setup screen. The save and alarm-switch
 * paths run on worker threads that log in through LoginModule, subscribe or unsubscribe alarm push
 * through PushHelper, and store the resulting alarm flag on the record held by DeviceManager.
 * mDeviceId, mPreBoxName and mPreSn are shared by these paths: adding a record sets them, and the
 * duplicate and push-change checks compare against them. Results from the scanner (request 124)
 * and from Wi-Fi setup (request 126) come back through onActivityResult.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.CommonUtils;
import com.mm.logic.utility.NetWorkUtility;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One onClick method serves the save icon, the alarm switch, the preview button and the next
 * button. The back icon has its own listener.
 */
public class AlarmBoxDetailActivity extends BaseActivity implements OnClickListener
{
    ImageView mTitleLeft;
    
    ImageView mTitleRight;
    
    ImageView mAlarmSwitch;
    
    EditText mBoxName;
    
    EditText mSN;
    
    EditText mUserName;
    
    EditText mPassword;
    
    TextView mTitleCenter;
    
    ImageView mQRView;
    
    /**
     * Holds the "action" extra, which defaults to EDIT_ACTION. EDIT_ACTION loads the stored record
     * into the fields. The value 1 starts a new record with default values.
     */
    int mAction;
    
    /**
     * Holds the name the record had before this screen changed it. validate skips the
     * duplicate-name check when the typed name equals it, and the push logic treats a different
     * name as a reason to subscribe again.
     */
    String mPreBoxName;
    
    /**
     * Holds the serial the record had before this screen changed it. It plays the same role as
     * mPreBoxName for the duplicate-serial check and the push-change check.
     */
    String mPreSn;
    
    RelativeLayout mNextLayout;
    
    RelativeLayout mPreviewLayout;
    
    /**
     * Holds the id of the record being worked on, where -1 means nothing is stored yet. Adding a
     * record sets it, deleting a record after a failed login resets it to -1, and a Wi-Fi setup
     * result can replace it.
     */
    int mDeviceId;
    
    /**
     * Holds the "type" extra, which defaults to -1. It picks the title and the visible bottom
     * button, and it decides whether getIP reads the serial field.
     */
    int mType;
    
    RelativeLayout mSNLayout;
    
    /**
     * Identifies this app in every push subscription and unsubscription. onCreate builds it from
     * the package name.
     */
    private String mAppID;
    
    /**
     * Set only in edit mode, from the stored record that fills the fields.
     */
    AlarmBoxDevice mAlarmBoxDevice;
    
    /**
     * Holds the "id" extra, which defaults to -1. Nothing changes it after initView, so the edit
     * paths and the switch handler always reload this original record, even after mDeviceId
     * changes.
     */
    int mEditDeviceId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_edit);
        initView();
        // Dots are replaced so the id is one token. For example, package a.b.c gives the app id
        // a_b_c_alarmbox.
        String packageName = getPackageName().replace(".", "_");
        mAppID = packageName + "_alarmbox";
    }
    
    private void initView()
    {
        mQRView = (ImageView)findViewById(R.id.pic_scan);
        mSNLayout = (RelativeLayout)findViewById(R.id.alarmbox_serial_row);
        mAlarmSwitch = (ImageView)findViewById(R.id.alarmbox_check);
        mBoxName = (EditText)findViewById(R.id.alarmbox_edit_name);
        mSN = (EditText)findViewById(R.id.alarmbox_edit_serial);
        mUserName = (EditText)findViewById(R.id.alarmbox_edit_user_name);
        mPassword = (EditText)findViewById(R.id.alarmbox_edit_password);
        mPreviewLayout = (RelativeLayout)findViewById(R.id.preview_btn);
        mNextLayout = (RelativeLayout)findViewById(R.id.next_btn);
        mNextLayout.setOnClickListener(this);
        mPreviewLayout.setOnClickListener(this);
        mAlarmSwitch.setOnClickListener(this);
        // initTitle has to run after mPreviewLayout and mNextLayout are looked up, because
        // getDeviceTypeString sets their visibility.
        initTitle();
        mAction = getIntent().getIntExtra("action", AlarmBoxHelper.EDIT_ACTION);
        mEditDeviceId = getIntent().getIntExtra("id", -1);
        // mDeviceId starts equal to the edit id but may change later, while mEditDeviceId keeps
        // the original value.
        mDeviceId = mEditDeviceId;
        customView(mAction);
        // This runs after customView, so the caret lands at the end of the name that was just
        // filled in.
        initCursorLocation();
    }
    
    private void initTitle()
    {
        
        mTitleLeft = (ImageView)findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        mTitleLeft.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        mTitleRight = (ImageView)findViewById(R.id.title_right_image);
        mTitleRight.setBackgroundResource(R.drawable.title_save_btn);
        // The save icon starts hidden, but its click is still routed to the save case in onClick.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setOnClickListener(this);
        
        mTitleCenter = (TextView)findViewById(R.id.title_center);
        
        String titleName = getIntent().getStringExtra("name");
        mType = getIntent().getIntExtra("type", -1);
        
        // Without a "name" extra, the title comes from the device type, which also decides which
        // bottom button shows. With a name, both buttons keep the visibility set in the layout.
        if (titleName == null)
        {
            mTitleCenter.setText(getDeviceTypeString(mType));
        }
        else
        {
            mTitleCenter.setText(titleName);
        }
        
    }
    
    /**
     * Returns the title for type 0, which shows the preview button, or for type 5, which shows the
     * next button. For any other type it returns an empty string and leaves every view unchanged.
     */
    private String getDeviceTypeString(int device_type)
    {
        String titleString = "";
        
        switch (device_type)
        {
            case 0:
                titleString = getString(R.string.dev_add_device);
                mPreviewLayout.setVisibility(View.VISIBLE);
                mNextLayout.setVisibility(View.GONE);
                break;
            case 5:
                titleString = getString(R.string.dev_type_smart_cinfig);
                mPreviewLayout.setVisibility(View.GONE);
                mNextLayout.setVisibility(View.VISIBLE);
                mTitleRight.setVisibility(View.INVISIBLE);
                break;
            
        }
        
        return titleString;
    }
    
    private void customView(int action)
    {
        switch (action)
        {
            // edit an existing box
            case AlarmBoxHelper.EDIT_ACTION:
            {
                // The record is looked up by mEditDeviceId and must already exist, because each
                // getter below is called on it directly.
                mAlarmBoxDevice = getAlarmBoxById(mEditDeviceId);
                mBoxName.setText(mAlarmBoxDevice.getDeviceName());
                // The serial number is kept in the record's ip field, so it is shown in the serial
                // box.
                mSN.setText(mAlarmBoxDevice.getIp());
                mUserName.setText(mAlarmBoxDevice.getUserName());
                mPassword.setText(mAlarmBoxDevice.getPassWord());
                // The baseline name and serial come from the "name" and "sn" extras, not from the
                // stored record. Later checks compare the typed values against these extras.
                mPreBoxName = getIntent().getStringExtra("name");
                mPreSn = getIntent().getStringExtra("sn");
                // The switch shows the stored alarm flag. In edit mode, tapping it later changes
                // the device's push subscription at once.
                mAlarmSwitch.setSelected(mAlarmBoxDevice.isAlarm());
                break;
            }
            // add a new box
            case 1:
            {
                // A new box starts with the user name admin and the alarm switch on.
                mUserName.setText("admin");
                mAlarmSwitch.setSelected(true);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Puts the caret at the end of each field's trimmed text when that field gains focus. For
     * example, "abc " gives position 3, which sits before the trailing space.
     */
    private void initCursorLocation()
    {
        mBoxName.setSelection(mBoxName.getText().toString().trim().length());
        mBoxName.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocuse)
            {
                if (hasFocuse)
                {
                    mBoxName.setSelection(mBoxName.getText().toString().trim().length());
                }
                
            }
        });
        
        mSN.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocuse)
            {
                if (hasFocuse)
                {
                    mSN.setSelection(mSN.getText().toString().trim().length());
                }
                
            }
        });
        
        mUserName.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocuse)
            {
                if (hasFocuse)
                {
                    mUserName.setSelection(mUserName.getText().toString().trim().length());
                }
                
            }
        });
        
        mPassword.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            
            @Override
            public void onFocusChange(View v, boolean hasFocuse)
            {
                if (hasFocuse)
                {
                    mPassword.setSelection(mPassword.getText().toString().trim().length());
                }
                
            }
        });
        
    }
    
    private AlarmBoxDevice getAlarmBoxById(int id)
    {
        // The cast assumes the id belongs to an AlarmBoxDevice. A record of another kind would
        // throw ClassCastException here.
        AlarmBoxDevice device = (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(id);
        return device;
    }
    
    /**
     * It is public and takes a View, which is the signature Android requires for a layout onClick
     * handler. The scanner's result returns here as request 124.
     */
    public void onTDCodeClick(View view)
    {
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(openCameraIntent, 124);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        
        super.onDestroy();
    }
    
    /**
     * Checks the fields in order and stops at the first failure, which gets an error and the
     * focus. Returns true only when every check passes.
     */
    private boolean validate()
    {
        boolean result = false;
        if (mBoxName.getText().toString().trim().length() == 0)
        {
            mBoxName.setError(getString(R.string.dev_msg_name_null));
            mBoxName.requestFocus();
        }
        else if (!UIUtility.stringFilter(mBoxName.getText().toString().trim()))
        {
            mBoxName.setError(getString(R.string.common_name_invalid));
            mBoxName.requestFocus();
        }
        else if (mBoxName.getText().toString().trim().length() > 80)
        {
            mBoxName.setError(getString(R.string.remote_chn_chn_name_too_long));
            mBoxName.requestFocus();
        }
        else if (!mBoxName.getText().toString().trim().equals(mPreBoxName)
            && DeviceManager.instance().isNameExist(mBoxName.getText().toString().trim(), 2))
        {
            mBoxName.setError(getString(R.string.dev_msg_dev_exsit));
            mBoxName.requestFocus();
        }
        else if (getIP(mType).length() == 0)
        {
            mSN.setError(getString(R.string.dev_msg_sn_null));
            mSN.requestFocus();
        }
        else if (!getIP(mType).equals(mPreSn)
            && DeviceManager.instance().isDevExist(getIP(mType), "0", 2))
        {
            mSN.setError(getString(R.string.dev_msg_dev_exsit));
            mSN.requestFocus();
        }
        else if (mUserName.getText().toString().trim().length() == 0)
        {
            mUserName.setError(getString(R.string.dev_msg_username_null));
            mUserName.requestFocus();
        }
        else if (!UIUtility.stringFilter(mUserName.getText().toString().trim()))
        {
            mUserName.setError(getString(R.string.dev_msg_username_invalid));
            mUserName.requestFocus();
        }
        else if (!checkPasswordLen())
        {
            mPassword.setError(getString(R.string.dev_msg_password_invalid));
            mPassword.requestFocus();
        }
        else
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Shows a toast and returns false when the phone is not on Wi-Fi. The result variable only
     * carries the true case.
     */
    private boolean checkWIFI()
    {
        boolean result = true;
        if (!NetWorkUtility.checkWIFI(this))
        {
            showToast(R.string.smartconfig_msg_no_wifi);
            return false;
        }
        
        return result;
        
    }
    
    /**
     * The limit counts UTF-8 bytes, not characters. Thirty-two ASCII characters (32 bytes) pass,
     * but eleven three-byte characters (33 bytes) fail. If the encoding lookup throws, the method
     * returns false.
     */
    private boolean checkPasswordLen()
    {
        boolean result = false;
        try
        {
            byte[] psdBuffer = mPassword.getText().toString().trim().getBytes("utf-8");
            if (psdBuffer.length <= 32)
            {
                result = true;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        
        return result;
        
    }
    
    @Override
    public void onClick(View view)
    {
        
        switch (view.getId())
        {
            case R.id.title_right_image:
            {
                // The analytics event is recorded before validation, so failed save attempts are
                // counted too.
                FlurryAgent.onEvent("dmss:alarmboxdevicemanager_save");
                if (validate())
                {
                    showProgressDialog(getString(R.string.common_msg_wait), false);
                    // The work runs on a worker thread because startPush can log in and call the
                    // push service over the network.
                    new Thread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            // Passes the switch state to startPush. On success the session is
                            // logged out, an update broadcast is sent, RESULT_OK is set and the
                            // screen closes. On failure only the progress dialog is hidden.
                            if (startPush(mAlarmSwitch.isSelected()))
                            {
                                LoginModule.instance().logOut(mDeviceId);
                                AlarmBoxHelper.sendUpdateBoxMsg(getBaseContext());
                                hindProgressDialog();
                                setResult(RESULT_OK);
                                finish();
                            }
                            else
                            {
                                hindProgressDialog();
                            }
                            
                        }
                    }).start();
                }
                break;
            }
            case R.id.alarmbox_check:
            {
                // In edit mode a tap takes effect on the device at once. The code logs in with the
                // stored record for mEditDeviceId, not the typed fields, then unsubscribes if the
                // switch is on or subscribes if it is off.
                if (mAction == AlarmBoxHelper.EDIT_ACTION)
                {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    new Thread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            final AlarmBoxDevice device =
                                (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(mEditDeviceId);
                            final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                            boolean state = false;
                            // A handle of 0 means the login failed. The error code becomes a toast
                            // and the switch stays as it was.
                            if (loginHandle.handle == 0)
                            {
                                showToast(ErrorHelper.getError(loginHandle.errorCode, AlarmBoxDetailActivity.this));
                                hindProgressDialog();
                                return;
                            }
                            if (mAlarmSwitch.isSelected())
                            {
                                state = stopPush(device, loginHandle.handle);
                            }
                            else
                            {
                                state = startPush(device, loginHandle.handle);
                            }
                            // The switch flips only after the push call succeeds. The flip is
                            // posted to the UI thread because views must not be touched from this
                            // worker thread.
                            if (state)
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hindProgressDialog();
                                        mAlarmSwitch.setSelected(!mAlarmSwitch.isSelected());
                                    }
                                });
                            }
                            else
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        hindProgressDialog();
                                    }
                                });
                            }
                            
                        }
                    }).start();
                }
                else
                {
                    // In add mode only the switch state flips. The save, preview or next flow
                    // applies it later.
                    mAlarmSwitch.setSelected(mAlarmSwitch.isSelected() ? false : true);
                }
                break;
            }
            
            case R.id.preview_btn:
            {
                // Preview logs in with the typed values and, on success, opens the alarm page.
                if (validate())
                {
                    
                    login();
                    
                }
                break;
            }
            case R.id.next_btn:
            {
                if (validate())
                {
                    // Wi-Fi setup gets the typed values and the switch state with record type 2.
                    // It replies under request 126, which onActivityResult handles.
                    if (checkWIFI())
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 2);
                        bundle.putString("devSN", getIP(mType));
                        bundle.putString("devName", mBoxName.getText().toString().trim());
                        bundle.putString("devUsername", mUserName.getText().toString().trim());
                        bundle.putString("devPassword", mPassword.getText().toString().trim());
                        bundle.putBoolean("alarmBoxAlarmEnable", mAlarmSwitch.isSelected());
                        intent.putExtras(bundle);
                        intent.setClass(this, SmartConfigActivity.class);
                        startActivityForResult(intent, 126);
                        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                    }
                }
                break;
            }
            
            default:
                break;
        }
        
    }
    
    /**
     * Runs the preview flow on a worker thread. It logs in with the typed values, stores alarm
     * parts, sets the device clock, renews push if needed, then opens the alarm page.
     */
    private void login()
    {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread()
        {
            public void run()
            {
                
                // Ends any session open for this id, so the login below uses the current values.
                LoginModule.instance().logOut(mDeviceId);
                AlarmBoxDevice tempDevice = null;
                boolean add = false;
                // -1 means no record is stored yet. addOrUpdateAlarmBox(false) writes one and, for
                // a new serial, sets mDeviceId, mPreBoxName and mPreSn. The record is then read
                // back by id.
                if (mDeviceId == -1)
                {
                    add = true;
                    addOrUpdateAlarmBox(false);
                    tempDevice = (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                }
                else
                {
                    // These fields are changed on the fetched object. It is written to the store
                    // after a successful login.
                    tempDevice = (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(mDeviceId);
                    tempDevice.setDeviceName(mBoxName.getText().toString().trim());
                    tempDevice.setIp(getIP(mType));
                    tempDevice.setUserName(mUserName.getText().toString().trim());
                    tempDevice.setPassWord(mPassword.getText().toString().trim());
                    tempDevice.setDeviceType(mType);
                }
                
                final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
                if (loginHandle.handle == 0)
                {
                    // A record written only for this attempt is deleted, and mDeviceId goes back
                    // to -1 so a retry adds the record again.
                    if (add)
                    {
                        DeviceManager.instance().delDeviceById(mDeviceId);
                        mDeviceId = -1;
                        
                    }
                    // The dialogs have to be built on the UI thread, so the error handling is
                    // posted there.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlertDialog dialog = null;
                            switch (loginHandle.errorCode)
                            {
                                // wrong credentials
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                    // The remaining-attempts message is used only when 1 to 5
                                    // attempts are left. For example, 3 fills both format
                                    // arguments with 3. Zero, or more than 5, falls back to the
                                    // generic error text.
                                    if (loginHandle.byLeftLogTimes > 0 && loginHandle.byLeftLogTimes <= 5)
                                    {
                                        String tag =
                                            String.format(getResources().getString(R.string.device_add_login_error_count),
                                                loginHandle.byLeftLogTimes,
                                                loginHandle.byLeftLogTimes);
                                        dialog =
                                            new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(tag)
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int which)
                                                        {
                                                            dialogInterface.dismiss();
                                                        }
                                                    })
                                                .setCancelable(false)
                                                .show();
                                        
                                    }
                                    else
                                    {
                                        dialog =
                                            new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(ErrorHelper.getError(loginHandle.errorCode,
                                                AlarmBoxDetailActivity.this))
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int which)
                                                        {
                                                            dialogInterface.dismiss();
                                                        }
                                                    })
                                                .setCancelable(false)
                                                .show();
                                    }
                                    // Centers the dialog's single button.
                                    CommonUtils.setAlertButtonCenter(dialog, 0);
                                    break;
                                // account locked
                                case -2147483544:
                                    dialog =
                                        new AlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(R.string.device_add_lock_tag)
                                            .setNegativeButton(R.string.common_cancel,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int which)
                                                    {
                                                        dialogInterface.dismiss();
                                                    }
                                                })
                                            .setCancelable(false)
                                            .show();
                                    CommonUtils.setAlertButtonCenter(dialog, 0);
                                    break;
                                default:
                                    showToast(ErrorHelper.getError(loginHandle.errorCode, AlarmBoxDetailActivity.this));
                                    break;
                            }
                            
                        }
                    });
                    hindProgressDialog();
                }
                else
                {
                    // After a successful login, the box's alarm parts are fetched with the open
                    // handle. They are stored only when the list is non-empty.
                    ArrayList<AlarmPart> list = AlarmBoxHelper.getAlarmPartList(AlarmBoxDetailActivity.this, loginHandle, tempDevice);
                    if (list != null && list.size() > 0)
                    {
                        AlarmPartManager.instance().insertAlarmPartList(list);
                    }
                    
                    // Sets the device's NTP time zone before the update broadcast and the push
                    // step.
                    configNTP(loginHandle);
                    AlarmBoxHelper.sendUpdateBoxMsg(getBaseContext());
                    // The push subscription is renewed only when the switch is on, and the stored
                    // record is not alarming or the SN or name differs from mPreSn or mPreBoxName.
                    // On an add, those two were just set by addOrUpdateAlarmBox. On an edit, they
                    // come from the "sn" and "name" extras.
                    if (mAlarmSwitch.isSelected() && (!DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()
                        || !mPreSn.equals(getIP(mType))
                        || !mBoxName.getText().toString().trim().equals(mPreBoxName)))
                    {
                        // This overload stores the alarm flag on tempDevice itself. If it fails,
                        // the alarm page is not opened and the user stays on this screen.
                        if (startPush(tempDevice, loginHandle.handle))
                        {
                            hindProgressDialog();
                            gotoAlarmboxPage();
                        }
                        else
                        {
                            hindProgressDialog();
                        }
                    }
                    else
                    {
                        // When push needs no change, this line saves the edits made on tempDevice.
                        DeviceManager.instance().updateDevice(tempDevice);
                        hindProgressDialog();
                        gotoAlarmboxPage();
                    }
                }
            };
        }.start();
    }
    
    /**
     * Reads the device's NTP config, enables it, sets the time zone from the phone and writes it
     * back. Only those two fields change, so a failed read skips the write. Failures are only
     * logged with the SDK's last error and are not shown to the user.
     */
    private void configNTP(LoginHandle loginHandle)
    {
        
        CFG_NTP_INFO stCfgs = new CFG_NTP_INFO();
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID = -1;
        inParams.nStrCommand = "NTP";
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        outParams.outData = stCfgs;
        boolean ret = ConfigManager.instance().getNewDevConfig(loginHandle.handle, inParams, outParams);
        if (ret)
        {
            stCfgs.bEnable = true;
            stCfgs.emTimeZoneType = getTimeZoneType();
            IN_SetNewDevConfig inParams2 = new IN_SetNewDevConfig();
            inParams2.nChannelID = -1;
            inParams2.nCommand = "NTP";
            inParams2.nCommandObject = stCfgs;
            OUT_SetNewDevConfig outParams2 = new OUT_SetNewDevConfig();
            ret = ConfigManager.instance().setNewDevConfig(loginHandle.handle, inParams2, outParams2);
            
            if (ret)
            {
                Log.i("info", "ntp ok");
            }
            else
            {
                Log.i("info", "error2:" + INetSDK.GetLastError());
            }
            
        }
        else
        {
            Log.i("info", "error1:" + INetSDK.GetLastError());
        }
    }
    
    // Maps the local raw UTC offset (in seconds) to the device's NTP time zone index
    private int getTimeZoneType()
    {
        // Offsets that are not in the table leave -1.
        int type = -1;
        
        // getRawOffset is in milliseconds and ignores daylight saving. UTC+8 gives 28800000 / 1000
        // = 28800, which maps to 13, and UTC+5:30 gives 19800, which maps to 8. West of UTC the
        // indexes run 20 to 32, east they run 1 to 19, and UTC is 0.
        switch (TimeZone.getDefault().getRawOffset() / 1000)
        {
            case -43200:
                type = 32;
                break;
            case -39600:
                type = 31;
                break;
            case -36000:
                type = 30;
                break;
            case -32400:
                type = 29;
                break;
            case -28800:
                type = 28;
                break;
            case -25200:
                type = 27;
                break;
            case -21600:
                type = 26;
                break;
            case -18000:
                type = 25;
                break;
            case -14400:
                type = 24;
                break;
            case -12600:
                type = 23;
                break;
            case -10800:
                type = 22;
                break;
            case -7200:
                type = 21;
                break;
            case -3600:
                type = 20;
                break;
            case 0:
                type = 0;
                break;
            case 3600:
                type = 1;
                break;
            case 7200:
                type = 2;
                break;
            case 10800:
                type = 3;
                break;
            case 12600:
                type = 4;
                break;
            case 14400:
                type = 5;
                break;
            case 16200:
                type = 6;
                break;
            case 18000:
                type = 7;
                break;
            case 19800:
                type = 8;
                break;
            case 20700:
                type = 9;
                break;
            case 21600:
                type = 10;
                break;
            case 23400:
                type = 11;
                break;
            case 25200:
                type = 12;
                break;
            case 28800:
                type = 13;
                break;
            case 32400:
                type = 14;
                break;
            case 34200:
                type = 15;
                break;
            case 36000:
                type = 16;
                break;
            case 39600:
                type = 17;
                break;
            case 43200:
                type = 18;
                break;
            case 46800:
                type = 19;
                break;
            
            default:
                break;
        }
        
        return type;
    }
    
    /**
     * Returns the trimmed serial text for types 0, 4 and 5. For any other type it returns null.
     */
    private String getIP(int device_type)
    {
        String ip = null;
        switch (device_type)
        {
            case 0:
                ip = mSN.getText().toString().trim();
                break;
            case 4:
                ip = mSN.getText().toString().trim();
                break;
            case 5:
                ip = mSN.getText().toString().trim();
                break;
        }
        return ip;
    }
    
    /**
     * With update true, the record for mEditDeviceId is rewritten from the fields. With update
     * false, a new record with a random UUID is built. If a record with the same serial, port and
     * type exists and getDeviceBySN finds it, the new object takes that record's id and overwrites
     * it. Otherwise the new object is inserted.
     */
    private Device addOrUpdateAlarmBox(boolean update)
    {
        
        AlarmBoxDevice device = null;
        if (update)
        {
            device = (AlarmBoxDevice)DeviceManager.instance().getDeviceByID(mEditDeviceId);
        }
        else
        {
            device = new AlarmBoxDevice();
            UUID uid = UUID.randomUUID();
            device.setUid(uid.toString().trim());
        }
        // Type 2 is the same record type that validate uses in its name and serial duplicate
        // checks.
        device.setType(2);
        device.setDeviceName(mBoxName.getText().toString().trim());
        // Reads the serial field directly rather than through getIP, so the value does not depend
        // on mType.
        device.setIp(mSN.getText().toString().trim());
        device.setDeviceType(mType);
        device.setUserName(mUserName.getText().toString().trim());
        device.setPassWord(mPassword.getText().toString().trim());
        if (update)
        {
            DeviceManager.instance().updateDevice(device);
        }
        else
        {
            if (DeviceManager.instance().isDevExist(device.getIp(), device.getPort(), device.getType()))
            {
                Device tempDevice = DeviceManager.instance().getDeviceBySN(device.getIp());
                if (tempDevice != null)
                {
                    device.setId(tempDevice.getId());
                    DeviceManager.instance().updateDevice(device);
                }
            }
            else
            {
                DeviceManager.instance().addDevice(device);
                // The new id is read from the devices table's sequence right after the insert.
                // Another insert in between would give the wrong id.
                mDeviceId = DBHelper.instance().getSequence("devices");
                device.setId(mDeviceId);
            }
            // Only the add path resets the baseline to the saved values. Later change checks in
            // login therefore compare the fields against what was just stored.
            mPreBoxName = device.getDeviceName();
            mPreSn = device.getIp();
            
        }
        
        return device;
    }
    
    /**
     * With the switch on, the fields are saved and the device is subscribed to push. With it off,
     * the fields are saved with the alarm flag cleared. Returns whether the step succeeded.
     */
    private boolean startPush(final boolean isOpened)
    {
        boolean result = false;
        
        if (isOpened)
        {
            
            // If an edited record is already alarming and its serial and name are unchanged, the
            // fields are saved with the alarm flag set and the push service is not contacted.
            if (mAction == AlarmBoxHelper.EDIT_ACTION && DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()
                && mPreSn.equals(getIP(mType)) && mBoxName.getText().toString().trim().equals(mPreBoxName))
            {
                boolean isEdit = mAction == AlarmBoxHelper.EDIT_ACTION ? true : false;
                Device device = addOrUpdateAlarmBox(isEdit);
                device.setAlarm(true);
                DeviceManager.instance().updateDevice(device);
                result = true;
            }
            else
            {
                
                // Without a push register id nothing is saved. The user sees a toast and the
                // method returns false.
                final String registerId = PushHelper.instance().getRegisterID(this);
                if (null == registerId)
                {
                    LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
                    showToast(R.string.push_subscribe_failed);
                    result = false;
                }
                else
                {
                    
                    boolean isEdit = mAction == AlarmBoxHelper.EDIT_ACTION ? true : false;
                    // The record is saved before the login, so a new box has an id and stored
                    // values to log in with.
                    Device device = addOrUpdateAlarmBox(isEdit);
                    Log.i("push", "start login");
                    long handle = 0;
                    LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
                    if (loginHandle.handle == 0)
                    {
                        // A record created in this call is deleted when the login fails, and
                        // mDeviceId goes back to -1.
                        if (!isEdit)
                        {
                            DeviceManager.instance().delDeviceById(mDeviceId);
                            mDeviceId = -1;
                        }
                        showToast(ErrorHelper.getError(loginHandle.errorCode, this));
                        result = false;
                    }
                    else
                    {
                        Log.i("push", "start push");
                        handle = loginHandle.handle;
                        HashMap<String, ArrayList<Integer>> pushMap = AlarmBoxHelper.getPushMap();
                        final long type = 500654080L;
                        boolean isSuccess =
                            PushHelper.instance().startPushAlarmCfg(handle,
                                registerId,
                                mAppID,
                                type,
                                pushMap,
                                device.getUid(),
                                device.getDeviceName());
                        // The record stores the outcome of the subscription either way, so its
                        // alarm flag reflects the push state.
                        if (isSuccess)
                        {
                            device.setAlarm(true);
                            DeviceManager.instance().updateDevice(device);
                            // After a successful subscription the session entry for this id is
                            // released.
                            LoginManager.instance().release(String.valueOf(mDeviceId));
                            result = true;
                        }
                        else
                        {
                            device.setAlarm(false);
                            DeviceManager.instance().updateDevice(device);
                            showToast(R.string.push_push_failed);
                            result = false;
                            
                        }
                    }
                }
                
            }
            
        }
        else
        {
            // With the switch off, the fields are saved with the alarm flag cleared. This branch
            // makes no call to the push service.
            Device device = addOrUpdateAlarmBox(mAction == AlarmBoxHelper.EDIT_ACTION);
            device.setAlarm(false);
            DeviceManager.instance().updateDevice(device);
            result = true;
        }
        return result;
    }
    
    /**
     * Subscribes with a handle that is already open. Unlike the boolean overload, it neither saves
     * the typed fields nor logs in. It stores the outcome as the alarm flag on the given device
     * and releases no session.
     */
    public boolean startPush(AlarmBoxDevice device, long handle)
    {
        boolean result = false;
        
        final String registerId = PushHelper.instance().getRegisterID(this);
        if (null == registerId)
        {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showToast(R.string.push_subscribe_failed);
            result = false;
        }
        else
        {
            Log.i("push", "start push");
            HashMap<String, ArrayList<Integer>> pushMap = AlarmBoxHelper.getPushMap();
            final long type = 500654080L;
            boolean isSuccess =
                PushHelper.instance().startPushAlarmCfg(handle,
                    registerId,
                    mAppID,
                    type,
                    pushMap,
                    device.getUid(),
                    device.getDeviceName());
            if (isSuccess)
            {
                device.setAlarm(true);
                DeviceManager.instance().updateDevice(device);
                result = true;
            }
            else
            {
                device.setAlarm(false);
                DeviceManager.instance().updateDevice(device);
                showToast(R.string.push_push_failed);
                result = false;
                
            }
        }
        return result;
    }
    
    /**
     * Unsubscribes the device with an open handle and the same app id and register id that were
     * used to subscribe. Returns true only when the push call succeeds.
     */
    public boolean stopPush(AlarmBoxDevice device, long handle)
    {
        boolean result = false;
        
        final String registerId = PushHelper.instance().getRegisterID(this);
        if (null == registerId)
        {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            showToast(R.string.push_subscribe_failed);
            result = false;
        }
        else
        {
            // an empty push map unsubscribes all alarm types
            boolean bRet =
                PushHelper.instance()
                    .startPushAlarmCfg(handle,
                        registerId,
                        mAppID,
                        1000L,
                        new HashMap<String, ArrayList<Integer>>(),
                        device.getUid(),
                        device.getDeviceName());
            // The session entry is released whether or not the unsubscribe worked. The alarm flag
            // is cleared only on success, so after a failure the record stays marked as alarming.
            LoginManager.instance().release(String.valueOf(device.getId()));
            if (!bRet)
            {
                showToast(R.string.push_cancel_push_failed);
                result = false;
            }
            else
            {
                device.setAlarm(false);
                DeviceManager.instance().updateDevice(device);
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Opens the alarm page for mDeviceId in a new task. Callers set mDeviceId first, so box_id
     * names the record just saved.
     */
    private void gotoAlarmboxPage()
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("box_id", mDeviceId);
        intent.putExtras(bundle);
        intent.setClass(this, AlarmActivity.class);
        startActivity(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A Wi-Fi setup result of 101 carries the new device id. The alarm page for that id opens
        // and this screen closes.
        if (requestCode == 126
            && resultCode == 101)
        {
            mDeviceId = data.getIntExtra("deviceId", -1);
            gotoAlarmboxPage();
            finish();
        }
        else if (requestCode == 126 && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("deviceId"))
            {
                mDeviceId = data.getIntExtra("deviceId", -1);
            }
        }
        // The scanned text is normalized by customSn. A non-empty result clears the serial field's
        // error, and the field is set to the result even when it is empty.
        if (resultCode == RESULT_OK && requestCode == 124)
        {
            String sn = data.getExtras().getString("result");
            sn = AlarmBoxHelper.customSn(sn);
            if (!TextUtils.isEmpty(sn))
            {
                mSN.setError(null);
            }
            mSN.setText(sn);
        }
    }
}
