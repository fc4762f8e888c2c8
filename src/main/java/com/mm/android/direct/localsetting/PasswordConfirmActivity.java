/*
 * Lets the user set a password by typing it twice, then saves it under "password" in the
 * "dss_password" preferences. updatePwd checks the new field, then the confirm field, then that
 * both match. It puts an error on the first field that fails and stops there. Only a successful
 * save finishes with RESULT_OK. The back key and the title back button both go through goBack and
 * finish with RESULT_CANCELED.
 */
package com.mm.android.direct.localsetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class PasswordConfirmActivity  extends BaseActivity implements View.OnClickListener {

	private EditText mNewPwdEditText;
	private EditText mConfirmEditText;
	private Button mConfirmBtn;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_setting_step2);
		getViewElement();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			res = true;
		}
		else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	private void getViewElement(){
		ImageView mLeftButton = (ImageView) findViewById(R.id.title_left_image);
		mLeftButton.setBackgroundResource(R.drawable.title_back_btn_s);
		mLeftButton.setOnClickListener(this);

		TextView title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.local_cfg_pwd_protect);

		mConfirmBtn = (Button) findViewById(R.id.password_confirm);
		mNewPwdEditText = (EditText) findViewById(R.id.new_password_edit);
		mConfirmEditText = (EditText) findViewById(R.id.password_confirm_edit);
		
		mConfirmBtn.setOnClickListener(this);
	}
	
	private void updatePwd(){
		// Trimming applies only to the empty checks: "   " counts as empty, but the match below
		// compares untrimmed text, so "abc " and "abc" differ.
		if(mNewPwdEditText.getText().toString().trim().length() <= 0){
			mNewPwdEditText.setError(getString(R.string.RC_account_enter_password));
			mNewPwdEditText.requestFocus();
		}else if(mConfirmEditText.getText().toString().trim().length() <= 0){
			mConfirmEditText.setError(getString(R.string.RC_account_enter_password));
			mConfirmEditText.requestFocus();
		}else if(!mNewPwdEditText.getText().toString().equals(mConfirmEditText.getText().toString())){
			mConfirmEditText.requestFocus();
			mConfirmEditText.setError(getString(R.string.common_msg_pwd_modify_dif_pwd));			
		}else{
        	SharedPreferences settings = getSharedPreferences("dss_password", 0);
			SharedPreferences.Editor editor = settings.edit();
    		// Both fields are equal here, so saving the confirm text saves the new password.
    		editor.putString("password", mConfirmEditText.getText().toString());
    		editor.commit();
    		
    		// RESULT_OK tells the caller that a password was stored; goBack reports
    		// RESULT_CANCELED instead.
    		setResult(RESULT_OK);
    		finish();
    		PasswordConfirmActivity.this.overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);	
		}
	}
	
	private void goBack(){
		setResult(RESULT_CANCELED);
		finish();
		PasswordConfirmActivity.this.overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.title_left_image:
			goBack();
			break;
		case R.id.password_confirm:
			updatePwd();
			break;
		default:
			break;
		}
		
	}
	
}
