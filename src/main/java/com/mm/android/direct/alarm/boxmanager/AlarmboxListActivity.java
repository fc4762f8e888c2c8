/*
 * Lists the stored alarm boxes in a pull-to-refresh list, or shows a no-info placeholder when
 * there are none, and opens AddAlarmBoxActivity from either the title-bar add icon or the in-page
 * add button. onCreate builds the views and the adapter once. Each onResume reloads the adapter's
 * data and then switches between list and placeholder, so a box added on the add screen appears
 * when the user returns.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.AlarmBoxDevice;

public class AlarmboxListActivity extends BaseActivity implements View.OnClickListener
{
	PopupWindow mPopupWindow;
	ImageView mTitleRight;
	ImageView mTitleLeft;
	ImageView mAddView;
	TextView mTitleCenter;
	PullToRefreshListView mListView;
	AlarmBoxAdapter mAdapter;
	AlarmBoxDevice mCurAlarmBox;
	LinearLayout mNoInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_list_view);
		initView();
	}
	
	public void onResume() {
		super.onResume();
		// refreshData has to run before showTips, because showTips decides visibility from
		// getCount; in the other order it would judge by the old data.
		mAdapter.refreshData();
		showTips();
	}

	private void initView() {
		
		initTitle();
		
		mListView = (PullToRefreshListView) findViewById(R.id.alarmBox_list);
		mNoInfoView =(LinearLayout) findViewById(R.id.alarmbox_no_info);
		mAddView = (ImageView) findViewById(R.id.add_btn);
		mAddView.setOnClickListener(this);
		// The adapter is given no action listener here, unlike the fragment version, which passes
		// itself.
		mAdapter = new AlarmBoxAdapter(this, null, mListView);
		mListView.setAdapter(mAdapter);
	}
	private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setBackgroundResource(R.drawable.title_add_btn);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setOnClickListener(this);
		mTitleCenter = (TextView) findViewById(R.id.title_center);
		mTitleCenter.setText(R.string.fun_alarm_box);
	}
	
	private void showTips() {
		// A count of zero removes the list from layout (GONE, not INVISIBLE) so the placeholder
		// takes its place.
		if(mAdapter.getCount() == 0) {
			mNoInfoView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		else {
			mNoInfoView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
		// Both add controls share one branch by falling through from add_btn.
		case R.id.title_right_image:
			Intent intent = new Intent(this, AddAlarmBoxActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(this, AddAlarmBoxActivity.class);
			startActivity(intent);
		}
	}

}
