/*
 * Fragment form of the local settings page, storing the same four values under the same
 * "dss_config" keys. onCreate caches the host activity and loads preferences and label arrays.
 * onCreateView then inflates setting_layout and binds the rows, so the loaded values exist before
 * any row text is set. A row tap runs gotoSpinner, which starts CommonSpinnerActivity from the
 * fragment under request code 118; the result comes back to this fragment's onActivityResult,
 * where eventId selects the field to save and redraw. The page also adds a menu button and, on API
 * 23 and up, a hint row that opens MsgNotReceiverTipActivity.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;

public class LocalSettingFragment extends BaseFragment implements View.OnClickListener{	
	private Activity mActivity;
	private int mConfig=5;
	private int mCaptureMode=0;
	private int mPushViewTime = 1;
	private TextView mPTZText;
	private TextView mCaptureText;
	private LinearLayout mPTZLayout;
	private LinearLayout mCaptureLayout;
	private LinearLayout mPushVideoLayout;
	private LinearLayout mPushHintLayout;
	private TextView mPushVideoText;
	private String [] mCaptureModes;
	private String [] mPushViewTimes;
	
	private int mPrePlaybackViewTime = 2;
	private LinearLayout mPrePlaybackLayout;
	private TextView mPrePlaybackText;
	private String [] mPrePlaybackViewTimes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);
		super.onCreate(savedInstanceState);
		// mActivity must be set before initData, which reads preferences through it.
		mActivity = this.getActivity();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting_layout, container,false) ;
		initUI(root);
		return root;
	}
	
	/**
	 * Any result for request 118 is applied, whatever resultCode is. So data must be non-null and
	 * carry eventId and a non-empty item_selected_ids list; the first element is the chosen index.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 118: common spinner page
		if (requestCode == 118) {
			SharedPreferences settings = mActivity.getSharedPreferences("dss_config", 0);
			SharedPreferences.Editor editor =  settings.edit();
			int eventId = data.getIntExtra("eventId", 0);
			ArrayList<Integer> selectedId = data.getIntegerArrayListExtra("item_selected_ids");
			int position = selectedId.get(0);
			switch (eventId) {
			case 132:
				// Positions 0..7 map to ptz 1..8; for example, position 7 saves 8.
				mConfig = position + 1;
				editor.putInt("ptz", mConfig);
				editor.commit();
				mPTZText.setText(String.valueOf(mConfig));
				break;
			case 134:
				mCaptureMode = position;
				editor.putInt("captureMode", mCaptureMode);
				editor.commit();
				mCaptureText.setText(mCaptureModes[position]);
				break;
			case 136:
				mPushViewTime = position;
				editor.putInt("pushTime", mPushViewTime);
				editor.commit();
				mPushVideoText.setText(mPushViewTimes[position]);
				break;
			case 138:
				mPrePlaybackViewTime = position;
				editor.putInt("prePlaybackTime", mPrePlaybackViewTime);
				editor.commit();
				mPrePlaybackText.setText(mPrePlaybackViewTimes[position]);
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	private void initData() {
		SharedPreferences settings = mActivity.getSharedPreferences("dss_config", 0);
		
		mConfig=settings.getInt("ptz", 5);
		mCaptureMode = settings.getInt("captureMode", 0);
		mPushViewTime = settings.getInt("pushTime", 1);
		// Missing keys fall back to ptz 5, capture mode 0, push time 1 and pre-playback index 5,
		// so each label array must be long enough for its default index.
		mPrePlaybackViewTime = settings.getInt("prePlaybackTime", 5);
		mCaptureModes = this.getResources().getStringArray(R.array.local_cfg_capture_mode);
		mPushViewTimes = this.getResources().getStringArray(R.array.local_cfg_push_time);
		mPrePlaybackViewTimes = this.getResources().getStringArray(R.array.local_cfg_preplayback_time);
	}
	
	private void initUI(View root) {
		ImageView leftTitle = (ImageView) root.findViewById(R.id.title_left_image);
		leftTitle.setVisibility(View.VISIBLE);
		leftTitle.setBackgroundResource(R.drawable.title_menu_btn);
		leftTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title button opens the app's left main menu for this fragment.
				UIUtility.showLeftMainMenu(LocalSettingFragment.this);
			}
		});
		
		TextView titleText = (TextView) root.findViewById(R.id.title_center);
		titleText.setText(R.string.fun_local_config);
		
		
		mPTZLayout = (LinearLayout) root.findViewById(R.id.setting_ptz);
		mPTZText = (TextView) root.findViewById(R.id.setting_ptz_value);
		mPTZText.setText(String.valueOf(mConfig));
		mPTZLayout.setOnClickListener(this);
		
		mCaptureLayout = (LinearLayout) root.findViewById(R.id.setting_capture_mode);
		mCaptureText = (TextView) root.findViewById(R.id.setting_capture_mode_value);
		mCaptureText.setText(mCaptureModes[mCaptureMode]);
		mCaptureLayout.setOnClickListener(this);
		
		String vserionName=UIUtility.getVersion(mActivity.getApplicationContext());
		mPushVideoLayout = (LinearLayout) root.findViewById(R.id.setting_push_time);
		mPushVideoText = (TextView) root.findViewById(R.id.setting_push_time_value);
		mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
		mPushVideoLayout.setOnClickListener(this);
		// The push-time row is hidden unless UIUtility.getVersion returns exactly "plus".
		if (!vserionName.equals("plus")) {
			mPushVideoLayout.setVisibility(View.GONE);
		}
		
		mPrePlaybackLayout = (LinearLayout) root.findViewById(R.id.setting_preplayback_time);
		mPrePlaybackText = (TextView) root.findViewById(R.id.setting_preplayback_time_value);
		mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
		mPrePlaybackLayout.setOnClickListener(this);
		
		mPushHintLayout = (LinearLayout) root.findViewById(R.id.setting_push_tag);
		// The hint row is shown only from API level 23 on.
		if (Build.VERSION.SDK_INT < 23) {
			mPushHintLayout.setVisibility(View.GONE);
		}
		else {
			mPushHintLayout.setVisibility(View.VISIBLE);
		}
		mPushHintLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens MsgNotReceiverTipActivity with the forward slide animation.
				Intent intent = new Intent();
				intent.setClass(mActivity, MsgNotReceiverTipActivity.class);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.activity_right,R.anim.activity_left);
			}
		});
	}
	
	/**
	 * Fills the spinner intent: a title, the row labels, the current index as a single-item list
	 * and the eventId (132, 134, 136 or 138) that onActivityResult switches on. Calling
	 * startActivityForResult on the fragment, not on the activity, sends the result back to this
	 * fragment.
	 */
	private void gotoSpinner(int id) {
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<Integer> selected = new ArrayList<Integer>();
		String title = "";
		int requestCode = 0;
		switch (id) {
		case R.id.setting_ptz:
			title = getString(R.string.local_cfg_ptz_step);
			// Labels "1" to "8"; the preselected index is mConfig - 1, so a stored 5 is index 4.
			for(int i=0 ; i<8 ; i++) {
				items.add(String.valueOf(i+1));
			}
			selected.add(mConfig - 1);
			requestCode = 132;
			break;
		case R.id.setting_capture_mode:
			title = getString(R.string.local_cfg_snapshot_mode);
			selected.add(mCaptureMode);
			items.addAll(Arrays.asList(mCaptureModes));
			requestCode = 134;
			break;
		case R.id.setting_push_time:
			title = getString(R.string.local_cfg_push_time);
			selected.add(mPushViewTime);
			items.addAll(Arrays.asList(mPushViewTimes));
			requestCode = 136;
			break;
		case R.id.setting_preplayback_time:
			title = getString(R.string.local_cfg_preplayback_time);
			selected.add(mPrePlaybackViewTime);
			items.addAll(Arrays.asList(mPrePlaybackViewTimes));
			requestCode = 138;
		default:
			break;
		}
		
		Intent intent = new Intent();
		intent.putExtra("title", title);
		intent.putStringArrayListExtra("item_titles", items);
		intent.putIntegerArrayListExtra("item_selected_ids", selected);
		intent.putExtra("eventId", requestCode);
		intent.setClass(getActivity(), CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	}
	
	@Override
	public void onClick(View v) {
		// Only the four setting row ids lead to gotoSpinner.
		int id = v.getId();
		switch (id) {
		case R.id.setting_ptz:
		case R.id.setting_capture_mode:
		case R.id.setting_push_time:
		case R.id.setting_preplayback_time:
			gotoSpinner(id);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		
	}

}
