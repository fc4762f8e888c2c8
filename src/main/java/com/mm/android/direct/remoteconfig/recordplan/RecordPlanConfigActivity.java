/*
 * Shows one channel's weekly recording schedule for a device and lets the user switch channel or
 * open the plan editor. initData resolves the device and its channel names from the intent's
 * deviceId and takes the starting plan from the intent, then refreshUI turns the plan's time
 * sections into a per-weekday map for RecordScheduleView. A channel pick comes back through
 * onActivityResult and starts an async fetch whose callback, OnGetRecordPlanResult, stores the
 * plan and redraws. An edited plan from the editor replaces mRecordPlan directly, and
 * mCurrentChannelId indexes both mChannelNames and the channel requested from the device.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.common.SetTime;
import com.mm.android.direct.remoteconfig.common.Time;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigActivity extends BaseActivity implements GetRecordPlanTask.OnGetRecordPlanResultListener {
    private RecordScheduleView mRecordScheduleView;
    private Device mDevice;
    /**
     * Keyed by the short weekday names; LinkedHashMap keeps the insertion order Sunday-to-Saturday
     * or whatever order the week_short array gives, so the schedule view sees days in array order.
     */
    private Map<String, List<RecordTime>> mTimeMap;
    private ProgressDialog mProgressDialog;
    private TextView mChannelNumTextView;
    private RelativeLayout mChannelNumLayout;
    /**
     * Stays null when the device or its channels cannot be resolved, which makes initData finish
     * the activity.
     */
    private String[] mChannelNames;
    private int mChannelSize;
    private CFG_RECORD_INFO mRecordPlan;
    private int mCurrentChannelId;
    /**
     * Holds the channel shown before the latest fetch so a failed fetch can restore it.
     */
    private int mPreviousChannelId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.record_plan_config);
        initUIView();
        initData();
        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }
    
    @Override
    protected void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the channel chooser from onChannelClick; any other request returning
        // RESULT_OK, such as the editor started with request 0, carries an edited plan under
        // "time".
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Falls back to channel 0 when the chooser sets no "channelNum".
            int channel = data.getIntExtra("channelNum", 0);
            onChannelChanged(channel);
        } else {
            if (resultCode == RESULT_OK) {
                CFG_RECORD_INFO recordPlan = (CFG_RECORD_INFO) data.getSerializableExtra("time");
                onPlanChanged(recordPlan);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        // Back goes through exit so the dialog is dismissed and the reverse transition plays;
        // returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exit();
            retValue = true;
        }else{
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }
 
    @Override
    public void OnGetRecordPlanResult(int errorCode, CFG_RECORD_INFO recordInfo) {
        // Zero means success; on success the fetched plan replaces the shown one.
        if (errorCode == 0) {
            mRecordPlan = recordInfo;
        } else {
            mCurrentChannelId = mPreviousChannelId;
        	showToast(ErrorHelper.getError(20004, this));
        }
        // refreshUI runs on both paths so that after a failure the label shows the restored
        // channel again.
        hindProgressDialog();
        refreshUI();
    }

    /**
     * The channel id is updated before the fetch so that refreshUI shows the new channel name once
     * OnGetRecordPlanResult arrives. On failure the previous channel id is restored.
     */
    private void onChannelChanged(int channel) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        mPreviousChannelId = mCurrentChannelId;
        mCurrentChannelId = channel;
        RecordPlanModule.instance().getRecordPlanAsync(mDevice, mCurrentChannelId, this);
    }

    private void onPlanChanged(CFG_RECORD_INFO recordPlan) {
        mRecordPlan = recordPlan;
        refreshUI();
    }
    
    private void onPlanEditClick() {
        // Editing does nothing until a plan exists, for example when the caller passed no
        // "recordPlan" and no fetch has succeeded yet.
        if (mRecordPlan != null) {
            Intent intent = new Intent();
            intent.setClass(this, RecordPlanSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getId());
            intent.putExtra("time", mRecordPlan);
            intent.putExtra("channelNum", mCurrentChannelId);
            // Request code 0 lands in the non-100 branch of onActivityResult, which reads the
            // edited plan back.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
        }
    }
    
    private void onChannelClick() {
        Intent intent = new Intent();
        intent.putExtra("type", 100);
        intent.putExtra("channelNames", mChannelNames);
        // The current channel is sent as the only entry of "usefulChannel"; "type" and the request
        // code both use 100.
        intent.putExtra("usefulChannel", new int[]{mCurrentChannelId});
        intent.setClass(this, ChannelChooseActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    private void initUIView() {
        ((TextView) this.findViewById(R.id.title_center)).setText(R.string.remote_type_storage_time);
        ImageView leftImageView = (ImageView) this.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        
        ImageView rightImageView = (ImageView) this.findViewById(R.id.title_right_image);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setBackgroundResource(R.drawable.title_btn_modify);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlanEditClick();
            }
        });
        
        mChannelNumLayout = (RelativeLayout) this.findViewById(R.id.channel_choose_layout);
        mChannelNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChannelClick();
            }
        });
        mChannelNumTextView = (TextView) this.findViewById(R.id.channel_choose_text);
        mRecordScheduleView = (RecordScheduleView) this.findViewById(R.id.record_plan_view);
    }

    private void initData() {
        // A missing extra yields -1, which takes the in-memory DeviceManager path.
        int deviceID = this.getIntent().getIntExtra("deviceId", -1);
        // ids from 1000000 up are offset ids of devices stored in the database
        if(deviceID >= 1000000){
        	// The offset is removed to get the database row id, e.g. 1000005 becomes 5.
        	DeviceEntity deviceEntity = DeviceDao.getInstance(this, "default").getDeviceById(deviceID - 1000000);
            if(deviceEntity != null){
                mDevice = deviceEntity.toDevice();
                ChannelDao channelDao = ChannelDao.getInstance(this, "default");
                // Channels are looked up using the device's getIp value as the serial key.
                List<ChannelEntity> dbChannelList = channelDao.getChannelListBySN(mDevice.getIp());
                // A null or empty list leaves mChannelNames null, so the activity finishes below.
                if(dbChannelList !=null && dbChannelList.size()>0){
                	List<String> chnnelName= new ArrayList<String>();
                	for(ChannelEntity chnannelEntity :dbChannelList){
                		chnnelName.add(chnannelEntity.getName());
                	}
                	mChannelNames = chnnelName.toArray(new String[chnnelName.size()]);
                }
            }
        }else{
        	mDevice = DeviceManager.instance().getDeviceByID(deviceID);
            mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceID).toArray(new String[0]);
        }
        if (mChannelNames == null) {
            // Returning here keeps refreshUI from indexing a null name array.
            finish();
            return;
        }
        mChannelSize = mChannelNames.length;
        mCurrentChannelId = 0;
        // The first plan comes from the caller rather than a fetch; if it is null, refreshUI only
        // sets the channel label.
        mRecordPlan = (CFG_RECORD_INFO) this.getIntent().getSerializableExtra("recordPlan");
        refreshUI();
    }

    /**
     * Builds one SetTime from the section's begin and end and attaches that same object to each
     * slot whose mask bit is set: bit value 1 to timeNoon, 2 to timeEvening, 4 to timeNight,
     * passed to RecordTime in the order night, noon, evening. For example mask 5 sets timeNight
     * and timeNoon and leaves timeEvening null.
     */
    private RecordTime getTimeByStr(CFG_TIME_SECTION timeSection) {
    	
        SetTime timeMorning = new SetTime(new Time(timeSection.nBeginHour,timeSection.nBeginMin,timeSection.nBeginSec), new Time(timeSection.nEndHour,timeSection.nEndMin,timeSection.nEndSec));
        SetTime timeNoon = (timeSection.dwRecordMask & 0x00000001) == 1 ? timeMorning : null;
        SetTime timeNight = (timeSection.dwRecordMask & 0x00000004) == 4 ? timeMorning : null;
        SetTime timeEvening = (timeSection.dwRecordMask & 0x00000002) == 2? timeMorning : null;
        RecordTime time = new RecordTime(timeNight,timeNoon , timeEvening);
        return time;
    }

    private void refreshUI() {
        // The label updates even without a plan, so mCurrentChannelId must be a valid index into
        // mChannelNames.
        mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
        if (mRecordPlan != null) {
            String[] week = this.getResources().getStringArray(R.array.week_short);
            mTimeMap = new LinkedHashMap<String, List<RecordTime>>();
            // Reads the plan as 7 days by 6 sections, day i keyed by week[i], so week_short must
            // hold at least 7 entries.
            for (int i = 0; i < 7; ++i) {
                List<RecordTime> timeList = new ArrayList<RecordTime>();
                for (int j = 0; j < 6; ++j) {
                    RecordTime alarmTime = getTimeByStr(mRecordPlan.stuTimeSection[i][j]);
                    if (alarmTime != null) {
                        timeList.add(alarmTime);
                    }
                }
                mTimeMap.put(week[i], timeList);
            }
            mRecordScheduleView.setTimes(mTimeMap);
            // With a single channel there is nothing to choose, so the chooser row is hidden; this
            // runs only when a plan is present.
            if (mChannelSize == 1) {
                mChannelNumLayout.setVisibility(View.GONE);
            }
        }
    }

    private void clear() {
        dismissDialog();
    }

    private void exit() {
        clear();
        finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Cleared after dismissal so a later dismissDialog call skips it.
            mProgressDialog = null;
        }
    }
}
