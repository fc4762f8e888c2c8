/*
 * Screen with one toggle image for an on/off setting kept in preferences. onCreate reads the
 * stored value into mIsOpen before initCheckBox uses it as the toggle's selected state, so that
 * order matters. Each tap flips mIsOpen, saves it under "flurryEnable" in the "dss_config"
 * preferences and updates the toggle.
 */
package com.mm.android.direct.about;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;

public class UserExperienceActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mCheckBox;
	/**
	 * Mirrors the toggle's selected state; onClick relies on it to know which value to write next.
	 */
	private boolean mIsOpen = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.user_experience_layout);
    	initData();
    	initTitle();
    	initCheckBox();
    }
	
	/**
	 * Back key and the title arrow both go through exit, so they close with the same slide-out
	 * animation.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	boolean bEscKey = false;
    	if((keyCode == KeyEvent.KEYCODE_BACK)){
    		exit();
    		bEscKey = true;
    	} else {
    		bEscKey = super.onKeyDown(keyCode, event);
    	}
		return bEscKey;
    }
	
	private void exit(){
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	
	private void initData(){
		mIsOpen = SharedPreferUtility.enableFlurry(this);
	}
	
	private void initTitle(){
		ImageView mLeftImageView = (ImageView) findViewById(R.id.title_left_image);
		mLeftImageView.setBackgroundResource(R.drawable.title_btn_back);
		mLeftImageView.setVisibility(View.VISIBLE);
		mLeftImageView.setOnClickListener(this);
		  
		TextView mTitleTextView = (TextView) findViewById(R.id.title_center);
		mTitleTextView.setText(R.string.user_experience); 
	}
	
	private void initCheckBox(){
		mCheckBox = (ImageView) findViewById(R.id.user_experience_checkbox);
		mCheckBox.setOnClickListener(this);
		mCheckBox.setSelected(mIsOpen);
	}
	
	/**
	 * commit writes synchronously and returns before the toggle and mIsOpen are updated, so the
	 * view changes only after the value is saved.
	 */
	private void setFlurryEnable(boolean enable)  
    {  
            SharedPreferences settings = getSharedPreferences("dss_config", MODE_PRIVATE);  
            SharedPreferences.Editor editor = settings.edit();  
            editor.putBoolean("flurryEnable", enable);  
            editor.commit();  
            mCheckBox.setSelected(enable);
            mIsOpen = enable;
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.title_left_image:
			exit();
			break;
		case R.id.user_experience_checkbox:
			setFlurryEnable(!mIsOpen);
			break;
		default:
			break;
		} 		
	}
}
