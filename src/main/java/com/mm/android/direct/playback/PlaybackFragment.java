/*
 * Drives recorded-video playback in a multi-window player: it builds portrait and landscape
 * control sets, lets the user pick channels through a device-list activity, and hands them to a
 * PlaybackManager that queries records and plays them into a PlayWindow. Results come back through
 * the PlaybackCallback methods, often off the main thread, and are turned into Handler messages or
 * posted runnables so the time bar, play button and toolbar names change on the main thread. A cut
 * mode lets the user mark a start and a stop on the seek bar and download that span from the
 * device through INetSDK. The download uses its own login, and each download handle is tracked
 * until the position callback reports completion. In landscape a background thread hides the
 * overlay menu after five idle seconds, and the lifecycle methods close windows on stop and
 * release everything on destroy or exit.
 */
package com.mm.android.direct.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.flurry.android.FlurryAgent;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.timebar.ClipRect;
import com.mm.android.direct.widget.timebar.DateSeekBar;
import com.mm.buss.login.LoginModule;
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
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlaybackFragment extends BaseFragment implements View.OnClickListener, DateSeekBar.OnDateSeekBarChangeListener, PlaybackCallback, CCTVMainActivity.OnExitListener, PlaybackOpenDevicesList, CB_fTimeDownLoadPosCallBack, CB_fDataCallBack, CB_fMessageCallBack {
    /**
     * Toolbar slot indexes. Only TOOLBAR_SPEED_INDEX is used here, passed to upDateSpeedIcon with
     * a speed of 1.0 to reset the speed icon of a window.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_RECORD_INDEX = 1;
    public static final int TOOLBAR_SPEED_INDEX = 2;
    /**
     * Also bounds the loop that hides bit-rate text, and matches the four-entry per-window arrays
     * below.
     */
    public static final int MAX_WIN_COUNT = 4;
    public static final int DEFAULT_WIN_COUNT = 4;
    /**
     * Read from the "dss_config" preferences in initData and passed unchanged to capture() on each
     * snapshot tap.
     */
    private int mCaptureMode = 0;
    /**
     * Set from the display size in initData and onCreateView and from onConfigurationChanged;
     * every landscape-menu method checks it before touching the landscape views.
     */
    private boolean mIsPortrait = true;
	/**
	 * Set from the "isPushEvent" argument; together with mIsAlarmBoxPush it selects the
	 * single-window layout, disables close, hides cut and reopens the argument channel on refresh.
	 */
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPush;
	/**
	 * Seconds counted by HideHorMenuThread since the last touch; resetHideHorMenu and start/stop
	 * put it back to 0, and the menu hides when it reaches 5.
	 */
	private int mShowSecond = 0;
	/**
	 * Loop condition of HideHorMenuThread; clearing it lets the running thread finish after its
	 * current one-second sleep.
	 */
	private boolean mbHideHorMenu;
	/**
	 * Drop-target popup shown over the play window while a window is dragged; the selected state
	 * of its content view records whether releasing the drag should close that window.
	 */
	private PopupWindow mDeleteWindow;
	private PlaybackManager mPlaybackManager;

	/**
	 * Preference key for the cut-guide overlay; the same literal is also written directly where
	 * the guide is dismissed and read in onCutRecordClick.
	 */
	private static final String IS_FIRST_CUT_PLAYBACK = "first_cut_playback";
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private View mGuideCutLayout;
	/**
	 * Per-window record type, indexed by window index 0 to 3, with -100 meaning nothing chosen
	 * yet; it picks the time-bar colour and the download type, where -1 becomes 0 for download.
	 */
	private int[] mPlaybackType = new int[]{-100, -100, -100, -100};
	/**
	 * Per-window channel id from the device-list result; startDownCutRecord resolves the device
	 * and channel for the cut download from it.
	 */
	private int[] mPlaybackChannelID = new int[]{-100, -100, -100, -100};
	/**
	 * Download handle to file name without extension, reported with each progress update so the
	 * progress listener can tell downloads apart.
	 */
	private HashMap<Long, String> mDownloadName = new HashMap();
	/**
	 * Maps a download handle to the login handle it was started with, so both can be released
	 * when the download completes.
	 */
	private HashMap<Long, Long> mDownloadLogin = new HashMap();
	/**
	 * Per-window toolbar text, "device-channel" on success or an error text on failure, passed to
	 * setSpeed for the selected window.
	 */
	private SparseArray<String> mToolBarDeviceNames = new SparseArray();
	/**
	 * Last toolbar text from any window; the frame-step button on window 0 stays inactive while it
	 * is null.
	 */
	private String mToolBarDeviceName;
	/**
	 * Checked by the runnables that checkPush posts, so a fragment torn down before they run does
	 * not open a channel.
	 */
	private boolean mIsDestroy;
	private PlayWindow mPlayWindow;
	private Button mTitleRight;
	private Button mTitleLeft;
	private Button mTitleLeftEx;
	private ImageView mPlayButton;
	private ImageView mPlayButtonHor;
	private DateSeekBar mSeekBar;
	private DateSeekBar mSeekBarHor;
	private LinearLayout mControlLayout;
	private RelativeLayout mControlLayoutHor;
	private LinearLayout mMenuLayout;
	private RelativeLayout mMenuLayoutHor;
	private LinearLayout mMenumain;
	private LinearLayout mMenuCut;

	/**
	 * Seek-bar positions of the cut start and stop marks; the stop must be greater than the start.
	 */
	private float mStartCurPos;
	private float mStopCurPos;
	private Date mStartDate;
	private Date mStopDate;
	/**
	 * Cut bounds converted to NET_TIME, passed to DownloadByTimeEx2 as the download span.
	 */
	private NET_TIME mCutStartDate;
	private NET_TIME mCutStopDate;
	private ImageView mCutStartBtn;
	private ImageView mCutStopBtn;

	private ImageView mCloseBtn;
	private ImageView mCloseBtnHor;
	private ImageView mSeekFrame;
	private ImageView mSeekFrameHor;
	private ImageView mSeekFast;
	private ImageView mSeekFastHor;
	private ImageView mSeekSlow;
	private ImageView mSeekSlowHor;
	private ImageView mSoundBtn;
	private ImageView mSoundBtnHor;
	private ImageView mRecordBtn;
	private ImageView mRecordBtnHor;
	private ImageView mCameraBtn;
	private ImageView mCameraBtnHor;
	private ImageView mFishEyeBtn;
	private ImageView mFishEyeBtnHor;
    private ImageView mCutBtn;
    private ImageView mCutBtnHor;
	private View mPlaybackHor;
	/**
	 * The one thread allowed to run the hide loop; setting it to null, or to a new thread, makes
	 * any older thread fail its identity check and exit.
	 */
	private Thread mHideMenuThread;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
    /**
     * Main-thread side of postHandle: 102 records a play success, 103 a failure, and 106 the end
     * of a local recording. Messages that arrive while the fragment is not visible are dropped, so
     * their toolbar names and button states are not applied.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (PlaybackFragment.this.isVisible()) {
                switch(msg.what) {
                    // After the manager marks success, the play button and time bar are refreshed
                    // and the window's toolbar text is stored for the speed and frame buttons.
                    case 102:
                        int winIndex = msg.arg1;
                        String msgStr = (String)msg.obj;
                        PlaybackFragment.this.mPlaybackManager.playSuccess(winIndex, msgStr);
                        PlaybackFragment.this.updatePlayBtn(winIndex);
                        PlaybackFragment.this.upDateTimeBar(winIndex);
                        PlaybackFragment.this.mToolBarDeviceNames.put(winIndex, msgStr);
                        PlaybackFragment.this.mToolBarDeviceName = msgStr;
                        // The static sync listener may be unset, so it is null-checked before each
                        // notification.
                        if (CutDownloadProgress.addQueryTaskSyncListener != null) {
                            CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
                        }
                        break;
                    case 103:
                        int failWinIndex = msg.arg1;
                        String failMsgStr = (String)msg.obj;
                        PlaybackFragment.this.mPlaybackManager.playFaild(failWinIndex, failMsgStr);
                        PlaybackFragment.this.mToolBarDeviceName = failMsgStr;
                        PlaybackFragment.this.mToolBarDeviceNames.put(failWinIndex, failMsgStr);
                        if (CutDownloadProgress.addQueryTaskSyncListener != null) {
                            CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
                        }
                        break;
                    case 106:
                        int recWinIndex = msg.arg1;
                        String recMsgStr = (String)msg.obj;
                        PlaybackFragment.this.mPlayWindow.stopToolbarBtnFlash(recWinIndex, 1, IWindowComponent.FlashMode.Normal);
                        PlaybackFragment.this.showToast(recMsgStr);
                        // Recording locked the seek bars only for the selected window, so only
                        // that window's stop unlocks them; this mirrors onRecordResult.
                        if (recWinIndex == PlaybackFragment.this.mPlayWindow.getSelectedWindowIndex()) {
                            PlaybackFragment.this.mSeekBar.setCanTouch(true);
                            PlaybackFragment.this.mSeekBarHor.setCanTouch(true);
                        }
                }

                super.handleMessage(msg);
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before doPlayEvent because the push runnables use mPlaybackManager.
		// doPlayEvent posts the opening to the handler instead of opening at once.
		super.onCreate(savedInstanceState);
		initData();
		doPlayEvent();
	    INetSDK.SetDVRMessCallBack(this);
		// Requested orientation follows the system auto-rotate setting, where 1 means rotation is
		// on and a missing value counts as off.
		super.setRequestedOrientation(Settings.System.getInt(getActivity().getContentResolver(), "accelerometer_rotation", 0)==1);
	}
	
    public void setUserVisibleHint(boolean visible) {
		// Reapplies the auto-rotate rule each time the fragment's visibility hint changes.
		super.setUserVisibleHint(visible);
		super.setRequestedOrientation(Settings.System.getInt(getActivity().getContentResolver(), "accelerometer_rotation", 0)==1);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // Clears the static door-mode flag on PlayWindow before the layout containing it is
	    // inflated.
	    PlayWindow.isDoorMode = false;
		View view = inflater.inflate(R.layout.playback_layout, container, false);
		initViewElement(view);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Width not greater than height counts as portrait, so a square display is treated as
		// portrait.
		mIsPortrait =  (screenWidth <= screenHeight);
        // initViewElement has already laid out using the initData value; in landscape the layout
        // is applied again with the value just measured.
        if (!mIsPortrait) {
        	setConfiguration();
        }
		return view;
	}
	
	public void onResume() {
		super.onResume();
		mPlaybackManager.setShowDevList(false);
		// Speed display for the selected window is reset to 1.0 each time the fragment returns.
		mPlaybackManager.upDateSpeedIcon(mPlayWindow.getSelectedWindowIndex(), TOOLBAR_SPEED_INDEX, 1.0F);
	}
	
	@Override
	public void onStop() {
		//将退出快照线程
		mPlaybackManager.stopSnapShoting();
		//退出鱼眼模式
		mPlaybackManager.exitFishMode(false);
		// Only cells on the current page are handled: with 4 cells per page, page 1 covers
		// positions 4 to 7, and each position is mapped to a window index.
		int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
		for (int i = startPosition; i < (startPosition + mPlayWindow.getPageCellNumber() ); i++) {
            int index = mPlayWindow.getWinIndex(i);
			// A window still querying records is closed. Push modes show the refresh icon so
			// onReflash can reopen the channel, and other windows go back to the normal icon.
			if (mPlaybackManager.isQueryRecord(index)) {
				mPlaybackManager.closeWindow(index, "");
				if(!mIsPushEvent && !mIsAlarmBoxPush){
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, index, "");
				}else {
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, index, "");
				}
			} else {
				// Playing windows are stopped instead, and the play button is set to the play icon
				// through status 1.
				mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
				mPlaybackManager.stopWindow(index, "");
				updatePlayBtnAsync(1);
			}
		}
		super.onStop();
	}
	
	@Override
	public void onExit() {
		// Back-key exit runs the same teardown as onDestroy; mIsDestroy also stops any push
		// runnable still queued.
		LogHelper.d("PlaybackFragment", "返回键退出程序回调：回放界面", null);
		mIsDestroy = true;
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		LogHelper.d("PlaybackFragment", "onDetach", null);
	}
	
	@Override
	public void onDestroyView() {
		LogHelper.d("PlaybackFragment", "onDestroyView", null);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
	    mIsDestroy = true;
		// Clearing the flag ends the HideHorMenuThread loop after its current sleep.
		mbHideHorMenu = false;
		LogHelper.d("PlaybackFragment", "onDestroy", null);
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 120 && resultCode == -1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Type and channel id are stored before opening, because upDateTimeBar and the cut
				// download read them for this window.
				this.mPlaybackType[this.mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");
				this.mPlaybackChannelID[this.mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);
				if (!bundle.isEmpty()) {
					openChannel(bundle);
				}
			}
		}

		if (requestCode == 120 && resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// A multi-channel result first drops audio and every camera from the player before
				// refilling it.
				mPlayWindow.closeAllAudio();
				mPlayWindow.clearCameras();
				int i;
				// Every window gets the same record type, while channel ids fill windows 0 upward
				// in list order; windows beyond the list keep their previous ids.
				for (i = 0; i < 4; i++) {
					mPlaybackType[i] = bundle.getInt("playbackType");
				}
				List<Integer> channelsID = bundle.getIntegerArrayList("gIds");
				if (channelsID != null) {
					for (i = 0; i < channelsID.size(); i++) {
						mPlaybackChannelID[i] = (Integer) channelsID.get(i);
					}
				}
				if (!bundle.isEmpty()) {
					openChannels(bundle);
				}
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the left main menu is closed; orientations other than landscape and
		// portrait leave mIsPortrait unchanged but still relayout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			if (UIUtility.getLeftMainMenuState(this)) {
				UIUtility.setLeftMainMenuState(this, false);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Detaches the listeners that could call back into this fragment after teardown; each is
	 * null-checked because onExit can run before the views exist.
	 */
	private void clearAllListeners() {
		if(mPlayWindow!=null){
			mPlayWindow.setWindowListener(null);
		}

		if(mSeekBar!=null){
			mSeekBar.setOnSeekBarChangeListener(null);
		}
		
		if(mSeekBarHor!=null){
			mSeekBarHor.setOnSeekBarChangeListener(null);
		}
		
		if(mDeleteWindow!=null){
			mDeleteWindow.setOnDismissListener(null);
		}
		
		if(mHideHorMenuAnimation!=null){
			mHideHorMenuAnimation.setAnimationListener(null);
		}
		// Only the non-alarm-box path registered with the main activity in initData, so only it
		// unregisters.
		if (!mIsAlarmBoxPush) {
			CCTVMainActivity.instance.setFlagment(null);
		}
	}
	
	/**
	 * Builds the non-view state. The alarm-box push path gets the "alarmbox/" key path and does
	 * not register as the main activity's exit listener, while every other path does.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
		}
		mPlaybackManager = new PlaybackManager(getContext());
		mPlaybackManager.setCallBack(this);
		if (!mIsAlarmBoxPush) {
			CCTVMainActivity.instance.setFlagment(this);
		} else {
			this.mPlaybackManager.setKeyPath("alarmbox/");
		}
		// Registers with the tab fragment so its open-device-list request reaches openDevicesList
		// here.
		PlayBackTabFragment.setOpenDeviceListListener(this);
		this.mCaptureMode = this.getActivity().getSharedPreferences("dss_config", 0).getInt("captureMode", 0);
		this.mGuidConfig = this.getActivity().getSharedPreferences("preview_guide", 0);
		this.mGuidEditor = this.mGuidConfig.edit();
		MusicTool musicTool = new MusicTool(this.getActivity());
		// Sound slot 0 is loaded with the capture sound, and the tool is handed to the manager for
		// snapshots.
		musicTool.SetRes(0, R.raw.capture);
		this.mPlaybackManager.setCaptureMusicTool(musicTool);
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		this.mIsPortrait = screenWidth <= screenHeight ? true : false;
		// The hide and show animations are loaded once and reused by every landscape menu toggle.
		this.mHideHorMenuAnimation = AnimationUtils.loadAnimation(this.getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
		this.mShowHorMenuAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.bottom_to_top);
	}
	
	private void doPlayEvent() {
		final Bundle bundle = getArguments();
		if (bundle != null) {
			checkPush(bundle);
		}
	}
	
	/**
	 * Normal and alarm-box push flags are checked separately; each set flag posts its own deferred
	 * openChannel with the same argument bundle.
	 */
	private void checkPush(final Bundle bundle) {
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		if (mIsPushEvent) {
			mHandler.post(new Runnable() {
				public void run() {
					if (!mIsDestroy) {
						LogHelper.d("PlaybackFragment", "open push", null);
						openChannel(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
		if(mIsAlarmBoxPush) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsDestroy) {
						LogHelper.d("PlaybackFragment", "open alarmbox push", null);
						openChannel(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
	}
	
	/**
	 * setConfiguration and setCenterBarHeight run only after every view is found, because they
	 * read the play window, menus, control bars and seek bars.
	 */
	private void initViewElement(View view) {
		initTitle(view);
		initPlayView(view);
		initDeletePopWindow();
		initControlPanel(view);
		initMenu(view);
		initLandscapeView(view);
		setConfiguration();
		// The cut guide overlay lives in the parent fragment's view, so it is found only when
		// there is a parent.
		if (getParentFragment() != null) {
			mGuideCutLayout = getParentFragment().getView().findViewById(R.id.guide_cut_playback);
			mGuideCutLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing the guide stores false under the first-cut key, so
					// onCutRecordClick does not show it again.
					PlaybackFragment.this.mGuidEditor.putBoolean("first_cut_playback", false);
					PlaybackFragment.this.mGuidEditor.commit();
					PlaybackFragment.this.mGuideCutLayout.setVisibility(View.GONE);
				}
			});
		}
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// The landscape menu is hidden only when the hide animation ends, and the timer stops
			// then; the next surface tap shows it again and restarts the timer.
			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					mMenuLayoutHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
		
		setCenterBarHeight();
	}
	
	/**
	 * Gives the portrait control bar the height left over: display height minus the play window
	 * and menu heights minus 96. With 1920, 1080 and 144 this gives 600. It runs after
	 * setConfiguration, so the play window height is the one set by setPlayWindowLayout.
	 */
	private void setCenterBarHeight(){
		ViewGroup.LayoutParams params = mPlayWindow.getLayoutParams();
		int playWindowHeight = params.height;
		
		params = mMenuLayout.getLayoutParams();
		int playMenuHeight = params.height;
		
		WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
		int wmHeight = wm.getDefaultDisplay().getHeight();
		
		int temp = 96;
		
		int tHeight = wmHeight - playWindowHeight - playMenuHeight - temp;
		
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mControlLayout.getLayoutParams();
		llp.height = tHeight;
		mControlLayout.setLayoutParams(llp);
	}
	
	/**
	 * The title buttons belong to the parent fragment's view and stay null without one. The select
	 * button is restyled as a back button, which leaves cut mode through onTitleLeftExClick.
	 */
	private void initTitle(View view) {
		if (getParentFragment() != null) {
	        mTitleRight = (Button) getParentFragment().getView().findViewById(R.id.manage);
			mTitleLeft = (Button) getParentFragment().getView().findViewById(R.id.title_back);
			mTitleLeftEx = (Button) getParentFragment().getView().findViewById(R.id.title_select);
			mTitleLeftEx.setBackgroundResource(R.drawable.title_btn_back);
			mTitleLeftEx.setOnClickListener(PlaybackFragment.this);
		}
	}
	
	/**
	 * Normal mode shows four windows out of four; push modes use a single frozen window for the
	 * pushed channel.
	 */
	private void initPlayView(View view) {
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		if(!mIsPushEvent  && !mIsAlarmBoxPush){
			mPlayWindow.init(MAX_WIN_COUNT, DEFAULT_WIN_COUNT, 0);
		} else {
			mPlayWindow.init(1, 1, 0);
			mPlayWindow.setFreezeMode(true);
		}
		// The manager listens to window and player events, and this fragment gets results from it
		// through setCallBack.
		mPlayWindow.setWindowListener(mPlaybackManager);
		mPlayWindow.setPlayerEventListener(mPlaybackManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(3, 1);
		
		// Bit-rate text is hidden on all four window slots, even when push mode shows just one.
		for(int i =0;i<MAX_WIN_COUNT;i++){
			mPlayWindow.hideToolbarBitRateText(i);
		}
		// Maximising a window pauses the other windows, a recording one ending its record first;
		// restoring the window resumes them.
		mPlayWindow.addStrategy(PlayerComponentApi.STRATEG_C_MAXIMINE_WINDOW, PlayerComponentApi.STRATEG_SUB_C_DEFAULT, PlayerComponentApi.STRATEG_V_ACTION_PAUSE);
		mPlayWindow.addStrategy(PlayerComponentApi.STRATEG_C_MAXIMINE_WINDOW, PlayerComponentApi.STRATEG_SUB_C_PLAYER_IS_RECORDING, PlayerComponentApi.STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING);
		mPlayWindow.addStrategy(PlayerComponentApi.STRATEG_C_RESUME_WINDOW, PlayerComponentApi.STRATEG_SUB_C_DEFAULT, PlayerComponentApi.STRATEG_V_ACTION_RESUME);

		mPlaybackManager.setPlayWindow(mPlayWindow);
		mPlaybackManager.setType(0);
	}
	
	/**
	 * The popup is built once and reused for every drag; its dismiss listener unselects the
	 * content view so the next drag starts with nothing selected.
	 */
	private void initDeletePopWindow() {
		View deleteView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}
	
	private void initControlPanel(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
		mSeekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
		// The portrait seek bar starts on window 0 with today's local midnight as its start date.
		mSeekBar.setWinIndex(0);
		Date date = new Date(System.currentTimeMillis());
		// The deprecated setters clear only hours, minutes and seconds, so a time of 14:35:12.345
		// becomes 00:00:00.345.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBar.setStartDate(date);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(this);
		
		mSeekFrame = (ImageView) view.findViewById(R.id.playBackframe);
		mSeekFrame.setOnClickListener(this);
		
		mSeekFast = (ImageView) view.findViewById(R.id.playBackfast);
		mSeekFast.setOnClickListener(this);
		
		mSeekSlow = (ImageView) view.findViewById(R.id.playBackslow);
		mSeekSlow.setOnClickListener(this);
	}
	
	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.playBackMenu);
		mMenumain = (LinearLayout) view.findViewById(R.id.playBackMenu_main);
		mMenuCut = (LinearLayout) view.findViewById(R.id.playBackMenu_cut);
		
		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(this);
		// In push modes the close button is disabled and dimmed to alpha 76 of 255, about 30
		// percent.
		if ((true == mIsPushEvent) || (true == mIsAlarmBoxPush)) {
			mCloseBtn.setEnabled(false);
			mCloseBtn.setAlpha(76);
		}
		mCameraBtn = (ImageView) view.findViewById(R.id.playback_menucamera);
		mCameraBtn.setOnClickListener(this);
		
		mRecordBtn = (ImageView) view.findViewById(R.id.playback_menurecord);
		mRecordBtn.setOnClickListener(this);
		
		mSoundBtn = (ImageView) view.findViewById(R.id.playback_menusound);
		mSoundBtn.setOnClickListener(this);
		
		mFishEyeBtn = (ImageView) view.findViewById(R.id.playback_menufisheye);
		mFishEyeBtn.setOnClickListener(this);
		
        mCutBtn = (ImageView) view.findViewById(R.id.playback_menucut);
        mCutBtn.setOnClickListener(this);
        // Cut is hidden in push modes; value 8 is View.GONE.
        if ((true == mIsPushEvent) || (true == mIsAlarmBoxPush)) {
            mCutBtn.setVisibility(8);
        }
		
		mCutStartBtn = (ImageView)view.findViewById(R.id.cut_start);
		// Tag 0 means no cut start is marked; onCutStartClick sets 1, and onStopTrackingTouch
		// re-enables stop only when it sees 1.
		mCutStartBtn.setTag(Integer.valueOf(0));
		mCutStartBtn.setOnClickListener(this);
		
		mCutStopBtn = (ImageView)view.findViewById(R.id.cut_stop);
		mCutStopBtn.setOnClickListener(this);
		// Stop stays disabled until a start is marked.
		mCutStopBtn.setEnabled(false);
	}
	
	/**
	 * Finds and wires the landscape overlay controls, which mirror the portrait ones and share the
	 * same click handler.
	 */
	private void initLandscapeView(View view) {
		mPlaybackHor = view.findViewById(R.id.playback_hor);
		mMenuLayoutHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
		
		mControlLayoutHor = (RelativeLayout) view.findViewById(R.id.playBackControl_hor);
		
		mCameraBtnHor = (ImageView) view.findViewById(R.id.playback_menucamera_hor);
		mCameraBtnHor.setOnClickListener(this);
		
		mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(this);
		
		mSeekFrameHor = (ImageView) view.findViewById(R.id.playBackframe_hor);
		mSeekFrameHor.setOnClickListener(this);
		
		mSeekFastHor = (ImageView) view.findViewById(R.id.playBackfast_hor);
		mSeekFastHor.setOnClickListener(this);
		
		mSeekSlowHor = (ImageView) view.findViewById(R.id.playBackslow_hor);
		mSeekSlowHor.setOnClickListener(this);
		
		mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(this);
		
		mFishEyeBtnHor = (ImageView) view.findViewById(R.id.playback_menufisheye_hor);
		mFishEyeBtnHor.setOnClickListener(this);
		
        mCutBtnHor = (ImageView) view.findViewById(R.id.playback_menucut_hor);
        mCutBtnHor.setOnClickListener(this);
        // The landscape cut button is always hidden, and onCutRecordClick switches menus only in
        // portrait, so cut mode is reachable in portrait only.
        mCutBtnHor.setVisibility(8);
		
		mSoundBtnHor = (ImageView) view.findViewById(R.id.playback_menusound_hor);
		mSoundBtnHor.setOnClickListener(this);
		
		mRecordBtnHor = (ImageView) view.findViewById(R.id.playback_menurecord_hor);
		mRecordBtnHor.setOnClickListener(this);

		mSeekBarHor = (DateSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setWinIndex(0);
		// Same midnight start as the portrait bar, keeping the milliseconds of the current time.
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBarHor.setStartDate(date);
		mSeekBarHor.setOnSeekBarChangeListener(this);

		if ((true == mIsPushEvent) || (true == mIsAlarmBoxPush)) {
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(76);
		}
	}
	
	/**
	 * Portrait clears fullscreen, shows the portrait controls and stops the hide timer; landscape
	 * goes fullscreen, shows the overlay and starts the timer. Both then resize the play window
	 * and refresh the seek bar that is now visible.
	 */
	private void setConfiguration() {
        if (mIsPortrait) {
			stopHideHorMenuThread();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getHeightScreen();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWidthScreen();
        }
        setPlayWindowLayout(mIsPortrait);
        upDateTimeBar(mPlayWindow.getSelectedWindowIndex());
	}
	
	private void setPlayWindowLayout(boolean isPortrait) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();  
		int screenHeight = display.getHeight();
		RelativeLayout.LayoutParams params;
		if (isPortrait) {
			// Space left below the title, the control bar and the menu in portrait.
			int contentHeight = screenHeight
					-getResources().getDimensionPixelOffset(R.dimen.common_title_height)
					-getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
					-getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			int playWindowWidth = screenWidth;
			// The height is capped at the screen width so the window is never taller than wide. On
			// 1080x1920 with 144, 300 and 144 the room is 1332, so the window is 1080x1080.
			int playWindowHeight = (contentHeight > screenWidth) ? screenWidth : contentHeight;
			params = new RelativeLayout.LayoutParams(playWindowWidth, playWindowHeight);
		} else {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindow.setLayoutParams(params);
	}
	
	/**
	 * Landscape view state: portrait bars are hidden, the overlay slides in, and the five-second
	 * hide timer starts.
	 */
	private void getWidthScreen() {
		mPlaybackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		mControlLayoutHor.setVisibility(View.VISIBLE);
		mMenuLayoutHor.setVisibility(View.VISIBLE);
		mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
	}
	
	/**
	 * Portrait view state: landscape overlay hidden, portrait bars shown, hide timer stopped.
	 */
	private void getHeightScreen() {
		mPlaybackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		mControlLayoutHor.setVisibility(View.GONE);
		mMenuLayoutHor.setVisibility(View.GONE);
		stopHideHorMenuThread();
	}
	
	/**
	 * Resets the countdown every time, but starts a thread only when none is current, so repeated
	 * calls reuse the running thread.
	 */
	private void startHideHorMenuThread() {
		 if (!mIsPortrait) {
			 mShowSecond = 0;
			 mbHideHorMenu = true;
			 if (mHideMenuThread == null) {
				 mHideMenuThread = new HideHorMenuThread();
				 mHideMenuThread.start();
			 }
		 }
	}
	
	private void stopHideHorMenuThread() {
		mbHideHorMenu = false;
		// Dropping the reference ends the old thread at its next identity check, so a new thread
		// may start while the old one is still sleeping.
		mHideMenuThread = null;
		if (!mIsPortrait) {
			mShowSecond = 0;
			mMenuLayoutHor.clearAnimation();
		 }
	}
	
	/**
	 * Called from every click and seek-bar touch, so five seconds of no input are needed before
	 * the overlay hides.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		 }
	}

	/**
	 * Surface taps in landscape toggle the overlay: a visible menu animates out, and a hidden one
	 * animates in and restarts the timer.
	 */
	private void showOrHideHorMenuAtSurfaceClick() {
		 if (!mIsPortrait) {
		     if (mMenuLayoutHor.getVisibility() == View.VISIBLE) {
				mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
			} else {
				mMenuLayoutHor.setVisibility(View.VISIBLE);
				mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
		 }
	}
	
	/**
	 * Opens the device list in single-open mode with the channels already open; the result comes
	 * back as request 120. The activity is started from the parent fragment when one exists.
	 */
	private void openDeviceList() {
		Intent i = new Intent();
		i.putExtra("type", "singleopen");
		i.putExtra("source", "playback");
		i.putIntegerArrayListExtra("openChannels", mPlaybackManager.getOpenedChannels());
		i.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null) {
			PlaybackFragment.this.startActivityForResult(i, 120);
		} else {
			getParentFragment().startActivityForResult(i, 120);
		}
	}
	
	@Override
	public void openDevicesList() {
		Intent i = new Intent();
		i.putExtra("type", "multiopen");
		i.putExtra("source", "playback");
		i.putIntegerArrayListExtra("openChannels", mPlaybackManager.getOpenedChannels());
		i.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null) {
			PlaybackFragment.this.startActivityForResult(i, 120);
		} else {
			getParentFragment().startActivityForResult(i, 120);
		}
	}
	
	/**
	 * Opens one channel in the selected window, showing the progress icon first. Times come from
	 * serialized Dates when present; otherwise they come from separate fields on a single day,
	 * where each missing field reads as 0. A missing channel id reads as -1.
	 */
	private void openChannel(Bundle data) {
		mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(), null);

		int channelId = data.getInt("channelId", -1);
		int playbackType = data.getInt("playbackType");
		Date startTimeStr = (Date)data.getSerializable("startTime");
		Date endTimeStr = (Date)data.getSerializable("endTime");
		NET_TIME startTime;
		NET_TIME endTime;
        if(startTimeStr == null){
            int year = data.getInt("year", 0);
            int month = data.getInt("month", 0);
            int day = data.getInt("day", 0);
            int sHour = data.getInt("startHour", 0);
            int sMinute = data.getInt("startMinute", 0);
            int sSecond = data.getInt("startSecond", 0);
            int ehour = data.getInt("endHour", 0);
            int eMinute = data.getInt("endMinute", 0);
            int eSecond = data.getInt("endSecond", 0);
            startTime = TimeUtils.toNetTime(year, month, day, sHour, sMinute, sSecond);
            endTime = TimeUtils.toNetTime(year, month, day, ehour, eMinute, eSecond);
        }else {
            startTime = TimeUtils.Date2NetTime(startTimeStr);
            endTime = TimeUtils.Date2NetTime(endTimeStr);
        }
		mPlaybackManager.addChannel(mPlayWindow.getSelectedWindowIndex(), channelId, startTime, endTime, playbackType, false);
	}

	/**
	 * Queues one PlaybackQuerys per channel id in PlaybackManager's static list, with the window
	 * index equal to the list position, and marks each of those windows as loading. The first
	 * entry is removed and opened in window 0 at once, and the rest stay queued. An empty id list
	 * throws IndexOutOfBoundsException at get(0) and remove(0).
	 */
	private void openChannels(Bundle data) {
		Date startTimeStr = (Date) data.getSerializable("startTime");
		Date endTimeStr = (Date) data.getSerializable("endTime");
		NET_TIME startTime = TimeUtils.Date2NetTime(startTimeStr);
		NET_TIME endTime = TimeUtils.Date2NetTime(endTimeStr);
		int playbackType = data.getInt("playbackType");
		List<Integer> channelsID = data.getIntegerArrayList("gIds");
		if (channelsID != null) {
			PlaybackManager.mQueryCount = channelsID.size();
			for (int i = 0; i < channelsID.size(); i++) {
				PlaybackManager.mPlaybackQuerys.add(new PlaybackQuerys(i, ((Integer) channelsID.get(i)).intValue(), startTime, endTime, playbackType, true));
				mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, i, null);
			}
			PlaybackManager.mPlaybackQuerys.remove(0);
			this.mPlaybackManager.addChannel(0, ((Integer) channelsID.get(0)).intValue(), startTime, endTime, playbackType, true);
		}
	}

	private void deletePic(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Runs the cut download on a worker thread behind a wait dialog. A snapshot of the selected
	 * window to paths[1] must succeed before anything else; the video span then goes to paths[0].
	 * Every exit path hides the dialog, and the snapshot file is deleted when login or download
	 * fails.
	 */
	private void startDownCutRecord() {
		showProgressDialog(R.string.common_msg_wait, false);
		new Thread(new Runnable() {
			public void run() {
				String videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
				String[] paths = SDCardUtil.createRecordPath(videoPath);
				int index = mPlayWindow.getSelectedWindowIndex();
				if (mPlayWindow.snapShot(index, paths[1]) != 1) {
					showToast(R.string.local_file_clould_download_failed);
					hindProgressDialog();
				} else {
					int channelID = mPlaybackChannelID[index];
					Device device = null;
					Channel channel = null;
					// Channel ids at or above 1,000,000 are looked up in the database by id minus
					// 1,000,000, with the device found by that channel's serial number; lower ids
					// come from the in-memory managers.
					if (channelID >= 1000000) {
						ChannelDao channelDao = ChannelDao.getInstance(getContext(), "default");
						ChannelEntity channelEntity = channelDao.getChannelEntityById(channelID - 1000000);
						if (channelEntity != null) {
							channel = channelEntity.toChannel();
							DeviceDao deviceDao = DeviceDao.getInstance(getContext(), "default");
							DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
							if (deviceEntity != null) {
								device = deviceEntity.toDevice();
							}
						}
					} else {
						device = DeviceManager.instance().getDeviceByChannelID(channelID);
						channel = ChannelManager.instance().getChannelByID(channelID);
					}

					if (device == null) {
						hindProgressDialog();
					} else {
						boolean isP2PType = false;
						if ((device.getDeviceType() == 0) || (device.getDeviceType() == 4)) {
							isP2PType = true;
						}
						int port;
						int cap;
						String ip;
						if (isP2PType) {
							ip = "127.0.0.1";
							SharedPreferences mapInfo = PlaybackFragment.this.getActivity().getSharedPreferences("mapport", 0);
							port = mapInfo.getInt(device.getIp(), -1);
							cap = 19;
						} else {
							ip = device.getIp();
							port = Integer.valueOf(device.getPort());
							cap = 20;
						}
						Log.i("nxw_p2p", "ip:" + ip + "port:" + port + "UserName:" + device.getUserName() + "CAP:" + cap);
						// A login separate from LoginModule is made for this download; a handle of
						// 0 means it failed, and the error text comes from GetLastError.
						long loginhandleSDK = INetSDK.LoginEx2(ip, port, device.getUserName(), device.getPassWord(), cap, "", null, null);
						if (loginhandleSDK == 0L) {
							hindProgressDialog();
							showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
							deletePic(paths[1]);
						} else if (channel != null) {
							int channelNum = channel.getNum();
							int playtype;
							// Type -1 is sent as 0; any other stored type, including the unset
							// -100, is passed unchanged.
							if (mPlaybackType[index] == -1) {
								playtype = 0;
							} else {
								playtype = mPlaybackType[index];
							}
							long lDownload;
							// Held until the login is stored, so a download that ends at once still finds it.
							synchronized (mDownloadLogin) {
								lDownload = INetSDK.DownloadByTimeEx2(loginhandleSDK, channelNum, playtype, mCutStartDate, mCutStopDate, paths[0], PlaybackFragment.this, PlaybackFragment.this, -1, null);
								if (lDownload != 0L) {
									mDownloadLogin.put(lDownload, loginhandleSDK);
								}
							}
							if (lDownload != 0L) {
								// The stored name is the part of paths[0] between its last '/' and
								// last '.', so "/a/b/name.ext" gives "name".
								mDownloadName.put(lDownload, paths[0].substring(paths[0].lastIndexOf("/") + 1, paths[0].lastIndexOf(".")));
								System.out.println(mDownloadName.toString());
								showToast(R.string.pb_start_download_record);
							} else {
								deletePic(paths[1]);
								showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								// On a failed start the login is released at once, because
								// releaseDownload only handles logins stored in mDownloadLogin.
								INetSDK.Logout(loginhandleSDK);
							}
							hindProgressDialog();
						} else {
							hindProgressDialog();
							// Without a channel the login is released; the snapshot file is kept
							// on this path.
							INetSDK.Logout(loginhandleSDK);
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Enters cut mode only when the selected window is playing a stream and not recording locally.
	 * The guide shows until the user dismisses it once. In portrait the main menu is swapped for
	 * the cut bar, the title back button replaces the other title buttons, and the marks are
	 * reset.
	 */
	private void onCutRecordClick() {
		int index = mPlayWindow.getSelectedWindowIndex();
		if ((!mPlayWindow.isRecording(index)) && (mPlayWindow.isStreamPlayed(index))) {
			boolean isFirstCut = mGuidConfig.getBoolean("first_cut_playback", true);
			if (isFirstCut) {
				mGuideCutLayout.setVisibility(View.VISIBLE);
			} else {
				mGuideCutLayout.setVisibility(View.GONE);
			}
			if (mIsPortrait) {
				mMenumain.setVisibility(View.GONE);
				mMenuCut.setVisibility(View.VISIBLE);
				mTitleRight.setVisibility(View.GONE);
				mTitleLeft.setVisibility(View.GONE);
				mTitleLeftEx.setVisibility(View.VISIBLE);
				mCutStartBtn.setTag(Integer.valueOf(0));
				mCutStopBtn.setEnabled(false);
				mCutStopBtn.setAlpha(76);
			}
		}
	}
	
	/**
	 * Marks the cut start at the portrait seek bar's current position, keeps its time as both Date
	 * and NET_TIME, and enables the stop button.
	 */
	private void onCutStartClick() {
		mCutStartBtn.setTag(Integer.valueOf(1));
		mStartCurPos = mSeekBar.getProgress();
		mStartDate = mSeekBar.getSeekBarTime(mStartCurPos);
		mSeekBar.setCutStartProgress(mStartCurPos);
		mCutStartDate = TimeUtils.Date2NetTime(mStartDate);
		mCutStopBtn.setEnabled(true);
		mCutStopBtn.setAlpha(255);
	}
	
	private void onCutStopClick() {
		mStopCurPos = mSeekBar.getProgress();
		// A stop at or before the start is rejected with a toast, and the fragment leaves cut
		// mode.
		if (mStopCurPos <= mStartCurPos) {
			showToast(R.string.pb_starttime_endtime);
			mSeekBar.setClearCutFlag();
			mMenumain.setVisibility(View.VISIBLE);
			mMenuCut.setVisibility(View.GONE);
			mTitleRight.setVisibility(View.VISIBLE);
			mTitleLeft.setVisibility(View.VISIBLE);
			mTitleLeftEx.setVisibility(View.GONE);
		} else {
			mStopDate = mSeekBar.getSeekBarTime(mStopCurPos);
			mSeekBar.setCutStopProgress(mStopCurPos);
			mCutStopDate = TimeUtils.Date2NetTime(mStopDate);
			// Spans over 1800 seconds are refused with a toast while staying in cut mode. 10:00:00
			// to 10:31:00 is 1860 and is refused; 10:30:00 gives 1800 and is accepted. The
			// division truncates, so 1800.9 seconds also passes.
			if ((mStopDate.getTime() - mStartDate.getTime()) / 1000L > 1800L) {
				showToast(R.string.playback_cut_time_invalid);
			} else {
				// Both buttons leave cut mode, but only OK starts the download.
				CmobDialog hintDialog = new CmobDialog(getActivity(), new CmobDialog.OnOkClickListener() {
					public void OnOkClicked() {
						mSeekBar.setClearCutFlag();
						mMenumain.setVisibility(View.VISIBLE);
						mMenuCut.setVisibility(View.GONE);
						mTitleRight.setVisibility(View.VISIBLE);
						mTitleLeft.setVisibility(View.VISIBLE);
						mTitleLeftEx.setVisibility(View.GONE);
						startDownCutRecord();
					}
					public void OnCancelClicked() {
						mSeekBar.setClearCutFlag();
						mMenumain.setVisibility(View.VISIBLE);
						mMenuCut.setVisibility(View.GONE);
						mTitleRight.setVisibility(View.VISIBLE);
						mTitleLeft.setVisibility(View.VISIBLE);
						mTitleLeftEx.setVisibility(View.GONE);
					}
				});
				hintDialog.show();
				hintDialog.setContent(R.string.pb_download_confirm);
				hintDialog.setTitle(R.string.common_msg_title);
				hintDialog.setDialogWithTwoBtn();
				hintDialog.setTitleIconVisible(false);
			}
		}
	}
	
	/**
	 * Leaves cut mode without downloading, restoring the main menu and title buttons.
	 */
	private void onTitleLeftExClick() {
		mSeekBar.setClearCutFlag();
		mMenumain.setVisibility(View.VISIBLE);
		mMenuCut.setVisibility(View.GONE);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleLeft.setVisibility(View.VISIBLE);
		mTitleLeftEx.setVisibility(View.GONE);
	}
	
	/**
	 * Asks the device for a key frame on the selected camera's channel, then releases the login
	 * reference for that device id; this happens on both start and stop taps. After that it
	 * toggles local recording of the selected window.
	 */
	private void onRecordClick() {
		Channel channel = mPlaybackManager.getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
		if (channel != null) {
			int channelID = channel.getId();
			Device device = null;
			// Same id split as the cut download: ids from 1,000,000 up are looked up in the
			// database by id minus 1,000,000, and lower ids through DeviceManager.
			if (channelID >= 1000000) {
				ChannelDao channelDao = ChannelDao.getInstance(getContext(), "default");
				ChannelEntity channelEntity = channelDao.getChannelEntityById(channelID - 1000000);
				if (channelEntity != null) {
					DeviceDao deviceDao = DeviceDao.getInstance(getContext(), "default");
					DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channelEntity.getDeviceSN());
					if (deviceEntity != null) {
						device = deviceEntity.toDevice();
					}
				}
			} else {
				device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
			}
			if (device != null) {
				LoginHandle handle = LoginModule.instance().getLoginHandle(device);
				DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
				INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
				LoginManager.instance().release(String.valueOf(device.getId()));
			}
		}
		int index = this.mPlayWindow.getSelectedWindowIndex();

		if ((!this.mPlayWindow.isRecording(index)) && (this.mPlayWindow.isStreamPlayed(index))) {
			String videoPath;
			// Alarm-box push recordings go under an "alarmbox/" subfolder of the app's SD-card
			// path.
			if (mIsAlarmBoxPush) {
				videoPath = SDCardUtil.getAppSDCardPath() + "alarmbox/Record Files/";
			} else {
				videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
			}
			mPlaybackManager.startRecord(index, videoPath, 1);
			long nStartTime = System.currentTimeMillis();
			// The start time is kept on the window so a stop tap can be ignored when it comes too
			// soon.
			mPlayWindow.addFlag(index, "startTime", Long.valueOf(nStartTime));
		} else {
			if (mPlayWindow.getFlag(index, "startTime") != null) {
				long startTime = ((Long)mPlayWindow.getFlag(index, "startTime")).longValue();
				long curTime = System.currentTimeMillis();
				// A stop within one second of the start is ignored: a start at t and a tap at
				// t+0.6 s does nothing, while a tap at t+1.2 s stops.
				if (curTime - startTime < 1000L) {
					return;
				}
			}
			mPlaybackManager.stopRecord(index, 1);
		}
	}
	
	/**
	 * Posts to the handler so it can be called from any thread; empties both seek bars and shows
	 * the play icon.
	 */
	private void clearTimeBar() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mSeekBar != null) {
					mSeekBar.clear();
				}
				if (mSeekBarHor != null) {
					mSeekBarHor.clear();
				}
				if (mPlayButton != null) {
				    mPlayButton.setImageResource(R.drawable.playback_play_s);
				}
				if (mPlayButtonHor != null) {
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				}
			}
		});
	}
	
	/**
	 * Refreshes the seek bars only for the selected window. The fill colour follows the record
	 * type: 0 green, 1 red, 2 yellow, -1 all. Any other value, such as the unset -100, keeps the
	 * previous colour.
	 */
	private void upDateTimeBar(final int windowIndex) {
        if(windowIndex != mPlayWindow.getSelectedWindowIndex()){
            return ;
        }
    
        if (mPlaybackType[windowIndex] == 0) {
        	mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_green));
        	mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_green));
        } else if (mPlaybackType[windowIndex] == 1) {
        	mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
        	mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
        } else if (mPlaybackType[windowIndex] == 2) {
        	mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_yellow));
        	mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_yellow));
        } else if (mPlaybackType[windowIndex] == -1) {
        	mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_all));
        	mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_all));
        }
    
        // Skipped while the user holds either bar, so a drag in progress is not overwritten by
        // playback updates.
        if ((mSeekBar == null) || (mSeekBar.isPressed())) {
            return ;
        }
    
        if ((mSeekBarHor == null) || (mSeekBarHor.isPressed())) {
            return ;
        }
    
        // A window without a camera points the bars at that window index and clears them.
        if (!mPlayWindow.isCameraExist(windowIndex)) {
        	mSeekBar.setWinIndex(windowIndex);
        	mSeekBarHor.setWinIndex(windowIndex);
        	clearTimeBar();
        	return;
        } else if(mPlayWindow.getFlag(windowIndex, "winCell") != null){
            final PlaybackWinCell windoWinCell = (PlaybackWinCell) mPlayWindow.getFlag(windowIndex, "winCell");
            if(windoWinCell == null){
            	mSeekBar.setWinIndex(windowIndex);
            	mSeekBarHor.setWinIndex(windowIndex);
            	clearTimeBar();
                return ;
            } else {
                // Built on the main thread; only the bar for the current orientation is filled,
                // and setConfiguration refreshes the other bar when the orientation changes.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ClipRect> clips = getTimeSlices(windoWinCell.getRecordfiles(), windoWinCell.getStartDate());
                        if (mIsPortrait) {
                        	mSeekBar.setWinIndex(windowIndex);
                        	mSeekBar.setStartDate(windoWinCell.getStartDate());
                        	mSeekBar.setClipRects(clips);
                        	mSeekBar.setScale(windoWinCell.getmCurScale());
                        	mSeekBar.setProgress(windoWinCell.getCurPos());
                        } else {
                        	mSeekBarHor.setWinIndex(windowIndex);
                        	mSeekBarHor.setStartDate(windoWinCell.getStartDate());
                        	mSeekBarHor.setClipRects(clips);
                        	mSeekBarHor.setScale(windoWinCell.getmCurScale());
                        	mSeekBarHor.setProgress(windoWinCell.getCurPos());
                        }
                    }
                });
            }
        } else {
			clearTimeBar();
		}
    }

	
	/**
	 * Frame-step mode always shows the play icon. Otherwise status 0, which is playing, shows
	 * pause and any other status shows play.
	 */
	private void updatePlayBtn(int winIndex) {
		Object state = mPlayWindow.getFlag(winIndex, "framePlay");
		if ((state != null) && ((Boolean)state).booleanValue()) {
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		} else {
			int playStatus = mPlayWindow.getPlayerStatus(winIndex);
			if (playStatus == 0) {
				mPlayButton.setImageResource(R.drawable.playback_pause_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
			} else {
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}
		}
	}
	
	/**
	 * Status 0 shows the pause icon and statuses 1 to 4 show play; any other value leaves both
	 * buttons as they are.
	 */
	private void updatePlayBtnAsync(int status){
	    switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
                mPlayButton.setImageResource(R.drawable.playback_play_s);
                mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                break;
            case 0:
                mPlayButton.setImageResource(R.drawable.playback_pause_s);
                mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                break;
            }
	}
	
	/**
	 * Turns each record file into a ClipRect of seconds from the bar's start date. With a midnight
	 * start, a file from 08:15:00 to 08:45:30 becomes 29700 to 31530. Files starting before the
	 * bar start get negative offsets, and null records give null clips.
	 */
	private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> records, Date timeBarStartDate) {
		ArrayList<ClipRect> clips;
		if (records == null) {
			clips = null;
		} else {
			clips = new ArrayList();
			for (NET_RECORDFILE_INFO info : records) {
				long start = (TimeUtils.NetTimeToData(info.starttime).getTime() - timeBarStartDate.getTime()) / 1000L;
				long end = (TimeUtils.NetTimeToData(info.endtime).getTime() - timeBarStartDate.getTime()) / 1000L;
				ClipRect cp = new ClipRect(start, end);
				clips.add(cp);
			}
		}
		return clips;
	}
	
    /**
     * Carries a window index and text to mHandler under the given code, so callback threads never
     * touch views directly.
     */
    private void postHandle(int winIndex, String toolBarText, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }
    
    private void dismissPopWindow(PopupWindow popupWindow){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();

            // Content view is unselected after dismiss so the next drag starts unselected even if
            // the dismiss listener was removed.
            popupWindow.getContentView().setSelected(false);
        }
    }
	
	/**
	 * Stops one window and resets its speed icon to 1.0.
	 */
	public void stopWindow(int winIndex, String msg) {
		mPlaybackManager.stopWindow(winIndex, msg);
		mPlaybackManager.upDateSpeedIcon(winIndex, TOOLBAR_SPEED_INDEX, 1.F);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every click restarts the landscape hide countdown before it is handled.
		resetHideHorMenu();
		switch (id) {
		case R.id.title_select:
			onTitleLeftExClick(); //退出剪切
			break;
		case R.id.playback_menufisheye_hor:
		case R.id.playback_menufisheye: //鱼眼
			FlurryAgent.onEvent("dmss:playback_fisheye");
			mPlaybackManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playback_menurecord:
		case R.id.playback_menurecord_hor: //录像
			onRecordClick();
			break;
		case R.id.playback_menusound:
		case R.id.playback_menusound_hor: //音频
			mPlaybackManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playback_menucut:
		case R.id.playback_menucut_hor: //打开剪切
			onCutRecordClick();
			break;
		case R.id.cut_start: //开始剪切
			onCutStartClick();
			break;
		case R.id.cut_stop: //结束剪切
			onCutStopClick();
			break;
		case R.id.playback_menuclose:
		case R.id.playback_menuclose_hor: //关闭
			// Close stops every window, clears the bar, refreshes the play button from window 0
			// and ends local recording in all four windows.
			mPlaybackManager.closeAll();
			clearTimeBar();
			updatePlayBtn(0);

			for(int i=0;i<4;i++){
			    mPlaybackManager.stopRecord(i, 2);
			}
			break;
		case R.id.playBackslow:
		case R.id.playBackslow_hor:
			mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceNames.get(mPlayWindow.getSelectedWindowIndex()));
			break;
		case R.id.playBackPlay:
		case R.id.playBackPlay_hor:
			mPlaybackManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playBackfast:
		case R.id.playBackfast_hor:
			mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true, mToolBarDeviceNames.get(mPlayWindow.getSelectedWindowIndex()));
			break;
		case R.id.playBackframe:
		case R.id.playBackframe_hor:
			// Frame stepping needs a played stream; window 0 also needs a toolbar name, which is
			// set only after a play result arrives.
			if ((mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex()))
					&& ((mPlayWindow.getSelectedWindowIndex() != 0) || (mToolBarDeviceName != null))) {
				mPlaybackManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
			}
			break;
		case R.id.playback_menucamera:
		case R.id.playback_menucamera_hor: //拍照
			// Rapid repeat taps are dropped so one tap takes one snapshot.
			if(!UIUtility.isFastDoubleClick()) {
				mPlaybackManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			}
			break;
		}
	}
	
	/**
	 * Any seek-bar movement restarts the landscape hide countdown.
	 */
	public void onProgressChanged(DateSeekBar seekBar, float progress, float zoom) {
		resetHideHorMenu();
	}
	
	public void onStartTrackingTouch(DateSeekBar seekBar, float progress, float zoom) {
		// Stop is disabled during a drag and snapshotting stops; stop is enabled again only after
		// a successful seek with a start marked.
		mCutStopBtn.setEnabled(false);
		mPlaybackManager.stopSnapShoting();
		resetHideHorMenu();
	}

	/**
	 * Converts the released bar position through the window's cell into a seek time. A result of
	 * -1 means no seekable record there, and the bar snaps back to the cell's current position.
	 */
	public void onStopTrackingTouch(DateSeekBar seekBar, long curseconds, int winIndex) {
		mCutStopBtn.setEnabled(false);
		if (mPlayWindow.getCamera(winIndex) != null) {
			final PlaybackWinCell cell = (PlaybackWinCell)mPlayWindow.getFlag(winIndex, "winCell");
			if (cell != null) {
				long seekTime = mPlaybackManager.getSeekTime(curseconds, cell);
				if (seekTime != -1L) {
					mPlaybackManager.seek(winIndex, seekTime);
					if ((mCutStartBtn != null)
							&& (((Integer)mCutStartBtn.getTag()).intValue() == 1)) {
						mCutStopBtn.setEnabled(true);
					}
				} else {
					seekBar.setProgress(cell.getCurPos());
				}
			}
		}
	}
	
	@Override
	public void onStopZoom(DateSeekBar seekBar, float scale) {
		int index = mPlayWindow.getSelectedWindowIndex();
		if (mPlayWindow.getCamera(index) != null) {
			PlaybackWinCell cell = (PlaybackWinCell)mPlayWindow.getFlag(index, "winCell");
			if (cell != null) {
				// The zoom level is kept in the window's cell so upDateTimeBar restores it when
				// the window is selected again.
				cell.setmCurScale(scale);
			}
		}
	}
	
	@Override
	public void onOpenDeviceList(int winIndex) {
		// A double tap is ignored, and the manager's show-list flag is cleared so the list can be
		// requested again.
		if(!UIUtility.isFastDoubleClick()){
			openDeviceList();
		} else {
			mPlaybackManager.setShowDevList(false);
		}
	}
	
	@Override
	public void onReflash(int winIndex) {
		mPlayWindow.playAsync(winIndex);
		// In push modes refresh also reopens the channel from the fragment arguments, since the
		// window was closed.
		if (mIsPushEvent || mIsAlarmBoxPush) {
			openChannel(getArguments());
		}
	}
	
	@Override
	public void onQueryReordFaild(final int winIndex, int errorCode) {
		// Closes the window with the error text; push modes switch to the refresh icon so the user
		// can retry.
		mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(errorCode, getActivity()));
		if (mIsPushEvent || mIsAlarmBoxPush) {
			mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, winIndex, null);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (CutDownloadProgress.addQueryTaskSyncListener != null) {
					CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
				}
			}
		});
	}
	

    @Override
    public void onPlayerResult(int winIndex, int code,int type) {
        // Builds a "device-channel" label for the window and posts 102 on success or 103 on
        // failure. A window without a camera posts the error text alone.
        DirectPBCamera camera = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
        if(camera == null) {
            postHandle(winIndex, ErrorHelper.getError(code,getActivity()), 103);
            return;
        }
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        int channelNum = camera.channel;

        Channel channel = null;
        Device device = null;
        // Device ids above 1,000,000 are read from the database by id minus 1,000,000, with the
        // channel found by the device's getIp() value and the channel number; others come from the
        // managers.
        if (deviceId > 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
            if (deviceEntity != null) {
                device = deviceEntity.toDevice();
                ChannelDao channelDao = ChannelDao.getInstance(getActivity(), "default");
                ChannelEntity tempChannelEntity = channelDao.getChannelBySNAndNum(device.getIp(), channelNum);
                if (tempChannelEntity != null) {
                    channel = tempChannelEntity.toChannel();
                }
            }
        } else {
            channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelNum);
            device = DeviceManager.instance().getDeviceByID(deviceId);
        }
        if (channel == null|| device == null) {
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }
        String deviceName = device.getDeviceName();
        String channelNme = channel.getName();
        String textName = deviceName + "-" + channelNme;
        // Code 1 is success, but only type 0 posts the success message; other types post nothing.
        // A failure posts "error - device-channel".
        if(code == 1){
            if(type == 0){
                postHandle(winIndex, textName, 102);
            }
        }else{
            postHandle(winIndex, ErrorHelper.getError(code,getActivity()) + " - " + textName, 103);
        }
        return;
    }

	
	@Override
	public void onSnapResult(boolean isSuccess, int errorMsg) {
		// Only failures are reported; a successful snapshot needs no message here.
		if (!isSuccess) {
			showToast(errorMsg);
		}
	}
	
	@Override
	public void onRecordResult(int winIndex, boolean isSuccess, int resID) {
		// The selected window's bars are locked while it records and unlocked on failure; message
		// 106 unlocks them when recording stops.
		if (!isSuccess) {
			showToast(resID);
			if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
		} else if (winIndex == mPlayWindow.getSelectedWindowIndex()) {
			mSeekBar.setCanTouch(false);
			mSeekBarHor.setCanTouch(false);
		}
	}
	
	@Override
	public void onAudioChange(boolean opened) {
		if (opened) {
			// Portrait swaps the icon while landscape toggles the selected state, so both views
			// show the audio state.
			mSoundBtn.setImageResource(R.drawable.liveperview_soundon_s);
			mSoundBtnHor.setSelected(true);
		} else {
			mSoundBtn.setImageResource(R.drawable.liveperview_soundoff_s);
			mSoundBtnHor.setSelected(false);
		}
	}
	
	@Override
	public void onMoveWindowBegin(int winIndex) {
		// The y offset of minus the window height moves the drop-down up from below the window to
		// its top edge.
		mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
	}
	
	@Override
	public boolean onMoveWindowEnd(int winIndex, float x, float y) {
		boolean ret = true;
		if (!getActivity().isFinishing()) {
			if ((mDeleteWindow != null)
					&& (mDeleteWindow.getContentView().isSelected())) {
				mPlaybackManager.closeWindow(winIndex, "");
				dismissPopWindow(mDeleteWindow);
			} else {
				dismissPopWindow(mDeleteWindow);
				ret = false;
			}
		}
		return ret;
	}
	
	@Override
	public void onMovingWindow(int winIndex, float x, float y) {
		if (mDeleteWindow.isShowing()) {
			int[] location = new int[2];
			mPlayWindow.getLocationOnScreen(location);
			// The drop target is selected while the finger is within the popup's height of the
			// window's top: with the window at 200 and a 120-pixel popup, y up to 320 selects it.
			if (y <= location[1] + mDeleteWindow.getContentView().getHeight()) {
				mDeleteWindow.getContentView().setSelected(true);
			} else {
				mDeleteWindow.getContentView().setSelected(false);
			}
		}
	}
	
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		Log.i("info", "onSelectWinIndexChange=" + newWinIndex);
		if (mPlayWindow.getCamera(newWinIndex) == null) {
			mSeekBar.setWinIndex(newWinIndex);
			mSeekBarHor.setWinIndex(newWinIndex);
			clearTimeBar();
		} else {
			if (mPlayWindow.isRecording(newWinIndex)) {
				mSeekBar.setCanTouch(false);
				mSeekBarHor.setCanTouch(false);
			} else {
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
			upDateTimeBar(newWinIndex);
		}
		updatePlayBtn(newWinIndex);
	}
	
	@Override
	public void onWindowSelected(int nWinIndex) {
		// A tap on a window toggles the landscape overlay.
		showOrHideHorMenuAtSurfaceClick();
	}
	
	@Override
	public void  onPlayStatusChanged(int winIndex, int playStatus){
	    updatePlayBtnAsync(playStatus);
	}
	
	/**
	 * Puts the cell back at the start of its first record file relative to the bar start, so a
	 * midnight bar with the first file at 06:00:00 gives 21600. On the main thread it then stops
	 * the window, resets speed, refreshes the play button and bar, and shows the replay icon.
	 */
	@Override
    public void onPlayFinished(final int winIndex) {
        PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
        if(cell != null){
            float curPos = TimeUtils.NetTimeToSecode(cell.getRecordfiles().get(0).starttime)
                    - cell.getStartDate().getTime() / 1000;
            cell.setCurPos(curPos);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayWindow.stopAsync(winIndex);
                    mPlaybackManager.upDateSpeedIcon(winIndex, TOOLBAR_SPEED_INDEX, 1.f);
                    updatePlayBtn(winIndex);
                    upDateTimeBar(winIndex);
                    mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                    mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, winIndex, null);
                }
            });
        }
    }
    
	@Override
    public void onClearTimeBar(int winIndex) {
        // Index -1 clears regardless of selection; any other index clears only when it is the
        // selected window.
        if (winIndex == -1 || winIndex == mPlayWindow.getSelectedWindowIndex()) {
            clearTimeBar();
        }
    }
    
	@Override
    public void onPlayerTime(int winIndex, Time time) {
        final PlaybackWinCell cell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
        if(cell != null){
            // Seconds since the bar's start date: 08:20:05 against a midnight start gives 30005.
            // The cell keeps it even when the bar is not redrawn.
            final float curPos = time.toSeconds() - cell.getStartDate().getTime() / 1000;
            cell.setCurPos(curPos);
            // The bars are not moved while the user holds one, and only the selected window drives
            // them.
            if (mSeekBar.isPressed() || mSeekBarHor.isPressed()) {
                return;
            }
            if(winIndex ==  mPlayWindow.getSelectedWindowIndex()){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSeekBar.setProgress(curPos);
                        mSeekBarHor.setProgress(curPos);
                    }
                });
            }
        }
        return;
    }


    @Override
    public void onPageChange(int newPage, int prePage,int count) {
        
    }

    @Override
    public void onStreamPlayed(int winIndex) {

    }

    @Override
    public void onRecordStop(int winIndex, int error) {
        String msg = getString(R.string.pb_record_finish);
        // A nonzero error reports a full SD card instead of the normal finish message; both go
        // through 106, which also unlocks the bars.
        if (0 != error) {
            msg = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(winIndex, msg, 106);
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
		
    }

	@Override
	public void onDisConnect(String devIp, int devPort,final int deviceId) {
		// On the main thread it leaves fisheye mode and stops each window on the current page
		// whose camera resolves to the disconnected device id, showing "disconnected - device -
		// channel".
		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlaybackManager.exitFishMode(false);
				int startPosition = mPlayWindow.getCurrentPage()
						* mPlayWindow.getPageCellNumber();
				for (int i = startPosition; i < startPosition
						+ mPlayWindow.getPageCellNumber(); i++) {
					int index = mPlayWindow.getWinIndex(i);
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
							.getCamera(index);
					if (camera != null) {
						Device device = null;
						Channel channel = null;
						// Same id split as elsewhere: ids from 1,000,000 up are read from the
						// database by id minus 1,000,000, with the channel found by serial number
						// and camera channel.
						if (deviceId >= 1000000) {
							DeviceDao deviceDao = DeviceDao
									.getInstance(getContext(), "default");
							DeviceEntity deviceEntity = deviceDao.getDeviceById
									(deviceId - 1000000);
							if (deviceEntity != null) {
								device = deviceEntity.toDevice();
								ChannelDao channelDao = ChannelDao
										.getInstance(getContext(), "default");
								ChannelEntity channelEntity = channelDao
										.getChannelBySNAndNum(deviceEntity.getSN(),
												camera.channel);
								if (channelEntity != null) {
									channel = channelEntity.toChannel();
								}
							}
						} else {
							device = DeviceManager.instance().getDeviceByID
									(deviceId);
							channel = ChannelManager.instance().getChannelByDIDAndNum
									(deviceId, camera.channel);
						}
						if (device != null && device.getId() == deviceId
								&& channel != null) {

							String msg = getActivity().getString(R
									.string.dev_state_disconnected)
									+ " - " + device.getDeviceName() +
									" - " + channel.getName();


							mPlaybackManager.stopWindow(index, msg );
						}
					}
				}

			}
		});
	}

	@Override
	public void notifyFishBtn(boolean open) {
		mFishEyeBtn.setSelected(open);
		mFishEyeBtnHor.setSelected(open);
	}

	@Override
	public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordFileInfo) {
		Log.d("DownLoadInfo", "lPlayHandle = " + lPlayHandle + ", dwTotalSize = " + dwTotalSize + ", dwDownLoadSize = " + dwDownLoadSize);
		int percent;
		// A downloaded size of -1 is reported as 100%. Otherwise the percentage is integer:
		// 3,500,000 of 10,000,000 gives 35. A total of 0 throws ArithmeticException. The name is
		// null for an unknown handle.
		if (dwDownLoadSize == -1) {
			percent = 100;
			// Completion also stops the download and logs out its separate login.
			releaseDownload(lPlayHandle);
		} else {
			percent = (int) (dwDownLoadSize * 100L / dwTotalSize);
		}
		String name = (String)this.mDownloadName.get(Long.valueOf(lPlayHandle));
		if (CutDownloadProgress.listener != null) {
			CutDownloadProgress.listener.onCutDownloadProgress(percent, name);
		}
	}

	/**
	 * Removing the entry under the same lock that startDownCutRecord holds means only the first
	 * completion report finds the login, so stop and logout run once. They run on the main thread
	 * through mHandler, outside the callback.
	 */
	private void releaseDownload(final long downloadHandle) {
		final Long loginHandle;
		synchronized (mDownloadLogin) {
			loginHandle = mDownloadLogin.remove(Long.valueOf(downloadHandle));
		}
		if (loginHandle != null) {
			mHandler.post(new Runnable() {
				public void run() {
					INetSDK.StopDownload(downloadHandle);
					INetSDK.Logout(loginHandle.longValue());
				}
			});
		}
	}

	@Override
	public int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize) {
		return 0;
	}
	
	@Override
	public void handleMessage(Message msg) {
	
	}

	/**
	 * Handles only message handle 12296, whose data is a DEV_PLAY_RESULT. It returns true for that
	 * handle and false for all others.
	 */
	@Override
	public boolean invoke(int handle, long handleEx, Object data, String dvrIp,
			int dvrPort) {
		boolean flag = false;
		if (handle == 12296) {
			DEV_PLAY_RESULT result = (DEV_PLAY_RESULT)data;
			long playHandle = result.lPlayHandle;
			// The window is found by play handle, and only a window on the current page is closed.
			final int winIndex = this.mPlayWindow.getWinIndexByPlayHandle(playHandle);
			int winPosition = this.mPlayWindow.getWinPosition(winIndex);
			int startPosition = this.mPlayWindow.getCurrentPage() * this.mPlayWindow.getPageCellNumber();
			int endPostion = startPosition + this.mPlayWindow.getPageCellNumber();
			if ((winPosition >= startPosition) && (winPosition < endPostion)) {
				// Result code 1 closes the window at once with the ErrorHelper text for a fixed
				// code; other codes close it on the UI thread with a connect-failed text.
				if (result.dwResultCode == 1) {
					this.mPlaybackManager.closeWindow(winIndex,ErrorHelper.getError(-2147483269, this.getActivity()));
				} else {
					this.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							PlaybackFragment.this.mPlaybackManager.closeWindow(winIndex, PlaybackFragment.this.getString(R.string.common_connect_failed));
						}
					});
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Ticks once a second while it is the current hide thread and the flag is set. When the count
	 * reaches exactly 5 it posts the hide animation, and the count keeps rising after that, so it
	 * hides only once per reset; a reset at 3 needs five more ticks.
	 */
	private class HideHorMenuThread extends Thread
	{
	  private HideHorMenuThread() {}
	  
	  public void run() {
		  while (mbHideHorMenu && mHideMenuThread == this) {
			  mShowSecond += 1;
			  try {
				  Thread.sleep(1000L);
			  } catch (InterruptedException e) {
				  e.printStackTrace();
			  }
			  if (mShowSecond == 5) {
				  mHandler.post(new Runnable() {
					  public void run() {
	                        if (!mIsPortrait) {
	                            mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
	                        }
					  }
				  });
			  }
		  }
	  }
	}

}
