/*
 * Shows the more-help screen from activity_msg_not_receiver_more_help, with a title-bar back
 * button that simply finishes it.
 */
package com.mm.android.direct.localsetting;

import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class MsgNotReceiverMoreHelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_not_receiver_more_help);
		initView();
	}
	
	private void initView() {
		// The title image is made visible here; clicking it finishes the activity without setting
		// a result.
		View leftImg = findViewById(R.id.title_left_image);
		leftImg.setBackgroundResource(R.drawable.title_back_btn_s);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgNotReceiverMoreHelpActivity.this.finish();
			}
		});
	}
	
}
