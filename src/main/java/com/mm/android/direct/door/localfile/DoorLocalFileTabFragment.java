/*
 * Shows a local-files screen that swaps a child fragment between a video grid and an image grid.
 * onCreateView inflates the layout, wires the host activity's title bar and this layout's tab
 * views to the one onClick handler, then opens the video grid. mIsVideo records which grid is
 * showing, so a click on the active tab does nothing. Each show method sets the selected state of
 * both tab pairs and the title icons, then replaces the child fragment.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorLocalFileTabFragment extends BaseFragment implements
		View.OnClickListener {

	private View mTabVideo;
	private View mTabImage;
	private Button mTitleTabImage;
	private Button mTitleTabVideo;
	/**
	 * True while the video grid is shown; it starts true, the two show methods keep it in step,
	 * and onClick reads it to skip redundant switches.
	 */
	private boolean mIsVideo = true;
	private ImageView mTitleLeft;
	private ImageView mTitleRight;
	private TextView door_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.door_recordfragment, container, false);
		getViewElement(v);
		// Must run after getViewElement, because the show method uses the buttons and views that
		// method assigns.
		showVideoFragment();
		return v;
	}

	/**
	 * The title bar is looked up in the activity's root view rather than in v, so the changes here
	 * touch the host's shared title bar; the layout's own tab strip is hidden, yet its two tab
	 * views still get click listeners.
	 */
	private void getViewElement(View v) {
		View title = UIUtility.getRootView(getActivity()).findViewById(
				android.support.v4.R.id.title);
		title.findViewById(R.id.title_center).setVisibility(View.GONE);
		mTitleRight = (ImageView) title.findViewById(R.id.title_right_image);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleLeft = (ImageView) title.findViewById(R.id.title_left_image);
		door_title = (TextView) title.findViewById(R.id.door_title);
		door_title.setText(getResources().getString(R.string.fun_local_files));
		title.findViewById(R.id.door_tag).setVisibility(View.VISIBLE);
		mTitleTabVideo = (Button) title.findViewById(R.id.door_tag_video);
		mTitleTabImage = (Button) title.findViewById(R.id.door_tag_photo);

		mTitleTabVideo.setOnClickListener(this);
		mTitleTabImage.setOnClickListener(this);

		v.findViewById(R.id.tab).setVisibility(View.GONE);
		mTabVideo = v.findViewById(R.id.tab_video);
		mTabImage = v.findViewById(R.id.tab_image);
		mTabVideo.setOnClickListener(this);
		mTabImage.setOnClickListener(this);
	}

	private void showVideoFragment() {
		mTitleTabVideo.setSelected(true);
		mTitleTabImage.setSelected(false);

		mTitleLeft.setVisibility(View.VISIBLE);
		mTabVideo.setSelected(true);
		mTabImage.setSelected(false);

		mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);

		// A new grid fragment is built on every switch and replaces whatever sits in
		// fragment_content, so the previous grid instance is discarded.
		Fragment fragment = new DoorGrideVideoFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, fragment);
		ft.commit();

		mIsVideo = true;
	}

	private void showImageFragment() {

		mTitleTabVideo.setSelected(false);
		mTitleTabImage.setSelected(true);

		mTitleLeft.setVisibility(View.VISIBLE);
		mTabVideo.setSelected(false);
		mTabImage.setSelected(true);

		mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);

		Fragment fragment = new DoorGrideImageFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, fragment);
		ft.commit();
		mIsVideo = false;
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		// The title buttons and the in-layout tabs map to the same two actions, and each action
		// runs only when it would change the shown grid.
		int id = v.getId();
		switch (id) {
		case R.id.tab_video:
			if (!mIsVideo) {
				showVideoFragment();
			}
			break;

		case R.id.tab_image:
			if (mIsVideo) {
				showImageFragment();
			}
			break;

		case R.id.door_tag_video:
			if (!mIsVideo) {
				showVideoFragment();
			}
			break;

		case R.id.door_tag_photo:
			if (mIsVideo) {
				showImageFragment();
			}
			break;
		}

	}

}
