/*
 * Lets the user choose, for each part attached to an alarm box, which parts are armed in the home,
 * outside and custom modes, and then writes those choices to the box. Each tab shows a new
 * BoxModeFragment, and part states are kept in a map keyed by part name that all three tabs share.
 * Saving is a read-then-write: it fetches the box's current "CommGlobal" config through
 * ConfigManager, rebuilds its three scenes from the map, and sends it back. Each step is chained
 * through the ConfigManager callbacks this activity registers in onCreate.
 */
package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper.AlarmBoxMode;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.buss.alarmbox.SetAlarmBoxModeTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeSettingActivity extends BaseFragmentActivity implements View.OnClickListener, 
									SetAlarmBoxModeTask.SetModeFininshListener,ConfigManager.ConfigCallback {

	Button mHomeView, mOutSideView, mCustomView;
	int mSceneIndex = 0;
	ImageView mTitleLeft, mTitleRight;
	TextView mTitleCenter;
	/**
	 * Part name mapped to its mode-state integer; filled from stored preferences, refreshed from
	 * the visible fragment on every click, and read by setDeviceConfig for all three scenes.
	 */
	HashMap<String, Integer> mMap;
	BoxModeFragment mModeFragment;
	AlarmBoxMode mCurrentMode;
	AlarmBoxDevice mCurAlarmBox;
	CFG_COMMGLOBAL_INFO mCfg_COMMGLOBAL_INFO;
    /**
     * Scene code of the shown mode, the same values setDeviceConfig writes to emName: HOME 2,
     * OUTSIDE 1, CUSTOM 8.
     */
    int mMode;
    
    /**
     * Assigned in initView, which must run before initData because initModeData reads preferences
     * through it.
     */
    SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.alarmbox_mode_setting);
		initView();
		initData();
		AlarmBoxMode mode = (AlarmBoxMode) getIntent().getSerializableExtra("mode");
		gotoFragment(mode);
		// Registered only after the views and data exist, since every config result handled below
		// uses mModeFragment, mMap and mCurAlarmBox.
		ConfigManager.instance().setCallback(this);
	}

	@Override
	protected void onPause() {
		// Released before the screen below resumes, so its own registration stays in place.
		if (isFinishing()) {
			ConfigManager.instance().setCallback(null);
		}
		super.onPause();
	}
	
	private void initView() {
		initTitle();
		mHomeView = (Button) findViewById(R.id.home_mode_setting_view);
		mOutSideView = (Button) findViewById(R.id.outside_mode_setting_view);
		mCustomView = (Button) findViewById(R.id.custom_mode_setting_view);
		mHomeView.setOnClickListener(this);
		mOutSideView.setOnClickListener(this);
		mCustomView.setOnClickListener(this);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BoxModeSettingActivity.this.finish();
			}
		});
		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setBackgroundResource(R.drawable.title_save_btn);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setOnClickListener(this);
	}

	private void initData() {
		mCurAlarmBox = (AlarmBoxDevice) getIntent().getSerializableExtra("alarmBoxInfo");
		mCfg_COMMGLOBAL_INFO =  (CFG_COMMGLOBAL_INFO) getIntent().getSerializableExtra("alarmBoxStateInfo");
		initModeData();
	}

	private void initModeData() {
		// Parts are looked up by the box's IP and attached to the box before the stored mode
		// config is applied to them.
		ArrayList<AlarmPart> list = (ArrayList<AlarmPart>) AlarmPartManager.instance().getAlarmPartByType(mCurAlarmBox.getIp());
		mCurAlarmBox.setChildDevices(list);
		mMap = new HashMap<String, Integer>();
		AlarmBoxHelper.getHomeConfig(mPrefs, mCurAlarmBox);
		for (AlarmPart part : mCurAlarmBox.getChildDevices()) {
			// A later part with the same name overwrites an earlier one, so duplicate names share
			// one entry.
			mMap.put(part.getSnName(), part.getModeState());
		}
	}

    /**
     * Rewrites every part's mode state from the scene lists in the box config: index 0 is read as
     * OUTSIDE, 1 as HOME and 2 as CUSTOM. A part counts as enabled in a scene when its channel ID
     * matches. Because the state is rewritten on each pass of the inner loop, the last channel in
     * the list decides the stored value.
     */
    private void syncDataFromBox() {
        if (mCfg_COMMGLOBAL_INFO != null) {
            for (AlarmPart part : mCurAlarmBox.getChildDevices()) {
                CFG_SCENE_INFO scene = mCfg_COMMGLOBAL_INFO.stuScense[0];
                // A scene with no channels leaves the part's state as the previous scene set it.
                if (scene.nRetAlarmInChannelsCount != 0) {
                    for (int i = 0; i < scene.nRetAlarmInChannelsCount; i++) {
                        if (part.getChannelID() == scene.pnAlarmInChannels[i]) {
                            int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.OUTSIDE, part, true);
                            mMap.put(part.getSnName(), state);
                            part.setModeState(state);
                        } else {
                            int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.OUTSIDE, part, false);
                            mMap.put(part.getSnName(), state);
                            part.setModeState(state);
                        }
                    }
                }

                scene = mCfg_COMMGLOBAL_INFO.stuScense[1];
                if (scene.nRetAlarmInChannelsCount != 0) {
                    for (int i = 0; i < scene.nRetAlarmInChannelsCount; i++) {
                        if (part.getChannelID() == scene.pnAlarmInChannels[i]) {
                            int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.HOME, part, true);
                            mMap.put(part.getSnName(), state);
                            part.setModeState(state);
                        } else {
                        	int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.HOME, part, false);
                        	mMap.put(part.getSnName(), state);
                        	part.setModeState(state);
                        }
                    }
                }
                
                scene = mCfg_COMMGLOBAL_INFO.stuScense[2];
                if (scene.nRetAlarmInChannelsCount != 0) {
                    for (int i = 0; i < scene.nRetAlarmInChannelsCount; i++) {
                        if (part.getChannelID() == scene.pnAlarmInChannels[i]) {
                            int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.CUSTOM, part, true);
                            mMap.put(part.getSnName(), state);
                            part.setModeState(state);
                        } else {
                        	int state = AlarmBoxHelper.convertModeToNum(AlarmBoxMode.CUSTOM, part, false);
                        	mMap.put(part.getSnName(), state);
                        	part.setModeState(state);
                        }
                    }
                }
            }
        } 
    }
	
	private void gotoFragment(AlarmBoxMode mode) {
		mCurrentMode = mode;
		// A new fragment is built on every tab switch, so unsaved edits survive only because
		// onClick copies them into mMap first.
		mModeFragment = new BoxModeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mode", mode);
		bundle.putSerializable("alarmBoxInfo", mCurAlarmBox);
		mModeFragment.setArguments(bundle);
		switchFragment(mModeFragment, R.id.mode_container);
		switch (mode) {
		case HOME:
			mHomeView.setBackgroundResource(R.drawable.alarmbox_tab_home_h);
            mOutSideView.setBackgroundResource(R.drawable.alarmbox_tab_out_n);
            mCustomView.setBackgroundResource(R.drawable.alarmbox_tab_custom_n);
            mMode = 2;
            // Matches the scene index syncDataFromBox reads for this mode.
            mSceneIndex = 1;
			break;
		case OUTSIDE:
			mHomeView.setBackgroundResource(R.drawable.alarmbox_tab_home_n);
			mOutSideView.setBackgroundResource(R.drawable.alarmbox_tab_out_h);
			mCustomView.setBackgroundResource(R.drawable.alarmbox_tab_custom_n);
            mMode = 1;
            mSceneIndex = 0;
			break;
		case CUSTOM:
			mHomeView.setBackgroundResource(R.drawable.alarmbox_tab_home_n);
			mOutSideView.setBackgroundResource(R.drawable.alarmbox_tab_out_n);
			mCustomView.setBackgroundResource(R.drawable.alarmbox_tab_custom_h);
			mMode = 8;
			mSceneIndex = 2;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces whatever fragment is in the container; a null fragment leaves it unchanged.
	 */
	public void switchFragment(Fragment fragment, int id) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(id, fragment);
			ft.commit();
		}
	}
	
	public void onClick(View view) {
		// Runs before any tab switch or save, so the current fragment's part states are in mMap
		// before that fragment is replaced or the scenes are built.
		saveModeCache(mCurrentMode);
		switch (view.getId()) {
		case R.id.title_right_image:
			mCurAlarmBox.setChildDevices(mModeFragment.getChilds());
			showProgressDialog(R.string.common_msg_save_cfg, false);
			// Starts the read half of the save; the write happens in onGetNewDevConfigResult once
			// the current config arrives.
			getDeviceConfig(mCurAlarmBox);
			break;
		case R.id.home_mode_setting_view:
			gotoFragment(AlarmBoxMode.HOME);
			break;
		case R.id.outside_mode_setting_view:
			gotoFragment(AlarmBoxMode.OUTSIDE);
			break;
		case R.id.custom_mode_setting_view:
			gotoFragment(AlarmBoxMode.CUSTOM);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Listener for SetAlarmBoxModeTask: on success only the current mode is stored in preferences.
	 * The screen closes on either outcome.
	 */
	public void callbackSetMode(boolean result) {
        if (result) {
            showToast(R.string.common_msg_save_cfg_success);
			AlarmBoxHelper.saveModeConfig(mPrefs, mCurAlarmBox, mCurrentMode);
		} else {
			showToast(R.string.common_msg_save_cfg_failed);
		}
        hindProgressDialog();
		finish();
	}
	
	
	private void getDeviceConfig(AlarmBoxDevice device) {
		int count = mModeFragment.getChilds().size();
		// The empty config is sized by the number of parts shown; channel -1 and the name
		// "CommGlobal" select the box-wide config.
		CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(count);
		ConfigManager.instance().getNewDevConfigAsync(device, -1, "CommGlobal", info);
	}
	
	/**
	 * Fills all three scenes from mMap. Each part enabled in a mode adds its channel ID to that
	 * scene's list in fragment order, and the count is the number added. For example, if parts on
	 * channels 3 and 5 are both enabled in HOME but only 5 in OUTSIDE, scene 0 gets [3, 5] with
	 * count 2 and scene 1 gets [5] with count 1. Every part in the fragment needs an entry in
	 * mMap, because a missing name unboxes null.
	 */
	private void setDeviceConfig(AlarmBoxDevice device) {
		CFG_SCENE_INFO scene = mCfg_COMMGLOBAL_INFO.stuScense[0];
		// Always three scenes, whatever the box reported.
		mCfg_COMMGLOBAL_INFO.nSceneCount = 3;
		scene.emName = 2;
		int i = 0;
		for (AlarmPart part : mModeFragment.getChilds()) {
			int modeSate = mMap.get(part.getSnName());
			boolean status = AlarmBoxHelper.isAlarmPartEnableInMode(AlarmBoxMode.HOME, modeSate);
			if (status) {
				scene.pnAlarmInChannels[i] = part.getChannelID();
				i ++;
			}
		}
		scene.nAlarmInChannelsCount = i;
				
		CFG_SCENE_INFO scene1 = mCfg_COMMGLOBAL_INFO.stuScense[1];
		scene1.emName = 1;
		i = 0;
		for (AlarmPart part : mModeFragment.getChilds()) {
			int modeSate = mMap.get(part.getSnName());
			boolean status = AlarmBoxHelper.isAlarmPartEnableInMode(AlarmBoxMode.OUTSIDE, modeSate);
			if (status) {
				scene1.pnAlarmInChannels[i] = part.getChannelID();
				Log.i("tamsin", "home" + i + "  " + part.getChannelID());
				i ++;
			}
		}
		scene1.nAlarmInChannelsCount = i;
		
		CFG_SCENE_INFO scene2 = mCfg_COMMGLOBAL_INFO.stuScense[2];
		scene2.emName = 8;
		i = 0;
		for (AlarmPart part : mModeFragment.getChilds()) {
			int modeSate = mMap.get(part.getSnName());
			boolean status = AlarmBoxHelper.isAlarmPartEnableInMode(AlarmBoxMode.CUSTOM, modeSate);
			if (status) {
				scene2.pnAlarmInChannels[i] = part.getChannelID();
				i ++;
			}
		}
		scene2.nAlarmInChannelsCount = i;
		
		mCfg_COMMGLOBAL_INFO.stuScense[0] = scene;
		mCfg_COMMGLOBAL_INFO.stuScense[1] = scene1;
		mCfg_COMMGLOBAL_INFO.stuScense[2] = scene2;
		ConfigManager.instance().setNewDevConfigAsync(device, -1, "CommGlobal", mCfg_COMMGLOBAL_INFO);		
	}

	
	@Override
	public void OnQueryIOControlResult(int retcode, int configType,
			Object arg2) {
		
	}

	@Override
	public void OnQueryNewSystemInfoResult(int retcode, int configType,
			Object arg2) {
		
	}

	@Override
	public void OnSetNewDevConfigResult(int retcode) {
        hindProgressDialog();
		if (retcode != 0) {
			showToast(R.string.common_msg_save_cfg_failed);
		} else {
			showToast(R.string.common_msg_save_cfg_success);
            // On success every mode is stored locally, not just the current one, and the screen
            // closes. On failure it stays open so the user can try again.
            AlarmBoxHelper.saveAllModeConfig(mPrefs, mCurAlarmBox);
			finish();
		}
	}

	/**
	 * Result of the read started in getDeviceConfig: a nonzero code or an unexpected type ends the
	 * save with a failure toast.
	 */
	@Override
	public void onGetNewDevConfigResult(int retcode, int configType,
			Object infoObj) {
		if (retcode != 0) {
			hindProgressDialog();
			showToast(R.string.common_msg_save_cfg_failed);
			return;
		}
	
		if (!(infoObj instanceof CFG_COMMGLOBAL_INFO)) {
			hindProgressDialog();
            showToast(R.string.common_msg_save_cfg_failed);
			return;
		}
		
		// The freshly read config replaces the one passed in the intent, so fields this screen
		// does not touch are written back as the box reported them.
		mCfg_COMMGLOBAL_INFO = (CFG_COMMGLOBAL_INFO) infoObj;
        setDeviceConfig(mCurAlarmBox);
		
	}
	
	/**
	 * The mode argument is not used: all tabs write into the same map.
	 */
	public void saveModeCache(AlarmBoxMode mode) {
            for (AlarmPart part : mModeFragment.getChilds()) {
                mMap.put(part.getSnName(), part.getModeState());
            }
	}
	
	/**
	 * Returns the shared map whatever mode is asked for.
	 */
	public HashMap<String, Integer> getCacheByMode(AlarmBoxMode mode) {
		return mMap;
	}
}
