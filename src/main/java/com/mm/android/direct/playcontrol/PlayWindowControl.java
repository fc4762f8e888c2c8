/*
 * Drives a grid of video cells in a PlayWindow. It sets each cell's buttons, progress spinner and
 * toolbar text from a WIN_STATES value, starts and stops streams, audio, recording and snapshots,
 * and forwards window, player and login events to an optional PlayCallback. Sound on or off is
 * shared state, and while it is on, audio follows the selected cell. Snapshots are taken once or
 * as a timed burst on a Timer thread. Stream start, first-play and resolution events for device
 * types 0 and 4 write timing and stream info into an app-wide statistics map keyed by device IP
 * and then channel number. setPlayWindow must be called before the channel lookups and stream
 * callbacks, which use the window directly.
 */
package com.mm.android.direct.playcontrol;

import android.content.Context;
import android.os.Environment;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.P2PStatisticsUpload;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as window listener, login listener, player listener and PlayCallback at once; its
 * constructors are protected, so instances come from subclasses or this package.
 */
public class PlayWindowControl implements IWindowListener, ILoginStateChangeListener, PlayCallback, IPlayerEventListener {
	public static final int MSG_START_OPEN = 0x65;
	public static final int MSG_PLAY_SUCCUSS = 0x66;
	public static final int MSG_PLAY_FAIL = 0x67;
	public static final int MSG_PLAY_FINISH = 0x68;
	public static final int MSG_DISCONNECT	=	0x69;
	public static final int MSG_RECORD_STOP	=	0x6A;
	public static final int MSG_OTHER_PLAY_FAIL	=	0x6B;
	public static final int BASECOUNT = 100;

	protected PlayWindow mPlayWindow;
	private PlayCallback mCallback;
	private MusicTool mMusicCapture;
	private Context mContext;
	/**
	 * True only while a burst timer is running; capture ignores every request until
	 * stopSnapShoting clears it.
	 */
	private boolean mIsSnapShoting = false;

	/**
	 * Toggled by switchAudio; while true, playSuccess and onSelectWinIndexChange start audio on
	 * the selected cell.
	 */
	protected boolean mIsSoundOn = false;

	/**
	 * Timer and task are both non-null only during a burst; multiCapture checks the task to avoid
	 * starting a second burst.
	 */
	private Timer mCaptureTimer;
	private TimerTask mCaptureTimerTask;
	/**
	 * Inserted between the snapshot directory and the timestamp; with the default empty value, the
	 * file name is just the timestamp.
	 */
	private String mKeyPath = "";
	/**
	 * When this equals "SourceDoor", snapshots go to the door subdirectory instead of the plain
	 * snapshot directory.
	 */
	private String mSourceModule = "";
	/**
	 * Set by each new CaptureTimerTask to the cell index that the burst captures from.
	 */
	public int mCurrentSnapshot = 0;
	/**
	 * Leaves mContext null, and cameraToChannel passes mContext to the DAO lookups for device IDs
	 * of 1000000 and above.
	 */
	protected PlayWindowControl() {
		LoginModule.instance().attachLoginStateChangeListener(this);
	}
	
	protected PlayWindowControl(Context context){
		LoginModule.instance().attachLoginStateChangeListener(this);
		this.mContext = context;
	}

	/**
	 * After this, every callback-forwarding method becomes a no-op because each one checks
	 * mCallback for null; snapshots also stop playing the capture sound.
	 */
	protected void unInit() {
		mCallback = null;
		mMusicCapture = null;
		LoginModule.instance().detachLoginStateChangeListener(this);
	}


	public void setPlayWindow(PlayWindow window) {
		mPlayWindow = window;
	}

	public void setCallBack(PlayCallback callback) {
		mCallback = callback;
	}

	public void setKeyPath(String keyPath) {
		mKeyPath = keyPath;
	}

	public void setSourceModule(String sourceModule) {
		mSourceModule = sourceModule;
	}

	public void setCaptureMusicTool(MusicTool music) {
		mMusicCapture = music;
	}

	/**
	 * Each state maps to one set of shown and hidden cell widgets in setIconMode.
	 */
	public static enum WIN_STATES{
		NORMAL,PROGRESS,REFRESH,REPLAY,PLAYING,NONE
	}

