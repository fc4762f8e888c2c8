/*
 * Plays recorded video from devices in the windows of the inherited play window. addChannel finds
 * a channel and its device, then starts a record query task for one window. The task is kept in a
 * map under mTaskLock until a result callback, closeWindow or cleanQueryTask removes it. A
 * successful result becomes a PlaybackWinCell, stored as the window's "winCell" flag, and
 * addCamera starts a DirectPBCamera spanning the first file's start to the last file's end. Play,
 * pause, resume and seek use asynchronous player calls for TYPE_PLAYBACK and blocking calls with
 * reported results otherwise; window events are forwarded to the PlaybackCallback.
 */
package com.mm.android.direct.playback;

import android.annotation.SuppressLint;
import android.content.Context;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.widget.timebar.DateSeekBar;
import com.mm.buss.login.LoginModule;
import com.mm.buss.queryrecord.QueryRecordFileByTypeTask;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PlaybackManager extends PlayWindowControl
		implements QueryRecordFileTask.OnQueryRecordResultListener,
		QueryRecordFileByTypeTask.OnQueryRecordResultByTypeListener, CutDownloadProgress.IAddCameraSync,
		CutDownloadProgress.IAddQueryTaskSync {
	public static final int RECORD_FILE_TYPE_NORMAL = 0;
	public static final int RECORD_FILE_TYPE_ALARM = 1;
	public static final int RECORD_FILE_TYPE_MOTION = 2;
	public static final int RECORD_FILE_TYPE_ALL = -1;
	/**
	 * Source types for setType. TYPE_PLAYBACK selects the asynchronous player calls; any other
	 * value selects the blocking calls, whose results go to onPlayerResult.
	 */
	public static final int TYPE_PLAYBACK = 0;
	public static final int TYPE_FILEPLAY = 1;

	/**
	 * Upper bound when doubling the speed. The lower bound of 0.125 is written inline in setSpeed
	 * and setSpeedEX.
	 */
	private static final float MAX_SPEED = 8;
	private PlaybackCallback mCallback;
	/**
	 * While true, Control_Open and the start of a window move are not passed to the callback.
	 */
	private boolean mIsPushEvent = false;
	/**
	 * Set true when the device list is requested, so repeated Open taps are ignored until
	 * setShowDevList(false) is called.
	 */
	private boolean mIsShowDeviceList = false;
	private boolean mIsFishMode = false;
	private int mSourceType = TYPE_PLAYBACK;
	public static int mQueryCount = 0;

	/**
	 * Queued camera additions; onAddCameraSync consumes them from the head, one per notification.
	 */
	private List<PlaybackCameras> mPlaybackCameras = new ArrayList<PlaybackCameras>();
	/**
	 * Static, so the queue is shared by every instance; closeAll empties it, and then no queued
	 * opens are started.
	 */
	public static List<PlaybackQuerys> mPlaybackQuerys = new ArrayList<PlaybackQuerys>();
	/**
	 * Maps a window index to its pending record query. Read and written only while holding
	 * mTaskLock.
	 */
	private Map<Integer, QueryRecordFileByTypeTask> mQueryRecordTaskMap = new HashMap<Integer, QueryRecordFileByTypeTask>();
	/**
	 * A zero-length array used only as a lock object for mQueryRecordTaskMap.
	 */
	private byte[] mTaskLock = new byte[0];
	private Context mContext;

	public PlaybackManager(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Leaves mContext null, and addChannel passes mContext to the DAO lookups for IDs of 1000000
	 * and above.
	 */
	public PlaybackManager() {
	}

	// 默认为回放
	public void setType(int type) {
		// Read by play, pause, resume and both seek methods each time they run, so a change takes
		// effect on the next call.
		mSourceType = type;
	}

	@Override
	public void unInit() {
		// Queries are cancelled and windows closed while mCallback is still set, so the close
		// notifications from closeAll still reach the listener before it is dropped.
		cleanQueryTask();
		closeAll();
		mCallback = null;
		super.unInit();
	}

	// 设置回调
	public void setCallBack(PlaybackCallback callback) {
		// The same callback is kept both in the base class and here as the playback-specific type.
		super.setCallBack(callback);
		this.mCallback = callback;
	}

	// 设置设备列表是否已弹出
	public void setShowDevList(boolean show) {
		mIsShowDeviceList = show;
	}

	public void setIsFishMode(boolean isFishMode) {
		this.mIsFishMode = isFishMode;
	}

	public boolean isFishMode() {
		return mIsFishMode;
	}

	public boolean isQueryRecord(int index) {
		// True from the moment addChannel stores the task until a result callback, closeWindow or
		// cleanQueryTask removes it.
		synchronized (mTaskLock) {
			if (mQueryRecordTaskMap.containsKey(index)) {
				return true;
			} else {
				return false;
			}
		}
	}

	public void cleanQueryTask() {
		synchronized (mTaskLock) {
			Iterator<Map.Entry<Integer, QueryRecordFileByTypeTask>> iterator = mQueryRecordTaskMap
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, QueryRecordFileByTypeTask> entry = iterator
						.next();
				// Each pending task is cancelled with interruption allowed, then the whole map is
				// emptied at once rather than entry by entry.
				entry.getValue().cancel(true);
			}
			mQueryRecordTaskMap.clear();
		}
	}

	// 新增
	public void addChannel(int winIndex, int channelId, NET_TIME startTime,
			NET_TIME endTime, final int recordType, final boolean queryType) {
		LogHelper.d("playback",
				"time:" + startTime.toString() + "," + endTime.toString(), null);

		// 通道ID大于等于1000000时从数据库中查找通道和设备
		Channel channel = null;
		Device device = null;
		// IDs of 1000000 and above are offset database IDs: 1000005 loads channel entity 5 from
		// the "default" DAO, then its device by serial number. Smaller IDs come from the in-memory
		// managers.
		if (channelId >= 1000000) {
			ChannelDao channelDao = ChannelDao.getInstance(mContext,
					"default");
			ChannelEntity channelEntity = channelDao.getChannelEntityById(channelId - 1000000);
			if (channelEntity != null) {
				channel = channelEntity.toChannel();

				DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
				DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
				if (deviceEntity != null) {
					device = deviceEntity.toDevice();
				}
			}
		} else {
			channel = ChannelManager.instance().getChannelByID(channelId);
			device = DeviceManager.instance().getDeviceByChannelID(channelId);

		}

		// A missing channel or a missing device both report error 20001 for the window, and no
		// query is started in either case. The listeners are set first so that a failed channel
		// of a multi-open hands on to the next one.
		CutDownloadProgress.setAddCameraSyncListener(this);
		CutDownloadProgress.setAddQueryTaskSyncListener(this);
		if (channel == null || device == null) {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(winIndex, 20001);
			}
		} else {
			// The task is mapped before execute, so isQueryRecord and getOpenedChannels see the
			// window as busy at once. put replaces any task already mapped to that window.
			QueryRecordFileByTypeTask task = new QueryRecordFileByTypeTask(
					winIndex, device, channel, startTime, endTime, recordType,
					this, queryType);
			synchronized (mTaskLock) {
				mQueryRecordTaskMap.put(winIndex, task);
			}
			task.execute();
		}
	}

	public void addCamera(int winIndex, Device device, int channel,
			NET_TIME start_time, NET_TIME stop_time, int stream) {
		// Without a play window the open is reported as result -1 with operation code 0, and
		// nothing is started.
		if (mPlayWindow == null) {
			if (mCallback != null)
				mCallback.onPlayerResult(winIndex, -1, 0);
		} else {
			LoginParam param = LoginModule.instance().getLoginParam(device);
			DirectPBCamera camera = new DirectPBCamera();
			camera.loginParam = param;
			camera.channel = channel;
			camera.streamType = stream;
			// Start and end are converted to seconds and become the camera's playable range.
			camera.beginTime = TimeUtils.NetTimeToSecode(start_time);
			camera.endTime = TimeUtils.NetTimeToSecode(stop_time);
			mPlayWindow.addCamera(winIndex, camera);
			play(winIndex);
		}
	}

	// 播放或暂停
	public void switchPlayOrPaus(int winIndex) {
		if (mPlayWindow != null) {

			if (mPlayWindow.getCamera(winIndex) != null) {
				int state = mPlayWindow.getPlayerStatus(winIndex);
				boolean isFramePlay = false;
				int playStatus = 1;
				// The flag is absent (null) until playOneFrame has run once for this window, so it
				// is checked before the unboxing cast.
				if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
					isFramePlay = (Boolean) mPlayWindow.getFlag(winIndex,
							"framePlay");
				}
				if (isFramePlay) {
					stopPlayOneFrame(winIndex);
					playStatus = 0;
					// After leaving frame mode, a window in status 1 is also started, with audio
					// when sound is on.
					if (state == 1) {
						play(winIndex);
						if (mIsSoundOn) {
							mPlayWindow.playAudio(winIndex);
						}
					}

				} else if (state == 0) {
					pause(winIndex);
					playStatus = 2;
				} else if (state == 2) {
					resume(winIndex);
					playStatus = 0;
				} else if (state == 1) {
					play(winIndex);
					if (mIsSoundOn) {
						mPlayWindow.playAudio(winIndex);
					}
					playStatus = 0;
				}

				if (mCallback != null) {
					mCallback.onPlayStatusChanged(winIndex, playStatus);
				}
			}
		}
	}

	// 帧播放
	public void playOneFrame(int winIndex) {
		if (mPlayWindow != null && mPlayWindow.isCameraExist(winIndex)) {
			// Stepping is refused in player status 1. The "framePlay" flag makes later toggle,
			// speed and seek calls restore continuous frames first.
			if (mPlayWindow.getPlayerStatus(winIndex) != 1) {
				mPlayWindow.playNextFrame(winIndex);
				mPlayWindow.addFlag(winIndex, "framePlay", true);
				// Speed value 1 resets the speed icon, since stepping ignores the current speed.
				upDateSpeedIcon(winIndex, 2, 1.0f);
				if (mCallback != null) {
					mCallback.onPlayStatusChanged(winIndex, 2);
				}
			}
		}
	}

	// 启动正常播放
	private void stopPlayOneFrame(int winIndex) {
		// Has no effect unless the flag is true. It uses mPlayWindow without a null check; every
		// caller checks it first.
		if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
			boolean isFramePlay = (Boolean) mPlayWindow.getFlag(winIndex,
					"framePlay");
			if (isFramePlay) {
				mPlayWindow.playContinuousFrame(winIndex);
				mPlayWindow.addFlag(winIndex, "framePlay", false);
			}
		}
	}

	// 鱼眼
	public void onFishEyeClick(int index) {
		if (mPlayWindow == null) {
			return;
		}
		// Only a window with a playing stream can toggle. Entering needs enableFishEye to succeed;
		// it then resets zoom, disables e-zoom and maximizes the window. Leaving reverses these
		// steps.
		if (mPlayWindow.isStreamPlayed(index)) {
			if (mIsFishMode) {
				mPlayWindow.disableFishEye(index);
				mPlayWindow.enableEZoom(index);
				mPlayWindow.resumeWindow(index);
				mIsFishMode = false;
			} else {
				boolean isFishRet = mPlayWindow.enableFishEye(index);
				if (isFishRet) {
					mPlayWindow.setIdentity(index);
					mPlayWindow.disableEZoom(index);
					mPlayWindow.maximizeWindow(index);
					mIsFishMode = true;
				}
			}
			if (mCallback != null) {
				// Called even when enabling failed, and then it passes false, so the button still
				// matches the mode.
				mCallback.notifyFishBtn(mIsFishMode);
			}
		}
	}

	// 退出鱼眼
	public void exitFishMode(boolean isResume) {
		// Acts on the currently selected window. isResume false skips resumeWindow, as closeAll
		// does just before the base class closes everything.
		int index = mPlayWindow.getSelectedWindowIndex();
		if (mIsFishMode) {
			mPlayWindow.disableFishEye(index);
			mPlayWindow.enableEZoom(index);
			if (isResume) {
				mPlayWindow.resumeWindow(index);
			}
			mIsFishMode = false;
			if (mCallback != null) {
				mCallback.notifyFishBtn(mIsFishMode);
			}
		}
	}

	// 快放或慢进
	public void setSpeed(int winIndex, boolean type1or2, String toolbarName) {
		if (mPlayWindow != null && mPlayWindow.isCameraExist(winIndex)) {
			stopPlayOneFrame(winIndex);
			if (mPlayWindow.isStreamPlayed(winIndex)
					&& mPlayWindow.getPlayerStatus(winIndex) != 1) {
				float value = mPlayWindow.getPlaySpeed(winIndex);
				if (type1or2) {
					// Doubling stops at MAX_SPEED: 4 goes to 8, and 8 stays 8. Halving stops at
					// 0.125: 0.25 goes to 0.125, and 0.125 stays 0.125.
					value = (value * 2 <= MAX_SPEED) ? (value * 2) : value;
				} else {
					value = (value / 2 >= 0.125f) ? (value / 2)
							: value;
				}
				mPlayWindow.setPlaySpeed(winIndex, value);

				String facePrefix = "";
				// The label shows the speed as a fraction below 1 and a multiple above 1: 0.25
				// gives 1/(0.25) = 4, so "1/4X "; 2 gives "2X "; 1 gives no prefix.
				if ((1 / value) > 1) {
					facePrefix = "1/" + (int) (1 / value) + "X ";
				} else if (value > 1) {
					facePrefix = (int) value + "X ";
				}
				mPlayWindow.setToolbarText(winIndex, facePrefix + toolbarName);
				upDateSpeedIcon(winIndex, 2, value);
				if (mCallback != null) {
					mCallback.onPlayStatusChanged(winIndex, 0);
				}
				// Status 0 is reported first; a paused window (status 2) is then resumed so the
				// new speed is seen playing.
				if (mPlayWindow.getPlayerStatus(winIndex) == 2) {
					resume(winIndex);
				}
			}
		}
	}

	// 快放或慢进，超出范围时恢复为正常速度
	public void setSpeedEX(int winIndex, boolean type1or2, String toolbarName) {
		if (mPlayWindow != null && mPlayWindow.isCameraExist(winIndex)) {
			stopPlayOneFrame(winIndex);
			if (mPlayWindow.isStreamPlayed(winIndex)
					&& mPlayWindow.getPlayerStatus(winIndex) != 1) {
				float value = mPlayWindow.getPlaySpeed(winIndex);
				if (type1or2) {
					// Unlike setSpeed, a step beyond the range resets the speed to 1: faster from
					// 8 gives 1, and slower from 0.125 gives 1.
					value = (value * 2 <= MAX_SPEED) ? (value * 2) : 1;
				} else {
					value = (value / 2 >= 0.125f) ? (value / 2)
							: 1;
				}
				String facePrefix = "";
				if ((1 / value) > 1) {
					facePrefix = "1/" + (int) (1 / value) + "X ";
				} else if (value > 1) {
					facePrefix = (int) value + "X ";
				}
				mPlayWindow.setToolbarText(winIndex, facePrefix + toolbarName);
				mPlayWindow.setPlaySpeed(winIndex, value);
				upDateSpeedIcon(winIndex, 2, value);
				if (mCallback != null) {
					mCallback.onPlayStatusChanged(winIndex, 0);
				}
				if (mPlayWindow.getPlayerStatus(winIndex) == 2) {
					resume(winIndex);
				}
			}
		}
	}

	/**
	 * Sets the visibility of image slot index to 0 and then chooses by speed. Speed 1 sets
	 * visibility 8 instead of an image, each listed speed registers its drawable under a string
	 * key and shows it, and any other value keeps the previous image. Exact float comparison works
	 * because speeds are only ever 1 doubled or halved.
	 */
	public void upDateSpeedIcon(int winIndex, int index, float value) {
		mPlayWindow.setToolbarImageVisible(winIndex, index,
				0);
		if (value == 1) {
			mPlayWindow.setToolbarImageVisible(winIndex, index,
					8);
		} else if (value == 0.5f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_2x_h",
					R.drawable.playback_1_2x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_2x_h");
		} else if (value == 0.25f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_4x_h",
					R.drawable.playback_1_4x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_4x_h");
		} else if (value == 0.125f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_1_8x_h",
					R.drawable.playback_1_8x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_1_8x_h");
		} else if (value == 2.0f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_2x_h",
					R.drawable.playback_2x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_2x_h");
		} else if (value == 4.0f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_4x_h",
					R.drawable.playback_4x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_4x_h");
		} else if (value == 8.0f) {
			mPlayWindow.setToolbarImage("R.drawable.playback_8x_h",
					R.drawable.playback_8x_h);
			mPlayWindow.showToolbarImage(winIndex, index, "R.drawable.playback_8x_h");
		}
	}

	// 跳转
	public void seek(int winIndex, long value) {
		if (mPlayWindow != null && mPlayWindow.getCamera(winIndex) != null) {
			stopPlayOneFrame(winIndex);
			int state = mPlayWindow.getPlayerStatus(winIndex);

			// Status is read before play runs, so the later status 2 check uses the original
			// state. In status 1, playback is started; the seek follows only for TYPE_PLAYBACK, so
			// file play just starts.
			if (state == 1) {
				play(winIndex);
				if (mIsSoundOn) {
					mPlayWindow.playAudio(winIndex);
				}
				if (mSourceType == TYPE_PLAYBACK) {
					Time time = new Time(value);
					seek(winIndex, time);
				}
			} else {
				Time time = new Time(value);
				seek(winIndex, time);
			}

			if (state == 2) {
				resume(winIndex);
			}

			if (mCallback != null) {
				mCallback.onPlayStatusChanged(winIndex, 0);
			}

		}
	}

	/**
	 * Clamps a target time in seconds to the recorded ranges, using the list order. With files
	 * 100–200 and 300–400: 50 gives 100, 250 gives the next start 300, 350 stays 350, and 450
	 * gives -1. -1 also means there is no cell or no files.
	 */
	public long getSeekTime(long value, PlaybackWinCell cell) {
		if (cell == null) {
			return -1;
		}

		List<NET_RECORDFILE_INFO> files = cell.getRecordfiles();

		if (files == null || files.size() == 0) {
			return -1;
		}

		if (value < TimeUtils.NetTimeToSecode(files.get(0).starttime)) {
			return TimeUtils.NetTimeToSecode(files.get(0).starttime);
		}

		if (value > TimeUtils.NetTimeToSecode(files.get(files.size() - 1).endtime)) {
			return -1;
		}

		for (int i = 0; i < files.size(); i++) {
			NET_RECORDFILE_INFO info = files.get(i);
			if (value >= TimeUtils.NetTimeToSecode(info.starttime)
					&& value <= TimeUtils.NetTimeToSecode(info.endtime)) {
				return value;
			} else if (i < files.size() - 1) {
				NET_RECORDFILE_INFO info1 = files.get(i + 1);
				if (value > TimeUtils.NetTimeToSecode(info.endtime)
						&& value < TimeUtils.NetTimeToSecode(info1.starttime)) {
					return TimeUtils.NetTimeToSecode(info1.starttime);
				}
			}
		}
		return -1;
	}

	// 获得已经打开的通道号
	// 提供给打开新通道时判断
	public ArrayList<Integer> getOpenedChannels() {
		ArrayList<Integer> channels = new ArrayList<Integer>();

		// Only windows 0 to 3 are checked. Channels still being queried are added after them, so
		// one ID can appear twice.
		for (int i = 0; i < 4; i++) {
			if (mPlayWindow.getCamera(i) != null) {
				Channel channel = getChannelByWindowIndex(i);
				if (channel != null) {
					int channelId = channel.getId();
					channels.add(channelId);
				}
			}
		}
		
		// 获得正在查询录像文件的通道号
		synchronized (mTaskLock) {
			Iterator<Map.Entry<Integer, QueryRecordFileByTypeTask>> iterator = mQueryRecordTaskMap
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Integer, QueryRecordFileByTypeTask> entry = iterator
						.next();
				int channelId = entry.getValue().mChannel.getId();
				channels.add(channelId);
			}
		}

		return channels;
	}

	/**
	 * Playback mode gives no direct result. Otherwise the result is reported with operation code
	 * 0; pause, resume and seek use 2, 3 and 4.
	 */
	private void play(int winIndex) {

		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.playAsync(winIndex);
		} else {
			int result = mPlayWindow.play(winIndex);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, result,
						0);
			}
		}
	}

	public void pause(int winIndex) {

		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.pauseAsync(winIndex);
		} else {
			int result = mPlayWindow.pause(winIndex);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, result,
						2);
			}
		}
	}

	private void resume(int winIndex) {

		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.resumeAsync(winIndex);
		} else {
			int result = mPlayWindow.resume(winIndex);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, result,
						3);
			}
		}
	}

	private void seek(int winIndex, Time time) {

		if (mSourceType == TYPE_PLAYBACK) {
			mPlayWindow.seekAsync(winIndex, time);
		} else {
			int result = mPlayWindow.seek(winIndex, time);
			if (mCallback != null) {
				mCallback.onPlayerResult(winIndex, result,
						4);
			}
		}
	}

	// 关闭窗口
	@Override
	public void closeWindow(int winIndex, String toolbarDefaultText) {
		// The pending query is cancelled and unmapped before closing, so isQueryRecord is false
		// for this window from here on. Afterwards the speed icon, time bar and status (1) are
		// reset.
		synchronized (mTaskLock) {
			if (mQueryRecordTaskMap.containsKey(winIndex)) {
				mQueryRecordTaskMap.get(winIndex).cancel(true);
				mQueryRecordTaskMap.remove(winIndex);
			}
		}
		super.closeWindow(winIndex, toolbarDefaultText);
		upDateSpeedIcon(winIndex, 2, 1.0f);
		if (mCallback != null) {
			mCallback.onClearTimeBar(winIndex);
			mCallback.onPlayStatusChanged(winIndex, 1);
		}
	}

	@Override
	public void closeAll() {
		cleanQueryTask();
		// Clearing the shared queue means later sync notifications find it empty and unregister
		// the query listener.
		mPlaybackQuerys.clear();
		if (mIsFishMode) {
			exitFishMode(false);
		}
		super.closeAll();

		// Speed icons are reset only for the current page's cells: page 1 with 4 cells per page
		// resets windows 4 to 7.
		int start = mPlayWindow.getCurrentPage()
				* mPlayWindow.getPageCellNumber();
		int end = start + mPlayWindow.getPageCellNumber();
		for (int i = start; i < end; i++) {
			upDateSpeedIcon(i, 2, 1.0f);
		}

		if (mCallback != null) {
			mCallback.onClearTimeBar(-1);
			// Window index -1 tells the callback that the change applies to every window.
			mCallback.onPlayStatusChanged(-1, 1);
		}
	}

	@Override
	public void onControlClick(int winIndex, IWindowListener.ControlType type) {
		if (type == IWindowListener.ControlType.Control_Open) {
			if (!mIsPushEvent && !mIsShowDeviceList) {
				mIsShowDeviceList = true;
				if (mCallback != null) {
					mCallback.onOpenDeviceList(winIndex);
				}
			}
		} else if (type == IWindowListener.ControlType.Control_Reflash) {
			if (mCallback != null) {
				mCallback.onReflash(winIndex);
			}
		} else if (type == IWindowListener.ControlType.Control_Replay) {
			switchPlayOrPaus(winIndex);
		}
	}

	@Override
	public void onEZooming(int winIndex, float scale) {
		super.onEZooming(winIndex, scale);
		if (mPlayWindow != null) {
			// Toolbar button 0 flashes while the window is zoomed past 1 and stops at 1 or below.
			if (scale <= 1f) {
				mPlayWindow.stopToolbarBtnFlash(winIndex,
						0, IWindowComponent.FlashMode.Normal);
			} else {
				mPlayWindow.startToolbarBtnFlash(winIndex,
						0, IWindowComponent.FlashMode.Normal);
			}
		}
	}

	@Override
	public void onMoveWindowBegin(int winIndex) {
		super.onMoveWindowBegin(winIndex);
		// Forwarded only outside fish mode and only for a window that has a camera or a pending
		// query, so empty windows are not dragged through the callback.
		if (!mIsFishMode && !mIsPushEvent
				&& (mPlayWindow.getCamera(winIndex) != null || isQueryRecord(winIndex))) {
			if (mCallback != null) {
				mCallback.onMoveWindowBegin(winIndex);
			}
		}
	}

	@Override
	public void onMovingWindow(int winIndex, float x, float y) {
		super.onMovingWindow(winIndex, x, y);
		if (mCallback != null) {
			mCallback.onMovingWindow(winIndex, x, y);
		}
	}

	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		super.onMoveWindowEnd(winIndex, x, y);
		// The result of the first super call is discarded. Empty windows return the base class
		// result; windows in use return the callback's result when one is set.
		if (mPlayWindow.getCamera(winIndex) == null && !isQueryRecord(winIndex)) {
			return super.onMoveWindowEnd(winIndex, x, y);
		} else {
			if (mCallback != null) {
				return mCallback.onMoveWindowEnd(winIndex, x, y);
			} else {
				return super.onMoveWindowEnd(winIndex, x, y);
			}
		}
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		super.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		if (mCallback != null) {
			mCallback.onSelectWinIndexChange(newWinIndex, oldWinIndex);
		}
	}

	@Override
	public void onWindowSelected(int nWinIndex) {
		super.onWindowSelected(nWinIndex);
		if (mCallback != null) {
			mCallback.onWindowSelected(nWinIndex);
		}
	}

	@Override
	public void onPlayFinished(int winIndex) {
		super.onPlayFinished(winIndex);
		if (mCallback != null) {
			mCallback.onPlayFinished(winIndex);
		}
	}

	@Override
	public void onPlayerTime(int winIndex, Time time) {
		super.onPlayerTime(winIndex, time);
		if (mCallback != null) {
			mCallback.onPlayerTime(winIndex, time);
		}
	}

	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) {
		// A double-click on a zoomed window only resets the zoom and returns true. Otherwise a
		// double-click of type 1 leaves fish mode, any snapshot in another window stops, and false
		// is returned.
		if (mPlayWindow.getScale(nWinIndex) > 1.0f) {
			mPlayWindow.setIdentity(nWinIndex);
			mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
			return true;
		}
		if (nType == 1 && mIsFishMode) {
			exitFishMode(false);
		}
		if (mCurrentSnapshot != nWinIndex) {
			stopSnapShoting();
		}
		return false;
	}

	@Override
	public void onQueryRecordResult(int result, int windowIndex,
			Device loginDevice, int channel, int channelNum,
			List<NET_RECORDFILE_INFO> recorsFiles, int playbackType) {
		// Failure covers a nonzero result, a null list and an empty list; each is reported with
		// the raw result code.
		if (result == 0 && recorsFiles != null && recorsFiles.size() > 0) {
			NET_TIME start_time = recorsFiles.get(0).starttime;
			NET_TIME stop_time = recorsFiles.get(recorsFiles.size() - 1).endtime;

			Date sDate = TimeUtils.NetTimeToData(start_time);
			Date edDate = TimeUtils.NetTimeToData(stop_time);

			PlaybackWinCell cell = new PlaybackWinCell();
			cell.setStartDate(TimeUtils.NetTimeToDataEX(start_time));
			cell.setRecordfiles(recorsFiles);

			// The offset in seconds between the two conversions of the first file's start time
			// becomes the cell's starting position.
			float currenPos = (sDate.getTime() - cell.getStartDate().getTime()) / 1000f;
			cell.setCurPos(currenPos);

			long wholeSecond = (edDate.getTime() - sDate.getTime()) / 1000;

			// A zero-second span is forced to 1 to avoid dividing by zero. With a 3600-second
			// span, the scale is DateSeekBar.MAX / 3600 seekbar units per second.
			wholeSecond = (wholeSecond == 0) ? 1 : wholeSecond;

			float scale = (float) DateSeekBar.MAX / wholeSecond;

			cell.setmCurScale(scale);
			mPlayWindow.addFlag(windowIndex, "winCell", cell);
			this.addCamera(windowIndex, loginDevice, channelNum, start_time,
					stop_time, playbackType);
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(windowIndex, result);
			}
		}

		// The task entry is removed after both success and failure, and only after addCamera has
		// started, so the window is never seen as free in between.
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(windowIndex);
		}
	}

	@Override
	public void onQueryRecordResultByType(int result, int windowIndex,
			Device loginDevice, Channel channel,
			List<NET_RECORDFILE_INFO> recorsFiles, int playbackType,
			int recordType, boolean isRemote) {
		if (result == 0 && recorsFiles != null && recorsFiles.size() > 0) {
			NET_TIME start_time = recorsFiles.get(0).starttime;
			NET_TIME stop_time = recorsFiles.get(recorsFiles.size() - 1).endtime;

			Date sDate = TimeUtils.NetTimeToData(start_time);
			Date edDate = TimeUtils.NetTimeToData(stop_time);

			PlaybackWinCell cell = new PlaybackWinCell();
			cell.setStartDate(TimeUtils.NetTimeToDataEX(start_time));
			cell.setRecordfiles(recorsFiles);

			float currenPos = (sDate.getTime() - cell.getStartDate().getTime()) / 1000f;
			cell.setCurPos(currenPos);

			long wholeSecond = (edDate.getTime() - sDate.getTime()) / 1000;

			wholeSecond = (wholeSecond == 0) ? 1 : wholeSecond;

			float scale = (float) DateSeekBar.MAX / wholeSecond;

			cell.setmCurScale(scale);
			mPlayWindow.addFlag(windowIndex, "winCell", cell);
			// Same steps as onQueryRecordResult, except the channel number comes from the Channel
			// object.
			this.addCamera(windowIndex, loginDevice, channel.getNum(),
					start_time, stop_time, playbackType);
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(windowIndex, result);
			}
		}

		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(windowIndex);
		}
	}

	private void addCameraSync(int result, int windowIndex,
			Device loginDevice, Channel channel,
			List<NET_RECORDFILE_INFO> recorsFiles, int playbackType,
			int recordType) {
		// The head entry is removed before use; onAddCameraSync read its fields from that same
		// head. Unlike the query callbacks, only result is checked here, and the task map is left
		// as it is.
		mPlaybackCameras.remove(0);
		if (result == 0) {
			NET_TIME start_time = recorsFiles.get(0).starttime;
			NET_TIME stop_time = recorsFiles.get(recorsFiles.size() - 1).endtime;

			Date sDate = TimeUtils.NetTimeToData(start_time);
			Date edDate = TimeUtils.NetTimeToData(stop_time);

			PlaybackWinCell cell = new PlaybackWinCell();
			cell.setStartDate(TimeUtils.NetTimeToDataEX(start_time));
			cell.setRecordfiles(recorsFiles);

			float currenPos = (sDate.getTime() - cell.getStartDate().getTime()) / 1000f;
			cell.setCurPos(currenPos);

			long wholeSecond = (edDate.getTime() - sDate.getTime()) / 1000;

			wholeSecond = (wholeSecond == 0) ? 1 : wholeSecond;

			float scale = (float) DateSeekBar.MAX / wholeSecond;

			cell.setmCurScale(scale);
			mPlayWindow.addFlag(windowIndex, "winCell", cell);
			this.addCamera(windowIndex, loginDevice, channel.getNum(), start_time,
					stop_time, playbackType);
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(windowIndex, result);
			}
		}
	}

	@Override
	public void onAddCameraSync() {
		// Each notification processes one queued camera; an empty queue unregisters this listener
		// from CutDownloadProgress.
		if(mPlaybackCameras.size() != 0){
			addCameraSync(mPlaybackCameras.get(0).mResult, mPlaybackCameras.get(0).mWindowIndex,
					mPlaybackCameras.get(0).mLoginDevice, mPlaybackCameras.get(0).mChannel,
					mPlaybackCameras.get(0).mRecorsFiles, mPlaybackCameras.get(0).mPlaybackType,
					mPlaybackCameras.get(0).mRecordType);
		}else{
			CutDownloadProgress.clearAddCameraSyncListener();
		}
	}

	@Override
	public void onAddQueryTaskSync() {
		// One queued query is removed from the head of the queue and started per notification, so
		// a channel that fails at once is not started again. When the queue is empty, the listener
		// is unregistered. addChannel registers the listeners again.
		if(mPlaybackQuerys.size() != 0){
			PlaybackQuerys query = mPlaybackQuerys.remove(0);
			addChannel(query.mWinIndex, query.mChannelId, query.mStartTime, query.mEndTime,
					query.mRecordType, query.mQueryType);
		}else{
			CutDownloadProgress.clearAddQueryTaskSyncListener();
		}
	}
}
