/*
 * Lets the user view and edit the motion-detect configuration of one channel on a device, then
 * write it back. On startup, the device, its channel names, the alarm-out count, a flash flag and
 * an initial CFG_MOTION_INFO are read from the launching intent, and insertView draws that config
 * into the rows. Tapping a row either flips a switch or opens a child screen with
 * startActivityForResult. onActivityResult then writes the chosen value into the shared
 * mMotionInfo through MotionDetectManager setters. Edits stay local until the save button sends
 * mMotionInfo. Channel switches and saves run asynchronously and report back through
 * OnGetMotionDetectResult and OnSetMotionDetectResult.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Channel;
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
 * The activity is its own click listener and receives both the get and the set callbacks, so every
 * row and every async result is handled in this one class.
 */
public class MotionDetectConfigActivity extends BaseActivity implements View.OnClickListener,
        GetMotionDetectTask.OnGetMotionDetectResultListener, SetMotionDetectTask.OnSetMotionDetectResultListener {

    /**
     * Request codes 101 to 109 are used for child screens. They stay clear of 100, which the
     * channel picker uses as its request code. The codes from OPENDEJITTER to OPENOUTDELAY all
     * return a "delay" extra and share one switch in onActivityResult.
     */
    private static final int RECORD_CHANNEL = 100 + 1;
    private static final int ALARMOUT_CHANNEL = 100 + 2;
    private static final int TIMESECTION = 100 + 3;
    private static final int REGION = 100 + 4;
    private static final int OPENDEJITTER = 100 + 5;
    private static final int OPENLEVEL = 100 + 6;
    private static final int OPENLIGHTDELAY = 100 + 7;
    private static final int OPENRECORDDELAY = 100 + 8;
    private static final int OPENOUTDELAY = 100 + 9;
    /**
     * Read from the intent. It only narrows the dejitter range: a value of 20 caps it at 100
     * instead of 600.
     */
    private int mDvrType;
    /**
     * The "more" section. setMoreEnable shows or hides it.
     */
    private LinearLayout mMorelLayout;

    private RelativeLayout mChannelNumLayout, mRecordChannelLayout, mAlarmOutChannelLayout,
            mRecordTimeLayout, mAlarmOutTimeLayout, mTimeSectionLayout, mDejitterLayout, mLevelLayout, mRregionLayout, mMotionEnableLayout,
            mMoreBtnLayout, mFlashlightEnableLayout, mFlashlightTimeLayout, mAlarmOutEnableLayout;

    private ImageView mRecordEnableBtn, mAlarmOutEnableBtn, mMotionEnableBtn, mMoreBtn, mSnaptBtn;

    private ImageView mFlashlightEnableBtn;
    private TextView mChannelNumTextView, mRecordTimTextView, mAlarmOutTimeTextView, mFlashlightTimeTextView;
    private TextView mDejitterTextView, mLevelTextView, mRecordChannelTextView, mAlarmOutChannelTextView;

    /**
     * Starts empty, so if no channel names are found getChosedChannelNames drops every index and
     * shows an empty string instead of throwing.
     */
    private String[] mChannelNames = new String[0];
    /**
     * Labels built from mAlarmOutCount in initData and rebuilt after each fetch. When the array
     * has length zero, insertView hides the alarm-out rows.
     */
    private String[] mAlarmOutChannelNames;
    private int mAlarmOutCount;
    /**
     * Index into mChannelNames for the channel being edited. It is sent with every get and set
     * call.
     */
    private int mCurChannel;

    private Device mDevice;
    /**
     * Working config shared by all handlers. The setters change it in place and saveConfig sends
     * it. While it is null, every edit handler does nothing.
     */
    private CFG_MOTION_INFO mMotionInfo;

    /**
     * Stops a second save from starting until OnSetMotionDetectResult clears it.
     */
    private boolean mIsProgressing = false;
    /**
     * Overwritten in initData by the intent extra, which defaults to false, so the true here never
     * reaches insertView.
     */
    private boolean mHasFlash = true;
    private int deviceId;

    /**
     * initData must run before insertView, because insertView reads the names, counts and config
     * that initData fills. initUIView must run before insertView to bind the views it writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.motiondetect_config);
        initData();
        initUIView();
        insertView();
    }

    /**
     * Dispatches each child-screen result by request code. A null Intent is ignored, and so is any
     * result other than RESULT_OK, so backing out of a child screen leaves mMotionInfo unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The dialog stays up until OnGetMotionDetectResult hides it.
            showProgressDialog(R.string.common_msg_get_cfg, false);
            // A missing extra falls back to channel 0. The name is looked up directly, so the
            // index must be inside mChannelNames.
            mCurChannel = data.getIntExtra("channelNum", 0);
            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
            MotionDetectManager.instance().getMotionDetectConfig(mDevice, mCurChannel, this);
        } else if (requestCode == RECORD_CHANNEL) {
            if (resultCode != RESULT_OK) {
                return;
            }
            int[] channelNums = data.getIntArrayExtra("usefulChannel");
            // Only the record branch raises this flag before storing the mask. The alarm-out
            // branch below leaves its flag to the manager.
            mMotionInfo.stuEventHandler.abRecordMask = true;
            MotionDetectManager.instance().setRecordMask(mMotionInfo, channelNums);
            mRecordChannelTextView.setText(getChosedChannelNames(channelNums, mChannelNames));
        } else if (requestCode == ALARMOUT_CHANNEL) {
            if (resultCode != RESULT_OK) {
                return;
            }
            int[] channelNums = data.getIntArrayExtra("usefulChannel");
            MotionDetectManager.instance().setAlarmOutMask(mMotionInfo, channelNums);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(channelNums, mAlarmOutChannelNames));
        } else if (requestCode == TIMESECTION) {
            if (resultCode != RESULT_OK) {
                return;
            }
            ArrayList<String> mTimeList = data.getStringArrayListExtra("time");
            // Mirrors the grid openDetectActivity sends: 7 rows of 6 sections each. Slot j of row
            // i sits at list position i*6+j, for example row 2, slot 3 is position 15.
            CFG_TIME_SECTION[][] timesetion = new CFG_TIME_SECTION[7][6];
            if (mTimeList != null) {
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 6; j++) {
                        String s = mTimeList.get(i * 6 + j);
                        timesetion[i][j] = getTimeByStr(s);
                    }
                }
            }
            MotionDetectManager.instance().setTimeSetion(mMotionInfo, timesetion);
        } else if (requestCode == REGION) {
            if (resultCode != RESULT_OK) {
                return;
            }
            CFG_MOTION_INFO motionInfo = (CFG_MOTION_INFO) data.getSerializableExtra("motionDetect");
            // Which region bytes to copy depends on the current config's own abDetectRegion flag:
            // the first stuRegion entry when it is set, otherwise the top-level byRegion of the
            // returned object.
            if (mMotionInfo.abDetectRegion) {
                MotionDetectManager.instance().setRegion(mMotionInfo, motionInfo.stuRegion[0].byRegion);
            } else {
                MotionDetectManager.instance().setRegion(mMotionInfo, motionInfo.byRegion);
            }
        } else {
            if (resultCode != RESULT_OK) {
                return;
            }
            // Each delay label is the number followed by the seconds string, for example 30 plus
            // that suffix. Sensitivity is shown without it.
            String second = getString(R.string.remote_second);
            int delay = 0;
            if (data != null) {
                delay = data.getIntExtra("delay", 0);
            }
            // The same "delay" extra carries each value, so the request code alone decides which
            // field of mMotionInfo and which label it updates.
            switch (requestCode) {
                case OPENDEJITTER:
                    mDejitterTextView.setText(delay + second);
                    MotionDetectManager.instance().setDejitterLatch(mMotionInfo, delay);
                    break;
                case OPENLEVEL:
                    mLevelTextView.setText(String.valueOf(delay));
                    MotionDetectManager.instance().setLevel(mMotionInfo, delay);
                    break;
                case OPENLIGHTDELAY:
                    mFlashlightTimeTextView.setText(delay + second);
                    MotionDetectManager.instance().setFlashLatch(mMotionInfo, delay);
                    break;
                case OPENRECORDDELAY:
                    mRecordTimTextView.setText(delay + second);
                    MotionDetectManager.instance().setRecordLatch(mMotionInfo, delay);
                    break;
                case OPENOUTDELAY:
                    mAlarmOutTimeTextView.setText(delay + second);
                    MotionDetectManager.instance().setAlarmOutLatch(mMotionInfo, delay);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Back is routed through exit() so it plays the same reverse animation as the title back
     * button, and the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fills the device, channel names, alarm-out labels and flash flag from the intent.
     * mMotionInfo comes straight from the extra and may be null, in which case insertView clears
     * the rows.
     */
    private void initData() {
        deviceId = getIntent().getIntExtra("deviceId", -1);
        mDvrType = getIntent().getIntExtra("dvrType", 0);
        // Ids of 1000000 and above are looked up through the DAO layer with 1000000 subtracted,
        // for example 1000007 becomes DAO id 7. Smaller ids go to DeviceManager. The same split is
        // repeated for channels here and in openDetectAreaActivity.
        if(deviceId >= 1000000){
            DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
            DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
            if(entity != null){
                mDevice = entity.toDevice();
            }
        }else{
            mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        }
        
        mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
        if(deviceId >= 1000000){
            ChannelDao channelDao = ChannelDao.getInstance(this, "default");
            // DAO channels are listed by mDevice.getIp(), so no channels are listed when the DAO
            // lookup above returned no device.
            List<ChannelEntity> channels = mDevice != null ? channelDao.getChannelListBySN(mDevice.getIp()) : null;
            List<String> channelNames = new ArrayList<String>();
            if(channels != null && channels.size() > 0){
                for(ChannelEntity channel : channels){
                    channelNames.add(channel.getName());
                }
            }
            // An empty DAO result keeps the empty default array rather than a zero-length
            // replacement, so the outcome is the same either way.
            if (channelNames.size() > 0) {
                mChannelNames = channelNames.toArray(new String[channelNames.size()]);
            }
        }else{
            mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
        }
        mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
        // Labels are the resource string, a space and a two-digit number starting at 1, for
        // example index 2 gives the suffix "03".
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        for (int i = 0; i < mAlarmOutCount; i++) {
            String s = getString(R.string.remote_chn_num);
            String channelName = s + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = channelName;
        }
        // Decides in insertView whether the flashlight rows are shown or removed.
        mHasFlash = getIntent().getBooleanExtra("flashLightInfo",false);
    }

    /**
     * Binds the title bar and every settings row, and points each row's click at onClick, which
     * switches on the row's view id.
     */
    private void initUIView() {
        ((TextView)findViewById(R.id.title_center)).setText(R.string.remote_type_video_detect_motion);
        ImageView titleLeft = (ImageView)findViewById(R.id.title_left_image);
        titleLeft.setBackgroundResource(R.drawable.title_btn_back);
        titleLeft.setOnClickListener(this);
        ImageView titleRight = (ImageView)findViewById(R.id.title_right_image);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setBackgroundResource(R.drawable.title_save_btn);
        titleRight.setOnClickListener(this);
        
        mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);
        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) findViewById(R.id.motion_enable_layout);
        mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);

        mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);

        mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);

        mDejitterLayout = (RelativeLayout) findViewById(R.id.dejitter_layout);
        mDejitterTextView = (TextView) findViewById(R.id.dejitter_time);

        mLevelLayout = (RelativeLayout) findViewById(R.id.level_layout);
        mLevelTextView = (TextView) findViewById(R.id.level_text);

        mRregionLayout = (RelativeLayout) findViewById(R.id.region_layout);

        mFlashlightEnableLayout = (RelativeLayout) findViewById(R.id.flashlight_enable_layout);
        mFlashlightEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
        mFlashlightTimeLayout = (RelativeLayout) findViewById(R.id.flashlight_time_layout);
        mFlashlightTimeTextView = (TextView) findViewById(R.id.flashlight_delay_time);

        RelativeLayout recordEnableLayout = (RelativeLayout) findViewById(R.id.record_enable_layout);
        mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);

        mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);

        mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);

        // alarmout
        mAlarmOutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);

        mAlarmOutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) findViewById(R.id.alarmout_channel_text);

        mAlarmOutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);

        RelativeLayout SnaptEnableLayout = (RelativeLayout) findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) findViewById(R.id.snapt_enable);

        // Clicks are taken on the whole row layouts, not on the small toggle images. onClick
        // matches the layout ids.
        mChannelNumLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMoreBtnLayout.setOnClickListener(this);
        mTimeSectionLayout.setOnClickListener(this);
        mDejitterLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRregionLayout.setOnClickListener(this);
        mFlashlightEnableLayout.setOnClickListener(this);
        mFlashlightTimeLayout.setOnClickListener(this);
        recordEnableLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        SnaptEnableLayout.setOnClickListener(this);

    }

    /**
     * finish() comes before the reverse transition so the closing animation applies to this
     * activity.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Blanks the per-channel fields and also sets mMotionInfo to null. After that, every edit and
     * save handler does nothing until a successful fetch supplies a config again.
     */
    private void clesrView() {
        mMotionInfo = null;
        mDejitterTextView.setText("");
        mLevelTextView.setText("");
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }

    /**
     * Draws the channel name, then either clears the rows or fills every row from mMotionInfo.
     * Switches take the selected state, which the toggle handlers later flip and read back.
     */
    private void insertView() {
        // Wrapping mCurChannel in a one-element array reuses the bounds filter, so with no names
        // this shows an empty string.
        mChannelNumTextView.setText(getChosedChannelNames(new int[] {mCurChannel}, mChannelNames));
        if (mMotionInfo == null) {
            clesrView();
        } else {

            if (mMotionInfo.bEnable) {
                mMotionEnableBtn.setSelected(true);
            } else {
                mMotionEnableBtn.setSelected(false);
            }
            String second = getString(R.string.remote_second);
            CFG_ALARM_MSG_HANDLE eventHandler = mMotionInfo.stuEventHandler;
            mDejitterTextView.setText(String.valueOf(eventHandler.nEventLatch) + second);
            // Sensitivity comes from the first region when region data is present, otherwise from
            // the top-level level. The level row and onActivityResult follow the same rule.
            if (mMotionInfo.abDetectRegion) {
                mLevelTextView.setText(String.valueOf(mMotionInfo.stuRegion[0].nSenseLevel));
            } else {
                mLevelTextView.setText(String.valueOf(mMotionInfo.nSenseLevel));
            }

            // Without flash support the flashlight rows are removed instead of filled.
            if (mHasFlash) {
                mFlashlightEnableBtn.setSelected(eventHandler.bFlashEnable);
                mFlashlightTimeTextView.setText(String.valueOf(eventHandler.nFlashLatch) + second);
            } else {
                mFlashlightEnableLayout.setVisibility(View.GONE);
                mFlashlightTimeLayout.setVisibility(View.GONE);
            }

            mRecordEnableBtn.setSelected(eventHandler.bRecordEnable);
            // The record mask is turned into an int array of channel indexes and shown as a name
            // list. Any index past the name array is dropped.
            mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwRecordMask), mChannelNames));
            mRecordTimTextView.setText(String.valueOf(eventHandler.nRecordLatch) + second);

            // With no alarm outputs, all three alarm-out rows are hidden and their fields are not
            // drawn.
            if (mAlarmOutChannelNames.length == 0) {
                mAlarmOutEnableLayout.setVisibility(View.GONE);
                mAlarmOutTimeLayout.setVisibility(View.GONE);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
            } else {
                mAlarmOutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
                mAlarmOutChannelTextView.setText(getChosedChannelNames(
                        StringUtility.getUseFulChns(eventHandler.dwAlarmOutMask), mAlarmOutChannelNames));
                mAlarmOutTimeTextView.setText(String.valueOf(eventHandler.nAlarmOutLatch) + second);
            }
            mSnaptBtn.setSelected(eventHandler.bSnapshotEn);

            // A single-channel device has nothing to choose, so the channel picker and both
            // channel-mask rows are hidden.
            if (mChannelNames.length == 1) {
                mChannelNumLayout.setVisibility(View.GONE);
                mRecordChannelLayout.setVisibility(View.GONE);
                mAlarmOutChannelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Joins the names at the given indexes, separated by the comma resource and with no trailing
     * separator. Indexes at or past the array length are skipped first. For example, indexes
     * {0,2,5} with 4 names give name0, comma, name2.
     */
    private String getChosedChannelNames(int[] channelNums, String[] allChannelNames) {
        List<Integer> choosedChannels = new ArrayList<Integer>();
        for (int i = 0; i < channelNums.length; i++) {
            if (channelNums[i] < allChannelNames.length) {
                choosedChannels.add(channelNums[i]);
            }
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < choosedChannels.size(); i++) {
            int index = choosedChannels.get(i);
            if (i == choosedChannels.size() - 1) {
                stringBuffer.append(allChannelNames[index]);
            } else {
                stringBuffer.append(allChannelNames[index] + (getString(R.string.common_title_comma)));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Parses one string in the openDetectActivity format: a mask, a space, then start-end with
     * colon-separated fields. For example, "1 08:00:00-17:30:00" gives mask 1, begin 8:0:0, end
     * 17:30:0. Input in any other shape throws from split indexing or parsing.
     */
    private CFG_TIME_SECTION getTimeByStr(String timeStr) {
        CFG_TIME_SECTION tmpTime = new CFG_TIME_SECTION();
        String[] tmp = timeStr.split(" ");
        tmpTime.dwRecordMask = Integer.valueOf(tmp[0]);
        tmp = tmp[1].split("-");
        String[] s = tmp[0].split(":");
        String[] e = tmp[1].split(":");
        tmpTime.nBeginHour = Integer.parseInt(s[0]);
        tmpTime.nBeginMin = Integer.parseInt(s[1]);
        tmpTime.nBeginSec = Integer.parseInt(s[2]);
        tmpTime.nEndHour = Integer.parseInt(e[0]);
        tmpTime.nEndMin = Integer.parseInt(e[1]);
        tmpTime.nEndSec = Integer.parseInt(e[2]);
        return tmpTime;
    }

    /**
     * Opens ChannelChooseActivity with the full name list and the currently chosen indexes. The
     * picked indexes come back in the "usefulChannel" extra under the given request code.
     */
    private void choseChannel(int type, String[] channelNames, int[] usefulChannel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("channelNames", channelNames);
        intent.putExtra("usefulChannel", usefulChannel);
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * The request code doubles as the result selector in onActivityResult. min and max bound the
     * value DelaySettingActivity offers. Nothing opens while there is no config.
     */
    private void openDelayActivity(int index, int delay, int min, int max, String configTitle) {
        if (mMotionInfo != null) {
            Intent intent = new Intent();
            intent.setClass(this, DelaySettingActivity.class);
            intent.putExtra("delay", delay); // 时间长度
            intent.putExtra("min", min);
            intent.putExtra("max", max);
            intent.putExtra("configTitle", configTitle);
            startActivityForResult(intent, index);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    /**
     * Flips the switch from its own selected state and writes the new value, so the view and
     * mMotionInfo stay in step. The other enable setters below follow the same pattern for their
     * fields.
     */
    private void setEnable() {
        if (mMotionInfo != null) {
            boolean z = !mMotionEnableBtn.isSelected();
            mMotionEnableBtn.setSelected(z);
            MotionDetectManager.instance().setMotionDetectEnable(mMotionInfo, z);
        }
    }

    /**
     * Only changes visibility, not the config. It is ignored until a config is loaded.
     */
    private void setMoreEnable() {
        if (mMotionInfo != null) {
            if (mMoreBtn.isSelected()) {
                mMoreBtn.setSelected(false);
                mMorelLayout.setVisibility(View.GONE);
            } else {
                mMoreBtn.setSelected(true);
                mMorelLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flattens the 7x6 time-section grid into 42 strings row by row, then opens the schedule
     * screen. The returned list is parsed back in onActivityResult.
     */
    private void openDetectActivity() {
        if (mMotionInfo != null) {
            ArrayList<String> timeList = new ArrayList<String>();
            CFG_TIME_SECTION[][] stuNetSDKTime = mMotionInfo.stuTimeSection;
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    // Locale.US keeps the digits ASCII so Integer.parseInt in getTimeByStr can
                    // read them back.
                    String time = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                            stuNetSDKTime[i][j].dwRecordMask, stuNetSDKTime[i][j].nBeginHour,
                            stuNetSDKTime[i][j].nBeginMin, stuNetSDKTime[i][j].nBeginSec,
                            stuNetSDKTime[i][j].nEndHour, stuNetSDKTime[i][j].nEndMin, stuNetSDKTime[i][j].nEndSec);
                    timeList.add(time);
                }
            }
            Intent intent = new Intent();
            intent.setClass(this, DetectShowActivity.class);
            intent.putStringArrayListExtra("time", timeList);
            startActivityForResult(intent, TIMESECTION);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }

    }

    /**
     * Sends the whole current config plus the id of the channel at mCurChannel. The channel list
     * is built from the same id split as initData, so the index lines up with mChannelNames.
     */
    private void openDetectAreaActivity() {
        if (mMotionInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("motionDetect", mMotionInfo);
            List<Channel> channels = new ArrayList<Channel>();
            if(deviceId >= 1000000){
                ChannelDao channelDao = ChannelDao.getInstance(this, "default");
                List<ChannelEntity> channelsEntity = channelDao.getChannelListBySN(mDevice.getIp());
                List<Channel> channelList = new ArrayList<Channel>();
                if(channelsEntity != null && channelsEntity.size() > 0){
                    for(ChannelEntity channel : channelsEntity){
                        channels.add(channel.toChannel());
                    }
                }
            }else{
                channels = ChannelManager.instance().getChannelsByDid(deviceId);
            }
            intent.putExtra("channel_id", channels.get(mCurChannel).getId());

            intent.setClass(this, DetectAreaActivity.class);
            startActivityForResult(intent, REGION);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }

    private void setFlashLightEnable() {
        if (mMotionInfo != null) {
            boolean z = !mFlashlightEnableBtn.isSelected();
            mFlashlightEnableBtn.setSelected(z);
            MotionDetectManager.instance().setFlashLightEnable(mMotionInfo, z);
        }
    }

    private void setRecordEnable() {
        if (mMotionInfo != null) {
            boolean z = !mRecordEnableBtn.isSelected();
            mRecordEnableBtn.setSelected(z);
            MotionDetectManager.instance().setRecordEnable(mMotionInfo, z);
        }
    }

    private void setAlarmOutEnable() {
        if (mMotionInfo != null) {
            boolean z = !mAlarmOutEnableBtn.isSelected();
            mAlarmOutEnableBtn.setSelected(z);
            MotionDetectManager.instance().setAlarmEnable(mMotionInfo, z);
        }
    }

    private void setSnapEnable() {
        if (mMotionInfo != null) {
            boolean z = !mSnaptBtn.isSelected();
            mSnaptBtn.setSelected(z);
            MotionDetectManager.instance().setSnapEnable(mMotionInfo, z);
        }
    }

    private void saveConfig() {
        // Both guards must pass. A missing config or a save already in flight makes the tap do
        // nothing.
        if (mMotionInfo != null && !mIsProgressing) {
            mIsProgressing = true;
            showProgressDialog(R.string.common_msg_save_cfg, false);
            // The reply arrives in OnSetMotionDetectResult, which hides the dialog and clears
            // mIsProgressing.
            MotionDetectManager.instance().setMotionDetectConfig(mDevice, mCurChannel, mMotionInfo, this);

        }
    }

    /**
     * Routes each row tap by view id. Rows that open a delay screen read the current value and fix
     * its range here: record and flash use 10 to 300, alarm out uses 0 to 300, and dejitter uses 0
     * to 600, or 0 to 100 for mDvrType 20.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // The current channel is passed as the only preselected index. The picked channel
                // returns under request code 100.
                choseChannel(100, mChannelNames, new int[] {mCurChannel}, 100);

                break;
            case R.id.more_config_btn_layout:
                setMoreEnable();
                break;
            case R.id.detect_time_layout:
                openDetectActivity();
                break;
            case R.id.record_time_layout:
                if (mMotionInfo != null) {
                    int delay = mMotionInfo.stuEventHandler.nRecordLatch;
                    openDelayActivity(OPENRECORDDELAY, delay, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_channel_layout:
                if (mMotionInfo != null) {
                    int[] usefulChannel = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwRecordMask);
                    choseChannel(-1, mChannelNames, usefulChannel, RECORD_CHANNEL);
                }
                break;
            case R.id.alarmout_enable_layout:
                setAlarmOutEnable();
                break;
            case R.id.alarmout_time_layout:
                if (mMotionInfo != null) {
                    int delay = mMotionInfo.stuEventHandler.nAlarmOutLatch;
                    openDelayActivity(OPENOUTDELAY, delay, 0, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.alarmout_channel_layout:
                if (mMotionInfo != null) {
                    int[] usefulChannel = StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwAlarmOutMask);
                    choseChannel(-1, mAlarmOutChannelNames, usefulChannel, ALARMOUT_CHANNEL);
                }
                break;
            case R.id.snapt_layout:
                setSnapEnable();
                break;
            case R.id.motion_enable_layout:
                setEnable();
                break;
            case R.id.dejitter_layout:
                if (mMotionInfo != null) {
                    int min = 0;
                    int max = 600;
                    if (20 == mDvrType) {
                        max = 100;
                    }
                    int delay = mMotionInfo.stuEventHandler.nEventLatch;
                    openDelayActivity(OPENDEJITTER, delay, min, max, getString(R.string.remote_dejitter));
                }
                break;
            case R.id.level_layout:
                if (mMotionInfo != null) {
                    int min = 0;
                    int max = 0;
                    int delay = 0;
                    // Range and starting value follow the same region rule as insertView: 0 to 100
                    // from the first region when region data exists, otherwise 1 to 6 from the
                    // top-level level.
                    if(mMotionInfo.abDetectRegion){
                         min = 0;
                         max = 100;
                         delay = mMotionInfo.stuRegion[0].nSenseLevel;
                    }else{
                        min = 1;
                        max = 6;
                        delay = mMotionInfo.nSenseLevel;
                    }
                    openDelayActivity(OPENLEVEL, delay, min, max,
                            getString(R.string.remote_sensitivity));
                }
                break;
            case R.id.region_layout:
                openDetectAreaActivity();
                break;
            case R.id.flashlight_enable_layout:
                setFlashLightEnable();
                break;
            case R.id.flashlight_time_layout:
                if (mMotionInfo != null) {
                    int delay = mMotionInfo.stuEventHandler.nFlashLatch;
                    openDelayActivity(OPENLIGHTDELAY, delay, 10, 300, getString(R.string.remote_delay));
                }
                break;
            case R.id.record_enable_layout:
                setRecordEnable();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the fetch started by a channel switch. If the activity is already finishing, only
     * the dialog is dismissed.
     */
    @Override
    public void OnGetMotionDetectResult(int result, LoginHandle loginHandle, int alarmOutCount,
            CFG_MOTION_INFO motionInfo) {
        if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        // The new config and alarm-out count are stored before the result is checked, so on
        // failure clesrView then clears the config just stored.
        mMotionInfo = motionInfo;
        mAlarmOutCount = alarmOutCount;
        // Labels are rebuilt for the new count, in the same format as initData.
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            String s = getString(R.string.remote_chn_num);
            String channelName = s + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = channelName;
        }

        // Zero means success and redraws every row. Any other code clears the rows and shows error
        // 20003 from ErrorHelper.
        if (result == 0) {
            insertView();
        } else {
            clesrView();
            showToast(ErrorHelper.getError(20003, this));
        }
        hindProgressDialog();
    }

    /**
     * Shows a success toast for zero and the 20004 error text for anything else. The one code
     * checked below also gets the no-permission message in front.
     */
    @Override
    public void OnSetMotionDetectResult(int result) {
        if (result == 0) {
            showToast(R.string.common_msg_save_cfg_success);
        } else {
            if (result == -2147483623) {
                showToast(getString(R.string.common_msg_no_permission) + ","
                        + ErrorHelper.getError(20004, this));
            } else {
                showToast(ErrorHelper.getError(20004, this));
            }
        }
        hindProgressDialog();
        // Cleared after the toast and dialog, which lets saveConfig accept the next tap.
        mIsProgressing = false;
    }

}
