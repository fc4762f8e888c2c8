/*
 * Lets the user edit what one alarm input of a device triggers, then send it back to the device.
 * initData reads the device, the channel and output names and the starting CFG_ALARMIN_INFO from
 * the intent, and insertView paints every row from mAlarmInfo's stuEventHandler. Switch rows flip
 * handler fields at once. Time and channel rows open DelaySettingActivity or
 * ChannelChooseActivity, and onActivityResult writes their answers into the same handler.
 * AlarmMotionModule carries both the load of another input and the save, and reports to the two
 * callbacks at the end. While mAlarmInfo is null, no edit or save is possible.
 */
package com.mm.android.direct.remoteconfig.alarmmotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Edits what an alarm input of a device triggers (its CFG_ALARMIN_INFO event handler): anti-dither,
 * flashlight, record, alarm outputs and snapshot. Edits stay in memory until the save button
 * sends them; choosing another input loads that input's config.
 */
public class AlarmMotionActivity extends BaseActivity implements View.OnClickListener,
        AlarmMotionModule.AlarmMotionCallBack {
    /**
     * Request codes of the screens this activity starts; onActivityResult tells the answers apart
     * by them, so each must differ from the others.
     */
    private static final int INPUT_CHANNEL = 100;
    private static final int RECORD_CHANNEL = 101;
    private static final int ALARMOUT_CHANNEL = 102;
    private static final int OPENDEJITTER = 103;
    private static final int OPENLIGHTDELAY = 104;
    private static final int OPENRECORDDELAY = 105;
    private static final int OPENOUTDELAY = 106;

    /**
     * Device the config is read from and saved to; it stays null when the database holds no entity
     * for a stored-device id.
     */
    private Device mDevice;
    private int mDvrType;
    /**
     * Index into mInputNames of the input being edited. It is 0 until ChannelChooseActivity
     * returns another, and it is also the channel passed on load and save.
     */
    private int mCurChannel;
    private boolean mHasFlash;
    /**
     * Set while a save is in flight so a second tap on save sends nothing; onSetAlarmInfoConfig
     * clears it.
     */
    private boolean mIsProgressing;
    /**
     * The config being edited. It is null before one is loaded or after a failed load, and onClick
     * and onActivityResult then treat that as nothing to edit.
     */
    private CFG_ALARMIN_INFO mAlarmInfo;
    /**
     * Display names of the alarm inputs, record channels and alarm outputs; their lengths bound
     * which mask indices chosenNames can show.
     */
    private String[] mInputNames;
    private String[] mChannelNames;
    private String[] mAlarmOutNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.alarm_motion_config);
        initData();
        initUIView();
        insertView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the module on each resume, so the results of the loads and
        // saves it starts come to the two callbacks below.
        AlarmMotionModule.instance().setCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves through exit, so it plays the same closing animation as the title bar's
            // back button.
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        List<String> channelNames = new ArrayList<String>();
        // ids from 1000000 up are offset ids of devices stored in the database
        if (deviceId >= 1000000) {
            DeviceEntity entity = DeviceDao.getInstance(this, "default").getDeviceById(deviceId - 1000000);
            if (entity != null) {
                mDevice = entity.toDevice();
                // A stored device's channel names come from the channel table, looked up by the
                // value of mDevice.getIp(); a null list leaves the names empty.
                List<ChannelEntity> channels = ChannelDao.getInstance(this, "default").getChannelListBySN(mDevice.getIp());
                for (int i = 0; channels != null && i < channels.size(); i++) {
                    channelNames.add(channels.get(i).getName());
                }
            }
        } else {
            mDevice = DeviceManager.instance().getDeviceByID(deviceId);
            List<String> names = ChannelManager.instance().getNormalChannelNamesByDid(deviceId);
            if (names != null) {
                channelNames.addAll(names);
            }
        }
        mChannelNames = channelNames.toArray(new String[channelNames.size()]);
        mDvrType = getIntent().getIntExtra("dvrType", 0);
        mHasFlash = getIntent().getBooleanExtra("flashLightInfo", false);
        // Starting config of the first input. If it is absent, insertView shows blank times and
        // editing stays blocked until another input is chosen and loads.
        mAlarmInfo = (CFG_ALARMIN_INFO) getIntent().getSerializableExtra("alarmMotionInfo");
        // The intent counts fix how many inputs and outputs are listed; with an alarm-out count of
        // 0, initUIView hides the three alarm-out rows.
        mInputNames = numberedNames(getString(R.string.remote_type_alarm_in), getIntent().getIntExtra("alarmInCount", 0));
        mAlarmOutNames = numberedNames(getString(R.string.remote_chn_num), getIntent().getIntExtra("alarmOutCount", 0));
    }

    /** "label 01" to "label NN", 1-based. */
    private static String[] numberedNames(String label, int count) {
        // A negative count is clamped to an empty array. A count of 3 gives label 01, label 02 and
        // label 03; from 100 on, the number simply grows to three digits.
        String[] names = new String[Math.max(count, 0)];
        for (int i = 0; i < names.length; i++) {
            names[i] = label + String.format(Locale.US, " %02d", i + 1);
        }
        return names;
    }

    private void initUIView() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_alarm_in);
        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(this);
        ImageView right = (ImageView) findViewById(R.id.title_right_image);
        right.setVisibility(View.VISIBLE);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(this);
        int[] rows = {R.id.channel_choose_layout, R.id.dejitter_layout, R.id.flashlight_enable_layout,
                R.id.flashlight_time_layout, R.id.record_enable_layout, R.id.record_channel_layout,
                R.id.record_time_layout, R.id.alarmout_enable_layout, R.id.alarmout_channel_layout,
                R.id.alarmout_time_layout, R.id.snapt_layout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        // The two flashlight rows are shown only when the caller passed true for flashLightInfo.
        if (!mHasFlash) {
            findViewById(R.id.flashlight_enable_layout).setVisibility(View.GONE);
            findViewById(R.id.flashlight_time_layout).setVisibility(View.GONE);
        }
        if (mAlarmOutNames.length == 0) {
            findViewById(R.id.alarmout_enable_layout).setVisibility(View.GONE);
            findViewById(R.id.alarmout_channel_layout).setVisibility(View.GONE);
            findViewById(R.id.alarmout_time_layout).setVisibility(View.GONE);
        }
    }

    private void insertView() {
        // An input index past the list, as with an input count of 0, shows an empty name instead
        // of failing.
        setText(R.id.channel_choose_text, mCurChannel < mInputNames.length ? mInputNames[mCurChannel] : "");
        boolean loaded = mAlarmInfo != null;
        // Without a loaded config a fresh handler stands in, so switches and channel texts show
        // its values while the four time texts stay blank.
        CFG_ALARM_MSG_HANDLE handler = loaded ? mAlarmInfo.stuEventHandler : new CFG_ALARM_MSG_HANDLE();
        String second = getString(R.string.remote_second);
        setText(R.id.dejitter_time, loaded ? handler.nEventLatch + second : "");
        findViewById(R.id.flashlight_enable_btn).setSelected(handler.bFlashEnable);
        setText(R.id.flashlight_delay_time, loaded ? handler.nFlashLatch + second : "");
        findViewById(R.id.record_enable_btn).setSelected(handler.bRecordEnable);
        // The record mask is turned into chosen indices by StringUtility.getUseFulChns and shown
        // as names; the alarm-out row does the same with its own mask and names.
        setText(R.id.record_channel_text, chosenNames(StringUtility.getUseFulChns(handler.dwRecordMask), mChannelNames));
        setText(R.id.record_time_text, loaded ? handler.nRecordLatch + second : "");
        findViewById(R.id.alarmout_enable_btn).setSelected(handler.bAlarmOutEn);
        setText(R.id.alarmout_channel_text, chosenNames(StringUtility.getUseFulChns(handler.dwAlarmOutMask), mAlarmOutNames));
        setText(R.id.alarmout_time_text, loaded ? handler.nAlarmOutLatch + second : "");
        findViewById(R.id.snapt_enable).setSelected(handler.bSnapshotEn);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /** The names of the chosen indices that exist, joined with the localized comma. */
    private String chosenNames(int[] chosen, String[] names) {
        StringBuilder text = new StringBuilder();
        // Indices outside names are skipped, and a separator goes only between shown names: chosen
        // {0, 2, 5} with three names gives names[0], the comma, then names[2].
        for (int index : chosen) {
            if (index >= 0 && index < names.length) {
                if (text.length() > 0) {
                    text.append(getString(R.string.common_title_comma));
                }
                text.append(names[index]);
            }
        }
        return text.toString();
    }

    /**
     * Starts ChannelChooseActivity with the names and the current choice; the picked indices come
     * back to onActivityResult under requestCode as usefulChannel.
     */
    private void chooseChannels(int type, String[] names, int[] chosen, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("channelNames", names);
        intent.putExtra("usefulChannel", chosen);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Starts DelaySettingActivity with the current value and its allowed range; the new value
     * comes back as the delay extra.
     */
    private void openDelay(int requestCode, int delay, int min, int max, int titleId) {
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", delay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", getString(titleId));
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_image) {
            exit();
            return;
        }
        // Choosing an input works even with no config loaded, since loading another input is the
        // only way past a failed load.
        if (id == R.id.channel_choose_layout) {
            chooseChannels(100, mInputNames, new int[] {mCurChannel}, INPUT_CHANNEL);
            return;
        }
        if (mAlarmInfo == null) {
            // Nothing to edit or save until a config is loaded.
            return;
        }
        CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
        switch (id) {
            case R.id.title_right_image:
                // Only one save at a time: the flag stays set until onSetAlarmInfoConfig arrives.
                if (!mIsProgressing) {
                    mIsProgressing = true;
                    showProgressDialog(R.string.common_msg_save_cfg, false);
                    AlarmMotionModule.instance().setAlarmMotionInfoAsync(mDevice, mCurChannel, mAlarmInfo);
                }
                break;
            case R.id.dejitter_layout:
                // The anti-dither range is 0..600 seconds, 0..100 for dvrType 20.
                openDelay(OPENDEJITTER, handler.nEventLatch, 0, mDvrType == 20 ? 100 : 600, R.string.remote_dejitter);
                break;
            case R.id.flashlight_enable_layout:
                // Switches change the handler in memory only; nothing reaches the device until
                // save.
                handler.bFlashEnable = !handler.bFlashEnable;
                break;
            case R.id.flashlight_time_layout:
                // Flash and record delays range from 10 to 300 seconds, and the alarm-out delay
                // from 0 to 300.
                openDelay(OPENLIGHTDELAY, handler.nFlashLatch, 10, 300, R.string.remote_delay);
                break;
            case R.id.record_enable_layout:
                handler.bRecordEnable = !handler.bRecordEnable;
                break;
            case R.id.record_channel_layout:
                chooseChannels(-1, mChannelNames, StringUtility.getUseFulChns(handler.dwRecordMask), RECORD_CHANNEL);
                break;
            case R.id.record_time_layout:
                openDelay(OPENRECORDDELAY, handler.nRecordLatch, 10, 300, R.string.remote_delay);
                break;
            case R.id.alarmout_enable_layout:
                handler.bAlarmOutEn = !handler.bAlarmOutEn;
                break;
            case R.id.alarmout_channel_layout:
                chooseChannels(-1, mAlarmOutNames, StringUtility.getUseFulChns(handler.dwAlarmOutMask), ALARMOUT_CHANNEL);
                break;
            case R.id.alarmout_time_layout:
                openDelay(OPENOUTDELAY, handler.nAlarmOutLatch, 0, 300, R.string.remote_delay);
                break;
            case R.id.snapt_layout:
                handler.bSnapshotEn = !handler.bSnapshotEn;
                break;
            default:
                break;
        }
        // Every branch that gets here repaints, so a flipped switch shows at once.
        insertView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returns no data, leaves everything as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == INPUT_CHANNEL) {
            // Another input: its own config is loaded, unsaved edits of this one are dropped.
            mCurChannel = data.getIntExtra("channelNum", 0);
            showProgressDialog(R.string.common_msg_get_cfg, false);
            AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, mCurChannel);
            return;
        }
        // All other results edit the loaded config, so they are dropped when none is loaded, e.g.
        // after a failed load.
        if (mAlarmInfo == null) {
            return;
        }
        CFG_ALARM_MSG_HANDLE handler = mAlarmInfo.stuEventHandler;
        // A missing delay extra reads as 0.
        int delay = data.getIntExtra("delay", 0);
        switch (requestCode) {
            case RECORD_CHANNEL:
                // The chosen indices go to StringUtility.intArrayToMask together with the
                // handler's own mask array, and abRecordMask is set true alongside it; the
                // alarm-out case does the same with its mask and flag.
                StringUtility.intArrayToMask(data.getIntArrayExtra("usefulChannel"), handler.dwRecordMask);
                handler.abRecordMask = true;
                break;
            case ALARMOUT_CHANNEL:
                StringUtility.intArrayToMask(data.getIntArrayExtra("usefulChannel"), handler.dwAlarmOutMask);
                handler.abAlarmOutMask = true;
                break;
            case OPENDEJITTER:
                handler.nEventLatch = delay;
                break;
            case OPENLIGHTDELAY:
                handler.nFlashLatch = delay;
                break;
            case OPENRECORDDELAY:
                handler.nRecordLatch = delay;
                break;
            case OPENOUTDELAY:
                handler.nAlarmOutLatch = delay;
                break;
            default:
                break;
        }
        insertView();
    }

    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
            CFG_ALARMIN_INFO alarmInfo) {
        // The dialog is hidden before the finishing check, so it closes even when the screen is
        // going away.
        hindProgressDialog();
        if (isFinishing()) {
            return;
        }
        // A failed load drops the previous config too, so nothing can be edited or saved until a
        // load succeeds, and insertView then shows blank times.
        mAlarmInfo = result == 0 ? alarmInfo : null;
        if (result != 0) {
            showToast(ErrorHelper.getError(20003, this));
        }
        insertView();
    }

    @Override
    public void onSetAlarmInfoConfig(int result) {
        hindProgressDialog();
        // The flag is cleared on every result, so save can be tried again.
        mIsProgressing = false;
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (result == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
    }
}
