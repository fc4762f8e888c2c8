/*
 * Plays one local recording in a single PlayWindow cell and drives the play, pause, speed,
 * frame-step, snapshot, audio and fish-eye controls through a FilePlayManager. The manager reports
 * back through the FilePlayCallback methods; their UI changes go through runOnUiThread or
 * mHandler, and success or failure arrives as message 102 or 103. Portrait and landscape each have
 * a full control set, and both are always updated, but only the set for the current orientation is
 * visible. The file's begin time, first set in onFileTime, is the reference for seek-bar progress
 * in seconds and must be known before seeking works. In landscape, a background thread counts idle
 * seconds and posts HIDECONTROLBAR to slide the menu away.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.timebar.ClipRect;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

/**
 * Serves as the click listener for both control sets, the manager's playback callback and the
 * listener for both seek bars.
 */
public class FilePlayBackActivity extends BaseActivity implements View.OnClickListener , FilePlayCallback, DVRSeekBar.OnDVRSeekBarChangeListener {

	public static final int TOOLBAR_EPTZ_INDEX = 0;
	private PlayWindow mPlayWindow;
	private FilePlayManager mManager;
	
	/**
	 * Snapshot mode read from the "dss_config" preferences (default 0) and passed unchanged to
	 * each capture call.
	 */
	private int mCaptureMode = 0;
	/**
	 * Begin and end of the file, both null until onFileTime runs; seeking, the drag popup and
	 * progress updates do nothing while they are null.
	 */
	private Time mBegineTime;
	private Time mEndTime;
	private String mFilePath;
	/**
	 * Text posted with the first play result; it comes from the "name" extra or from the .dav file
	 * name, and null becomes "".
	 */
	private String mToolBarText;
	/**
	 * Toolbar label reused for speed changes, frame steps and end of playback; set from the first
	 * 102 or 103 message that carries non-null text and kept after that.
	 */
	private String mToolBarDeviceName;
	private LinearLayout mMenuLayut;
	private RelativeLayout mSeekBarPanel;
	private RelativeLayout mFilePlaybackHor;
	private ImageView mMenuSound;
	private ImageView mMenuCamera;
	private ImageView mMenuFishEye;
	private ImageView mMenuSoundHor;
	private ImageView mMenuCameraHor;
	private ImageView mMenuFishEyeHor;
	private DVRSeekBar mSeekBar;
	private TextView mStartTimeView;
	private TextView mCurrentTimeView;
	private TextView mEndTimeView;
	private DVRSeekBar mSeekBarHor;
	private TextView mStartTimeViewHor;
	private TextView mCurrentTimeViewHor;
	private TextView mEndTimeViewHor;
	private ImageView mPlayPauseView;
	private ImageView mPlayPauseViewHor;
	private ImageView mFlowView;
	private ImageView mFlowViewHor;
	private ImageView mFastView;
	private ImageView mFastViewHor;
	private ImageView mFrameView;
	private ImageView mFrameViewHor;
	private PopupWindow mPopupWindow;
	/**
	 * Drag-popup geometry, filled lazily on the first touch; mThumbWidth starts at 40 and is then
	 * replaced by half the width of the time background image.
	 */
	private int mPopWindowY = 0;
	private int mPopWidth = 0;
	private int mThumbWidth = 40;
	private TextView mPopTimeText;
	/**
	 * Screen position of the touched seek bar, refreshed on each touch start and reused by
	 * onProgressChanged for the rest of the drag.
	 */
	private int[] mLocation = new int[2];
	private RelativeLayout mRootView;
	/**
	 * While true, onPlayerTime skips updates so player ticks do not move the bar under the user's
	 * finger.
	 */
	private boolean mIsTouchSeekBar = false;
	/**
	 * All auto-hide methods do nothing while this is true, so the countdown only runs in
	 * landscape.
	 */
	private boolean mIsPortrait = true;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mTwoMenuHor;
	private Animation mAnimation;
	private static final int HIDECONTROLBAR = 200;
    /**
     * The counter and the flag are written on the UI thread and read by the hide thread; the
     * thread exits once the flag is false or this reference points to another thread.
     */
    private HideControlBarThread mHideThread;
    private int mShowSecond = 0;
    private boolean mIsHideBar = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Rotation is followed by the sensor, and onConfigurationChanged switches the layout.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		//PlayWindow控件的图标做特殊处理使用
		PlayWindow.isDoorMode=false;
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the file plays.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		UIUtility.checkInit(this);
		this.setContentView(R.layout.file_playback);
		// Must run before initViewElement, because initPlayWindow registers mManager as the window
		// and player listener and would get null otherwise.
		initData();
		initViewElement();
		// Runs last because its result message is handled by mHandler, which touches the views
		// created just above.
		startPlay();
	}
	
	@Override
    protected void onDestroy() {
    	// Releases both seek bars and drops the references; the window listener is also detached,
    	// so the manager stops receiving window events.
    	if(mSeekBar != null){
    		mSeekBar.unInit();
    		mSeekBar = null;
    	}
    	if(mSeekBarHor != null){
    		mSeekBarHor.unInit();
    		mSeekBarHor = null;
    	}
    	if(mPlayWindow != null){
    		mPlayWindow.setWindowListener(null);
    	}
    	mIsHideBar = false;
        super.onDestroy();
    }
	
	@Override
	protected void onStop() {
		mManager.stopSnapShoting();
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes through exit so the listener is detached and the seek bar cleared before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// stopHide is called before mIsPortrait changes, so it acts only when leaving landscape;
		// entering landscape does not start a countdown.
		mManager.exitFishMode(false);
		//旋转屏幕还原动画.
		stopHide();
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			// 横屏
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	// 竖屏
			mIsPortrait = true;
		}
		setConfiguration();
	}
	
	private void initData(){
		mManager = new FilePlayManager();
		mManager.setCallBack(this);
		mCaptureMode = this.getSharedPreferences("dss_config", Activity.MODE_PRIVATE)
		   				.getInt("captureMode", 0);
		MusicTool music = new MusicTool(this);
		music.SetRes(0, R.raw.capture);
        mManager.setCaptureMusicTool(music); 
        // Recordings opened from the alarm box use the "alarmbox/" key path in the manager.
        if(getIntent().getBooleanExtra("isAlarmbox", false)){
        	mManager.setKeyPath("alarmbox/");
        }
        Display d = this.getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
		// Starting orientation comes from the display size, because onConfigurationChanged reports
		// only later changes; a square display counts as portrait.
		mIsPortrait = (width > height) ? false:true;
		
		mFilePath = this.getIntent().getStringExtra("fileName");
		mToolBarText = this.getIntent().getStringExtra("name");
		
		mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_top_to_bottom);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            // The slide animation is the hiding step: when it ends in landscape, the menu is
            // removed and the countdown is stopped.
            public void onAnimationEnd(Animation animation) {
                if (!mIsPortrait) {
                    mTwoMenuHor.setVisibility(View.GONE);
                    stopHide();
                }
            }
        });
	}
	
	private void initViewElement(){
		initTitle();
		initPlayWindow();
		initMenu();
		initControlPanel();
		setPlayWindowLayout();
		setConfiguration();
	}
	
	private void initTitle(){
		mRootView = (RelativeLayout) this.findViewById(R.id.file_playBackRoot);
		mTitleLayout = (RelativeLayout) this.findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		
		ImageView returnImage = (ImageView)this.findViewById(R.id.title_left_image);
		returnImage.setBackgroundResource(R.drawable.title_btn_back);
		returnImage.setOnClickListener(this);
		
		TextView title = (TextView) this.findViewById(R.id.title_center);
		// Title is the first entry of the push_display_type string array.
		String[] name = this.getResources().getStringArray(R.array.push_display_type);
		title.setText(name[0]);
	}
	
	private void initPlayWindow(){
		mPlayWindow = (PlayWindow) this.findViewById(R.id.playwindow);
		// One cell at index 0, selected; every later manager call passes the selected index, which
		// is therefore 0.
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(mManager);
		mPlayWindow.setPlayerEventListener(mManager);
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(0, 1);
		mPlayWindow.hideToolbarBitRateText(0);
		mManager.setPlayWindow(mPlayWindow);
		mManager.setType(1);
	}
	
	private void initMenu() {
		mMenuLayut = (LinearLayout) this.findViewById(R.id.file_playBack_menu);
		mMenuSound = (ImageView) this.findViewById(R.id.file_hor_menusound);
		mMenuSound.setOnClickListener(this);
		mMenuCamera = (ImageView) this.findViewById(R.id.file_hor_menucamera);
		mMenuCamera.setOnClickListener(this);
		mMenuFishEye = (ImageView)this.findViewById(R.id.file_hor_menufisheye);
		mMenuFishEye.setOnClickListener(this);
		
		mTwoMenuHor = (RelativeLayout) this.findViewById(R.id.playback_twomenu_hor);
		mMenuSoundHor = (ImageView) this.findViewById(R.id.file_playback_menusound_hor);
		mMenuSoundHor.setOnClickListener(this);
		mMenuCameraHor = (ImageView) this.findViewById(R.id.file_playback_menucamera_hor);
		mMenuCameraHor.setOnClickListener(this);
		mMenuFishEyeHor = (ImageView)this.findViewById(R.id.file_playBackFishEye_hor);
		mMenuFishEyeHor.setOnClickListener(this);
	}
	
    private void initControlPanel(){
    	mSeekBarPanel = (RelativeLayout) this.findViewById(R.id.file_playBack_seekbarPanel);
    	mSeekBar = (DVRSeekBar) this.findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) this.findViewById(R.id.file_playBack_startTime);
		mCurrentTimeView = (TextView) this.findViewById(R.id.file_playBack_currentTime);
		mEndTimeView = (TextView) this.findViewById(R.id.file_playBack_endTime);
		mPlayPauseView = (ImageView) this.findViewById(R.id.file_playback_play);
		mPlayPauseView.setOnClickListener(this);
		mFlowView = (ImageView) this.findViewById(R.id.file_playback_slow);
		mFlowView.setOnClickListener(this);
		mFastView = (ImageView) this.findViewById(R.id.file_playback_fast);
		mFastView.setOnClickListener(this);
		mFrameView = (ImageView) this.findViewById(R.id.file_playback_frame);
		mFrameView.setOnClickListener(this);

		mFilePlaybackHor = (RelativeLayout) this.findViewById(R.id.file_playback_hor);
		mSeekBarHor = (DVRSeekBar) this.findViewById(R.id.file_playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(this);
		mStartTimeViewHor = (TextView) this.findViewById(R.id.file_playBackStartTime_hor);
		mEndTimeViewHor = (TextView) this.findViewById(R.id.file_playBackEndTime_hor);
		mCurrentTimeViewHor = (TextView) this.findViewById(R.id.file_playBackCurrentTime_hor);
		mPlayPauseViewHor = (ImageView) this.findViewById(R.id.file_playBackPlay_hor);
		mPlayPauseViewHor.setOnClickListener(this);
		mFrameViewHor = (ImageView) this.findViewById(R.id.file_playBackframe_hor);
		mFrameViewHor.setOnClickListener(this);
		mFastViewHor = (ImageView) this.findViewById(R.id.file_playBackfast_hor);
		mFastViewHor.setOnClickListener(this);
		mFlowViewHor = (ImageView) this.findViewById(R.id.file_playBackslow_hor);
		mFlowViewHor.setOnClickListener(this);
		
		// Floating label that shows the time under the thumb during a drag; it is created here but
		// shown only in onStartTrackingTouch.
		mPopTimeText = new TextView(getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mPopTimeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
    }
    
    private void setConfiguration()
	{		
    	// Landscape runs fullscreen; portrait restores the status bar.
    	if (mIsPortrait) {
			//竖屏
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		} else {
			//横屏
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
    		
    	setPlayWindowLayout();
		
    	getSeekBarAndMenuLayout();
	}
    
    private void setPlayWindowLayout(){
    	if(mIsPortrait){
    		mTitleLayout.setVisibility(View.VISIBLE);
    	}else{
    		mTitleLayout.setVisibility(View.GONE);
    	}
    	
    	Display d = this.getWindowManager().getDefaultDisplay();
    	int width = d.getWidth();
    	int height = d.getHeight();
    	
    	int num = 0;
    	// && binds tighter than ||, so small screens in either orientation (for example 320x480)
    	// lose 60 px of window height.
    	if(width < 480 && height <800 || width < 800 && height <480){
    		num = 60;
    	}
    	
    	int new_width;
    	int new_height;
    	// Portrait height comes from the width: 320x480 gives a 320x260 window, and 720x1280 gives
    	// 720x720. Landscape fills the display.
    	if(mIsPortrait){
    		new_width = width;
    		new_height = width - num;
    	}
    	else{
    		new_width = width;
    		new_height = height;
    	}
    	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new_width, new_height);
		mPlayWindow.setLayoutParams(params);

    }
    
    private void getSeekBarAndMenuLayout(){
    	// Portrait shows the separate menu row and seek-bar panel; landscape hides them and shows
    	// the combined overlay.
    	if(mIsPortrait){
    		getHeightScreen();
    	}else{
    		getWidthScreen();
    	}
    }
	    
    private void getWidthScreen()
	{
		mMenuLayut.setVisibility(View.GONE);
		mSeekBarPanel.setVisibility(View.GONE);
		mFilePlaybackHor.setVisibility(View.VISIBLE);
	}
	
    private void getHeightScreen()
	{
		mMenuLayut.setVisibility(View.VISIBLE);
		mSeekBarPanel.setVisibility(View.VISIBLE);
		mFilePlaybackHor.setVisibility(View.GONE);
	} 
    
    protected void startPlay(){
    	int error = -1;
        // The file comes either from the "fileName" extra or from the intent's data URI. Only a
        // .dav path is played: "/sdcard/rec/cam1.dav" plays with title "cam1". Any other path
        // shows a toast, error stays -1 and message 103 is posted.
        if (mFilePath != null) {
	    	error = mManager.playFile(mFilePath);
        } else {
        	Uri data = this.getIntent().getData();
	        String path = data.getPath();
	        if (path.endsWith(".dav")) {
	        	mToolBarText = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	        	error = mManager.playFile(path);
	        }  else {
	            Toast toast = Toast.makeText(this, R.string.davplayer_notice, Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	        }
        }
		
        mToolBarText = (mToolBarText == null) ? "" :  mToolBarText;
		// 1: success; 102: play success message, 103: play failed message
		if (error == 1) {
			postHandle(0, mToolBarText, 102);
		} else {
			postHandle(0, ErrorHelper.getError(error, this), 103);
		}
    }
    
    /**
     * 区分横竖屏,进行设置
     * @param windowID 窗口索引
     */
    private void updatePlayBtn(int windowID){
    	// Asks the player for its state; status 0 shows the pause icon in both sets, any other
    	// status shows play.
    	int status = mPlayWindow.getPlayerStatus(windowID);
    	// 0: playing
    	if(status == 0){
    		mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
        	mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);	
    	}
    	else{
    		mPlayPauseView.setImageResource(R.drawable.playback_play_s);
        	mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
    	}
    }
    
    /**
     * Uses the status passed in by the callback instead of querying; 0 shows pause, 1 to 4 show
     * play, and other values leave the icons unchanged.
     */
    private void updatePlayBtnAsync(int status){
    	switch(status){
    	case 0:
    		mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
        	mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
        	break;
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    		mPlayPauseView.setImageResource(R.drawable.playback_play_s);
        	mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
        	break;
    	}
    }
    
    /**
     * The seek-bar range is the file length in seconds: begin 10:00:00 and end 10:30:00 give a
     * maximum of 1800. setMax runs on the calling thread, and labels and progress are posted to
     * the UI thread.
     */
    private void updateTime(Time begineTime, Time endTime){
    	
    	long mStartTime = begineTime.toSeconds();
		long mEndTime = endTime.toSeconds();
		
		final long maxPro = (mEndTime - mStartTime);
		final String sTime = begineTime.toShortString();
		final String eTime = endTime.toShortString();
		
		mSeekBar.setMax(maxPro);
		mSeekBarHor.setMax(maxPro);
		
		this.runOnUiThread(new Runnable() {	
			@Override
			public void run() {		
		    	mSeekBar.setDVR(false);
		    	mSeekBarHor.setDVR(false);
		    	mSeekBar.setProgress(0);
		    	mSeekBarHor.setProgress(0);
		    	mStartTimeView.setText(sTime);
		    	mStartTimeViewHor.setText(sTime);
		    	mEndTimeView.setText(eTime);
		    	mEndTimeViewHor.setText(eTime);
		    	mCurrentTimeView.setText(sTime);
		    	mCurrentTimeViewHor.setText(sTime);
		    	mSeekBar.invalidate();
		    	mSeekBarHor.invalidate();
			}
		});
    }

    /**
     * Resets progress and clip rects but keeps the time labels, so the end-of-playback screen
     * still shows the file span.
     */
    private void resetSeekBar(){
    	mHandler.post(new Runnable() {		
			@Override
			public void run() {
				mSeekBar.setProgress(0);
		    	mSeekBarHor.setProgress(0);
		    	mSeekBar.clear();
		    	mSeekBarHor.clear();
			}
		});
    }
    
    /**
     * Also blanks all six time labels to 00:00:00; used on failure, on exit and when the manager
     * asks for it.
     */
    private void clearSeekBar(){
    	mHandler.post(new Runnable() {		
			@Override
			public void run() {
				mSeekBar.clear();
		    	mSeekBarHor.clear();
		    	mStartTimeView.setText("00:00:00");
		    	mStartTimeViewHor.setText("00:00:00");
		    	mEndTimeView.setText("00:00:00");
		    	mEndTimeViewHor.setText("00:00:00");
		    	mCurrentTimeView.setText("00:00:00");
		    	mCurrentTimeViewHor.setText("00:00:00");
		    	mSeekBar.invalidate();
		    	mSeekBarHor.invalidate();
			}
		});
    }
    
    /**
     * Progress is seconds since the file start: begin 10:00:00 and time 10:05:30 give 330. A
     * single ClipRect from 0 to that point marks the played part on both bars.
     */
    private void updateProgress(final Time time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long nCurTime = time.toSeconds();
				long nStartTime = mBegineTime.toSeconds();
				int progress = (int) (nCurTime - nStartTime);
				ArrayList<ClipRect> arrayList = new ArrayList<ClipRect>();
				ClipRect clipRect = new ClipRect(0, progress);
				arrayList.add(clipRect);
				mSeekBar.setClipRects(arrayList);
		    	mSeekBarHor.setClipRects(arrayList);
		    	mSeekBar.setProgress(progress);
		    	mSeekBarHor.setProgress(progress);
				mCurrentTimeView.setText(time.toShortString());
				mCurrentTimeViewHor.setText(time.toShortString());
			}
		});
	} 
    
    /**
     * Detaches the window listener first so no further window events reach the manager during
     * teardown.
     */
    private void exit(){
    	if(mPlayWindow != null){
    		mPlayWindow.setWindowListener(null);
    	}
    	
    	clearSeekBar();
    	this.finish();
    }
    
    /**
     * Messages are dropped once the activity is finishing. 102 and 103 pass the result to the
     * manager, and the first non-null text becomes mToolBarDeviceName.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                switch (msg.what) {
                case 102:
                	int windowIndex_ = msg.arg1;
                    String toolBarText_ = (String) msg.obj;
                    mManager.playSuccess(windowIndex_, toolBarText_);
                    updatePlayBtn(windowIndex_);
                    mToolBarDeviceName = (mToolBarDeviceName == null) ? toolBarText_ : mToolBarDeviceName;
                    break;
                case 103:
                	int windowIndex = msg.arg1;
                    String toolBarText = (String) msg.obj;
                    mManager.playFaild(windowIndex, toolBarText);
                    clearSeekBar();
                    mToolBarDeviceName = (mToolBarDeviceName == null) ? toolBarText : mToolBarDeviceName;
                    break;
                // Starts the slide-out; the listener set in initData hides the menu when it ends.
                case HIDECONTROLBAR:
                	if(!mIsPortrait){
                		mTwoMenuHor.startAnimation(mAnimation);
                	}
                	break;
                }
                super.handleMessage(msg);
            }
        }
    };
    
    /**
     * Window index travels in arg1 and the toolbar text in obj; the 102 and 103 cases read them
     * back that way.
     */
    private void postHandle(int windowIndex, String toolBarText, int msgID) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgID;
        msg.arg1 = windowIndex;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Clearing the flag and the reference ends the hide thread after its current one-second sleep;
     * clearing the animation cancels a slide already in progress.
     */
    private void stopHide() {
        if (!mIsPortrait) {
        	mIsHideBar = false;
        	mShowSecond = 0;
            mTwoMenuHor.clearAnimation();
            mHideThread = null;
        }
    }

    /**
     * Every click calls this: it shows the landscape menu again and restarts the five-second count
     * from zero without starting a thread.
     */
    private void resetHide() {
        if (!mIsPortrait) {
            if (mTwoMenuHor.getVisibility() == View.GONE) {
                mTwoMenuHor.setVisibility(View.VISIBLE);
            }
            mAnimation.reset();
            mShowSecond = 0;
        }
    }

    /**
     * A running thread is reused and only its counter is zeroed, so repeated calls never start a
     * second thread.
     */
    private void startHide() {
    	if (!mIsPortrait) {
    		mShowSecond = 0;
    		mIsHideBar = true;
    		if(mHideThread == null){
    			mHideThread = new HideControlBarThread();
    			mHideThread.start();
    		}
    	}
    }
    
    /**
     * A tap on the video toggles the landscape menu: a visible menu slides away, and a hidden one
     * appears and starts its countdown.
     */
    private void showOrHideHorMenuAtSurfaceClick(){
    	if (!mIsPortrait) {
            if (mTwoMenuHor.getVisibility() == View.VISIBLE) {
                mTwoMenuHor.startAnimation(mAnimation);
            } else {
                mTwoMenuHor.setVisibility(View.VISIBLE);
                startHide();
            }
        }
    }
    
    @Override
	public void onClick(View view) {
    	
    	// Any click counts as activity and restarts the landscape hide countdown.
    	resetHide();
    	
		int index = view.getId();
		switch (index) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.file_hor_menucamera:case R.id.file_playback_menucamera_hor:
			// Fast repeated taps are ignored, so a double tap takes one snapshot.
			if (!UIUtility.isFastDoubleClick()) {
				mManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			}
			break;
		case R.id.file_hor_menusound:case R.id.file_playback_menusound_hor:
			mManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.file_hor_menufisheye:case R.id.file_playBackFishEye_hor:
			mManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.file_playback_slow:case R.id.file_playBackslow_hor:
			mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
			break;
		case R.id.file_playback_play:case R.id.file_playBackPlay_hor:
			mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.file_playback_fast:case R.id.file_playBackfast_hor:
			mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true, mToolBarDeviceName);
			break;
		case R.id.file_playback_frame:case R.id.file_playBackframe_hor:
			mManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
			// Restores the saved label, since a frame step can change the toolbar text.
			mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(), mToolBarDeviceName);
			break;
		}
	}
    
	@Override
	public void onProgressChanged(DVRSeekBar dvrSeekBar, float x, float y) {
		
		if (mBegineTime != null) {
			// Popup x is the touch x plus the bar's screen left, minus mThumbWidth, plus half of
			// mPopWidth; the shown time is begin plus progress seconds.
			int posX = (int) x + mLocation[0] - mThumbWidth;
			long passTime = (long) dvrSeekBar.getProgress();
			long begineTime = mBegineTime.toSeconds();
			Time curTime = new Time(begineTime + passTime);
			
			String msg = curTime.toShortString();
			mPopTimeText.setText(msg);
			// Width and height of -1 make PopupWindow.update keep the current size and move only
			// the position.
			mPopupWindow.update((mPopWidth /2 + posX), mPopWindowY, -1, -1);
		}
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar dvrSeekBar, float x, float y) {

		if (mBegineTime != null) {
			mIsTouchSeekBar = true;
			// Drawable sizes are read once, on the first drag, and cached in the fields.
			if (mPopWidth == 0) {
				Drawable popDrawhable = getResources().getDrawable(R.drawable.playback_body_timebg_n);
				mThumbWidth = popDrawhable.getIntrinsicWidth()/2;
				Drawable thumbDrawable = getResources()
						.getDrawable(R.drawable.thumb);
				mPopWidth = thumbDrawable.getIntrinsicWidth();
			}
			
			//Stop Hide Bar
			stopHide();
			
			dvrSeekBar.getLocationOnScreen(mLocation);// 获取在当前屏幕的绝对位置
			int posX = (int) x + mLocation[0] - mThumbWidth;
			// Places the popup above the bar: with the bar top at 900 and mPopWidth 40, y becomes
			// 900 - 26 - 40 = 834.
			mPopWindowY = mLocation[1] - 26 - mPopWidth;
			mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP ,
							mPopWidth /2 + posX, mPopWindowY);
		}
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar dvrSeekBar) {
		if (mBegineTime != null) {
			// Seeks to an absolute time in seconds: begin 36000 plus progress 600 is 36600.
			// Afterwards the hide countdown restarts and the popup closes.
			long passTime = (long) dvrSeekBar.getProgress();
			long begineTime = mBegineTime.toSeconds();
			long curTime = begineTime + passTime;
			mManager.seek(0, curTime);
			mIsTouchSeekBar = false;
			
			//Set TimerOut
			startHide();
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onOpenDeviceList(int windowIndex) {
		
	}

	@Override
	public void onReflash(int windowIndex) {
		
	}

	@Override
	public void onPlayerResult(int windowIndex, int errorCode, int arg0) {
		// With no camera in the window, the result is a failure. errorCode 1 with arg0 0 is
		// success, errorCode 1 with any other arg0 posts nothing, and any other code is a failure.
		FileCamera camera = (FileCamera)mPlayWindow.getCamera(windowIndex);
        if (null == camera) {
            postHandle(windowIndex, ErrorHelper.getError(errorCode, this), 103);
        } else {
            if (1 == errorCode) {
                if (0 == arg0) {
                    postHandle(windowIndex, null, 102);
                } 
            } else {
                postHandle(windowIndex, ErrorHelper.getError(errorCode, this), 103);
            }
        }
	}
	
	@Override
    public void onSnapResult(boolean result, int resID) {
        // Only failed snapshots get a toast.
        if (!result) {
        	showToast(resID);
        }
    }

    @Override
    public void onRecordResult(int windowIndex, boolean operation, int result) {

    }

    @Override
    public void onMoveWindowBegin(int windowIndex) {
        
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float newPointX, float newPointY) {
        return false;
    }

    @Override
    public void onMovingWindow(int windowIndex, float newPointX, float newPointY) {

    }

    @Override
    public void onWindowSelected(int nWinIndex) {
    	// Selecting the single window is how a tap on the video reaches this activity.
    	showOrHideHorMenuAtSurfaceClick();
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {

    }

    @Override
    public void onAudioChange(boolean open) {
    	// The portrait icon changes its image and the landscape icon its selected state.
    	if (open) {
        	mMenuSound.setImageResource(R.drawable.liveperview_soundon_s);
        	mMenuSoundHor.setSelected(true);
        } else {
        	mMenuSound.setImageResource(R.drawable.liveperview_soundoff_s);
        	mMenuSoundHor.setSelected(false);
        }
    }

    @Override
    public void onQueryReordFaild(int windowIndex, int rspCode) {
    }

    @Override
    public void onPlayStatusChanged(int windowIndex, int status) {
    	updatePlayBtnAsync(status);
    }

    @Override
    public void onClearTimeBar(int windowIndex) {
    	clearSeekBar();
    }

    @Override
    public void onPlayerTime(int windowIndex, Time time){
    	// Ticks are dropped until the file range is known and while the user drags a bar.
    	if(mBegineTime != null && mEndTime != null && !mIsTouchSeekBar){
    		updateProgress(time);
    	}
    }
   
    @Override
    public void onPlayFinished(final int windowIndex){
    	// At the end of the file, both bars reset and window 0 is stopped and hidden. The speed
    	// icon goes back to normal speed, the replay icon is shown and fish-eye mode is left.
    	if (!isFinishing()) {
    		//播放结束,直接停止控制条,并进行页面的更新.
    		resetSeekBar();
    		runOnUiThread(new Runnable() {//单个播完,进行停止窗口显示状态.
    			public void run() {
    				mPlayWindow.stop(0);
    				mPlayWindow.hidePlayRander(0);
    				mManager.upDateSpeedIcon(windowIndex, 2, 1);// 显示单倍速状态
    				mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
    				mPlayWindow.setToolbarText(windowIndex, mToolBarDeviceName);
    				updatePlayBtn(windowIndex);
    				mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, 0, null);
    				mManager.exitFishMode(false);
    			}
    		});
		}
    }
    
    @Override
    public void onFileTime(int windowIndex, Time begineTime, Time endTime) {
		// Stores the range that enables seeking and the progress updates, then rescales both bars.
		mBegineTime = begineTime;
		mEndTime = endTime;
		updateTime(mBegineTime, mEndTime);
    }

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
		
	}
    @Override
	public void onStreamPlayed(int windowIndex) {		
	}
    
    @Override
    public void onRecordStop(int windowIndex, int result) {
        
    }

	@Override
	public void onStreamStartRequest(int windowIndex) {		
	}
	
	@Override
	public void onDisConnect(String url, int port, int windowIndex) {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the selected window only if it is playing (status 0) and shows the play icon to
		// match.
		int windowIndex = mPlayWindow.getSelectedWindowIndex();
		int status = mPlayWindow.getPlayerStatus(windowIndex);
		// 0: playing
		if(status == 0){
			mManager.pause(windowIndex);
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	@Override
	public void notifyFishBtn(boolean enable) {
		// Keeps the fish-eye button state the same in both control sets.
		mMenuFishEye.setSelected(enable);
		mMenuFishEyeHor.setSelected(enable);
	}
	
	// Hides the landscape menu after five idle seconds
	private class HideControlBarThread extends Thread {
		@Override
		public void run() {
			// The counter goes up before each one-second sleep, so HIDECONTROLBAR is sent once
			// after about five seconds. It keeps rising past 5, so nothing more is sent until
			// resetHide or startHide sets it back to 0.
			while(mIsHideBar && mHideThread == this){
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(mShowSecond == 5){//5 seconds
					mHandler.sendEmptyMessage(HIDECONTROLBAR);
				}
			}//end while
		}
	}

}
