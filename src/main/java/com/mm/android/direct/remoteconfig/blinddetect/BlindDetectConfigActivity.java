/*
 * Edits one device channel's blind-detect alarm settings, held in a CFG_SHELTER_INFO, and saves
 * them back to the device. initData resolves the device, the channel names and the alarm-output
 * names from the intent. initUIView wires the views, and insertView renders the current config
 * into them. Toggles and the results of sub-screens write into mBlindInfo through
 * BlindDetectManager, and nothing is sent until saveConfig runs. Picking another channel fetches
 * its config again, which arrives in OnGetBlindDetectResult; the save result arrives in
 * OnSetBlindDetectResult, which clears the busy flag.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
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
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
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

public class BlindDetectConfigActivity extends BaseActivity implements View.OnClickListener, GetBlindDetectTask.OnGetBlindDetectResultListener,
		SetBlindDetectTask.OnSetBlindDetectResultListener{

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to route each returned
	 * value. The channel picker uses the literal 100 instead of a constant, so new codes must
	 * avoid 100.
	 */
	private static final int RECORD_CHANNEL = 101;
	private static final int ALARMOUT_CHANNEL = 102;
	private static final int TIMESECTION = 103;
	
	private static final int OPENRECORDDELAY = 108;
	private static final int OPENOUTDELAY = 109;
	
	private ImageView mMotionEnableBtn;
	private ImageView mMoreBtn;
	private RelativeLayout mChannelNumLayout;
	private RelativeLayout mMotionEnableLayout;
	private RelativeLayout mMoreBtnLayout;
	private RelativeLayout mTimeSectionLayout;
	private RelativeLayout mRecordChannelLayout;
	private RelativeLayout mRecordTimeLayout;
	private TextView mChannelNumTextView;
	private TextView mRecordChannelTextView;
	private TextView mRecordTimTextView;
	private ImageView mRecordEnableBtn;
	private ImageView mAlarmOutEnableBtn;
	private RelativeLayout mAlarmOutEnableLayout;
	private RelativeLayout mAlarmOutChannelLayout;
	private RelativeLayout mAlarmOutTimeLayout;
	private TextView mAlarmOutChannelTextView;
	private TextView mAlarmOutTimeTextView;
	private ImageView mSnaptBtn;
	
	
    private LinearLayout mMorelLayout;
    
    /**
     * Working copy of the channel's config. While it is null, every toggle, delay, channel and
     * save handler below does nothing.
     */
    private CFG_SHELTER_INFO mBlindInfo;
    private Device mDevice;
    private String[] mChannelNames;
    private String[] mAlarmOutChannelNames;
    
    /**
     * Index into mChannelNames for the channel being edited; it is also the channel passed to the
     * get and set calls.
     */
    private int mCurChannel;
    private int mAlarmOutCount;
    
	/**
	 * Set while a save is in flight so repeated taps on save do not send overlapping requests.
	 */
	private boolean mIsProgressing = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.blinddetect_config);
		
		// initData must run before insertView because insertView reads mChannelNames,
		// mAlarmOutChannelNames and mBlindInfo; initUIView must also come first because insertView
		// writes to the views it looks up.
		initData();
		initUIView();
		insertView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent is ignored even with RESULT_OK, so a sub-screen must return data for its
		// change to apply.
		if(data == null)
			return;
		// Channel switch: the progress dialog shown here is hidden only in OnGetBlindDetectResult,
		// which also replaces mBlindInfo with the new channel's config.
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			showProgressDialog(R.string.common_msg_get_cfg, false);
			mCurChannel = data.getIntExtra("channelNum", 0);
			mChannelNumTextView.setText(mChannelNames[mCurChannel]);
			BlindDetectManager.instance().getBlindDetectConfig(mDevice, mCurChannel, this);
		}else if(requestCode == TIMESECTION && resultCode == Activity.RESULT_OK){
			ArrayList<String> mTimeList = data.getStringArrayListExtra("time");
			// The schedule is 7 rows of 6 sections, flattened in the list row by row, so entry
			// i*6+j maps to [i][j]; for example, row 2, section 3 is list index 15. The list must
			// hold at least 42 entries or get throws.
			CFG_TIME_SECTION[][] timesetion = new CFG_TIME_SECTION[7][6];
			if(mTimeList != null){
				for (int i = 0; i < 7; i++) {
					for (int j = 0; j < 6; j++) {
						String s = mTimeList.get(i * 6 + j);
						timesetion[i][j] = getTimeByStr(s);
					}
				}
			}
			BlindDetectManager.instance().setTimeSetion(mBlindInfo, timesetion);
		}else if(requestCode == RECORD_CHANNEL && resultCode == Activity.RESULT_OK){
			int[] channelNums = data.getIntArrayExtra("usefulChannel");
			BlindDetectManager.instance().setRecordMask(mBlindInfo, channelNums);
			mRecordChannelTextView.setText(getChosedChannelNames(channelNums, mChannelNames));
		}else if(requestCode == ALARMOUT_CHANNEL && resultCode == Activity.RESULT_OK){
			int[] channelNums = data.getIntArrayExtra("usefulChannel");
			BlindDetectManager.instance().setAlarmOutMask(mBlindInfo, channelNums);
			mAlarmOutChannelTextView.setText(getChosedChannelNames(channelNums, mAlarmOutChannelNames));
		}else if(resultCode == Activity.RESULT_OK){
			String second = getString(R.string.remote_second);
			int delay = 0;
			if(data != null){
				delay = data.getIntExtra("delay", 0);
			}
			switch (requestCode) {
			case OPENRECORDDELAY:
				mRecordTimTextView.setText(delay+second);
				BlindDetectManager.instance().setRecordLatch(mBlindInfo, delay);
				break;
			case OPENOUTDELAY:
				mAlarmOutTimeTextView.setText(delay+second);
				BlindDetectManager.instance().setAlarmOutLatch(mBlindInfo, delay);
				break;

			default:
				break;
			}
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exit so it plays the same closing animation as the title back button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onClick(View view) {
		int delay;
		switch (view.getId()) {
		// 返回
		case R.id.title_left_image:
			exit();
			break;
		// 保存
		case R.id.title_right_image:
			saveConfig();
			break;
		// 通道选择
		case R.id.channel_choose_layout:
			// The current channel is passed as the preselected entry; the reply comes back under
			// request code 100.
			choseChannel(100, mChannelNames, new int[] { mCurChannel }, 100);
			break;
		// 报警使能
		case R.id.blind_enable_layout:
			setEnable();
			break;
		case R.id.more_config_btn_layout:
			setMoreEnable();
			break;
		case R.id.detect_time_layout:
			openDetectActivity();
			break;
		case R.id.record_layout:
			setRecordEnable();
			break;
		case R.id.record_time_layout:
			if(mBlindInfo != null){
				delay = mBlindInfo.stuEventHandler.nRecordLatch;
				// The record delay is offered within 10 to 300, while the alarm-output delay below
				// allows 0 to 300.
				openDelayActivity(OPENRECORDDELAY, delay,10,300,getString(R.string.remote_delay));
			}
			break;
		case R.id.record_channel_layout:
			if(mBlindInfo != null){
				// Channel indices derived from dwRecordMask are sent as the picker's preselection;
				// the reply is written back through setRecordMask.
				int[] usefulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwRecordMask);
				choseChannel(-1, mChannelNames, usefulChannel, RECORD_CHANNEL);
			}		
			break;
		case R.id.alarmout_enable_layout:
			setAlarmOutEnable();
			break;
		case R.id.alarmout_time_layout:
			if(mBlindInfo != null){
				delay = mBlindInfo.stuEventHandler.nAlarmOutLatch;
				openDelayActivity(OPENOUTDELAY, delay,0,300,getString(R.string.remote_delay));
			}
			break;
		case R.id.alarmout_channel_layout:
			if(mBlindInfo != null){
				int[] usefulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwAlarmOutMask);
				choseChannel(-1, mAlarmOutChannelNames, usefulChannel, ALARMOUT_CHANNEL);
			}
			break;
		case R.id.snapt_layout:
			setSnapEnable();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void OnGetBlindDetectResult(int result, LoginHandle lh, int alarmOutCount,
			CFG_SHELTER_INFO blindInfo) {
		// If the screen is closing, the fetched config is dropped and only the dialog is
		// dismissed.
		if(isFinishing()){
			hindProgressDialog();
		}else{
			mBlindInfo = blindInfo;	
			mAlarmOutCount = alarmOutCount;
			// Alarm-output labels are rebuilt from the count the device reports, using the same
			// "name NN" pattern as initData.
			mAlarmOutChannelNames = new String[mAlarmOutCount];
			String s,channelName;
			for(int i = 0;i < mAlarmOutCount;i++){
				s = getString(R.string.remote_chn_num);
				channelName = s+" "+String.format("%02d", i+1);
				mAlarmOutChannelNames[i] = channelName;
			}
			
			// Zero means success. On failure, clesrView sets mBlindInfo to null, which disables
			// editing and saving until a channel loads successfully.
			if (result == 0) {
				insertView();
			} else {
				clesrView();
				showToast(ErrorHelper.getError(20003, this));
			}
			hindProgressDialog();	
		}

	}
	private void initData(){
		// Ids of 1000000 or more refer to the DAO store, offset by 1000000; for example, 1000005
		// looks up stored device 5. Other ids, including the default -1, go to DeviceManager. A
		// missing DAO entity leaves mDevice null.
		int deviceId = getIntent().getIntExtra("deviceId", -1);
		if(deviceId >= 1000000){
			DeviceDao deviceDao = DeviceDao.getInstance(this, "default");
			DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
			if(entity != null)
				mDevice = entity.toDevice();
		}else
			mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		
		// The initial config comes from the caller and may be null; insertView then shows an empty
		// form.
		mBlindInfo = (CFG_SHELTER_INFO) getIntent().getSerializableExtra("motionDetect");
		// On the DAO path the channel names are read by the device's getIp() value; if no channels
		// come back, mChannelNames is left empty.
		if(deviceId >= 1000000){
			ChannelDao channelDao = ChannelDao.getInstance(this, "default");
			List<ChannelEntity> channels = mDevice != null ? channelDao.getChannelListBySN(mDevice.getIp()) : null;
			List<String> channelNames = new ArrayList<String>();
			if(channels != null && channels.size() > 0){
				for(ChannelEntity channel : channels){
					channelNames.add(channel.getName());
				}
			}
			if(channelNames.size() > 0)
				 mChannelNames = channelNames.toArray(new String[channelNames.size()]);		
			else
				 mChannelNames = new String[0];
		}
		else{
			// Outside the DAO path, names come from ChannelManager keyed by the raw device id.
			mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(new String[0]);
		}

		// With no alarm outputs the name array is empty, which makes insertView hide the three
		// alarm-output rows.
		mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
		mAlarmOutChannelNames = new String[mAlarmOutCount];
		mCurChannel = 0;
		
		String s,channelName;
		for(int i = 0;i < mAlarmOutCount;i++){
			s = getString(R.string.remote_chn_num);
			// Labels are numbered from 1 with two digits: i=0 gives "01" and i=11 gives "12".
			channelName = s+" "+String.format("%02d", i+1);
			mAlarmOutChannelNames[i] = channelName;
		}
	
	}
	private void initUIView(){
		TextView titleTextView = (TextView) findViewById(R.id.title_center);
		titleTextView.setText(R.string.remote_type_video_detect_blind);
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setBackgroundResource(R.drawable.title_btn_back);
		left.setOnClickListener(this);		
		ImageView right = (ImageView)findViewById(R.id.title_right_image);
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.title_save_btn);
        right.setOnClickListener(this);
        
		mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);
		mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
		mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
		mMotionEnableLayout = (RelativeLayout) findViewById(R.id.blind_enable_layout);
		mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);
		mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
		mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
		mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
		RelativeLayout mRecordLayout = (RelativeLayout) findViewById(R.id.record_layout);
		mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
		mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
		mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);
		mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
		mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);
		mAlarmOutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
		mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
		mAlarmOutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
		mAlarmOutChannelTextView = (TextView) findViewById(R.id.alarmout_channel_text);
		mAlarmOutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
		mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);
		View SnaptLayout = findViewById(R.id.snapt_layout);
		mSnaptBtn = (ImageView) findViewById(R.id.snapt_enable);
		
		mChannelNumLayout.setOnClickListener(this);
		mMotionEnableLayout.setOnClickListener(this);
		mMotionEnableLayout.setOnClickListener(this);
		mMoreBtnLayout.setOnClickListener(this);
		mTimeSectionLayout.setOnClickListener(this);
		mRecordLayout.setOnClickListener(this);
		mRecordChannelLayout.setOnClickListener(this);
		mRecordTimeLayout.setOnClickListener(this);
		mAlarmOutEnableLayout.setOnClickListener(this);
		mAlarmOutChannelLayout.setOnClickListener(this);
		mAlarmOutTimeLayout.setOnClickListener(this);
		SnaptLayout.setOnClickListener(this);
	}
	
	private void exit(){
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	/**
	 * Clears the action fields and drops mBlindInfo. The main enable button and the channel label
	 * are left untouched.
	 */
	private void clesrView(){
		mBlindInfo = null;
		mRecordEnableBtn.setSelected(false);
		mRecordChannelTextView.setText("");
		mRecordTimTextView.setText("");
		mAlarmOutEnableBtn.setSelected(false);
		mAlarmOutChannelTextView.setText("");
		mAlarmOutTimeTextView.setText("");
		mSnaptBtn.setSelected(false);	

	}
	
	private void insertView() {
		// The channel label is set even when there is no config, so the user can still pick
		// another channel.
		mChannelNumTextView.setText(getChosedChannelNames(new int[] { mCurChannel }, mChannelNames));
		if(mBlindInfo == null){
			clesrView();
		}else{
			if(mBlindInfo.bEnable){
				mMotionEnableBtn.setSelected(true);
			} else {
				mMotionEnableBtn.setSelected(false);
			}
			String second = getString(R.string.remote_second);
			CFG_ALARM_MSG_HANDLE eventHandler = mBlindInfo.stuEventHandler;
			mRecordEnableBtn.setSelected(eventHandler.bRecordEnable);
			mRecordChannelTextView.setText(this.getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwRecordMask),mChannelNames));
			mRecordTimTextView.setText(String.valueOf(eventHandler.nRecordLatch)+second);
			// No alarm outputs means the rows are hidden rather than shown empty. This code never
			// makes them visible again.
			if(mAlarmOutChannelNames.length == 0){
				mAlarmOutEnableLayout.setVisibility(View.GONE);
				mAlarmOutTimeLayout.setVisibility(View.GONE);
				mAlarmOutChannelLayout.setVisibility(View.GONE);
			}else{
				mAlarmOutEnableBtn.setSelected(eventHandler.bAlarmOutEn);
				mAlarmOutChannelTextView.setText(this.getChosedChannelNames(StringUtility.getUseFulChns(eventHandler.dwAlarmOutMask),mAlarmOutChannelNames));
				mAlarmOutTimeTextView.setText(String.valueOf(eventHandler.nAlarmOutLatch)+second);
			}
			mSnaptBtn.setSelected(eventHandler.bSnapshotEn);
			
			// With a single channel there is nothing to choose, so the channel-choice rows are
			// hidden; like the alarm-output rows, they stay hidden.
			if (mChannelNames.length == 1) {
				mChannelNumLayout.setVisibility(View.GONE);
				mRecordChannelLayout.setVisibility(View.GONE);
				mAlarmOutChannelLayout.setVisibility(View.GONE);
			}
			
		}

	}
	
	/**
	 * Indices at or past the end of allChannelNames are dropped, and the rest are joined with the
	 * comma resource. For example, {0,2,5} with three names gives name0, comma, name2, and an
	 * empty input gives "".
	 */
	private String getChosedChannelNames(int[] channelNums,
			String[] allChannelNames) {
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
				stringBuffer.append(allChannelNames[index]
						+ getString(R.string.common_title_comma));
			}
		}
		return stringBuffer.toString();
	}
	/**
	 * Parses the "mask HH:MM:SS-HH:MM:SS" form that openDetectActivity produces. For example, "1
	 * 08:00:00-17:30:00" gives mask 1, a begin time of 8:00:00 and an end time of 17:30:00. Input
	 * in any other shape throws.
	 */
	private CFG_TIME_SECTION getTimeByStr(String timeStr){
		CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
		
		String[] tmp = timeStr.split(" ");
		timeSection.dwRecordMask = Integer.valueOf(tmp[0]);
		String[] time = tmp[1].split("-");
		String[] s = time[0].split(":");
		String[] e = time[1].split(":");
		timeSection.nBeginHour = Integer.parseInt(s[0]);
		timeSection.nBeginMin = Integer.parseInt(s[1]);
		timeSection.nBeginSec = Integer.parseInt(s[2]);
		timeSection.nEndHour = Integer.parseInt(e[0]);
		timeSection.nEndMin = Integer.parseInt(e[1]);
		timeSection.nEndSec = Integer.parseInt(e[2]);
		return timeSection;	
	}
	
	private void choseChannel(int type, String[] channelNames,
			int[] usefulChannel, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("type", type); 
		intent.putExtra("channelNames", channelNames);
		intent.putExtra("usefulChannel", usefulChannel);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	/**
	 * The request code doubles as the index that tells onActivityResult which latch to update; min
	 * and max bound the value the picker offers.
	 */
	private void openDelayActivity(int index, int delay, int min, int max,
			String configTitle) {
		if(mBlindInfo != null){
			Intent intent = new Intent();
			intent.setClass(this, DelaySettingActivity.class);
			intent.putExtra("delay", delay);
			intent.putExtra("min", min);
			intent.putExtra("max", max);
			intent.putExtra("configTitle", configTitle);
			startActivityForResult(intent, index);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}		
	}
	
	/**
	 * The button's selected state is the source of truth: it is flipped first, then the same value
	 * is written into mBlindInfo. The change stays local until saveConfig.
	 */
	private void setEnable(){
		if(mBlindInfo != null){
			boolean enable = !mMotionEnableBtn.isSelected();
			mMotionEnableBtn.setSelected(enable);
			BlindDetectManager.instance().setBlindDetectEnable(mBlindInfo, enable);
		}

	}
	
    /**
     * Only shows or hides the extra settings panel; the config is not touched.
     */
    private void setMoreEnable() {
		if (mBlindInfo != null) {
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
     * Flattens the 7x6 schedule into 42 strings row by row. Locale.US keeps ASCII digits so
     * getTimeByStr can parse the edited list back.
     */
    private void openDetectActivity() {
		if(mBlindInfo != null){
			ArrayList<String> timeList = new ArrayList<String>();
			String time;
			CFG_TIME_SECTION[][] stuNetSDKTime = mBlindInfo.stuTimeSection;
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {
					time = String.format(Locale.US,
							"%d %02d:%02d:%02d-%02d:%02d:%02d",
							stuNetSDKTime[i][j].dwRecordMask,
							stuNetSDKTime[i][j].nBeginHour,
							stuNetSDKTime[i][j].nBeginMin,
							stuNetSDKTime[i][j].nBeginSec,
							stuNetSDKTime[i][j].nEndHour,
							stuNetSDKTime[i][j].nEndMin,
							stuNetSDKTime[i][j].nEndSec);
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
     * Same flip-then-store pattern as setEnable, applied to the record action.
     */
    private void setRecordEnable(){
    	if(mBlindInfo != null){
    		boolean enable = !mRecordEnableBtn.isSelected();
    		mRecordEnableBtn.setSelected(enable);
    		BlindDetectManager.instance().setRecordEnable(mBlindInfo, enable);
    	}

    }
    
    /**
     * Same pattern for the alarm-output action.
     */
    private void setAlarmOutEnable(){
    	if(mBlindInfo != null){
    		boolean enable = !mAlarmOutEnableBtn.isSelected();
    		mAlarmOutEnableBtn.setSelected(enable);
    		BlindDetectManager.instance().setAlarmEnable(mBlindInfo, enable);
    	}

    }
	/**
	 * Same pattern for the snapshot action.
	 */
	private void setSnapEnable() {
		if (mBlindInfo != null) {
			boolean enable = !mSnaptBtn.isSelected();
			mSnaptBtn.setSelected(enable);
			BlindDetectManager.instance().setSnapEnable(mBlindInfo, enable);			
		}

	}
	/**
	 * The flag is set before the request and cleared only in OnSetBlindDetectResult, so a save
	 * that never reports back blocks further saves.
	 */
	private void saveConfig() {
		if (mBlindInfo != null) {
			if (!mIsProgressing) {
				mIsProgressing = true;
				this.showProgressDialog(R.string.common_msg_save_cfg, false);
				BlindDetectManager.instance().setBlindDetectConfig(mDevice, mCurChannel, mBlindInfo, this);
			}
		}

	}
	
	@Override
	public void OnSetBlindDetectResult(int result) {
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else if (result == -2147483623) {
			this.showToast(this.getString(R.string.common_msg_no_permission)+ "," + ErrorHelper.getError(20004, this));
		} else {
			showToast(ErrorHelper.getError(20004, this));
		}
		
		// The dialog and the busy flag are reset on every outcome, so the user can retry after a
		// failure.
		hindProgressDialog();
		mIsProgressing = false;
	}
}
