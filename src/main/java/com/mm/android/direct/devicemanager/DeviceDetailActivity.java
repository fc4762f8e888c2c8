/*
 * Edits or adds one device record for the device manager screens: name, address or serial number,
 * port, user name, password, and the stream used for live preview and for playback. onCreate reads
 * the intent ("type" add or edit, "deviceType", an optional id) and builds the views. In edit mode
 * it loads the stored values into the fields. Each action runs validate first. Save writes through
 * DeviceManager for local records, or through DeviceDao when an account login is active and the
 * type uses a serial number; DeviceDao records are addressed here with ids offset by 1000000. The
 * test and preview paths log into the device on a worker thread, then refresh channel names, the
 * channel count and the per-channel VTO flags. A preview returns result code 101 with a "gIds"
 * channel list. mDeviceId, mType, the mPre* snapshot, mChannelCount, mVTOList and mHasVTO are
 * shared between the UI thread and those workers.
 */
package com.mm.android.direct.devicemanager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.wheel.CmobListSingleChoiceDialog;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.remotedevice.QuerySDCardStateTask;
import com.mm.buss.remotedevice.RemoteDeviceModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.params.RemoteDeviceInfo;
import com.mm.logic.utility.NetWorkUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Acts as the click listener for the next button and the SD card row, and as the callback target
 * of QuerySDCardStateTask, whose result arrives in onQuerySDCardResult.
 */
public class DeviceDetailActivity extends BaseActivity implements OnClickListener, QuerySDCardStateTask.OnQuerySDCardListener {
    /**
     * Inclusive upper bound for the port; validate accepts only 1 through 65535, so "0" and
     * "65536" are both rejected.
     */
    private static final int PORT_MAX = 65535;
    private View mDevTypwRow, mPortRow, mAddressRow, mSNRow;
    private EditText mNameView, mAddressView, mSNView, mPortView, mUserNameView, mPassWordView;
    private ProgressDialog mProgressDialog;
    /**
     * True while the connecting progress dialog is up. testDevice and addRemoteDevice start
     * nothing while it is set, so a second tap cannot launch a second login thread. dismissDialog
     * clears it.
     */
    private boolean mIsShowing = false;
    /**
     * The mPre* values are the last stored or inserted values. validate compares the current text
     * against mPreName, mPreAddress and mPrePort, so an unchanged name or address is not reported
     * as a duplicate of its own record. mType holds the "type" extra, TYPE_ADD or TYPE_EDIT, and
     * can switch to edit after a successful login.
     */
    private String mPreAddress, mPrePort, mPreUserName, mPrePassWord, mPreName, mType;
    /**
     * Maximum trimmed name length in characters; an 81-character name fails validate with the
     * too-long error.
     */
    private static final int NAME_LENGHT = 80;
    private Spinner mPreviewSpinner, mPlayBackSpinner;
    private View mPlaybackTypeRow, mCheckVTOFun, livePreviewRow;
    private TextView mVTOResult, livePreviewText, playBackText, registerModeText, mTitleCenter;
    /**
     * Index into mSubTypes, where 0 is the main stream label and 1 the extra stream label. It is
     * stored unchanged as the preview type, and the default of 1 selects the second label.
     */
    private int mPreSubTye = 1;
    /**
     * Uses the same index as mPreSubTye, but it is stored as index plus one. A stored playback
     * type of 2 loads back as index 1, and saving index 0 writes 1.
     */
    private int mPbSubType = 1;
    private View mPreviewBtn, mNextBtn;
    private ImageView mTestVTOBtn, title_left, title_right;
    /**
     * Domain suffixes placed as the address hint, and typed into an empty address field when it
     * gains focus, for device types 1 and 2.
     */
    private static final String QUOCK_DDNS_HINT = ".quickddns.com";
    private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
    /**
     * -1 means no stored record yet. Values of 1000000 and above refer to a DeviceDao entity whose
     * own id is the value minus 1000000; smaller values are DeviceManager ids.
     */
    private int mDeviceId = -1;
    /**
     * Makes the unsaved-data toast in exit appear only once per screen, so a second back press
     * leaves.
     */
    private boolean notifyed = false;
    public static final String TYPE_ADD = "add";
    public static final String TYPE_EDIT = "edit";
    /**
     * The two stream labels, main then extra, built in onCreate. Their positions are the sub-type
     * indexes used by both selection dialogs.
     */
    private String[] mSubTypes;
    private boolean mIsAlertShow = false;
    /**
     * Device type code. Types 0, 4 and 5 read the address from the serial field, and 1, 2 and 3
     * read it from the address field. Only type 3 shows the port row, and type 5 swaps the save
     * and preview controls for the next button. It starts from the intent (default 3) and edit
     * mode overwrites it with the stored type.
     */
    private int mDeviceType = 0;
    private ArrayList<CommonSpinnerItem> previewList;
    private ArrayList<CommonSpinnerItem> playbackList;
    private CmobListSingleChoiceDialog livepreviewDialog, playbackDialog;
    /**
     * Channel count of the device. It comes from the stored record in edit mode or from the login
     * handle after a successful connection, and is written back on save.
     */
    private int mChannelCount = 0;
    /**
     * Read from the "dss_config" preferences in initData. LoginName is loaded only when this is
     * true, so otherwise it stays null.
     */
    private boolean isLogin = false;
    private String LoginName = null;
    /**
     * 1 when at least one channel is flagged as VTO, 0 otherwise. It selects the label shown in
     * mVTOResult.
     */
    private int mHasVTO = 0;
    /**
     * One 0/1 flag per channel, indexed by channel number. vtoTest fills it, and the add-mode save
     * writes it to the channels of the newly inserted device.
     */
    private ArrayList<Integer> mVTOList = new ArrayList<>();
    private View mSDCardState;
    private ImageView pwdEye;

