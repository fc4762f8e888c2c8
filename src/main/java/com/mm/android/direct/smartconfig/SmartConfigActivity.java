/*
 * Hosts a three-step setup wizard whose pages are fragments swapped into R.id.fragment_comment,
 * starting with Step1Fragment, which gets the launching intent's extras as its arguments.
 * Fragments call back into the activity to highlight the current step, toggle the cancel button,
 * record a device id, or finish with result code 101 carrying either channel ids (goToPreview) or
 * a device id (goToAlarmBoxPage). The back key and the title cancel button both finish with
 * RESULT_OK plus the stored device id when one was set, otherwise with RESULT_CANCELED. The
 * fragment currently shown may intercept keys through OnKeyDownListener.
 */
package com.mm.android.direct.smartconfig;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;

public class SmartConfigActivity extends BaseFragmentActivity implements View.OnClickListener{
	private LinearLayout mStep1ImageView, mStep2ImageView, mStep3ImageView;
	private TextView mStep1TextView, mStep2TextView, mStep3TextView;
	private ImageView mTitleLeft;
	/**
	 * -1 means no device recorded yet; once setDeviceId changes it, back and cancel report
	 * RESULT_OK with this id instead of cancelling.
	 */
	private int mDeviceId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartconfig_steps);
		getViewElement();
		Step1Fragment f1 = new Step1Fragment();
		f1.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_comment, f1).commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so keys pass on when the current fragment does not implement
		// OnKeyDownListener; a fragment returning false consumes the key, and the method returns
		// true without finishing.
		boolean handler = true;
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_comment);
		if(f != null && f instanceof OnKeyDownListener)
		{
			handler = ((OnKeyDownListener) f).onKeyDown(keyCode, event);
		}
		if(!handler)
		{
			return true;
		}
		
		// The result is set explicitly before finishing, the same way the cancel button does it in
		// onClick, so both exits report identically.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mDeviceId != -1)
			{
				Intent intent = new Intent();
				intent.putExtra("deviceId", mDeviceId);
				setResult(RESULT_OK, intent);
			}else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
			overridePendingTransition(R.anim.activity_right_back,
            		R.anim.activity_left_back);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity that finishes with result code 101 and a "gIds" list is forwarded to
		// goToPreview, so this activity finishes with the same code and ids.
		if(resultCode == 101)
		{
			ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
			goToPreview(channelIds);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getViewElement()
	{
		initTitle();
		mStep1ImageView = (LinearLayout) findViewById(R.id.step1_img);
		mStep2ImageView = (LinearLayout) findViewById(R.id.step2_img);
		mStep3ImageView = (LinearLayout) findViewById(R.id.step3_img);
		mStep1TextView = (TextView) findViewById(R.id.step1_tx);
		mStep2TextView = (TextView) findViewById(R.id.step2_tx);
		mStep3TextView = (TextView) findViewById(R.id.step3_tx);
	}
	
	private void initTitle()
	{
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.door_palyback_title_cancel);
		mTitleLeft.setOnClickListener(this);
		TextView titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setText(getString(R.string.smartconfig_title));
	}
	
	/**
	 * Values other than 1 to 3 change nothing; e.g. setStep(2) marks step 1 as done, highlights
	 * step 2 and leaves step 3 in its normal state.
	 */
	public void setStep(int n)
	{
		switch(n)
		{
			case 1:
				mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_h);
				mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_n);
				mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
				break;
			case 2:
				mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
				mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_h);
				mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_n);
				break;
			case 3:
				mStep1ImageView.setBackgroundResource(R.drawable.samrtconfig_body_firststep_ok_h);
				mStep2ImageView.setBackgroundResource(R.drawable.samrtconfig_body_twostep_ok_h);
				mStep3ImageView.setBackgroundResource(R.drawable.samrtconfig_body_threestep_h);
				break;
		}
	}
	
	/**
	 * The null check covers calls made before initTitle has looked up the view.
	 */
	public void setCancelBtnEnable(boolean enable )
	{
		if(mTitleLeft != null)
		{
			UIUtility.setEnabled(mTitleLeft, enable);
		}
	}
	
	public void setDeviceId(int deviceId) {
		this.mDeviceId = deviceId;
	}
	
	/**
	 * Finishes with result code 101 and the channel ids under "gIds"; unlike back and cancel, no
	 * exit animation is overridden.
	 */
	public void goToPreview( ArrayList<Integer> channelIds)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList("gIds", channelIds);
		intent.putExtras(bundle);
		setResult(101, intent);  
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			if(mDeviceId != -1)
			{
				Intent intent = new Intent();
				intent.putExtra("deviceId", mDeviceId);
				setResult(RESULT_OK, intent);
			}else
			{
				setResult(RESULT_CANCELED);
			}
			finish();
			overridePendingTransition(R.anim.activity_right_back,
            		R.anim.activity_left_back);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Lets the fragment in R.id.fragment_comment see key events first; returning false makes the
	 * activity consume the key.
	 */
	public interface OnKeyDownListener{
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}
	
	/**
	 * Uses the same result code 101 as goToPreview, but the extra is the device id under
	 * "deviceId" rather than channel ids.
	 */
	public void goToAlarmBoxPage(int deviceId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("deviceId", deviceId);
		intent.putExtras(bundle);
		setResult(101, intent); 
		finish();
	}



	
}