	/**
	 * 设置PlayWindow每隔window的图标显示
	 * 
	 * @param mode /当前图标所处的模式/
	 * @param winIndex /指定要设置图标window的索引/
	 */
	public void setIconMode(WIN_STATES mode, int winIndex, String tempToolbarText) {
		// The text may hold a second part after "&&". For example, "Offline&&2" shows "Offline" as
		// the toolbar text and stores the full "Offline&&2" as the cell tag.
		String[] temp = null;
		if (tempToolbarText != null) {
			temp = tempToolbarText.split("&&");
			tempToolbarText = temp[0];
			
		}
		// An index with no cell is ignored silently.
		if (null != mPlayWindow.getWindow(winIndex)) {
			// The tag is written only when a part after "&&" exists, so plain text leaves any
			// earlier tag on the cell unchanged.
			if (null != tempToolbarText && temp.length > 1) {
				((CellWindow)mPlayWindow.getWindow(winIndex)).setTag(tempToolbarText + "&&" + temp[1]);
			}
			switch (mode) {
			case NORMAL:

				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				mPlayWindow.getWindow(winIndex).showOpenBtn();
				if (tempToolbarText != null) {
					mPlayWindow.setToolbarText(winIndex, tempToolbarText);
				}
				// NORMAL hides the render surface and offers the open button, which is the look of
				// an empty cell.
				mPlayWindow.hidePlayRander(winIndex);
				break;

			case REFRESH:

				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideOpenBtn();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				mPlayWindow.getWindow(winIndex).showRefreshBtn();
				if (tempToolbarText != null) {
					mPlayWindow.setToolbarText(winIndex, tempToolbarText);
				}
				// REFRESH keeps the render surface shown, unlike NORMAL, so the last image stays
				// behind the refresh button.
				mPlayWindow.showPlayRander(winIndex);
				break;

			case PROGRESS:
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideOpenBtn();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				mPlayWindow.getWindow(winIndex).showWaitProgress();
				// PROGRESS clears the toolbar text and never uses the text argument.
				mPlayWindow.cleanToolbarText(winIndex);
				mPlayWindow.showPlayRander(winIndex);
				break;

			case REPLAY:

				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideOpenBtn();
				mPlayWindow.getWindow(winIndex).showReplayBtn();
				// REPLAY also ignores the text argument and leaves the toolbar text as it was.
				mPlayWindow.showPlayRander(winIndex);
				break;

			case PLAYING:

				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideOpenBtn();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				if (tempToolbarText != null) {
					mPlayWindow.setToolbarText(winIndex, tempToolbarText);
				}
				mPlayWindow.showPlayRander(winIndex);
				break;

			case NONE:

				// NONE hides every button, including the open button, and also hides the render
				// surface.
				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				mPlayWindow.getWindow(winIndex).hideOpenBtn();
				if (tempToolbarText != null) {
					mPlayWindow.setToolbarText(winIndex, tempToolbarText);
				}
				mPlayWindow.hidePlayRander(winIndex);
				break;

			// Mirrors NORMAL; every current enum constant already has its own case.
			default:

				mPlayWindow.getWindow(winIndex).hideWaitProgress();
				mPlayWindow.getWindow(winIndex).hideRefreshBtn();
				mPlayWindow.getWindow(winIndex).hideHelpBack();
				mPlayWindow.getWindow(winIndex).hideReplayBtn();
				mPlayWindow.getWindow(winIndex).showOpenBtn();
				if (tempToolbarText != null) {
					mPlayWindow.setToolbarText(winIndex, tempToolbarText);
				}
				mPlayWindow.hidePlayRander(winIndex);
				break;
			}
		}
	}

	/**
	 * 播放成功
	 * 
	 * @param windowIndex
	 *            需要设置播放成功图标的Window索引号
	 */
	public void playSuccess(int windowIndex, String toolbar) {
		if (mPlayWindow != null) {
			// Audio starts only when sound is on and this cell is the selected one, so audio stays
			// tied to the selection.
			if (mIsSoundOn && windowIndex == mPlayWindow.getSelectedWindowIndex()) {
				mPlayWindow.playAudio(windowIndex);
			}
			// The icons are switched to PLAYING before electronic zoom is enabled on the cell.
			setIconMode(WIN_STATES.PLAYING, windowIndex, toolbar);
			//开启电子放大
			mPlayWindow.enableEZoom(windowIndex);
		}
	}