    /**
     * Back handling. For a device not yet stored, it stays on the screen once to warn when all
     * required fields are filled; otherwise it cancels and closes with the back animation.
     */
    private void exit() {
        if (mDeviceId == -1) {// 新添加设备
            // changed ends up true only if the name, address or serial, port and user name are all
            // non-empty. With any one blank it exits at once, since there is nothing worth warning
            // about.
            boolean changed = true;
            if (mNameView.getText().toString().length() <= 0) {
                changed = false;
            }
            if (getIP(mDeviceType).length() <= 0) {
                changed = false;
            }
            if (mPortView.getText().toString().length() <= 0) {
                changed = false;
            }
            if (mUserNameView.getText().toString().length() <= 0) {
                changed = false;
            }
            // The first back press with all four fields filled shows the toast and returns without
            // finishing. The next press skips this block because notifyed is now true.
            if (changed && !notifyed) {
                notifyed = true;
                showToast(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_no_save);
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(com.mm.android.direct.g_CMOB_XU.R.anim.activity_right_back,
                com.mm.android.direct.g_CMOB_XU.R.anim.activity_left_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exit so the unsaved-data warning applies. Returning false stops
        // the default handling from finishing the activity on its own.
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
        setContentView(com.mm.android.direct.g_CMOB_XU.R.layout.device_edit);
        // The keyboard stays hidden when the screen opens, and the layout resizes rather than pans
        // when it appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // initData must run before getViewElement, because initTitle and setAddressHint read
        // mDeviceType. Both therefore use the intent's type, not the stored one that getEdit loads
        // later.
        initData();
        getViewElement();
        setAddressHint();

        if (mType.equals(TYPE_ADD)) {
            // New devices start with user name "admin". The name, port and address are prefilled
            // only when the caller passed a "deviceName" extra.
            mUserNameView.setText("admin");
            mPreName = getIntent().getStringExtra("deviceName");
            mPrePort = getIntent().getStringExtra("port");
            mPreAddress = getIntent().getStringExtra("name");
            if (mPreName != null) {
                mNameView.setText(mPreName);
                mAddressView.setText(mPreAddress);
                mPortView.setText(mPrePort);
                // The mPre* values are cleared after filling the fields. validate then sees the
                // prefilled name and address as new and still runs its duplicate checks on them.
                mPreName = null;
                mPrePort = null;
                mPreAddress = null;
            }
        } else if (mType.equals(TYPE_EDIT)) {
            // Missing "id" gives -1. getEdit then finds no record and leaves the fields empty.
            mDeviceId = getIntent().getIntExtra("id", -1);
            getEdit(mDeviceId);
        }
        // The save button is shown here. setUIByDevType runs further down and hides it again for
        // type 5, which uses the next button instead.
        title_right.setVisibility(View.VISIBLE);
        title_right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records an analytics event for every save tap, before validation.
                FlurryAgent.onEvent("dmss:cctvdevicemanager_save");
                if (mType.equals(TYPE_ADD)) {
                    // The caller's "index" extra is echoed back with RESULT_OK, so the caller can
                    // tell which slot the new device belongs to; -1 means it was not supplied.
                    final int index = getIntent().getIntExtra("index", -1);
                    if (validate()) {
                        // Database writes and the server call run on a worker thread. The result
                        // and finish are posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The channel count comes from the VTO list filled by an earlier
                                // test; with no test it is 1. For example, a test that found 4
                                // channels saves 4.
                                mChannelCount = mVTOList.isEmpty() ? 1 : mVTOList.size();
                                // An account login plus a type of 0, 4 or 5 stores the device as a
                                // DeviceDao entity keyed by serial number, not as a local
                                // DeviceManager record.
                                if (isLogin
                                        && (mDeviceType == 4
                                        || mDeviceType == 0
                                        || mDeviceType == 5
                                        || mDeviceType == 5)) {
                                    DeviceEntity mDeviceEntity = new DeviceEntity();
                                    mDeviceEntity.setBelongModule(DeviceEntity.BELONG_CCTV);
                                    mDeviceEntity.setSN(mSNView.getText().toString().trim());
                                    mDeviceEntity.setDeviceName(mNameView.getText().toString().trim());
                                    mDeviceEntity.setUserName(mUserNameView.getText().toString().trim());
                                    mDeviceEntity.setPassWord(mPassWordView.getText().toString().trim());
                                    mDeviceEntity.setPreviewType(mPreSubTye);
                                    mDeviceEntity.setPlaybackType(mPbSubType + 1);
                                    mDeviceEntity.setPort(mPortView.getText().toString().trim());
                                    mDeviceEntity.setAlarmSunscription(String.valueOf(false));
                                    DeviceDao deviceDao = DeviceDao.getInstance(DeviceDetailActivity.this, "default");
                                    // An entity is added only when no entity with the same serial
                                    // exists, so saving twice does not create a duplicate. The
                                    // server registration below still runs either way.
                                    DeviceEntity device = deviceDao.getDeviceBySN(mDeviceEntity.getSN());
                                    if (device == null) {
                                        deviceDao.add(mDeviceEntity);
                                    }
                                    if (isLogin) {
                                        final int ret = LoginModule.instance().addRemoteDeviceToServer(0,
                                                mDeviceEntity.getSN(), LoginName, mDeviceEntity
                                                .getUserName(), mDeviceEntity.getPassWord());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ret == 0) {
                                                    showToast(com.mm.android.direct.g_CMOB_XU.R.string.add_succes);
                                                } else {
                                                    showToast(ErrorHelper.getInstaonAddError(ret, DeviceDetailActivity
                                                            .this));
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // insertDevice sets mDeviceId to the new row id. That id is
                                    // then used to store the channel count and the per-channel VTO
                                    // flags gathered earlier.
                                    insertDevice(mChannelCount);
                                    DeviceManager.instance().updateChnCountById(mDeviceId, mChannelCount);
                                    // VTO flags are written only when insertion produced an id and
                                    // the VTO feature is enabled in OEMConfig.
                                    if (mDeviceId != -1 && OEMConfig.instance().getEnableVTO().equals("true")) {
                                        DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
                                        for (int i = 0; i < mVTOList.size(); i++) {
                                            Integer isVTO = mVTOList.get(i);
                                            ChannelManager.instance().updateChannelVTO(isVTO, mDeviceId, i);
                                        }
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (index != -1) {
                                            Intent data = new Intent();
                                            data.putExtra("index", index);
                                            setResult(RESULT_OK, data);
                                        } else {
                                            setResult(RESULT_OK);
                                        }
                                        finish();
                                    }
                                });
                            }
                        }).start();

                    }
                } else {
                    if (validate()) {
                        Device device = null;
                        // A DeviceDao-backed record: for example mDeviceId 1000042 loads entity
                        // 42. Its serial is overwritten with the value from getIP.
                        if (mDeviceId >= 1000000) {
                            DeviceDao deviceDao = DeviceDao.getInstance(DeviceDetailActivity.this, "default");
                            DeviceEntity deviceEntity = deviceDao.getDeviceById(mDeviceId - 1000000);
                            if (deviceEntity != null) {
                                deviceEntity.setSN(getIP(mDeviceType));
                                deviceEntity.setPort(mPortView.getText().toString().trim());
                                deviceEntity.setUserName(mUserNameView.getText().toString().trim());
                                deviceEntity.setPassWord(mPassWordView.getText().toString().trim());
                                deviceEntity.setDeviceName(mNameView.getText().toString().trim());
                                deviceEntity.setPreviewType(mPreSubTye);
                                deviceEntity.setPlaybackType(mPbSubType + 1);
                                // The entity is saved with device type 0 whatever type is on
                                // screen, and written through updateDeviceName.
                                deviceEntity.setDeviceType(0);

                                DeviceDao.getInstance(DeviceDetailActivity.this, "default")
                                          .updateDeviceName(deviceEntity);
                                device = deviceEntity.toDevice();
                            }
                        } else {
                            // A local record is updated in place with every edited field,
                            // including the current mChannelCount and the type on screen, and then
                            // persisted through DeviceManager.
                            device = DeviceManager.instance().getDeviceByID(mDeviceId);
                            device.setIp(getIP(mDeviceType));
                            device.setPort(mPortView.getText().toString().trim());
                            device.setUserName(mUserNameView.getText().toString().trim());
                            device.setPassWord(mPassWordView.getText().toString().trim());
                            device.setDeviceName(mNameView.getText().toString().trim());
                            device.setChannelCount(mChannelCount);
                            device.setPreviewType(mPreSubTye);
                            device.setPlaybackType(mPbSubType + 1);
                            device.setDeviceType(mDeviceType);
                            DeviceManager.instance().updateDevice(device);
                        }
                        if (device != null) {
                            // Passes the new login details to INameSolution when a record was
                            // found. A DeviceDao id with no matching entity skips this step.
                            INameSolution.instance().updatePreLoginDevice(LoginModule.instance().getLoginInfo(device));
                        }
                        // Ends any open session for this id; a later login starts from the values
                        // just saved.
                        LoginModule.instance().logOut(mDeviceId);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

        });
        // Runs after getEdit, so in edit mode the rows shown match the stored device type, not the
        // intent's.
        setUIByDevType(mDeviceType);
        livePreviewText = (TextView) findViewById(R.id.live_preview_text);
        playBackText = (TextView) findViewById(R.id.play_back_text);
        TextView preview = (TextView) findViewById(R.id.text_preview);
        // A colon is appended to the preview and playback labels at runtime.
        preview.setText(preview.getText() + ":");
        TextView playback = (TextView) findViewById(R.id.text_playback);
        playback.setText(playback.getText() + ":");
        String main = getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_stream_main);
        String extra = getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_stream_extra);
        String[] subTypes = new String[] { main, extra };
        mSubTypes = subTypes;
        // preview spinner
        ArrayAdapter<?> previewAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, subTypes);
        previewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPreviewSpinner.setAdapter(previewAdapter);
        // The initial selection and label reflect mPreSubTye and mPbSubType, which getEdit may
        // have replaced with stored values.
        mPreviewSpinner.setSelection(mPreSubTye);
        livePreviewText.setText(mSubTypes[mPreSubTye]);
        // playback spinner
        mPlayBackSpinner.setAdapter(previewAdapter);
        mPlayBackSpinner.setSelection(mPbSubType);
        playBackText.setText(mSubTypes[mPbSubType]);

        // initCursorLocation installs a new address focus listener. It replaces the one set in
        // setAddressHint, so the later listener is the one that takes effect.
        initCursorLocation();
    }

    private void initData() {
        mType = getIntent().getStringExtra("type");
        // Without a "deviceType" extra the screen behaves as type 3: address plus port.
        mDeviceType = getIntent().getIntExtra("deviceType", 3);
        SharedPreferences settings = getSharedPreferences("dss_config", 0);
        // The account login flag and its name come from shared preferences. They decide the
        // DeviceDao paths in save, preview and validate.
        isLogin = settings.getBoolean(InstaonTypeActivity.InstaonLogin, false);
        if (isLogin) {
            LoginName = settings.getString("instaon_account_name", "");
        }
    }

    /**
     * Address hint text. It stays null for every type except 1 and 2, and then an empty address
     * field is focused with no text inserted.
     */
    String hint;

    private void setAddressHint() {
        switch (mDeviceType) {
            case 1:
                hint = QUOCK_DDNS_HINT;
                break;
            case 2:
                hint = DAHUA_DDNS_HINT;
                break;
            default:
                break;
        }
        mAddressView.setHint(hint);
        String addStr = mAddressView.getText().toString().trim();
        // Clears an address that is only a bare suffix, so the field is blank rather than holding
        // an incomplete domain.
        if (DAHUA_DDNS_HINT.equals(addStr) || QUOCK_DDNS_HINT.equals(addStr)) {
            mAddressView.setText("");
        }
        mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field is empty and gains focus, the suffix is inserted and the cursor
                // placed before it, so the user types the host in front of it.
                if (mAddressView.getText().toString().length() == 0 && hasFocus) {
                    mAddressView.setText(hint);
                    mAddressView.setSelection(0);
                }
            }
        });
    }

    /**
     * 二维码扫描按钮点击事件
     * @param view
     */
    public void onTDCodeClick(View view) {

        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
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
                Intent openCameraIntent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 124);

            }
        });
    }

    /**
     * Runs on worker threads. It builds a local Device from the fields with a random UUID and adds
     * it. It then reads the latest "devices" sequence as the new id, creates channelCount channels
     * and 20 alarm-out channels for it, and copies the saved values into the mPre* snapshot.
     */
    private void insertDevice(int channelCount) {
        Device d = null;
        try {
            UUID uid = UUID.randomUUID();
            d = new Device();
            d.setType(0);
            d.setDeviceName(mNameView.getText().toString().trim());
            d.setIp(getIP(mDeviceType));
            d.setPort(mPortView.getText().toString().trim());
            d.setUserName(mUserNameView.getText().toString().trim());
            d.setPassWord(mPassWordView.getText().toString().trim());
            d.setChannelCount(channelCount);
            d.setUid(uid.toString().trim());
            d.setPreviewType(mPreSubTye);
            d.setPlaybackType(mPbSubType + 1);
            d.setDeviceType(mDeviceType);
            DeviceManager.instance().addDevice(d);
            // A -1 sequence leaves mDeviceId unchanged and creates no channels. The mPre* snapshot
            // is still updated.
            int deviceId = DBHelper.instance().getSequence("devices");
            if (deviceId != -1) {
                mDeviceId = deviceId;
                ChannelManager.instance().insertChannelsByDid(deviceId, channelCount,
                        getString(com.mm.android.direct.g_CMOB_XU.R.string.remote_chn_num));
                AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20,
                        getString(com.mm.android.direct.g_CMOB_XU.R.string.fun_alarm_out));
            }
            // After a successful insert the snapshot matches the stored row, so a later validate
            // does not flag this same device as a duplicate.
            mPreName = d.getDeviceName();
            mPreAddress = d.getIp();
            mPrePort = d.getPort();
            mPreUserName = d.getUserName();
            mPrePassWord = d.getPassWord();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CmobDialog hintDialog = new CmobDialog(DeviceDetailActivity.this, new CmobDialog.OnOkClickListener() {

                        @Override
                        public void OnOkClicked() {
                            setResult(RESULT_CANCELED);
                            finish();
                        }

                        @Override
                        public void OnCancelClicked() {

                        }
                    });
                    hintDialog.show();
                    hintDialog.setContent(com.mm.android.direct.g_CMOB_XU.R.string.dev_insert_database_error);
                    hintDialog.setTitle(com.mm.android.direct.g_CMOB_XU.R.string.common_msg_title);
                    hintDialog.setDialogWithOnlyOkBtn();
                    hintDialog.setTitleIconVisible(false);
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Each field's current error is applied again before the superclass processes the
        // configuration change.
        resertError();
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
     * Binds every view and wires the row click handlers. It must run before setAddressHint,
     * setUIByDevType and any text filling, because those use the fields bound here.
     */
    private void getViewElement() {
        initTitle();
        mDevTypwRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.register_mode_row);
        mPortRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.port_row);
        mSNRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.sn_row);
        mAddressRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.address_row);
        mNameView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_name);
        mAddressView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_address);
        mSNView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_sn);
        mPortView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_port);
        mUserNameView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_user_name);
        mPassWordView = (EditText) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.device_edit_password);
        mPreviewSpinner = (Spinner) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.spinner_preview);
        mPlayBackSpinner = (Spinner) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.spinner_play_back);
        mPlaybackTypeRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.playback_row);
        mCheckVTOFun = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.check_vto_fun);
        mVTOResult = (TextView) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.show_checkvto_result);
        mSDCardState = findViewById(R.id.sdcard_state);
        mSDCardState.setOnClickListener(this);

        // The SD card row starts hidden, although its click handler is registered above.
        mSDCardState.setVisibility(View.GONE);

        View playbackType = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.playback_row);
        // With VTO disabled, the VTO check row is hidden and the playback row takes the last-item
        // background, so the table ends there.
        if (!OEMConfig.instance().getEnableVTO().equals("true")) {
            mCheckVTOFun.setVisibility(View.GONE);
            playbackType.setBackgroundResource(com.mm.android.direct.g_CMOB_XU.R.drawable.table_last_item);
        }
        // Tapping the playback row opens the single-choice stream dialog, not the spinner.
        playbackType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playBackType();
            }

        });
        registerModeText = (TextView) findViewById(com.mm.android.direct.g_CMOB_XU.R.id.register_mode_text);
        livePreviewRow = findViewById(com.mm.android.direct.g_CMOB_XU.R.id.live_preview_row);
        livePreviewRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                livePreviewType();
            }
        });
        // The VTO test button logs in without opening preview; on success it refreshes the
        // contains / not-contains VTO label.
        mTestVTOBtn = (ImageView) findViewById(R.id.check_vto_btn);
        mTestVTOBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    testDevice(false);
                }
            }
        });
    }

    /**
     * Puts each field's cursor after its trimmed text on focus. The two direct setSelection calls
     * do the same for the name and address right after the fields are filled.
     */
    private void initCursorLocation() {
        mNameView.setSelection(mNameView.getText().toString().trim().length());
        mAddressView.setSelection(mAddressView.getText().toString().trim().length());

        mNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mNameView.setSelection(mNameView.getText().toString().trim().length());
                }
            }
        });
        mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    // An empty address field gets the suffix hint as text with the cursor at 0,
                    // matching setAddressHint. A field with text gets the cursor at its end.
                    if (mAddressView.getText().toString().length() == 0) {
                        mAddressView.setText(hint);
                        mAddressView.setSelection(0);
                    } else {
                        mAddressView.setSelection(mAddressView.getText().toString().trim().length());
                    }
                }
            }
        });

        mSNView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mSNView.setSelection(mSNView.getText().toString().trim().length());
                }
            }
        });

        mPortView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mPortView.setSelection(mPortView.getText().toString().trim().length());
                }
            }
        });
        mUserNameView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mUserNameView.setSelection(mUserNameView.getText().toString().trim().length());
                }
            }
        });
        mPassWordView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocuse) {
                if (hasFocuse) {
                    mPassWordView.setSelection(mPassWordView.getText().toString().trim().length());
                }
            }
        });

    }

    /**
     * Sets the back button to exit. The title is the "name" extra if present, otherwise the label
     * of the intent's device type. The save button stays invisible until onCreate shows it.
     */
    private void initTitle() {
        title_left = (ImageView) findViewById(R.id.title_left_image);
        title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
        title_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mTitleCenter = (TextView) findViewById(R.id.title_center);
        String name = getIntent().getStringExtra("name");
        if (name == null) {
            mTitleCenter.setText(getDeviceTypeString());
        } else {
            mTitleCenter.setText(name);
        }
        title_right = (ImageView) findViewById(R.id.title_right_image);
        title_right.setBackgroundResource(R.drawable.title_save_btn);
        title_right.setVisibility(View.INVISIBLE);

        mPreviewBtn = findViewById(R.id.preview_btn);
        mPreviewBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chooses the connect path. Types 0, 4 and 5 use addRemoteDevice when editing a
                // DeviceDao record (id of 1000000 or more) or when adding under an account login;
                // everything else uses testDevice. For example, adding a type 3 device always
                // calls testDevice(true).
                if (validate()) {
                    if (isInstaonP2p()) {
                        if (mType.equals(TYPE_EDIT)) {
                            if (mDeviceId >= 1000000) {
                                addRemoteDevice(true);
                            } else {
                                testDevice(true);
                            }
                        } else {
                            if (isLogin) {
                                addRemoteDevice(true);
                            } else {
                                testDevice(true);
                            }
                        }
                    } else {
                        testDevice(true);
                    }
                }
            }
        });
        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        pwdEye = (ImageView) findViewById(R.id.pwd_eye);
        pwdEye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between visible and hidden password input, then moves the cursor to the
                // end, since changing the input type resets the selection.
                pwdEye.setSelected(!pwdEye.isSelected());
                if (pwdEye.isSelected()) {
                    mPassWordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mPassWordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mPassWordView.setSelection(mPassWordView.getText().length());
            }
        });

    }

    /**
     * True for types 0, 4 and 5, which are exactly the types whose address is read from the serial
     * field.
     */
    private boolean isInstaonP2p() {
        return mDeviceType == 4 || mDeviceType == 0 || mDeviceType == 5;
    }

    /**
     * Stores the type and shows the rows it needs. It also sets the register-mode label; an
     * unknown type leaves the visibility alone and sets a null label.
     */
    private void setUIByDevType(int devType) {
        mDeviceType = devType;
        String name = null;
        switch (devType) {
            case 0:
            case 4:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.p_to_p);
                // A true "flag" extra replaces the type label with the add-device string for types
                // 0 and 4.
                boolean isLocalSearch = getIntent().getBooleanExtra("flag", false);
                if (isLocalSearch) {
                    name = getString(R.string.dev_add_device);
                }
                break;
            case 1:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.quick_ddns);
                break;
            case 2:
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.dahua_ddns);
                break;
            case 3:
                mPortRow.setVisibility(View.VISIBLE);
                mAddressRow.setVisibility(View.VISIBLE);
                mSNRow.setVisibility(View.GONE);
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.ip_domian);
                break;
            case 5:
                // Type 5 hides the register-mode row, the save button, the preview button and the
                // VTO row, and shows the next button that starts the smart-config flow in onClick.
                mDevTypwRow.setVisibility(View.GONE);
                mPortRow.setVisibility(View.GONE);
                mAddressRow.setVisibility(View.GONE);
                mSNRow.setVisibility(View.VISIBLE);
                title_right.setVisibility(View.INVISIBLE);
                mPreviewBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
                mCheckVTOFun.setVisibility(View.GONE);
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_type_smart_cinfig);
                break;
            default:
                break;
        }
        registerModeText.setText(name);
    }

    /**
     * Returns the same label that setUIByDevType would set, without touching any views. It is used
     * for the title before the rows are configured.
     */
    private String getDeviceTypeString() {
        String name = null;
        switch (mDeviceType) {
            case 0:
            case 4:
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.p_to_p);
                boolean isLocalSearch = getIntent().getBooleanExtra("flag", false);
                if (isLocalSearch) {
                    name = getString(R.string.dev_add_device);
                }
                break;
            case 1:
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.quick_ddns);
                break;
            case 2:
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.dahua_ddns);
                break;
            case 3:
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.ip_domian);
                break;
            case 5:
                name = getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_type_smart_cinfig);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Dismisses the dialog only while it is showing, then clears the reference and mIsShowing so
     * another connect attempt can start.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mIsShowing = false;
        }
    }

    /**
     * Loads the record either from DeviceDao (an id of 1000000 or more, with the offset removed)
     * or from DeviceManager. It copies the values into the mPre* fields, converts the stored
     * playback type back to an index, and fills the form through cancelEdit. When nothing is found
     * the form stays empty.
     */
    private void getEdit(int id) {
        Device device = null;
        if (id >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceById(id - 1000000);
            if (deviceEntity != null) {
                device = deviceEntity.toDevice();
            }
        } else {
            device = DeviceManager.instance().getDeviceByID(id);
        }
        if (device != null) {
            mPreAddress = device.getIp();
            mPrePort = device.getPort();
            mPreUserName = device.getUserName();
            mPrePassWord = device.getPassWord();
            mPreName = device.getDeviceName();
            mPreSubTye = device.getPreviewType();
            // Stored playback types are index plus one, so stored 1 maps to index 0, the main
            // stream label.
            mPbSubType = device.getPlaybackType() - 1;
            mDeviceType = device.getDeviceType();
            mHasVTO = device.isHasVTO() ? 1 : 0;
            mChannelCount = device.getChannelCount();
            cancelEdit();
        }
    }

    /**
     * Clears every field error and writes the mPre* snapshot back into the fields. setIP puts the
     * address into the serial or address field depending on mDeviceType.
     */
    private void cancelEdit() {
        mNameView.setError(null);
        mAddressView.setError(null);
        mPortView.setError(null);
        mUserNameView.setError(null);
        mPassWordView.setError(null);
        setIP(mDeviceType);
        mNameView.setText(mPreName);
        mPortView.setText(mPrePort);
        mUserNameView.setText(mPreUserName);
        mPassWordView.setText(mPrePassWord);
        if (mHasVTO == 1) {
            mVTOResult.setText(this.getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.contain_VTO));
        } else {
            mVTOResult.setText(this.getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.not_contain_VTO));
        }

    }

    /**
     * Logs into the device on a worker thread, inserting a temporary one-channel record first when
     * none exists. On failure it deletes that record and shows the error. On success it refreshes
     * channel names and VTO flags, then either returns the channels for preview, hands off to
     * DeviceForceChangePwd, or updates the VTO label.
     */
    private void testDevice(final boolean isGoToPreview) {
        if (!mIsShowing) {
            mProgressDialog = ProgressDialog.show(this, getString(com.mm.android.direct.g_CMOB_XU.R.string.common_msg_wait), getString(com.mm.android.direct.g_CMOB_XU.R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            mIsShowing = true;
            new Thread() {
                @Override
                public void run() {
                    // Any existing session for this id is closed before logging in, so the attempt
                    // uses the current field values.
                    LoginModule.instance().logOut(mDeviceId);
                    boolean add = false;
                    Device d;
                    if (mDeviceId == -1) {
                        add = true;
                        // A new device must exist in DeviceManager before the login, because
                        // getLoginHandle and the channel updates work from its stored row.
                        insertDevice(1);
                        d = DeviceManager.instance().getDeviceByID(mDeviceId);
                    } else {
                        d = DeviceManager.instance().getDeviceByID(mDeviceId);
                        // For an existing device, the edited values are applied only to the
                        // in-memory Device used for this login; this method does not call
                        // updateDevice.
                        d.setDeviceName(mNameView.getText().toString().trim());
                        d.setIp(getIP(mDeviceType));
                        d.setPort(mPortView.getText().toString().trim());
                        d.setUserName(mUserNameView.getText().toString().trim());

                        d.setPassWord(mPassWordView.getText().toString().trim());
                        d.setPreviewType(mPreSubTye);
                        d.setPlaybackType(mPbSubType + 1);
                        d.setDeviceType(mDeviceType);
                    }
                    // Drops this device's address from the application's uploaded P2P info before
                    // the new login.
                    MyApplication.getInstance().getUploadedP2PInfo().remove(d.getIp());
                    final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(d);
                    // A zero handle means the login failed. errorCode and byLeftLogTimes decide
                    // which message is shown.
                    if (loginHandle.handle == 0) {
                        // The temporary record inserted for this attempt is deleted and mDeviceId
                        // reset to -1, so the failed test leaves nothing stored and the next
                        // attempt inserts again.
                        if (add) {
                            DeviceManager.instance().delDeviceById(mDeviceId);
                            mDeviceId = -1;
                        }
                        dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (loginHandle.errorCode) {
                                    case -2147483548:
                                    case -2147483547:
                                    case -2147483531:
                                        // For these three codes with 1 to 5 tries left, the
                                        // retry-count message is formatted with that count for
                                        // both placeholders; with 3 left both get 3. The return
                                        // skips the generic dialog below.
                                        if (loginHandle.byLeftLogTimes > 0 && loginHandle.byLeftLogTimes <= 5) {
                                            String tag = String.format(getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.device_add_login_error_count),
                                                    loginHandle.byLeftLogTimes, loginHandle.byLeftLogTimes);
                                            CmobDialog hintDialog = new CmobDialog(DeviceDetailActivity.this, new CmobDialog.OnOkClickListener() {

                                                @Override
                                                public void OnOkClicked() {

                                                }

                                                @Override
                                                public void OnCancelClicked() {

                                                }
                                            });
                                            hintDialog.show();
                                            hintDialog.setContent(tag);
                                            hintDialog.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                            hintDialog.setTitleVisiable(false);
                                            hintDialog.setTitleIconVisible(false);
                                            hintDialog.setDialogWithOnlyOkBtn();
                                            return;
                                        }
                                        // The same three codes with 0 or more than 5 tries left
                                        // fall through to a dialog holding ErrorHelper's text for
                                        // the code.
                                        CmobDialog hintDialog = new CmobDialog(DeviceDetailActivity.this, new CmobDialog.OnOkClickListener() {
                                            @Override
                                            public void OnOkClicked() {

                                            }

                                            @Override
                                            public void OnCancelClicked() {

                                            }
                                        });
                                        hintDialog.show();
                                        hintDialog.setContent(ErrorHelper.getError(loginHandle.errorCode,
                                                DeviceDetailActivity.this));
                                        hintDialog.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                        hintDialog.setTitleVisiable(false);
                                        hintDialog.setDialogWithOnlyOkBtn();
                                        hintDialog.setTitleIconVisible(false);
                                        break;
                                    // This code shows the fixed lock message rather than an
                                    // ErrorHelper string.
                                    case -2147483544:
                                        CmobDialog hintlock = new CmobDialog(DeviceDetailActivity.this, new CmobDialog.OnOkClickListener() {

                                            @Override
                                            public void OnOkClicked() {

                                            }

                                            @Override
                                            public void OnCancelClicked() {

                                            }
                                        });
                                        hintlock.show();
                                        hintlock.setContent(com.mm.android.direct.g_CMOB_XU.R.string.device_add_lock_tag);
                                        hintlock.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                        hintlock.setTitleVisiable(false);
                                        hintlock.setDialogWithOnlyOkBtn();
                                        hintlock.setTitleIconVisible(false);
                                        break;
                                    // Every other code gets a short toast instead of a dialog.
                                    default:
                                        showToast(ErrorHelper.getError(loginHandle.errorCode,
                                                DeviceDetailActivity.this));
                                        break;
                                }
                            }
                        });
                    } else {
                        List<String> channelNames = new ArrayList<String>();
                        // Channel names are written only when the query returns 0; on failure the
                        // stored names are kept.
                        int ret = ChannelNameModule.instance().getChannelNames(loginHandle, -1, channelNames);
                        if (ret == 0) {
                            ChannelManager.instance().updateChannelNames(mDeviceId,
                                    channelNames.toArray(new String[channelNames.size()]));
                        }
                        // After a successful login the record exists, so a later save takes the
                        // edit path and updates it rather than inserting again.
                        mType = TYPE_EDIT;
                        // 设备支持的通道数
                        mChannelCount = loginHandle.channelNumber;
                        Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
                        // A device already marked as VTO with one channel keeps mHasVTO = 1
                        // without querying. In every other case vtoTest rebuilds the per-channel
                        // flags.
                        if (device.isHasVTO() && mChannelCount == 1) {
                            mHasVTO = 1;
                        } else {
                            vtoTest(mChannelCount, device);
                        }

                        // A device still on the factory password "admin" gets a new one first:
                        // DeviceForceChangePwd answers request 127 with 101 and the channels.
                        if (isGoToPreview && "admin".equals(device.getPassWord())) {
                            // The device and its id travel to the password screen. Its result goes
                            // through the requestCode 127 branch of onActivityResult.
                            final Intent force = new Intent(DeviceDetailActivity.this, DeviceForceChangePwd.class);
                            force.putExtra("device", device);
                            force.putExtra("deviceID", mDeviceId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(force, 127);
                                }
                            });
                        } else if (isGoToPreview) {
                            // Collects the ids of the device's normal channels and returns them
                            // under "gIds" with result code 101, then closes.
                            ArrayList<Integer> channels = new ArrayList<Integer>();
                            List<Channel> channelList = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
                            for (Channel channel : channelList) {
                                channels.add(channel.getId());
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putIntegerArrayList("gIds", channels);
                            intent.putExtras(bundle);
                            setResult(101, intent);
                            finish();
                        } else {
                            // The test-only path stays on the screen and just shows whether a VTO
                            // was found.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHasVTO == 1) {
                                        mVTOResult.setText(getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.contain_VTO));
                                    } else {
                                        mVTOResult.setText(getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.not_contain_VTO));
                                    }
                                }
                            });

                        }
                        dismissDialog();
                    }
                }
            }.start();
        }
    }

    /**
     * Preview path for serial-number devices under an account login. It reuses the DeviceDao
     * entity with the same serial or builds a new one, logs in on a worker thread, and on success
     * stores and registers the entity, syncs its channels and, for preview, returns their offset
     * ids with code 101.
     */
    private void addRemoteDevice(final boolean isGoToPreview) {
        if (!mIsShowing) {
            mProgressDialog = ProgressDialog.show(this, getString(com.mm.android.direct.g_CMOB_XU.R.string.common_msg_wait),
                    getString(com.mm.android.direct.g_CMOB_XU.R.string.common_msg_connecting));
            mProgressDialog.setCancelable(false);
            mIsShowing = true;
            new Thread() {
                @Override
                public void run() {
                    DeviceDao deviceDao = DeviceDao.getInstance(DeviceDetailActivity.this, "default");
                    // Looking the entity up by serial means an existing entity is updated in
                    // memory with the form values, not duplicated.
                    DeviceEntity mDeviceEntity = deviceDao.getDeviceBySN(mSNView.getText().toString().trim());
                    if (mDeviceEntity == null) {
                        mDeviceEntity = new DeviceEntity();
                    }
                    mDeviceEntity.setBelongModule(DeviceEntity.BELONG_CCTV);
                    mDeviceEntity.setSN(mSNView.getText().toString().trim());
                    mDeviceEntity.setDeviceName(mNameView.getText().toString().trim());
                    mDeviceEntity.setUserName(mUserNameView.getText().toString().trim());
                    mDeviceEntity.setPassWord(mPassWordView.getText().toString().trim());
                    mDeviceEntity.setPreviewType(mPreSubTye);
                    mDeviceEntity.setPlaybackType(mPbSubType + 1);
                    mDeviceEntity.setPort(mPortView.getText().toString().trim());
                    mDeviceEntity.setAlarmSunscription(String.valueOf(false));
                    final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDeviceEntity.toDevice());
                    // A failed login shows the same code-dependent messages as testDevice. Nothing
                    // was stored beforehand, so nothing needs deleting.
                    if (loginHandle.handle == 0) {
                        dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (loginHandle.errorCode) {
                                    case -2147483548:
                                    case -2147483547:
                                    case -2147483531:
                                        if (loginHandle.byLeftLogTimes > 0 && loginHandle.byLeftLogTimes <= 5) {
                                            String tag = String.format(getResources().getString(
                                                    com.mm.android.direct.g_CMOB_XU.R.string.device_add_login_error_count), loginHandle.byLeftLogTimes, loginHandle.byLeftLogTimes);
                                            CmobDialog hintDialog = new CmobDialog(DeviceDetailActivity.this,
                                                    new CmobDialog.OnOkClickListener() {

                                                        @Override
                                                        public void OnOkClicked() {

                                                        }

                                                        @Override
                                                        public void OnCancelClicked() {

                                                        }
                                                    });
                                            hintDialog.show();
                                            hintDialog.setContent(tag);
                                            hintDialog.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                            hintDialog.setTitleIconVisible(false);
                                            hintDialog.setDialogWithOnlyOkBtn();
                                            hintDialog.setTitleVisiable(false);
                                            return;
                                        }
                                        CmobDialog hintDialog = new CmobDialog(DeviceDetailActivity.this,
                                                new CmobDialog.OnOkClickListener() {

                                                    @Override
                                                    public void OnOkClicked() {

                                                    }

                                                    @Override
                                                    public void OnCancelClicked() {

                                                    }
                                                });
                                        hintDialog.show();
                                        hintDialog.setContent(ErrorHelper.getError(loginHandle.errorCode,
                                                DeviceDetailActivity.this));
                                        hintDialog.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                        hintDialog.setTitleIconVisible(false);
                                        hintDialog.setDialogWithOnlyOkBtn();
                                        hintDialog.setTitleVisiable(false);
                                        break;
                                    case -2147483544:
                                        CmobDialog hintlock = new CmobDialog(DeviceDetailActivity.this,
                                                new CmobDialog.OnOkClickListener() {

                                                    @Override
                                                    public void OnOkClicked() {

                                                    }

                                                    @Override
                                                    public void OnCancelClicked() {

                                                    }
                                                });
                                        hintlock.show();
                                        hintlock.setContent(com.mm.android.direct.g_CMOB_XU.R.string.device_add_lock_tag);
                                        hintlock.setOkBtn(com.mm.android.direct.g_CMOB_XU.R.string.device_add_kown_tag);
                                        hintlock.setTitleIconVisible(false);
                                        hintlock.setDialogWithOnlyOkBtn();
                                        hintlock.setTitleVisiable(false);
                                        break;
                                    default:
                                        showToast(ErrorHelper.getError(loginHandle.errorCode,
                                                DeviceDetailActivity.this));
                                        break;
                                }
                            }
                        });
                    } else {
                        // The entity is added only in add mode; in edit mode the existing entity
                        // is used as is.
                        if (mType.equals(TYPE_ADD)) {
                            deviceDao.add(mDeviceEntity);
                        }
                        if (isLogin) {
                            final int ret = LoginModule.instance().addRemoteDeviceToServer(0, mDeviceEntity.getSN(), LoginName,
                                    mDeviceEntity.getUserName(), mDeviceEntity.getPassWord());
                            // The server registration runs whenever the account login is active,
                            // but its result toast is shown only when adding.
                            if (mType.equals(TYPE_ADD)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ret == 0) {
                                            showToast(com.mm.android.direct.g_CMOB_XU.R.string.add_succes);
                                        } else {
                                            showToast(ErrorHelper.getInstaonAddError(ret, DeviceDetailActivity.this));
                                        }
                                    }
                                });

                            }
                        }
                        // Channel details from the live session are synced into storage for this
                        // entity before the channel list is read below.
                        LoginModule.instance().updateRemoteChannelInfoSync(loginHandle, mDeviceEntity);
                        // The switch to TYPE_EDIT means a later save takes the edit path.
                        mType = TYPE_EDIT;
                        // 设备支持的通道数
                        mChannelCount = loginHandle.channelNumber;
                        if (isGoToPreview) {
                            ArrayList<Integer> channels = new ArrayList<Integer>();
                            ChannelDao channelDao = ChannelDao.getInstance(DeviceDetailActivity.this, "default");
                            List<ChannelEntity> list = channelDao.getChannelListBySN(mDeviceEntity.getSN());
                            for (ChannelEntity item : list) {
                                // Only channels whose preview number is -1 are returned, each
                                // offset by 1000000 like DeviceDao device ids; for example,
                                // channel entity 7 is sent as 1000007.
                                if (item.getPreviewNo() == -1) {
                                    channels.add(item.getId() + 1000000);
                                }
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putIntegerArrayList("gIds", channels);
                            intent.putExtras(bundle);
                            setResult(101, intent);
                            finish();
                        }
                        // The dialog is dismissed on the UI thread even after finish, so it does
                        // not outlive the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, setting that field's error and
     * focus. The order is name, port, address or serial, duplicates, user name, then password byte
     * length. The return value is true only when every check passes.
     */
    private boolean validate() {
        boolean valid = false;
        if (mNameView.getText().toString().trim().length() == 0) {
            mNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_name_null));
            mNameView.requestFocus();
        } else if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
            mNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.common_name_invalid));
            mNameView.requestFocus();
        } else if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
            mNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.remote_chn_chn_name_too_long));
            mNameView.requestFocus();
        } else {
            // Duplicate names are checked only when the name differs from mPreName. Under an
            // account login with a serial type the check uses DeviceDao; otherwise it uses
            // DeviceManager.
            if (!mNameView.getText().toString().trim().equals(mPreName)) {
                if (isLogin && isInstaonP2p()) {
                    if (DeviceDao.getInstance(this, "default").isNameExit(
                            mNameView.getText().toString().trim())) {
                        mNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_dev_exsit));
                        mNameView.requestFocus();
                        return valid;
                    }
                } else if (DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(), 0)) {
                    mNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_dev_exsit));
                    mNameView.requestFocus();
                    return valid;
                }
            }

            // The port is checked for every type, even when its row is hidden. Empty, non-numeric
            // or out-of-range text fails; for example "abc" throws NumberFormatException and gets
            // the invalid error.
            if (mPortView.getText().toString().length() == 0) {
                mPortView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_port_null));
                mPortView.requestFocus();
            } else {
                try {
                    int port = Integer.parseInt(mPortView.getText().toString());
                    if (port > PORT_MAX || port <= 0) {
                        mPortView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_port_invalid));
                        mPortView.requestFocus();
                        return valid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPortView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_port_invalid));
                    mPortView.requestFocus();
                    return valid;
                }
                // An empty address is reported on the serial field for types 0, 4 and 5 and on the
                // address field for the other types.
                if (getIP(mDeviceType).length() == 0) {
                    switch (mDeviceType) {
                        case 0:
                        case 4:
                        case 5:
                            mSNView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_sn_null));
                            mSNView.requestFocus();
                            break;
                        default:
                            mAddressView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_ip_null));
                            mAddressView.requestFocus();
                            break;
                    }

                } else {
                    // The device-exists check runs only when the address or the port differs from
                    // the snapshot, so re-saving an unchanged record is not flagged as its own
                    // duplicate.
                    if (!getIP(mDeviceType).equals(mPreAddress)
                            || !mPortView.getText().toString().trim().equals(mPrePort)) {
                        // Under an account login with a serial type, the serial is looked up in
                        // DeviceDao; otherwise the address-and-port pair is checked in
                        // DeviceManager.
                        if (isLogin && isInstaonP2p()) {
                            if (DeviceDao.getInstance(this, "default").isSnExit(
                                    mSNView.getText().toString().trim())) {
                                mSNView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_dev_exsit));
                                mSNView.requestFocus();
                                return valid;
                            }
                        } else if (DeviceManager.instance().isDevExist(getIP(mDeviceType),
                                mPortView.getText().toString().trim(), 0)) {
                            switch (mDeviceType) {
                                case 0:
                                case 4:
                                case 5:
                                    mSNView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_dev_exsit));
                                    mSNView.requestFocus();
                                    return valid;
                                default:
                                    mAddressView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_dev_exsit));
                                    mAddressView.requestFocus();
                                    return valid;
                            }
                        }
                    }
                    if (mUserNameView.getText().toString().trim().length() == 0) {
                        mUserNameView.setError(getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_username_null));
                        mUserNameView.requestFocus();
                    } else {
                        if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim())) {
                            mUserNameView.setError(
                                    getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_username_invalid));
                            mUserNameView.requestFocus();
                        } else {
                            // The user name must pass UIUtility.stringFilter. The password is
                            // limited only by its encoded length, so an empty password is valid.
                            if (!checkPasswordLen()) {
                                mPassWordView.setError(
                                        getString(com.mm.android.direct.g_CMOB_XU.R.string.dev_msg_password_invalid));
                                mPassWordView.requestFocus();
                            } else {
                                valid = true;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * When VTO is enabled, rebuilds mVTOList with one zero per channel. It then asks the device
     * for its cameras and flags each channel whose reported type contains "VTO" or equals one of
     * two fixed names. Finally it derives mHasVTO and stores the flags. The return value is
     * channelCount in every branch.
     */
    private int vtoTest(int channelCount, Device device) {
        if (OEMConfig.instance().getEnableVTO().equals("true")) {
            mVTOList.clear();
            for (int i = 0; i < channelCount; i++) {
                mVTOList.add(0); // initialize
            }

            List<RemoteDeviceInfo> deviceInfos = new ArrayList<>();
            int ret = RemoteDeviceModule.instance().getCameras(device, deviceInfos);
            // At most channelCount entries are read; for example 4 channels and 6 reported cameras
            // read 6? No: min(4, 6) = 4 entries. With 4 channels and 2 cameras, 2 entries are
            // read.
            int count = Math.min(channelCount, deviceInfos.size());
            if (ret == 0) {
                for (int i = 0; i < count; i++) {
                    RemoteDeviceInfo deviceInfo = deviceInfos.get(i);
                    String devType = deviceInfo.getDeviceType();
                    if (devType.contains("VTO")
                            || devType.equals("IH-C6220")
                            || devType.equals("outdoor station")) {
                        // Flags are placed by the camera's unique channel number, not by list
                        // position. A camera on channel 3 of 4 with a VTO type gives [0,0,0,1] and
                        // mHasVTO = 1.
                        mVTOList.set(deviceInfo.getUniqueChannel(), 1);
                    } else {
                        mVTOList.set(deviceInfo.getUniqueChannel(), 0);
                    }
                }
                mHasVTO = 0;
                for (Integer isVTO : mVTOList) {
                    if (isVTO == 1) {
                        mHasVTO = 1;
                        break;
                    }
                }

                // The flags are stored only when a device id exists, one row update per channel
                // from 0 to channelCount minus 1.
                if (mDeviceId != -1) {
                    DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
                    for (int i = 0; i < channelCount; i++) {
                        Integer isVTO = mVTOList.get(i);
                        ChannelManager.instance().updateChannelVTO(isVTO, mDeviceId, i);
                    }
                }
                return channelCount;
            } else {
                // When the camera query fails, every channel is stored as non-VTO and mHasVTO is
                // reset to 0.
                mHasVTO = 0;
                DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
                for (int i = 0; i < channelCount; i++) {
                    Integer isVTO = mVTOList.get(i);
                    ChannelManager.instance().updateChannelVTO(isVTO, mDeviceId, i);
                }
                return channelCount;
            }
        }
        return channelCount;
    }

    /**
     * Shows the no-Wi-Fi toast and returns false when NetWorkUtility reports no Wi-Fi; the next
     * button then does nothing more.
     */
    private boolean checkWIFI() {
        boolean isConnect = true;
        if (!NetWorkUtility.checkWIFI(this)) {
            showToast(com.mm.android.direct.g_CMOB_XU.R.string.smartconfig_msg_no_wifi);
            isConnect = false;
        }
        return isConnect;

    }

    /**
     * Writes mPreAddress into the serial field for types 0, 4 and 5 and into the address field for
     * 1, 2 and 3; other types leave both fields untouched.
     */
    private void setIP(int deviceType) {
        switch (deviceType) {
            case 0:
            case 4:
            case 5:
                mSNView.setText(mPreAddress);
                break;
            case 1:
                mAddressView.setText(mPreAddress);
                break;
            case 2:
                mAddressView.setText(mPreAddress);
                break;
            case 3:
                mAddressView.setText(mPreAddress);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the trimmed address from the same field that setIP writes for each type. Any type
     * outside 0 to 5 returns null.
     */
    private String getIP(int deviceType) {
        String ip = null;
        switch (deviceType) {
            case 0:
            case 4:
            case 5:
                ip = mSNView.getText().toString().trim();
                break;
            case 1:
                ip = mAddressView.getText().toString().trim();
                break;
            case 2:
                ip = mAddressView.getText().toString().trim();
                break;
            case 3:
                ip = mAddressView.getText().toString().trim();
                break;
            default:
                break;
        }
        return ip;
    }

    /**
     * Limits the trimmed password to 32 bytes of UTF-8, not 32 characters. For example, 11
     * characters of three bytes each make 33 bytes and fail, while 32 ASCII characters pass.
     */
    private boolean checkPasswordLen() {
        boolean valid = false;
        try {
            byte[] psdBuffer = mPassWordView.getText().toString().trim().getBytes("utf-8");
            if (psdBuffer.length <= 32)
                valid = true;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Builds the item list and the dialog once and reuses them. The checked item reflects
     * mPreSubTye only at that first build.
     */
    private void livePreviewType() {
        if (previewList == null) {
            previewList = new ArrayList<CommonSpinnerItem>();
            for (int i = 0; i < mSubTypes.length; i++) {
                CommonSpinnerItem item = new CommonSpinnerItem(mSubTypes[i], i);
                if (i == mPreSubTye) {
                    item.setChecked(true);
                }
                previewList.add(item);
            }
        }
        if (livepreviewDialog == null) {
            livepreviewDialog = new CmobListSingleChoiceDialog.Builder(this)
                    .setTitle(getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.fun_preview))
                    .setListData(previewList).setItemClickListener(new CmobListSingleChoiceDialog.OnItemClicked() {
                        @Override
                        public void onItemClied(CommonSpinnerItem selectItem) {
                            // The chosen item's id is its position in mSubTypes, so picking the
                            // second entry sets the preview type to 1.
                            mPreSubTye = selectItem.id;
                            livePreviewText.setText(selectItem.title);
                        }
                    }).build();
        }
        livepreviewDialog.show();
    }

    /**
     * Same lazy build as livePreviewType, for playback. The selected id is later saved as id plus
     * one.
     */
    private void playBackType() {
        if (playbackList == null) {
            playbackList = new ArrayList<CommonSpinnerItem>();
            for (int i = 0; i < mSubTypes.length; i++) {
                CommonSpinnerItem item = new CommonSpinnerItem(mSubTypes[i], i);
                if (i == mPbSubType) {
                    item.setChecked(true);
                }
                playbackList.add(item);
            }
        }
        if (playbackDialog == null) {
            playbackDialog = new CmobListSingleChoiceDialog.Builder(this)
                    .setTitle(getResources().getString(com.mm.android.direct.g_CMOB_XU.R.string.fun_playback))
                    .setListData(playbackList).setItemClickListener(new CmobListSingleChoiceDialog.OnItemClicked() {
                        @Override
                        public void onItemClied(CommonSpinnerItem selectItem) {
                            mPbSubType = selectItem.id;
                            playBackText.setText(selectItem.title);
                        }
                    }).build();
        }
        playbackDialog.show();
    }

    /**
     * Forwards a 101 result from the password screen (request 127) or from the smart-config screen
     * (request 126) to this screen's caller and closes. Any other RESULT_OK is treated as a scan
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 127 && resultCode == 101) {
            Intent intent = new Intent();
            intent.putExtras(data.getExtras());
            setResult(101, intent);
            finish();
        } else if (requestCode == 126 && resultCode == 101) {
            Intent intent = new Intent();
            intent.putExtras(data.getExtras());
            setResult(101, intent);
            finish();
        } else if (requestCode == 126 && resultCode == RESULT_OK) {
            // The smart-config screen can return the id of the device it stored; keeping it lets a
            // later save update that record.
            if (data.getExtras().containsKey("deviceId")) {
                mDeviceId = data.getIntExtra("deviceId", -1);
            }
        } else if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            setUIByDevType(0);
            if (!TextUtils.isEmpty(scanResult)) {
                mSNView.setError(null);
            }
            mSNView.setText(scanResult);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before destruction, so it is not left attached to a
        // destroyed window.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * A label paired with an id. toString returns the label, so an ArrayAdapter holding these
     * items displays the label text.
     */
    public class DeviceTypeItem {
        public String deviceType;
        public int id;

        public DeviceTypeItem(String _deviceType, int _id) {
            deviceType = _deviceType;
            id = _id;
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
            case R.id.next_btn:
                // The next button needs both a valid form and a Wi-Fi connection before the
                // smart-config screen is started with request 126.
                if (validate() && checkWIFI()) {
                    // On Android 8.1 and later the smart-config screen is started only after the
                    // fine location permission is granted; on older versions it starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {//wifi config
                        HiPermission.create(this)
                                .checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionCallback() {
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
                                        bundle.putString("devName", mNameView.getText().toString().trim());
                                        bundle.putString("devSN", getIP(mDeviceType));
                                        bundle.putString("devUsername", mUserNameView.getText().toString().trim());
                                        bundle.putString("devPassword", mPassWordView.getText().toString().trim());
                                        bundle.putInt("devPreviewType", mPreSubTye);
                                        // The form values go to SmartConfigActivity under "dev*"
                                        // keys, with the playback type already converted to index
                                        // plus one as it is stored.
                                        bundle.putInt("devPlaybackType", mPbSubType + 1);

                                        intent.putExtras(bundle);
                                        intent.setClass(DeviceDetailActivity.this, SmartConfigActivity.class);
                                        startActivityForResult(intent, 126);
                                        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                                    }
                                });
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devName", mNameView.getText().toString().trim());
                        bundle.putString("devSN", getIP(mDeviceType));
                        bundle.putString("devUsername", mUserNameView.getText().toString().trim());
                        bundle.putString("devPassword", mPassWordView.getText().toString().trim());
                        bundle.putInt("devPreviewType", mPreSubTye);
                        bundle.putInt("devPlaybackType", mPbSubType + 1);
                        intent.putExtras(bundle);
                        intent.setClass(DeviceDetailActivity.this, SmartConfigActivity.class);
                        startActivityForResult(intent, 126);
                        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
                    }
                }
                break;
            case R.id.sdcard_state:
                // Shows a wait dialog and queries the SD card of the device with mDeviceId in the
                // background. The answer arrives in onQuerySDCardResult, which hides the dialog.
                showProgressDialog(R.string.common_msg_wait, false);
                Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
                QuerySDCardStateTask querySDCardStateTask = new QuerySDCardStateTask(device, this);
                querySDCardStateTask.execute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onQuerySDCardResult(int result, int usedSpace, int unuseSpace) {
        hindProgressDialog();
        // -1 means the query failed and 0 means there is no card. Any other result opens
        // SDCardStateActivity with the device id and the used and unused space values.
        if (result == -1) {
            showToast(R.string.dev_sdcard_get_faile);
        } else if (result == 0) {
            showToast(R.string.dev_sdcard_nocard);
        } else {
            Intent intent = new Intent();
            intent.putExtra("DeviceId", mDeviceId);
            intent.putExtra("UsedSpace", usedSpace);
            intent.putExtra("UnuseSpace", unuseSpace);
            intent.setClass(DeviceDetailActivity.this, SDCardStateActivity.class);
            startActivity(intent);
        }
    }
}
