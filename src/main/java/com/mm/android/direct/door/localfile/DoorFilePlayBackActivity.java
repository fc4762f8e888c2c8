/*
 * Plays back one locally saved door recording in a single play window and keeps the seek bar, time
 * labels and play/pause icon in step with it. onCreate creates a FilePlayManager, registers this
 * activity as its callback, hands it the PlayWindow, and then starts the file named by the intent
 * extra or, if that is absent, the intent's data URI. Play results become message 102 (success) or
 * 103 (failure) on mHandler, which updates the manager and the remembered toolbar name. The
 * onFileTime callback sets the begin and end times. Progress updates, the drag popup and seeking
 * all measure from the begin time and do nothing until it is set.
 */
package com.mm.android.direct.door.localfile;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localfile.FilePlayCallback;
import com.mm.android.direct.localfile.FilePlayManager;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.timebar.ClipRect;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

public class DoorFilePlayBackActivity extends BaseActivity implements
		View.OnClickListener, FilePlayCallback, DVRSeekBar.OnDVRSeekBarChangeListener {
	/**
	 * Toolbar slot whose bit-rate text is hidden on the play window.
	 */
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	private RelativeLayout mRootView;
	private PlayWindow mPlayWindow;
	private RelativeLayout mTitleLayout;
	private TextView mPopTimeText;
	private DVRSeekBar mSeekBar;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private PopupWindow mPopupWindow;
	/**
	 * Passed to every capture request and never changed here, so captures always use mode 0.
	 */
	private int mCaptureMode = 0;
	private ImageView mPlayPauseView;
	private ImageView mFlowView;
	private ImageView mMenuCamera;

	/**
	 * Set only by onFileTime. Seek-bar progress is a count of seconds after this time, so while it
	 * is null the touch handlers and progress updates do nothing.
	 */
	private Time mBegineTime;
	private Time mEndTime;

	private String mToolBarText;
	private String mToolBarDeviceName;
	private String mFilePath;

	/**
	 * Popup placement state. The widths are measured on the first seek-bar touch. mThumbWidth
	 * keeps its default of 40 until then, and mLocation receives the seek bar's screen
	 * coordinates.
	 */
	private int mPopWindowY = 0;
	private int mPopWidth = 0;
	private int mThumbWidth = 40;
	private int[] mLocation = new int[2];
	/**
	 * True while the seek bar is being dragged, so that onPlayerTime does not move the thumb away
	 * from the user's finger.
	 */
	private boolean mIsTouchSeekBar = false;

	private FilePlayManager mManager;

	/**
	 * Receives the messages built by postHandle: arg1 is the window index and obj is the toolbar
	 * text or an error text. Messages that arrive after finish() are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case 102: { // play success
					int winIndex = msg.arg1;
					String toolBarText = (String) msg.obj;
					mManager.playSuccess(winIndex, toolBarText);
					updatePlayBtn(winIndex);
					mToolBarDeviceName = toolBarText;
					break;
				}
				case 103: { // play failed
					int winIndex = msg.arg1;
					String toolBarText = (String) msg.obj;
					mManager.playFaild(winIndex, toolBarText);
					clearSeekBar();
					mToolBarDeviceName = toolBarText;
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Static flag on PlayWindow, cleared before the layout holding the play window is
		// inflated.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕能常亮
		UIUtility.checkInit(this);
		setContentView(R.layout.door_file_playback);
		// Order matters: initData creates mManager, initViewElement attaches it to the play window
		// as its listener, and only then can startPlay use both.
		initData();
		initViewElement();
		startPlay();
	}

	@Override
	protected void onDestroy() {
		// Releases the seek bar and detaches the manager from the window listener, so that late
		// window events do not reach a destroyed screen.
		if (mSeekBar != null) {
			mSeekBar.unInit();
			mSeekBar = null;
		}
		if (null != mPlayWindow) {
			mPlayWindow.setWindowListener(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exit() so playback stops before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		mManager = new FilePlayManager();
		// The same "door/" key path that both door file fragments return from getFilePath.
		mManager.setKeyPath("door/");
		mManager.setCallBack(this);
		MusicTool musicTool = new MusicTool(this);
		musicTool.SetRes(0, R.raw.capture);
		mManager.setCaptureMusicTool(musicTool);
		// When the "fileName" extra is missing, startPlay falls back to the path of the intent's
		// data URI.
		mFilePath = getIntent().getStringExtra("fileName");
		mToolBarText = getIntent().getStringExtra("name");
	}

	private void initViewElement() {
		initTitle();
		initPlayWindow();
		initMenu();
		initControlPanel();
		setPlayWindowLayout();
		setConfiguration();
	}

	private void initTitle() {
		mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
		mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_btn_back);
		backButton.setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.title_center);
		String[] strings = getResources().getStringArray(
				R.array.push_display_type);
		text.setText(strings[0]);
	}

	private void initPlayWindow() {
		mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
		// A 1x1 grid with cell 0 selected, so window index 0 is the only window and is used
		// directly in several places below.
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(mManager);
		mPlayWindow.setPlayerEventListener(mManager);
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(0, 1);
		mPlayWindow.hideToolbarBitRateText(TOOLBAR_EPTZ_INDEX);
		mManager.setPlayWindow(mPlayWindow);
		mManager.setType(1);
	}

	private void initMenu() {
		mMenuCamera = (ImageView) findViewById(R.id.menu_capture);
		mMenuCamera.setOnClickListener(this);
	}

	private void initControlPanel() {
		mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
		mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);
		mPlayPauseView = (ImageView) findViewById(R.id.menu_play);
		mPlayPauseView.setOnClickListener(this);
		mFlowView = (ImageView) findViewById(R.id.menu_slow);
		mFlowView.setOnClickListener(this);
		mPopTimeText = new TextView(getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);

		mPopupWindow = new PopupWindow(mPopTimeText, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void setConfiguration() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置不是全屏显示
		// Applied again after the full-screen flag is cleared.
		setPlayWindowLayout();
	}

	/**
	 * The play window is a square as wide as the screen. Screens smaller than 480x800 in either
	 * orientation lose 60 px of height: 320x480 gives 320x260, while 720x1280 gives 720x720.
	 */
	private void setPlayWindowLayout() {
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int lowSizeHeight = 0;
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			// 低于480 * 800分辨率的设备播放器下方显示将会更窄
			lowSizeHeight = 60;
		}
		int playWindowWidth = screenWidth;
		int playWindowHeight = screenWidth - lowSizeHeight;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				playWindowWidth, playWindowHeight);
		mPlayWindow.setLayoutParams(params);
	}

	protected void startPlay() {
		// ret stays -1 unless playFile runs, and 1 means success. A URI path such as
		// "/a/b/clip.dav" plays with toolbar text "clip". Any other extension shows a toast,
		// leaves ret at -1 and so posts failure 103.
		int ret = -1;
		if (mFilePath != null) {
			ret = mManager.playFile(mFilePath);
		} else {
			Uri data = getIntent().getData();
			String filePath = data.getPath();
			if (filePath.endsWith(".dav")) {
				mToolBarText = filePath.substring(filePath.lastIndexOf("/") + 1,
						filePath.lastIndexOf("."));
				ret = mManager.playFile(filePath);
			} else {
				Toast toast = Toast.makeText(this, R.string.davplayer_notice,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// Null toolbar text becomes "", so the success message never carries null.
		mToolBarText = mToolBarText == null ? "" : mToolBarText;
		if (ret == 1) {
			postHandle(0, mToolBarText, 102);
		} else {
			postHandle(0, ErrorHelper.getError(ret, DoorFilePlayBackActivity.this), 103);
		}
	}

	private void updatePlayBtn(int winIndex) {
		// Status 0 shows the pause icon; every other status shows the play icon.
		int playStatus = mPlayWindow.getPlayerStatus(winIndex);
		if (playStatus == 0) {
			mPlayPauseView
					.setBackgroundResource(R.drawable.playback_body_pause_n);
		} else {
			mPlayPauseView.setBackgroundResource(R.drawable.playback_body_play_n);
		}
	}

	/**
	 * Same icon mapping, driven by a status passed in by the callback. Statuses outside 0–4 leave
	 * the icon unchanged.
	 */
	private void updatePlayBtnAsync(int status) {
		switch (status) {
		case 0: {
			mPlayPauseView
					.setBackgroundResource(R.drawable.playback_body_pause_n);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayPauseView.setBackgroundResource(R.drawable.playback_body_play_n);
			break;
		}
	}

	private void updateTime(Time begineTime, Time endTime) {
		long mStartTime = begineTime.toSeconds();
		long mEndTime = endTime.toSeconds();
		// The seek-bar maximum is the file length in seconds: begin 10:00:00 and end 10:05:30 give
		// 330.
		long maxPro = mEndTime - mStartTime;
		final String sTime = begineTime.toShortString();
		final String eTime = endTime.toShortString();
		mSeekBar.setMax(maxPro);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setDVR(false);
				mSeekBar.setProgress(0.0f);
				mStartTimeView.setText(sTime);
				mEndTimeView.setText(eTime);
				mSeekBar.invalidate();
			}
		});
	}

	/**
	 * Zeroes the progress and clears the bar but keeps the time labels. clearSeekBar below also
	 * resets both labels to 00:00:00.
	 */
	private void resetSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setProgress(0f);
				mSeekBar.clear();
			}
		});
	}

	private void clearSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.clear();
				mStartTimeView.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mSeekBar.invalidate();
			}
		});
	}

	// 进度条
	private void updateProgress(final Time time) {
		// Progress is the number of seconds since the begin time: a current time of 10:02:00 with
		// begin 10:00:00 gives 120. One clip from 0 to that value marks the span already played.
		// The null check covers updates that arrive after onDestroy.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mSeekBar != null) {
					long nCurTime = time.toSeconds();
					long nStartTime = mBegineTime.toSeconds();
					int progress = (int) (nCurTime - nStartTime);
					ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
					ClipRect clip = new ClipRect(0L, progress);
					clips.add(clip);
					mSeekBar.setClipRects(clips);
					mSeekBar.setProgress(progress);
				}
			}
		});

	}

	/**
	 * Stops window 0 and detaches the listener before finishing, so no play callbacks follow.
	 */
	private void exit() {
		if (mPlayWindow != null) {
			mPlayWindow.stop(0);
			mPlayWindow.setWindowListener(null);
		}
		clearSeekBar();
		finish();
	}

	/**
	 * Every result goes through mHandler, so callbacks from the play manager are handled in the
	 * handler's message loop rather than inline.
	 */
	private void postHandle(int winIndex, String toolBarText, int what) {
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.menu_slow: {
			mManager.setSpeedEX(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
			break;
		}
		case R.id.menu_play: {
			mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		}
		case R.id.menu_capture:
			// Ignores a second tap that follows too quickly, so one press does not take two
			// snapshots.
			if (!UIUtility.isFastDoubleClick()) {
				mManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float xPosition,
			float yPosition) {
		if (mBegineTime != null) {
			// The popup tracks the finger. x is the touch x plus the bar's screen x minus
			// mThumbWidth, shifted right by half of mPopWidth. The label is the begin time plus
			// the current progress seconds.
			int x = (int) xPosition + mLocation[0] - mThumbWidth;
			long passTime = (long) seekBar.getProgress(); // 开始时间到当前位置经过的时间
			long startTime = mBegineTime.toSeconds();
			Time curTime = new Time(startTime + passTime);
			String msg = curTime.toShortString();
			mPopTimeText.setText(msg);
			mPopupWindow.update(mPopWidth / 2 + x, mPopWindowY, -1, -1);
		}
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float xPosition,
			float yPosition) {
		if (mBegineTime != null) {
			mIsTouchSeekBar = true;
			// The drawables are measured once. After that mPopWidth is non-zero: mThumbWidth takes
			// half the time-background width and mPopWidth takes the thumb width.
			if (mPopWidth == 0) {
				Drawable d = getResources().getDrawable(
						R.drawable.playback_body_timebg_n);
				mThumbWidth = d.getIntrinsicWidth() / 2;
				Drawable d2 = getResources().getDrawable(
						R.drawable.thumb);
				mPopWidth = d2.getIntrinsicWidth();
			}
			seekBar.getLocationOnScreen(mLocation);
			int x = (int) xPosition + mLocation[0] - mThumbWidth;
			// The popup sits 26 px plus mPopWidth above the top of the seek bar.
			mPopWindowY = mLocation[1] - 26 - mPopWidth;
			mPopupWindow.showAtLocation(mRootView, Gravity.TOP
					| Gravity.LEFT, mPopWidth / 2 + x, mPopWindowY);
		}
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		if (mBegineTime != null) {
			// Seeks window 0 to an absolute time in seconds, begin plus progress. The touch flag
			// is then cleared so that timed progress updates resume.
			long passTime = (long) seekBar.getProgress(); // 开始时间到当前位置经过的时间
			long startTime = mBegineTime.toSeconds();
			long curTime = startTime + passTime;
			mManager.seek(0, curTime);
			mIsTouchSeekBar = false;
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onPlayerResult(int winIndex, int code, int type) {
		// With no camera in the window the result counts as a failure. Code 1 posts success only
		// when type is 0; code 1 with any other type posts nothing.
		FileCamera camera = (FileCamera)mPlayWindow.getCamera(winIndex);
		if(null == camera) {
			postHandle(winIndex, ErrorHelper.getError(code, DoorFilePlayBackActivity.this), 103);
			return;
		}
		if(code == 1) {
			if (type == 0) {
				postHandle(winIndex, mToolBarText, 102);
			}
		} else {
			postHandle(winIndex, ErrorHelper.getError(code, DoorFilePlayBackActivity.this), 103);
			return;
		}
	}
	
	@Override
	public void notifyFishBtn(boolean enable) {
	}

	@Override
	public void onReflash(int winIndex) {
	}

	@Override
	public void onStreamPlayed(int winIndex) {
	}

	@Override
	public void onSnapResult(boolean result, int resId) {
		// Only failed snapshots are reported, with the resource id the manager supplies.
		if (!result) {
			showToast(resId);
		}
	}

	@Override
	public void onRecordResult(int winIndex, boolean result, int resId) {
	}

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
	}

	@Override
	public void onOpenDeviceList(int winIndex) {
	}

	@Override
	public void onQueryReordFaild(int winIndex, int errorCode) {
		
	}

	@Override
	public void onDisConnect(String devIp, int devPort, int deviceId) {
		
	}

	@Override
	public void onPlayStatusChanged(int winIndex, int playStatus) {
		updatePlayBtnAsync(playStatus);
	}

	@Override
	public void onFileTime(int winIndex, Time beginTime,
			Time endTime) {
		// These times anchor every progress, popup and seek calculation above.
		mBegineTime = beginTime;
		mEndTime = endTime;
		updateTime(beginTime, endTime);
	}

	@Override
	public void onWindowSelected(int nWinIndex) {
	}

	@Override
	public void onPlayFinished(final int winIndex) {
		// Nothing is done while finishing. Otherwise the seek bar is reset and, on the UI thread,
		// the window is returned to its replay state: speed icon back to 1.0, toolbar flash
		// stopped, play icon refreshed and the device name restored.
		if (isFinishing()) {
			return;
		}
		resetSeekBar();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlayWindow.hidePlayRander(0);
				mManager.upDateSpeedIcon(winIndex, 2, 1.0f);
				mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
				updatePlayBtn(winIndex);
				mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY,
						0, null);
				if(mToolBarDeviceName != null) {
					mPlayWindow.setToolbarText(
							mPlayWindow.getSelectedWindowIndex(),
							mToolBarDeviceName);
				}
			}
		});
	}

	@Override
	public void onMovingWindow(int winIndex, float x, float y) {
	}

	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		return false;
	}

	@Override
	public void onMoveWindowBegin(int winIndex) {
	}

	@Override
	public void onClearTimeBar(int winIndex) {
		clearSeekBar();
	}

	@Override
	public void onPlayerTime(int winIndex, Time timeInfo) {
		// Progress moves only once both file times are known and never during a drag.
		if (mBegineTime != null && mEndTime != null && !mIsTouchSeekBar) {
			updateProgress(timeInfo);
		}
	}

	@Override
	public void onStreamStartRequest(int winIndex) {
	}

	@Override
	public void onAudioChange(boolean enable) {
	}

	@Override
	public void onRecordStop(int winIndex, int error) {
		
	}

}
