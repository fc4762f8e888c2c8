/*
 * Lets the user turn alarm push notifications for one device on or off, and choose which event
 * types and channels send them. Once the device is resolved from the intent, turning the switch on
 * (or finding it already subscribed) logs in on a worker thread, loads its channels, builds one
 * PushNode list per event category and groups them as rows in mPushParents. Stored PushItem
 * records then mark the matching nodes as checked. Tapping a row opens a selection activity, and
 * onActivityResult writes the choice back into the nodes, using mIndexRecorder to find the row.
 * Save turns the checked nodes into a type-to-channel map, subscribes through PushHelper and
 * replaces the stored PushItems.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonSpinner.CommonSpinnerItem;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PushConfigActivity extends BaseActivity {
	/**
	 * Category ids, used as the ids of the parent rows. initPushList switches on them, and
	 * STORAGE_ID gets special handling there and in getPushMap. Row order in mPushParents does not
	 * follow these numbers.
	 */
	public static final int VEDIO_MOTION_ID = 0;
	public static final int VEDIO_BLIND_ID = 1;
	public static final int VEDIO_FACE_ID = 2;
	public static final int ALARM_LOCAL__ID = 3;
	public static final int VTO_ID = 4;
	public static final int STORAGE_ID = 5;
	public static final int TEMPERATURE_ID = 6;
	public static final int FIRE_ID = 7;
	public static final int UNFOCUS_ID = 8;
	public static final int AUDIO_ID = 9;
	public static final int INTELLIENT_ID = 10;
	public static final int THERMAL_IMAGING_ID = 11;
	public static final int SMD_ID = 12;
	/**
	 * Per-category child lists, rebuilt after each channel load. Parent rows hold these same list
	 * objects, so clearing a parent's items also empties the matching field.
	 */
	private ArrayList<PushNode> mVideoMotionList;
	private ArrayList<PushNode> mVideoBlindList;
	private ArrayList<PushNode> mFaceDetechList;
	private ArrayList<PushNode> mAlarmLocalList;
	private ArrayList<PushNode> mVTOList;
	private ArrayList<PushNode> mStorageList;
	private ArrayList<PushNode> mTemperatureList;
	private ArrayList<PushNode> mFireList;
	private ArrayList<PushNode> mUnfocusList;
	private ArrayList<PushNode> mAudioList;
	private ArrayList<PushNode> mIntellientList;
	private ArrayList<PushNode> mThermalImagingList;
	private ArrayList<PushNode> mSMDList;
	private ImageView mRightBtn;
	/**
	 * Records which control opened the last child activity: section 0 is the push-type row and
	 * section 1 is a list row at the given index. onActivityResult reads it to route the result.
	 */
	private IndexRecorder mIndexRecorder;
	/**
	 * Push registration token from FirebaseInstanceId. It can be null or empty at startup, in
	 * which case the save handler asks for it again.
	 */
	private String REGISITERID = null;
	private static final String SENDER_ID = OEMConfig.instance().getSender_ID();
	private static final String PREFERENCE = "com.google.android.c2dm";
	private static final String PREKEY = "dm_registration";
	private static final String PRETIME = "time";
	private Device mDevice;
	private List<Channel> mChannels;
	private TreeViewAdapter mAdapter = null;
	private int mDeviceId;
	private boolean mIsDirectVTO;
	/**
	 * Number of local alarm inputs taken from the intent. It sets how many AlarmLocal nodes are
	 * built and whether the AlarmLocal row appears at all.
	 */
	private Integer mAlarmInCount;
	private String[] mPushTypeArray;
	private ArrayList<CommonSpinnerItem> mPushTypeList;
	/**
	 * Position in mPushTypeArray and mPushTypeList, where 0 is the preview entry and later
	 * positions follow R.array.push_display_type. swichPushTypeByPosition converts it to the value
	 * stored in PushItem.
	 */
	private int mPushTypeIndex;
	private TextView mPushTypeText;
	private String[] mTypeArray;
	private ArrayList<PushItem> mPushList;
	/**
	 * Top-level rows shown by TreeViewAdapter. Each row's children are either channel nodes, or,
	 * for the intelligent and thermal rows, event-type nodes that have their own channel children.
	 */
	private ArrayList<PushNode> mPushParents;
	/**
	 * Locked while the save thread re-checks the registration token; bSet records whether a usable
	 * token was obtained.
	 */
	private Event mEvent = new Event(false);
	private final static int PERIOD = 1000;
	private TextView mDevcieNameText;
	private View mPushTypeLayout;
	private ListView mListView;
	private ImageView mSwitchBtn;
	private View mSwitchOpenView;
	private String mAPPID;
	/**
	 * The save worker, kept so onDestroy can wait for it to finish.
	 */
	private Thread mStartPushThread;
	/**
	 * Position k matches entry k of R.array.push_storage_type in initStorageList and node k of
	 * mStorageList in initPushList. The resource array must therefore have no more entries than
	 * this one.
	 */
	private static final String[] STORAGEPUSHTYPE = {
			"StorageNotExist", "StorageLowSpace", "StorageFailure"
	};
	private boolean mHasVTO = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_config_layout);
		// initDate must run first, because initTitle and the device-name text read mDevice, which
		// initDate sets.
		initDate();
		initViewElement(UIUtility.getRootView(this));
	}

	/**
	 * Ids of 1000000 or more point to DeviceDao rows, offset by that amount; for example, id
	 * 1000005 loads DAO device 5. Smaller ids go through DeviceManager.
	 */
	private void initDate() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.mDeviceId = bundle.getInt("deviceId", -1);
			this.mIsDirectVTO = bundle.getBoolean("isDirectVTO", false);
			this.mAlarmInCount = Integer.valueOf(bundle.getInt("alarmInCount", 0));
		}

		if (this.mDeviceId != -1) {
			// Ids offset by 1000000 refer to devices stored through DeviceDao
			if (this.mDeviceId >= 1000000) {
				DeviceEntity deviceEntity = DeviceDao.getInstance(this, "default").getDeviceById(this.mDeviceId - 1000000);
				this.mDevice = deviceEntity.toDevice();
			} else {
				this.mDevice = DeviceManager.instance().getDeviceByID(this.mDeviceId);
			}
		}

		// Expects a device to have been resolved above; an absent or -1 deviceId leaves mDevice
		// unset.
		this.mHasVTO = this.mDevice.isHasVTO();
		// The OEM setting can hide the VTO row even when the device reports a VTO.
		if (OEMConfig.instance().getEnableVTO().equals("false")) {
			this.mHasVTO = false;
		}
		this.mIndexRecorder = new IndexRecorder(0, 0);
		this.mTypeArray = getResources().getStringArray(R.array.push_type);
		getSharedPreferences("com.google.android.c2dm", 0);
		this.mAPPID = getPackageName();
		// This token may still be empty here. The save path fetches it again if so.
		this.REGISITERID = FirebaseInstanceId.getInstance().getToken();
		this.mPushParents = new ArrayList();
		initPushTypeItem();
	}

	/**
	 * Builds the push-type choices with the preview label at position 0, followed by every display
	 * type. Spinner item ids are the position plus one; for example, two display types give
	 * [preview, t0, t1] with ids 1, 2 and 3.
	 */
	private void initPushTypeItem() {
		String[] pushType = getResources().getStringArray(R.array.push_display_type);
		this.mPushTypeArray = new String[pushType.length + 1];
		this.mPushTypeList = new ArrayList();
		this.mPushTypeArray[0] = getString(R.string.fun_preview);
		for (int i = 0; i < pushType.length; i++) {
			this.mPushTypeArray[(i + 1)] = pushType[i];
		}
		for (int i = 0; i < this.mPushTypeArray.length; i++) {
			CommonSpinnerItem item = new CommonSpinnerItem(this.mPushTypeArray[i], i + 1);
			this.mPushTypeList.add(item);
		}
	}

	private void initViewElement(View view) {
		initTitle(view);
		this.mSwitchOpenView = view.findViewById(R.id.switch_open_layout);
		this.mDevcieNameText = ((TextView) view.findViewById(R.id.push_config_device_name));
		this.mDevcieNameText.setText(this.mDevice.getDeviceName());

		this.mSwitchBtn = ((ImageView) view.findViewById(R.id.push_config_enable_img));


		// An already-subscribed direct VTO only shows the switch as on, with no channel data.
		// Other subscribed devices log in and load their data, and that loading turns the switch
		// on itself. Unsubscribed devices start with the switch off and an empty list.
		boolean isSubscribed = PushManager.instance().isDeviceSubscribed(this.mDeviceId);
		if (isSubscribed) {
			if (this.mIsDirectVTO) {
				this.mSwitchBtn.setSelected(true);
				// 0 is View.VISIBLE. mRightBtn is already set here, because initTitle ran at the
				// start of this method.
				this.mRightBtn.setVisibility(0);
			} else {
				loginDevcieAndGetPushData();
			}
		}

		// A selected switch means push is on, so a click either cancels it (after a confirm dialog
		// when subscribed) or enables it. Fast double clicks are ignored.
		this.mSwitchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					if (PushConfigActivity.this.mSwitchBtn.isSelected()) {
						if (PushManager.instance().isDeviceSubscribed(PushConfigActivity.this.mDeviceId)) {
							CmobDialog hintDialog = new CmobDialog(PushConfigActivity.this, new CmobDialog.OnOkClickListener() {
								public void OnOkClicked() {
									PushConfigActivity.this.showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_connecting), false);
									new Thread(new Runnable() {
										public void run() {
											LoginHandle loginHandle = PushConfigActivity.this.logDevice();
											if (loginHandle.handle == 0L) {
												PushConfigActivity.this.hindProgressDialog();
											} else {
												boolean bStop;
												// A direct VTO is turned off by calling
												// startPushAlarmCfg with an empty map and a 1000 ms
												// period, rather than stopPushAlarm.
												if (PushConfigActivity.this.mIsDirectVTO) {
													bStop = PushHelper.instance()
															.startPushAlarmCfg(loginHandle.handle, PushConfigActivity.this.REGISITERID, PushConfigActivity.this.mAPPID, 1000L, new HashMap(), PushConfigActivity.this.mDevice.getUid(), PushConfigActivity.this.mDevice.getDeviceName());
												} else {
													bStop = PushHelper.instance().stopPushAlarm(loginHandle.handle, PushConfigActivity.this.REGISITERID);
												}

												// Copies the result into a final local so the UI
												// runnable can read it.
												final boolean bResult = bStop;
												PushConfigActivity.this.runOnUiThread(new Runnable() {
													public void run() {
														if (bResult) {
															// On success this marks the device for re-push,
															// clears and deletes the local selections, resets
															// the UI, and returns result 130 with the device id
															// before finishing.
															ArrayList<Integer> hasPushedDid = new ArrayList();
															hasPushedDid.add(Integer.valueOf(PushConfigActivity.this.mDeviceId));
															PushHelper.instance().updateRePushDeviceID(PushConfigActivity.this, hasPushedDid);
															PushConfigActivity.this.clearPusheditems();
															PushManager.instance().delPushByDeviceId(PushConfigActivity.this.mDeviceId);
															PushConfigActivity.this.mSwitchBtn.setSelected(false);
															PushConfigActivity.this.mSwitchOpenView.setVisibility(8);
															PushConfigActivity.this.mRightBtn.setVisibility(4);
															PushConfigActivity.this.mAdapter.notifyDataSetChanged();
															PushConfigActivity.this.showToast(R.string.push_cancel_push);

															Bundle bundle = new Bundle();
															bundle.putInt("deviceId", PushConfigActivity.this.mDeviceId);
															Intent intent = new Intent();
															intent.putExtras(bundle);
															PushConfigActivity.this.setResult(130, intent);
															PushConfigActivity.this.finish();
														} else {
															PushConfigActivity.this.showToast(R.string.push_cancel_push_failed);
														}
														PushConfigActivity.this.hindProgressDialog();
													}
												});
												// Releases the login on the worker thread after
												// posting the UI update, whatever the outcome.
												LoginManager.instance().release(String.valueOf(PushConfigActivity.this.mDeviceId));
											}
										}
									}).start();
								}

								public void OnCancelClicked() {
								}
							});
							hintDialog.show();
							hintDialog.setContent(R.string.push_delete_push);
							hintDialog.setTitle(R.string.common_msg_title);
							hintDialog.setDialogWithTwoBtn();
							hintDialog.setTitleIconVisible(false);
						} else {
							// Nothing is registered on the device yet, so only the local state is
							// reset. 8 is View.GONE and 4 is View.INVISIBLE.
							PushConfigActivity.this.clearPusheditems();
							PushConfigActivity.this.mSwitchBtn.setSelected(false);
							PushConfigActivity.this.mSwitchOpenView.setVisibility(8);
							PushConfigActivity.this.mRightBtn.setVisibility(4);
							PushConfigActivity.this.mAdapter.notifyDataSetChanged();
						}
					} else if (PushConfigActivity.this.mIsDirectVTO) {
						PushConfigActivity.this.mSwitchBtn.setSelected(true);
						PushConfigActivity.this.mSwitchOpenView.setVisibility(8);
						PushConfigActivity.this.mRightBtn.setVisibility(0);
					} else {
						// Other devices must log in and load channels first.
						// loginDevcieAndGetPushData hides this dialog when it finishes.
						PushConfigActivity.this.showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_wait), false);
						PushConfigActivity.this.loginDevcieAndGetPushData();
					}
				}
			}
		});

		this.mPushTypeLayout = view.findViewById(R.id.push_config_pushtype_layout);
		this.mPushTypeText = ((TextView) view.findViewById(R.id.push_config_pushtype_text));
		this.mPushTypeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Section 0 marks the result as the push-type choice, which opens as a
				// single-select spinner with event id 9.
				PushConfigActivity.this.mIndexRecorder.setSectionAndIndex(0, 0);
				PushConfigActivity.this.gotoSpinnerFragment(PushConfigActivity.this.mPushTypeList, false, PushConfigActivity.this.getResources().getString(R.string.push_type), 9);
			}
		});
		this.mListView = ((ListView) view.findViewById(R.id.common_list));
		this.mAdapter = new TreeViewAdapter(this);
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The row position is recorded so onActivityResult can find the same parent in
				// mPushParents.
				PushConfigActivity.this.mIndexRecorder.setSectionAndIndex(1, position);
				// Rows with grandchildren (type nodes holding channel nodes) open
				// PushSelectActivity with the node list. Other rows open a multi-select spinner
				// with event id 10.
				if (((PushNode) PushConfigActivity.this.mPushParents.get(position)).hasGrandson()) {
					PushConfigActivity.this.gotoPushSelectFragment(((PushNode) PushConfigActivity.this.mPushParents.get(position)).getPushItems(), ((PushNode) PushConfigActivity.this.mPushParents.get(position)).getTitle(), 0);
				} else {
					PushConfigActivity.this.gotoSpinnerFragment(PushConfigActivity.this.transferSpinnerItems(((PushNode) PushConfigActivity.this.mPushParents.get(position)).getPushItems()), true, ((PushNode) PushConfigActivity.this.mPushParents.get(position)).getTitle(), 10);
				}
			}
		});

		// Returning false leaves long presses unconsumed.
		this.mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return false;
			}
		});
	}

	/**
	 * One node per channel, holding the channel id, name, event type and channel number. Stored
	 * items are matched by id, and getPushMap sends the number.
	 */
	private void initMotionItem() {
		this.mVideoMotionList = new ArrayList();

		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "VideoMotion", channel.getNum());

			this.mVideoMotionList.add(item);
		}
	}

	private void initSMDItem() {
		this.mSMDList = new ArrayList();

		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "SMD", channel.getNum());
			this.mSMDList.add(item);
		}
	}

	private void initBlindItem() {
		this.mVideoBlindList = new ArrayList();

		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "VideoBlind", channel.getNum());

			this.mVideoBlindList.add(item);
		}
	}

	private void initFaceItem() {
		this.mFaceDetechList = new ArrayList();

		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "FaceDetection", channel.getNum());

			this.mFaceDetechList.add(item);
		}
	}

	private void initAlarmLocalItem() {
		this.mAlarmLocalList = new ArrayList();

		// One node per alarm input rather than per channel. An input borrows channel i's id, or
		// the last channel's id when inputs outnumber channels. Its num is the 0-based input
		// index, and its title shows index+1 as two digits. For example, 3 inputs and 2 channels
		// give input 2 the second channel's id and the title suffix "03". At least one channel is
		// needed.
		for (int i = 0; i < this.mAlarmInCount.intValue(); i++) {
			Channel channel = null;
			if (i >= this.mChannels.size()) {
				channel = (Channel) this.mChannels.get(this.mChannels.size() - 1);
			} else {
				channel = (Channel) this.mChannels.get(i);
			}
			String title = this.mTypeArray[3] + " " + String.format(Locale.US, "%02d", new Object[] { Integer.valueOf(i + 1) });
			PushNode item = new PushNode(channel.getId(), title, "AlarmLocal", i);

			this.mAlarmLocalList.add(item);
		}
	}

	private void initVTOItem() {
		this.mVTOList = new ArrayList();

		// Only channels that report isVTO get a node, so the list may be empty.
		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			if (channel.isVTO()) {
				PushNode item = new PushNode(channel.getId(), channel.getName(), "NoAnswerCall", channel.getNum());
				this.mVTOList.add(item);
			}
		}
	}

	/**
	 * Login and database reads run off the UI thread. Every category list is built before the UI
	 * runnable calls initPushParent and initPushList, which read those lists. The dialog is hidden
	 * and the login released whether or not the login succeeded.
	 */
	private void loginDevcieAndGetPushData() {
		new Thread(new Runnable() {
			public void run() {
				LoginHandle loginHandle = PushConfigActivity.this.logDevice();
				if (loginHandle.handle != 0L) {
					// Ids above 1000000 load channels from ChannelDao by the device's serial
					// number; an empty or null result leaves an empty channel list.
					if (PushConfigActivity.this.mDeviceId > 1000000) {
						DeviceDao deviceDao = DeviceDao.getInstance(PushConfigActivity.this, "default");
						DeviceEntity deviceEntity = deviceDao.getDeviceById(PushConfigActivity.this.mDeviceId - 1000000);
						ChannelDao channelDao = ChannelDao.getInstance(PushConfigActivity.this, "default");
						List<ChannelEntity> channelEntities = channelDao.getChannelListBySN(deviceEntity.getSN());
						PushConfigActivity.this.mChannels = new ArrayList();
						if ((channelEntities != null) && (channelEntities.size() > 0)) {
							for (ChannelEntity entity : channelEntities) {
								PushConfigActivity.this.mChannels.add(entity.toChannel());
							}
						}
					} else {
						// Otherwise channels come from ChannelManager's normal channels for this
						// device id.
						PushConfigActivity.this.mChannels = ChannelManager.instance().getNormalChannelsByDid(PushConfigActivity.this.mDeviceId);
					}
					PushConfigActivity.this.initMotionItem();
					PushConfigActivity.this.initSMDItem();
					PushConfigActivity.this.initBlindItem();
					PushConfigActivity.this.initFaceItem();
					PushConfigActivity.this.initAlarmLocalItem();
					PushConfigActivity.this.initVTOItem();
					PushConfigActivity.this.initStorageList();
					PushConfigActivity.this.initTemperature();
					PushConfigActivity.this.initFire();
					PushConfigActivity.this.initUnfocus();
					PushConfigActivity.this.initAudio();
					PushConfigActivity.this.initIngtelligent();
					PushConfigActivity.this.initThermalImaging();

					// Touches views, so it is posted to the UI thread.
					PushConfigActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							PushConfigActivity.this.initPushParent();
							PushConfigActivity.this.initPushList();
							// mPushTypeIndex has already been set by initPushList above,
							// before it is read here.
							PushConfigActivity.this.mPushTypeText.setText(PushConfigActivity.this.mPushTypeArray[PushConfigActivity.this.mPushTypeIndex]);
							((CommonSpinnerItem) PushConfigActivity.this.mPushTypeList.get(PushConfigActivity.this.mPushTypeIndex)).isChecked = true;
							PushConfigActivity.this.mSwitchBtn.setSelected(true);
							PushConfigActivity.this.mSwitchOpenView.setVisibility(0);
							PushConfigActivity.this.mRightBtn.setVisibility(0);
							PushConfigActivity.this.mAdapter.notifyDataSetChanged();
						}
					});
				}
				PushConfigActivity.this.hindProgressDialog();
				LoginManager.instance().release(String.valueOf(PushConfigActivity.this.mDeviceId));
			}
		}).start();
	}

	/**
	 * Storage events are device-wide, so every node uses the first channel's id and num 0. At
	 * least one channel must exist.
	 */
	private void initStorageList() {
		this.mStorageList = new ArrayList();
		String[] storageType = getResources().getStringArray(R.array.push_storage_type);
		for (int i = 0; i < storageType.length; i++) {
			PushNode item = new PushNode(((Channel) this.mChannels.get(0)).getId(), storageType[i], STORAGEPUSHTYPE[i], 0);

			this.mStorageList.add(item);
		}
	}

	private void initTemperature() {
		this.mTemperatureList = new ArrayList();
		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "HeatImagingTemper", channel.getNum());

			this.mTemperatureList.add(item);
		}
	}

	private void initFire() {
		this.mFireList = new ArrayList();
		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "FireWarning", channel.getNum());

			this.mFireList.add(item);
		}
	}

	private void initUnfocus() {
		this.mUnfocusList = new ArrayList();
		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "VideoUnFocus", channel.getNum());

			this.mUnfocusList.add(item);
		}
	}

	private void initAudio() {
		this.mAudioList = new ArrayList();
		for (int i = 0; i < this.mChannels.size(); i++) {
			Channel channel = (Channel) this.mChannels.get(i);
			PushNode item = new PushNode(channel.getId(), channel.getName(), "AudioAnomaly", channel.getNum());

			this.mAudioList.add(item);
		}
	}

	/**
	 * Each intelligent event type becomes its own node with per-channel children. showTypes and
	 * keyTypes are parallel lists, label and key at the same index.
	 */
	private void initIngtelligent() {
		this.mIntellientList = new ArrayList();
		ArrayList<String> keyTypes = new ArrayList();
		ArrayList<String> showTypes = new ArrayList();

		keyTypes.add("CrossLineDetection");
		showTypes.add(getString(R.string.push_type_crossLine_detection));
		keyTypes.add("CrossRegionDetection");
		showTypes.add(getString(R.string.push_type_crossregion_detection));
		keyTypes.add("LeftDetection");
		showTypes.add(getString(R.string.push_type_left_detection));
		keyTypes.add("TakenAwayDetection");
		showTypes.add(getString(R.string.push_type_takenaway_detection));
		keyTypes.add("SceneChange");
		showTypes.add(getString(R.string.push_type_scenechange));

		fillPushChannels(this.mIntellientList, showTypes, keyTypes);
	}

	/**
	 * Built the same way as the intelligent list, with six thermal event keys.
	 */
	private void initThermalImaging() {
		this.mThermalImagingList = new ArrayList();
		ArrayList<String> keyTypes = new ArrayList();
		ArrayList<String> showTypes = new ArrayList();

		keyTypes.add("HeatImagingTemper");
		showTypes.add(getString(R.string.push_type_temperature));
		keyTypes.add("BetweenRulesTemperDiffAlarm");
		showTypes.add(getString(R.string.push_type_difference_in_temperature));
		keyTypes.add("FireWarning");
		showTypes.add(getString(R.string.push_type_firewaring));
		keyTypes.add("HotSpotWarning");
		showTypes.add(getString(R.string.push_type_hotspot_warning));

		keyTypes.add("ColdSpotWarning");
		showTypes.add(getString(R.string.push_type_coldspot_warning));
		keyTypes.add("FaceOverHeating");
		showTypes.add(getString(R.string.push_type_fever_warning));

		fillPushChannels(this.mThermalImagingList, showTypes, keyTypes);
	}

	/**
	 * For each index i, creates a type node titled showTypes[i] with type keyTypes[i], holding one
	 * child per channel of that same type. For example, 5 types and 4 channels give 5 type nodes
	 * with 4 leaves each. keyTypes must be at least as long as showTypes.
	 */
	private void fillPushChannels(ArrayList<PushNode> pushParents, ArrayList<String> showTypes, ArrayList<String> keyTypes) {
		PushNode pushNode;
		int size = showTypes.size();
		for (int i = 0; i < size; i++) {
			pushNode = new PushNode();
			pushNode.setTitle((String) showTypes.get(i));
			pushNode.setType((String) keyTypes.get(i));

			ArrayList<PushNode> pushChildren = new ArrayList();
			for (int j = 0; j < this.mChannels.size(); j++) {
				Channel channel = (Channel) this.mChannels.get(j);
				PushNode item = new PushNode(channel.getId(), channel.getName(), (String) keyTypes.get(i), channel.getNum());

				pushChildren.add(item);
			}
			pushNode.setPushItems(pushChildren);
			pushParents.add(pushNode);
		}
	}

	/**
	 * Builds the rows in a fixed order: intelligent, thermal, motion, SMD, blind, unfocus, face
	 * and audio. AlarmLocal is added only when inputs exist and VTO only when mHasVTO, and storage
	 * comes last. Row positions here are what mIndexRecorder stores.
	 */
	private void initPushParent() {
		PushNode pushIntelligent;
		PushNode pushThermalImaging;
		PushNode pushMotion;
		PushNode pushSMD;
		PushNode pushBlind;
		PushNode pushFocus;
		PushNode pushFace;
		PushNode pushAudio;
		PushNode pushAlarm;
		PushNode pushVTO;
		PushNode pushStorage;
		this.mPushParents = new ArrayList();

		pushIntelligent = new PushNode();
		pushIntelligent.setTitle(getResources().getString(R.string.push_type_intelligent));
		// These two rows get no type; getPushMap and initHasPushedItems reach their children
		// through hasGrandson instead.
		pushIntelligent.setId(INTELLIENT_ID);
		pushIntelligent.setPushItems(this.mIntellientList);
		this.mPushParents.add(pushIntelligent);

		pushThermalImaging = new PushNode();
		pushThermalImaging.setTitle(getResources().getString(R.string.push_type_thermal_imaging));
		pushThermalImaging.setId(THERMAL_IMAGING_ID);
		pushThermalImaging.setPushItems(this.mThermalImagingList);
		this.mPushParents.add(pushThermalImaging);

		pushMotion = new PushNode();
		pushMotion.setTitle(this.mTypeArray[0]);
		pushMotion.setType("VideoMotion");
		pushMotion.setId(VEDIO_MOTION_ID);
		pushMotion.setPushItems(this.mVideoMotionList);
		this.mPushParents.add(pushMotion);

		pushSMD = new PushNode();
		pushSMD.setTitle(getResources().getString(R.string.push_type_SMD));
		pushSMD.setType("SMD");
		pushSMD.setId(SMD_ID);
		pushSMD.setPushItems(this.mSMDList);
		this.mPushParents.add(pushSMD);

		pushBlind = new PushNode();
		pushBlind.setTitle(this.mTypeArray[1]);
		pushBlind.setType("VideoBlind");
		pushBlind.setId(VEDIO_BLIND_ID);
		pushBlind.setPushItems(this.mVideoBlindList);
		this.mPushParents.add(pushBlind);

		pushFocus = new PushNode();
		pushFocus.setTitle(this.mTypeArray[8]);
		pushFocus.setType("VideoUnFocus");
		pushFocus.setId(UNFOCUS_ID);
		pushFocus.setPushItems(this.mUnfocusList);
		this.mPushParents.add(pushFocus);

		pushFace = new PushNode();
		pushFace.setTitle(this.mTypeArray[2]);
		pushFace.setType("FaceDetection");
		pushFace.setId(VEDIO_FACE_ID);
		pushFace.setPushItems(this.mFaceDetechList);
		this.mPushParents.add(pushFace);

		pushAudio = new PushNode();
		pushAudio.setTitle(this.mTypeArray[9]);
		pushAudio.setType("AudioAnomaly");
		pushAudio.setId(AUDIO_ID);
		pushAudio.setPushItems(this.mAudioList);
		this.mPushParents.add(pushAudio);

		// The row appears only when the device reported at least one alarm input.
		if (this.mAlarmInCount.intValue() > 0) {
			pushAlarm = new PushNode();
			pushAlarm.setTitle(this.mTypeArray[3]);
			pushAlarm.setType("AlarmLocal");
			pushAlarm.setId(ALARM_LOCAL__ID);
			pushAlarm.setPushItems(this.mAlarmLocalList);
			this.mPushParents.add(pushAlarm);
		}
		if (this.mHasVTO) {
			pushVTO = new PushNode();
			pushVTO.setTitle(this.mTypeArray[4]);
			pushVTO.setType("NoAnswerCall");
			pushVTO.setId(VTO_ID);
			pushVTO.setPushItems(this.mVTOList);
			this.mPushParents.add(pushVTO);
		}

		pushStorage = new PushNode();
		pushStorage.setTitle(getResources().getString(R.string.push_type_disk_alarm));
		// The parent type is not sent to the device; getPushMap uses each storage child's own type
		// for STORAGE_ID rows.
		pushStorage.setType("HDD Alarm");
		pushStorage.setId(STORAGE_ID);
		pushStorage.setPushItems(this.mStorageList);
		this.mPushParents.add(pushStorage);
	}

	/**
	 * Reloads the stored items for this device and checks the matching nodes. Storage rows match
	 * by type name; every other row goes through initHasPushedItems. The push-type position comes
	 * from the first stored item.
	 */
	private void initPushList() {
		this.mPushList = new ArrayList();
		// The list created above is replaced by the one from PushManager.
		this.mPushList = (ArrayList) PushManager.instance().getPushItemsByDid(this.mDeviceId);

		for (int i = 0; i < this.mPushParents.size(); i++) {
			PushNode pushBean = (PushNode) this.mPushParents.get(i);
			switch (pushBean.getId()) {
				case STORAGE_ID:
					for (PushItem push : this.mPushList) {
						// k indexes both STORAGEPUSHTYPE and mStorageList, so a stored
						// "StorageLowSpace" checks node 1.
						for (int k = 0; k < STORAGEPUSHTYPE.length; k++) {
							if (push.getType().equals(STORAGEPUSHTYPE[k])) {
								((PushNode) this.mStorageList.get(k)).setChecked(true);
							}
						}
					}

					break;
				// Every id other than STORAGE_ID takes the same path.
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				default:
					initHasPushedItems(pushBean);
			}
		}

		// With no stored items, the preview entry (position 0) is selected.
		if (this.mPushList.size() == 0) {
			this.mPushTypeIndex = 0;
		} else {
			this.mPushTypeIndex = swichPositionByPushType(((PushItem) this.mPushList.get(0)).getPushType());
		}
	}

	/**
	 * The inverse of swichPushTypeByPosition: stored 0 maps to position 1, 1 to 2, 2 to 0, and any
	 * other value to 0. For example, saving at position 2 stores 1, which reloads as position 2.
	 */
	private int swichPositionByPushType(int pushType) {
		int pushTypeIndex = 0;
		switch (pushType) {
			case 0:
				pushTypeIndex = 1;
				break;
			case 1:
				pushTypeIndex = 2;
				break;
			case 2:
				pushTypeIndex = 0;
		}

		return pushTypeIndex;
	}

	/**
	 * Marks nodes as checked using one of three rules, chosen by the row's shape and type.
	 */
	private void initHasPushedItems(PushNode pushBean) {
		String type = pushBean.getType();

		// Type-node rows: a channel leaf is checked when a stored item has that channel id and the
		// type node's type.
		if (pushBean.hasGrandson()) {
			ArrayList<PushNode> pushChildren = pushBean.getPushItems();
			for (PushNode pushChild : pushChildren) {
				for (int j = 0; j < this.mChannels.size(); j++) {
					Channel channel = (Channel) this.mChannels.get(j);
					for (PushItem push : this.mPushList) {
						if ((channel.getId() == push.getChannelId()) && (push.getType().equals(pushChild.getType()))) {
							PushNode node = pushChild.getPushChildByChildId(channel.getId());
							if (node != null)
								node.setChecked(true);
						}
					}
				}
			}
		} else if ("AlarmLocal".equals(pushBean.getType())) {
			for (int j = 0; j < this.mAlarmInCount.intValue(); j++) {
				HashSet<String> setList = SharedPreferUtility.getAlarmLocalNums(this, this.mDevice.getDeviceName());
				if (setList.size() > 0) {
					for (String string : setList) {
						int num = Integer.valueOf(string).intValue();
						PushNode node = pushBean.getPushChildByChildNum(num);
						if (node != null) {
							node.setChecked(true);
						}
					}
				}
			}
		} else {
			for (int j = 0; j < this.mChannels.size(); j++) {
				Channel channel = (Channel) this.mChannels.get(j);
				for (PushItem push : this.mPushList) {
					// SMD is stored as two records, SmartMotionHuman and SmartMotionVehicle;
					// either one checks the channel node. Face detection is stored under its own
					// type, so the generic branch matches it.
					if (type.equals("SMD")) {
						if ((channel.getId() == push.getChannelId())) {
							if ((push.getType().equals("SmartMotionHuman")) ||
									(push.getType().equals("SmartMotionVehicle"))) {
								PushNode node = pushBean.getPushChildByChildId(channel.getId());
								if (node != null) {
									node.setChecked(true);
								}
							}
						}
					} else {
						if ((channel.getId() == push.getChannelId()) && (push.getType().equals(type))) {
							PushNode node = pushBean.getPushChildByChildId(channel.getId());
							if (node != null) {
								node.setChecked(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Opens CommonSpinnerActivity with request code 118; results come back in onActivityResult.
	 */
	private void gotoSpinnerFragment(ArrayList<CommonSpinnerItem> itemList, boolean isMutSelect, String title, int eventId) {
		Bundle bundle = getBundleByParams(itemList, title, isMutSelect, eventId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	}

	/**
	 * Opens PushSelectActivity with request code 148 and the nodes serialized under "data".
	 */
	private void gotoPushSelectFragment(ArrayList<PushNode> pushNodes, String title, int eventId) {
		Bundle bundle = getBundleByParams(pushNodes, title, eventId);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, PushSelectActivity.class);
		startActivityForResult(intent, 148);
	}

	/**
	 * "items", "isMutSelect", "eventId" and "title" are the extras the spinner activity receives.
	 */
	private Bundle getBundleByParams(ArrayList<CommonSpinnerItem> itemList, String title, boolean isMutSelect, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", itemList);
		bundle.putBoolean("isMutSelect", isMutSelect);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	private Bundle getBundleByParams(ArrayList<PushNode> pushNodes, String title, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", pushNodes);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	/**
	 * Keeps the child order, so the positions the spinner returns index straight into the node
	 * list in handleSpinnerResult. Each item carries the node id and checked state.
	 */
	private ArrayList<CommonSpinnerItem> transferSpinnerItems(ArrayList<PushNode> pushNodes) {
		ArrayList<CommonSpinnerItem> items = new ArrayList();
		for (PushNode pushNode : pushNodes) {
			CommonSpinnerItem item = new CommonSpinnerItem(pushNode.getTitle(), pushNode.getId());
			item.isChecked = pushNode.isChecked();
			items.add(item);
		}
		return items;
	}

	/**
	 * Unchecks and then empties every row's children. Because rows share the category lists, those
	 * fields become empty too, and rows show no selection until the data is loaded again.
	 */
	private void clearPusheditems() {
		for (PushNode parent : this.mPushParents) {
			for (PushNode node : parent.getPushItems()) {
				node.setChecked(false);
			}
			parent.getPushItems().clear();
		}
	}

	/**
	 * The back button finishes with a slide animation. The save button stays INVISIBLE until data
	 * loads or a direct VTO is switched on.
	 */
	private void initTitle(View view) {
		View titleLayout = view.findViewById(R.id.title_layout);

		TextView titleText = (TextView) titleLayout.findViewById(R.id.title_center);
		titleText.setText(this.mDevice.getDeviceName());
		ImageView left = (ImageView) titleLayout.findViewById(R.id.title_left_image);
		left.setVisibility(0);
		left.setBackgroundResource(R.drawable.title_btn_back);
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PushConfigActivity.this.finish();
				PushConfigActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		this.mRightBtn = ((ImageView) titleLayout.findViewById(R.id.title_right_image));
		this.mRightBtn.setVisibility(4);
		this.mRightBtn.setBackgroundResource(R.drawable.title_save_btn);
		this.mRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!UIUtility.isFastDoubleClick()) {
					HashMap<String, ArrayList<Integer>> pushMap = PushConfigActivity.this.getPushMap();
					// An empty map means nothing is checked. A direct VTO may still save, because
					// it uses PushHelper's VTO map.
					if ((pushMap.size() == 0) && (!PushConfigActivity.this.mIsDirectVTO)) {
						PushConfigActivity.this.showToast(R.string.push_no_data);
					} else {
						PushConfigActivity.this.showProgressDialog(PushConfigActivity.this.getString(R.string.common_msg_wait), false);
						PushConfigActivity.this.mStartPushThread = new Thread(new Runnable() {
							public void run() {
								// Fetches the token again if it was missing at startup; without
								// one, the save aborts with a failure toast.
								if ((PushConfigActivity.this.REGISITERID == null) || (PushConfigActivity.this.REGISITERID.equals(""))) {
									PushConfigActivity.this.REGISITERID = FirebaseInstanceId.getInstance().getToken();
									synchronized (PushConfigActivity.this.mEvent) {
										PushConfigActivity.this.mEvent.bSet = (PushConfigActivity.this.REGISITERID != null) && (!PushConfigActivity.this.REGISITERID.equals(""));
										if (!PushConfigActivity.this.mEvent.bSet) {
											PushConfigActivity.this.showToast(R.string.push_subscribe_failed);
											PushConfigActivity.this.hindProgressDialog();
											return;
										}
										if ((PushConfigActivity.this.REGISITERID == null) || (PushConfigActivity.this.REGISITERID.equals(""))) {
											PushConfigActivity.this.showToast(R.string.push_subscribe_failed);
											PushConfigActivity.this.hindProgressDialog();
											return;
										}
										Log.d("C2DM", "registration token obtained");
									}
								}
								LoginHandle loginHandle = PushConfigActivity.this.logDevice();
								if (loginHandle.handle == 0L) {
									PushConfigActivity.this.hindProgressDialog();
								} else {
									// Passed to the device as the push period, and added to the
									// current time to set each stored item's expiry.
									long period = 500654080L;
									// Gives the device a random UUID once and persists it, so
									// later calls and stored items use the same uid.
									if ((PushConfigActivity.this.mDevice.getUid() == null) || "".equals(PushConfigActivity.this.mDevice.getUid())) {
										PushConfigActivity.this.mDevice.setUid(UUID.randomUUID().toString().trim());
										DeviceManager.instance().updateDevice(PushConfigActivity.this.mDevice);
									}
									boolean bStart;
									if (PushConfigActivity.this.mIsDirectVTO) {
										bStart = PushHelper.instance().startPushAlarmCfg(loginHandle.handle, PushConfigActivity.this.REGISITERID, PushConfigActivity.this.mAPPID, period, PushHelper.instance().getVTOPushMap(), PushConfigActivity.this.mDevice.getUid(), PushConfigActivity.this.mDevice.getDeviceName());
									} else {
										bStart = PushHelper.instance().startPushAlarm(loginHandle.handle, PushConfigActivity.this.REGISITERID, period, pushMap, PushConfigActivity.this.mDevice.getUid(), PushConfigActivity.this.mDevice.getDeviceName());
									}
									// On success, old records for this device are deleted before
									// the current selection is inserted, so the store mirrors what
									// was just sent.
									if (bStart) {
										ArrayList<Integer> hasPushedDid = new ArrayList();
										hasPushedDid.add(Integer.valueOf(PushConfigActivity.this.mDeviceId));
										PushHelper.instance().updateRePushDeviceID(PushConfigActivity.this, hasPushedDid);
										PushManager.instance().delPushByDeviceId(PushConfigActivity.this.mDeviceId);
										if (PushConfigActivity.this.mIsDirectVTO) {
											long pushTime = System.currentTimeMillis();
											long periodTime = pushTime + period;
											// A direct VTO stores one "CallNoAnswered" record on
											// its first channel with push type 2, which reloads as
											// position 0. The device must have at least one
											// channel.
											int channelID = ((Channel) ChannelManager.instance().getChannelsByDid(PushConfigActivity.this.mDeviceId).get(0)).getId();
											PushItem pushItem = new PushItem(channelID, PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), "CallNoAnswered", 2, periodTime);

											PushManager.instance().insertPushItem(pushItem);
										} else {
											for (PushNode pushBean : PushConfigActivity.this.mPushParents) {
												ArrayList<PushNode> pushChildren = pushBean.getPushItems();
												for (PushNode pushChild : pushChildren) {
													// Type nodes (intelligent and thermal) store one
													// record per checked channel leaf, with the leaf's
													// own type.
													if (pushChild.hasChildren()) {
														ArrayList<PushNode> pushGrandsons = pushChild.getPushItems();
														for (PushNode pushGrandson : pushGrandsons) {
															if (pushGrandson.isChecked()) {
																long periodTime = System.currentTimeMillis() + period;
																PushItem push = new PushItem(pushGrandson.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), pushGrandson.getType(), PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push);
															}
														}
													} else {
														if (pushChild.isChecked()) {
															long periodTime = System.currentTimeMillis() + period;
															// SMD and face detection are expanded into two
															// records each, matching the two keys getPushMap
															// sends, so initHasPushedItems recognises them on
															// reload.
															if (pushChild.getType().equals("SMD")) {
																PushItem push1 = new PushItem(pushChild.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), "SmartMotionHuman", PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push1);
																PushItem push2 = new PushItem(pushChild.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), "SmartMotionVehicle", PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push2);
															} else if (pushChild.getType().equals("FaceDetection")) {
																PushItem push1 = new PushItem(pushChild.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), "FaceDetection", PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push1);
																PushItem push2 = new PushItem(pushChild.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), "FaceComparision", PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push2);
															} else {
																PushItem push = new PushItem(pushChild.getId(), PushConfigActivity.this.mDeviceId, PushConfigActivity.this.mDevice.getUid(), pushChild.getType(), PushConfigActivity.this.swichPushTypeByPosition(PushConfigActivity.this.mPushTypeIndex), periodTime);

																PushManager.instance().insertPushItem(push);
															}
														}
													}
												}
											}
										}
										// Returns result 129 with the device id to the caller.
										PushConfigActivity.this.showToast(R.string.push_push_success);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putInt("deviceId", PushConfigActivity.this.mDeviceId);
										intent.putExtras(bundle);
										PushConfigActivity.this.setResult(129, intent);
										PushConfigActivity.this.finish();
									} else {
										PushConfigActivity.this.showToast(R.string.push_push_failed);
									}
									// The login and dialog are released after both success and
									// failure.
									LoginManager.instance().release(String.valueOf(PushConfigActivity.this.mDeviceId));
									PushConfigActivity.this.hindProgressDialog();
								}
							}
						});
						PushConfigActivity.this.mStartPushThread.start();
					}
				}
			}
		});
	}

	/**
	 * Converts a push-type position into the stored value: 0 becomes 2, 1 becomes 0, 2 becomes 1,
	 * and anything else becomes 0.
	 */
	private int swichPushTypeByPosition(int pushTypeIndex) {
		int pushType = 0;
		switch (pushTypeIndex) {
			case 0:
				pushType = 2;
				break;
			case 1:
				pushType = 0;
				break;
			case 2:
				pushType = 1;
				break;
		}

		return pushType;
	}

	/**
	 * A handle of 0 means the login failed; the error text is posted to the UI thread. Callers
	 * must check the handle and release the login through LoginManager when done.
	 */
	private LoginHandle logDevice() {
		final LoginHandle loginHandle = LoginModule.instance().getLoginHandle(this.mDevice);
		if (loginHandle.handle == 0L) {
			runOnUiThread(new Runnable() {
				public void run() {
					PushConfigActivity.this.showToast(ErrorHelper.getError(loginHandle.errorCode, PushConfigActivity.this));
				}
			});
		}

		return loginHandle;
	}

	/**
	 * Unchecks every node, then checks the returned positions, which line up with
	 * transferSpinnerItems' order. AlarmLocal positions equal node nums, so they are saved
	 * directly; for example, picking inputs 1 and 3 stores {0, 2}. The list must not be empty,
	 * because element 0 is read.
	 */
	private void handleSpinnerResult(ArrayList<PushNode> list, ArrayList<Integer> indexList) {
		for (PushNode item : list) {
			item.setChecked(false);
		}
		for (Integer index : indexList) {
			((PushNode) list.get(index.intValue())).setChecked(true);
		}
		if ("AlarmLocal".equals(((PushNode) list.get(0)).getType())) {
			SharedPreferUtility.setAlarmLocalNums(this, this.mDevice.getDeviceName(), indexList);
		}

		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Maps each event type to the channel numbers (getNum) to subscribe. For example, motion
	 * checked on channels numbered 0 and 2 gives "VideoMotion" → [0, 2]. Types with nothing
	 * checked are left out.
	 */
	private HashMap<String, ArrayList<Integer>> getPushMap() {
		HashMap<String, ArrayList<Integer>> pushMap = new HashMap();
		for (PushNode pushNode : this.mPushParents) {
			ArrayList<PushNode> pushChildren = pushNode.getPushItems();
			// Storage types carry no channel list, so they are put with a null value.
			if (pushNode.getId() == STORAGE_ID) {
				for (PushNode pushChild : pushChildren) {
					if (pushChild.isChecked()) {
						pushMap.put(pushChild.getType(), null);
					}
				}
			} else if (pushNode.hasGrandson()) {
				// Each type node gets its own key, added only when at least one of its channel
				// leaves is checked.
				for (PushNode pushChild : pushChildren) {
					ArrayList<Integer> channelList = new ArrayList();
					ArrayList<PushNode> pushGrandsons = pushChild.getPushItems();
					for (PushNode pushGrandson : pushGrandsons) {
						if (pushGrandson.isChecked()) {
							channelList.add(Integer.valueOf(pushGrandson.getNum()));
						}
					}
					if (channelList.size() > 0) {
						pushMap.put(pushChild.getType(), channelList);
					}
				}
			} else {
				ArrayList<Integer> channelList = new ArrayList();
				for (PushNode pushChild : pushChildren) {
					if (pushChild.isChecked()) {
						channelList.add(Integer.valueOf(pushChild.getNum()));
					}
				}
				if (channelList.size() > 0) {
					// SMD and face detection each send two keys that share the same channel list.
					if (pushNode.getType().equals("SMD")) {
						pushMap.put("SmartMotionHuman", channelList);
						pushMap.put("SmartMotionVehicle", channelList);
					} else if (pushNode.getType().equals("FaceDetection")) {
						pushMap.put("FaceDetection", channelList);
						pushMap.put("FaceComparision", channelList);
					} else {
						pushMap.put(pushNode.getType(), channelList);
					}
				}
			}
		}
		return pushMap;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Makes sure rows exist before a result is applied by row position.
		if ((this.mPushParents == null) || (this.mPushParents.size() == 0)) {
			initPushParent();
		}
		switch (requestCode) {
			case 118:
				switch (resultCode) {
					case -1:
						ArrayList<Integer> indexList = data.getIntegerArrayListExtra("item_selected_ids");
						// Warns when a face-detection channel that was checked is no longer
						// checked. For example, previous [0, 1] and new [1] shows the alert, as
						// does clearing all. A push-type pick leaves index 0 (the untyped
						// intelligent row), so it never reaches this check.
						if ("FaceDetection".equals(((PushNode) this.mPushParents.get(this.mIndexRecorder.getIndex())).getType())) {
							ArrayList<PushNode> lastPushNodeList = ((PushNode) this.mPushParents.get(this.mIndexRecorder.getIndex())).getPushItems();

							ArrayList<Integer> lastIndexList = new ArrayList();
							for (int i = 0; i < lastPushNodeList.size(); i++) {
								if (lastPushNodeList.get(i).isChecked()) {
									lastIndexList.add(Integer.valueOf(i));
								}
							}

							if ((lastIndexList.size() <= 0) || (indexList.size() != 0)) {
								for (int i = 0; i < lastIndexList.size(); i++) {
									if (!indexList.contains(lastIndexList.get(i))) {
										showAlertDialog(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
										break;
									}
								}
							} else {
								showAlertDialog(R.string.push_cancel_face_fever_prompt, R.string.common_confirm);
							}
						}

						// Section 0 is a single choice: its first value becomes the selected
						// position and the new mPushTypeIndex.
						switch (this.mIndexRecorder.getSection()) {
							case 0:
								int index = ((Integer) indexList.get(0)).intValue();
								for (CommonSpinnerItem item : this.mPushTypeList) {
									item.isChecked = false;
								}
								((CommonSpinnerItem) this.mPushTypeList.get(index)).isChecked = true;
								this.mPushTypeText.setText(this.mPushTypeArray[index]);
								this.mPushTypeIndex = index;
								break;
							case 1:
								handleSpinnerResult(((PushNode) this.mPushParents.get(this.mIndexRecorder.getIndex())).getPushItems(), indexList);
						}
				}
				break;
			case 148:
				switch (resultCode) {
					case -1:
						// The list returned by PushSelectActivity becomes the children of the row
						// that opened it.
						ArrayList<PushNode> childPushNodes = (ArrayList) data.getSerializableExtra("data");

						PushNode pushNode = (PushNode) this.mPushParents.get(this.mIndexRecorder.getIndex());
						pushNode.setPushItems(childPushNodes);
				}
				break;
		}
	}

	protected void onDestroy() {
		// Waits on the UI thread for a running save to finish before the dialog is dismissed.
		if ((this.mStartPushThread != null) && (this.mStartPushThread.isAlive())) {
			try {
				this.mStartPushThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		hindProgressDialog();
		super.onDestroy();
	}

	/**
	 * Shows one row per parent node. The state text lists the titles of its checked direct
	 * children.
	 */
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TreeViewAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reports zero rows until the data has been loaded.
			return PushConfigActivity.this.mPushParents == null ? 0 : PushConfigActivity.this.mPushParents.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.icon = ((ImageView) convertView.findViewById(R.id.device_icon));
				holder.name = ((TextView) convertView.findViewById(R.id.device_item_desc));
				// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the name text is 16sp.
				holder.name.setTextSize(2, 16.0F);
				holder.state = ((TextView) convertView.findViewById(R.id.device_state));
				holder.arrowIcon = ((ImageView) convertView.findViewById(R.id.device_arrow));
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PushNode pushBean = (PushNode) PushConfigActivity.this.mPushParents.get(position);

			// 8 is View.GONE; the last row shows no divider.
			if (position == getCount() - 1)
				holder.line.setVisibility(8);
			else {
				holder.line.setVisibility(0);
			}
			holder.icon.setVisibility(8);
			holder.state.setVisibility(0);
			holder.state.setText("");
			holder.arrowIcon.setVisibility(0);
			holder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);

			holder.name.setText(pushBean.getTitle());
			ArrayList<String> channelNames = new ArrayList();
			for (PushNode item : pushBean.getPushItems()) {
				if (item.isChecked()) {
					channelNames.add(item.getTitle());
				}
			}
			// Joins the checked titles with two spaces; for example, "Ch1" and "Ch3" become "Ch1
			// Ch3".
			if (channelNames.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < channelNames.size(); i++) {
					sb.append((String) channelNames.get(i));
					if (i == channelNames.size() - 1)
						break;
					sb.append("  ");
				}

				holder.state.setText(sb.toString());
			}

			return convertView;
		}

		public PushNode getItem(int position) {
			return (PushNode) PushConfigActivity.this.mPushParents.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView state;
			ImageView arrowIcon;
			View line;

			ViewHolder() {
			}
		}
	}
}