	/**
	 * 播放失败
	 * 
	 * @param windowIndex
	 *            需要设置播放失败图标的Window索引号
	 */
	public void playFaild(int windowIndex, String msg) {
		// A failure shows the refresh button and the message while keeping the render surface
		// visible.
		if (mPlayWindow != null) {
			setIconMode(WIN_STATES.REFRESH, windowIndex, msg);
		}
	}

	public void playFaild(int windowIndex, String msg, int failType) {
		if (mPlayWindow != null) {
			// Packs the fail type after "&&" so that setIconMode stores it in the cell tag. For
			// example, "Timeout" and 3 give the tag "Timeout&&3"; a null msg becomes the text
			// "null".
			setIconMode(WIN_STATES.REFRESH, windowIndex, msg + "&&" + failType);
		}
	}

	/**
	 * 关闭窗口
	 * 
	 * @param windowIndex
	 *            需要关闭的Window索引号
	 */
	public void closeWindow(int windowIndex, String msg) {
		if (mPlayWindow != null) {
			// The stream is stopped before recording and audio. Unlike stopWindow, the camera is
			// then removed, and the cell goes back to the open-button state.
			mPlayWindow.stopAsync(windowIndex);
			mPlayWindow.stopRecord(windowIndex);
			mPlayWindow.removeCamera(windowIndex);
			mPlayWindow.stopAudio(windowIndex);
			setIconMode(WIN_STATES.NORMAL, windowIndex, msg);
		}
	}

	/**
	 * 停止窗口
	 * 
	 * @param windowIndex
	 *            需要设置刷新图标的Window索引号
	 */
	public void stopWindow(int windowIndex, String msg) {
		// Acts only on a cell with a camera bound. It keeps the camera and shows refresh, so the
		// cell can be restarted later.
		if (mPlayWindow != null && mPlayWindow.getCamera(windowIndex) != null) {
			mPlayWindow.stopAsync(windowIndex);
			mPlayWindow.stopRecord(windowIndex);
			mPlayWindow.stopAudio(windowIndex);
			setIconMode(WIN_STATES.REFRESH, windowIndex, msg);
		}
	}

	/**
	 * 关闭所有音频并清除所有摄像头
	 */
	public void closeAll() {
		if (mPlayWindow != null) {
			// Leaves the cell icons and mIsSoundOn unchanged.
			mPlayWindow.closeAllAudio();
			mPlayWindow.clearCameras();
		}
	}

	public void capture(int mode, int currentWinIndex){
		// A mode above 0 starts a burst and any other value takes one shot. While a burst is
		// running, every call is dropped.
		if (!mIsSnapShoting) {
			if (mode > 0) {
				multiCapture(mode, currentWinIndex);
			} else {
				snapShot(currentWinIndex);
			}
		} 
	}

