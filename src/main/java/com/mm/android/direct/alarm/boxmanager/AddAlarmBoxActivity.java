/*
 * Shows a menu of ways to add an alarm box and sends each choice to another screen, with extras
 * that those screens read. onCreate inflates the layout and wires the four option rows and both
 * title images to the one onClick. It then shows a tip dialog. The P2P and smart-config rows and
 * the title scan icon open their screens for a result, while the init and soft AP rows just start
 * theirs. When a screen opened for a result returns RESULT_OK, this one passes RESULT_OK to its
 * own caller and finishes.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.devicesoftap.DeviceSoftAPActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.utility.CommonUtils;

public class AddAlarmBoxActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept so onDestroy can dismiss the tip dialog if it is still showing; it is set to null once
	 * the activity is destroyed.
	 */
	private AlertDialog mTipDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_box_add_new);
		initView();
	}

	private void initView() {
		initTitle();
		View initView = findViewById(R.id.alarmbox_type_init);
		initView.setOnClickListener(this);
		View p2pView = findViewById(R.id.alarmbox_type_p2p);
		p2pView.setOnClickListener(this);
		View smartConfigView = findViewById(R.id.alarmbox_type_smart_config);
		smartConfigView.setOnClickListener(this);
		View apConfigView = findViewById(R.id.alarmbox_type_soft_ap_config);
		apConfigView.setOnClickListener(this);
		
		showTipDialog();
	}
	
	private void initTitle(){
		ImageView title_left = (ImageView) this.findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(this);
		ImageView title_right = (ImageView) this.findViewById(R.id.title_right_image);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
		title_right.setOnClickListener(this);
		TextView title_text = (TextView) this.findViewById(R.id.title_center);
		title_text.setText(R.string.dev_add_device);
	}
	
	/**
	 * The dialog is not cancelable, so back or an outside touch leaves it open and only the
	 * confirm button closes it.
	 */
	private void showTipDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage(R.string.add_devices_tips)
		.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).show();
		
		mTipDialog = dialog;
		CommonUtils.setAlertButtonCenter(dialog, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if (mTipDialog != null && mTipDialog.isShowing()) {
			mTipDialog.dismiss();
		}
		mTipDialog = null;
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarmbox_type_smart_config:
			gotoDetailPage(5);
			break;
		case R.id.alarmbox_type_soft_ap_config:
			goToSoftAP();
			break;
		case R.id.alarmbox_type_p2p:
			gotoDetailPage(0);
			break;
		case R.id.alarmbox_type_init:
			startActivity(new Intent(this,SelectDevTypeActivity.class).putExtra("fromAlarmBox", true));
			break;
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			goToScanDevices();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The smart-config row passes type 5 and the P2P row passes 0, always with the add action.
	 * Request code 8 is not tested in onActivityResult, where only resultCode counts.
	 */
	private void gotoDetailPage(int type) {
		Intent intent = new Intent(this, AlarmBoxDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("action", AlarmBoxHelper.ADD_ACTION);
		startActivityForResult(intent,8);
	}

	/**
	 * Opens the scanner with scan module 2 and type deviceScan, using request code 121.
	 */
	private void goToScanDevices(){
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		intent.putExtra("scanModuleType", 2);
		intent.putExtra("type", "deviceScan");
		startActivityForResult(intent,121);
	}
	
	private void goToSoftAP() {
		Intent intent = new Intent();
		intent.setClass(this, DeviceSoftAPActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 121 && resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
		
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
