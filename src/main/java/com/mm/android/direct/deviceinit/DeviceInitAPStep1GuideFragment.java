/*
 * The first SoftAP step is a guide page whose title back button closes the host activity and whose
 * next button swaps it for the Wi-Fi setting fragment. On creation it registers itself with
 * DeviceInitAPActivity as the current fragment, and that activity's back handling relies on this,
 * so it must be hosted by that activity.
 */
package com.mm.android.direct.deviceinit;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class DeviceInitAPStep1GuideFragment extends BaseFragment implements
		View.OnClickListener {

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_init_ap_step1_guide,
				container, false);
		initUI(view);
		return view;
	}

	private void initData() {
		// The cast assumes the host is DeviceInitAPActivity; any other host throws
		// ClassCastException here.
		if (getActivity() != null) {
			((DeviceInitAPActivity) getActivity())
					.onSetCurrentFragment(this);
		}
	}

	private void initUI(View view) {
		View deviceInitAPStep1Title = view.findViewById(R.id.deivce_init_ap_step1_guide_title);
		TextView mTitleText = (TextView)deviceInitAPStep1Title.findViewById(R.id.title_center);
		mTitleText.setText(R.string.device_soft_ap_config);
		ImageView mTitleBackImage = (ImageView)deviceInitAPStep1Title.findViewById(R.id.title_left_image);
		mTitleBackImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleBackImage.setOnClickListener(this);
		TextView mNextText = (TextView)view.findViewById(R.id.deivce_init_ap_step1_guide_next);
		mNextText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
				if (getActivity() == null) {
					return;
				}
				getActivity().finish();
			break;
		case R.id.deivce_init_ap_step1_guide_next:
				DeviceinitAPStep2SetWifiFragment deviceinitAPStep2SetWifiFragment = new DeviceinitAPStep2SetWifiFragment();
				// This page is replaced in the host's content container; the host's back handling
				// checks for the Wi-Fi fragment type to come back to this guide.
				onReplaceFragment(deviceinitAPStep2SetWifiFragment);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 替换当前显示的Fragment
	 * 
	 * @param fragment
	 */
	private void onReplaceFragment(BaseFragment fragment) {
		// This is the manager the fragment was added with, so the container id resolves in the
		// host activity's layout.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.device_init_ap_content, fragment);
		// As in the host, the commit is allowed after state was saved, at the risk of losing the
		// swap on recreation.
		ft.commitAllowingStateLoss();
	}

}
