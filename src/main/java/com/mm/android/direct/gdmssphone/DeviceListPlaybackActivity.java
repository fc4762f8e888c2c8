/*
 * Shows the user's channels as an expandable tree so they can pick channels for playback, preview
 * or picture playback, plus a time range and a record type, and hands the choice back to the
 * calling screen with setResult. initData reads favorites groups, cloud devices and local devices
 * into three shared lists: mAllList holds every row, mShowList holds the rows on screen, and
 * mParentList holds the header and parent rows. Tapping a parent row moves its children between
 * mAllList and mShowList. Tapping a channel either returns it at once or, in multi mode, toggles
 * its check state, which is then synced to its parent and to every copy of the same channel.
 * PlaybackTabController holds the start and end times and calls back into the popup and
 * date-change methods here.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.ListElement.SELECT_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playbackcontrol.PlaybackTabController;
import com.mm.android.direct.playbackinterface.IOpenChannel;
import com.mm.android.direct.playbackinterface.IPopwindowStates;
import com.mm.android.direct.playbackinterface.ITimeStates;
import com.mm.android.direct.playbackview.CalendarPopupWindow;
import com.mm.android.direct.playbackview.CalendarPopupWindow.onStatueChanedListener;
import com.mm.android.direct.playbackview.TimePickerPopupWindow;
import com.mm.android.direct.playbackview.TimePickerPopupWindow.onTimeChanedListener;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.CmobDialog.OnOkClickListener;
import com.mm.android.direct.widget.CustomListView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceListPlaybackActivity extends BaseActivity implements
		ITimeStates, IPopwindowStates, IOpenChannel, OnClickListener,
		onStatueChanedListener,onTimeChanedListener {
	/**
	 * Result code that the activity started with ADDDEVICELOCAL can return; onActivityResult
	 * passes it on as result code 1 and closes this screen.
	 */
	public static final int RESULT_STARTPREVIEW = 101;
	/**
	 * Request code for the device-type screen opened by the title add button; onActivityResult
	 * branches on it.
	 */
	private static final int ADDDEVICELOCAL = 100;
	private static final String IS_FIRST_MULTI_PLAYBACK = "first_multi_playback";
	private CustomListView mListView;
	private MyAdapter mAdapter;
	private OnClickListener mCBoxClickListener;
	/**
	 * Rows currently on screen, in display order; the adapter reads this list directly, expanding
	 * inserts children into it and collapsing removes them.
	 */
	private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
	/**
	 * getParentById searches this list to find a child's parent, and the row-click handler scans
	 * it for the expanded parent.
	 */
	private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();// 保存所有父结点
	/**
	 * Every row, including children that are not on screen. One channel can appear here more than
	 * once, under a favorites group and under its device, and refreshSameChannel keeps those
	 * copies in step.
	 */
	private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
	private ImageView title_right;
	private ImageView title_left;
	/**
	 * Comes from the "openChannels" extra. isChannelSelected and the single-pick check iterate
	 * over it without testing for null, so the launching intent is expected to supply it.
	 */
	private ArrayList<Integer> mOpendList;// 已打开的通道列表
	/**
	 * TITLE is the id of every section header row; DEVICE, GROUP and CLOUD are passed as the
	 * parent value of top-level rows.
	 */
	private static final int CLOUD = -5;
	private static final int DEVICE = -2;
	private static final int GROUP = -3;
	private static final int TITLE = -4;
	/**
	 * mSource holds one of the SOURCE_* values and decides what a picked channel returns; mType is
	 * TYPE_SINGLE or TYPE_MULTI.
	 */
	private String mSource;
	private String mType;
	LinearLayout mBtnStartPreview;
	TextView mTextStartPreview;

	TextView mStartTimeText;
	TextView mEndTimeText;
	/**
	 * Values of the "type" extra. Multi shows the start button and checkboxes; single returns on
	 * the first channel tap.
	 */
	public static final String TYPE_SINGLE = "singleopen";
	public static final String TYPE_MULTI = "multiopen";
	public static final String SOURCE_LIVE = "live";
	public static final String SOURCE_EMAP = "emap";
	public static final String SOURCE_PLAYBACK = "playback";
	public static final String SOURCE_PLAYPITCURE = "playpitcure";
	/**
	 * When the "sourceModule" extra matches this value, the favorites section is skipped, devices
	 * come from getAllDevice(1), and the record-type row is hidden.
	 */
	public static final String SOURCE_MODULE = "sourcemoduledoor";
	private String mSourceModule;

	/**
	 * Row tapped last. onActivityResult reads it to fill the returned extras, so it must be set
	 * before a child activity returns RESULT_OK.
	 */
	private ListElement mCurrentElement;

	/**
	 * Holds the chosen start and end times and checks them; initData replaces it with a new
	 * instance each time it runs.
	 */
	private PlaybackTabController mController;

	private CalendarPopupWindow mCalendarPopupWindow;

	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;

	private View mGuideCutLayout;

	private TimePickerPopupWindow mTimePickerPopupWindow;
	
	private ImageView mNormalRecordBtn;
	
	private ImageView mAlarmRecordBtn;
	
	private ImageView mMotionRecordBtn;
	
	private ImageView mAllRecordBtn;
	
	private boolean mHasStartPreview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_channel_list_playback);
		getWindow().setBackgroundDrawable(null);
		// The extras are read before initData because initData depends on mOpendList, mSource and
		// mSourceModule.
		mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
		mType = getIntent().getStringExtra("type");
		mSource = getIntent().getStringExtra("source");
		mSourceModule = getIntent().getStringExtra("sourceModule");
		initData();
		// Runs after initData because it uses mController and counts the selected rows in
		// mAllList.
		getViewElement();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empties the lists and sets them to null. After this, getCount reports zero, and anything
	 * that iterates the lists, such as initData, would fail. It is therefore called only just
	 * before finish() and from onDestroy.
	 */
	private void clear() {
		if (mShowList != null) {
			mShowList.clear();
			mShowList = null;
			if (mAdapter != null) {
				// Lets the list redraw with zero rows; getCount handles the null list.
				mAdapter.notifyDataSetChanged();
			}
		}

		if (mAllList != null) {
			mAllList.clear();
			mAllList = null;
		}

		if (mParentList != null) {
			mParentList.clear();
			mParentList = null;
		}

		mCurrentElement = null;
		System.gc();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK with data, for any request code, is treated as a confirmed pick of
		// mCurrentElement. The channel identity and the device's playback type are added to the
		// returned intent.
		if (resultCode == RESULT_OK && data != null) {
			Device device = DeviceManager.instance().getDeviceByChannelID(
					mCurrentElement.getId());
			// Falls back to subType 1 when no device owns the channel.
			int subType = 1;
			if (device != null) {
				subType = device.getPlaybackType();
			}
			data.putExtra("subType", subType);

			data.putExtra("channelId", mCurrentElement.getId());

			data.putExtra("channelNum", mCurrentElement.getNum());

			data.putExtra("channelName", mCurrentElement.getName());

			data.putExtra("deviceName", mCurrentElement.getParentName());

			setResult(RESULT_OK, data);

			clear();

			finish();
		} else if (requestCode == ADDDEVICELOCAL) {
			if (resultCode == RESULT_STARTPREVIEW) {
				setResult(1, data);
				clear();
				finish();
			} else if (resultCode == RESULT_OK) {
				// initData builds a new controller. Restoring the old one keeps the start and end
				// times already chosen and shown in the time fields. The lists are refilled in
				// place, so the adapter only needs a change notification, and every parent comes
				// back collapsed.
				PlaybackTabController controller = mController;
				initData();
				mController = controller;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void initData() {
		mController = new PlaybackTabController();
		mController.setITimeStates(this);
		mController.setIPopwindowStates(this);
		mController.setIOpenChannel(this);
		// The existing lists are cleared rather than replaced, so the adapter keeps reading the
		// same objects.
		mShowList.clear();
		mAllList.clear();
		mParentList.clear();
		mGuidConfig = getSharedPreferences("preview_guide", 0);
		mGuidEditor = mGuidConfig.edit();
		// The favorites section is built unless the module source was requested.
		if (null == mSourceModule || !SOURCE_MODULE.equals(mSourceModule)) {
			// 收藏夹
			ListElement ele = new ListElement(TITLE,
					-1, getString(R.string.fun_favorite),
					false, true, DEVICE, null,
					0, false, 1, 0, -1);
			mShowList.add(ele);
			mAllList.add(ele);
			mParentList.add(ele);
			List<Group> groupList = GroupManager.instance().getAllGroups(this,
					"default");

			for (final Group group : groupList) {
				// Cloud channels stored in the group's channel map are resolved separately from
				// the group's local channels.
				List<ChannelEntity> cloudChannelList = onGetCloudFavChannels(group);
				List<Channel> channels = GroupManager.instance().getChannels(
						group);
				// A group with no local channels is skipped entirely, even if its map holds cloud
				// channels.
				if (channels.size() > 0) {
					ele = new ListElement(group.getGroupId(),
							-1, group.getGroupName(),
							false, true, GROUP,
							null, 0, false, 1, 1,
							group.getGroupId());
					mShowList.add(ele);
					mAllList.add(ele);
					mParentList.add(ele);
					boolean hasChild = false;
					for (final ChannelEntity cloudChannelEntity : cloudChannelList) {
						// The cloud child id is the entity id plus 1000000, the same id the
						// cloud-device section uses. That lets refreshSameChannel and
						// isChannelSelected treat both copies as one channel.
						final ListElement childele = new ListElement(
								cloudChannelEntity.getId()+1000000, cloudChannelEntity.getNum(),
								cloudChannelEntity.getName(), true,
								false, group.getGroupId(),
								group.getGroupName(),
								1, false, 1,1,
								group.getGroupId());
						if (isChannelSelected(childele.getId())) {
							childele
									.setSelectState(SELECT_STATE.ALL_SELECTED);
						} else {
							childele.setSelectState(SELECT_STATE.NO_SELECTED);
						}
						// Children are added only to mAllList; they reach mShowList when their
						// parent is expanded.
						mAllList.add(childele);
						hasChild = true;
					}
					for (final Channel channel : channels) {
						final ListElement childele = new ListElement(
								channel.getId(), channel.getNum(),
								channel.getName(), true,
								false, group.getGroupId(),
								group.getGroupName(),
								1, false, 1, 1,
								group.getGroupId());
						if (isChannelSelected(channel.getId())) {
							childele
									.setSelectState(SELECT_STATE.ALL_SELECTED);
						} else {
							childele.setSelectState(SELECT_STATE.NO_SELECTED);
						}
						// A channel with a preview number other than -1 is listed only when the
						// source is live, and it keeps that number. For example, previewNo 3 with
						// source playback drops the row; previewNo -1 always adds it.
						int previewno = channel.getPreviewNo();
						if (previewno != -1) {
							if (SOURCE_LIVE.equals(mSource)) {
								childele.setPreviewNum(previewno);
								mAllList.add(childele);
								hasChild = true;
							}
						} else {
							mAllList.add(childele);
							hasChild = true;
						}
					}
					// A group that ends up with no listed children is removed from all three
					// lists.
					if (!hasChild) {
						mShowList.remove(ele);
						mAllList.remove(ele);
						mParentList.remove(ele);
					}
					// The group's check state is derived from its children only after all of them
					// have been added.
					ele.setSelectState(getParentSelectedState(
							group.getGroupId(), 1));
				}
			}
		}

		// CLOUD
		ListElement ele = new ListElement(TITLE,
				-1, getString(R.string.remote_devices),
				false, true, DEVICE, null,
				0, false, 1, 0, -1);
		mShowList.add(ele);
		mAllList.add(ele);
		mParentList.add(ele);

		getSharedPreferences("dss_config", 0);
		String userName = "default";
		DeviceDao deviceDao = DeviceDao.getInstance(this, userName);
		List<DeviceEntity> deviceEntities = deviceDao.getDeviceList();
		// Each cloud device becomes a parent whose id is its entity id plus 1000000, and its
		// children use that same id as their parent.
		for (DeviceEntity deviceEntity : deviceEntities) {
			ListElement ele2 = new ListElement(deviceEntity.getId()+1000000,
					-1, deviceEntity.getDeviceName(),
					false, true, CLOUD, null,
					0, false, 1, 0, -1);

			mShowList.add(ele2);
			mAllList.add(ele2);
			mParentList.add(ele2);

			ChannelDao channelDao = ChannelDao.getInstance(this, userName);
			List<ChannelEntity> channelEntities = channelDao
					.getChannelListBySN(deviceEntity.getSN());
			final List<ListElement> commonListElements = new ArrayList<ListElement>();
			for (ChannelEntity channelEntity : channelEntities) {
				final ListElement childele = new ListElement(
						channelEntity.getId()+1000000, channelEntity.getNum(),
						channelEntity.getName(), true,
						false, deviceEntity.getId()+1000000,
						deviceEntity.getDeviceName(),
						1, false, 1, 0, -1);
				// The check uses the shifted id, so openChannels must hold shifted ids for cloud
				// channels to show as selected.
				if (isChannelSelected(channelEntity.getId()+1000000)) {
					childele.setSelectState(SELECT_STATE.ALL_SELECTED);
				} else {
					childele.setSelectState(SELECT_STATE.NO_SELECTED);
				}

				commonListElements.add(childele);
			}
			mAllList.addAll(commonListElements);
			ele2.setSelectState(getParentSelectedState(deviceEntity.getId()+1000000, 0));

		}
		// LOCAL DEVICE
		ele = new ListElement(TITLE,
				-1, getString(R.string.local_devices),
				false, true, DEVICE, null,
				0, false, 1, 0, -1);
		mShowList.add(ele);
		mAllList.add(ele);
		mParentList.add(ele);
		List<Device> lDevices = null;
		// The module source loads devices with getAllDevice(1); every other source uses
		// getAllDevice(0).
		if (null != mSourceModule && SOURCE_MODULE.equals(mSourceModule)) {
			lDevices = DeviceManager.instance().getAllDevice(1);
		} else {
			lDevices = DeviceManager.instance().getAllDevice(0);
		}
		for (final Device device : lDevices) {
			
			final ListElement ele2 = new ListElement(device.getId(),
					-1, device.getDeviceName(),
					false, true, DEVICE, null,
					0, false, 1, 0, -1);

			mShowList.add(ele2);
			mAllList.add(ele2);
			mParentList.add(ele2);
			List<Channel> tChannels = ChannelManager.instance()
					.getChannelsByDid(device.getId());
			// A device with no channels gets one channel named "channel1" written through
			// updateChannelNames and is then read again, so it normally shows a child row.
			if (tChannels.size() <= 0) {

				String channelName = "channel1";
				String[] mArr = { channelName };
				ChannelManager.instance().updateChannelNames(device.getId(),
						mArr);

				tChannels = ChannelManager.instance().getChannelsByDid(
						device.getId());
			}
			final List<ListElement> commonListElements = new ArrayList<ListElement>();
			for (Channel channel : tChannels) {
				final ListElement childele = new ListElement(channel.getId(),
						channel.getNum(), channel.getName(),
						true, false,
						device.getId(), device.getDeviceName(),
						1, false, 1,0,-1);
				if (isChannelSelected(channel.getId())) {
					childele.setSelectState(SELECT_STATE.ALL_SELECTED);
				} else {
					childele.setSelectState(SELECT_STATE.NO_SELECTED);
				}

				// Preview channels go straight into mAllList, ahead of the batch of ordinary
				// channels added after the loop. Expanding keeps mAllList order, so they appear
				// first under the device.
				int previewno = channel.getPreviewNo();
				if (previewno != -1) {
					if (SOURCE_LIVE.equals(mSource)) {
						childele.setPreviewNum(previewno);
						mAllList.add(childele);
					}
				} else {
					commonListElements.add(childele);
				}
			}

			mAllList.addAll(commonListElements);
			ele2.setSelectState(getParentSelectedState(device.getId(), 0));

		}
	}

	/**
	 * Collects the cloud channels a group refers to. Map keys above 1000000 have 1000000
	 * subtracted and are looked up in ChannelDao; for example, key 1000042 loads entity 42. Other
	 * keys are ignored, and ids with no stored entity are skipped.
	 */
	private List<ChannelEntity> onGetCloudFavChannels(Group group) {
		final List<ChannelEntity> cloudChannelList = new ArrayList<ChannelEntity>();
		Iterator<Map.Entry<Integer, String>> iterator = group.getChannelMap()
				.entrySet().iterator();
		getSharedPreferences("dss_config", 0);
		String userName = "default";
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> entry = iterator.next();
			int channelId = entry.getKey();
			if (channelId > 1000000) {
				ChannelDao channelDao = ChannelDao.getInstance(
						DeviceListPlaybackActivity.this, userName);
				ChannelEntity channelEntity = channelDao
						.getChannelEntityById(channelId - 1000000);
				if (channelEntity != null) {
					cloudChannelList.add(channelEntity);
				}
			}

		}
		return cloudChannelList;

	}

	private void getViewElement() {

		mStartTimeText = (TextView) findViewById(R.id.start_time_text);
		mStartTimeText.setOnClickListener(this);

		mEndTimeText = (TextView) findViewById(R.id.end_time_text);
		mEndTimeText.setOnClickListener(this);

		// Both popups are created once and reused. The show methods tag the content view with 1 or
		// 2 so the confirm callbacks know whether the start or the end is being edited.
		mCalendarPopupWindow = new CalendarPopupWindow(this,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mCalendarPopupWindow.setOnStatueChangeListener(this);
		mCalendarPopupWindow.setFocusable(true);
		mCalendarPopupWindow.setOutsideTouchable(true);
		mCalendarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		mTimePickerPopupWindow = new TimePickerPopupWindow(this,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTimePickerPopupWindow.setOnStatueChangeListener(this);
        mTimePickerPopupWindow.setFocusable(true);
        mTimePickerPopupWindow.setOutsideTouchable(true);
        mTimePickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// The end time is now with seconds zeroed. The start time is derived from it by
		// TimeUtils.addDate with amount -1, using field argument 12 for the picture source and 11
		// otherwise, and its seconds are zeroed as well.
		Date endTime = new Date();
		endTime.setSeconds(0);
		new Date();
		Date startTime ;
		if(SOURCE_PLAYPITCURE.equals(mSource)){
			startTime = com.mm.logic.utility.TimeUtils.addDate(endTime, 12, -1);
		}else{
			startTime = com.mm.logic.utility.TimeUtils.addDate(endTime, 11, -1);
		}
		startTime.setSeconds(0);
		// The controller keeps these times; the start button and the single-pick path read them
		// back when building the result.
		mController.setStartTime(startTime);
		mController.setEndTime(endTime);
		
		mStartTimeText.setText(TimeUtils.Date2String(startTime,
				"yyyy-MM-dd HH:mm"));
		mEndTimeText.setText(TimeUtils.Date2String(endTime, "yyyy-MM-dd HH:mm"));

		mNormalRecordBtn = (ImageView)findViewById(R.id.normal_checkbox);
		mAlarmRecordBtn = (ImageView)findViewById(R.id.alarm_checkbox);
		mMotionRecordBtn = (ImageView)findViewById(R.id.motion_checkbox);
		mAllRecordBtn = (ImageView)findViewById(R.id.all_checkbox);
		mNormalRecordBtn.setOnClickListener(this);
		mAlarmRecordBtn.setOnClickListener(this);
		mMotionRecordBtn.setOnClickListener(this);
		mAllRecordBtn.setOnClickListener(this);
		// "All" starts selected, so getRecordFileType returns -1 until the user picks another
		// type.
		mAllRecordBtn.setSelected(true);
		
		View playbackType = findViewById(R.id.playback_type_layout);
		// The record-type row is hidden for picture playback and for the module source.
		if (SOURCE_PLAYPITCURE.equals(mSource) || SOURCE_MODULE.equals(mSourceModule)) {
			playbackType.setVisibility(View.GONE);
		}else {
			playbackType.setVisibility(View.VISIBLE);
		}
		title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_btn_back);
		title_left.setVisibility(View.INVISIBLE);
		findViewById(R.id.title_left_image).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_center))
				.setText(com.mm.android.direct.gdmssphone.R.string.common_dev_list);

		title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_add_btn);
		findViewById(R.id.title_right_image).setVisibility(View.GONE);
		mListView = (CustomListView) findViewById(R.id.list_tree);
		mListView.setFocusable(false);

		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new DevcieItemClickListener());

		// The back image is made visible again here after being hidden above, so it ends up
		// visible and closes the screen.
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right.setVisibility(View.VISIBLE);
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(DeviceListPlaybackActivity.this,
						DeviceTypeActivity.class);
				startActivityForResult(i, ADDDEVICELOCAL);
				overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
			}
		});
		// The add-device button stays visible only for the live source.
		if (!SOURCE_LIVE.equals(mSource)) {
			title_right.setVisibility(View.INVISIBLE);
		}
		mBtnStartPreview = (LinearLayout) findViewById(R.id.start_parent);
		mTextStartPreview = (TextView) findViewById(R.id.start_preview);
		// The initial count comes from the channels preselected through openChannels; the label
		// reads, for example, "…(2)".
		int channelNum = getSelectedChannels().size();
		String text = null;
		if(SOURCE_PLAYBACK.equals(mSource)){
			text = getString(R.string.pb_start_play) + "(" + channelNum + ")";
		}else{//preview
			text = getString(R.string.dev_start_preview) + "(" + channelNum + ")";
		}
		mTextStartPreview.setText(text);
		if (mType != null && mType.equals(TYPE_MULTI)) {
			mBtnStartPreview.setVisibility(View.VISIBLE);
			// With nothing selected, the button is disabled and dimmed by an alpha animation;
			// updateConfirnText undoes this once something is selected.
			if (channelNum == 0) {
				mBtnStartPreview.setEnabled(false);
				mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
			}
		}
		if (mType != null && mType.equals(TYPE_SINGLE)) {
			mBtnStartPreview.setVisibility(View.GONE);
		}
		mBtnStartPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless the controller accepts the end time for this source.
				if(!mController.validEndTime(mSource)){
					return;
				}
				ArrayList<Integer> channelIDs = getSelectedChannels();
				int len = channelIDs.size();
				// Zero selected returns no result; more than 4 shows a toast and stays. For
				// example, 5 selected gives the toast, while 3 selected returns the ids, record
				// type and both times with result code 1. Selection itself allows up to 256
				// channels, so this check is what limits a submit.
				if(len==0){
					mHasStartPreview = true;
				}else if (len > 4) {
					showToast(R.string.playback_channel_maxnum);
				} else {
					final Intent data = new Intent();
					data.putIntegerArrayListExtra("gIds", channelIDs);
					
					data.putExtra("playbackType", getRecordFileType());

					data.putExtra("startTime", mController.getStartTime());

					data.putExtra("endTime", mController.getEndTime());
					
					setResult(1, data);

					clear();

					finish();
				}
			}
		});	
		
	}

	@Override
	protected void onDestroy() {
		// The database helper is closed before the lists are released.
		DBHelper.instance().close();
		clear();
		super.onDestroy();
		System.gc();
	}

	/**
	 * Toggles one row's check state. For a channel row, selecting clears the device's zero
	 * channels first when the row is a preview channel, and it is refused once 256 distinct
	 * channels are selected. The parent state and the other copies of the channel are then
	 * refreshed. For a parent row, the whole child set is checked or unchecked through
	 * syncPrarentElement.
	 */
	private void upDateChannelState(final ListElement listElement) {
		if (listElement.isMhasParent()) {
			if (isSelected(listElement)) {
				listElement.setSelectState(SELECT_STATE.NO_SELECTED);
			} else {
				if(listElement.previewNum != -1){
					checkZeroChannelHasSelectedById(listElement.getId());
				}
				int selectLen = getSelectedChannels().size();
				// Example: with 256 already selected, 256 + 1 exceeds the cap, so a toast is shown
				// and the state is unchanged.
				if (selectLen + 1 <= 256) {
					listElement.setSelectState(SELECT_STATE.ALL_SELECTED);
				} else {
					showToast(R.string.preview_atmost_open_max_camera);
				}
			}
			refreshParentStatus(listElement);
			refreshSameChannel(listElement);
		} else {

			if (isSelected(listElement)) {
				listElement.setSelectState(SELECT_STATE.NO_SELECTED);
				syncPrarentElement(listElement);
			} else {
				// addNum counts the parent's non-preview children even if some are already
				// selected. For example, 250 selected plus 8 children gives 258, and the toast is
				// shown.
				int addNum = getChildCount(listElement);
				int preNum = getSelectedChannels().size();
				if (addNum + preNum <= 256) {
					listElement.setSelectState(SELECT_STATE.ALL_SELECTED);
					syncPrarentElement(listElement);
				} else {
					showToast(R.string.preview_atmost_open_max_camera);
				}
			}
		}
		// Runs after every branch, including a refused selection, so the label and the list always
		// show the current count.
		updateConfirnText();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Enables the start button only when at least one channel is selected and shows the count in
	 * its label.
	 */
	private void updateConfirnText() {
		int selectLen = getSelectedChannels().size();
		if (0 == selectLen) {
			mBtnStartPreview.setEnabled(false);
			mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
		} else {
			mBtnStartPreview.setEnabled(true);
			mBtnStartPreview.clearAnimation();
		}
		String text = null;
		if(SOURCE_PLAYBACK.equals(mSource)){
			text = getString(R.string.pb_start_play) + "(" + selectLen + ")";
		}else{//preview
			text = getString(R.string.dev_start_preview) + "(" + selectLen + ")";
		}
		mTextStartPreview.setText(text);
	}

	/**
	 * Copies a parent's state onto its children that have the same parent id and favorite flag.
	 * ALL_SELECTED stays selected and anything else becomes unselected. The changed children are
	 * collected first, and their duplicates are updated after the loop.
	 */
	private void syncPrarentElement(final ListElement parent) {
		final List<ListElement> childElements = new ArrayList<ListElement>();
		for (final ListElement childElement : mAllList) {
			int isFav = parent.getIsFavorite();
			if (parent.getId() == childElement.getParent()
					&& childElement.getIsFavorite() == isFav) {
				// When the parent is being selected, preview-number children are left alone, so
				// they are never checked together with the parent; deselecting still clears them.
				if(childElement.previewNum != -1 && isSelected(parent)){
					//预览通道
				}else{
					childElement.setSelectState(getChildStateByParentState(parent));
					childElements.add(childElement);
				}
			}
		}

		for (final ListElement listElement : childElements) {
			refreshSameChannel(listElement);
		}
	}

	/**
	 * Finds other channel rows with the same id, such as a favorites copy and the device copy,
	 * gives them this row's state, and recomputes each copy's own parent. Parent rows are skipped
	 * even if their id matches.
	 */
	private void refreshSameChannel(final ListElement listElement) {
		for (ListElement ele : mAllList) {
			if (listElement != ele && listElement.getId() == ele.getId()
					&& !ele.isMhasChild()) {
				ele.setSelectState(listElement.getSelectState());
				refreshParentStatus(ele);
			}
		}
	}

	/**
	 * Recomputes the parent's state from its children; nothing happens if no parent row matches.
	 */
	private void refreshParentStatus(final ListElement childElement) {
		int parentId = childElement.getParent();
		ListElement parentElement = getParentById(childElement);
		
		if (parentElement != null) {
			int isFav = childElement.getIsFavorite();
			parentElement.setSelectState(getParentSelectedState(parentId, isFav));
		}
	}

	/**
	 * Counts the parent's children with the same favorite flag, leaving out preview-number
	 * channels.
	 */
	private int getChildCount(final ListElement parent) {
		int childCount = 0;
		for (ListElement childEllement : mAllList) {
			if (parent.getId() == childEllement.getParent()
					&& parent.getIsFavorite() == childEllement.getIsFavorite() && childEllement.previewNum == -1) {
				childCount++;
			}
		}
		return childCount;
	}

	/**
	 * Returns the same set of children that getChildCount counts.
	 */
	private ArrayList<ListElement> getChildElements(final int parentId,
			final int isFav) {
		final ArrayList<ListElement> childs = new ArrayList<ListElement>();
		for (ListElement childEllement : mAllList) {
			if (parentId == childEllement.getParent()
					&& isFav == childEllement.getIsFavorite() && childEllement.previewNum == -1) {
				childs.add(childEllement);
			}
		}
		return childs;
	}

	private boolean isChannelSelected(int channelId) {
		for (Integer i : mOpendList) {
			// Comparing the Integer with an int unboxes it, so this is a numeric comparison and
			// not an identity comparison.
			if (i == channelId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the selected non-preview children. None gives NO_SELECTED, some gives HALF_SELECTED,
	 * and all gives ALL_SELECTED. For example, 1 of 3 gives HALF; a parent with no such children
	 * gives NO_SELECTED.
	 */
	private SELECT_STATE getParentSelectedState(final int parentId, final int isFav) {
		final ArrayList<ListElement> childs = getChildElements(parentId, isFav);
		int childCount = 0;
		for (final ListElement ele : childs) {
			if (ele.getParent() == parentId
					&& ele.getIsFavorite() == isFav && !ele.isMhasChild() && ele.previewNum == -1) {
				if (isSelected(ele)) {
					childCount++;
				}
			}
		}
		return (childCount == 0) ? SELECT_STATE.NO_SELECTED
				: (childCount > 0 && childCount < childs.size()) ? SELECT_STATE.HALF_SELECTED
						: SELECT_STATE.ALL_SELECTED;
	}

	/**
	 * Both the id and the favorite flag must match, so a favorites group and a device that share
	 * an id resolve to different rows.
	 */
	private ListElement getParentById(final ListElement ele) {
		for (final ListElement ele2 : mParentList) {
			if (ele2.getId() == ele.getParent()
					&& ele2.getIsFavorite() == ele.getIsFavorite()) {
				return ele2;
			}
		}
		return null;
	}

	/**
	 * HALF_SELECTED maps to NO_SELECTED, so pushing a half state down unchecks every child.
	 */
	private SELECT_STATE getChildStateByParentState(final ListElement element) {
		return (element.getSelectState() == SELECT_STATE.ALL_SELECTED)?SELECT_STATE.ALL_SELECTED:SELECT_STATE.NO_SELECTED;
	}

	/**
	 * Only ALL_SELECTED counts as selected; HALF_SELECTED does not.
	 */
	private boolean isSelected(final ListElement listElement) {
		return (listElement.getSelectState() == SELECT_STATE.ALL_SELECTED) ? true
				: false;
	}
	
	/**
	 * Unchecks the channel rows that match the zero channels of the device owning channelId,
	 * together with their copies. Nothing happens if no device owns the channel.
	 */
	private void checkZeroChannelHasSelectedById(final int channelId) {
		final Device device = DeviceManager.instance().getDeviceByChannelID(
				channelId);
		if (device != null) {
			List<Channel> channels = ChannelManager.instance()
					.getZeroChannelsByDid(device.getId());
			for (final ListElement element : mAllList) {
				for (final Channel channel : channels) {
					if (channel.getId() == element.getId()
							&& !element.isMhasChild()) { // 数据库的零通道与列表的主通道的一样就擦除选中状态
						element.setSelectState(SELECT_STATE.NO_SELECTED);
						refreshSameChannel(element);
					}
				}
			}
		}
	}

	/**
	 * Returns each selected channel id once, skipping rows with favorite flag 1 and parent rows.
	 * Duplicates of the same id are added only once because of the contains check.
	 */
	private ArrayList<Integer> getSelectedChannels() {
		final ArrayList<Integer> selectedChannels = new ArrayList<Integer>();
		for (final ListElement listElement : mAllList) {
			if (!listElement.isMhasChild() && (isSelected(listElement))
					&& listElement.getIsFavorite() != 1) {
				if (!selectedChannels.contains(listElement.getId())) {
					selectedChannels.add(listElement.getId());
				}
			}
		}
		return selectedChannels;
	}

	// -1: all, 0: normal, 1: alarm, 2: motion
	private int getRecordFileType() {
		int type = -1;
		if(!mAllRecordBtn.isSelected()){
			if(mNormalRecordBtn.isSelected()){
				type = 0;
			}else if(mAlarmRecordBtn.isSelected()){
				type = 1;
			}else if(mMotionRecordBtn.isSelected()){
				type = 2;
			}else{
				mAllRecordBtn.setSelected(true);
			}
		}
		return type;
	}
	
	/**
	 * The controller's open-channel callback needs no action on this screen.
	 */
	@Override
	public void openChannel(Channel channel, Date startTime, Date endTime) {

	}

	/**
	 * Tag 1 marks the start date for onCalendarConform.
	 */
	@Override
	public void onShowStartCalendar(Date startDate) {
		mCalendarPopupWindow
				.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
		mCalendarPopupWindow.getContentView().setTag(1);
		mCalendarPopupWindow.setSelectedDate(startDate);
	}

	@Override
	public void onShowEndCalendar(Date endDate) {
		mCalendarPopupWindow
				.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
		// Tag 2 marks the end date; any tag other than 1 is treated as the end.
		mCalendarPopupWindow.getContentView().setTag(2);
		mCalendarPopupWindow.setSelectedDate(endDate);
	}

	@Override
	public void onDismissCalendar() {
		if (mCalendarPopupWindow != null && mCalendarPopupWindow.isShowing()) {
			mCalendarPopupWindow.dismiss();
		}
	}
	
	@Override
    public void onShowStartTimepicker(Date startDate) {
        // Shown 100 pixels above the bottom edge, unlike the calendar popup, which sits at the
        // edge.
        mTimePickerPopupWindow
                .showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 100);
        mTimePickerPopupWindow.getContentView().setTag(1);
        mTimePickerPopupWindow.setSelectedDate(startDate);
    }

    @Override
    public void onShowEndTimepicker(Date endDate) {
        mTimePickerPopupWindow
                .showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 100);
        mTimePickerPopupWindow.getContentView().setTag(2);
        mTimePickerPopupWindow.setSelectedDate(endDate);
    }

    @Override
    public void onDismissTimePicker() {
        if (mTimePickerPopupWindow != null && mTimePickerPopupWindow.isShowing()) {
            mTimePickerPopupWindow.dismiss();
        }
    }

	/**
	 * Shows the message resource that the controller reports when a chosen time is rejected.
	 */
	@Override
	public void onInvalid(int errorCodeRes) {
		showToast(errorCodeRes);
	}

	/**
	 * These callbacks only update the displayed text; the controller holds the dates themselves.
	 */
	@Override
	public void onStartDateChanged(Date startDate) {
		mStartTimeText.setText(TimeUtils.Date2String(startDate,
				"yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onEndDateChanged(Date endDate) {
		mEndTimeText
				.setText(TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onStartTimeChanged(Date startDate) {
		mStartTimeText.setText(TimeUtils.Date2String(startDate,
				"yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onEndTimeChanged(Date endDate) {
		mEndTimeText
				.setText(TimeUtils.Date2String(endDate, "yyyy-MM-dd HH:mm"));
	}

	/**
	 * The two time fields open the calendar through the controller (1 for start, 2 for end). The
	 * four record buttons act as one single-choice group. Tapping the selected specific type falls
	 * back to "all", and tapping "all" while it is selected switches to "normal". For example,
	 * with "all" selected, tapping "alarm" clears the others and selects alarm, so
	 * getRecordFileType returns 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_time_text:
			mController.showCalendarPopwindow(1);
			break;
		case R.id.end_time_text:
			mController.showCalendarPopwindow(2);
			break;
		case R.id.all_checkbox:
			if(mAllRecordBtn.isSelected()){
				UIUtility.setSelected(false, mAllRecordBtn, mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mNormalRecordBtn);
			}else{
				UIUtility.setSelected(false, mNormalRecordBtn,mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			}
			break;
		case R.id.normal_checkbox:
			if(mNormalRecordBtn.isSelected()){
				UIUtility.setSelected(false, mNormalRecordBtn,mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			}else{
				UIUtility.setSelected(false, mAllRecordBtn,mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mNormalRecordBtn);
			}
			break;
		case R.id.alarm_checkbox:
			if(mAlarmRecordBtn.isSelected()){
				UIUtility.setSelected(false, mNormalRecordBtn,mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			}else{
				UIUtility.setSelected(false, mAllRecordBtn,mNormalRecordBtn,mMotionRecordBtn);
				switchCheckBox(mAlarmRecordBtn);
			}
			break;
		case R.id.motion_checkbox:
			if(mMotionRecordBtn.isSelected()){
				UIUtility.setSelected(false, mNormalRecordBtn,mAlarmRecordBtn,mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			}else{
				UIUtility.setSelected(false, mAllRecordBtn,mNormalRecordBtn,mAlarmRecordBtn);
				switchCheckBox(mMotionRecordBtn);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns true when the locale's language code ends with "zh".
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
	/**
	 * Flips the view's selected state.
	 */
	private void switchCheckBox(View view){
		boolean selected = view.isSelected();
		UIUtility.setSelected(!selected, view);
	}

	/**
	 * Handles row taps. Fast repeat taps and header rows are ignored. Channel rows are validated,
	 * then toggled in multi mode or returned in single mode. Parent rows expand or collapse, and
	 * any other expanded top-level parent is then collapsed.
	 */
	class DevcieItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (UIUtility.isFastDoubleClick()) {
				return;
			}
			mCurrentElement = mShowList.get(position);
			if (mCurrentElement.getId() == TITLE) {
				return;
			}
			// The expanded parent is found before the tapped row changes, so the code below can
			// collapse it afterwards.
			ListElement preElement = null;
			for (final ListElement element : mParentList) {
				if (element.isExpanded()) {
					preElement = element;
					break;
				}
			}
			if (!mCurrentElement.isMhasChild()) {
				if(!mController.validEndTime(mSource)){
					return;
				}

				if (mType != null && mType.equals(TYPE_MULTI)) {

					upDateChannelState(mCurrentElement);
					return;
				}

				// In single mode, a channel already open in the caller is refused with an
				// informational dialog. The emap wording is used when the type or the source is
				// emap.
				for (final int kk : mOpendList) {
					if (kk == mCurrentElement.getId()) {
						int resId = R.string.preview_chn_already_open;
						if ((mType != null && mType.equals("emap")) || SOURCE_EMAP.equals(mSource)) {
							resId = R.string.emap_chn_already_bind;
						}
						CmobDialog hintDialog = new CmobDialog(DeviceListPlaybackActivity.this,
								new OnOkClickListener() {

									@Override
									public void OnOkClicked() {
									}

									@Override
									public void OnCancelClicked() {
									}
								});
						hintDialog.show();
						hintDialog.setContent(resId);

						hintDialog.setTitle(R.string.common_msg_title);
						hintDialog.setDialogWithOnlyOkBtn();
						hintDialog.setTitleIconVisible(false);
						return;
					}
				}

				// A preview channel is refused without a message if any of its zero channels is
				// already open.
				if (mCurrentElement.previewNum != -1) {
					int channelId = mCurrentElement.getId();
					List<Channel> channels = ChannelManager.instance().getZeroChannelsByCid(channelId);
					for (Channel channel : channels) {
						if (mOpendList.contains(channel.getId())) {
							return;
						}
					}
				}
				// Live and emap return only the channel identity with RESULT_OK.
				if (SOURCE_LIVE.equals(mSource) || SOURCE_EMAP.equals(mSource)) {
					final Intent data = new Intent();

					data.putExtra("channelId", mCurrentElement.getId());

					data.putExtra("channelNum", mCurrentElement.getNum());

					data.putExtra("channelName", mCurrentElement.getName());

					data.putExtra("deviceName", mCurrentElement.getParentName());

					setResult(RESULT_OK, data);

					clear();

					finish();
					return;
				}
				// Playback and picture return the channel id, record type and time range. Any
				// other source falls through and the tap does nothing.
				if (SOURCE_PLAYBACK.equals(mSource) || SOURCE_PLAYPITCURE.equals(mSource)) {	
					boolean isPicture = false;
					if(SOURCE_PLAYPITCURE.equals(mSource)){
						isPicture = true;
					}
					Intent i = new Intent();

					i.putExtra("picture", isPicture);

					i.putExtra("channelId", mCurrentElement.getId());

					i.putExtra("playbackType", getRecordFileType());

					i.putExtra("startTime", mController.getStartTime());

					i.putExtra("endTime", mController.getEndTime());

					setResult(RESULT_OK, i);

					clear();

					finish();
					return;
				}

			} else {
				// Collapsing removes the rows after the tapped one up to the first row at the same
				// or a shallower level.
				if (mCurrentElement.isExpanded()) {
					mCurrentElement.setExpanded(false);
					final ArrayList<ListElement> temp = new ArrayList<ListElement>();
					for (int i = position + 1; i < mShowList.size(); i++) {
						if (mCurrentElement.getLevel() >= mShowList.get(i)
								.getLevel()) {
							break;
						}
						temp.add(mShowList.get(i));
					}
					mShowList.removeAll(temp);
					mAdapter.notifyDataSetChanged();
				} else {
					mCurrentElement.setExpanded(true);
					// The loop below stops at index 1. Index 0 is always a header row (favorites
					// or remote devices), which is never a child.
					int nextLevel = mCurrentElement.getLevel() + 1;
					// walking backwards and inserting right after the parent keeps the children in list order
					for (int i = mAllList.size() - 1; i > 0; i--) {
						int isFav = mCurrentElement.getIsFavorite();
						if (mCurrentElement.getId() == mAllList.get(i)
								.getParent()
								&& mAllList.get(i).getIsFavorite() == isFav) {
							// Children get the next level and start collapsed, so a later collapse
							// can find where this subtree ends.
							mAllList.get(i).setLevel(nextLevel);
							mAllList.get(i).setExpanded(false);
							mShowList.add(position + 1, mAllList.get(i));
						}
					}
				}
				// The previously expanded parent is collapsed only when both rows are top-level
				// and different, so at most one top-level parent stays open.
				if (preElement != null && preElement.isExpanded()
						&& !preElement.isMhasParent()
						&& !mCurrentElement.isMhasParent()
						&& preElement != mCurrentElement) {
					preElement.setExpanded(false);
					int index = mShowList.indexOf(preElement);
					final ArrayList<ListElement> pre = new ArrayList<ListElement>();
					for (int i = index + 1; i < mShowList.size(); i++) {
						if (preElement.getLevel() >= mShowList.get(i).getLevel()) {
							break;
						}
						pre.add(mShowList.get(i));
					}
					mShowList.removeAll(pre);
				}

				// Scrolls so the tapped parent stays in view after rows were inserted or removed
				// above it.
				for (ListElement element : mShowList) {
					if (mCurrentElement == element) {
						mListView.setSelection(mShowList.indexOf(element));
						break;
					}
				}

				mAdapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Binds one row to its check icon, so a tap on the icon toggles that row without going through
	 * the row-click handler.
	 */
	class CBoxClickListener implements OnClickListener {
		private ListElement listElement;

		public CBoxClickListener(ListElement listElement) {
			this.listElement = listElement;
		}

		@Override
		public void onClick(View v) {
			upDateChannelState(listElement);
		}
	}

	/**
	 * Caches the row's child views in the view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView maginIcon;
		ImageView leftIcon;
		TextView title;
		ImageView checkIcon;
		TextView titleEx;
		View line;
	}

	/**
	 * Draws mShowList rows in three styles: section headers, parent rows with an expand arrow, and
	 * channel rows with a three-state checkbox.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mCollapseIcon = R.drawable.cameralist_rightopen_select;
		private int mExpandIcon = R.drawable.cameralist_downopen_select;
		private int mChannelIcon = R.drawable.cameralist_camera1_select;

		private int mSelectedIcon = R.drawable.cameralist_body_check_h;
		private int mHalfSelectedIcon = R.drawable.cameralist_body_checkhalf_n;
		private int mUnSelectedIcon = R.drawable.cameralist_body_check_n;

		public MyAdapter(final Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// mShowList is null after clear(), and zero rows are reported then.
			return (mShowList == null) ? 0 : mShowList.size();
		}

		@Override
		public Object getItem(final int position) {
			// Items are not served through the adapter; the click handler reads mShowList by
			// position.
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			final ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.device_item, null);
				holder = new ViewHolder();
				holder.maginIcon = (ImageView) view
						.findViewById(R.id.device_magin);
				holder.leftIcon = (ImageView) view
						.findViewById(R.id.device_icon);
				holder.title = (TextView) view
						.findViewById(R.id.device_item_desc);
				holder.checkIcon = (ImageView) view
						.findViewById(R.id.device_arrow);
				holder.titleEx = (TextView) view
						.findViewById(R.id.device_item_desc_ex);
				holder.line = view.findViewById(R.id.line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ListElement l = mShowList.get(position);
			holder.title.setText(l.getName());
			// A new listener is made on every bind, so a recycled view acts on its current row and
			// not on the one it showed before.
			mCBoxClickListener = new CBoxClickListener(l);
			holder.checkIcon.setOnClickListener(mCBoxClickListener);

			// Every attribute is reset on each bind, because a recycled view may have been a
			// different kind of row.
			holder.maginIcon.setVisibility(View.GONE);
			holder.leftIcon.setVisibility(View.VISIBLE);
			holder.leftIcon.setPadding(0,
					holder.leftIcon.getPaddingTop(), 0,
					holder.leftIcon.getPaddingBottom());

			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.title.setTextColor(getResources().getColorStateList(
					R.color.camerlist_text_selector));
			holder.titleEx.setVisibility(View.GONE);
			getResources().getDimensionPixelOffset(
					R.dimen.device_item_top_padding);
			getResources().getDimensionPixelOffset(
					R.dimen.device_item_left_padding);
			// The divider is hidden under the last row.
			if ((position == getCount() - 1)) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}

			if (l.getId() == TITLE) {
				holder.leftIcon.setVisibility(View.GONE);
				holder.title.setText(l.getName());
				holder.title.setTextColor(-1);
				holder.title.setTextSize(14);
				holder.checkIcon.setVisibility(View.GONE);
				view.setBackgroundResource(R.color.transparent);
			} else {
				holder.title.setTextSize(18);
				// Parent rows have no checkbox; the arrow icon shows whether they are expanded.
				if (!l.isMhasParent()) {
					holder.checkIcon.setVisibility(View.GONE);
					if (!l.isExpanded()) {
						holder.leftIcon
								.setBackgroundResource(mCollapseIcon);
					} else {
						holder.leftIcon.setBackgroundResource(mExpandIcon);
					}

				} else {
						// Channel rows show a checkbox only in multi mode.
						if (mType != null && mType.equals(TYPE_MULTI)) {
							holder.checkIcon.setVisibility(View.VISIBLE);
						}else{
							holder.checkIcon.setVisibility(View.GONE);
						}
						holder.maginIcon.setVisibility(View.INVISIBLE);
						holder.leftIcon.setVisibility(View.GONE);
						holder.leftIcon
								.setBackgroundResource(mChannelIcon);
						// Favorite channel rows also show the name of the owning device, looked up
						// by channel id.
						if (l.getIsFavorite() == 1) {
							final Device device = DeviceManager.instance()
									.getDeviceByChannelID(l.getId());
							if (device != null) {
								holder.titleEx.setVisibility(View.VISIBLE);
								holder.titleEx.setText(device.getDeviceName());
							}
						}
				}

				// The checkbox icon follows the stored state; unknown states are drawn as
				// unselected.
				SELECT_STATE selectState = l.getSelectState();
				switch (selectState) {
				case NO_SELECTED:
					holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
					break;
				case HALF_SELECTED:
					holder.checkIcon.setBackgroundResource(mHalfSelectedIcon);
					break;
				case ALL_SELECTED:
					holder.checkIcon.setBackgroundResource(mSelectedIcon);
					break;
				default:
					holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
					break;
				}
			}
			return view;
		}
	}

	@Override
	public void onTimePickerConform(Date selectedDate) {
	    if(mTimePickerPopupWindow == null || mTimePickerPopupWindow.getContentView() == null){
            return;
        }
	    // Tag 1, set by onShowStartTimepicker, selects the start time, and anything else selects
	    // the end. mSource is passed so the controller can check the time for this source.
	    if((Integer)mTimePickerPopupWindow.getContentView().getTag() == 1){
	        mController.selectStartTime(selectedDate, mSource);
        }else{
            mController.selectEndTime(selectedDate, mSource);
        }
        
	}
	
    @Override
    public void onCalendarConform(Date selectedDate) {
        if(mCalendarPopupWindow == null || mCalendarPopupWindow.getContentView() == null){
            return;
        }
        // Uses the same tag rule with the calendar: 1 sets the start date and anything else sets
        // the end date.
        if((Integer)mCalendarPopupWindow.getContentView().getTag() == 1){
            mController.selectStartDate(selectedDate);
        }else{
            mController.selectEndDate(selectedDate);
        }
    }
}