	/**
	 * 单帧抓拍
	 * @param currentWinIndex
	 */
	private void snapShot (int currentWinIndex) {
		// Does nothing unless the cell's stream has played. It runs on the Timer thread when
		// called from a burst.
		if (mPlayWindow != null && mPlayWindow.isStreamPlayed(currentWinIndex)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				Date time = new Date();
				// Gives a timestamp to the second, so two shots from the same cell path within one
				// second get the same file name.
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); 
				String strFileName = "";
				if ("SourceDoor".equals(mSourceModule)) {
					strFileName = SDCardUtil.getAppSDCardPath() + "snapshot/door/" + mKeyPath + df.format(time) + ".jpg";
				}else {
					strFileName = SDCardUtil.getAppSDCardPath() + "snapshot/" + mKeyPath  + df.format(time) + ".jpg";
				}
				// A result of 1 counts as success and only plays the capture sound; onSnapResult
				// is called only on failure.
				if (mPlayWindow.snapShot(currentWinIndex, strFileName) == 1) {
					if (mMusicCapture != null) {
						mMusicCapture.playSound(0, 0);
					}

				} else {
					if (mCallback != null) {
						mCallback.onSnapResult(false, R.string.preview_snapshot_failed);
					}
				}
			} else if (mCallback != null) {
				// A storage state other than mounted is reported as no SD card.
				mCallback.onSnapResult(false, R.string.common_msg_no_sdcard);
			}
		}
	}

	private void multiCapture (int mode, int currentWinIndex) {
		if (mPlayWindow != null && mPlayWindow.isStreamPlayed(currentWinIndex)) {
			// The null task check allows only one burst at a time, even if mIsSnapShoting was
			// cleared but the task was not.
			if (mCaptureTimerTask == null) {
				mIsSnapShoting = true;
				mCaptureTimer = new Timer();
				mCaptureTimerTask = new CaptureTimerTask(mode, currentWinIndex);
				// The delay of 0 takes the first shot at once; later shots follow every 1000 ms.
				mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
			}
		}
	}

	/**
	 * Synchronized because both the Timer thread (from run) and callers elsewhere can call it.
	 * Cancelling the timer as well as the task ends the timer's thread.
	 */
	public synchronized void stopSnapShoting() {
		mIsSnapShoting = false;
		if (mCaptureTimerTask != null) {
			mCaptureTimerTask.cancel();
			mCaptureTimerTask = null;
		}
		if (mCaptureTimer != null) {
			mCaptureTimer.cancel();
			mCaptureTimer = null;
		}
	}

	/**
	 * index counts shots taken, count is the target, and current is the cell captured from.
	 */
	private class CaptureTimerTask extends TimerTask {
		int index = 0;
		int count = 0;
		int current = 0;

		public CaptureTimerTask(int mode, int currentWinIndex) {
			current = currentWinIndex;
			mCurrentSnapshot =  currentWinIndex;
			// Mode 1 gives 3 shots and mode 2 gives 5. Any other mode leaves count at 0, so the
			// first tick stops the burst without a shot.
			switch (mode) {
			case 1:
				count = 3;
				break;
			case 2:
				count = 5;
				break;

			default:
				break;
			}

		}

		@Override
		public void run() {
			// Worked case for mode 1: ticks at 0 s, 1 s and 2 s take shots (index goes 0 to 3),
			// and the tick at 3 s sees 3 >= 3 and stops. Clearing mIsSnapShoting elsewhere ends
			// the burst on the next tick.
			if (mIsSnapShoting) {
				if (index >= count) {
					index = 0;
					count = 0;
					stopSnapShoting();
				} else {
					snapShot(current);
					index++;
				}
			} else {
				index = 0;
				count = 0;
				stopSnapShoting();
			}


		}

	}

	public int startRecord(int mCurrentWinId, String deviceConfigName, int toolBarIndex) {
		// Returns -1 when there is no window or either SD check fails, and otherwise the
		// startRecordEx result, where 1 means success.
		int ret = -1;
		if (mPlayWindow != null ) {
			if (!SDCardUtil.isSDCardUseable()) {
				if (mCallback != null) {
					mCallback.onRecordResult(mCurrentWinId, false, R.string.common_msg_no_sdcard);
				}
			} else if (!SDCardUtil.checkSDCard()){
				if (mCallback != null) {
					mCallback.onRecordResult(mCurrentWinId, false, R.string.common_msg_sdcard_full);
				}
			} else {
				// Index 1 of the created paths receives a snapshot taken just before recording,
				// and index 0 is the recording target.
				String[] sd = SDCardUtil.createRecordPath(deviceConfigName);
				mPlayWindow.snapShot(mCurrentWinId, sd[1]);
				mPlayWindow.reLoadReocordResource(mCurrentWinId);
				// The free space is read after the snapshot is written and passed into
				// startRecordEx.
				long lSpaceLeft = SDCardUtil.SDCardLeft();
				ret = mPlayWindow.startRecordEx(mCurrentWinId, sd[0], 0, lSpaceLeft);
				// Any result other than 1 is reported with the SD-card-full message, whatever the
				// cause.
				if (ret != 1) {
					if (mCallback != null) {
						mCallback.onRecordResult(mCurrentWinId, false, R.string.common_msg_sdcard_full);
					}
				}else {
					// The toolbar button flashes only after recording has really started.
					mPlayWindow.startToolbarBtnFlash(mCurrentWinId, toolBarIndex, IWindowComponent.FlashMode.Normal);
					if (mCallback != null) {
						mCallback.onRecordResult(mCurrentWinId, true, 0);
					}
				}
			}
		}
		return ret;
	}

	public void stopRecord(int mCurrentWinId, int toolBarIndex) {
		if (mPlayWindow != null) {
			mPlayWindow.stopRecord(mCurrentWinId);
		}
	}

	public void switchAudio(int currentWinIndex) {
		if (mPlayWindow != null) {
			// All audio is closed before the toggle, so turning sound on plays only the given
			// cell, and turning it off silences every cell.
			mPlayWindow.closeAllAudio();
			if (mIsSoundOn) {
				mIsSoundOn = false;
			} else {
				mIsSoundOn = true;
				mPlayWindow.playAudio(currentWinIndex);
			}
			if (mCallback != null) {
				mCallback.onAudioChange(mIsSoundOn);
			}
		}
	}

	public Channel getChannelByWindowIndex(int winIndex) {
		// The cast throws ClassCastException if the cell holds a camera that is not a
		// DirectBaseCamera; an empty cell returns null.
		DirectBaseCamera tmp = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
		if (tmp == null) {
			return null;
		}
		return cameraToChannel(tmp);
	}

	public Channel getChannelByCurWindow() {
		return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
	}

	public Channel cameraToChannel(DirectBaseCamera tmp) {
		int channel = tmp.channel;
		// Stream types 7 and 10 turn the channel into a negative group number. For example, type 7
		// with channel 5 gives -(5/4+1) = -2, and type 10 with channel 20 gives -(20/16+1) = -2;
		// other types keep the channel as it is.
		if (tmp.streamType == 7) {
			channel = -(tmp.channel/4+1);
		}else if (tmp.streamType == 10) {
			channel = -(tmp.channel/16+1);
		}
		// A non-numeric deviceID throws NumberFormatException.
		int did = Integer.parseInt(tmp.loginParam.deviceID);
		Channel tmpResult = null;
		// IDs of 1000000 and above are offset IDs: 1000042 looks up DAO device 42, then finds the
		// channel by that device's SN and the channel number. Lower IDs use ChannelManager
		// directly. Null is returned when nothing matches.
		if (did>=1000000) {
			ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
			DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
			DeviceEntity deviceEntity = deviceDao.getDeviceById(did-1000000);
			if(deviceEntity!=null){
				ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), channel);
				if(channelEntity!=null)
					tmpResult = channelEntity.toChannel();
			}
		}else{
			tmpResult = ChannelManager.instance().getChannelByDIDAndNum(did, channel);
		}
		return tmpResult;
	}

	/**
	 * This handler and most of the window handlers below do nothing or return false; subclasses
	 * can override them.
	 */
	@Override
	public void onControlClick(int nWinIndex, ControlType nType) {


	}

	@Override
	public void onWindowSelected(int nWinIndex) {

	}

	@Override
	public void onWindowUnSelected(int nWinIndex) {

	}

	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
		// Moves audio to the newly selected cell only while sound is on.
		if (newIndex != oldIndex && null != mPlayWindow && mIsSoundOn) {
			mPlayWindow.closeAllAudio();
			mPlayWindow.playAudio(newIndex);
		}
	}

	@Override
	public boolean onWindowDBClick(int nWinIndex, int nCell) {
		return false;
	}

	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {

	}

	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {

	}

	@Override
	public boolean onWindowLongPressed(int nWinIndex) {
		return false;
	}

	@Override
	public void onPageChange(int newPageIndex, int oldPageIndex, int pageCount) {
		if (mCallback != null) {
			mCallback.onPageChange(newPageIndex, oldPageIndex, pageCount);
		}
	}

	@Override
	public void onNoMorePage(boolean isTail) {

	}

	@Override
	public boolean onWindowLongPressBegin(int nWinIndex, Direction nDir) {
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int nWinIndex, Direction nDir) {
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int nWinIndex, Direction nDir) {
		return false;
	}

	@Override
	public void onMoveWindowBegin(int nWinIndex) {
		if (mPlayWindow != null) {

		}
	}

	@Override
	public void onMovingWindow(int nWinIndex, float dx, float dy) {

	}

	@Override
	public boolean onMoveWindowEnd(int nWinIndex, float dx, float dy) {
		return false;
	}

	@Override
	public void onSwapCell(int nSrcCell, int nDstCell) {

	}

	@Override
	public void onSlippingBegin(Direction nZoomType) {

	}

	@Override
	public void onSlippingEnd(Direction nZoomType) {

	}

	@Override
	public void onEZoomBegin(int nWinIndex) {

	}

	@Override
	public void onEZooming(int nWinIndex, float scale) {

	}

	@Override
	public void onEZoomEnd(int nWinIndex) {

	}

	@Override
	public void onPTZZoomBegin(int nWinIndex) {

	}

	@Override
	public void onPTZZooming(int nWinIndex, float scale) {

	}

	@Override
	public void onPTZZoomEnd(int nWinIndex, ZoomType nDir) {

	}

	@Override
	public void onSplitNumber(int nSplitNumber, int nCurPageNumber, int nPrePageNumber, int nPrePageCount) {

	}

	@Override
	public void onSurfaceCreated(CellWindow cellWindow, int nWinIndex) {

	}

	@Override
	public void onSurfaceChanged(CellWindow cellWindow, int nWinIndex) {

	}

	@Override
	public boolean onTranslateBegin(int nWinIndex) {
		return true;
	}

	@Override
	public void onTranslate(int nWinIndex, float dx, float dy) {

	}

	@Override
	public boolean onTranslateEnd(int nWinIndex) {
		return false;
	}

	@Override
	public boolean onDirectionEvent(Direction nType) {
		return false;
	}

	@Override
	public boolean onEvent(EventType nCode, String sValue, String lparam) {
		return false;
	}

	@Override
	public void onSlideTimeing(float newposx) {

	}

	@Override
	public void onSlideTimeEnd() {

	}

	@Override
	public void onSlideTimeStart() {

	}

	@Override
	public void onPlayerResult(int iIndex, int result, int pErrorType) {
		if (mCallback != null) {
			mCallback.onPlayerResult(iIndex, result, pErrorType);
		}
	}

	@Override
	public void onFrameLost(int iIndex) {


	}

	@Override
	public void onStreamPlayed(int iIndex) {
		// A cell with no camera fails the instanceof test, so nothing happens for it.
		if (mPlayWindow.getCamera(iIndex) instanceof DirectBaseCamera) {
			DirectBaseCamera playCamera = (DirectBaseCamera) mPlayWindow.getCamera(iIndex);
			if (playCamera != null) {
				int did = Integer.valueOf(playCamera.loginParam.deviceID);
				Channel channel = cameraToChannel(playCamera);
				Device device = DeviceManager.instance().getDeviceByID(did);
				if (channel != null && device != null) {
					// Only device types 0 and 4 get statistics. The per-IP map and per-channel
					// entry are created when missing and written back, which records the time the
					// stream was first played.
					if(device.getDeviceType() == 0 || device.getDeviceType() == 4) {
						HashMap<Integer, P2PStatisticsUpload> dkinfo = MyApplication.getInstance().getP2pinfo().get(device.getIp());
						if (dkinfo == null) {
							dkinfo = new HashMap<Integer, P2PStatisticsUpload>();
						}
						P2PStatisticsUpload p2pStatisticsUpload = dkinfo.get(channel.getNum());
						if (p2pStatisticsUpload == null) {
							p2pStatisticsUpload = new P2PStatisticsUpload();
						}
						p2pStatisticsUpload.setStreamEndTime(System.currentTimeMillis());
						dkinfo.put(channel.getNum(), p2pStatisticsUpload);
						MyApplication.getInstance().getP2pinfo().put(device.getIp(), dkinfo);
					}
					// The callback is notified only when both channel and device resolve.
					if (mCallback != null) {
						mCallback.onStreamPlayed(iIndex);
					}
				}
			}
		}
	}

	@Override
	public void onRecordStop(int iIndex, int pErrorType) {
		if (mCallback != null) {
			mCallback.onRecordStop(iIndex, pErrorType);
		}
	}

	@Override
	public void onStreamStartRequest(int iIndex) {
		// Same resolution as onStreamPlayed, but start-time statistics are kept only for IDs below
		// 1000000.
		if (mPlayWindow.getCamera(iIndex) instanceof DirectBaseCamera) {
			DirectBaseCamera playCamera = (DirectBaseCamera) mPlayWindow.getCamera(iIndex);
			if (playCamera != null) {
				int did = Integer.valueOf(playCamera.loginParam.deviceID);
				if(did<1000000){
					Channel channel = cameraToChannel(playCamera);
					Device device = DeviceManager.instance().getDeviceByID(did);
					// Returning here also skips the PROGRESS icon and the callback for this cell.
					if (channel == null || device == null) {
						return;
					}
					if(device.getDeviceType() == 0 || device.getDeviceType() == 4) {
						HashMap<Integer, P2PStatisticsUpload> dkinfo = MyApplication.getInstance().getP2pinfo().get(device.getIp());
						if (dkinfo == null) {
							dkinfo = new HashMap<Integer, P2PStatisticsUpload>();
						}
						P2PStatisticsUpload p2pStatisticsUpload = dkinfo.get(channel.getNum());
						if (p2pStatisticsUpload == null) {
							p2pStatisticsUpload = new P2PStatisticsUpload();
						}
						p2pStatisticsUpload.setStreamStartTime(System.currentTimeMillis());
						dkinfo.put(channel.getNum(), p2pStatisticsUpload);
						MyApplication.getInstance().getP2pinfo().put(device.getIp(), dkinfo);
					}
				}
				// Shows the spinner and clears the cell's toolbar text while the stream opens.
				setIconMode(WIN_STATES.PROGRESS, iIndex, null);
				if (mCallback != null) {
					mCallback.onStreamStartRequest(iIndex);
				}
			}
		}
	}

	@Override
	public void onReceiveData(int iIndex, int iDataLen) {

	}

	@Override
	public void onPlayFinished(int iIndex) {

	}

	@Override
	public void onFileTime(int iIndex, Time beginTime, Time endTime) {

	}

	@Override
	public void onPlayerTime(int iIndex, Time iTime) {

	}

	@Override
	public void onNetworkDisconnected(int iIndex) {

	}

	@Override
	public void onBadFile(int iIndex) {

	}

	@Override
	public void onDisconnect(String ip, int port, String did) {
		if(mCallback!=null){
			// The string device ID is parsed to int, which throws NumberFormatException on
			// non-numeric input, and the event is forwarded to the callback's onDisConnect rather
			// than to this object's.
			mCallback.onDisConnect(ip, port, Integer.parseInt(did));
		}
	}

	@Override
	public void onBeforeLogout(String loginID) {

	}

	@Override
	public void notifyStop(int iIndex) {

	}

	@Override
	public void onLoginResult(int lLoginID, int errorcode) {

	}

	@Override
	public void onStreamSpeed(int iIndex, int speed) {

	}

	@Override
	public void onOpenDeviceList(int winIndex) {

	}

	@Override
	public void onReflash(int winIndex) {

	}

	@Override
	public void onSnapResult(boolean success, int info) {

	}

	@Override
	public void onRecordResult(int index, boolean success, int info) {

	}

	@Override
	public void onAudioChange(boolean open) {

	}

	@Override
	public void onDisConnect(String ip, int port, int did) {
		System.out.println("devIp"+ip);
		// Drops the uploaded-statistics entry kept under this IP; the per-channel statistics in
		// getP2pinfo are left untouched.
		Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = MyApplication.getInstance().getUploadedP2PInfo();
		uploadedP2PInfo.remove(ip);
	}

	@Override
	public void onResolutionChanged(int iIndex, int width, int height, int rate) {
		// Stores the stream info as "width*height_rate". For example, 1280, 720 and 25 give
		// "1280*720_25". This runs only for device types 0 and 4 with a resolved channel and
		// device.
		if (mPlayWindow.getCamera(iIndex) instanceof DirectBaseCamera) {
			DirectBaseCamera playCamera = (DirectBaseCamera) mPlayWindow.getCamera(iIndex);
			if (playCamera != null) {
				int did = Integer.valueOf(playCamera.loginParam.deviceID);
				Channel channel = cameraToChannel(playCamera);
				Device device = DeviceManager.instance().getDeviceByID(did);
				if (channel != null && device != null) {
					if(device.getDeviceType() == 0 || device.getDeviceType() == 4) {
						HashMap<Integer, P2PStatisticsUpload> dkinfo = MyApplication.getInstance().getP2pinfo().get(device.getIp());
						if (dkinfo == null) {
							dkinfo = new HashMap<Integer, P2PStatisticsUpload>();
						}
						P2PStatisticsUpload p2pStatisticsUpload = dkinfo.get(channel.getNum());
						if (p2pStatisticsUpload == null) {
							p2pStatisticsUpload = new P2PStatisticsUpload();
						}
						p2pStatisticsUpload.setStreamInfo(width+"*"+height+"_"+rate);
						dkinfo.put(channel.getNum(), p2pStatisticsUpload);
						MyApplication.getInstance().getP2pinfo().put(device.getIp(), dkinfo);
					}
				}
			}
		}
	}
}
