/*
 * Shows and edits one alarm-box part (zone) passed in as the "alarmPartInfo" argument, inside a
 * PartDetailActivity host. onCreate loads the part and its alarm box, and onCreateView fills the
 * form and, for parts other than type 5, starts an async query of the alarm-enable state. Clicks
 * start async device work: toggling the alarm bell config, fetching smart-lock registration, or
 * deleting the part. The matching listener callbacks hide the progress dialog and update the view,
 * the local AlarmPartManager/MessagesManager records or the host activity. mCurAlarmEnable,
 * mAssChannelID and mAlarmPart are shared between the click handlers and these callbacks.
 */
package com.mm.android.direct.alarm.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmbox.DelAlarmPartTask;
import com.mm.buss.alarmbox.GetSmartLockInfoTask;
import com.mm.buss.alarmbox.QueryAlarmStateTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MessagesManager;
import com.mm.logic.utility.CommonUtils;

public class PartEditFragment extends BaseFragment implements View.OnClickListener, DelAlarmPartTask.OnDelAlarmPartListener, ConfigManager.ConfigCallback, QueryAlarmStateTask.OnQueryAlarmStateListener, GetSmartLockInfoTask.OnGetSmartLockInfoListener {
    private RelativeLayout mLinkDeviceLayout;
    private TextView mPreviewView;
    private TextView mChannelView;
    private ImageView mAlarmCheck;
    /**
     * Alarm switch state captured when the switch is clicked; both config callbacks flip to its
     * inverse, so it must be set before the config request starts.
     */
    private boolean mCurAlarmEnable;
    private EditText mNameView;
    private EditText mSNView;
    private LinearLayout mSetLinkLayout;
    private LinearLayout mKeyManagerLayout;
    private TextView mDeleteView;
    private Device mCurAlarmbox;
    private AlarmPart mAlarmPart;
    /**
     * Channel ID of the linked device; 0 means no device is linked, and the preview and save paths
     * test against that.
     */
    private int mAssChannelID = 0;
    
    //保存修改前的防区名称
    String mPrePartName = "";
    
