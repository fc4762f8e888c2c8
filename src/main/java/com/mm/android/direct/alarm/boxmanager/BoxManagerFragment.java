/*
 * Manages alarm boxes inside an AlarmActivity host and lets the user pick devices to encode into a
 * device-card QR code. Two modes share one list: normal mode shows AlarmBoxAdapter, whose row
 * actions call back into deleteAlarmbox and editAlarmbox, and card mode swaps in
 * AlarmDeviceCardSelectAdapter, hides the host title and shows a card title with cancel and
 * select-all buttons. isDeviceCardMode, mCardTitle's visibility and the create-card button's
 * enabled state are kept in step by the cancel, select-all, item-click and create-card handlers.
 * Deleting a box stops its push subscription and removes its stored data on a worker thread, then
 * refreshes the list on the UI thread.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.devicemanager.QRCodeActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MessagesManager;
import com.mm.logic.utility.CommonUtils;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.List;

public class BoxManagerFragment extends BaseFragment implements
		View.OnClickListener, AlarmBoxAdapter.AlarmboxActionListener {
	private View view;
	PopupWindow mPopupWindow;
	ImageView mAddView;
	View mCardTitle;
	ImageView mDeviceCardTitleLeftBtn;
	ImageView mDeviceCardTitleRightBtn;
	PullToRefreshListView mListView;
	AlarmBoxAdapter mAdapter;
	/**
	 * Set by deleteAlarmbox and editAlarmbox from an adapter position; the popup handlers and the
	 * delete worker read it, so it must be set before any of them runs.
	 */
	AlarmBoxDevice mCurAlarmBox;
	LinearLayout mNoInfoView;
	View mCreateCard;
	Activity mActivity;
	/**
	 * True only while the selection adapter is on the list; the create-card handler also checks
	 * mCardTitle's visibility against this flag.
	 */
	boolean isDeviceCardMode = false;
	/**
	 * Built afresh each time card mode is entered and not cleared on leaving it, which is why item
	 * clicks also test isDeviceCardMode.
	 */
	AlarmDeviceCardSelectAdapter mSelectAdapter;

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.alarm_boxmanager, null);
		initView(view);
		return view;
	}

	public void onResume() {
		super.onResume();
		// Data is reloaded before showTips because showTips decides visibility from the adapter's
		// count.
		mAdapter.refreshData();
		showTips();
	}

	private void initView(View view) {
		mCardTitle = view.findViewById(R.id.alarm_device_card_title);
		TextView deviceCardTitleText = (TextView) view
				.findViewById(R.id.title_center);
		deviceCardTitleText.setText(getString(R.string.dev_device_card_title));
		mDeviceCardTitleLeftBtn = (ImageView) view
				.findViewById(R.id.title_left_image);
		mDeviceCardTitleLeftBtn
				.setBackgroundResource(R.drawable.door_palyback_title_cancel);
		mDeviceCardTitleRightBtn = (ImageView) view
				.findViewById(R.id.title_right_image);
		mDeviceCardTitleRightBtn
				.setBackgroundResource(R.drawable.title_btn_selectall_selector);
		mDeviceCardTitleRightBtn.setVisibility(View.VISIBLE);
		// Leaving card mode restores the host title, resets select-all to its unselected look,
		// puts the box adapter back and re-enables create-card with its fade animation cleared.
		mDeviceCardTitleLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((AlarmActivity) getActivity()).showTitle();
				mCardTitle.setVisibility(View.GONE);
				isDeviceCardMode = false;
				mDeviceCardTitleRightBtn.setSelected(false);
				mDeviceCardTitleRightBtn
						.setBackgroundResource(R.drawable.title_btn_selectall_selector);
				mListView.setAdapter(mAdapter);
				mCreateCard.setEnabled(true);
				mCreateCard.clearAnimation();

			}
		});

		mDeviceCardTitleRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's selected state is the toggle flag: if it is already selected, this
				// tap clears every item and disables create-card with the fading alpha animation;
				// otherwise it selects every item and enables create-card.
				if (mDeviceCardTitleRightBtn.isSelected()) {
					mDeviceCardTitleRightBtn.setSelected(false);
					mDeviceCardTitleRightBtn
							.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					mSelectAdapter.changeAllSelected(false);
					mCreateCard.setEnabled(false);
					mCreateCard.setAnimation(UIUtility.changeAlpha());
				} else {
					mDeviceCardTitleRightBtn.setSelected(true);
					mDeviceCardTitleRightBtn
							.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					mSelectAdapter.changeAllSelected(true);
					mCreateCard.setEnabled(true);
					mCreateCard.clearAnimation();
				}
			}
		});

		mActivity = getActivity();

		mListView = (PullToRefreshListView) view
				.findViewById(R.id.alarmBox_list);
		mNoInfoView = (LinearLayout) view.findViewById(R.id.alarmbox_no_info);
		mAddView = (ImageView) view.findViewById(R.id.add_btn);
		mCreateCard = view.findViewById(R.id.create_card);
		mAddView.setOnClickListener(this);
		mCreateCard.setOnClickListener(this);
		// Passing this fragment as the AlarmboxActionListener is what routes row actions to
		// deleteAlarmbox and editAlarmbox.
		mAdapter = new AlarmBoxAdapter(getActivity(), this, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Acts only while card mode is active, since mSelectAdapter is created there.
				if (isDeviceCardMode && mSelectAdapter != null) {
					// The list position is shifted down by one before it reaches the selection
					// adapter: a tap reported at position 3 toggles item 2.
					mSelectAdapter.updateSelectItem(position - 1);
					boolean isAllSelected = mSelectAdapter.getIsAllSelected();
					// Select-all mirrors whether every item is now selected, so the next
					// select-all tap goes the right way.
					mDeviceCardTitleRightBtn.setSelected(isAllSelected);
					if (isAllSelected) {
						mDeviceCardTitleRightBtn
								.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					} else {
						mDeviceCardTitleRightBtn
								.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					}

					// Create-card stays usable only while at least one device is selected.
					if (mSelectAdapter.getSeletedList().size() > 0) {
						mCreateCard.setEnabled(true);
						mCreateCard.clearAnimation();
					} else {
						mCreateCard.setEnabled(false);
						mCreateCard.setAnimation(UIUtility.changeAlpha());
					}

				}
			}

		});

	}

	/**
	 * Builds a popup with edit and delete entries that both act on mCurAlarmBox.
	 */
	private void initlMenuWindow() {
		View contentView = View.inflate(mActivity,
				R.layout.alarmbox_manager_menu, null);
		mPopupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		LinearLayout edit = (LinearLayout) contentView
				.findViewById(R.id.alarmbox_edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AlarmBoxDetailActivity.class);
				// The box's IP field is sent under the key "sn"; editAlarmbox builds the same five
				// extras.
				intent.putExtra("name", mCurAlarmBox.getDeviceName());
				intent.putExtra("sn", mCurAlarmBox.getIp());
				intent.putExtra("id", mCurAlarmBox.getId());
				intent.putExtra("type", mCurAlarmBox.getDeviceType());
				intent.putExtra("action", 0);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		LinearLayout delete = (LinearLayout) contentView
				.findViewById(R.id.alarmbox_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
						.setMessage(R.string.dev_msg_delete)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										// Removes the device row by id and all its alarm parts by
										// the IP field, then reloads and re-runs showTips.
										DeviceManager.instance()
												.delDeviceById(
														mCurAlarmBox
																.getId());
										AlarmPartManager.instance()
												.delAllAlarmPart(
														mCurAlarmBox
																.getIp());
										mAdapter.refreshData();
										showTips();
									}
								}).setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}).show();
				CommonUtils.setAlertButtonCenter(alertDialog, 2);

			}
		});
	}

	/**
	 * With no boxes, the list and the create button are removed from the layout and the no-info
	 * view is shown.
	 */
	private void showTips() {

		if (mAdapter.getCount() == 0) {
			mNoInfoView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mCreateCard.setVisibility(View.GONE);

		} else {
			mNoInfoView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mCreateCard.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add screen, which add_btn starts with request 111,
		// re-runs showTips here.
		if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
			showTips();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_card:

			// First press: with the card title hidden and the flag false, card mode starts with a
			// fresh selection adapter and create-card disabled until something is picked.
			if (mCardTitle.getVisibility() == View.GONE && !isDeviceCardMode) {
				isDeviceCardMode = true;
				((AlarmActivity) getActivity()).hideTitle();
				mCardTitle.setVisibility(View.VISIBLE);
				mSelectAdapter = new AlarmDeviceCardSelectAdapter(
						getActivity());
				mListView.setAdapter(mSelectAdapter);
				mCreateCard.setEnabled(false);
				mCreateCard.setAnimation(UIUtility.changeAlpha());
			} else if (mCardTitle.getVisibility() == View.VISIBLE
					&& isDeviceCardMode) {
				ArrayList<Integer> selectList = mSelectAdapter
						.getSeletedList();
				// Selected values are used as indexes into getAllDevice(2), so the selection
				// adapter has to list those same devices in the same order.
				List<Device> list = DeviceManager.instance().getAllDevice(2);
				// An empty selection does nothing; more than ten shows the limit toast, so 11
				// selected devices gives the toast while 10 produce a QR code.
				if (!selectList.isEmpty()) {
					if (selectList.size() > 10) {
						showToast(R.string.dev_ouput_max);
					} else {

						ArrayList<Device> tempList = new ArrayList<Device>();
						for (int i = 0; i < selectList.size(); i++) {
							tempList.add(list.get(selectList.get(i)));
						}

						// The encoded string for the chosen devices is handed to QRCodeActivity
						// under "encodeResult".
						String encodeResult = DeviceModule.instance()
								.creatQRCodeString(tempList);
						Intent mIntent = new Intent(getActivity(),
								QRCodeActivity.class);
						mIntent.putExtra("encodeResult", encodeResult);
						startActivityForResult(mIntent, 300);
					}

				}

			}

			break;
		case R.id.add_btn:
			Intent intent = new Intent(getActivity(),
					AddAlarmBoxActivity.class);
			startActivityForResult(intent, 111);
			break;
		default:
			break;
		}
	}

	/**
	 * Entry point from the adapter's delete action: records the box at pos and only starts the
	 * removal once the user confirms.
	 */
	public void deleteAlarmbox(final int pos) {
		mCurAlarmBox = (AlarmBoxDevice) mAdapter.getItem(pos);
		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
				.setMessage(R.string.dev_msg_delete)
				.setTitle(R.string.common_msg_title).setCancelable(false)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The progress dialog goes up on the UI thread before the worker
								// starts and is hidden at the end of the UI-thread callback.
								showProgressDialog(
										R.string.common_msg_connecting, false);
								// Network and database work runs off the UI thread: the push stop
								// is sent first through the box's login handle, then the device
								// row, its alarm parts and its messages are deleted.
								new Thread(new Runnable() {
									@Override
									public void run() {
										LoginHandle loginHandle = LoginModule
												.instance().getLoginHandle(
														mCurAlarmBox);
										// The box was subscribed with protocol 2 under this phone's
										// token and the box app id (AlarmBoxDetailActivity).
										IN_PushAlarmStop in_Stop = new IN_PushAlarmStop();
										in_Stop.nProtocolVersion = 2;
										// The app id is the package name with dots turned to
										// underscores plus a suffix: a package a.b.c gives
										// a_b_c_alarmbox.
										in_Stop.strAppID = mActivity.getPackageName().replace(".", "_") + "_alarmbox";
										in_Stop.strRegisterID = PushHelper.instance().getRegisterID(mActivity);
										PushConfigServer.instance()
												.stopPushAlarm(
														loginHandle.handle,
														in_Stop);
										// The stop call's result is not read, so local records are
										// removed whatever it returns.
										DeviceManager.instance()
												.delDeviceById(
														mCurAlarmBox.getId());
										AlarmPartManager.instance()
												.delAllAlarmPart(
														mCurAlarmBox.getIp());
										MessagesManager.instance()
												.deleteMessageByDeviceSN(
														mCurAlarmBox.getIp());
										// getActivity is called from the worker thread, so the
										// fragment must still be attached to its AlarmActivity
										// when the deletion finishes.
										getActivity()
												.runOnUiThread(
														new Runnable() {
															@Override
															public void run() {
																((AlarmActivity) getActivity()).updateCureDevice(mCurAlarmBox
																		.getId());
																mAdapter.refreshData();
																showTips();
																hindProgressDialog();
															}
														});
									}
								}).start();
							}
						}).setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
		CommonUtils.setAlertButtonCenter(alertDialog, 2);
	}

	/**
	 * Entry point from the adapter's edit action: opens the detail screen for the box at pos with
	 * the same extras as the popup's edit entry.
	 */
	public void editAlarmbox(int pos) {
		mCurAlarmBox = (AlarmBoxDevice) mAdapter.getItem(pos);
		Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
		intent.putExtra("name", mCurAlarmBox.getDeviceName());
		intent.putExtra("sn", mCurAlarmBox.getIp());
		intent.putExtra("id", mCurAlarmBox.getId());
		intent.putExtra("type", mCurAlarmBox.getDeviceType());
		intent.putExtra("action", 0);
		startActivity(intent);
	}
}
