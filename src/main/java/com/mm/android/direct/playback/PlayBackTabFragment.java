/*
 * Hosts a tabbed playback screen that swaps either a video playback fragment or a picture playback
 * fragment into one child container, chosen by two tab buttons. The title bar is hidden in
 * landscape and shown in portrait, both when the view is built and on later configuration changes.
 * The video tab is installed only on the first resume after onCreate. Activity results are handed
 * to whichever child was created last. A static listener lets the manage button ask another
 * component to open a device list.
 */
package com.mm.android.direct.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

public class PlayBackTabFragment extends BaseFragment {
	private TextView title_text;
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button manage;
	private View rootView;
	private RelativeLayout titleLayout;
	private Button mLeftEx;
	Fragment currentFragment;
	/**
	 * True from onCreate until the first onResume, so the default video tab is installed once per
	 * fragment instance and not on every resume.
	 */
	private boolean bFirst = false;
	/**
	 * Static, so it is shared by every instance of this fragment and stays until it is replaced;
	 * when it is null the manage button does nothing.
	 */
	private static PlaybackOpenDevicesList mListener;

	public static void setOpenDeviceListListener(
			PlaybackOpenDevicesList listener) {
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bFirst = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.localfile_grid, container, false);
		// This must run before onResume, because showVideoFragment uses the buttons that are
		// looked up here.
		initTitle();
		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
		if (bFirst) {
			showVideoFragment();
			bFirst = false;
		}
	}

	private void initTitle() {
		titleLayout = (RelativeLayout) rootView
				.findViewById(R.id.localfile_top);
		back = (Button) rootView.findViewById(R.id.title_back);
		mLeftEx = (Button) rootView.findViewById(R.id.title_select);
		videoTag = (Button) rootView.findViewById(R.id.tag_video);
		photoTag = (Button) rootView.findViewById(R.id.tag_photo);
		manage = (Button) rootView.findViewById(R.id.manage);
		manage.setBackgroundResource(R.drawable.title_dev_list_btn);
		manage.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		// 设置Title文字
		title_text = (TextView) rootView.findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.fun_playback));
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; // 手机屏幕宽度
		int screenHeight = dm.heightPixels;

		// 获取手机分辨率密度
		Configure.screenDensity = dm.density;
		// 判断屏幕方向横竖屏
		if (screenWidth > screenHeight) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches on the identity of the clicked view; clicking a tab that is already selected
	 * matches no branch, so no new fragment is created.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (back == v) {
				UIUtility.showLeftMainMenu(PlayBackTabFragment.this);
			} else if (manage == v) {
				if (mListener != null) {
					mListener.openDevicesList();
				}
			} else if (videoTag == v && !videoTag.isSelected()) {
				showVideoFragment();
			} else if (photoTag == v && !photoTag.isSelected()) {
				// Only the photo path hides the select button and shows back; the video path
				// leaves both of them as they are.
				mLeftEx.setVisibility(View.GONE);
				back.setVisibility(View.VISIBLE);
				showPhotoFragment();
			}
		};
	};

	/**
	 * Each call builds a fresh child and replaces whatever the container holds, so the previous
	 * child's state is not kept.
	 */
	private void showVideoFragment() {
		manage.setVisibility(View.VISIBLE);
		videoTag.setSelected(true);
		photoTag.setSelected(false);
		// Kept so that onActivityResult can forward results to the child that is currently shown.
		currentFragment = new PlaybackFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, currentFragment);
		ft.commit();
	}

	private void showPhotoFragment() {
		manage.setVisibility(View.GONE);
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		currentFragment = new PlaybackPictureFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_content, currentFragment);
		ft.commit();
	}

	/**
	 * Messages delivered to this fragment are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the most recently installed child; if no tab has been shown yet,
		// currentFragment is null and neither instanceof test matches.
		if (currentFragment instanceof PlaybackFragment) {
			((PlaybackFragment) currentFragment).onActivityResult(requestCode,
					resultCode, data);
		} else if (currentFragment instanceof PlaybackPictureFragment) {
			((PlaybackPictureFragment) currentFragment).onActivityResult(
					requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		System.out
				.println("xzh...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
		super.onDestroy();

	}

	// 屏幕方向切换时
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Uses the reported orientation here, unlike initTitle, which compares pixel sizes;
		// titleLayout is set in onCreateView, so this relies on the view already existing.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

}
