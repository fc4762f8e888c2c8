/*
 * Plays back a device channel's recorded pictures over a time range. openPlaybackVideo resolves
 * the channel and device from a Bundle (the fragment arguments for push hosts, or the device-list
 * activity result) and starts a PlaybackPictureManager on a new thread. The manager reports back
 * through the callback methods at the end of the class: picture paths are decoded and drawn,
 * progress and record ranges move both seek bars, and error and finish codes go through mHandler,
 * which maps each code to a toast, a label and a close or restart. One large source view and three
 * zoomable gesture windows share the current bitmap, and a switch button toggles between single
 * and split layouts. Portrait and landscape each have their own menu and seek bar, kept in step,
 * and in landscape the menu hides itself after five idle seconds.
 */
package com.mm.android.direct.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushEventsTabActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.GestureImageView;
import com.mm.android.direct.widget.timebar.ClipRect;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, GestureImageView.OnGestureClickListener,
		PlaybackPictureCallBack, DVRSeekBar.OnDVRSeekBarChangeListener,CCTVMainActivity.OnExitListener {
	/**
	 * Offset for request codes, so OPENDEVICE becomes 102, the code onActivityResult matches.
	 */
	private static final int BASECOUNT = 100;//基准值
	//multi-screnn param start
	private static final int WINDOWCOUNT = 3;//智能图片分屏数量
	/**
	 * Index i of this array pairs with VIEWIDS[i]; both must hold exactly WINDOWCOUNT entries
	 * because the init loop indexes them together.
	 */
	private static final int[] PARENTIDS = {R.id.gesture1_parent,R.id.gesture2_parent,R.id.gesture3_parent};//smart picture布局ID
	private static final int[] VIEWIDS = {R.id.gesture1,R.id.gesture2,R.id.gesture3};//渲染布局ID
	//multi-screnn param end
	private static final String TEMP_PATH = SDCardUtil.getSDCardPath()
			+ "/snapshot/playback/";//图片回放下载的图片路径
	/**
	 * Used instead of TEMP_PATH when the arguments flag an alarm box push; close(false) deletes
	 * files only under TEMP_PATH.
	 */
	private static final String ALARMBOX_PATH = SDCardUtil.getSDCardPath()
			+ "/snapshot/alarmbox/";//报警盒推送的图片路径
	private static final int OPENDEVICE = BASECOUNT +2;//打开设备列表的请求码
	
	private View playbackHor;//回放视图横屏
	private RelativeLayout twoMenuHor;
	/**
	 * The four popup-position fields are filled on the first touch of a seek bar and reused by
	 * onProgressChanged while the finger moves; mThumbWidth's 40 is only a default until the first
	 * touch measures the drawable.
	 */
	private int mPopWindowY = 0;
	private int mPopWidth = 0;
	private int mThumbWidth = 40;
	private int[] mLocation = new int[2];
	
	/**
	 * 0 means no gesture window is selected; 1 to 3 select window mChooseId-1, which keeps the
	 * highlighted background and receives zoom clicks.
	 */
	private int mChooseId = 0;//选中的窗口索引
	/**
	 * Seconds since the landscape menu was last shown or touched; the hide thread increments it,
	 * and any click resets it to 0.
	 */
	private int mShowSecond = 0;//显示时间计时
	private boolean mIsOpenDialog = false;//打开设备列表是否是true 防止连续打开设备列表
	private boolean mIsPushEvent = false; //是否是推送打开的图片回放
	private boolean mIsPortrait = true;//是否是竖屏
	private LinearLayout mSourceLayout;//第一屏图片布局
	private ImageView mSourceView;//第一屏渲染图标
	private TextView mSmartPicText;//智能图片界面的状态显示 设备名称+通道名称\状态
	private boolean mIsFullScreen = true;//是否是单画面
	
	private LinearLayout mMenuLayout;//菜单布局
	private ImageView captureView;
	private ImageView mPlayButton;//播放按钮
	private TextView mEndTimeView;//结束时间
	private TextView mStartTimeView;//开始时间
	private ImageView mCloseBtn;//关闭按钮
	private PopupWindow mPopupWindow;
	private TextView mCurrentTimeText;
	private MusicTool mMusicCapture;//截图的提示音
	private DVRSeekBar mSeekBar;
	private ImageView switchView;//单画面和四画面切换按钮
	private LinearLayout mControlLayout;//进度条控制布局

	private ImageView captureViewHor;
	private ImageView mPlayButtonHor;
	private TextView mEndTimeViewHor;
	private TextView mStartTimeViewHor;
	private ImageView mCloseBtnHor;
	private DVRSeekBar mSeekBarHor;
	private ImageView switchViewHor;
	/**
	 * Loop condition of HideHorMenuThread; clearing it ends the thread after its current
	 * one-second sleep.
	 */
	private boolean mbHideHorMenu;
	private Animation mShowHorMenuAnimation;//横屏menu动画
	private Animation mHideHorMenuAnimation;
	/**
	 * The running thread keeps looping only while this field still points to it, so setting it to
	 * null also stops it.
	 */
	private Thread mHideMenuThread;
	private ImageView mZoomIn;
	private ImageView mZoomOut;
	private ImageView mZoomInHor;
	private ImageView mZoomOutHor;
	
	/**
	 * Set when the manager reports the first picture; snapshot, play/pause, seeking and the time
	 * popup all check it.
	 */
	private boolean mIsOpened = false;//是否是打开了播放
	/**
	 * True after stop(): a tap on the source view then replays mBundle instead of opening the
	 * device list.
	 */
	private boolean mIsRefresh = false;
	/**
	 * Set when playback finishes; the next window tap resumes through playOrPaus instead of any
	 * other click handling.
	 */
	private boolean mIsReStart = false;
	private LinearLayout[] mGestureLayout = new LinearLayout[WINDOWCOUNT];//三个窗口布局
	private GestureImageView[] mGestureView = new GestureImageView[WINDOWCOUNT];//三个窗口渲染图标
	
	private PlaybackPictureManager mManager;
	/**
	 * Shared by the source view and the three gesture views; it is recycled when a new playback
	 * opens and when the UI resets, after the source view is detached from it.
	 */
	private Bitmap mCurrentBitmap;
	/**
	 * Last open request, kept through stop() so the refresh tap can reopen the same channel and
	 * range.
	 */
	private Bundle mBundle;
	/**
	 * Each is half the screen in one dimension, recomputed by setConfiguration; the single view
	 * uses twice these sizes.
	 */
	private int mPictureWidth;
	private int mPictureHeight;
	/**
	 * Start and end of the current range; seek bar progress is counted in seconds from mStarTime.
	 */
	private NET_TIME mStarTime;
	private NET_TIME mEndTime;
	private boolean mIsAlarmBoxPush;

	/**
	 * Receives the codes from notifyError, startShowPicture and onFinish: 0 sets the title, 1 to 5
	 * and 7 report a failure and close, 6 puts the view into the replay state.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is not visible are dropped.
			if (isVisible()) {
				switch (msg.what) {
				case 0://显示设备名称+通道名称
					String str = (String)msg.obj;
					mSmartPicText.setText(str);
					mIsRefresh = false;
					break;
				case 1:
					showToast(R.string.pb_no_record);
					// close(false) wipes all state, while close(true) keeps mBundle so the user
					// can tap to refresh.
					close(false);
					break;
				case 2:
					showToast(R.string.local_file_clould_download_failed);
					close(true);
					break;
				case 3:
					int errorCode = msg.arg1;
					showToast(ErrorHelper.getError(errorCode, getActivity()));
					close(true);
					break;
				case 4:
					close(false);
					// The label is set after close because close's UI reset clears it; on the UI
					// thread that reset runs at once, so this text stays.
					mSmartPicText.setText(R.string.push_chn_not_exist);
					break;
				case 5:
					close(true);
					mSmartPicText.setText(R.string.dev_state_disconnected);
					break;
				case 6://播放结束，等待重新播放
					mIsReStart = true;
					reStartState();
					break;
				case 7:
					close(false);
					mSmartPicText.setText(R.string.common_msg_no_permission);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any host other than CCTVMainActivity is treated as a push: the close buttons are
		// disabled, taps never open the device list, and the Bundle from the arguments is played
		// as soon as the view exists.
		if(!(this.getActivity() instanceof CCTVMainActivity)){
			mIsPushEvent = true;
		}
		Bundle args = getArguments();
		if (args != null) {
			mIsAlarmBoxPush = args.getBoolean("isAlarmBoxPushEvent", false);
		}
		// Alarm box pushes skip registering with the main activity; clearAllListeners skips the
		// unregister for the same case.
		if (mIsAlarmBoxPush == false) {
			CCTVMainActivity.instance.setFlagment(this);
		}
		// Follows the system auto-rotate setting: true only when ACCELEROMETER_ROTATION reads 1,
		// with 0 assumed if the setting is missing.
		super.setRequestedOrientation(Settings.System.getInt(
				this.getActivity().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) != 1 ? false : true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		super.setRequestedOrientation(Settings.System.getInt(
				this.getActivity().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smart_picture, container, false);
		// initData must run first, because initUI ends in setConfiguration, which uses mIsPortrait
		// and the menu animations it creates.
		initData();
		initUI(view);
		if ((true == mIsPushEvent) || (true == mIsAlarmBoxPush)) {
			Bundle bundle = getArguments();
			if (bundle != null && !bundle.isEmpty()) {
				openPlaybackVideo(bundle);
			}
		}
		return view;
	}
	
	@Override
	public void onResume() {
		mSourceView.invalidate();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		// Keeps mBundle and sets mIsRefresh, so returning to the fragment shows a refresh icon
		// that reopens the same range.
		if (mIsOpened) {
			stop();
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// A full reset, which also deletes the pictures downloaded under TEMP_PATH.
		close(false);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Lets a running hide-menu thread leave its loop.
		mbHideHorMenu = false;
		clearAllListeners();
		if (mManager != null) {
			mManager.unInit();
		}
		super.onDestroy();
	}

	@Override
	public void onExit() {
		LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
		close(false);
		clearAllListeners();
		if (mManager != null) {
			mManager.unInit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every result, even a cancel, so the device list can be opened again.
		mIsOpenDialog = false;//恢复打开设备列表标识
		if (requestCode == OPENDEVICE && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null && !bundle.isEmpty()) {
				openPlaybackVideo(bundle);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientations other than landscape and portrait leave mIsPortrait as it was.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
		super.onConfigurationChanged(newConfig);
	}
	
	private void clearAllListeners() {
		if (mManager != null) {
			// Detaches the callback so manager reports that arrive late no longer reach this
			// fragment.
			mManager.setCallback(null);
		}
		if (mIsAlarmBoxPush == false) {
			CCTVMainActivity.instance.setFlagment(null);
		}
	}

	private void initData() {
		
		MusicTool.get().SetRes(0, R.raw.capture);
		//根据屏幕宽高判断横竖屏
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nWidth = dm.widthPixels;
		int nHeight = dm.heightPixels;
		// A square screen counts as portrait.
		mIsPortrait = nWidth <= nHeight? true:false;
		mMusicCapture = new MusicTool(getActivity());
		mMusicCapture.SetRes(0, R.raw.capture);
		
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_to_top);
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_top_to_bottom);
		// The hide animation only slides the menu out; this end listener sets it GONE and stops
		// the timer, and only in landscape.
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					twoMenuHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
	}

	private void initUI(View view) {
		initSmartView(view);
		initSeekBar(view);
		initMenu(view);
		setConfiguration();
	}

	private void initSmartView(View view) {
		mSourceLayout = (LinearLayout) view
				.findViewById(R.id.source_parent);
		mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		mSourceView = (ImageView) view.findViewById(R.id.source);
		mSourceView.setOnClickListener(this);
		if (mIsPushEvent) {
			mSourceView.setImageBitmap(null);
		}
		
		RelativeLayout textBack = (RelativeLayout) view.findViewById(R.id.smartpic_text_back);
		mSmartPicText = (TextView) textBack.findViewById(R.id.smartpic_text);
		
		// Binds and sizes each of the three windows, then the source view; the picture sizes are
		// still 0 here, and setConfiguration at the end of initUI sizes them again.
		for (int i = 0;i<WINDOWCOUNT;i++) {
			mGestureLayout[i] = (LinearLayout) view.findViewById(PARENTIDS[i]);
			mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			mGestureLayout[i].setOnClickListener(this);
			mGestureView[i] = (GestureImageView) view.findViewById(VIEWIDS[i]);
			mGestureView[i].setOnGestureClickListener(this);
			mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			resertViewSize(i);
		}
		resertViewSize(-1);
	}

	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.menu);
		captureView = (ImageView) view.findViewById(R.id.menucapture);
		captureView.setOnClickListener(this);
		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(this);
		switchView = (ImageView) view.findViewById(R.id.menuswitch);
		switchView.setOnClickListener(this);
		
		if (mIsPushEvent) {
			mCloseBtn.setEnabled(false);
			// The int overload of ImageView.setAlpha takes 0 to 255, so 76 dims the disabled
			// button to about 30% opacity.
			mCloseBtn.setAlpha(76);
		}
	
		playbackHor = view.findViewById(R.id.playback_hor);
		twoMenuHor = (RelativeLayout)view.findViewById(R.id.playback_twomenu_hor);
		twoMenuHor.setClickable(true);
		captureViewHor = (ImageView) view.findViewById(R.id.menucapture_hor);
		captureViewHor.setOnClickListener(this);
		mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(this);
		switchViewHor = (ImageView)view.findViewById(R.id.menuswitch_hor);
		switchViewHor.setOnClickListener(this);
		
		if (mIsPushEvent) {
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(76);
		}
	}
	
	private void initSeekBar(View view) {
		
		mControlLayout = (LinearLayout) view
				.findViewById(R.id.playBackControl);
		mSeekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) view.findViewById(R.id.playBackStartTime);
		mEndTimeView = (TextView) view.findViewById(R.id.playBackEndTime);
		
		// The label is hosted in a popup that floats above the seek bar thumb while dragging,
		// showing the time under the finger.
		mCurrentTimeText = new TextView(getActivity().getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("00:00:00");
		mCurrentTimeText.setTextColor(Color.WHITE);
		mPopupWindow = new PopupWindow(mCurrentTimeText,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		
		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(this);
		
		mZoomIn = (ImageView)view.findViewById(R.id.zoomin);
		mZoomIn.setOnClickListener(this);
		
		mZoomOut = (ImageView)view.findViewById(R.id.zoomout);
		mZoomOut.setOnClickListener(this);

		mSeekBarHor = (DVRSeekBar)view.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(this);
		
		mStartTimeViewHor = (TextView)view.findViewById(R.id.playBackStartTime_hor);
		mEndTimeViewHor = (TextView)view.findViewById(R.id.playBackEndTime_hor);
		
		mPlayButtonHor = (ImageView)view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(this);
		
		mZoomInHor = (ImageView)view.findViewById(R.id.zoomin_hor);
		mZoomInHor.setOnClickListener(this);
		
		mZoomOutHor = (ImageView)view.findViewById(R.id.zoomout_hor);
		mZoomOutHor.setOnClickListener(this);
		
		
	}

	/**
	 * Position -1 sizes the source view; 0 to 2 size gesture window position.
	 */
	private void resertViewSize(int position) {
		if (position == -1) {
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mSourceLayout.getLayoutParams();
			LinearLayout.LayoutParams p2 =(LinearLayout.LayoutParams)mSourceView.getLayoutParams();
			// Single mode doubles the half-screen size, e.g. portrait width 1080 gives
			// mPictureWidth 540 and a 1080-wide source, and hides the three gesture windows.
			if (mIsFullScreen) {
				p1.width = mPictureWidth * 2;
				p1.height = mPictureHeight * 2;
				mSourceLayout.setLayoutParams(p1);
				//重新设置边缘
				p2.weight = p1.width - 4;
				p2.height = p1.height - 4;
				if (mCurrentBitmap != null) {
					mSourceView.setImageBitmap(null);
					// The bitmap is reattached only while it is not recycled, so the view never
					// draws a recycled bitmap.
					if (!mCurrentBitmap.isRecycled())
					{
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.GONE);
					mGestureView[i].setVisibility(View.GONE);
				}
			}else {
				//更新宽度,设置进去
				p1.width = mPictureWidth;
				p1.height = mPictureHeight;
				mSourceLayout.setLayoutParams(p1);
				//重新设置边缘
				p2.weight = p1.width - 4;
				p2.height = p1.height - 4;
				if (mCurrentBitmap != null) {
					mSourceView.setImageBitmap(null);
					if (!mCurrentBitmap.isRecycled())
					{
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for (int i = 0; i < WINDOWCOUNT; i++) {
					mGestureLayout[i].setVisibility(View.VISIBLE);
					mGestureView[i].setVisibility(View.VISIBLE);
					// Split mode also hands the current picture to each gesture window so all
					// three show it.
					if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
						mGestureView[i].setBitmap(mCurrentBitmap);
						mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
					}
				}
			}
			mSourceView.setLayoutParams(p2);
			mSourceView.setScaleType(ImageView.ScaleType.CENTER);
			// Bounds follow the bitmap only when a live bitmap exists; the placeholder icon stays
			// centred at its own size.
			if(mCurrentBitmap !=null && !mCurrentBitmap.isRecycled()) {
				mSourceView.setAdjustViewBounds(true);
			}
			else {
				mSourceView.setAdjustViewBounds(false);
			}
			mSourceView.invalidate();
		}else {
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mGestureLayout[position].getLayoutParams();
			LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams)mGestureView[position].getLayoutParams();
			p1.width = mPictureWidth;
			p1.height = mPictureHeight;
			mGestureLayout[position].setLayoutParams(p1);
			//重新设置边缘
			p2.weight = p1.width - 4;
			p2.height = p1.height - 4;
			mGestureView[position].setLayoutParams(p2);
			// Gesture windows are shown only in split mode; in single mode the -1 branch keeps
			// them hidden.
			if (!mIsFullScreen) {
				mGestureLayout[position].setVisibility(View.VISIBLE);
				mGestureView[position].setVisibility(View.VISIBLE);
			}
			
		}

	}
	
	private void setConfiguration() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int nWidth = dm.widthPixels;
		final int nHeight = dm.heightPixels;
		if (mIsPortrait) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Portrait height left for pictures: screen height minus title, control bar and menu
			// heights.
			int tempInt = nHeight - getResources().getDimensionPixelOffset(R.dimen.common_title_height)
					- getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height) 
					- getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			mPictureWidth = nWidth / 2;
			
			// E.g. 1080x1920 with 400 px of bars: 1520 > 1080, so height = 540 - 50 = 490; if only
			// 1000 remained it would be 1000/2 - 50 = 450.
			if (tempInt > nWidth) {
				mPictureHeight = mPictureWidth - 50 ;
			}else {
				mPictureHeight = tempInt/2 - 50 ;
			}
			getHeightScreen();

		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Landscape splits the height in half minus half the status text height, so two rows
			// of pictures plus the label fit.
			mPictureHeight = nHeight / 2 - getActivity().getResources()
					.getDimensionPixelOffset(R.dimen.playback_picture_text_height)/2;
			mPictureWidth = nWidth / 2;
			getWidthScreen();
		}
		// Resizes the source view (-1) and all three gesture windows with the new sizes.
		for (int i = -1;  i< 3; i++) {
			resertViewSize(i);
		}
	}
	
	/**
	 * Landscape: shows the landscape controls, hides the portrait menu and control bar, and starts
	 * the auto-hide timer.
	 */
	private void getWidthScreen(){
		playbackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		
		twoMenuHor.setVisibility(View.VISIBLE);
		twoMenuHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
	}
	
	/**
	 * Portrait: the reverse, also stopping the timer.
	 */
	private void getHeightScreen(){
		playbackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		
		twoMenuHor.setVisibility(View.GONE);
		stopHideHorMenuThread();
	}

	private void openPlaybackVideo(Bundle bundle) {
		// Returns without opening when the activity is finishing or no Bundle is given.
		if (getActivity().isFinishing()) {
			return;
		}
		if (bundle == null) {
			return;
		}
		final Bundle tempBundle = bundle;
		mBundle = bundle;
		// The old picture is detached from the view before it is recycled, so the view never draws
		// a recycled bitmap.
		if (mCurrentBitmap != null) {
			if (mSourceView != null) {
				mSourceView.setImageBitmap(null);
			}
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		final int channelId = bundle.getInt("channelId",-1);
		final Device device;
		int channelNum = 0;
		Date tempSdate = (Date) bundle.getSerializable("startTime");
		Date tempEdate = (Date) bundle.getSerializable("endTime");
		final NET_TIME startTime;
		final NET_TIME endTime;
		// Without Date extras the range is rebuilt from separate fields on one day; any missing
		// field defaults to 0.
		if(tempSdate == null){
			int year = tempBundle.getInt("year", 0);
			int month = tempBundle.getInt("month", 0);
			int day = tempBundle.getInt("day", 0);
			int startHour = tempBundle.getInt("startHour", 0);
			int startMinute = tempBundle.getInt("startMinute", 0);
			int startSecond = tempBundle.getInt("startSecond", 0);
			int endHour = tempBundle.getInt("endHour", 0);
			int endMinute = tempBundle.getInt("endMinute", 0);
			int endSecond = tempBundle.getInt("endSecond", 0);
			startTime = new NET_TIME();
			startTime.dwYear = year;
			startTime.dwMonth = month;
			startTime.dwDay = day;
			startTime.dwHour = startHour;
			startTime.dwMinute = startMinute;
			startTime.dwSecond = startSecond;
			endTime = new NET_TIME();
			endTime.dwYear = year;
			endTime.dwMonth = month;
			endTime.dwDay = day;
			endTime.dwHour = endHour;
			endTime.dwMinute = endMinute;
			endTime.dwSecond = endSecond;
		}else{
			startTime = TimeUtils.Date2NetTime(tempSdate);
			endTime = TimeUtils.Date2NetTime(tempEdate);
		}
		
		// Ids from 1000000 up are offset by 1000000 and looked up in the "default" ChannelDao
		// database, with the device found by the channel's serial number; smaller ids come from
		// the in-memory managers.
		if (channelId >= 1000000) {
			ChannelEntity ce = ChannelDao.getInstance(getActivity(), "default")
					.getChannelEntityById(channelId - 1000000);
			if (ce == null) {
				showToast(R.string.push_chn_not_exist);
				return;
			}
			DeviceEntity de = DeviceDao.getInstance(getActivity(), "default").getDeviceBySN(ce.getDeviceSN());
			device = de == null ? null : de.toDevice();
			channelNum = ce.getNum();
		} else {
			device = DeviceManager.instance().getDeviceByChannelID(channelId);
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			if (channel == null) {
				showToast(R.string.push_chn_not_exist);
				return;
			}
			channelNum = channel.getNum();
		}
		final int finalChannelNum = channelNum;
		// A missing channel stops before this point; a missing device only shows the toast and
		// starts nothing.
		if (device == null) {
			showToast(R.string.push_chn_not_exist);
		} else {
			// The range is stored before the manager starts, because progress and seek bar
			// callbacks measure offsets from mStarTime.
			mStarTime = startTime;
			mEndTime = endTime;
			// Marks a request as running in a PushEventsTabActivity host; startShowPicture, stop
			// and close clear it again.
			setRequest(true);
			showProgressDialog(getString(R.string.common_msg_connecting),false);
			mManager = new PlaybackPictureManager();
			mManager.setCallback(this);
			if (mIsAlarmBoxPush) {
				mManager.setBaseFilePath(ALARMBOX_PATH);
				mManager.setKeyPath("alarmbox/");
			} else {
				mManager.setBaseFilePath(TEMP_PATH);
			}
	
			// playByPictures is run on its own thread, off the UI thread; results come back
			// through the callback methods.
			new Thread(new Runnable() {
				public void run() {
					mManager.playByPictures(device, finalChannelNum, startTime, endTime);
				}
			}).start();
			
		}
	}
	
	/**
	 * true only halts playback and keeps the request for a refresh tap; false forgets the range
	 * and Bundle, resets the UI and deletes TEMP_PATH downloads.
	 */
	private void close(boolean isRefresh){
		if (isRefresh)
		{
			stop();
		}else {
			if (mManager != null) {
				mManager.stopDownLoadAndShowPictures();
			}
			mShowSecond = 0;
			mStarTime = null;
			mEndTime = null;
			mBundle = null;
			mIsOpened = false;
			mIsRefresh = false;
			setRequest(false);
			resetUI();
			hindProgressDialog();
			UIUtility.deleteFilesOfDirectory(TEMP_PATH);
		}
	}
	
	private void stop(){
		if (mManager !=null) {
			mManager.stopDownLoadAndShowPictures();
		}
		// Arms the refresh path in onWindowClick, which replays mBundle on the next tap of the
		// source view.
		mIsRefresh = true;
		mShowSecond = 0;
		setRequest(false);
		mCurrentBitmap = null;
		mSeekBar.setProgress(0);
		mSeekBarHor.setProgress(0);
		mSourceView.setImageBitmap(null);
		mSourceView.setImageResource(R.drawable.livepreview_body_refresh_n);
		mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		for(int i =0; i<WINDOWCOUNT;i++){
			mGestureView[i].setBitmap(null);
			// The selected gesture window keeps its highlighted background when the others are
			// reset.
			if (i==mChooseId -1) {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
			}else {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			}
		}
		mSourceView.setScaleType(ImageView.ScaleType.CENTER);
		mSourceView.setAdjustViewBounds(false);
		mSourceView.invalidate();
		
		mPlayButton.setImageResource(R.drawable.playback_play_s);
		mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		hindProgressDialog();
	}
	
	/**
	 * Same reset as stop() but shows the replay icon and leaves mIsRefresh alone, so the next tap
	 * resumes through mIsReStart.
	 */
	private void reStartState() {
		if (mManager !=null) {
			mManager.stopDownLoadAndShowPictures();
		}
		mShowSecond = 0;
		setRequest(false);
		mCurrentBitmap = null;
		mSeekBar.setProgress(0);
		mSeekBarHor.setProgress(0);
		mSourceView.setImageBitmap(null);
		mSourceView.setImageResource(R.drawable.livepreview_body_replay_n);
		mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		for(int i =0; i<WINDOWCOUNT;i++){
			mGestureView[i].setBitmap(null);
			if (i==mChooseId -1) {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
			}else {
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			}
		}
		mSourceView.setScaleType(ImageView.ScaleType.CENTER);
		mSourceView.setAdjustViewBounds(false);
		mSourceView.invalidate();
		
		mPlayButton.setImageResource(R.drawable.playback_play_s);
		mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		hindProgressDialog();
	}
	
	private void snapShot(){
		// Does nothing until the first picture has arrived; a false result from the manager shows
		// a toast.
		if (mManager != null && mIsOpened) {
			if (!mManager.savePicture()) {
				showToast(R.string.preview_snapshot_failed);
			}
		}
	}
	
	private void playOrPaus(){
		if (mManager != null && mIsOpened) {
			mManager.playOrPause();
		}
	}
	
	
	private void setRequest(boolean request){
		// Only a PushEventsTabActivity host is told; other hosts ignore the flag.
		if (getActivity() instanceof PushEventsTabActivity) {
			((PushEventsTabActivity)getActivity()).setRequest(request);
		}
		
	}

	private void openDeviceList() {
		// mIsOpenDialog blocks a second launch until onActivityResult clears it.
		if (mIsOpenDialog == false) {
			ArrayList<Integer> openChannels = new ArrayList<Integer>();
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("openChannels", openChannels);
			intent.putExtra("type", "singleopen");
			intent.putExtra("source", "playpitcure");
			intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
			// When nested in a parent fragment, the list is started through the parent with the
			// same request code.
			if (this.getParentFragment() == null) {
				startActivityForResult(intent, OPENDEVICE);
			}else {
				this.getParentFragment().startActivityForResult(intent, OPENDEVICE);
			}
			mIsOpenDialog = true;
		}
	}

	private void onWindowClick(View view) {
		// A finished playback is resumed by any window tap, and nothing else of the tap is
		// handled.
		if (mIsReStart) {
			mIsReStart = false;
			playOrPaus();
		}else {
			// The source view is an ImageView, so a source tap that is not a refresh opens the
			// device list, and only for a non-push host with nothing open.
			if (view.getId() == R.id.source && mIsRefresh) {
				openPlaybackVideo(mBundle);
			}else if (view instanceof ImageView) {
				if ((mIsPushEvent == false) && (mIsOpened == false)) {
					openDeviceList();
				}
			}else {
				// Gesture frames move the highlight: e.g. with mChooseId 2, tapping the third
				// frame highlights index 2, resets index 1 and sets mChooseId to 3; tapping the
				// already chosen frame changes nothing.
				for (int i = 0; i < WINDOWCOUNT; i++) {
					if (view!= null && view == mGestureLayout[i]) {
						if (mChooseId == i+1) {
							continue;
						}
						mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
						if (mChooseId != 0) {
							mGestureLayout[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
							mGestureView[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
						}
						mChooseId = i+1;
					}
				}
			}
			// In landscape a window tap also toggles the floating menu.
			if (!mIsPortrait) {
				showOrHideHorMenuAtSurfaceClick();
			}
		}
		
	}

	/**
	 * Same highlight rule for taps on the gesture images; when nothing was chosen, the source
	 * frame's background is reset instead.
	 */
	private void onSmartViewClick(View v) {
		for (int i = 0; i < WINDOWCOUNT; i++) {
			if (v!= null && v == mGestureView[i]) {
				if (mChooseId == i+1) {
					continue;
				}
				mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
				if (mChooseId == 0) {
					mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				}else{
					mGestureLayout[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				}
				mChooseId = i+1;
				break;
			}
		}
		if (!mIsPortrait) {
			showOrHideHorMenuAtSurfaceClick();
		}
	}
	
	private Bitmap createBitmap(String url) {
		Bitmap nBitmap = null;
		if (url != null) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size; outWidth or outHeight of -1 means the file
				// could not be decoded, and null is returned.
				options.inJustDecodeBounds = true;
				nBitmap = BitmapFactory.decodeFile(url, options);
				if (options.outWidth == -1 || options.outHeight == -1) {
					nBitmap = null;
				} else {
					int width = options.outWidth;
					int height = options.outHeight;
					int size = width * height;
					// Above 10,485,760 pixels each side is halved: 4000x3000 (12,000,000) decodes
					// at 2000x1500, a quarter of the memory.
					if (size > 1024 * 1024 * 10) {
						options.inSampleSize = 2;
					}
					options.inJustDecodeBounds = false;
					nBitmap = BitmapFactory.decodeFile(url, options);
				}
			} catch(OutOfMemoryError e){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				nBitmap = BitmapFactory.decodeFile(url, options);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nBitmap;
	}
	
	private void showBitmap(String path) {
		// A null result leaves every view untouched.
		mCurrentBitmap = createBitmap(path);
		if (mCurrentBitmap != null) {
			mSourceLayout.invalidate();
			if (!mCurrentBitmap.isRecycled()) {
				mSourceView.setImageBitmap(mCurrentBitmap);
			}
			mSourceView.setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
			mSourceView.setAdjustViewBounds(true);
			// In single mode the gesture windows are left empty; switching to split mode hands
			// them the bitmap then.
			if (!mIsFullScreen) {
				for (int i = 0; i < WINDOWCOUNT; i++) {
					if (!mCurrentBitmap.isRecycled()) {
						mGestureView[i].setBitmap(mCurrentBitmap);
						mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
					}
				}
			}
		}
	}

	private void resetUI() {
		// Through runOnUiThread, so it also works off the UI thread; on the UI thread it runs at
		// once.
		getActivity().runOnUiThread(new Runnable() {

			public void run() {
				if (mCurrentBitmap != null) {
					if (mSourceView != null) {
						mSourceView.setImageBitmap(null);
					}
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
				}
				mStartTimeView.setText("00:00:00");
				mStartTimeViewHor.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mEndTimeViewHor.setText("00:00:00");
				mSeekBar.clear();
				mSeekBarHor.clear();
				mSourceView.setImageBitmap(null);
				mSourceView.setImageResource(R.drawable.livepreview_body_openvideo_n);
				if (mIsPushEvent) {
					mSourceView.setImageBitmap(null);
				}
				mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				for(int i =0; i<WINDOWCOUNT;i++){
					mGestureView[i].setBitmap(null);
					if (i==mChooseId -1) {
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
					}else {
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}
				}
				mSourceView.setScaleType(ImageView.ScaleType.CENTER);
				mSourceView.setAdjustViewBounds(false);
				mSmartPicText.setText("");
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}
		});
		
	}

	private void clesrSeekBar(){
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mSeekBar.clear();
				mSeekBarHor.clear();
				mStartTimeView.setText("00:00:00");
				mStartTimeViewHor.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mEndTimeViewHor.setText("00:00:00");
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}
	
	private void updataSeekBar(NET_TIME start, NET_TIME end,
			ArrayList<Pair<NET_TIME, NET_TIME>> timemap) {
		// A null start resets both seek bars and all four time labels to 00:00:00.
		if (start == null) {
			clesrSeekBar();
		} else {
			final long mStartTime = TimeUtils.NetTimeToSecode(start);
			final long mEndTime = TimeUtils.NetTimeToSecode(end);
			// Seek bar range in seconds; e.g. 10:00:00 to 11:00:00 gives 3600, and a record from
			// 10:15:00 to 10:20:00 becomes ClipRect(900, 1200).
			final long maxPro = mEndTime - mStartTime;
			final String sTime;
			final String eTime;
			sTime = String.format(Locale.US, "%02d:%02d:%02d", start.dwHour,
					start.dwMinute, start.dwSecond);
			eTime = String.format(Locale.US, "%02d:%02d:%02d", end.dwHour,
					end.dwMinute, end.dwSecond);
			mSeekBar.setMax(maxPro);
			mSeekBarHor.setMax(maxPro);
			ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
			ClipRect lastClip = new ClipRect(0, 0);
			for (Pair<NET_TIME, NET_TIME> pair : timemap) {
				int start2 = (int) (TimeUtils.NetTimeToSecode(pair.first) - mStartTime);
				int end2 = (int) (TimeUtils.NetTimeToSecode(pair.second) - mStartTime);
				lastClip = new ClipRect(start2, end2);
				clips.add(lastClip);
			}
			mSeekBar.setClipRects(clips);
			mSeekBarHor.setClipRects(clips);
			// Only the labels and the redraw are moved to the UI thread; the range and clips are
			// set on the calling thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mStartTimeView.setText(sTime);
					mStartTimeViewHor.setText(sTime);
					mEndTimeView.setText(eTime);
					mEndTimeViewHor.setText(eTime);
					mSeekBar.invalidate();
					mSeekBarHor.invalidate();
				}
			});

		}
	}

	private void updataProgress(final NET_TIME time) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					
						// Updates pause while the portrait bar is pressed so a drag is not
						// overwritten, and stop once close has cleared mStarTime.
						if (!mSeekBar.isPressed() && mStarTime != null) {
							mSeekBar.setProgress(TimeUtils.NetTimeToSecode(time)
									- TimeUtils.NetTimeToSecode(mStarTime));
							mSeekBarHor.setProgress(TimeUtils.NetTimeToSecode(time)
									- TimeUtils.NetTimeToSecode(mStarTime));
						}
				}
			});
		}

	}

	private void updatePlayBtn(final int status) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// 0 shows the pause icon, meaning playing; 1 to 4 show the play icon; any
					// other value changes nothing.
					switch (status) {
					case 0x0:
						mPlayButton.setImageResource(R.drawable.playback_pause_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
						break;
					case 0x1:
						mPlayButton.setImageResource(R.drawable.playback_play_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						break;
					case 0x2:
						mPlayButton.setImageResource(R.drawable.playback_play_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						break;
					case 0x3:
						mPlayButton.setImageResource(R.drawable.playback_play_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						break;
					case 0x4:
						mPlayButton.setImageResource(R.drawable.playback_play_s);
						mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
						break;
					}
				}
			});
		}
	}

	private void showOrHideHorMenuAtSurfaceClick() {
		if (!mIsPortrait) {
			// Hiding only starts the animation; its end listener sets the menu GONE.
			if(twoMenuHor.getVisibility() == View.VISIBLE) {
				twoMenuHor.startAnimation(mHideHorMenuAnimation);
			}else{
				twoMenuHor.setVisibility(View.VISIBLE);
				twoMenuHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
		}
	}

	private synchronized void startHideHorMenuThread() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			// Only one timer thread runs; when it already exists, showing the menu again just
			// restarts the count.
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	private synchronized void stopHideHorMenuThread() {
		// Dropping the reference ends the running thread, whose loop checks it is still the
		// current thread; clearAnimation cancels a hide already in progress.
		if (!mIsPortrait || mHideMenuThread != null) {
			mbHideHorMenu = false;
			mShowSecond = 0;
			twoMenuHor.clearAnimation();
			
			mHideMenuThread = null;
		}
	}

	/**
	 * Any click resets the count, so the menu hides five seconds after the last touch.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}

	public void onClick(View v) {
		// Clicks judged too fast after the previous one by UIUtility are ignored.
		if (!UIUtility.isFastDoubleClick()) {
			resetHideHorMenu();
			switch (v.getId()) {
			case R.id.source:
			case R.id.gesture1_parent:
			case R.id.gesture2_parent:
			case R.id.gesture3_parent:
				onWindowClick(v);
				break;
			case R.id.gesture1:
			case R.id.gesture2:
			case R.id.gesture3:
				onSmartViewClick(v);
				break;
			case R.id.menucapture:
			case R.id.menucapture_hor:
				snapShot();
				break;
			case R.id.playBackPlay:
			case R.id.playBackPlay_hor:
				playOrPaus();
				break;
			case R.id.playback_menuclose:
			case R.id.playback_menuclose_hor:
				close(false);
				break;
			case R.id.menuswitch:
			case R.id.menuswitch_hor:
				// Toggles between single and split layout; only the source view is resized, and
				// the gesture windows are shown or hidden with it.
				mIsFullScreen = mIsFullScreen? false:true;
				resertViewSize(-1);
				break;
			case R.id.zoomin:
			case R.id.zoomin_hor:
				// Zoom acts only on the chosen gesture window; with none chosen it does nothing.
				if (mChooseId != 0) {
					mGestureView[mChooseId-1].zoomIn();
				}
				break;
			case R.id.zoomout:
			case R.id.zoomout_hor:
				if (mChooseId != 0) {
					mGestureView[mChooseId-1].zoomOut();
				}
				break;

			default:
				break;
			}
		}
	}

	public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
		// The popup follows the finger: its x is the touch x plus the bar's left edge on screen,
		// minus mThumbWidth, plus half of mPopWidth; -1 keeps the popup size.
		int nx = (int) x + mLocation[0] - mThumbWidth;
		mPopupWindow.update(mPopWidth / 2 + nx, mPopWindowY, -1, -1);
		if (mIsOpened && mStarTime != null) {
			long nPassTime = (long) seekBar.getProgress();
			long nStartTime = TimeUtils.NetTimeToSecode(mStarTime);
			// Label time = start seconds + progress seconds, shown only while a playback is open.
			long nCurTime = nStartTime + nPassTime;
			Time time = new Time(nCurTime);
			mCurrentTimeText.setText(time.toShortString());
		}
	}

	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
		// mPopWidth 0 means not measured yet, so both drawables are read only on the first touch.
		if (0 == mPopWidth) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.playback_body_timebg_n);
			mThumbWidth = drawable.getIntrinsicWidth() / 2;
			drawable = getResources()
					.getDrawable(R.drawable.playback_body_slider_n);
			mPopWidth = drawable.getIntrinsicWidth();
		}
		// The landscape menu must stay up while the user drags.
		stopHideHorMenuThread();
		seekBar.getLocationOnScreen(mLocation);
		int nx = (int) x + mLocation[0] - mThumbWidth;
		// The popup is placed 26 px plus mPopWidth above the seek bar's top edge.
		mPopWindowY = mLocation[1] - 26 - mPopWidth;
		mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
				Gravity.LEFT | Gravity.TOP, mPopWidth / 2 + nx, mPopWindowY);
		if (mIsOpened && mStarTime != null) {
			long nPassTime = (long) seekBar.getProgress();
			long nStartTime = TimeUtils.NetTimeToSecode(mStarTime);
			long nCurTime = nStartTime + nPassTime;
			Time time = new Time(nCurTime);
			mCurrentTimeText.setText(time.toShortString());
		}
	}

	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		// Releasing the bar restarts the hide timer and seeks the manager to the absolute second
		// under the thumb.
		startHideHorMenuThread();
		mPopupWindow.dismiss();
		if (mIsOpened && mManager != null) {
			long nPassTime = (long) seekBar.getProgress();
			long seekTime = TimeUtils.NetTimeToSecode(mStarTime) + nPassTime;
			mManager.seekBar((int) seekTime);
		}
	}
	
	private class HideHorMenuThread extends Thread {
		@Override
		public void run() {
			// Counts seconds; the hide is posted only when the count equals 5, so it fires once
			// per reset while the loop keeps running until the flag clears or the thread is
			// replaced.
			while (mbHideHorMenu && mHideMenuThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mShowSecond == 5) {
					mHandler.post(new Runnable() {
						public void run() {
							if (!mIsPortrait) {
								twoMenuHor.startAnimation(mHideHorMenuAnimation);
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Manager callback with the recorded ranges, drawn on both seek bars relative to mStarTime.
	 */
	public void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> recordTimeArray) {
		updataSeekBar(mStarTime,mEndTime,recordTimeArray);
		
	}
	
	/**
	 * errorType becomes the handler code listed at mHandler; errorCode is only read by code 3.
	 */
	public void notifyError(int errorType,int errorCode){
		Message msg = mHandler.obtainMessage();
		msg.what = errorType;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleMessage(Message msg) {
	}
	
	public void startShowPicture(Device device, int channelNum) {
		// The first picture report marks the playback as open and ends the connecting dialog and
		// request flag.
		mIsOpened = true;
		hindProgressDialog();
		setRequest(false);
		if (device != null) {
			String toolBarText = null;
			// For devices with ids from 1000000 up, the channel is looked up by the value in the
			// device IP field together with the channel number; with no channel, no title is sent.
			if (device.getId() >= 1000000) {
				ChannelEntity channelEntity = ChannelDao.getInstance(getActivity(), "default")
						.getChannelBySNAndNum(device.getIp(), channelNum);
				if (channelEntity == null) {
					return;
				}
				toolBarText = device.getDeviceName() + "-" + channelEntity.getName();
			} else {
				Channel channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum);
				
				if (channel == null) {
					return;
				}
				toolBarText = device.getDeviceName() + "-" + channel.getName();
			}
			// Code 0 sets the title on the UI thread and clears mIsRefresh.
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = toolBarText;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * The picture path is decoded and drawn on the UI thread.
	 */
	public void showPicture(final String path) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					showBitmap(path);
				}
			});
		}
	}

	/**
	 * The status argument is ignored; only the time moves the bars.
	 */
	public void changeProgress(int status, NET_TIME time) {
		//更新进度条
		updataProgress(time);
	}

	/**
	 * Shows the play icon, returns the bars to the start, then code 6 switches the view to the
	 * replay state.
	 */
	public void onFinish() {
		updatePlayBtn(1);
		updataProgress(mStarTime);
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		mHandler.sendMessage(msg);
	}


	/**
	 * Playing shows the pause icon (0); paused uses 2, which shows the play icon.
	 */
	public void onplayStateChange(boolean isPlay) {
		if (isPlay) {
			updatePlayBtn(0);
		} else {
			updatePlayBtn(0x2);
		}
	}
}
