/*
 * Lets the user turn a local password guard on or off and change its password. The state lives in
 * the private "dss_password" preferences, with "isOpen" (0 off, 1 on) and "password". Tapping the
 * switch either opens PasswordConfirmActivity (request 140) to set a password, or DialogActivity
 * (request 142) to re-enter it before closing or modifying. onActivityResult applies the outcome
 * through setEnableIcon, which updates the switch and the modify row and saves the flag.
 */
package com.mm.android.direct.localsetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.tableItem.TableItem;

public class PasswordSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView		mEnableBtn;
	private TableItem		mEnableItem;
	private TableItem		mModifyItem;
	/**
	 * Mirrors the stored isOpen flag; setEnableIcon treats 0 as off and any other value as on.
	 */
	private int				mIsOpen	= 0;
	private String			mPassword;

	private static final int	METHOD_OPEN	= 101;
	private static final int	METHOD_CLOSE	= 102;
	/**
	 * Method codes are sent to DialogActivity in the "method" extra and read back from its result
	 * in onActivityResult.
	 */
	private static final int	METHOD_MODIFY=103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_setting_step1);
		// initData must run first, because getViewElemment calls setEnableIcon(mIsOpen), which
		// both needs the stored flag and writes it back.
		initData();
		getViewElemment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 140 returns from PasswordConfirmActivity. On success the guard is switched on
		// and both fields are reloaded from preferences. On any other result the switch is redrawn
		// from the unchanged mIsOpen.
		if (requestCode == 140) {
			if (resultCode == RESULT_OK) {

				mIsOpen = 1;

				setEnableIcon(mIsOpen);
				commitIsOpen(mIsOpen);
				initData();
			}
			else {
				setEnableIcon(mIsOpen);
			}
		}
		else if (requestCode == 142) {
			if(resultCode==RESULT_OK){
				int method=data.getIntExtra("method", 0);
				switch (method) {
				case METHOD_OPEN:
					setEnableIcon(1);
					break;
				case METHOD_CLOSE:
					setEnableIcon(0);
					break;
				case METHOD_MODIFY:
					goUpdataPwd();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initData() {
		/* 获取之前的值, 有就写入内存 */

		SharedPreferences passwordSet = getSharedPreferences("dss_password", MODE_PRIVATE);
		// A null password means none is stored yet, and onEnableClick relies on this to route the
		// user to setting one.
		mPassword = passwordSet.getString("password", null);
		mIsOpen = passwordSet.getInt("isOpen", 0);
	}

	private void getViewElemment() {

		/* layout变化 */
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_back_btn_s);
		titleLeft.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(R.string.local_cfg_pwd_protect);

		mEnableItem = (TableItem) findViewById(R.id.pwd_enable_layout);
		mModifyItem = (TableItem) findViewById(R.id.pwd_modify_layout);

		/* 设值 */
		mEnableItem.setTitleText(R.string.local_cfg_pwd_protect);
		mModifyItem.setTitleText(R.string.remote_type_account_pwd_modify);

		mEnableItem.setContentBackgroundRes(R.drawable.gray_rectangle_h);
		mModifyItem.setContentBackgroundRes(R.drawable.gray_rectangle_h);
		mEnableItem.setIconVisibility(View.GONE);
		mModifyItem.setIconVisibility(View.GONE);
		
		mEnableItem.setArrowBackgroundRes(R.drawable.common_body_switch);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mEnableItem.getArrow()
				.getLayoutParams();
		params.width = UIUtility.dip2px(getApplicationContext(), 46);
		params.height = UIUtility.dip2px(getApplicationContext(), 29);
		params.setMargins(0, 0, UIUtility.dip2px(getApplicationContext(), 12), 0);
		mEnableItem.getArrow().setLayoutParams(params);
		mEnableBtn = mEnableItem.getArrow();
		mEnableBtn.setOnClickListener(this);
		setEnableIcon(mIsOpen);
		mModifyItem.setOnClickListener(this);
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	/**
	 * No password, or a password with the guard off, both lead to PasswordConfirmActivity. Only a
	 * stored password with the guard on asks for it in a dialog before closing.
	 */
	private void onEnableClick() {
		if (mPassword == null) {
			goUpdataPwd();
		}
		else if (mIsOpen == 0) {
			goUpdataPwd();
		}
		else {
			alertInputDialog(METHOD_CLOSE);
		}
	}

	private void goUpdataPwd() {
		Intent intent = new Intent();
		intent.setClass(this, PasswordConfirmActivity.class);

		startActivityForResult(intent, 140);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void commitIsOpen(int isOpen) {

		SharedPreferences settings = getSharedPreferences("dss_password", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("isOpen", isOpen);

		editor.commit();
	}

	private void alertInputDialog(int method) {
		Intent i=new Intent();
		i.putExtra("password", mPassword);
		i.putExtra("type", 1);
		i.putExtra("method", method);
		i.setClass(this, DialogActivity.class);
		startActivityForResult(i, 142);
	}

	/**
	 * Keeps mIsOpen, the switch's selected state, the modify row's visibility and the stored flag
	 * in step. Every guard state change in this class passes through here.
	 */
	private void setEnableIcon(int isOpen) {

		mIsOpen = isOpen;
		mEnableBtn.setSelected(mIsOpen==0?false:true);

		if (mIsOpen == 0) {
			mModifyItem.setVisibility(View.GONE);
		}
		else {
			mModifyItem.setVisibility(View.VISIBLE);
		}

		commitIsOpen(mIsOpen);
	}

	/* 开关按钮、返回按钮、修改密码项的点击处理 */
	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		// The switch is mEnableItem's arrow view, so it reaches onEnableClick only if that view
		// carries the device_arrow id.
		case R.id.device_arrow:

			onEnableClick();

			break;

		case R.id.title_left_image:

			goBack();

			break;

		case R.id.pwd_modify_layout:
			alertInputDialog(METHOD_MODIFY);
			break;
		}
	}

}
