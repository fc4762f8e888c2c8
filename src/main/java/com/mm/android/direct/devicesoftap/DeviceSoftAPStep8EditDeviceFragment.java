/*
 * This fragment is the last step of a soft-AP device setup wizard. The user names the device and
 * chooses whether to subscribe to push alarms. The preview button saves an alarm-box record, logs
 * in to it, stores its alarm parts, enables NTP with the phone's time zone, optionally starts push
 * and then opens the alarm page. The public onClose saves the record, optionally subscribes and
 * closes the wizard. Both paths run on a worker thread and must call onCreateAlarmBox first,
 * because that sets mDeviceId, which every later lookup reads.
 */
package com.mm.android.direct.devicesoftap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushHelper;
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
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceSoftAPStep8EditDeviceFragment extends BaseFragment implements View.OnClickListener {
    private CustomEditText mDeviceName;
    private ImageView mSubscribe;
    /**
     * Database id of the saved alarm-box record. It is 0 until onCreateAlarmBox runs, and it is
     * then read by onClose, login and gotoAlarmboxPage.
     */
    private int mDeviceId;
    /**
     * Fragment arguments; onCreateAlarmBox reads the "deviceSN", "userName" and "password" keys
     * from it.
     */
    private Bundle mBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the host before any view exists; initData's cast assumes the host is
        // DeviceSoftAPActivity.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_soft_ap_step8_edit_device, container, false);
        initUI(view);
        initUIData();
        return view;
    }

    private void initData() {
        if (getActivity() != null) {
            ((DeviceSoftAPActivity) getActivity()).onSetCurrentFragment(this);
        }
        mBundle = getArguments();
    }
  
    private void initUI(View view) {
        View titleView = view.findViewById(R.id.deivce_soft_ap_step8_edit_device_title);
        TextView titleCenter = (TextView) titleView.findViewById(R.id.title_center);
        titleCenter.setText(R.string.smartconfig_step2);
        ImageView leftBtn = (ImageView) titleView.findViewById(R.id.title_left_image);
        leftBtn.setVisibility(View.GONE);
        ImageView rightBtn = (ImageView) titleView.findViewById(R.id.title_right_image);
        rightBtn.setBackgroundResource(R.drawable.common_title_close);
        // Both title buttons are hidden, but the close button keeps its click listener, so it
        // works as soon as it is made visible.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(this);
        
        mDeviceName = (CustomEditText) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_edit_name);
        mSubscribe = (ImageView) view.findViewById(R.id.deivce_soft_ap_step8_edit_device_check);
        mSubscribe.setOnClickListener(this);
        View previewAlarmHub = view.findViewById(R.id.deivce_soft_ap_step8_edit_device_preview_btn);
        previewAlarmHub.setOnClickListener(this);
    }

    private void initUIData() {
        // The subscribe toggle starts selected, so push subscription is on unless the user turns
        // it off.
        mSubscribe.setSelected(true);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps, so one click cannot start a second save or login thread.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_right_image:
                // The name is trimmed before this check, so a name made only of spaces is rejected
                // like an empty one.
                if ("".equals(onGetDeviceName())) {
                    showToast(R.string.device_soft_ap_step8_device_name_null);
                    return;
                }
                if (getActivity() != null) {
                    ((DeviceSoftAPActivity) getActivity()).onShowExitDialog();
                }
                break;
            case R.id.deivce_soft_ap_step8_edit_device_check:
                // Flips the selected state, which is the only subscription setting that onClose
                // and login read.
                mSubscribe.setSelected(!mSubscribe.isSelected());
                break;
            case R.id.deivce_soft_ap_step8_edit_device_preview_btn:
                if ("".equals(onGetDeviceName())) {
                    showToast(R.string.device_soft_ap_step8_device_name_null);
                    return;
                }
                login();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the edit text trimmed, giving "" for a blank name.
     */
    public String onGetDeviceName() {
        return mDeviceName.getText().toString().trim();
    }

    /**
     * Saves the record, then subscribes to push only when the toggle is selected and the stored
     * device is not already flagged as alarm-enabled, so a device that is already subscribed is
     * not registered twice. The activity finishes whether login or push succeeds or not.
     */
    public void onClose() {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            public void run() {
                onCreateAlarmBox();
                AlarmBoxDevice tempDevice = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
                if (mSubscribe.isSelected()) {
                    if (!DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()) {
                        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
                        // A handle of 0 means login failed; the error code is turned into a
                        // message for the user instead of attempting push.
                        if (loginHandle.handle == 0) {
                            showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
                        } else {
                            startPush(tempDevice, loginHandle.handle);
                        }
                    }
                }
                hindProgressDialog();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }.start();
    }

    /**
     * Preview path: save the record, log in, store the device's alarm parts, configure NTP and
     * notify that the box list changed, then optionally push, and open the alarm page.
     */
    private void login() {
        showProgressDialog(getString(R.string.common_msg_wait), false);
        new Thread() {
            public void run() {
                onCreateAlarmBox();
                AlarmBoxDevice tempDevice = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(tempDevice);
                if (loginHandle.handle == 0) {
                    showToast(ErrorHelper.getError(loginHandle.errorCode, getActivity()));
                } else {
                    ArrayList<AlarmPart> list = AlarmBoxHelper.getAlarmPartList(getActivity(), loginHandle, tempDevice);
                    // A null or empty part list is skipped, so nothing is inserted.
                    if (list != null && list.size() > 0) {
                        AlarmPartManager.instance().insertAlarmPartList(list);
                    }
                    // NTP runs only after a successful login, because it needs the live handle.
                    configNTP(loginHandle);
                    Activity activity = getActivity();
                    if (activity != null) {
                        AlarmBoxHelper.sendUpdateBoxMsg(activity);
                    }
                }

                // Every branch hides the dialog and opens the alarm page; push is attempted only
                // with a nonzero handle and a device not yet flagged as alarm-enabled.
                if (mSubscribe.isSelected()) {
                    if (loginHandle.handle != 0 && !DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()) {
                        startPush(tempDevice, loginHandle.handle);
                        hindProgressDialog();
                        gotoAlarmboxPage();
                    } else {
                        hindProgressDialog();
                        gotoAlarmboxPage();
                    }
                } else {
                    hindProgressDialog();
                    gotoAlarmboxPage();
                }
            }
        }.start();
    }

    /**
     * Builds the alarm-box record, storing the serial number in the ip field. A record matching on
     * ip, port and type is updated under its existing id; otherwise the record is inserted and its
     * id is read from the "devices" sequence. Each call creates a fresh UUID, so an update also
     * replaces the stored uid.
     */
    public Device onCreateAlarmBox() {
        AlarmBoxDevice device = new AlarmBoxDevice();
        UUID uid = UUID.randomUUID();
        device.setUid(uid.toString().trim());
        device.setType(2);
        device.setDeviceName(mDeviceName.getText().toString().trim());
        device.setIp(mBundle.getString("deviceSN"));
        device.setDeviceType(0);
        device.setUserName(mBundle.getString("userName"));
        device.setPassWord(mBundle.getString("password"));

        // If isDevExist is true but no device is found by serial number, nothing is saved and
        // mDeviceId keeps its old value.
        if (DeviceManager.instance().isDevExist(device.getIp(), device.getPort(), device.getType())) {
            Device tempDevice = DeviceManager.instance().getDeviceBySN(device.getIp());
            if (tempDevice != null) {
                mDeviceId = tempDevice.getId();
                device.setId(tempDevice.getId());
                DeviceManager.instance().updateDevice(device);
            }
        } else {
            DeviceManager.instance().addDevice(device);
            // The new id is read from the table sequence right after the insert, and callers rely
            // on it through mDeviceId.
            mDeviceId = DBHelper.instance().getSequence("devices");
            device.setId(mDeviceId);
        }
        return device;
    }
    
    /**
     * Returns false when there is no activity or no push registration id. Otherwise it registers
     * the alarm configuration, for example with app id "com_example_app_alarmbox" for package
     * "com.example.app", and stores the outcome in the device's alarm flag.
     */
    public boolean startPush(AlarmBoxDevice device, long handle) {
        if(getActivity() == null) {
            return false;
        }
        String registerId = PushHelper.instance().getRegisterID(getActivity());
        if(registerId == null) {
            LogHelper.d("ap_push", "获取RegisterID失败", null);
            showToast(R.string.push_subscribe_failed);
            return false;
        }
        Log.i("ap_push", "start push");
        HashMap<String, ArrayList<Integer>> pushMap = AlarmBoxHelper.getPushMap();
        long AlarmEventMask = 500654080L;
        String appID = getActivity().getPackageName().replace(".", "_") + "_alarmbox";
        if(PushHelper.instance().startPushAlarmCfg(handle, registerId, appID, AlarmEventMask, pushMap, device.getUid(), device.getDeviceName())) {
            // The alarm flag is saved on both success and failure, and onClose and login check it
            // before trying push again.
            device.setAlarm(true);
            DeviceManager.instance().updateDevice(device);
            return true;
        }else {
            device.setAlarm(false);
            DeviceManager.instance().updateDevice(device);
            showToast(R.string.push_push_failed);
            return false;
        }
    }
    
    /**
     * Reads the device's current NTP configuration into stCfgs, enables it, sets the time zone
     * code, and writes the same object back. The read and the write use the same channel id and
     * "NTP" command. Each failure logs the SDK's last error, and no step is retried.
     */
    private void configNTP(LoginHandle loginHandle) {
        CFG_NTP_INFO stCfgs = new CFG_NTP_INFO();
        IN_GetNewDevConfig inParams = new IN_GetNewDevConfig();
        inParams.nChannelID = -1;
        inParams.nStrCommand = "NTP";
        OUT_GetNewDevConfig outParams = new OUT_GetNewDevConfig();
        outParams.outData = stCfgs;
        boolean zRet = ConfigManager.instance().getNewDevConfig(loginHandle.handle, inParams, outParams);
        if (zRet) {
            stCfgs.bEnable = true;
            // This may be -1 when the phone's offset is not in the table.
            stCfgs.emTimeZoneType = getTimeZoneType();
            IN_SetNewDevConfig inParams2 = new IN_SetNewDevConfig();
            inParams2.nChannelID = -1;
            inParams2.nCommand = "NTP";
            inParams2.nCommandObject = stCfgs;
            OUT_SetNewDevConfig outParams2 = new OUT_SetNewDevConfig();
            boolean zRet2 = ConfigManager.instance().setNewDevConfig(loginHandle.handle, inParams2, outParams2);
            if (zRet2) {
                Log.i("info", "ntp ok");
            } else {
                Log.i("info", "error2:" + INetSDK.GetLastError());
            }
        } else {
            Log.i("info", "error1:" + INetSDK.GetLastError());
        }
    }
    
    /**
     * 获取当前时区类型
     * @return 时区类型
     */
        private int getTimeZoneType() {
            // Stays -1 for any offset not listed, for example UTC-09:30 (-34200) or UTC+14:00
            // (50400).
            int ret = -1;
    
            // getRawOffset is in milliseconds and excludes daylight saving time, so summer time is
            // ignored. For UTC+8: 28800000 / 1000 = 28800, which gives 13.
            int tz = TimeZone.getDefault().getRawOffset() / 1000;
            switch (tz) {
                // Negative offsets map to 20–32, with the code rising as the offset moves west
                // from -3600. Zero and positive offsets map to 0–19 in ascending order, including
                // the half-hour and quarter-hour zones listed.
                case -43200:
                    ret = 32;
                    break;
                case -39600:
                    ret = 31;
                    break;
                case -36000:
                    ret = 30;
                    break;
                case -32400:
                    ret = 29;
                    break;
                case -28800:
                    ret = 28;
                    break;
                case -25200:
                    ret = 27;
                    break;
                case -21600:
                    ret = 26;
                    break;
                case -18000:
                    ret = 25;
                    break;
                case -14400:
                    ret = 24;
                    break;
                case -12600:
                    ret = 23;
                    break;
                case -10800:
                    ret = 22;
                    break;
                case -7200:
                    ret = 21;
                    break;
                case -3600:
                    ret = 20;
                    break;
                case 0:
                    ret = 0;
                    break;
                case 3600:
                    ret = 1;
                    break;
                case 7200:
                    ret = 2;
                    break;
                case 10800:
                    ret = 3;
                    break;
                case 12600:
                    ret = 4;
                    break;
                case 14400:
                    ret = 5;
                    break;
                case 16200:
                    ret = 6;
                    break;
                case 18000:
                    ret = 7;
                    break;
                case 19800:
                    ret = 8;
                    break;
                case 20700:
                    ret = 9;
                    break;
                case 21600:
                    ret = 10;
                    break;
                case 23400:
                    ret = 11;
                    break;
                case 25200:
                    ret = 12;
                    break;
                case 28800:
                    ret = 13;
                    break;
                case 32400:
                    ret = 14;
                    break;
                case 34200:
                    ret = 15;
                    break;
                case 36000:
                    ret = 16;
                    break;
                case 39600:
                    ret = 17;
                    break;
                case 43200:
                    ret = 18;
                    break;
                case 46800:
                    ret = 19;
                    break;
            }
    
            return ret;
        }
    
        /**
         * Does nothing without an activity. Otherwise it passes mDeviceId as "box_id" to
         * AlarmActivity and finishes the wizard, so Back does not return to this step.
         */
        private void gotoAlarmboxPage() {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Intent i = new Intent();
            // NEW_TASK is set because this may run from the worker thread started by login.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putInt("box_id", mDeviceId);
            i.putExtras(bundle);
            i.setClass(activity, AlarmActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
}
