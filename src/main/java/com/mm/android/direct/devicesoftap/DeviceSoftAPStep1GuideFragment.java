/*
 * Shows the wizard's introductory screen. While it is being created, it registers itself as the
 * activity's current step. The title Back button closes the whole activity, and the Next button
 * replaces this screen with the Wi-Fi step.
 */
package com.mm.android.direct.devicesoftap;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class DeviceSoftAPStep1GuideFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_soft_ap_step1_guide, container, false);
		initUI(view);
		return view;
	}

	/**
	 * Registration lets DeviceSoftAPActivity.onBackPressed recognise step 1 and finish.
	 */
	private void initData() {
		if (getActivity() != null) {
			((DeviceSoftAPActivity) getActivity()).onSetCurrentFragment(this);
		}
	}

	private void initUI(View view) {
		View titleView = view.findViewById(R.id.deivce_soft_ap_step_prepare_title);
		TextView title = (TextView) titleView.findViewById(R.id.title_center);
		title.setText(R.string.device_soft_ap_config);
		ImageView back = (ImageView) titleView.findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(this);

		TextView next = (TextView) view.findViewById(R.id.deivce_soft_ap_step_prepare_next);
		next.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Ignores taps that UIUtility reports as a rapid repeat, so one tap cannot open the next
		// step twice.
		if(UIUtility.isFastDoubleClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.title_left_image: {
			if (getActivity() != null) {
				// Closes the activity, which ends the wizard.
				getActivity().finish();
			}
		}
			break;
		case R.id.deivce_soft_ap_step_prepare_next: {
			onGoStep2Fragment();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the fragment's own manager, which for a fragment hosted in the activity is the same one
	 * the activity uses.
	 */
	private void onGoStep2Fragment() {
		DeviceSoftAPStep2SetWifiFragment step2 = new DeviceSoftAPStep2SetWifiFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.device_soft_ap_content, step2);
		ft.commitAllowingStateLoss();
	}

	/**
	 * No messages are handled on this step.
	 */
	@Override
	public void handleMessage(Message msg) {

	}
}
