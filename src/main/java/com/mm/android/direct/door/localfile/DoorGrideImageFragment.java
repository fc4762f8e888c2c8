/*
 * Shows saved door snapshots in a grid, relying on BaseImageFragment for listing and selection,
 * and points it at the "door/" folder. It adds an edit button to the host activity's title bar and
 * a bottom menu with delete and select-all. The base class builds that menu through initBottomView
 * and reports edit mode, select-all state and whether delete is allowed through the notify hooks.
 * Clicks are routed back to the base actions onEditClick, selectAll and deleteFiles.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.localfile.BaseImageFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorGrideImageFragment extends BaseImageFragment implements
		View.OnClickListener {
	private ImageView mDeleteBtn;
	private ImageView mEditBtn;
	private ImageView mSelectBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitle();
		return view;
	}

	private void initTitle() {
		// The edit button is looked up in the hosting activity's root view, not in this fragment's
		// view.
		mEditBtn = (ImageView) UIUtility.getRootView(getActivity()).findViewById(R.id.title_right_image);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
		mEditBtn.setOnClickListener(this);
	}

	@Override
	protected View initBottomView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.door_localfile_manage_menu, null);
		mDeleteBtn = (ImageView) view.findViewById(R.id.localfile_manage_delete);
		mDeleteBtn.setOnClickListener(this);
		mSelectBtn = (ImageView) view.findViewById(R.id.localfile_manage_select);
		mSelectBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected void notifyEditMode(boolean isEditMode) {
		// While editing, the edit icon becomes cancel and the back button is hidden, so it cannot
		// be tapped mid-edit.
		if (isEditMode) {
			mEditBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
			UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);
		} else {
			mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
			UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void notifySeleteAll(boolean seleteAll) {
		mSelectBtn.setSelected(seleteAll);
	}

	@Override
	protected void notifyBottomMenuEnable(boolean enable) {
		// Delete is enabled or disabled whenever the base class reports a change in whether it may
		// run.
		UIUtility.setEnabled(mDeleteBtn, enable);
	}

	@Override
	protected String getFilePath() {
		// The same folder key that the door playback activity passes to its manager.
		return "door/";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_right_image:
			onEditClick();
			break;
		case R.id.localfile_manage_select:
			selectAll();
			break;
		case R.id.localfile_manage_delete:
			deleteFiles();
			break;
		}
	}

	@Override
	protected boolean getCloudDiskEnable() {
		return false;
	}
}
