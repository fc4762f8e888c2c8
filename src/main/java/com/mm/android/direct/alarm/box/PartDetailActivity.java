/*
 * Hosts the detail view of one alarm part, starting with a PartEditFragment that receives the
 * launching intent's extras. Other fragments can be swapped in through switchContent; the
 * deviceType argument controls whether the title bar is shown. Back from a live or door preview
 * fragment returns to a fresh edit fragment instead of closing, and setBundle changes the
 * arguments the next edit fragment gets.
 */
package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.preview.LivePreviewFragment;

public class PartDetailActivity extends
		BaseFragmentActivity implements
		View.OnClickListener {

	private Fragment mCurFragment;
	private ImageView mLeft;
	public View mTitile;
	/**
	 * Public and not assigned here; set and read from outside this class.
	 */
	public String mChannelName;
	private Bundle mCurBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_detail_layout);
		initUI();
		mCurBundle = this.getIntent().getExtras();
		PartEditFragment fragment = new PartEditFragment();
		switchContent(fragment, -1);
	}

	public void initUI() {
		mTitile = findViewById(R.id.part_detail_title);
		mLeft = (ImageView) findViewById(R.id.part_detail_left);
		mLeft.setOnClickListener(this);
	}

	/**
	 * Only a PartEditFragment receives mCurBundle as its arguments, so each new edit fragment
	 * starts from the latest bundle. The title shows only when deviceType is 1, so -1 hides it.
	 */
	public void switchContent(Fragment fragment, int deviceType) {
		mCurFragment = fragment;
		if (mCurFragment != null && mCurFragment instanceof PartEditFragment) {
			fragment.setArguments(mCurBundle);
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.part_detail_fragment_content, fragment);
		// Allowing state loss lets the swap commit even after the activity state is saved; in that
		// case the swap may not be restored.
		fragmentTransaction.commitAllowingStateLoss();
		if (deviceType == 1) {
			mTitile.setVisibility(View.VISIBLE);
		} else {
			mTitile.setVisibility(View.GONE);
		}
	}

	public void setBundle(Bundle bundle) {
		this.mCurBundle = bundle;
	}

	private void exit() {
		// Result code 0 is the same value as RESULT_CANCELED.
		setResult(0);
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;

			if (mCurFragment != null
					&& mCurFragment instanceof LivePreviewFragment) {
				PartEditFragment fragment = new PartEditFragment();
				switchContent(fragment, -1);
			} else if (mCurFragment != null
					&& mCurFragment instanceof DoorPreviewFragment) {
				PartEditFragment fragment = new PartEditFragment();
				switchContent(fragment, -1);
			} else {
				exit();
			}
			// Returns false once the back key has been handled here, so the superclass never sees
			// it.
			return flag;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View view) {
		int i = view.getId();
		switch (i) {
		case R.id.part_detail_left:
			// The title's left image always swaps a fresh edit fragment in, even when one is
			// already showing.
			PartEditFragment fragment = new PartEditFragment();
			switchContent(fragment, -1);
			break;
		default:
			break;
		}
	}

}
