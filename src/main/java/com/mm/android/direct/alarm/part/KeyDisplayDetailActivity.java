/*
 * Edits the name of one smart-lock credential received as the "pwdDetail" extra. Saving shows a
 * progress dialog and runs a SetSmarLockUsername task with the device, the part serial, the edited
 * text and the credential's user ID. Its callback either returns the intent with the new name
 * appended to "changedPwdDetailList" or shows a failure toast. Leaving through the back image
 * finishes without setting a result.
 */
package com.mm.android.direct.alarm.part;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.alarmbox.SetSmarLockUsername;
import com.mm.db.Device;

import java.util.ArrayList;

public class KeyDisplayDetailActivity extends BaseActivity implements View.OnClickListener,
		SetSmarLockUsername.OnSetSmarLockUsernameListener {

	private ImageView mTitleLeft;
	private ImageView mTitleRight;
	private ImageView mDetailClose;

	private int mPwdType;
	private Device mAlarmBoxDevice;
	private String mPartSN;
	private PwdDetail mPwdDetail;
	private EditText mDetailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_key_display_detail);
		initData();
		initUI();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAlarmBoxDevice = (Device) intent.getSerializableExtra("device");
			mPartSN = (String) intent.getSerializableExtra("partSN");
			mPwdDetail = (PwdDetail) intent
					.getSerializableExtra("pwdDetail");
			mPwdType = intent.getIntExtra("pwdType", -1);
		}
	}

	private void initUI() {
		initTitle();
		mDetailClose = (ImageView) findViewById(R.id.alarm_key_display_detail_close);
		mDetailClose.setOnClickListener(this);
		mDetailEdit = (EditText) findViewById(R.id.alarm_key_display_detail_edit);
		onUpdateTitle();
		onUpdatePwdName();
	}

	private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setBackgroundResource(R.drawable.title_save_btn);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleLeft.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
	}

	private void onUpdateTitle() {
		String title = "";
		switch (mPwdType) {
		case 1:
			title = getString(R.string.part_detail_key_manager_card);
			break;
		case 2:
			title = getString(R.string.part_detail_key_manager_code);
			break;
		case 3:
			title = getString(R.string.part_detail_key_manager_finger);
			break;
		default:
			break;
		}
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(title);
	}

	private void onUpdatePwdName() {
		// Expects the pwdDetail extra; the field starts out with its current name.
		mDetailEdit.setText(mPwdDetail.getPwdName());
	}

	private void onSavePwdName() {
		showProgressDialog(R.string.common_msg_connecting, false);
		SetSmarLockUsername task = new SetSmarLockUsername(
				mAlarmBoxDevice,
				this, 
				mPartSN, 
				mDetailEdit.getText().toString(),
				mPwdDetail.getIdName());
		// Runs with an empty argument array; the values travel through the constructor, and the
		// outcome arrives in onSetSmarLockUsernameResult.
		task.execute(new String[0]);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			// Finishing without setResult gives RESULT_CANCELED, which the list screen's
			// onActivityResult ignores.
			finish();
			break;
		case R.id.title_right_image:
			onSavePwdName();
			break;
		case R.id.alarm_key_display_detail_close:
			// The clear icon only empties the field; nothing is sent until save is pressed.
			mDetailEdit.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onSetSmarLockUsernameResult(final int result,
			final String szName, final String szUserID,
			final String partSN) {
		hindProgressDialog();
		// UI work is posted through runOnUiThread so it runs on the main thread whichever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A result of 1 counts as success. The name and ID passed back by the callback,
				// not the field text, are appended to any list the intent already carried, so
				// earlier renames in the same visit are kept.
				if (result == 1) {
					Intent intent = getIntent();
					ArrayList<PwdDetail> changedPwdDetailList = (ArrayList<PwdDetail>) intent
							.getSerializableExtra("changedPwdDetailList");
					if (changedPwdDetailList == null) {
						changedPwdDetailList = new ArrayList<PwdDetail>();
					}
					changedPwdDetailList.add(new PwdDetail(szName,
							szUserID));
					intent.putExtra("changedPwdDetailList",
							changedPwdDetailList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast(R.string.common_msg_save_cfg_failed);
				}
			}
		});

	}

}