    private View mSNLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.part_edit_layout, container, false);
        initViewElement(rootView);
        return rootView;
    }

    private void initData() {
        // Requires the fragment arguments to carry a serialized AlarmPart under "alarmPartInfo";
        // the alarm box is then found by the part's alarm-box SN.
        mAlarmPart = (AlarmPart) getArguments().getSerializable("alarmPartInfo");
        mCurAlarmbox = DeviceManager.instance().getDeviceBySN(mAlarmPart.getAlarmboxsn());
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-sets the current error on the name field so a visible validation message is applied
        // again after the configuration change.
        mNameView.setError(mNameView.getError());
        super.onConfigurationChanged(newConfig);
    }
    
    private void initViewElement(View rootView){
        initTitle(rootView);
        mAlarmCheck = (ImageView) rootView.findViewById(R.id.part_edit_alarm_enable);
        mSetLinkLayout = (LinearLayout)rootView.findViewById(R.id.set_link_layout);
        mNameView = (EditText) rootView.findViewById(R.id.part_edit_name);
        mSNView = (EditText) rootView.findViewById(R.id.part_edit_sn);
        mChannelView = (TextView) rootView.findViewById(R.id.part_edit_link_device_value);
        mPreviewView = (TextView) rootView.findViewById(R.id.part_edit_link_device_preview);
        mDeleteView = (TextView) rootView.findViewById(R.id.part_edit_delete);
        mLinkDeviceLayout = (RelativeLayout)rootView.findViewById(R.id.link_device_row);
        mKeyManagerLayout = (LinearLayout)rootView.findViewById(R.id.set_key_manager_layout);
        mSNLayout = rootView.findViewById(R.id.sn_row);

        // mPrePartName keeps the loaded name while the edit box holds the user's changes.
        mNameView.setText(mAlarmPart.getName());
        
        mPrePartName = mAlarmPart.getName();
        mSNView.setText(mAlarmPart.getSnName());
        mAlarmCheck.setSelected(mAlarmPart.isEnable());
        // 5: alarm
        if (mAlarmPart.getPartType() == 5) {
            mSetLinkLayout.setVisibility(View.GONE);
            mPreviewView.setVisibility(View.GONE);
            mDeleteView.setText(getResources().getString(R.string.common_title_del)
                    + getResources().getString(R.string.part_detail_alarm));
        } else {
            mSetLinkLayout.setVisibility(View.VISIBLE);
            mPreviewView.setVisibility(View.VISIBLE);
            mDeleteView.setText(getResources().getString(R.string.common_title_del)
                    + getResources().getString(R.string.part_detail_detector));
        
            //查询防区布撤防状态
            CFG_ALARMIN_INFO alarmInInfo = new CFG_ALARMIN_INFO();
            // Runs asynchronously without a progress dialog, and the reply lands in
            // onQueryAlarmStateResult; type 5 parts skip this query, so their switch shows the
            // stored enable flag.
            QueryAlarmStateTask oQueryAlarmState = new QueryAlarmStateTask(mCurAlarmbox,
                    mAlarmPart.getChannelID(), alarmInInfo, this);
            oQueryAlarmState.execute();
        }
        
        // 8: smart lock
        if (mAlarmPart.getPartType() == 8) {
            mKeyManagerLayout.setVisibility(View.VISIBLE);
        } else {
            mKeyManagerLayout.setVisibility(View.GONE);
        }
        
        // 9: detection area
        if (mAlarmPart.getPartType() == 9) {
            mSNLayout.setVisibility(View.GONE);
            mDeleteView.setVisibility(View.GONE);
        } else {
            mSNLayout.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
        }
        
        // Linked-channel label falls back in order: the channel's name from ChannelManager, then
        // the name cached on PartDetailActivity by onActivityResult, then the "no link device"
        // string. The cast means the host must be PartDetailActivity.
        if (mAlarmPart.getAssDeviceChannelId() != 0) {
            mAssChannelID = mAlarmPart.getAssDeviceChannelId();
            Channel channelInfo = ChannelManager.instance().getChannelByID(mAssChannelID);
            if (channelInfo != null) {
                mChannelView.setText(channelInfo.getName());
            }
            else if(!"".equals(((PartDetailActivity)getActivity()).mChannelName)){
                mChannelView.setText(((PartDetailActivity)getActivity()).mChannelName);
            }else {
                mChannelView.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
            }
        } else {
            mChannelView.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
        }
        
        // Cursor goes to the trimmed length, e.g. a name "Door  " (6 chars) puts the cursor at 4,
        // before the trailing spaces.
        mNameView.setSelection(mNameView.getText().toString().trim().length());
        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error as soon as the name has any non-blank character; the error is
                // set again only by validate.
                if (mNameView.getText().toString().trim().length() > 0) {
                    mNameView.setError(null);
                }
            }
        });
        mKeyManagerLayout.setOnClickListener(this);
        mLinkDeviceLayout.setOnClickListener(this);
        mAlarmCheck.setOnClickListener(this);
        mPreviewView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
    }
    private void initTitle(View rootView) {
        ImageView leftImageView = (ImageView) rootView.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImageView.setOnClickListener(this);
        TextView centerView = (TextView) rootView.findViewById(R.id.title_center);
        // Title text comes from the part type; an unmapped type gives an empty title.
        centerView.setText(getTypeName(mAlarmPart.getPartType()));
        ImageView rightImageView = (ImageView) rootView.findViewById(R.id.title_right_image);
        rightImageView.setBackgroundResource(R.drawable.title_save_btn);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);
    }

    /**
     * Maps a part type code to its display string; types 1, 2, 7 and any other value fall to
     * default and return "".
     */
    private String getTypeName(int partType) {
        String  result = "";
        Resources res = MyApplication.getInstance().getResources();
        switch (partType) {
            case 0:
            {
                result = res.getString(R.string.part_detail_red);
                break;
            }
            case 3:
            {
                result = res.getString(R.string.part_detail_remotecontrol);
                break;
            }
            case 4:
            {
                result = res.getString(R.string.part_detail_magnetomer);
                break;
            }
            case 5:
            {
                result = res.getString(R.string.part_detail_alarm);
                break;
            }
            case 6:
            {
                result = res.getString(R.string.part_detail_curtain_sensor);
                break;
            }
            case 8:
            {
                result = res.getString(R.string.part_detail_smartlock);
                break;
            }
            case 9:
            {
                result = res.getString(R.string.part_detail_detect_area);
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Checks the trimmed name is non-empty and then that it passes UIUtility.stringFilter; the
     * first failure puts its message on the field and focuses it. Returns true only if both checks
     * pass.
     */
    private boolean validate() {
        boolean rst = false;
        if (mNameView.getText().toString().trim().length() == 0) {
            mNameView.setError(getString(R.string.dev_msg_name_null));
            mNameView.requestFocus();
        } else if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
            mNameView.setError(getString(R.string.common_name_invalid));
            mNameView.requestFocus();
        } else {
            rst = true;
        }
        return rst;
    }
    
    /**
     * Returns true only when the Wi-Fi network state is CONNECTED; otherwise it shows the no-Wi-Fi
     * toast and returns false.
     */
    private boolean checkWIFI() {
        boolean isNoWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.getState() != NetworkInfo.State.CONNECTED) {
            showToast(R.string.smartconfig_msg_no_wifi);
            isNoWifi = false;
        }else {
            isNoWifi = true;
        }
        return isNoWifi;
    }

    @Override
    public void onClick(View view) {
        // Drops a click that UIUtility treats as a fast repeat, so one tap cannot start two async
        // requests.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.title_left_image:
            {
                getActivity().finish();
                break;
            }
            case R.id.title_right_image:
            {
                // The && means checkWIFI (and its toast) runs only after the name passes
                // validation.
                if (validate() && checkWIFI()) {
                    mAlarmPart.setName(mNameView.getText().toString().trim());
                    // Type 5 parts keep their stored enable flag and linked channel; only the name
                    // is saved for them.
                    if(mAlarmPart.getPartType() != 5) {
                        mAlarmPart.setEnable(mAlarmCheck.isSelected());
                        mAlarmPart.setAssDeviceChannelId(mAssChannelID);
                    }
                    // Save writes only the local AlarmPartManager record and then closes the
                    // activity.
                    AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
                    showToast(getResources().getString(R.string.emap_save_success));
                    getActivity().finish();
                }
                break;
            }
            case R.id.part_edit_alarm_enable:
            {
                // The switch is not flipped here; it changes only after the device config is read,
                // and written if needed, in the config callbacks.
                mCurAlarmEnable = view.isSelected();
                showProgressDialog(R.string.common_msg_connecting, false);
                CFG_ALARMIN_INFO configInfo = new CFG_ALARMIN_INFO();
                // The callback is registered on the shared ConfigManager before the request so
                // onGetNewDevConfigResult and OnSetNewDevConfigResult reach this fragment.
                ConfigManager.instance().setCallback(this);
                ConfigManager.instance().getNewDevConfigAsync(mCurAlarmbox, mAlarmPart.getChannelID(),
                        "Alarm", configInfo);
                break;
            }
            case R.id.link_device_row:
            {
                Intent i = new Intent(getActivity(), LinkDeviceListActivity.class);
                i.putExtra("channelID", mAssChannelID);
                // The result comes back in onActivityResult, which reads "channelName" and
                // "channelID" from the returned intent.
                startActivityForResult(i, 1);
                break;
            }
            case R.id.set_key_manager_layout:
            {
                showProgressDialog(R.string.common_msg_get_cfg, false);
                // The smart-lock register info is looked up by the part's SN;
                // onGetSmartLockInfoResult hides the dialog shown above.
                GetSmartLockInfoTask task = new GetSmartLockInfoTask(mCurAlarmbox, this, mAlarmPart.getSnName());
                task.execute();
                break;
            }
            case R.id.part_edit_link_device_preview:
            {
                // Preview needs a linked channel; with mAssChannelID 0 it only shows a hint.
                if (mAssChannelID == 0) {
                    showToast(getResources().getString(R.string.part_detail_select_link_device));
                    break;
                }
            	//先保存当前修改数据
            	PartDetailActivity parent = (PartDetailActivity) getActivity();
            	// The in-progress edits (name untrimmed here) go into the host's bundle through
            	// setBundle before the content is switched to a preview fragment.
            	mAlarmPart.setName(mNameView.getText().toString());
                mAlarmPart.setEnable(mAlarmCheck.isSelected());
                mAlarmPart.setAssDeviceChannelId(mAssChannelID);
                
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", mAlarmPart);
                parent.setBundle(bundle);
                
                Device device = DeviceManager.instance().getDeviceByChannelID(mAssChannelID);
                // Device type 0 opens LivePreviewFragment keyed by channel ID, and type 1 opens
                // DoorPreviewFragment keyed by device ID. For a missing device or any other type,
                // nothing is switched, but the bundle has already been updated.
                if (device != null && device.getType() == 0) {
                
                    LivePreviewFragment livePreview = new LivePreviewFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("channel_id", mAssChannelID);
                    arguments.putBoolean("isPushAlarmBox", true);
                    livePreview.setArguments(arguments);
                    parent.switchContent(livePreview, device.getType());
                } else if (device != null && device.getType() == 1) {
                    DoorPreviewFragment doorPreview = new DoorPreviewFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("deviceId", device.getId());
                    arguments.putBoolean("isPushAlarmBox", true);
                    doorPreview.setArguments(arguments);
                    parent.switchContent(doorPreview, device.getType());
                }
                break;
            }
            case R.id.part_edit_delete:
            {
                AlertDialog.Builder oDeleteBuilder = new AlertDialog.Builder(getActivity());
                oDeleteBuilder.setMessage(R.string.dev_msg_delete).setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgressDialog(getResources().getString(R.string.common_msg_wait), false);
                        // The delete is sent to the alarm box by part SN; onDelAlarmPartResult
                        // hides the progress dialog and removes local data.
                        DelAlarmPartTask oDelAlarmPart = new DelAlarmPartTask(mCurAlarmbox,
                                mAlarmPart.getSnName(), PartEditFragment.this);
                        oDelAlarmPart.execute();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = oDeleteBuilder.show();
                CommonUtils.setAlertButtonCenter(alert, 2);
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity act = getActivity();
        // The request code is not checked, so any result reaches this branch. Any non-OK result or
        // missing data resets the label and sets mAssChannelID to 0, which means cancelling the
        // device list also removes the current link.
        if (resultCode == Activity.RESULT_OK && data !=null) {
            ((PartDetailActivity)act).mChannelName = data.getStringExtra("channelName");
            mChannelView.setText(data.getStringExtra("channelName"));
            mAssChannelID = data.getIntExtra("channelID", 0);
        } else {
            mChannelView.setText(getActivity().getResources().getString(R.string.part_detail_link_device_no));
            mAssChannelID = 0;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void handleMessage(Message msg) {}

    @Override
    public void onDelAlarmPartResult(int result) {
        hindProgressDialog();
        // Only result 0 removes the part (by trimmed part SN and alarm-box SN) and the alarm box's
        // messages for its channel. The host then gets result code 152 and finishes. Any other
        // result only shows a toast.
        if (result == 0) {
            AlarmPartManager.instance().delAlarmPartBySn(
                    mAlarmPart.getSnName().trim(), mAlarmPart.getAlarmboxsn().trim());
            
            MessagesManager.instance().deleteMessageByDeviceSNAndChannelNum(mAlarmPart.getAlarmboxsn().trim(), mAlarmPart.getChannelID());
            
            getActivity().setResult(152);
            getActivity().finish();
        } else {
            showToast(getResources().getString(R.string.part_detail_del_part_failed));
        }
    }

    @Override
    public void onGetNewDevConfigResult(int result, int chennelNum, Object outObject) {
        // Any non-zero result, or an output that is not a CFG_ALARMIN_INFO, ends the toggle with
        // an error toast and leaves the switch unchanged.
        if (result != 0) {
            hindProgressDialog();
            String errMsg = ErrorHelper.getError(result, getActivity());
            showToast(errMsg);
            return;
        }
        if (!(outObject instanceof CFG_ALARMIN_INFO)) {
            hindProgressDialog();
            showToast(R.string.common_connect_failed);
            return;
        }
        CFG_ALARMIN_INFO configInfo = (CFG_ALARMIN_INFO) outObject;
        // Goal state is the inverse of mCurAlarmEnable. For example, the switch was selected
        // (true) and the device reports bAlarmBellEn true: it is set to false and written,
        // finishing in OnSetNewDevConfigResult. If the device already reports false, nothing is
        // written and the UI and local record are updated here.
        if (mCurAlarmEnable == configInfo.stuEventHandler.bAlarmBellEn) {
            configInfo.stuEventHandler.bAlarmBellEn = !mCurAlarmEnable;
            ConfigManager.instance().setNewDevConfigAsync(mCurAlarmbox, mAlarmPart.getChannelID(),
                    "Alarm", configInfo);
        } else {
            hindProgressDialog();
            mAlarmCheck.setSelected(!mCurAlarmEnable);
            mAlarmPart.setEnable(!mCurAlarmEnable);
            AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
            showToast(R.string.common_msg_save_cfg_success);
        }
    }
    
    @Override
    public void OnSetNewDevConfigResult(int result) {
        // The dialog opened for the toggle stays up through the read and write, and is hidden here
        // once the write finishes.
        hindProgressDialog();
        if (result != 0) {
            String errMsg = ErrorHelper.getError(result, getActivity());
            showToast(errMsg);
        } else {
            // Switch, in-memory part and local record change only after a successful write; on
            // failure they keep the old state.
            mAlarmCheck.setSelected(!mCurAlarmEnable);
            mAlarmPart.setEnable(!mCurAlarmEnable);
            AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
            showToast(R.string.common_msg_save_cfg_success);
        }
    }
    
    @Override
    public void onQueryAlarmStateResult(int result, Object outObject) {
        // On a failed query the switch keeps the stored enable flag. The device value updates only
        // the in-memory part; it is persisted when the user saves (for non-type-5 parts) or
        // toggles.
        if ((result == 0)
                && (outObject instanceof CFG_ALARMIN_INFO)) {
            CFG_ALARMIN_INFO stuOutAlarmIn = (CFG_ALARMIN_INFO) outObject;
            mAlarmCheck.setSelected(stuOutAlarmIn.stuEventHandler.bAlarmBellEn);
            mAlarmPart.setEnable(stuOutAlarmIn.stuEventHandler.bAlarmBellEn);
        }
    }

    @Override
    public void OnQueryNewSystemInfoResult(int result, int chennelNum, Object outObject) {
    }
    
    @Override
    public void OnQueryIOControlResult(int result, int chennelNum, Object outObject) {
    }

    @Override
    public void onGetSmartLockInfoResult(int result, NET_OUT_GET_SMART_LOCK_REGISTER_INFO outGetParam) {
        // On success KeyManagerActivity receives the fetched register info, the alarm box and the
        // part SN; this fragment stays open beneath it.
        hindProgressDialog();
        if (result != 0) {
            String errMsg = ErrorHelper.getError(result, getActivity());
            showToast(errMsg);
            return;
        }
        Intent intentKeyManager = new Intent();
        intentKeyManager.setClass(getActivity(), KeyManagerActivity.class);
        intentKeyManager.putExtra("outGetParam", outGetParam);
        intentKeyManager.putExtra("device", mCurAlarmbox);
        intentKeyManager.putExtra("partSN", mAlarmPart.getSnName());
        startActivity(intentKeyManager);
    }
}
