/*
 * Shows live camera video in a grid of play windows and drives the portrait and landscape menus
 * around it: split, stream, PTZ, fish-eye, focus, color, rotation, recording, snapshots, talk and
 * alarm output. Player and window events arrive from the PlayWindow through LivePreviewManager and
 * from SDK threads, for example in onPlayerResult and onStreamPlayed. The postHandle overloads
 * wrap those results in Messages, and mHandler applies them to the cells on the main thread. Menu
 * state is shared through mCurrentMenuView and the exclusive mode flags, which the exit methods
 * reset. initData and doPlayEvent run in onCreate before onCreateView, because the view setup
 * reads the push and alarm-box flags and relies on the manager they create.
 */
package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.push.DevicePushActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.widget.ChooseAlertDialog;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.dao.DeviceDao;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.GroupManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.params.IN_StartTalkParam;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import com.mm.android.direct.gdmssphone.CCTVMainActivity.OnExitListener;
import com.mm.android.direct.preview.FavoriteListAdapter.PlayGroupCallBack;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowListener;
import com.mm.android.direct.utility.ErrorHelper;
import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.flurry.android.FlurryAgent;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.uc.CellWindow;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.entity.ChannelEntity;
import android.view.MotionEvent;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.FreamSettingView;

/**
 * The static instance field lets other screens reach the active fragment: onCreate sets it, and
 * both onDestroy and onExit clear it. The class is itself the listener for view clicks,
 * preview-manager player and window events, color and talk results, the exit callback from the
 * main activity, call-state changes, favorite-group playback and device configuration results.
 * Most of its behaviour therefore runs in response to callbacks rather than direct calls.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class LivePreviewFragment extends BaseFragment 
implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack,
		CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack,
		ConfigManager.ConfigCallback
{
	public static final String TAG = "LivePreviewFragment";
	public final static int DEFAULT_WIN_COUNT = 4;
    /**
     * Codes 4 to 8 name the color value that ShowColorControlListener and ColorClickListener
     * adjust. Codes 9, 10 and 12 to 15 are picture-orientation requests that onConfigClick stores
     * in mConfigType and onGetNewDevConfigResult applies. The two groups are separate, so the
     * numbers never collide within one switch.
     */
    private static final int COLOR_BRIGHTNESS = 4;
    private static final int COLOR_CONTRAST = 5;
    private static final int COLOR_CHROMA = 6;
    private static final int COLOR_SATURATION = 7;
    private static final int COLOR_RESET = 8;
    private static final int FLIP_SET = 10;
    private static final int MIRROR_SET = 9;
    /**
     * Message codes for mHandler: onStreamPlayed sends STREAM_PLAYED, onPlayerResult sends
     * PLAYBACK_SUCCUSS and PLAYBACK_FAIL for instant playback, and the network-adapt worker
     * threads send NETADAPT_SETTING as the literal 1004.
     */
    private static final int BASECOUNT = 1000;
	private static final int STREAM_PLAYED = 1001;
	private static final int PLAYBACK_SUCCUSS = 1002;
	private static final int PLAYBACK_FAIL = 1003;
	/**
	 * Preference keys in the "preview_guide" file for the three PTZ gesture guide pages.
	 * setGuideListener and onFishEyeClick write and read the same strings as literals, so renaming
	 * a key here requires changing those literals too.
	 */
	private static final String IS_FIRST_PTZ_GUESTURE1 = "first_ptz_guesture1";
	private static final String IS_FIRST_PTZ_GUESTURE2 = "first_ptz_guesture2";
	private static final String IS_FIRST_PTZ_GUESTURE3 = "first_ptz_guesture3";
    /**
     * Set in onCreate and cleared in onDestroy and onExit, so it is null whenever no live preview
     * fragment exists.
     */
    public static LivePreviewFragment instance = null;

	private static final int CLOCKWISE = 12;
	private static final int ANTICLOCKWISE = 13;
	private static final int INFRARED = 11;
	/**
	 * Panel types that ShowCloudControlListener turns into a pair of PTZ command codes and a pair
	 * of button images for the plus and minus buttons.
	 */
	private static final int PTZ_ZOOM = 1;
	private static final int PTZ_FOCUS = 2;
	private static final int PTZ_APERTURE = 3;
	private static final int ROTATE_180 = 14;
	private static final int ROTATE_RESET = 15;
	private static final int NETADAPT_SETTING = 1004;
	/**
	 * Loaded once in initData. The show animation is reused for every second-level panel and for
	 * the landscape menu; the hide animation is used only for the landscape menu.
	 */
	private Animation mShowHorMenuAnimation, mHideHorMenuAnimation;

	/**
	 * startHideHorMenu sets this and stopHideHorMenu clears it. The running HideHorMenuThread
	 * loops only while the field still points to that thread, so clearing it ends the thread after
	 * its current one-second sleep. The field is volatile so the worker thread sees the change.
	 */
	private volatile Thread mHideMenuThread;
	/**
	 * True while the landscape auto-hide countdown should keep running; HideHorMenuThread checks
	 * it together with its own identity.
	 */
	private boolean mbHideHorMenu = false;
	private RelativeLayout mPlayWindowParent;
	private RelativeLayout mTitleLayout;
	private ImageView mRightButton;
	private LivePreviewManager mPreviewManager;
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Static, so the last chosen split count outlives the fragment; initPlayView starts the next
	 * instance with it. setSplitMode and onHorWindowModeClick update it.
	 */
	private static int mWindowNum = DEFAULT_WIN_COUNT;
	private RelativeLayout mParentFunctionLayout;
	private LinearLayout mHorCloudFunctionyout;
	private RelativeLayout mWidthScreenMenu;
	private RelativeLayout mFunctionLayout;
	private RelativeLayout mHeightScreenMenu;
	private RelativeLayout mWidthScreenLayout;
	private LinearLayout mWidthMenu;
	private PopupWindow mPopSplitView;
	private PopupWindow mStreamSettingView;
	private PopupWindow mPopNetAdaptView;

	private View mRootView;
	/**
	 * PTZ plus/minus overlay shared by the zoom, focus and aperture controls. Its Boolean tag
	 * records whether the overlay is attached to the play window's parent, so it is added only
	 * once and removeControlView knows whether there is anything to remove.
	 */
	private View mContralView;
	private FlashPopWindow mFlashPopWindow;
	private AlarmPopWindow mAlarmPopwindow;
	
	
	private View mColorControlView;
	private ImageView mColorBri, mColorCon, mColorHue, mColorSat;
	private View mRotateControlView;
	private View mRotateControlHorView;
	private int mControlViewWidrh;
	/**
	 * Orientation request last chosen in onConfigClick. Because the configuration read is
	 * asynchronous, onGetNewDevConfigResult uses this field to decide which option to change
	 * before writing the configuration back.
	 */
	private int mConfigType;
	/**
	 * The first-level menu button whose panel or mode is open, or null while the home panel shows.
	 * The click handlers compare the tapped view with it, so tapping the same button a second time
	 * closes the panel instead of reopening it.
	 */
	private ImageView mCurrentMenuView;
	private LinearLayout mStreamHD, mStreamSD, mHorStreamHD, mHorStreamSD;
	
	private View mMenuHorFocus;
	private ImageView mMenuHorCloud, mMenuHorFishEye, mMenuHorRecord,
			mMenuHorTalk, mMenuHorStream, mMenuHorWindowMode, mMenuHorSound;
	private ImageView  mMenuHorRotate, mMenuHorAlarm;
	private ImageView mMenuHorFavorite;
	private ImageView mMenuHorStart;
	private View mMenuHorPTZ;
	private View mMenuSecondFlashlight, mMenuSecondNetAdapt;
	private View mMenuSecondStream;
	private View mMenuSecondCloud, mMenuSecondColor;
	private View mMenuSecondHome, mMenuSecondSplit;
	private PopupWindow mMenuSecondFavorite;
	private ImageView mMenuSound;
	private PageTips mPageTips;
	private ImageView mHomeFavorit;
	private ImageView mHomeStart;
	private ChooseAlertDialog mRePushDialog;
	
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private View guidePtzGesture1;
	private View guidePtzGesture2;
	private View guidePtzGesture3;

	/**
	 * Menu states that enableMenuByMode knows how to apply. It enables or dims a different set of
	 * buttons for each state.
	 */
	private enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	private FavoriteListAdapter mFavAdapter;
	/**
	 * mIsCloudMode, mIsFishMode and mIsFocusMode mark mutually exclusive window modes; each enter
	 * path first exits the others. mIsMaxWhenPTZ is true when the window was already alone on
	 * screen as a mode began, so leaving the mode must not restore a split. mIsBecomeMaxOrMin
	 * flags that the next onSelectWinIndexChange comes from a programmatic maximize or restore and
	 * must be skipped once.
	 */
	private boolean mIsCloudMode;
	private boolean mIsFishMode;
	private boolean mIsFocusMode;
	private boolean mIsMaxWhenPTZ = false;
	private boolean mIsBecomeMaxOrMin = false;

	private ImageView mMenuPtzZoom, mMenuNetAdapt;
	private ImageView mMenuSplit, mMenuSplit4, mMenuSplit6, mMenuSplit9,
			mMenuSplit16;
	private ImageView mMenuCloud, mMenuFocus, mMenuFishEye, mMenuColor,
			mMenuRotate;
	private ImageView mMenuAlarm;

	private ImageView mMemorySwitch;
	private ImageView mMenuSnap, mMenuRecord, mMenuTalk, mMenuStream,
			mMenuPlayback;
	
	private View mFourSplit, mSixteenSplit, mNineSplit;

	/**
	 * One color module per window index, filled in initColorPanel. getColorState loads a window's
	 * current values into its module, and ColorClickListener edits that module's cached values
	 * before writing them back.
	 */
	private Color_module[] mColors = new Color_module[256];

	
	/**
	 * mPushMsg holds the raw push text that openPushRealPlay parses. The three flags below it come
	 * from the fragment arguments. They switch the screen to a single-cell window with a reduced
	 * menu, and mIsPushEvent also freezes that window.
	 */
	private String mPushMsg = null;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsAlarmBox = false;

	private boolean mIsPortrait = true;
	/**
	 * Set while one instant-playback retry with the other stream type is in progress.
	 * onPlayerResult then does not retry a second time; the handler clears the flag on playback
	 * success or failure.
	 */
	private boolean mIsSecPlaybackReq = false;

	private boolean mIsTalking = false;
	/**
	 * mIsOpenDialog keeps a second dialog, activity or alarm popup from opening on top of one
	 * already open; onActivityResult and the alarm popup's dismiss callback clear it. mIsOpenAudio
	 * records that audio should be switched back on once a talk stops.
	 */
	private boolean mIsOpenDialog = false;
	private boolean mIsOpenAudio = false;
	private Activity mActivity;
	private PlayWindow mPlayWindow;
	/**
	 * The default constructor binds this handler to the looper of the thread that constructs the
	 * fragment. Results that player callbacks post from worker threads are applied to the play
	 * window and menus here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is not visible are dropped rather than
			// deferred.
			if (!isVisible())
				return;
			switch (msg.what) {
			case STREAM_PLAYED:
				int streamPlayedNum = msg.arg1;
				String strStremPlayedMsg = (String) msg.obj;
				// Each window case checks checkInCurrentPage so results for windows on another
				// page do not draw onto the visible cells.
				if (mPreviewManager.checkInCurrentPage(streamPlayedNum)) {
					mPreviewManager.playSuccess(streamPlayedNum, strStremPlayedMsg);
				}
				break;
			case PLAYBACK_SUCCUSS:
				hindProgressDialog();
				int playingStreamNum = msg.arg1;
				String strPlayingStreamMsg = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(playingStreamNum)) {
					// Instant playback succeeded: the window gets e-zoom back and becomes the
					// manager's playback index. The retry flag is cleared for the next request,
					// and the menu switches to its playback state for that window.
					mPlayWindow.enableEZoom(playingStreamNum);
					mPreviewManager.setPlaybackIndex(playingStreamNum);
					mIsSecPlaybackReq = false;
					changleMenuState(true, playingStreamNum);
					mPreviewManager.playSuccess(playingStreamNum,strPlayingStreamMsg);
				}
				break;
			case PLAYBACK_FAIL:
				hindProgressDialog();
				Bundle bfailed = msg.getData();
				int playingFailedNum = bfailed.getInt("num");
				String strErrInfoBack = bfailed.getString("error");
				String strFailedBackName = bfailed.getString("textName");
				int icode = bfailed.getInt("code");
				// The bundle fields come from the five-argument postHandle overload. The toast
				// shows only the error text, while the cell shows the error joined with the
				// device-channel name.
				String strFailedMsg = strErrInfoBack + " - "
						+ strFailedBackName;
				if (mPreviewManager.checkInCurrentPage(playingFailedNum)) {
					mPreviewManager.playFaild(playingFailedNum, strFailedMsg, icode);
					// The help button on the failed cell, which leads to onClickHelp, is shown
					// only in one- and four-cell layouts.
					if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
						mPlayWindow.getWindow(playingFailedNum).showHelpBack();
					}
					showToast(strErrInfoBack);
					mIsSecPlaybackReq = false;
					// A failed instant playback falls back to the live stream on the same window
					// and logs the combined message.
					mPreviewManager.stopPlaybackAndStartPreView(playingFailedNum, true);
					LogHelper.d("playback", "即时回放失败，跳转到监视----" + strFailedMsg, null);
				}
				break;
			case NETADAPT_SETTING:
				hindProgressDialog();
				Long flag = (Long)msg.obj;
				// obj is the Long returned by setRealPlayPolicy in one of the network-adapt
				// threads. Zero counts as success; any other value counts as failure.
				if(flag == 0){
					showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_succeed));
				}else{
					showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_failed));
				}
				break;
			// no permission for the channel
			case -2147483269:
				Bundle bundle1 = msg.getData();
				int iNoPrivNum = bundle1.getInt("num");
				String strNoPrivMsg = bundle1.getString("textName");
				String strMsg = getString(R.string.common_msg_no_permission)+ " - " + strNoPrivMsg;
				// The window is stopped with the no-permission text and then marked failed with
				// the same code, so the cell keeps showing that text.
				mPreviewManager.stopWindow(iNoPrivNum, strMsg);
				mPreviewManager.playFaild(iNoPrivNum, strMsg, -2147483269);
				if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
					mPlayWindow.getWindow(iNoPrivNum).showHelpBack();
				}
				break;
			case PlayWindowControl.MSG_PLAY_SUCCUSS:
				int iStreamNameNum = msg.arg1;
				String strStremNameMsg = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(iStreamNameNum)) {
					mPlayWindow.enableEZoom(iStreamNameNum);
					// In PTZ mode a newly played window swaps e-zoom for PTZ gestures, so swipes
					// on it keep steering the camera instead of zooming the picture.
					if(mIsCloudMode){
						mPlayWindow.disableEZoom(iStreamNameNum);
						mPlayWindow.enablePTZ(iStreamNameNum);
					}
					if(null != mPreviewManager)
						mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, iStreamNameNum, strStremNameMsg);
					if(!mIsPushEvent && mIsAlarmBoxPushEvent){
					}
				}
				break;
			case PlayWindowControl.MSG_PLAY_FAIL:
				int iConnFailedNum = msg.arg1;
				String strConnFailedMsg = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(iConnFailedNum)) {
					mPreviewManager.playFaild(iConnFailedNum, strConnFailedMsg,msg.arg2);
					if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
						mPlayWindow.getWindow(iConnFailedNum).showHelpBack();
					}
				}
				break;
			case PlayWindowControl.MSG_DISCONNECT:
				// A disconnect carries its data in a Bundle, read with the "num", "textName" and
				// "code" keys, rather than in arg1 and obj.
				Bundle messageItem = msg.getData();
				int iNum = messageItem.getInt("num");
				if(mPreviewManager.checkInCurrentPage(iNum)){
					String strInfo = messageItem.getString("textName");
					int iCode = messageItem.getInt("code");
					mPreviewManager.playFaild(iNum, strInfo, iCode);
					if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
						mPlayWindow.getWindow(iNum).showHelpBack();
					}
				}
				break;
			case PlayWindowControl.MSG_RECORD_STOP:
				int iSoundStream = msg.arg1;
				String strSoundMsg = (String) msg.obj;
				mPlayWindow.stopToolbarBtnFlash(iSoundStream, 2, IWindowComponent.FlashMode.Normal);
				showToast(strSoundMsg);
				break;
			case PlayWindowControl.MSG_OTHER_PLAY_FAIL:
				Bundle bConnBack = msg.getData();
				int connNum = bConnBack.getInt("num");
				int conCode = bConnBack.getInt("code");
				String strName = bConnBack.getString("textName");
				// Failures reported this way carry only the device-channel name. The cell text is
				// built here by prefixing the connect-failed string, and the result is shown even
				// for windows off the current page, because this case has no page check.
				String strConnBack = getString(com.mm.android.direct.g_CMOB_XU.R.string.common_connect_failed)+ " - " + strName;
				mPreviewManager.playFaild(connNum, strConnBack, conCode);
				if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
					mPlayWindow.getWindow(connNum).showHelpBack();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private PopupWindow streamPopupWindow;
	private PopupWindow mDeleteWindow;
	private List<Group> mGroupList = new ArrayList<Group>();
	/**
	 * Lets onStart skip the camera re-check on the first start, since onCreate and onCreateView
	 * have just set the windows up.
	 */
	private boolean mIsFirst = true;
	private boolean mIsDestroy = false;
	private PopupWindow mPTZView;
	/**
	 * Window index that push and alarm-box plays target. onSelectWinIndexChange keeps it equal to
	 * the focused window.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Preference-backed settings loaded in initData: snapshot mode for capture, PTZ step used as
	 * the speed byte of every PTZ command, and the pre-playback length in seconds passed to
	 * onRealTimeClick.
	 */
	private int mCaptureMode = 0;
	private int mPTZStep = 5;
	private int mPrePlaybackTime = 30;
	/**
	 * mTalkIndex is the window whose channel is talking, or -1 for none or for a device-level
	 * talk. mTalkDeviceId holds the login handle from onStartTalkResult; onDisConnect compares it
	 * with the dropped handle, and onLongTalkClick passes it as "talkId".
	 */
	private int mTalkIndex = -1;
	private int mTalkDeviceId = -1;
	/**
	 * Seconds counted by HideHorMenuThread since the last landscape interaction; startHideHorMenu
	 * and resetHideHorMenu set it back to 0.
	 */
	private int mShowSecond = 0;
	/**
	 * Cached right scroll edge of the portrait menu strip, computed on the first scroll by
	 * getHorScrollWith.
	 */
	private int mScrollRightEdg = 0;
	/**
	 * Set for push type 3. Together with the OEM setting checked in isShowVTOFun, it enables the
	 * door-station talk fields mTarget and mCallID taken from the push message.
	 */
	private boolean mIsVTOPushEvent = false;
	private String mTarget = null;
	private String mCallID = null;
	/**
	 * Set by onWindowDBClick so the page change a maximize or restore triggers keeps the record
	 * bars; onPageChange consumes it.
	 */
	private boolean mOnWindowDBClick = false;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before doPlayEvent, which uses the preview manager it creates. The
		// auto-rotate system setting, where 1 means on, then decides whether BaseFragment lets the
		// screen follow the sensor.
		super.onCreate(savedInstanceState);
		instance = this;
		initData();
		doPlayEvent();
		int isAutoRotate=Settings.System.getInt(getActivity().getContentResolver(),
		  android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		super.setRequestedOrientation((isAutoRotate == 1)?true:false);
	}

	@Override
	public void onResume() {
		LogHelper.d(TAG, this.toString()+":onResume", null);
		super.onResume();
		// The device list shown by the manager is closed whenever the screen returns to the
		// foreground.
		mPreviewManager.setShowDevList(false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		// The rotation choice is applied again each time the page's visibility changes, so
		// toggling the system auto-rotate setting while away takes effect on return.
		super.setUserVisibleHint(isVisibleToUser);
		int isAutoRotate=Settings.System.getInt(getActivity().getContentResolver(),
		  android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		super.setRequestedOrientation((isAutoRotate == 1)?true:false);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears a static door-mode switch on PlayWindow that another screen may have left set,
		// before this screen's window is inflated.
		PlayWindow.isDoorMode = false;
		
		LogHelper.d(TAG, this.toString()+":onCreateView", null);
		mRootView = inflater.inflate(com.mm.android.direct.g_CMOB_XU.R.layout.preview32, container, false);
		initViewElement(mRootView);
		// Push and alarm-box previews dim the split, home-panel and playback buttons.
		if (mIsPushEvent||mIsAlarmBoxPushEvent||mIsAlarmBox) {
			enableMenuByMode(MenuMode.PUSH_WINDOW);
		}
		ColorModule.instance().setCallback(this);
		TalkModule.instance().setCallback(this);
		Display d = mActivity.getWindowManager().getDefaultDisplay();
		int iWidth = d.getWidth();
		int iHeight = d.getHeight();
		// Orientation is read from the display size rather than the configuration; a square
		// display counts as portrait. Landscape needs setConfiguration and setPageTips again after
		// initViewElement.
		mIsPortrait = iWidth <= iHeight ? true : false;
		if (!mIsPortrait) {
			setConfiguration();
			setPageTips();
		}
		if(mIsAlarmBox){
			// Alarm-box preview plays the channel id passed in the arguments into the current
			// window as soon as the view exists.
			int channelId = this.getArguments().getInt("channel_id");
			mPreviewManager.playChannel(mCurrentIndex, channelId);
		}
	    // The re-push prompt appears once: setRePush records that it was shown. It only appears if
	    // a device exists in memory or in the "default" database, and it waits 200 ms so it opens
	    // over a laid-out screen.
	    if(SharedPreferUtility.showRePush(getContext())){
	        SharedPreferUtility.setRePush(getContext());
	        if(DeviceManager.instance().getAllDeviceCount() != 0 || DeviceDao.getInstance(getContext(), "default").getDeviceList().size() != 0){
	            mHandler.postDelayed(new Runnable() {
	                public void run() {
	                    showRePushDialog();
	                }
	            }, 200);
	        }
	    }
		return mRootView;
	}
	private void showRePushDialog(){
	    // Any prompt still showing is dismissed first so two copies never stack.
	    if(mRePushDialog != null && mRePushDialog.isShowing()){
	        mRePushDialog.dismiss();
	        mRePushDialog = null;
	    }
	    // A non-cancellable prompt: the positive button opens the push settings screen and the
	    // negative one only closes the dialog.
	    mRePushDialog = new ChooseAlertDialog.Builder(mActivity)
                                         .setCancelable(false)
                                         .setMessage(R.string.alarm_repush_content)
                                         .setPositiveButton(R.string.alarm_repush_ok, new com.mm.android.direct.widget.ChooseAlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(ChooseAlertDialog dialog, int which) {
                                            goPushDevice();
                                        }
                                    })
                                         .setNegativeButton(R.string.common_cancel, new com.mm.android.direct.widget.ChooseAlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(ChooseAlertDialog dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCheckMessage(R.string.alarm_repush_content)
                                    .setIsCheckMode(true)
                                    .setChecked(true)
                                    .setCheckText(R.string.alarm_repush_tag, new com.mm.android.direct.widget.ChooseAlertDialog.OnCheckChangedListener() {
                                        @Override
                                        public void onCheckChanged(ChooseAlertDialog dialog, boolean checkState) {
                                        }
                                    }).show();
	}
	private void goPushDevice(){
        // Opens the push device screen with a right-to-left slide transition.
        Intent intent = new Intent();
        intent.setClass(mActivity, DevicePushActivity.class);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	@Override
	public void onStart() {
		LogHelper.d(TAG, this.toString()+":onStart", null);
		// Later starts, for example after returning from another screen, drop every camera whose
		// channel no longer maps to a stored channel. Its stream, recording and audio are stopped
		// and the cell is reset, and then the page is played again. The work is posted so it runs
		// after onStart finishes.
		if(mIsFirst){
			mIsFirst = false;
		}else{
			mHandler.post(new Runnable() {
				public void run() {
					Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
					Set<Integer> keys = allCameras.keySet();
					for (Integer integer : keys) {
						Channel ch = mPreviewManager.cameraToChannel((DirectBaseCamera)allCameras.get(integer));
						if(ch == null){
							mPlayWindow.stopAsync(integer);
							mPlayWindow.stopRecord(integer);
							mPlayWindow.removeCamera(integer);
							mPlayWindow.stopAudio(integer);
							mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, integer, "");
						}
					}
					mPlayWindow.playCurPageAsync();
				}
			});
		}
		super.onStart();
	}



    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogHelper.d("LivePreviewFragment", toString() + "onActivityResult", null);
        this.mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);
        // Request 120 comes from openDeviceList. RESULT_OK carries one channel id for the selected
        // window, while result code 1 carries a list of channel ids. Before a list is played, an
        // active talk is stopped and any open panel or mode is closed, because the windows are
        // about to change.
        if ((requestCode == 120) && (resultCode != Activity.RESULT_CANCELED)) {
            if (resultCode == Activity.RESULT_OK) {
                int localChannelId = data.getIntExtra("channelId", -1);
                mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), localChannelId);
            } else if(resultCode == 1) {
                final ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");

                if(mIsTalking) {
                    this.showProgressDialog(R.string.common_msg_wait, false);
                    stopTalk(true);
                }

                if(mCurrentMenuView != null) {
                    clearSecondPanel(true);
                    showSecondHomePanel();
                }

                mPreviewManager.playChannels(channelIds);
            }

        } else if (requestCode == 5) {
            // Request 5 comes from onAddGroupClick. On success the favorite groups are reloaded
            // from the database into the same list instance that mFavAdapter displays.
            this.mIsOpenDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                mGroupList.clear();
                mGroupList.addAll(GroupManager.instance().getAllGroups(getContext(), "default"));
                mFavAdapter.notifyDataSetChanged();
                this.showToast(R.string.fav_channel_success);
            }
        } else if(requestCode == 122) {
            // Request 122 comes from onLongTalkClick. The talk starts only after RECORD_AUDIO is
            // granted, and the returned device id uses the same database offset as other device
            // lookups. An active talk is switched to the new device in one call; otherwise a
            // device-level talk starts with index -1, which onStartTalkResult treats as a device
            // talk.
            if (resultCode == Activity.RESULT_OK) {
                HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        LivePreviewFragment.this.showProgressDialog(getString(R.string.common_msg_connecting), false);
                        mPreviewManager.stopAudio();
                        int deviceId = data.getIntExtra("talkId", -1);
                        Device device = null;
                        // ids from 1000000 up refer to devices stored through DeviceDao
                        if(deviceId >= 1000000) {
                            DeviceDao deviceDao = DeviceDao.getInstance(getContext(), "default");
                            DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
                            if(entity != null) {
                                device = entity.toDevice();
                            }
                        } else {
                            device = DeviceManager.instance().getDeviceByID(deviceId);
                        }
                        if(mIsTalking) {
                            TalkModule.instance().stopAndStartTalk(device,-1);
                        } else {
                            IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
                            inTalkParam.mCallStateCallBack = null;
                            inTalkParam.mIndex = -1;
                            inTalkParam.mLoginDevice = device;
                            inTalkParam.mTalkWithChannel = false;
                            inTalkParam.mIsVTO = false;
                            inTalkParam.mTargetID = null;
                            TalkModule.instance().startTalk(inTalkParam);
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.d("jhe", "监视转屏1", null);
        super.onConfigurationChanged(newConfig);
        LogHelper.d("jhe", "监视转屏2", null);
        // The order matters: drag state, overlays, rotate panel and popups are cleared before the
        // layout is rebuilt for the new orientation, because their positions were computed for the
        // old one.
        mPlayWindow.resetDrag();// resume the play window to default
        removeControlView();
        clearCloudView();
        onExitRotateMode();
        dismissAllPop();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            // The left side menu is closed in landscape, along with the split and network-adapt
            // popups that are anchored to the portrait menu.
            if (UIUtility.getLeftMainMenuState(LivePreviewFragment.this)) {
                UIUtility.setLeftMainMenuState(LivePreviewFragment.this, false);
            }
            if (mPopSplitView != null && mPopSplitView.isShowing()) {
                mPopSplitView.dismiss();
            }
            if (mPopNetAdaptView != null && mPopNetAdaptView.isShowing()) {
                mPopNetAdaptView.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // dismiss stream list
            if (streamPopupWindow != null) {
                streamPopupWindow.dismiss();
            }
            this.mMenuStream.setSelected(false);
            mIsPortrait = true;
        }

        // Runs after mIsPortrait is updated so the layout and page tips follow the new
        // orientation.
        setConfiguration();

        // Focus mode is left without restoring the window because its overlay was positioned for
        // the old orientation.
        if(mIsFocusMode) {
            exitFocusMode(false);
        }

        if(mIsFishMode) {
            this.mMenuHorFishEye.setSelected(true);
            this.mMenuFishEye.setSelected(true);
        } else {
            this.mMenuHorFishEye.setSelected(false);
            this.mMenuFishEye.setSelected(false);
        }

        // PTZ mode survives rotation. Portrait reopens the cloud panel and sets mCurrentMenuView
        // to its button so a second tap closes it; landscape shows the side PTZ layout and stops
        // the auto-hide so the layout stays on screen.
        if(mIsCloudMode) {
            this.mMenuHorCloud.setSelected(true);
            this.mMenuCloud.setSelected(true);
            if(mIsPortrait) {
                this.clearPreMenuIcon();
                this.mCurrentMenuView = (ImageView) mRootView.findViewById(R.id.menu_cloud);
                mMenuSecondCloud.setVisibility(View.VISIBLE);
                mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
            } else {
                AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
                stopHideHorMenu();
                mHorCloudFunctionyout.setVisibility(View.VISIBLE);
            }
        } else {
            this.mCurrentMenuView = null;
            this.mMenuHorCloud.setSelected(false);
            this.mMenuCloud.setSelected(false);
        }
        // The color button is always deselected after rotation, and the play button is resynced
        // with the manager's playing state.
        this.mMenuColor.setSelected(false);
        onChangePlayBtnByStreamed();
    }

    @Override
    public void onStop() {
        // Leaving the screen stops snapshots and any talk and closes panels and modes. It returns
        // a playback window to live view and stops the current page; onStart plays the page again
        // on return.
        super.onStop();
        LogHelper.d("LivePreviewFragment", toString() + ":onStop", null);
        this.mPreviewManager.stopSnapShoting();
        stopTalk(true);
        clearSecondPanel(false);
        showSecondHomePanel();
        this.mPreviewManager.stopPlaybackAndStartPreView(this.mPreviewManager.getPlaybackIndex(), true);
        mPlayWindow.stopCurPageAsync();
        onChangePlayBtnState(false);
    }

    @Override
    public void onDestroy() {
        // mIsDestroy is set first so push and alarm-box runnables still queued on mHandler see it
        // and skip playing. saveAndcloseAll runs before unInit, and the keep-screen-on flag set in
        // initData is cleared.
        this.mIsDestroy = true;
        stopHideHorMenu();
        this.dismissAllPop();
        LogHelper.d("LivePreviewFragment", toString() + ":onDestroy", null);
        clearAllListeners();
        mPreviewManager.stopAudio();
        this.mPreviewManager.saveAndcloseAll();
        this.mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Clear all listeners
     */
    private void clearAllListeners() {
        // Detaches every callback that could reach this fragment after destruction: the play
        // window's listener, popup dismiss listeners, the flashlight callback and the favorite
        // adapter's callback.
        if(mPlayWindow != null) {
            // clear the window listener
            mPlayWindow.setWindowListener(null);
        }
        if(mPTZView != null) {
            mPTZView.setOnDismissListener(null);
        }
        if(mStreamSettingView != null) {
            mStreamSettingView.setOnDismissListener(null);
        }
        if(mMenuSecondFavorite != null) {
            mMenuSecondFavorite.setOnDismissListener(null);
        }
        if(mStreamSettingView != null) {
            mStreamSettingView.setOnDismissListener(null);
        }
        if(mFlashPopWindow != null) {
            mFlashPopWindow.setOnDismissLinstener(null);
        }
        if(mDeleteWindow != null) {
            mDeleteWindow.setOnDismissListener(null);
        }
        if(mFavAdapter != null) {
            mFavAdapter.setCallBack(null);
        }
        // unregister the fragment from the main activity
        if(!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
            CCTVMainActivity.instance.setFlagment(null);
        }
    }

    private void initData() {
        // Creates the preview manager and registers the fragment as its callback before anything
        // plays. It also keeps the screen on while the preview is alive.
        mActivity = getActivity();
        mPreviewManager = new LivePreviewManager(getContext());
        mPreviewManager.setCallBack(this);
        // keep the screen on
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SharedPreferences settings = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        mCaptureMode = settings.getInt("captureMode",0);
        mPTZStep = settings.getInt("ptz",5);
        mGuidConfig = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();

        // The stored value is an index from 0 to 11 that maps to 5 to 60 seconds in steps of 5, so
        // index 3 gives 20 seconds. A missing value reads as index 5, which gives 30 seconds; any
        // index outside 0 to 11 gives 15 seconds.
        int timeMode = settings.getInt("prePlaybackTime", 5);
        switch (timeMode) {
            case 0:
                mPrePlaybackTime = 5;
                break;
            case 1:
                mPrePlaybackTime = 10;
                break;
            case 2:
                mPrePlaybackTime = 15;
                break;
            case 3:
                mPrePlaybackTime = 20;
                break;
            case 4:
                mPrePlaybackTime = 25;
                break;
            case 5:
                mPrePlaybackTime = 30;
                break;
            case 6:
                mPrePlaybackTime = 35;
                break;
            case 7:
                mPrePlaybackTime = 40;
                break;
            case 8:
                mPrePlaybackTime = 45;
                break;
            case 9:
                mPrePlaybackTime = 50;
                break;
            case 10:
                mPrePlaybackTime = 55;
                break;
            case 11:
                mPrePlaybackTime = 60;
                break;
            default:
                mPrePlaybackTime = 15;
                break;
        }
        // The capture sound is loaded once and handed to the manager, which plays it on snapshots.
        MusicTool music = new MusicTool(this.mActivity);
        music.SetRes(0, R.raw.capture);
        mPreviewManager.setCaptureMusicTool(music);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Orientation is decided here as well as in onCreateView, because doPlayEvent runs before
        // any view exists.
        mIsPortrait = (screenWidth <= screenHeight) ? true : false;
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        // Favorite groups are loaded before the view exists; initFavoritePanel hands this same
        // list to the adapter.
        mGroupList.addAll(GroupManager.instance().getAllGroups(getContext(), "default"));
    }

    private void doPlayEvent() {
        // The arguments decide the mode. Without arguments the fragment is the main preview and
        // registers with CCTVMainActivity. The alarm-box modes instead store their files under the
        // "alarmbox/" key path. The check methods set the flags that onCreateView and initPlayView
        // read later.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mIsAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            this.mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);

            if(!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
                CCTVMainActivity.instance.setFlagment(LivePreviewFragment.this);
            } else {
                mPreviewManager.setKeyPath("alarmbox/");
            }


            checkFastPreview(bundle);

            checkPush(bundle);

            checkAlarmBox(bundle);

            checkAlarmBoxPush(bundle);
        } else {

            CCTVMainActivity.instance.setFlagment(LivePreviewFragment.this);
        }
    }


    /**
     * 检查分组播放的情况
     * @param bundle
     */
    private void checkFastPreview(Bundle bundle) {
        // A non-empty "gIds" list opens those channels at once. The call goes through mHandler
        // because onCreate runs before the play window exists.
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
        if(channelIds != null && !channelIds.isEmpty()) {
            // Fast preview
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPreviewManager.playChannels(channelIds);
                }
            });
        }
    }

    /**
     * 检测推送播放
     * @param bundle
     */
    private void checkPush(Bundle bundle) {
        //push
        this.mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        // pushType defaults to 2 and only 3 marks a door-station push. Playing waits for the
        // handler so the view exists, and it is skipped if the fragment was destroyed in between.
        if(this.mIsPushEvent) {
            this.mPushMsg = bundle.getString("msg");
            final int pushType = bundle.getInt("pushType", 2);
            if(pushType == 3) {
                mIsVTOPushEvent = true;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mIsDestroy) {
                        openPushRealPlay();
                    }
                }
            });
        }
    }

    private void checkAlarmBox(Bundle bundle) {
    }

    /**
     * 检查报警盒子推送播放
     * @param bundle
     */
    private void checkAlarmBoxPush(final Bundle bundle) {
        // The channel id comes from "ChannelID" in the arguments and plays into the current window
        // once the view exists, unless the fragment was destroyed first.
        this.mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if(mIsAlarmBoxPushEvent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mIsDestroy) {
                        int channelId = bundle.getInt("ChannelID");
                        mPreviewManager.playChannel(mCurrentIndex, channelId);
                    }

                }
            });
        }
    }

    private void openPushRealPlay() {
        LogHelper.d("pushReaPlay", "监视推送信息：" + this.mPushMsg, null);

        // push message fields are separated by "::"
        String[] pushMsg = this.mPushMsg.split("::");
        // Field 1 is the device id, field 2 the channel number and field 3 the push type;
        // door-station pushes also use fields 8 and 9.
        String strDevID = pushMsg[1];
        String strChnNum = pushMsg[2];

        String strPushType = pushMsg[3];
        // Local alarm pushes may name a channel past the device's last one. For a device with 4
        // channels and channel "6", the text becomes "3".
        if (strPushType.equals("AlarmLocal")) {
            int deviceId = Integer.parseInt(strDevID);
            Device device = null;
            if(deviceId >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(getContext(), "default");
                DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
                if(entity != null) {
                    device = entity.toDevice();
                }
            } else {
                device = DeviceManager.instance().getDeviceByID(Integer.parseInt(strDevID));
            }

            // clamp the channel number to the device's last channel
            if(device != null && device.getChannelCount() - 1 < Integer.valueOf(strChnNum)) {
                strChnNum = device.getChannelCount() -1 +"";
            }
        }

        // For door-station pushes, field 8 is the talk target, with the text "NULL" meaning none,
        // and field 9 is the call id; both are used later in onTalkClick and stopTalk.
        if(this.isShowVTOFun()){
            if("NULL".equals(pushMsg[8]))
                mTarget = null;
            else
                mTarget = pushMsg[8];
            mCallID = pushMsg[9];
            LogHelper.d("door", "mTarget:" + mTarget + ",mCallID:" + mCallID, null);
        }

        int channelId = 0;
        Channel channel = null;
        // Database-stored devices find their channel by serial number and channel number;
        // in-memory devices look it up by device id and number.
        if(Integer.parseInt(strDevID) >= 1000000) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), "default").getDeviceById(Integer.parseInt(strDevID) - 1000000);
            ChannelEntity channelEntity = deviceEntity == null ? null : ChannelDao.getInstance(getActivity(), "default").getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(strChnNum));
            channel = channelEntity == null ? null : channelEntity.toChannel();
        } else {
            channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID), Integer.parseInt(strChnNum));
        }

        // An unknown channel is reported through mHandler with what 103 on the selected window, so
        // the cell shows the not-exist text.
        if(channel == null) {
            String error = mActivity.getString(R.string.push_chn_not_exist);
            this.postHandle(mPlayWindow.getSelectedWindowIndex(), error, 103);
        } else {
            channelId = channel.getId();
            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }
    }

    private void initViewElement(View view) {
        // title setting
        initTitle(view);
        // guid layout
        initGuidView(view);
        // show window
        initPlayView(view);
        // delete
        initDeletePopWindow();
        // menu
        initMenu(view);
        // second preview panel view
        initSecondPanel(view);
        initLandscapeView(view);
        this.setConfiguration();

        setCenterBarHeight();
    }

    /**
     * Gives the function layout the screen height left over by the title, play window and menu.
     */
    private void setCenterBarHeight() {
        // The function area takes the display height left after the title, play window and bottom
        // menu. For example, 1920 − 120 − 1080 − 150 gives 570 pixels. The play window height
        // comes from the layout params that setConfiguration has just set.
        ViewGroup.LayoutParams title =  mTitleLayout.getLayoutParams();
        int titleHeight = title.height;

        ViewGroup.LayoutParams winParent = this.mPlayWindowParent.getLayoutParams();
        int winParentHeight = winParent.height;

        ViewGroup.LayoutParams menu = mHeightScreenMenu.getLayoutParams();
        int menuHeight = menu.height;

        WindowManager wm = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        int wheight = wm.getDefaultDisplay().getHeight();

        int functionHeight = wheight - titleHeight - winParentHeight - menuHeight;

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mParentFunctionLayout.getLayoutParams();
        params.height = functionHeight;
        mParentFunctionLayout.setLayoutParams(params);
    }

    /**
     * @Names initMenu
     * @Description 初始化菜单
     */
    private void initMenu(View view) {
        // 初始拆分窗口和网络自适应的PopupWindow
        initSplitView(view);
        // The split and network-adapt popups are built before the buttons that open them.
        initNetAdaptView();

        mHeightScreenMenu = (RelativeLayout) view.findViewById(R.id.menu_layout);
        // The bottom menu is raised above the play window so the window's views never cover it.
        mHeightScreenMenu.bringToFront();


        mMenuSplit = (ImageView) view.findViewById(R.id.menu_split);
        mMenuSplit.setOnClickListener(this);

        mMenuRecord = (ImageView) view.findViewById(R.id.menu_record);
        mMenuRecord.setOnClickListener(this);

        mMenuSnap = (ImageView) view.findViewById(R.id.menu_capture);
        mMenuSnap.setOnClickListener(this);

        mMenuPlayback = (ImageView) view.findViewById(R.id.menu_playback);
        mMenuPlayback.setOnClickListener(this);

        mMenuCloud = (ImageView) view.findViewById(R.id.menu_cloud);
        mMenuCloud.setOnClickListener(this);

        mMenuFishEye = (ImageView) view.findViewById(R.id.menu_fisheye);
        mMenuFishEye.setOnClickListener(this);

        mMenuRotate = (ImageView) view.findViewById(R.id.menu_rotate);
        mMenuRotate.setOnClickListener(this);

        mMenuStream = (ImageView) view.findViewById(R.id.menu_stream);
        mMenuStream.setOnClickListener(this);

        mMenuHorStream=(ImageView) view.findViewById(R.id.menu_hor_stream);
        mMenuHorStream.setOnClickListener(this);

        mMenuAlarm = (ImageView) view.findViewById(R.id.menu_alarm);
        mMenuAlarm.setOnClickListener(this);

        mMenuNetAdapt = (ImageView) view.findViewById(R.id.menu_netadapt);
        mMenuNetAdapt.setOnClickListener(this);

        mMenuSound = (ImageView) view.findViewById(R.id.menu_sound);
        mMenuSound.setOnClickListener(this);

        mMenuTalk = (ImageView) view.findViewById(R.id.menu_talk);
        mMenuTalk.setOnClickListener(this);

        // Long-pressing talk opens the device list for device-level talk, except in push and
        // alarm-box push previews.
        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // 推送事件预览时不响应长按对讲
                if (!mIsPushEvent && !mIsAlarmBoxPushEvent)
                {
                    onLongTalkClick();
                }

                return false;
            }

        });

        mMenuColor = (ImageView) view.findViewById(R.id.menu_color);
        mMenuColor.setOnClickListener(this);

        final CustomHorizontalScrollView hScroll = (CustomHorizontalScrollView) view
                        .findViewById(R.id.hscroll_layout);
        final ImageView img_left=(ImageView)view.findViewById(R.id.leftpull);
        final ImageView img_right=(ImageView)view.findViewById(R.id.rightpull);
        hScroll.setSmoothScrollingEnabled(true);
        // The scroll view gets the fragment's handler and reports scroll state through the
        // listener below, which sets the two edge arrows.
        hScroll.setHandler(mHandler);
        hScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollType) {
                switch (scrollType) {
                    case IDLE:
                    case TOUCH_SCROLL: {
                        // 判断是否滑动到边界
                        Rect outRect = new Rect();
                        hScroll.getDrawingRect(outRect);
                        int drawingWith=outRect.right;
                        int mScrollRightEdg=getHorScrollWith(hScroll);
                        // 获取偏移量
                        int offset = hScroll.getScrollX();
                        // Within 50 pixels of the left end, only the right arrow shows. Further
                        // right, the right arrow hides once the visible rectangle's right edge
                        // reaches the cached content edge. For example, with an edge of 1077 and a
                        // drawing rect ending at 1080, the right arrow becomes invisible. The left
                        // arrow stays gone in every branch.
                        if(offset<=50){
                            img_left.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);

                        }else{
                            if(drawingWith>=mScrollRightEdg){
                                img_left.setVisibility(View.GONE);
                                img_right.setVisibility(View.INVISIBLE);
                            }else{
                                img_left.setVisibility(View.GONE);
                                img_right.setVisibility(View.VISIBLE);
                            }
                        }
                        Log.e("Scroll边缘", offset + "");
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
    private int getHorScrollWith(HorizontalScrollView hScroll){
        int mScrollRightEdg=0;
        // The edge is measured once and cached. It is the child strip's width minus half of 82 dp
        // in pixels: a 1200-pixel strip at 3 pixels per dp gives 1200 − 123 = 1077. A non-positive
        // result is not cached and is measured again on the next call.
        if(this.mScrollRightEdg>0){
            mScrollRightEdg=this.mScrollRightEdg;
        }else{
            LinearLayout linearLayout=(LinearLayout) hScroll.getChildAt(0);
            this.mScrollRightEdg=linearLayout.getWidth();
            // 减去右滑动余留的空白间隙
            this.mScrollRightEdg-=UIUtility.dip2px(mActivity, 82.0F) / 2;
            mScrollRightEdg=this.mScrollRightEdg;
        }
        return mScrollRightEdg;
    }

    /**
     * @Names initTitle
     * @Description 初始化title
     */
    private void initTitle(View view) {
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        mTitleLayout.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.fun_preview);

        ImageView left = (ImageView) view.findViewById(R.id.title_left_image);
        left.setVisibility(View.VISIBLE);
        // In alarm-box preview the left button returns to the part edit page inside
        // PartDetailActivity, so the host activity must be that class. Otherwise it opens the main
        // side menu. Fast repeated taps are ignored.
        if(mIsAlarmBox){
            left.setBackgroundResource(R.drawable.title_manage_back_btn);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!UIUtility.isFastDoubleClick())
                {
                    if(mIsAlarmBox){
                        //关闭预览界面，回到管理界面
                        PartDetailActivity alarmBoxActivity=(PartDetailActivity) getActivity();
                        PartEditFragment partEditFragment=new PartEditFragment();
                        alarmBoxActivity.switchContent(partEditFragment, -1);
                    }else{
                        UIUtility.showLeftMainMenu(LivePreviewFragment.this);
                    }
                }
            }
        });
        mRightButton = (ImageView) view.findViewById(R.id.title_right_image);
        // The device-list button is hidden in alarm-box preview. Elsewhere it opens the list in
        // multi-open mode, and the result returns as request 120.
        if(mIsAlarmBox){
            mRightButton.setVisibility(View.INVISIBLE);
        }else{
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!UIUtility.isFastDoubleClick())
                    {
                        openDeviceList("multiopen");
                    }
                }
            });
        }
    }


    /**
     * @Names initSplitView
     * @Description 初始化分屏
     */
    private void initSplitView(View view) {
        View splitView = View.inflate(mActivity, R.layout.preview_choose_split_layout, null);
        mPopSplitView = new PopupWindow(splitView,
                        getResources().getDimensionPixelOffset(
                                        R.dimen.popup_up_split_width),
                        getResources().getDimensionPixelOffset(
                                        R.dimen.popup_up_split_height));

        // An empty background drawable lets touches outside the popup dismiss it; together with
        // focusable, taps outside close the split chooser.
        mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
        mPopSplitView.setOutsideTouchable(true);
        mPopSplitView.setFocusable(true);

        mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // Each split button goes straight to setSplitMode, which leaves any PTZ, fish-eye or focus
        // mode first.
        mMenuSplit4 = (ImageView) splitView.findViewById(R.id.livepreview_foursplit_btn);
        mMenuSplit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSplitMode(4);
            }
        });

        mMenuSplit9 = (ImageView) splitView.findViewById(R.id.livepreview_ninesplit_btn);
        mMenuSplit9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSplitMode(9);
            }
        });

        mMenuSplit16 = (ImageView) splitView.findViewById(R.id.livepreview_sixteensplit_btn);
        mMenuSplit16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSplitMode(16);
            }
        });

    }

    /**
     * @Names initNetAdaptView
     * @Description 初始化网络自适应
     */
    private void initNetAdaptView() {

        View netAdaptView = View.inflate(mActivity, R.layout.preview_choose_netadapt_layout, null);
        mPopNetAdaptView = new PopupWindow(netAdaptView, getResources()
                        .getDimensionPixelOffset(R.dimen.popup_up_split_width), getResources()
                        .getDimensionPixelOffset(
                                        R.dimen.popup_up_split_height));

        mPopNetAdaptView.setBackgroundDrawable(new BitmapDrawable());
        mPopNetAdaptView.setOutsideTouchable(true);
        mPopNetAdaptView.setFocusable(true);

        ImageView normal = (ImageView) netAdaptView.findViewById(R.id.livepreview_normal_btn);
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(
                                R.string.preview_netadapt_setting), false);
                new Thread(new Runnable() {
                    public void run() {
                        // The call runs on a worker thread, and its result reaches the
                        // NETADAPT_SETTING case of mHandler, which hides the progress dialog and
                        // shows success or failure. The three buttons differ only in the third
                        // argument: 0 for normal, 2 for time and 1 for smooth.
                        long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
                                        mPlayWindow.getSelectedWindowIndex(),
                                        255, 0, 3000, 0L);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1004;
                        msg.obj = ret;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });

        ImageView time = (ImageView) netAdaptView.findViewById(R.id.livepreview_time_btn);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(
                                R.string.preview_netadapt_setting), false);
                new Thread(new Runnable() {
                    public void run() {
                        long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
                                        mPlayWindow.getSelectedWindowIndex(),
                                        255, 2, 3000, 0L);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1004;
                        msg.obj = ret;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });

        ImageView smooth = (ImageView) netAdaptView.findViewById(R.id.livepreview_smooth_btn);
        smooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(
                        getActivity().getResources().getString(R.string.preview_netadapt_setting),
                        false);
                new Thread(new Runnable() {
                    public void run() {
                        long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
                                        mPlayWindow.getSelectedWindowIndex(),
                                        255, 1, 3000, 0L);
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1004;
                        msg.obj = ret;
                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        });
    }

    /**
     * @Names initGuidView
     * @Description 初始化引导懃件
     */
    private void initGuidView(View view) {
        guidePtzGesture1 = view.findViewById(R.id.guide_ptz_gesture1);
        guidePtzGesture2 = view.findViewById(R.id.guide_ptz_gesture2);
        guidePtzGesture3 = view.findViewById(R.id.guide_ptz_gesture3);
        setGuideListener();
    }

    private void setGuideListener() {
        // The gesture guide is a three-step sequence. Each tap persists false for its key so that
        // step never shows again, hides it and shows the next step. The first step is shown by
        // onFishEyeClick while its key is still true.
        guidePtzGesture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuidEditor.putBoolean("first_ptz_guesture1", false);
                mGuidEditor.commit();
                guidePtzGesture1.setVisibility(View.GONE);
                guidePtzGesture2.setVisibility(View.VISIBLE);
            }
        });

        guidePtzGesture2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuidEditor.putBoolean("first_ptz_guesture2", false);
                mGuidEditor.commit();
                guidePtzGesture2.setVisibility(View.GONE);
                guidePtzGesture3.setVisibility(View.VISIBLE);
            }
        });

        guidePtzGesture3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuidEditor.putBoolean("first_ptz_guesture3", false);
                mGuidEditor.commit();
                guidePtzGesture3.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @Names initPlayView
     * @Description 初始化视频窗口, 不可覆盖
     */
    private void initPlayView(View view) {

        mPlayWindowParent = (RelativeLayout) (view.findViewById(R.id.playwindow_parent));
        mPlayWindow = (PlayWindow) (view.findViewById(R.id.playwindow));
        if (mIsPushEvent) {
            // Push and alarm-box previews use a single-cell window, and push preview also freezes
            // the layout. The normal preview allows up to 16 windows and starts with mWindowNum
            // cells.
            mPlayWindow.init(1, 1, 0);
            mPlayWindow.setFreezeMode(true);
        } else if (mIsAlarmBoxPushEvent) {
            mPlayWindow.init(1, 1, 0);
        } else if (mIsAlarmBox) {
            mPlayWindow.init(1, 1, 0);
        } else {
            mPlayWindow.init(16, mWindowNum, 0);
        }

        // The manager receives window and player events and is given the window and mHandler, so
        // its results reach this screen through the same message cases as the callbacks here.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPlayWindow.setPlayerEventListener(mPreviewManager);
        mPlayWindow.setWindowPolicy(new CustomPolicy());
        // The windows that a page change or a larger split brings into view play.
        mPlayWindow.addStrategy(PlayerComponentApi.STRATEG_C_PAGE_CHAGE_ENTER_PAGE, PlayerComponentApi.STRATEG_SUB_C_DEFAULT, PlayerComponentApi.STRATEG_V_ACTION_PLAY);
        mPlayWindow.addStrategy(PlayerComponentApi.STRATEG_C_SPLITE_ENTER_PLAYER, PlayerComponentApi.STRATEG_SUB_C_DEFAULT, PlayerComponentApi.STRATEG_V_ACTION_PLAY);
        // Window 0 starts selected, so menu actions have a target before the user taps a cell.
        mPlayWindow.setCellSelected(0);

        mPreviewManager.setPlayWindow(mPlayWindow);
        mPreviewManager.setHandler(mHandler);
    }

    /**
     * @Names initDeletePopWindow
     * @Description 关闭视频弹窗
     */
    private void initDeletePopWindow() {
        View deleteView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values. The content view's
        // selected state works as the armed flag: onMovingWindow sets it while a dragged window is
        // over the bar, onMoveWindowEnd reads it, and dismissing clears it.
        mDeleteWindow = new PopupWindow(deleteView, -1,
                        -2);
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    /**
     * @Names initLandscapeView
     * @Description 横屏视图相关
     */
    private void initLandscapeView(View view) {
        // The landscape menu uses the same view ids for capture, record and talk as the portrait
        // ones, so onClick handles both orientations with shared cases.
        mWidthScreenLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
        mWidthScreenMenu = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
        mWidthMenu = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
        mHorCloudFunctionyout = (LinearLayout) view.findViewById(R.id.menu_hor_layout_cloud);

        ImageView menuHorCapture = (ImageView) view.findViewById(R.id.menu_hor_capture);
        menuHorCapture.setOnClickListener(this);
        mMenuHorWindowMode = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
        mMenuHorWindowMode.setOnClickListener(this);
        mMenuHorStart = (ImageView) view.findViewById(R.id.menu_hor_start);
        mMenuHorStart.setOnClickListener(this);
        mMenuHorCloud = (ImageView) view.findViewById(R.id.menu_hor_cloud);
        mMenuHorCloud.setOnClickListener(this);

        mMenuHorFishEye = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
        mMenuHorFishEye.setOnClickListener(this);

        mMenuHorRotate=(ImageView)view.findViewById(R.id.menu_hor_rotate);
        mMenuHorRotate.setOnClickListener(this);

        mMenuHorFavorite = (ImageView) view.findViewById(R.id.menu_hor_favorite);
        mMenuHorFavorite.setOnClickListener(this);

        mMenuHorSound = (ImageView) view.findViewById(R.id.menu_hor_sound);
        mMenuHorSound.setSelected(false);
        mMenuHorSound.setOnClickListener(this);
        mMenuHorTalk = (ImageView) view.findViewById(R.id.menu_hor_talk);
        mMenuHorTalk.setOnClickListener(this);

        mMenuHorAlarm = (ImageView) view.findViewById(R.id.menu_hor_alarm);
        mMenuHorAlarm.setOnClickListener(this);
        mMenuHorRecord = (ImageView) view.findViewById(R.id.menu_hor_record);
        mMenuHorRecord.setOnClickListener(this);

        ImageView menu_hor_ptz_zoom = (ImageView) view.findViewById(R.id.menu_hor_ptz_zoom);
        // mContralView here is the overlay inflated by initCloudPanel, because initSecondPanel
        // runs before this method. The zoom and aperture buttons share that overlay with the
        // portrait panel.
        menu_hor_ptz_zoom.setOnClickListener(new ShowCloudControlListener(mContralView,
                        PTZ_ZOOM));

        mMenuHorPTZ = view.findViewById(R.id.menu_hor_ptz);
        mMenuHorPTZ.setOnClickListener(this);
        mMenuHorFocus = view.findViewById(R.id.menu_hor_focus);
        mMenuHorFocus.setOnClickListener(this);

        ImageView menu_hor_ptz_aperture = (ImageView) view
                        .findViewById(R.id.menu_hor_ptz_aperture);
        menu_hor_ptz_aperture.setOnClickListener(new ShowCloudControlListener(mContralView,
                        PTZ_APERTURE));

        ImageView menu_hor_ptz_locate = (ImageView) view.findViewById(R.id.menu_hor_ptz_locate);
        menu_hor_ptz_locate.setOnClickListener(this);

        // The landscape rotate panel has the same child ids as the portrait one, so onClick maps
        // both to the same configuration requests.
        mRotateControlHorView=view.findViewById(R.id.menu_second_rotate_hor);
        LinearLayout rotateMirror = (LinearLayout) mRotateControlHorView
                        .findViewById(R.id.rotate_mirror);
        LinearLayout rotateFilp = (LinearLayout) mRotateControlHorView
                        .findViewById(R.id.rotate_flip);
        LinearLayout clockwise = (LinearLayout) mRotateControlHorView
                        .findViewById(R.id.rotate_clockwise);
        LinearLayout anticlockwise = (LinearLayout) mRotateControlHorView
                        .findViewById(R.id.rotate_anit_clockwise);
        LinearLayout rotate180=(LinearLayout)mRotateControlHorView.findViewById(R.id.rotate_180);
        LinearLayout rotateReset=(LinearLayout)mRotateControlHorView.findViewById(R.id.rotate_reset);

        rotateReset.setOnClickListener(this);
        rotateMirror.setOnClickListener(this);
        rotateFilp.setOnClickListener(this);
        clockwise.setOnClickListener(this);
        anticlockwise.setOnClickListener(this);
        rotate180.setOnClickListener(this);
    }

    /**
     * @Names initSecondPanel
     * @Description 初始化二级界面
     */
    private void initSecondPanel(View view) {
        // 加载二级功能界面
        mParentFunctionLayout=(RelativeLayout)view.findViewById(R.id.parent_fuction_layout);
        mFunctionLayout = (RelativeLayout) view.findViewById(R.id.function_layout);

        // 云台控制
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        // Its tag starts false, meaning the overlay is not attached yet. initCloudPanel inflates a
        // fresh overlay, and that later instance is the one the flashlight popup and the landscape
        // buttons receive.
        mContralView.setTag(false);

        initHomeFunctionPanel(view);

        initCloudPanel(view);

        initRotatePanel(view);

        initStreamPanel(view);

        initSplitPanel(view);

        initNetAdaptPanel(view);

        initFavoritePanel(view);

        initFlashLightPanel(view);

        initAlarmOutPanel();

        initColorPanel(view);
    }
    private void initHomeFunctionPanel(View rootView) {
        mMenuSecondHome = rootView.findViewById(R.id.menu_second_home);
        // The home panel holds the memory switch, the favorites and the start/stop buttons;
        // mPageTips is the page indicator that setPageTips keeps current.
        mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);
        mMemorySwitch.setOnClickListener(this);
        mHomeFavorit = (ImageView) mMenuSecondHome.findViewById(R.id.home_favorite);
        mHomeFavorit.setOnClickListener(this);
        mHomeStart = (ImageView) mMenuSecondHome.findViewById(R.id.home_start);
        mHomeStart.setOnClickListener(this);
        mPageTips = (PageTips) rootView.findViewById(R.id.preview_pageTips);
        setPageTips();


    }

    private void initRotatePanel(View rootView) {
        // Each rotate option routes through onClick to onConfigClick with its own orientation
        // code.
        mRotateControlView = rootView.findViewById(R.id.menu_second_rotate);
        LinearLayout rotateMirror = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_mirror);
        LinearLayout rotateFilp = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_flip);
        LinearLayout clockwise = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_clockwise);
        LinearLayout anticlockwise = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_anit_clockwise);
        LinearLayout rotate180 = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_180);
        LinearLayout rotateReset = (LinearLayout)mRotateControlView.findViewById(R.id.rotate_reset);
        rotateReset.setOnClickListener(this);
        rotateMirror.setOnClickListener(this);
        rotateFilp.setOnClickListener(this);
        clockwise.setOnClickListener(this);
        anticlockwise.setOnClickListener(this);
        rotate180.setOnClickListener(this);
    }

    private void initColorPanel(View rootView) {
        // The color controls use their own plus/minus overlay, separate from the PTZ one, so color
        // and PTZ buttons never rebind each other's listeners.
        mColorControlView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        mColorControlView.setTag(false);
        // Every possible window index gets a module before any color read, so mColors[index] is
        // never null for indexes below 256.
        for(int i=0; i< 256; i++){
            Color_module module = new Color_module();
            mColors[i] = module;
        }
        mMenuSecondColor = rootView.findViewById(R.id.color_layout);
        mColorBri = (ImageView) rootView.findViewById(R.id.color_bri);
        mColorBri.setTag(50);
        mColorBri.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_BRIGHTNESS));
        mColorCon = (ImageView) rootView.findViewById(R.id.color_con);
        mColorCon.setTag(50);
        mColorCon.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_CONTRAST));
        mColorSat = (ImageView)rootView.findViewById(R.id.color_sat);
        mColorSat.setTag(50);
        mColorSat.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_SATURATION));
        mColorHue = (ImageView) rootView.findViewById(R.id.color_hue);
        mColorHue.setTag(50);
        mColorHue.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_CHROMA));
        ImageView colorResert = (ImageView)rootView.findViewById(R.id.color_resert);
        // Reset goes through ColorClickListener with COLOR_RESET, which calls the module's reset
        // and skips the normal write.
        colorResert.setOnClickListener(new ColorClickListener(COLOR_RESET, false));
    }

    private void initAlarmOutPanel() {
        mAlarmPopwindow = new AlarmPopWindow(getActivity());
        // onResult fires when the alarm-output request finishes and hides the progress dialog
        // shown in onAlarmOutClick. Dismissing clears the open-dialog guard, deselects both alarm
        // buttons and restarts the landscape auto-hide.
        mAlarmPopwindow.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {
            @Override
            public void onResult() {
                hindProgressDialog();
            }

            @Override
            public void onDismiss() {
                mIsOpenDialog = false;
                mMenuAlarm.setSelected(false);
                mMenuHorAlarm.setSelected(false);
                startHideHorMenu();
            }
        });
    }

    private void initFlashLightPanel(View rootView) {
        mMenuSecondFlashlight = rootView.findViewById(R.id.menu_second_flashlight);
        // The flashlight popup works on the shared play window and the PTZ overlay. Its dismiss
        // callback returns the menu to the home panel.
        mFlashPopWindow = new FlashPopWindow(mActivity, mMenuSecondFlashlight, mPlayWindow, mContralView);
        mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {
            @Override
            public void OnDismiss() {
                clearPreMenuIcon();
                showSecondHomePanel();
            }

            @Override
            public void onResult() {
                hindProgressDialog();
            }
        });
    }

    private void initStreamPanel(View rootView) {
        View streamview = View.inflate(mActivity, R.layout.menu_second_stream, null);
        // Two copies of the HD/SD choice exist: a landscape popup of 300 by 120 dp and a portrait
        // panel. Subtype 2 is the HD stream and 3 the SD stream. changeStreamType and the stream
        // click handlers update the selection in both copies.
        streamPopupWindow = new PopupWindow(streamview,UIUtility.dip2px(getContext(),300), UIUtility.dip2px(getContext(),120));
        streamPopupWindow.setOutsideTouchable(true);
        streamPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mHorStreamHD = (LinearLayout) streamview.findViewById(R.id.stream_hd);
        mHorStreamSD = (LinearLayout) streamview.findViewById(R.id.stream_sd);
        LinearLayout horStreamHDEdit = (LinearLayout) streamview.findViewById(R.id.stream_hd_edit);
        LinearLayout horStreamSDEdit = (LinearLayout) streamview.findViewById(R.id.stream_sd_edit);
        mHorStreamHD.setOnClickListener(new ChangeStreamRateListener(2));
        mHorStreamSD.setOnClickListener(new ChangeStreamRateListener(3));
        horStreamHDEdit.setOnClickListener(new GetStreamCnfigListener(2));
        horStreamSDEdit.setOnClickListener(new GetStreamCnfigListener(3));
        // 视频码流
        mMenuSecondStream = rootView.findViewById(R.id.menu_second_stream);
        mStreamHD = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd);
        mStreamSD = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd);
        LinearLayout streamHDEdit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd_edit);
        LinearLayout streamSDEdit = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd_edit);
        mStreamHD.setOnClickListener(new ChangeStreamRateListener(2));
        mStreamSD.setOnClickListener(new ChangeStreamRateListener(3));

        // Both "edit" buttons open this full-width popup through GetStreamCnfigListener, which
        // fills it with encoding settings for the chosen stream.
        View streamSettingView = View.inflate(mActivity, R.layout.fream_setting, null);
        mStreamSettingView = new PopupWindow(streamSettingView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

        streamHDEdit.setOnClickListener(new GetStreamCnfigListener(2));
        streamSDEdit.setOnClickListener(new GetStreamCnfigListener(3));
    }

    private void initSplitPanel(View rootView) {
        mMenuSecondSplit = rootView.findViewById(R.id.menu_second_windows);
        // These buttons share ids with the split popup's buttons, so onClick handles both with the
        // same cases.
        mFourSplit = rootView.findViewById(R.id.livepreview_foursplit_btn);
        mNineSplit = rootView.findViewById(R.id.livepreview_ninesplit_btn);
        mSixteenSplit = rootView.findViewById(R.id.livepreview_sixteensplit_btn);
        mFourSplit.setOnClickListener(this);
        mNineSplit.setOnClickListener(this);
        mSixteenSplit.setOnClickListener(this);
    }

    private void initNetAdaptPanel(View rootView) {
        mMenuSecondNetAdapt = rootView.findViewById(R.id.menu_second_netadapt);
        ImageView normal = (ImageView)rootView.findViewById(R.id.livepreview_normal_btn);
        ImageView time = (ImageView)rootView.findViewById(R.id.livepreview_time_btn);
        ImageView smooth = (ImageView)rootView.findViewById(R.id.livepreview_smooth_btn);
        // The portrait network-adapt panel uses NetAdaptClickListener, which does nothing while
        // the selected window has no played stream.
        normal.setOnClickListener(new NetAdaptClickListener());
        time.setOnClickListener(new NetAdaptClickListener());
        smooth.setOnClickListener(new NetAdaptClickListener());
    }
    private void initFavoritePanel(View view) {
        View favView = View.inflate(mActivity, R.layout.menu_second_favorite, null);
        LinearLayout add = (LinearLayout)favView.findViewById(me.weyye.hipermission.R.id.add);
        add.setOnClickListener(this);

        //显示3行收藏夹
        int displayNum = 3;
        // The list is fixed at three rows of 48 dp, so at 3 pixels per dp it is 432 pixels high
        // and longer lists scroll.
        int maxHeight = UIUtility.dip2px(mActivity, 48) * displayNum;
        ListView favList = (ListView)favView.findViewById(R.id.favorite_list);
        LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                maxHeight);
        favList.setLayoutParams(lpparams);
        favList.setHeaderDividersEnabled(true);

        View headerView = new View(getActivity());
        // An empty header view shifts every adapter position down by one, so the click handler
        // subtracts 1 before indexing mGroupList.
        favList.addHeaderView(headerView);

        mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
        mFavAdapter.setCallBack(this);
        favList.setAdapter(mFavAdapter);
        /* 列表点击监听 */
        favList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap adds the selected window's channel to the tapped group. It does nothing
                // when the window is empty or its camera no longer maps to a stored channel.
                if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null) {
                    // 减去列表头
                    position-=1;
                    DirectBaseCamera dev = ((DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()));
                    Channel channel = mPreviewManager.cameraToChannel(dev);
                    if(channel!=null){
                        List<Integer> channelIds = new ArrayList<Integer>();
                        channelIds.add(channel.getId());
                        Group group = mGroupList.get(position);
                        GroupManager.instance().addChannelsToGroup(group, channelIds, mActivity, "default");
                        showToast(R.string.fav_channel_success);
                        if(mFavAdapter!=null
                                && mMenuSecondFavorite!=null
                                && mMenuSecondFavorite.isShowing()){
                            mFavAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

        });

        View cancle = favView.findViewById(R.id.cancle);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mMenuSecondFavorite.dismiss();
            }
        });

        //手机横竖屏计算Width
        int width;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // The popup width is the shorter display side, for example 1080 on a 1080 by 1920 screen,
        // so the same popup fits in both orientations.
        if(displayWidth>displayHeight){
            width = displayHeight;
        }else{
            width = displayWidth;
        }

        //弹出框
        mMenuSecondFavorite = new PopupWindow(favView,width,ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
        mMenuSecondFavorite.setOutsideTouchable(true);
        mMenuSecondFavorite.setFocusable(true);
    }

    private void initCloudPanel(View rootView) {
        mMenuSecondCloud = rootView.findViewById(R.id.menu_second_cloud);
        mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        mContralView.setTag(false);
        View ptzView = View.inflate(mActivity, R.layout.ptz_view, null);
        // 云台控制视图
        mPTZView = new PopupWindow(ptzView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPTZView.setBackgroundDrawable(new BitmapDrawable());
        mPTZView.setOutsideTouchable(true);
        final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzView);
        LinearLayout conform = (LinearLayout) ptzView.findViewById(R.id.conform);
        // Confirm sends command 10 with the wheel's current number as the last byte, and only when
        // the selected window's stream is playing; otherwise the popup stays open.
        conform.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int index = mPlayWindow.getSelectedWindowIndex();
                if (mPlayWindow.isStreamPlayed(index)) {
                    mPreviewManager.onPTZControl(index, 10, (byte) 0,
                            (byte) ptzWheel.getCurrentNum());

                    mPTZView.dismiss();
                }
            }
        });

        // 聚焦放大缩小
        Button btnZoom = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom);
        btnZoom.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_ZOOM));
        mMenuFocus = (ImageView)rootView.findViewById(R.id.menu_focus);
        mMenuFocus.setOnClickListener(this);
        mMenuPtzZoom = (ImageView)rootView.findViewById(R.id.menu_ptz_zoom);
        mMenuPtzZoom.setOnClickListener(this);
        // 光圈缩放
        Button btnAperture = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture);
        btnAperture.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_APERTURE));
        // 点位列表
        Button btnPoint = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_ptz);
        // The point list is shown above whichever bottom menu is on screen, after the plus/minus
        // overlay is removed so the two don't overlap.
        btnPoint.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                removeControlView();
                if(mIsPortrait){
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mHeightScreenMenu.getHeight());
                }else{
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mWidthMenu.getHeight());
                }
            }
        });
    }

    private void getColorState() {
        // Runs only while the color button is the current menu. A window without a played stream
        // closes the color panel instead. Otherwise the device is resolved from the camera's login
        // id and its color values are read into that window's module; onGetColorConfig hides the
        // progress dialog when the read completes.
        if (mCurrentMenuView == mMenuColor) {
            int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPlayWindow.isStreamPlayed(index)) {
                clearPreMenuIcon();
                showSecondHomePanel();
            } else {

                showProgressDialog(R.string.common_msg_wait, false);
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

                int deviceID = Integer.parseInt(camera.loginParam.deviceID);
                Device device = null;
                // 大于等于1000000的ID来自数据库中的设备
                if(deviceID >= 1000000){
                    DeviceDao deviceDao = DeviceDao.getInstance(getContext(),"default");
                    DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceID-1000000);
                    if(deviceEntity != null){
                        device = deviceEntity.toDevice();
                    }
                }else{
                    device = DeviceManager.instance().getDeviceByID(deviceID);
                }
                mColors[index].getColorConfig(device, camera.channel);
            }
        }
    }
    /**
     * 清除上一个菜单的状态<br>
     * 1. 上一个菜单View隐藏<br>
     * 2. 第四级菜单隐藏<br>
     * 3. 当前菜单的选中状态去除<br>
     * 4. 圆按钮控制区隐藏
     */
    private void clearPreMenuIcon() {
        // Every second-level panel, both rotate panels and the color overlay are hidden; the PTZ
        // overlay is removed only when a menu button is current. mCurrentMenuView is deselected
        // but not cleared, so callers usually follow with showSecondHomePanel, which clears it.
        mMenuSecondHome.setVisibility(View.GONE);
        mMenuSecondCloud.setVisibility(View.GONE);
        mMenuSecondStream.setVisibility(View.GONE);
        mMenuSecondSplit.setVisibility(View.GONE);
        mMenuSecondNetAdapt.setVisibility(View.GONE);
        mMenuSecondColor.setVisibility(View.GONE);
        mColorControlView.setVisibility(View.GONE);
        mRotateControlView.setVisibility(View.GONE);
        mRotateControlHorView.setVisibility(View.GONE);
        {
            mMenuSecondFlashlight.setVisibility(View.GONE);
        }
        // 选中
        if (null != mCurrentMenuView) {
            mCurrentMenuView.setSelected(false);
            removeControlView();
        }

    }

    /** 显示功能菜单 */
    private void showSecondHomePanel() {
        resetCurrentMenuView();
        // The animation plays only when the home panel was hidden, so repeated calls don't restart
        // it.
        if (mMenuSecondHome.getVisibility() != View.VISIBLE) {
            mMenuSecondHome.setVisibility(View.VISIBLE);
            mMenuSecondHome.startAnimation(mShowHorMenuAnimation);

        }
    }

    /**
     * 重置当前菜单所在view
     */
    private void resetCurrentMenuView() {
        if (null != mCurrentMenuView) {
            mCurrentMenuView.setSelected(false);
            mCurrentMenuView = null;
        }
    }

    /**
     * 获取进度
     *
     * @param pre 当前进度
     * @param isLeft true 进度加  false 进度减
     * @return progress
     */
    private int getProgress(int pre, boolean isLeft) {
        // The value moves by 10 and is clamped to 0–100: 95 up gives 100, 5 down gives 0 and 50 up
        // gives 60.
        int newVal = (isLeft ? (pre + 10) : pre - 10);
        newVal = newVal > 100 ? 100 : newVal;
        return (newVal < 0 ? 0 : newVal);
    }

    // 码流切换
    private void changeStreamType(int index,int streamType,View view) {
        // 切换码流
        DirectBaseCamera camera = ((DirectBaseCamera) (mPlayWindow.getCamera(index)));
        // Nothing happens when the window is empty or already uses the requested stream. Otherwise
        // the stream is stopped, the camera's stream type changed, the camera re-added and played
        // again, and the new player layout saved. The HD/SD selection is then updated in both the
        // portrait panel and the landscape popup.
        if (camera != null) {
            int pre = camera.getStreamType();
            if (pre != streamType) {
                mPlayWindow.stop(index);
                camera.setStreamType(streamType);
                mPlayWindow.addCamera(index, camera);
                mPlayWindow.playAsync(index);
                mPreviewManager.saveAllPlayer(false);
                if (streamType == 2) {
                    mStreamSD.setSelected(false);
                    mStreamHD.setSelected(true);
                    mHorStreamSD.setSelected(false);
                    mHorStreamHD.setSelected(true);
                } else {
                    mStreamHD.setSelected(false);
                    mStreamSD.setSelected(true);
                    mHorStreamHD.setSelected(false);
                    mHorStreamSD.setSelected(true);
                }
            }
        }
    }

    /**
     * 切换横竖屏以后，处理相应的UI
     */
    private void setConfiguration() {
        // Portrait leaves fullscreen, shows the portrait menus and puts the page tips below the
        // window in small white text. Landscape goes fullscreen, shows the landscape menu, puts
        // the page tips at the top with their own background and tip images, and hides the color
        // overlay.
        setPlayWindowLayout(mIsPortrait);
        if (mIsPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHeightScreen();
            RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtility.dip2px(mActivity, 17));
            pageTipsParams.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
            pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            pageTipsParams.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);
            mPageTips.setLayoutParams(pageTipsParams);
            mPageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
            mPageTips.setTextColor(Color.WHITE);
            mPageTips.setTextSize(10);
            mPageTips.bringToFront();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWidthScreen();
            mPageTips.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams pageTipsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtility.dip2px(mActivity, 17));
            pageTipsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            pageTipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            pageTipsParams.setMargins(0, UIUtility.dip2px(mActivity, 5), 0, 0);
            mPageTips.setLayoutParams(pageTipsParams);
            mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);
            mPageTips.setTextColor(getResources().getColor(R.color.white));
            mPageTips.setTextSize(12);
            mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n, R.drawable.livepreview_body_selected_h);
            mPageTips.bringToFront();
            mColorControlView.setVisibility(View.GONE);
        }
        setPageTips();
    }
	/**
	 * Window layouts that getShowWindowCount turns into cell counts; CLOUDMODE counts as one cell
	 * and NONE as 0.
	 */
	public enum WindowMode{CLOUDMODE,ONE,Four,Nine,SixTeen,NONE};
	/**
	 * 
	 * <p>Title : setPlayWindowLayout</p>
	 * 
	 * <p>Description : (设置预览窗口在竖屏或横屏下的布局)</p>
	 * 
	 */

	private void setPlayWindowLayout(boolean isPortrait) {

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		LogHelper.d(LivePreviewFragment.class.getSimpleName(), "screenWidth：" + screenWidth + ", screenHeight:" + screenHeight, null);
		
		int lowSizeHeight = 0;
		// Small screens, below 480 by 800 in either orientation, lose 45 pixels of window height:
		// a 320 by 480 screen gives a 320 by 275 window. Otherwise the portrait window is square,
		// as wide as the screen; landscape fills the parent.
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480))
			lowSizeHeight = 45;
		RelativeLayout.LayoutParams params;
		if (isPortrait) {
			LogHelper.d(LivePreviewFragment.class.getSimpleName(), "lowSizeHeight:"+lowSizeHeight, null);
			int playWindowWidth = screenWidth;
			
			int playWindowHeight = playWindowWidth-lowSizeHeight;
			params = new RelativeLayout.LayoutParams(playWindowWidth,
					playWindowHeight);

		} else {
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindowParent.setLayoutParams(params);
	}

	private void getWidthScreen()
	{
		// The portrait title, menu and function area are hidden. An open delete bar moves to the
		// new window position. The auto-hide countdown starts, so the landscape menu disappears
		// after five idle seconds.
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
        mWidthScreenMenu.setVisibility(View.VISIBLE);
		changeHorWindowMode();
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1, -2);
		}
		startHideHorMenu();
	}
	private void getHeightScreen()
	{
		// Push previews keep the title hidden. The landscape countdown stops, since it only
		// applies in landscape, and the menu is re-enabled or dimmed for any instant playback in
		// progress.
		if (!mIsPushEvent && !mIsAlarmBoxPushEvent) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
        mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0,0, -1, -2);
		}
		
		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();
		if (mPreviewManager.isPlayback()) {
			changleMenuState(mPreviewManager.isPlayback(), mPlayWindow.getSelectedWindowIndex());
		}
	}
	private void changeHorWindowMode()
	{
		// A single-cell page shows the four-window icon, because onHorWindowModeClick goes from
		// one cell to four.
		int pageNum = mPlayWindow.getPageCellNumber();
		switch (pageNum) {
		case 1:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		default:
			break;
		}
	}

	/**
	 * Enables or disables the menu buttons according to the current menu mode;
	 * disabled buttons are drawn half transparent.
	 */
	private void enableMenuByMode(MenuMode menuMode)
	{
		// Dimmed buttons use an alpha of 50 out of 255. PUSH_WINDOW disables only the split,
		// home-panel, playback and landscape window-mode, favorite and start buttons, leaving the
		// rest as they were.
		int alphaForUnclick = 50;
		int alphaNormal = 255;
		switch (menuMode) {
		case NORMAL:
			mMenuSecondHome.setEnabled(true);
			mMemorySwitch.setEnabled(true);
			mMemorySwitch.setAlpha(alphaNormal);
			mHomeFavorit.setEnabled(true);
			mHomeFavorit.setAlpha(alphaNormal);
			mHomeStart.setEnabled(true);
			mHomeStart.setAlpha(alphaNormal);
			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuCloud.setEnabled(true);
			mMenuCloud.setAlpha(alphaNormal);
			mMenuFishEye.setEnabled(true);
			mMenuFishEye.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuNetAdapt.setEnabled(true);
			mMenuNetAdapt.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(true);
			mRightButton.setAlpha(alphaNormal);
			mMenuHorWindowMode.setEnabled(true);
			mMenuHorWindowMode.setAlpha(alphaNormal);
			mMenuHorFavorite.setEnabled(true);
			mMenuHorFavorite.setAlpha(alphaNormal);
			mMenuHorCloud.setEnabled(true);
			mMenuHorCloud.setAlpha(alphaNormal);
			mMenuHorFishEye.setEnabled(true);
			mMenuHorFishEye.setAlpha(alphaNormal);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			mMenuHorStart.setEnabled(true);
			mMenuHorStart.setAlpha(alphaNormal);
			break;
		case PLAYBACK_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuRecord.setEnabled(false);
			mMenuRecord.setAlpha(alphaForUnclick);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuFishEye.setEnabled(false);
			mMenuFishEye.setAlpha(alphaForUnclick);
			mMenuStream.setEnabled(false);
			mMenuStream.setAlpha(alphaForUnclick);
			mMenuNetAdapt.setEnabled(false);
			mMenuNetAdapt.setAlpha(alphaForUnclick);
			mMenuColor.setEnabled(false);
			mMenuColor.setAlpha(alphaForUnclick);
			mMenuPlayback.setSelected(true);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorFishEye.setEnabled(false);
			mMenuHorFishEye.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(false);
			mMenuHorRecord.setAlpha(alphaForUnclick);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		case PLAYBACK_OTHER_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuNetAdapt.setEnabled(true);
			mMenuNetAdapt.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		case PUSH_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMenuSplit.setEnabled(false);
			mMenuSplit.setAlpha(alphaForUnclick);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuPlayback.setEnabled(false);
			mMenuPlayback.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the zoom control view to the play window's parent (once, tracked by the view's tag)
	 * and binds its plus/minus buttons to the zoom PTZ commands.
	 */
	private void onAddPtzZoomControlView(View view)
	{
		View focusControlView = view;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView plus = (ImageView) focusControlView.findViewById(R.id.child_plus);
		ImageView minus = (ImageView) focusControlView.findViewById(R.id.child_minus);
		int upType = 4;
		int downType = 5;
		int upResource = R.drawable.ptz_enlarge_big;
		int downResource = R.drawable.ptz_enlarge_narrow;
		// The overlay is placed at the bottom right of the window's parent. In portrait it sits
		// padding plus the manager's text height above the bottom; in landscape it sits padding
		// plus the landscape menu height above the bottom, so it stays clear of the menu.
		if (!(Boolean) focusControlView.getTag()) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			if (mIsPortrait) {
				int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			} else {
				int bottomMargin = padding + mWidthMenu.getHeight();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			}
			((RelativeLayout) mPlayWindow.getParent()).addView(focusControlView, params);
			focusControlView.setTag(Boolean.valueOf(true));
		}
		// Listeners and images are rebound on every call, so the single shared overlay switches
		// between zoom and focus commands.
		plus.setOnTouchListener(new CloudClickListener(upType));
		plus.setBackgroundResource(upResource);
		minus.setOnTouchListener(new CloudClickListener(downType));
		minus.setBackgroundResource(downResource);
	}

	/**
	 * Adds the focus control view to the play window's parent (once, tracked by the view's tag)
	 * and binds its plus/minus buttons to the focus PTZ commands.
	 */
	private void onAddFocusControlView(View view)
	{
		View focusControlView = view;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView plus = (ImageView) focusControlView.findViewById(R.id.child_plus);
		ImageView minus = (ImageView) focusControlView.findViewById(R.id.child_minus);
		// Same placement as the zoom overlay; only the command pair 6/7 and the focus images
		// differ, so whichever of the two methods ran last decides what the buttons send.
		int upType = 6;
		int downType = 7;
		int upResource = R.drawable.ptz_focus_big;
		int downResource = R.drawable.ptz_focus_narrow;
		if (!(Boolean) focusControlView.getTag()) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			if (mIsPortrait) {
				int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			} else {
				int bottomMargin = padding + mWidthMenu.getHeight();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			}
			((RelativeLayout) mPlayWindow.getParent()).addView(focusControlView, params);
			focusControlView.setTag(Boolean.valueOf(true));
		}
		plus.setOnTouchListener(new CloudClickListener(upType));
		plus.setBackgroundResource(upResource);
		minus.setOnTouchListener(new CloudClickListener(downType));
		minus.setBackgroundResource(downResource);
	}

	private void showOrHideHorMenu()
	{
		// Toggles the landscape menu. Hiding also removes the PTZ overlay and stops the countdown;
		// showing restarts the countdown unless the PTZ side layout is open. Focus mode attaches
		// the focus overlay again because hiding removed it.
		if (!mIsPortrait) {
			if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				mWidthScreenMenu.setVisibility(View.GONE);
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				removeControlView();
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
				if (mIsFocusMode) {
					onAddFocusControlView(mContralView);
				}
			}
		}
	}

	/**
	 * Opens the device list, passing the ids of the channels that are currently open.
	 */
	private void openDeviceList(String type)
	{
		// Sends the ids of channels already open so the list can show them. The type is
		// "multiopen" from the title button or "singleopen" from an empty window, and the result
		// returns as request 120.
		ArrayList<Integer> openChannelList = new ArrayList<Integer>();
		Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
		Set<Integer> keys = allCameras.keySet();
		for (Integer key : keys) {
			Channel channel = mPreviewManager.cameraToChannel((DirectBaseCamera) allCameras.get(key));
			if (channel != null) {
				openChannelList.add(Integer.valueOf(channel.getId()));
			}
		}
		Intent i = new Intent();
		i.putExtra("type", type);
		i.putExtra("source", "live");
		i.putIntegerArrayListExtra("openChannels", openChannelList);
		i.setClass(mActivity, DeviceListActivity.class);
		startActivityForResult(i, 120);
	}
	
	/**
	 * 
	 * <p>Title : postHandle</p>
	 * 
	 * <p>Description : (使用handler发送消息，若包含Message.what和Bundle数据的，使用本函数)</p>
	 *
	 * @param what
	 */
	private void postHandle(int what, Bundle bundle) {

		// Bundle-only messages come from onError, whose bundle keys must match those the handler's
		// case reads for that code.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * <p>Title : postHandle</p>
	 * 
	 * <p>Description : (使用handler发送消息，若包含Message.what、Message.obj和Message.arg1信息的，使用本函数)</p>
	 *
	 * @param what
	 */
	private void postHandle(int winIndex ,String toolBarText,int what)
	{
		// For codes whose case reads the window index from arg1 and the text from obj.
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		mHandler.sendMessage(msg);
	}

	private void postHandle(int winIndex ,String toolBarText,int what,int code)
	{
		// Like the three-argument form but also passes the result code in arg2, which the
		// play-fail case gives to playFaild.
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		msg.arg2 = code;
		mHandler.sendMessage(msg);
	}

	/**
	 * <p>Title : </p>
	 * <p>
	 * Description : (使用handler发送消息，若包含Message.what和Message.arg1信息的，使用本函数)
	 * </p>
	 *
	 * @param winIndex 窗口索引
	 * @param what 消息类型
	 */
	private void postHandle(int winIndex, int what)
	{
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		mHandler.sendMessage(msg);
	}

	private void postHandle(int winIndex, String strError, String textName, int what, int code)
	{
		// Builds the bundle read by the instant-playback failure case: "num", "textName", "error"
		// and "code".
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("num", winIndex);
		bundle.putString("textName", textName);
		bundle.putString("error", strError);
		bundle.putInt("code", code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void dismissPopWindow(PopupWindow popupWindow)
	{
		// Dismissing also clears the content's selected state, so the delete bar's armed flag
		// never survives a dismissal.
		if (popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow.getContentView().setSelected(false);
		}
	}
	private void dismissAllPop()
	{
		// The alarm popup is dismissed through its own method because it is not a PopupWindow
		// field here.
		dismissPopWindow(mStreamSettingView);
		dismissPopWindow(mMenuSecondFavorite);
		dismissPopWindow(mDeleteWindow);
		dismissPopWindow(mPTZView);
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
		}
	}

	private void setPageTips()
	{
		// The window's page index is 0-based and the indicator is 1-based, so page 0 of 3 shows as
		// 1 of 3. The indicator is hidden when there is only one page.
		int currentPage = mPlayWindow.getCurrentPage()+1;
		int totalPages = mPlayWindow.getPageCount();;
		mPageTips.setCurrentTip(totalPages, currentPage,mIsPortrait);
		if(totalPages == 1){
			mPageTips.setVisibility(View.GONE);
		}else{
			mPageTips.setVisibility(View.VISIBLE);
		}
	}

	private void setSplitMode(int mode)
	{
		///Exit current Preview mode,such as Ptz,Color,Fisheye mode.
		///退出当前预览模式，如电子放大，色彩增强，鱼眼。
		onExitAllMode(true);
		exitFishEyeMode(false);
		int preSplite = mPlayWindow.getPageCellNumber();
		if (preSplite!=mode) {
			mPlayWindow.setSplitMode(mode);
			mPreviewManager.saveAllPlayer(true);
			if (mPlayWindow.isRecording(0)) {
				mPlayWindow.reLoadReocordResource(0);
			}
			mWindowNum = mode;
		}
	}

	private void setSplitMode(WindowMode windowMode){
		int split = getShowWindowCount(windowMode);
		setSplitMode(split);
	}
	private int getShowWindowCount(WindowMode windowMode){
		int showWindowCount=0;
		switch(windowMode)
		{
			case ONE:
			case CLOUDMODE:
				showWindowCount = 1;
				break;
			case Four:
				showWindowCount = 4;
				break;
			case Nine:
				showWindowCount = 9;
				break;
			case SixTeen:
				showWindowCount = 16;
				break;
			default:
				break;
		}
		return showWindowCount;
	}

    /** Hides the landscape menu after five seconds without interaction. */
    private class HideHorMenuThread extends Thread {
        /**
         * Counts one tick per second and, at exactly the fifth tick, posts a hide of the landscape
         * menu unless the screen is portrait again. The counter keeps rising afterwards, so the
         * menu hides only once per reset. The loop ends when auto-hide is switched off or this
         * thread is no longer the current one.
         */
        public void run() {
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
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);

                            }
                        }
                    });
                }
            }
        }
    }

    private void changleMenuState(boolean isPlayback, int index) {
        // Three cases. When playback runs in the selected window, only the playback button stays
        // usable. When playback runs elsewhere, playback is disabled and the rest enabled. Without
        // playback everything is enabled.
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        if (isPlayback) {
            if (mPreviewManager.getPlaybackIndex() == index && curIndex == index) {
                mMenuPlayback.setSelected(true);
                UIUtility.setEnabled(mMenuPlayback, true);
                UIUtility.setEnabled(mMenuStream, false);
                UIUtility.setEnabled(mMenuNetAdapt, false);
                UIUtility.setEnabled(mMenuAlarm, false);
                UIUtility.setEnabled(mMenuColor, false);
                UIUtility.setEnabled(mMenuCloud, false);
                UIUtility.setEnabled(mMenuFishEye, false);
                UIUtility.setEnabled(mMenuHorAlarm, false);
                UIUtility.setEnabled(mMenuHorCloud, false);
                UIUtility.setEnabled(mMenuHorFishEye, false);
                UIUtility.setEnabled(mMenuFocus, false);
                UIUtility.setEnabled(mMenuPtzZoom, false);
                UIUtility.setEnabled(mMenuHorFocus, false);
                UIUtility.setEnabled(mMenuHorPTZ, false);
                UIUtility.setEnabled(mMenuRotate, false);
                UIUtility.setEnabled(mMenuHorRotate, false);
                UIUtility.setEnabled(mMenuHorStart, false);
            } else {
                mMenuPlayback.setSelected(false);
                UIUtility.setEnabled(mMenuPlayback, false);
                UIUtility.setEnabled(mMenuStream, true);
                UIUtility.setEnabled(mMenuNetAdapt, true);
                UIUtility.setEnabled(mMenuAlarm, true);
                UIUtility.setEnabled(mMenuColor, true);
                UIUtility.setEnabled(mMenuCloud, true);
                UIUtility.setEnabled(mMenuFishEye, true);
                UIUtility.setEnabled(mMenuHorAlarm, true);
                UIUtility.setEnabled(mMenuHorCloud, true);
                UIUtility.setEnabled(mMenuHorFishEye, true);
                UIUtility.setEnabled(mMenuFocus, true);
                UIUtility.setEnabled(mMenuPtzZoom, true);
                UIUtility.setEnabled(mMenuHorFocus, true);
                UIUtility.setEnabled(mMenuHorPTZ, true);
                UIUtility.setEnabled(mMenuRotate, true);
                UIUtility.setEnabled(mMenuHorRotate, true);
                UIUtility.setEnabled(mMenuHorStart, true);
            }
        } else {
            mMenuPlayback.setSelected(false);
            UIUtility.setEnabled(mMenuPlayback, true);
            UIUtility.setEnabled(mMenuStream, true);
            UIUtility.setEnabled(mMenuNetAdapt, true);
            UIUtility.setEnabled(mMenuAlarm, true);
            UIUtility.setEnabled(mMenuColor, true);
            UIUtility.setEnabled(mMenuCloud, true);
            UIUtility.setEnabled(mMenuFishEye, true);
            UIUtility.setEnabled(mMenuHorAlarm, true);
            UIUtility.setEnabled(mMenuHorCloud, true);
            UIUtility.setEnabled(mMenuHorFishEye, true);
            UIUtility.setEnabled(mMenuFocus, true);
            UIUtility.setEnabled(mMenuPtzZoom, true);
            UIUtility.setEnabled(mMenuHorFocus, true);
            UIUtility.setEnabled(mMenuHorPTZ, true);
            UIUtility.setEnabled(mMenuRotate, true);
            UIUtility.setEnabled(mMenuHorRotate, true);
            UIUtility.setEnabled(mMenuHorStart, true);
        }
    }

    private void controlPTZ(IWindowListener.Direction direction, boolean stop) {
        // Straight moves send 0 and then the step; diagonal moves send the step in both byte
        // positions. stop is false when a swipe starts and true when it ends, so each direction is
        // started and stopped with the same code.
        int index = mPlayWindow.getSelectedWindowIndex();
        // PTZ command codes: 0 up, 1 down, 2 left, 3 right, 32-35 diagonal moves
        switch (direction) {
            case Left:
                mPreviewManager.onPTZControl(index, 2, (byte) 0,
                        (byte) mPTZStep, stop);
                break;
            case Right:
                mPreviewManager.onPTZControl(index, 3, (byte) 0,
                        (byte) mPTZStep, stop);
                break;
            case Up:
                mPreviewManager.onPTZControl(index, 0, (byte) 0,
                        (byte) mPTZStep, stop);
                break;
            case Down:
                mPreviewManager.onPTZControl(index, 1, (byte) 0,
                        (byte) mPTZStep, stop);
                break;
            case Left_up:
                mPreviewManager.onPTZControl(index, 32,
                        (byte) mPTZStep, (byte) mPTZStep, stop);
                break;
            case Left_down:
                mPreviewManager.onPTZControl(index, 34,
                        (byte) mPTZStep, (byte) mPTZStep, stop);
                break;
            case Right_up:
                mPreviewManager.onPTZControl(index, 33, (byte) mPTZStep,
                        (byte) mPTZStep, stop);
                break;
            case Right_down:
                mPreviewManager.onPTZControl(index, 35,
                        (byte) mPTZStep, (byte) mPTZStep, stop);
                break;

            default:
                break;
        }
    }

    private void onExitAllMode(boolean isResume) {

        // Portrait returns to the home panel; landscape closes the PTZ side layout and deselects
        // the current button. The three exits then run with the same resume flag.
        if (mIsPortrait) {
            clearPreMenuIcon();
            showSecondHomePanel();
        } else {
            clearHorCloudPanel();

            if (mCurrentMenuView != null) {
                mCurrentMenuView.setSelected(false);
                removeControlView();
            }
        }
        exitCloudMode(isResume);
        exitFishEyeMode(isResume);
        exitFocusMode(isResume);
    }

    private void exitCloudMode(boolean isResume) {
        // Turns the window back from PTZ to e-zoom. With isResume it restores the split layout
        // only when entering the mode had maximized the window. mIsBecomeMaxOrMin is set first so
        // onSelectWinIndexChange ignores the resulting callback.
        if (mIsCloudMode) {
            clearCloudView();
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(index);
            mPlayWindow.enableEZoom(index);
            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsCloudMode = false;
        }
    }

    private void exitFishEyeMode(boolean isResume) {
        // Same restore rule as exitCloudMode; both fish-eye buttons are deselected whichever one
        // started the mode.
        if (mIsFishMode) {
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disableFishEye(index);
            mPlayWindow.enableEZoom(index);
            mMenuFishEye.setSelected(false);
            mMenuHorFishEye.setSelected(false);
            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsFishMode = false;
        }
    }

    private void exitFocusMode(boolean isResume) {
        // Deselects all four focus and zoom buttons, removes the overlay and point list, and in
        // landscape closes the side layout before the window gets e-zoom back and, if allowed, its
        // layout restored.
        if (mIsFocusMode) {
            mMenuHorFocus.setSelected(false);
            mMenuHorPTZ.setSelected(false);
            mMenuFocus.setSelected(false);
            mMenuPtzZoom.setSelected(false);
            removeControlView();
            if (mPTZView.isShowing()) {
                mPTZView.dismiss();
            }

            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disableFishEye(index);
            mPlayWindow.enableEZoom(index);
            if (isResume && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsFocusMode = false;
        }
    }

    private void clearSecondPanel(boolean isResume) {
        // Closes every panel and leaves the three window modes; isResume decides whether a window
        // the modes maximized is restored.
        clearPreMenuIcon();
        exitCloudMode(isResume);
        exitFishEyeMode(isResume);
        exitFocusMode(isResume);
    }

    private void clearCloudView() {
        // Only in PTZ mode: removes the overlay and point list, and in landscape closes the side
        // layout.
        if (mIsCloudMode) {
            removeControlView();
            if (mPTZView.isShowing()) {
                mPTZView.dismiss();
            }

            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
        }
    }

    private void removeControlView() {
        // The tag check keeps this a no-op when the overlay is not attached, and resetting the tag
        // lets the next zoom, focus or PTZ tap attach it again.
        if ((Boolean) mContralView.getTag()) {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }

    private void clearHorCloudPanel() {
        mMenuHorCloud.setSelected(false);
        // Closing the side layout restarts the auto-hide countdown, which stopHideHorMenu paused
        // while it was open.
        startHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.GONE);
        removeControlView();
    }


    private void startHideHorMenu() {
        // Only landscape uses the countdown. It restarts from 0, and a new thread is started only
        // if none is current, so repeated calls share one thread.
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            if (mHideMenuThread == null) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }

    private void stopHideHorMenu() {
        // Clearing the thread reference makes the running thread leave its loop after its current
        // sleep; clearing the menu animation stops a hide already in progress.
        mbHideHorMenu = false;
        mShowSecond = 0;
        mHideMenuThread = null;
        if (!mIsPortrait) {
            mWidthScreenMenu.clearAnimation();
        }
    }

    private void resetHideHorMenu() {
        // Every landscape interaction restarts the five-second countdown.
        if (!mIsPortrait) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

    public void initWindowComponent(int curSplit, int curPage) {
        // The page covers linear cell positions split × page up to split × (page + 1) − 1; split 4
        // on page 2 covers 8 to 11. Each position maps to a window index. Empty cells show the
        // open icon, and the rest follow their player status.
        int startIndex = curSplit * curPage;
        int endIndex = curSplit * (curPage + 1);
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
        for (int i = startIndex; i < endIndex; i++) {
            int index = mPlayWindow.getWinIndex(i);
            if (mPlayWindow.getCamera(index) == null) {
                mPreviewManager.showOpenWindow(index);
            } else {
                switch (mPlayWindow.getPlayerStatus(index)) {
                    case 0:
                        mPreviewManager.showPlayingWindow(index);
                        break;
                    case 1:
                        mPreviewManager.showRefreshingWindow(index);
                        break;
                    case 3:
                        mPreviewManager.showWaitingWindow(index);
                        break;
                    case 4:
                        mPreviewManager.showRefreshingWindow(index);
                        break;
                    default:
                        mPreviewManager.showOpenWindow(index);
                        break;
                }
            }
        }
    }

    private boolean isShowVTOFun() {
        // Door-station features need both the OEM switch, compared as the text "true", and a
        // door-station push.
        return OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent;
    }

    public void showAsPullUp(PopupWindow popupWindow, View viewX, View viewY, int xoff, int yoff) {
        viewX.setSelected(true);

        View arrowView = (View) popupWindow.getContentView().findViewById(R.id.poptriangle);
        int[] poptriangleSize = getImageSize(R.drawable.livepreview_body_poptriangle_bg);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int[] anchorCenter = new int[2];
        int[] locationX = new int[2];
        viewX.getLocationOnScreen(locationX);
        int[] locationY = new int[2];
        viewY.getLocationOnScreen(locationY);
        // The popup is placed with its top popup-height above viewY's top, horizontally at viewX's
        // centre plus xoff. Callers pass half the popup width as a negative xoff to centre it over
        // the button.
        anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
        anchorCenter[1] = locationY[1];
        popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY, anchorCenter[0] + xoff, anchorCenter[1]
                - popupWindow.getHeight() + yoff);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        // The arrow follows the anchor near the edges and stays centred otherwise. With a
        // 400-pixel popup, a 1080 screen and an anchor at 100, 100 < 200, so the margin is 100
        // minus half the arrow width.
        if (anchorCenter[0] < popupWindow.getWidth() / 2) {
            param.leftMargin = anchorCenter[0] - poptriangleSize[0] / 2;
        } else if (screenWidth - anchorCenter[0] < popupWindow.getWidth() / 2) {
            param.leftMargin = popupWindow.getWidth() - (screenWidth - anchorCenter[0]) - poptriangleSize[0] / 2;
        } else
            param.leftMargin = popupWindow.getWidth() / 2 - poptriangleSize[0] / 2;
        arrowView.setLayoutParams(param);
    }

    private void onSplitClick() {
        // Tapping split again returns to the home panel. Otherwise the split panel opens after
        // every other panel and mode is closed.
        if (mMenuSecondSplit.getVisibility() == View.VISIBLE) {
            clearSecondPanel(true);
            mMenuSecondHome.setVisibility(View.VISIBLE);
        } else {
            clearSecondPanel(true);
            mMenuSecondSplit.setVisibility(View.VISIBLE);
            mMenuSecondSplit.startAnimation(mShowHorMenuAnimation);
        }
    }

    private void onNetAdaptClick() {
        // Same toggle as onSplitClick but for the network-adapt panel.
        if (mMenuSecondNetAdapt.getVisibility() == View.VISIBLE) {
            clearSecondPanel(true);
            mMenuSecondHome.setVisibility(View.VISIBLE);
        } else {
            clearSecondPanel(true);
            mMenuSecondNetAdapt.setVisibility(View.VISIBLE);
            mMenuSecondNetAdapt.startAnimation(mShowHorMenuAnimation);
        }
    }

    private void onRecordClick() {
        int index = mPlayWindow.getSelectedWindowIndex();
        // When the window's device is known, a key frame is requested on its login handle for that
        // channel, and then the login reference is released.
        Device device = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
        if (device != null) {
            LoginHandle handle = LoginModule.instance().getLoginHandle(device);
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
            LoginManager.instance().release(String.valueOf(device.getId()));
        }
        // Recording starts only when nothing is recording yet and the stream is playing. The start
        // time is stored on the window for the one-second check below. Every other case, including
        // a window that isn't playing, is treated as a stop.
        if (!mPlayWindow.isRecording(index) && mPlayWindow.isStreamPlayed(index)) {
            String videoPath;
            if (!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
                videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
            } else {
                videoPath = SDCardUtil.getAppSDCardPath() + "alarmbox/Record Files/";
            }
            mPreviewManager.startRecord(index, videoPath, 2);

            long nStartTime = System.currentTimeMillis();
            mPlayWindow.addFlag(index, "startTime", nStartTime);
        } else {
            // ignore stop requests within one second of starting the recording
            if (mPlayWindow.getFlag(index, "startTime") != null) {
                long startTime = (Long) mPlayWindow.getFlag(index, "startTime");
                long curTime = System.currentTimeMillis();
                if (curTime - startTime < 1000) {
                    return;
                }
            }
            mPreviewManager.stopRecord(index, 2);
        }
    }

    private void onTalkClick(View view) {
        // A second tap while talking stops the talk. Otherwise the talk starts only while the
        // selected window is playing, and live audio stops first. onStartTalkResult reports the
        // outcome.
        int index = mPlayWindow.getSelectedWindowIndex();
        if (mIsTalking) {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        } else {
            if (mPreviewManager.isPlaying()) {
                showProgressDialog(R.string.common_msg_wait, false);
                mPreviewManager.stopAudio();
                Device device = mPreviewManager.getDevcieByCurWindow();
                Channel channel = mPreviewManager.getChannelByCurWindow();
                IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
                inTalkParam.mIndex = index;
                inTalkParam.mLoginDevice = device;
                // Door-station talk also sends the call id as a 128-byte UTF-8 array. It talks to
                // the channel with mTarget only when the device has door-station support and more
                // than one channel and the channel itself is a door station. This fragment
                // receives the call-state changes.
                if (isShowVTOFun()) {
                    inTalkParam.mIsVTO = true;
                    if (mCallID != null) {
                        inTalkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                    }
                    if (device != null && channel != null && device.isHasVTO() && device.getChannelCount() > 1
                            && channel.isVTO()) {
                        inTalkParam.mTalkWithChannel = true;
                        inTalkParam.mTargetID = mTarget;
                    } else {
                        inTalkParam.mTalkWithChannel = false;
                    }
                    inTalkParam.mCallStateCallBack = this;
                } else {
                    inTalkParam.mIsVTO = false;
                    inTalkParam.mTalkWithChannel = false;
                }

                TalkModule.instance().startTalk(inTalkParam);
            }
        }
    }

    private void stopTalk(boolean isDisConnect) {
        // Only an active talk is stopped. Door-station talks also send the disconnect choice and
        // the call id. onStopTalkResult updates the state.
        if (mIsTalking) {
            IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
            stopTalkParam.mTargetID = mTarget;
            if (isShowVTOFun()) {
                stopTalkParam.mIsDisConnect = isDisConnect;
                if (mCallID != null) {
                    stopTalkParam.mCallId = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                }
                stopTalkParam.mIsVTO = true;
            }
            TalkModule.instance().stopTalk(stopTalkParam);
        }
    }

    private void onLongTalkClick() {
        // Opens the talk device list with the current talk's login handle; the guard flag prevents
        // a second list, and the choice returns as request 122.
        if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("talkId", mTalkDeviceId);
            i.setClass(mActivity, DeviceTalkActivity.class);
            startActivityForResult(i, 122);
            mIsOpenDialog = true;
        }
    }

    private void onUnlockClick() {
        // Runs on a worker thread because the unlock call blocks. A multi-channel door-station
        // device gets the camera's channel as target, other devices get none, and the result toast
        // is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow
                        .getSelectedWindowIndex());
                if (camera == null) {
                    showToast(R.string.open_door_failed);
                    return;
                }
                int deviceId = Integer.valueOf(camera.loginParam.deviceID);
                Device device = null;
                // ids from 1000000 upward refer to devices stored in the local database
                if (deviceId >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(getContext(), "default");
                    DeviceEntity entity = deviceDao.getDeviceById(deviceId - 1000000);
                    if (entity != null) {
                        device = entity.toDevice();
                    }
                } else {
                    device = DeviceManager.instance().getDeviceByID(deviceId);

                }
                if (device == null) {
                    showToast(R.string.open_door_failed);
                    return;
                }
                String targetID = null;
                if (device.isHasVTO() && device.getChannelCount() > 1) {
                    targetID = String.valueOf(camera.channel);
                }
                ret = mPreviewManager.unLock(device, targetID, 0);
                final int unLockRet = ret;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (unLockRet == 0) {
                            showToast(R.string.open_door_success);
                        } else {
                            showToast(R.string.open_door_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private void onAudioClick() {
        // While talking, the talk is stopped and mIsOpenAudio remembers to switch audio on once
        // onStopTalkResult confirms the stop.
        if (mPreviewManager.isPlaying()) {
            if (mIsTalking) {
                stopTalk(true);
                mIsOpenAudio = true;
            } else {
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
            }
        }
    }

	private void onStreamClick(View v) {
		// Tapping stream again returns home. Otherwise the stream panel opens only while the
		// window is playing, with the window camera's current stream selected.
		if (!mPreviewManager.isZeroWindow()) {
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				int windowIndex = mPlayWindow.getSelectedWindowIndex();
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
				mMenuSecondStream.setVisibility(View.VISIBLE);
				mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
				// stream type 2 is the HD stream
				if (camera.getStreamType() == 2) {
					mStreamSD.setSelected(false);
					mStreamHD.setSelected(true);
				} else {
					mStreamHD.setSelected(false);
					mStreamSD.setSelected(true);
				}
			}
		}
	}

	private void onFishEyeClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Fish-eye uses the button's selected state rather than mCurrentMenuView to detect the
			// second tap. Entering it does not restore layouts, and a window not already alone on
			// screen is maximized. The first time, the gesture guide is shown.
			if (v.isSelected()) {
				clearPreMenuIcon();
				showSecondHomePanel();
				exitFishEyeMode(true);
			} else {
				if (!mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
					return;
				}
				clearSecondPanel(false);
				showSecondHomePanel();
				if (mPlayWindow.enableFishEye(selectedWindowIndex)) {
					mPlayWindow.setIdentity(selectedWindowIndex);
					mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0, IWindowComponent.FlashMode.Normal);
					mPlayWindow.disableEZoom(selectedWindowIndex);
					mIsFishMode = true;
					if (mPlayWindow.getPageCellNumber() == 1) {
						mIsMaxWhenPTZ = true;
					} else {
						mIsMaxWhenPTZ = false;
						mIsBecomeMaxOrMin = true;
						mPlayWindow.maximizeWindow(selectedWindowIndex);
					}
					v.setSelected(true);
					mCurrentMenuView = (ImageView) v;
					boolean isFirstPtz = mGuidConfig.getBoolean("first_ptz_guesture1", true);
					if (isFirstPtz) {
						guidePtzGesture1.setVisibility(View.VISIBLE);
					} else {
						guidePtzGesture1.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void onPorCloudClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mCurrentMenuView == v) {
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				// The PTZ permission check blocks, so it runs on a worker thread and the result is
				// applied on the main thread. Entering PTZ mode leaves fish-eye, resets the
				// window's zoom, stops the flashing of toolbar button 0, swaps e-zoom for PTZ,
				// maximizes the window if needed and opens the cloud panel.
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								// 5: query failed, 4: no PTZ permission
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
									return;
								} else if (ret == 4) {
									showToast(R.string.common_msg_no_permission);
									return;
								}
								clearPreMenuIcon();
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mPlayWindow.enablePTZ(selectedWindowIndex);
								mIsCloudMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								mMenuSecondCloud.setVisibility(View.VISIBLE);
								mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorCloudClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Landscape counterpart of onPorCloudClick: a second tap closes the side layout and
			// leaves PTZ with restore. Entering also leaves focus mode, and the side layout stays
			// up because the countdown is stopped.
			if (v.isSelected()) {
				clearHorCloudPanel();
				exitCloudMode(true);
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								// 5: query failed, 4: no PTZ permission
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
									return;
								} else if (ret == 4) {
									showToast(R.string.common_msg_no_permission);
									return;
								}
								clearPreMenuIcon();
								exitFocusMode(false);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mPlayWindow.enablePTZ(selectedWindowIndex);
								mIsCloudMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
								stopHideHorMenu();
								mHorCloudFunctionyout.setVisibility(View.VISIBLE);
							}
						});
					}
				}).start();
			}
		}
	}

	private void onPtzZoomClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Tapping zoom again clears the mode flag before clearing panels, so exitFocusMode
			// finds it false and does not restore the window. Entering is applied through a posted
			// runnable after the progress dialog shows, and attaches the overlay with the zoom
			// command pair.
			if (mCurrentMenuView == v) {
				mIsFocusMode = false;
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								clearPreMenuIcon();
								showSecondHomePanel();
								exitCloudMode(false);
								exitFishEyeMode(false);
								onAddPtzZoomControlView(mContralView);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onFocusClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Same as onPtzZoomClick but the overlay is bound to the focus commands.
			if (mCurrentMenuView == v) {
				mIsFocusMode = false;
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								clearPreMenuIcon();
								showSecondHomePanel();
								exitCloudMode(false);
								exitFishEyeMode(false);
								onAddFocusControlView(mContralView);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorPtzClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Landscape zoom toggle: a second tap deselects it and exits PTZ mode with restore.
			// Entering clears every panel, attaches the zoom overlay and stops the countdown so
			// the menu stays visible.
			if (v.isSelected()) {
				mIsFocusMode = false;
				v.setSelected(false);
				clearHorCloudPanel();
				exitCloudMode(true);
			} else if (mPreviewManager.isPlaying()) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								clearSecondPanel(true);
								hindProgressDialog();
								exitCloudMode(false);
								onAddPtzZoomControlView(mContralView);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								stopHideHorMenu();
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorFocusClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Landscape focus toggle; same flow as onHorPtzClick but with the focus overlay.
			if (v.isSelected()) {
				mIsFocusMode = false;
				v.setSelected(false);
				clearHorCloudPanel();
				exitCloudMode(true);
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								clearSecondPanel(true);
								hindProgressDialog();
								exitCloudMode(false);
								onAddFocusControlView(mContralView);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								stopHideHorMenu();
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorLocateClick() {
		// The point list opens 60 dp above the bottom, centred, after the plus/minus overlay is
		// removed.
		removeControlView();
		int height = UIUtility.dip2px(mActivity, 60.0F);
		mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
	}

	private void onColorClick(View v) {

		if (!mPreviewManager.isZeroWindow()) {
			// Needs a playing window. A second tap returns home; otherwise the color panel opens
			// and the window's current values are requested.
			if (!mPreviewManager.isPlaying()) {
				return;
			}
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				getColorState();
				mMenuSecondColor.setVisibility(View.VISIBLE);
				mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
			}
		}
	}

	private void onRealTimeClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			// Toggles only the button's selection; the manager decides whether instant playback
			// starts or stops, using the configured pre-playback seconds.
			if (mCurrentMenuView == v) {
				resetCurrentMenuView();
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				clearSecondPanel(true);
				showSecondHomePanel();
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
			}
			mPreviewManager.onRealTimeClick(mPrePlaybackTime);
		}
	}

	private void onStartOrStopClick(View v) {
		// Needs a camera in the selected window. A playing window is stopped and all three modes
		// are left without restore. A stopped window plays again unless its wait spinner is
		// already showing, which stops a second request.
		if (mPlayWindow.isCameraExist(mPlayWindow.getSelectedWindowIndex())) {
			if (mPreviewManager.isPlaying()) {
				mPreviewManager.stopWindow(mPlayWindow.getSelectedWindowIndex(), "");
				v.setSelected(v.isSelected() ? false : true);
				exitFishEyeMode(false);
				exitCloudMode(false);
				exitFocusMode(false);
			} else if (!mPlayWindow.getWindow(mPlayWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
				mPlayWindow.playAsync(mPlayWindow.getSelectedWindowIndex());
				v.setSelected(v.isSelected() ? false : true);
			}
		}
	}

	private void onAlarmOutClick(View v) {
		// The alarm popup is four 36-dp rows high. Portrait uses the window width and sits above
		// the bottom menu. Landscape uses the window height as width and centres it: a 1920-wide
		// root with a 1080-high window gives an offset of 420.
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
			showProgressDialog(R.string.common_msg_get_cfg, false);
			v.setSelected(true);

			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			mAlarmPopwindow.setDeviceId(deviceId);
			int w;
			int h;
			int offetWidth = 0;
			int offetHeight = 0;
			if (mIsPortrait) {
				w = mPlayWindow.getWidth();
				h = UIUtility.dip2px(mActivity, 36 * 4);
				offetHeight = mHeightScreenMenu.getHeight() + h;
			} else {
				w = mPlayWindow.getHeight();
				h = UIUtility.dip2px(mActivity, 36 * 4);
				offetWidth = (mRootView.getWidth() - w) / 2;
				offetHeight = mWidthMenu.getHeight() + h;
			}
			mAlarmPopwindow.showPopWindow(mRootView, w, h, offetWidth, -offetHeight);
			stopHideHorMenu();
			mIsOpenDialog = true;
		}
	}

    private void onFlashLightClick(View v)
    {
        // Opens the flashlight popup for the window's device, or returns home when its button is
        // already current; every other panel and mode is closed first.
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mPreviewManager.isZeroWindow())
        {
            clearSecondPanel(true);
            if (mCurrentMenuView == v)
            {
                showSecondHomePanel();
            }
            else
            {
                showProgressDialog(R.string.common_msg_get_cfg, false);
                mCurrentMenuView = (ImageView) v;
                mCurrentMenuView.setSelected(true);
                mMenuSecondFlashlight.setVisibility(View.VISIBLE);
                DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
                int deviceId = Integer.valueOf(dc.loginParam.deviceID);
                mFlashPopWindow.setDeviceId(deviceId);
                mFlashPopWindow.showPopWindow();
            }
        }
    }

    private void onHorWindowModeClick(View view)
    {
    	onExitAllMode(true);
    	exitCloudMode(false);
    	exitFishEyeMode(false);
    	// The landscape button cycles 4 to 9 to 16 and back to 4. A single maximized cell goes to
    	// 4 and restores the selected window, flagging the restore so onSelectWinIndexChange skips
    	// it.
    	int mode = mPlayWindow.getSplitNumber();
    	switch(mode)
    	{
    	case 4:
    		// 9 分割
    		mWindowNum = 9;
    		mPlayWindow.setSplitMode(9);
    		mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
    		break;
    	case 9:
    		// 16 分割
    		mWindowNum = 16;
    		mPlayWindow.setSplitMode(16);
    		mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
    		break;
    	case 16:
    		// 4 分割
    		mWindowNum = 4;
    		mPlayWindow.setSplitMode(4);
    		mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
    		break;
    	case 1:
    		// 4 分割
    		mWindowNum = 4;
    		mPlayWindow.setSplitMode(4);
    		mIsBecomeMaxOrMin = true;
    		int windowIndex = mPlayWindow.getSelectedWindowIndex();
    		mPlayWindow.resumeWindow(windowIndex);
    		mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
    		break;
    	default:
    		break;
    	}
    	resetHideHorMenu();
    }

    private void onFavoriteClick()
    {
        // The favorites popup opens at the bottom, anchored to the play window.
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

    private void onAddGroupClick()
    {
        // The add dialog opens only for a window whose camera maps to a stored channel; the result
        // returns as request 5.
        Channel channel = null;
        int index = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (dc != null)
        {
            channel = mPreviewManager.cameraToChannel(dc);
            if(channel != null && !mIsOpenDialog)
            {
                Intent intent = new Intent();
                intent.putExtra("type", 5);
                intent.putExtra("channel_id", channel.getId());
                intent.setClass(mActivity, DialogActivity.class);
                startActivityForResult(intent, 5);
                mIsOpenDialog = true;
            }
        }
    }

    private void onNetAdaptClick(View view)
    {
        // Shows the network-adapt popup over its button, centred by half its width and raised 4
        // pixels, while a window plays.
        if (mPreviewManager.isPlaying())
        {
            showAsPullUp(mPopNetAdaptView, mMenuNetAdapt, mHeightScreenMenu, -mPopNetAdaptView.getWidth()/2, -4);
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Rapid repeat taps are ignored. Every accepted tap restarts the landscape auto-hide
        // countdown before the view id picks the handler.
        if (!UIUtility.isFastDoubleClick())
        {
            int id = view.getId();
            // 隐藏菜单条
            resetHideHorMenu();
            switch (id)
            {
            case R.id.home_favorite:        // 加自定义分组，加到收藏夹
            case R.id.menu_hor_favorite:
                onFavoriteClick();
                break;

            case R.id.home_memory_switch:   // 记忆转换
                mPreviewManager.onMemorySwitchClick();
                break;

            case R.id.home_start:           // 开始停止
            case R.id.menu_hor_start:
                onStartOrStopClick(view);
                break;

            case R.id.livepreview_foursplit_btn: // 4 分割按钮
                setSplitMode(4);
                break;

            case R.id.livepreview_ninesplit_btn: // 9 分割按钮
                setSplitMode(9);
                break;

            case R.id.livepreview_sixteensplit_btn: // 16 分割
                setSplitMode(16);
                break;

            case R.id.menu_split:           // 分割
                onSplitClick();
                break;
            case R.id.menu_playback:        // 回看
                onRealTimeClick(view);
                break;
            case R.id.menu_stream:          // 码流
            {
                FlurryAgent.logEvent("dmss:livepreview_stream");
                onStreamClick(view);
                break;
            }
            case R.id.menu_rotate:          // 翻辙
            case R.id.menu_hor_rotate:
            {
                FlurryAgent.logEvent("dmss:livepreview_rotate");
                onMirrorFlipClick(view);
                break;
            }
            case R.id.menu_cloud:           // 云台（小屏）
                onPorCloudClick(view);
                break;
            case R.id.menu_focus:           // 变倍聚集
                onFocusClick(view);
                break;
            case R.id.menu_ptz_zoom:        // 云台方向
                onPtzZoomClick(view);
                break;
            case R.id.menu_fisheye:         // 鱼眼
            case R.id.menu_hor_fisheye:
                onFishEyeClick(view);
                break;
            case R.id.menu_color:           // 调色
            {
                FlurryAgent.logEvent("dmss:livepreview_color");
                onColorClick(view);
                break;
            }
            case R.id.menu_alarm:           // 报警输出
            case R.id.menu_hor_alarm:
                onAlarmOutClick(view);
                break;
            case R.id.menu_unlock:          // 开锁(横屏)
                onUnlockClick();
                break;
            case R.id.menu_hor_cloud:       // 云台（横屏）
                onHorCloudClick(view);
                break;
            case R.id.menu_record:          // 录像（小）
            case R.id.menu_hor_record:      // 录像（横）
                onRecordClick();
                break;
            case R.id.menu_hor_stream:      // 码流（横、弹出）
                if (streamPopupWindow != null)
                {
                    streamPopupWindow.showAtLocation(mPlayWindow, Gravity.CENTER,
                            0, -UIUtility.dip2px(getContext(), 400));
                    streamPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                        }
                    });
                }
                // The panel and stream highlight are updated only when the selected window holds a
                // camera, even when no stream popup exists.
                int index = mPlayWindow.getSelectedWindowIndex();
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
                if (camera == null)
                    break;
                mMenuSecondStream.setVisibility(View.VISIBLE);
                mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
                // 根据当前码流类型修改UI
                if (camera.getStreamType() == 2)
                {// 主码流
                    mStreamSD.setSelected(false);
                    mStreamHD.setSelected(true);
                    mHorStreamSD.setSelected(false);
                    mHorStreamHD.setSelected(true);
                }
                else
                {
                    mStreamHD.setSelected(false);
                    mStreamSD.setSelected(true);
                    mHorStreamHD.setSelected(false);
                    mHorStreamSD.setSelected(true);
                }
                break;

            case R.id.menu_hor_focus:       // 变倍聚集(横屏)
                onHorFocusClick(view);
                break;
            case R.id.menu_hor_ptz:         // 云台方向 (横屏)
                onHorPtzClick(view);
                break;
            case R.id.menu_hor_ptz_locate:  // 云台定位
                onHorLocateClick();
                break;
            case R.id.menu_sound:           // 音频
            case R.id.menu_hor_sound:
                onAudioClick();
                break;
            case R.id.menu_talk:            // 语音
            case R.id.menu_hor_talk: {
            	// Talk needs the microphone permission; onTalkClick runs only after it is granted.
            	HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                    	//授权后处理事务
                    	onTalkClick(view);
                    }
                });
            }
                break;
            case R.id.menu_capture:         // 抓图(小)
            case R.id.menu_hor_capture:     // 抓图（横）
                // The snapshot uses the preference-backed capture mode on the selected window;
                // onSnapResult reports failures.
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.add:
                onAddGroupClick();
                break;
            case R.id.menu_netadapt:
            {
                FlurryAgent.logEvent("dmss:livepreview_netadapt");
                onNetAdaptClick();
                break;
            }
            case R.id.rotate_anit_clockwise:    // 逆时针旋转
                onConfigClick(view, ANTICLOCKWISE);
                break;
            case R.id.rotate_clockwise:         // 顺时针旋转
                onConfigClick(view, CLOCKWISE);
                break;
            case R.id.rotate_flip:              // 翻转
                onConfigClick(view, FLIP_SET);
                break;
            case R.id.rotate_mirror:            // 镜像
                onConfigClick(view, MIRROR_SET);
                break;
            case R.id.rotate_180:               // 180度
                onConfigClick(view, ROTATE_180);
                break;
            case R.id.rotate_reset:             // 复位
                onConfigClick(view, ROTATE_RESET);
                break;
			case R.id.menu_hor_window_mode:
				// 横屏下切换分屏数
				onHorWindowModeClick(view);
				break;
            default:
                break;
            }
        }
    }

    @Override
    public void onGetNewDevConfigResult(int result, int chennelNum, Object data)
    {
        // Only the error in the -2147483623 branch hides the progress dialog and shows a toast; a
        // successful read of the wrong type reports that the device is not supported.
        if (result != 0)
        {
            if (result == -2147483623)
            {
                hindProgressDialog();
                showToast(ErrorHelper.getError(result, mActivity));
            }
        }
        else if (!(data instanceof CFG_VIDEO_IN_OPTIONS))
        {
            showToast(ErrorHelper.getError(R.string.common_msg_dev_not_supported, mActivity));
        }
        else
        {
            CFG_VIDEO_IN_OPTIONS mOption = (CFG_VIDEO_IN_OPTIONS) data;
            // The option read from the device is changed by the pending request and written back
            // whole, so untouched fields keep the device's values.
            switch (mConfigType)
            {
            case MIRROR_SET:                             // 镜像
                mOption.bMirror = !mOption.bMirror;
                break;
            case FLIP_SET:                            // 翻转
                mOption.bFlip = !mOption.bFlip;
                break;
            case CLOCKWISE:                            // 顺时针旋转
                // Clockwise steps byRotate90 0 → 1 and sends 1 or 2 back to 0.
                if (mOption.byRotate90 == 2)
                    mOption.byRotate90 = 0;
                else if (mOption.byRotate90 == 0)
                    mOption.byRotate90 = 1;
                else
                    mOption.byRotate90 = 0;
                break;
            case ANTICLOCKWISE:                            // 逆时针旋转
                // Anticlockwise steps byRotate90 0 → 2 and sends 1 or 2 back to 0, so two opposite
                // steps return to 0.
                if (mOption.byRotate90 == 1)
                    mOption.byRotate90 = 0;
                else if (mOption.byRotate90 == 0)
                    mOption.byRotate90 = 2;
                else
                    mOption.byRotate90 = 0;
                break;
            case ROTATE_180:                            // 180度
                // 180 degrees toggles mirror and flip together, and reset clears both and the
                // quarter turn.
                mOption.bMirror = !mOption.bMirror;
                mOption.bFlip = !mOption.bFlip;
                break;
            case ROTATE_RESET:                           // 复位
                mOption.bMirror = false;
                mOption.bFlip = false;
                mOption.byRotate90 = 0;
                break;
            default:
                break;
            }
            int index = mPlayWindow.getSelectedWindowIndex();
            DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int loginID = Integer.parseInt(dc.loginParam.deviceID);
            Device device = null;
            if(loginID >= 1000000)
            {
                DeviceDao mDeviceDao = DeviceDao.getInstance(getContext(), "default");
                DeviceEntity deviceEntity = mDeviceDao.getDeviceById(loginID - 1000000);
                if(deviceEntity != null)
                {
                    device = deviceEntity.toDevice();
                }
            }
            else
            {
                device = DeviceManager.instance().getDeviceByID(loginID);
            }
            // The write targets the channel number from the read callback. The device is resolved
            // again from the selected window's camera, so the selection must not change between
            // the read and this write.
            ConfigManager.instance().setCallback(this);
            ConfigManager.instance().setNewDevConfigAsync(device, chennelNum, "VideoInOptions", mOption);
        }
    }

    @Override
    public void OnSetNewDevConfigResult(int error)
    {
        // The write result hides the progress dialog shown by onConfigClick; only the error
        // -2147483623 produces a toast.
        hindProgressDialog();
        if (error != 0)
        {
            switch (error)
            {
            case -2147483623:
                showToast(ErrorHelper.getError(error, mActivity));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void OnQueryNewSystemInfoResult(int bResult, int seq, Object data)
    {
    }

    @Override
    public void OnQueryIOControlResult(int nResultCode, int nChannelID, Object ioinfo)
    {
    }

    private void onConfigClick(View view, int turnState)
    {
        // The request type is stored before the asynchronous read so the result callback knows
        // which change to apply. A window without a played stream returns the menu home instead.
        mConfigType = turnState;
        int index = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.isStreamPlayed(index))
        {
            showProgressDialog(R.string.common_msg_wait, false);
            DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int loginID = Integer.parseInt(dc.loginParam.deviceID);
            Device device = null;
            if(loginID >= 1000000)
            {
                DeviceDao mDeviceDao = DeviceDao.getInstance(getContext(), "default");
                DeviceEntity deviceEntity = mDeviceDao.getDeviceById(loginID - 1000000);
                if(deviceEntity != null)
                {
                    device = deviceEntity.toDevice();
                }
            }
            else
            {
                device = DeviceManager.instance().getDeviceByID(loginID);
            }
            CFG_VIDEO_IN_OPTIONS mOption = new CFG_VIDEO_IN_OPTIONS();
            ConfigManager.instance().setCallback(this);
            ConfigManager.instance().getNewDevConfigAsync(device, dc.channel, "VideoInOptions", mOption);
        }
        else
        {
            clearPreMenuIcon();
            showSecondHomePanel();
        }
    }

    private void onExitRotateMode()
    {
        // Hides both rotate panels and returns home, and is used on rotation so the panel of the
        // old orientation never stays open.
        if (mCurrentMenuView != null)
            mCurrentMenuView.setSelected(false);
        mRotateControlView.setVisibility(View.GONE);
        mRotateControlHorView.setVisibility(View.GONE);
        showSecondHomePanel();
    }

    private void onMirrorFlipClick(View view)
    {
        // Works only on a playing window; the portrait or landscape rotate panel opens to match
        // the orientation.
        if (!mPreviewManager.isZeroWindow() && mPreviewManager.isPlaying())
        {
            if (mCurrentMenuView == view)
            {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            else
            {
                clearSecondPanel(true);
                mCurrentMenuView = (ImageView) view;
                view.setSelected(true);
                if (mIsPortrait)
                    mRotateControlView.setVisibility(View.VISIBLE);
                else
                    mRotateControlHorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onChangePlayBtnState(boolean isPlaying)
    {
        // Keeps the start/stop buttons of both orientations in the same state.
        mHomeStart.setSelected(isPlaying);
        mMenuHorStart.setSelected(isPlaying);
    }

    private void onChangePlayBtnByStreamed()
    {
        // Only the button of the current orientation is updated from the manager's playing state.
        if (mIsPortrait)
            mHomeStart.setSelected(mPreviewManager.isPlaying());
        else
            mMenuHorStart.setSelected(mPreviewManager.isPlaying());
    }

    @Override
    public void onOpenDeviceList(int windowStatus)
    {
        openDeviceList("singleopen");
    }

    @Override
    public void onReflash(int windowStatus)
    {
        // The parameter is used as the window index to play again.
        mPlayWindow.playAsync(windowStatus);
    }

    @Override
    public void onClickHelp(int windowIndex)
    {
        // The cell's tag is "&&"-separated text; for a tag "cam&&12", 12 is passed as "code" to
        // the FAQ screen.
        CellWindow window = (CellWindow) mPlayWindow.getWindow(windowIndex);
        String outPut = (String) window.getTag();
        Log.i("info", "tag=" + outPut);
        // 标签最后一段为错误码
        String[] ss = outPut.split("&&");
        int errcode = Integer.parseInt(ss[ss.length-1]);
        Intent intent = new Intent(getActivity(), FaqActvivity.class);
        intent.putExtra("code", errcode);
        startActivity(intent);
    }
	 
	@Override
	public void onPlayerResult(final int index, final int playResult, int type) {
		// A playback player reports an index of 10000 or more, matching the offset at which
		// addBrotherCamera adds the playback camera. getRealIndex maps it back to the window.
		final int winIndex =  mPreviewManager.getRealIndex( index);
		LogHelper.d("LivePreviewFragment", "播放结果回调，index："+winIndex +"type="+type, null);		
		final int curIndex = mPlayWindow.getSelectedWindowIndex();
		
		// For type 1, a talk on that window stops, an instant playback returns to the live player
		// and the window's toolbar flashing stops, all on the UI thread.
		if(type == 1)
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 if(mTalkIndex == winIndex)
					 {
						 stopTalk(true);
					 }
					 //当前是即时回放，切换到预览
					 if(index >= 10000 && mPreviewManager.isPlayback()){
						//关闭回放
						 mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
						 mPlayWindow.switchPlayer(winIndex, false);
					 }
					  mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);	 
				}
			});
		}
		
		// Without a camera the result can only be shown as an error cell, sent as code 103 with
		// the result code.
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
		if(camera == null){
			postHandle(winIndex,ErrorHelper.getError(playResult,getActivity()),103,playResult);
			
			return;
		}

		int devId = Integer.valueOf(camera.loginParam.deviceID);
		Device tempDev = null;
		Channel tempChannel = null;
		if (devId >= 1000000) {
			DeviceDao mDeviceDao = DeviceDao.getInstance(getContext(), "default");
			DeviceEntity mDevice = mDeviceDao.getDeviceById(devId - 1000000);
			if (mDevice != null) {
				tempDev = mDevice.toDevice();
				ChannelDao mChannelDao = ChannelDao.getInstance(getContext(),
						"default");
				ChannelEntity mChannel = mChannelDao.getChannelBySNAndNum(camera.loginParam.deviceSequence,
						camera.channel);
				if (mChannel != null) {
					tempChannel = mChannel.toChannel();
				}
			}
		} else {
			tempChannel = mPreviewManager.cameraToChannel(camera);
			tempDev = DeviceManager.instance().getDeviceByID(devId);
		}
		
		
		
		// Without a stored device and channel the name cannot be built, so the cell reports that
		// the channel no longer exists.
		if(tempChannel == null || tempDev == null){
			postHandle(winIndex, getString(R.string.push_chn_not_exist),103,playResult);
			
			return;
		}
		
		//设置video中显示的设备名称
		String devName = tempDev.getDeviceName();
		String chnName = tempChannel.getName();
		final String textName = devName +"-"+ chnName;

		// Off-page results are still delivered as failures, so the cell is correct once its page
		// is shown: playback results use the bundle form with 1003 and live results use 103.
		if (!mPreviewManager.checkInCurrentPage(winIndex)) {
			if (index >= 10000) {
				
				postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()),textName,1003,playResult);
			}
			else 
			{
				postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()) + " - " + textName,103,playResult);
			}
			
			return;
		}
		
		if(index >= 10000)
		{//即时回放
			
			// If playback mode ended while this request was in flight and the window still holds
			// the playback camera, it switches back to the live player and plays again.
			if(!mPreviewManager.isPlayback())
			{//即时回放时有可能已经退出回放模式了，必须处理
				 mActivity.runOnUiThread(new Runnable() {
					    public void run() {
					    	 Camera emCamera = mPlayWindow.getCamera(winIndex);
					    	 if (emCamera != null && emCamera instanceof DirectPBCamera) {
					    		 mPlayWindow.switchPlayer(winIndex, true);
					    		 mPlayWindow.playAsync(winIndex);
					    	 }
					    }
				 });
			}
			else 
			{
			 if(playResult == 1)
				{//成功
				  // Success counts only for type 0. The cell is marked as playback, and audio
				  // opens if this is the focused window, before the success message is sent.
				  if(type == 0){
					 PreviewWinCell winCell = mPreviewManager.getPreviewWinCell(winIndex);
					 winCell.setPlayBack(true); 
					 if(curIndex == winIndex)
					 {
						 mPreviewManager.openAudio(winIndex);
					 }
					  LogHelper.d("playback", "即时回放成功", null);
					  postHandle(winIndex, textName,1002,playResult);
				  }
				}
			    else if(playResult == -2147483624 && !mIsSecPlaybackReq)
				{//切换码流播放
			    		// On this one result code the playback camera's stream type flips between
			    		// 1 and 2 and is re-added, and playback is tried once more;
			    		// mIsSecPlaybackReq blocks a second retry until the handler clears it.
			    		mIsSecPlaybackReq =true;
						DirectPBCamera broCamera = (DirectPBCamera)mPlayWindow.getCamera(winIndex);
						LogHelper.d("playback", "即时回放，切换码流", null);
						broCamera.setStreamType(broCamera.getStreamType()==1?2:1);
						mPlayWindow.switchPlayer(winIndex, false);
						mPlayWindow.addBrotherCamera(winIndex,10000,broCamera);
						mPlayWindow.switchPlayer(winIndex, false);
					    mActivity.runOnUiThread(new Runnable() {
					    public void run() {
					    	 mPlayWindow.playAsync(winIndex);
					     }
					 });
				}
			    else
			 	{
			    	postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()),textName,1003,playResult);
			    	
				}
			}
		 }
		 else
		 {//预览播放
			 // Live success sends the device-channel name with code 102 and opens audio when the
			 // window is focused; any other result is an error cell.
			 if(playResult == 1)
			 {//成功
				  if(type == 0){
					if(curIndex == winIndex)
					{
						mPreviewManager.openAudio(winIndex);
					}
					postHandle(winIndex, textName,102,playResult);
				}
			 }
			else
			{
				postHandle(winIndex,ErrorHelper.getError(playResult,getActivity()) + " - " + textName,103,playResult);
				
			}
		}
		
	}
	
	@Override
	public void onSnapResult(boolean result, int playResult) {
		// Failures show the code as a toast; success is silent because the manager plays the
		// capture sound.
		if(!result)
		{
			showToast(playResult);
		}
	}

	@Override
	public void onRecordResult(int index, boolean result, int build) {
		
		if(!result)
		{
			showToast(build);
		}

	}
	//移动窗口开始
	@Override
	public void onMoveWindowBegin(int nWinIndex) {
		// The delete bar appears across the top of the window while dragging, except in a window
		// mode or any push or alarm-box preview.
		if(!mIsCloudMode&&!mIsFishMode&&!mIsFocusMode
				&&!mIsPushEvent&&!mIsAlarmBoxPushEvent&&!mIsAlarmBox)
		{
			mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
		}
	}
	//移动窗口结束
	@Override
	public boolean onMoveWindowEnd(int nWinIndex,float fX, float fY) {
		LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:"+nWinIndex, null);
		// During finishing nothing is closed and the drop counts as handled.
		if(getActivity().isFinishing())
		{
			return true;
		}		
		// Dropping on the armed delete bar stops any talk on that window, closes it and saves the
		// layout. An instant playback in it returns to live, and any open panel closes. Returning
		// true marks the drop as a delete.
		if(mDeleteWindow != null && mDeleteWindow.getContentView().isSelected())
		{
			if(mTalkIndex == nWinIndex)
			{
				 stopTalk(true);
			}
			mPreviewManager.closeWindow(nWinIndex,"");
			mPreviewManager.saveAllPlayer(false);
			dismissPopWindow(mDeleteWindow);	
			
			if(mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == nWinIndex){
				mPreviewManager.stopPlaybackAndStartPreView(nWinIndex, false); 
			}
			if(mCurrentMenuView != null)
			{
			   clearPreMenuIcon();
			   showSecondHomePanel();
			}
			return true;
		}
        dismissPopWindow(mDeleteWindow);
		return false;
	}
	//正在移动窗口
	@Override
	public void onMovingWindow(int nWinIndex, float fX, float fY) {
		if(mDeleteWindow.isShowing())
		{
			int[] location = new int[2]; 
			mPlayWindow.getLocationOnScreen(location); 
			// The bar arms while the finger is within the bar's height below the window's top: a
			// top at 200 and a 120-pixel bar arm it for y ≤ 320.
			if(fY <= location[1]+ mDeleteWindow.getContentView().getHeight())
			{
				mDeleteWindow.getContentView().setSelected(true);
			}
			else
			{
				mDeleteWindow.getContentView().setSelected(false);			
			}
		}
	}
	//窗口被选中
	@Override
	public void onWindowSelected(int nWinIndex) {
		LogHelper.d("LivePreviewFragment", "onWindowSelected:"+nWinIndex, null);
	}
	
	//焦点由 oldWinIndex 改变到newWinIndex
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		 // The play button follows the manager's state for the newly focused window.
		 if(mPreviewManager.isPlaying())
		 {
			 onChangePlayBtnState(true);
		 }
		 else
		 {
			 onChangePlayBtnState(false);
		 }
		LogHelper.d("LivePreviewFragment", 
				"onSelectWinIndexChange:newWinIndex:"+newWinIndex +",oldWinIndex:"+oldWinIndex, null);

		mCurrentIndex = newWinIndex;
		
		// A callback flagged by a programmatic maximize or restore is skipped once. The same index
		// without the flag means the user toggled its size, so the landscape menu toggles. A real
		// switch updates the menu for playback, closes panels and moves audio to the new window.
		if(mIsBecomeMaxOrMin)
		{
			mIsBecomeMaxOrMin=false;
		}
		else if(newWinIndex == oldWinIndex)
		{//最大最小化切换 标题处理
		   showOrHideHorMenu();
		}
		else
		{
			//横屏处理
			if(!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE)
			{//切换中先隐藏
				resetHideHorMenu();
			}
	       //功能菜单切换
		   changleMenuState(mPreviewManager.isPlayback(),newWinIndex);
			if(mCurrentMenuView != null)
			{
			   clearPreMenuIcon();
			   showSecondHomePanel();
			}
			 mPreviewManager.openAudio(newWinIndex);
		}
	}	
	
	@Override
	public void onAudioChange(boolean open)
	{
		 // Portrait swaps the image and landscape uses the selected state to show whether audio is
		 // on.
		 if(open)
		 {
			  mMenuSound.setImageResource(R.drawable.menu_first_soundon);
			  mMenuHorSound.setSelected(true);
		 }
		 else
		 {
			  mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
			  mMenuHorSound.setSelected(false);
		 }
	}
	
	@Override
	public void onQueryReordFaild(int index, int error)
	{

	}

	@Override
	public void onPlayStatusChanged(int nWinIndex, int type) {

	}

	@Override
	public void onPlaySpeedChanged(int nWinIndex, float fSpeed) {

	}

	@Override
	public void onClearTimeBar(int nWinIndex) {

	}


	@Override
	public void onPlayerTime(int nWinIndex, Time time) {

	}

	@Override
	public void onPageChange(int newPage, int oldPage,int trigFlag) {
		 LogHelper.d("changepage","onpaggeChange： newPage："+newPage +" ,  oldPage:"+ oldPage,null);
		 // The new page's cells are redrawn from their player state. Record bars are hidden on a
		 // user page swipe but kept when a double-click resize caused the change.
		 initWindowComponent(mPlayWindow.getPageCellNumber(),newPage);
		 setPageTips();
		 if(mOnWindowDBClick)
		 {
			 mOnWindowDBClick = false;
		 }
		 else
		 {
		     mPlayWindow.hideAllRecordbar();
		 }
	}


	@Override
	public void onStreamPlayed(int nWinIndex) {
		 final int  currentIndex = nWinIndex;
		 // The play button is updated on the UI thread only when the playing window is the focused
		 // one.
		 getActivity().runOnUiThread(new Runnable() {
			 public void run() {
				 int tempIndex = mPlayWindow.getSelectedWindowIndex();
				 if(currentIndex == tempIndex)
				 {
					 onChangePlayBtnState(true);
				 }
			 }
		 });
			 
			
		int index =  mPreviewManager.getRealIndex(nWinIndex);
		
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        if(camera != null)
        {
        	int devId = Integer.valueOf(camera.loginParam.deviceID);
        	
    		Device tempDev = null;
    		Channel tempChannel = null;
    		
    		if (devId >= 1000000) {
				DeviceDao mDeviceDao = DeviceDao
						.getInstance(getContext(), "default");
				DeviceEntity mDevice = mDeviceDao.getDeviceById(devId
						- 1000000);
				if (mDevice != null) {
					tempDev = mDevice.toDevice();
					ChannelDao mChannelDao = ChannelDao.getInstance(getContext(),
							"default");
					ChannelEntity mChannel = mChannelDao.getChannelBySNAndNum(
							camera.loginParam.deviceSequence, camera.channel);
					if (mChannel != null) {
						tempChannel = mChannel.toChannel();
					}
				}
			} else {
				tempChannel = mPreviewManager.cameraToChannel(camera);
				tempDev = DeviceManager.instance().getDeviceByID(devId);
			}
    		
    		
            // Names are resolved as in onPlayerResult; a missing device or channel turns the cell
            // into the not-exist error rather than a success.
            if(tempChannel == null || tempDev == null){
    			postHandle(index, getString(R.string.push_chn_not_exist),103);
    			return;
    		}

			//设置video中显示的设备名称
			String devName = tempDev.getDeviceName();
			String chnName = tempChannel.getName();
			String textName = devName +"-"+ chnName;

            postHandle(index, textName,1001);
        }
	}

	@Override
	public void onRecordStop(int nWinIndex, int emError) {
		// The message depends on the error: 0 is a normal finish, and any other value shows the
		// storage-full text.
		int index =  mPreviewManager.getRealIndex(nWinIndex);

		String msg = getString(R.string.pb_record_finish);
		
		if(emError == 0){
			msg = getString(R.string.pb_record_finish);
		}
		else
		{
			msg = getString(R.string.common_msg_sdcard_full);
		}
		
		postHandle(index,msg,106);
		
	}
	
	@Override
	public void onStreamStartRequest(int nWinIndex) {
		LogHelper.d("LivePreviewFragment", "onStreamStartRequest:"+nWinIndex, null);
		// The cell shows the progress icon while the stream is being requested.
		mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS,nWinIndex,null);		
	}
	
	@Override
	public void onChangeMenuState(final boolean isPlayBack,final int winIndex)
	{
		 // Applied on the UI thread because the manager may call from a worker thread; it also
		 // hides the progress dialog from the playback request.
		 mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	changleMenuState(isPlayBack,winIndex);
		    	hindProgressDialog();
		     }
		 });
	}
	
	
	@Override
	public void onSlippingBegin(IWindowListener.Direction em) {
		// The window is told about the swipe so it can show direction feedback, then movement
		// starts; onSlippingEnd sends the matching stop.
		int winIndex = mPlayWindow.getSelectedWindowIndex();
		mPlayWindow.notifyPTZEvent(winIndex, em);
		controlPTZ(em, false);
	}
	
	@Override
	public void onSlippingEnd(IWindowListener.Direction em) {
		controlPTZ(em,true);
	}

	@Override
	public void onPTZZoomBegin(int index) {
		
	}

	@Override
	public void onPTZZoomEnd(int index,IWindowListener.ZoomType zoomType) {
		if(zoomType == IWindowListener.ZoomType.ZOOM_IN)
		{//magnify
			// The zoom-in and zoom-out commands use codes 4 and 5 with mPTZStep, 5 by default, as
			// the byte parameter, as the PTZ panel's plus and minus do.
			mPreviewManager.onPTZControl(index,4,(byte)0,(byte)mPTZStep);
		}
		else if(zoomType ==  IWindowListener.ZoomType.ZOOM_OUT)
		{//shorten
			mPreviewManager.onPTZControl(index,5,(byte)0,(byte)mPTZStep);
		}
	}
	
	@Override
	public void onCloseAll() {
		// Recording stops on every possible window index, 0 to 15, before talk, menus and modes
		// are reset.
		for(int i = 0 ; i < 16 ; i++)
	    {
	    	mPreviewManager.stopRecord(i,2);
	    }
		
		onChangePlayBtnState(false);
		stopTalk(true);
		resetCurrentMenuView();
		
	    exitCloudMode(true);
	    exitFishEyeMode(true);
	    
	    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
	    mMenuHorTalk.setSelected(false);
		mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
		
		mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
		setPageTips();
		
	}

	@Override
	public void onChangeSplit(final int split) {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(split == 1){
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(0);
					
				}
				else{
					setSplitMode(split);
				}
				
			}
		});
	}
	
	@Override
	public void onOpenEvent() {
		// The memory switch shows its close-all image once windows are opened, and the new layout
		// is saved.
		mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_closeall_n);
		mPreviewManager.saveAllPlayer(false);
		setPageTips();
	}
	
	@Override
	public boolean onWindowDBClick(final int nWinIndex, int nType) {
		LogHelper.d("LivePreviewFragment", "onWindowDBClick:"+nWinIndex+",type:"+nType, null);

        // A zoomed-in window is reset to normal scale and the double-click is consumed. Otherwise
        // the window resizes, and a single-window toggle first leaves any PTZ, fish-eye or focus
        // mode.
        mIsBecomeMaxOrMin = true;
        if(mPlayWindow.getScale(nWinIndex) > 1)
        {

        	mPlayWindow.setIdentity(nWinIndex);
        	mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        	return true;
        }
        else {
        	if(nType == 1)
        	{//本地大小切换，点击当前窗口，如果有组合功能，消除
        		if(mIsCloudMode ||mIsFishMode ||mIsFocusMode)
        		{
        			clearSecondPanel(false);
        			showSecondHomePanel();
        		}
        	}
            setPageTips();
            mOnWindowDBClick = true;
        	return false;
        }
	}

	
	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage,int nPrePageCellNumber) {
		// Each layout change saves the players so the next start can reopen the same arrangement.
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}


	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}


	@Override
	public void onSwapCell(int nMoveWinIndex, int nDesWinIndex) {
		LogHelper.d("LivePreviewFragment", "moveWinIndex:"+nMoveWinIndex+",desWinIndex:"+nDesWinIndex, null);
		mPreviewManager.saveAllPlayer(true);
	}
	

	@Override
	public boolean onWindowLongPressBegin(final int winIndex,IWindowListener.Direction em) {
		// Reports true while a window mode or a push preview is active and false otherwise;
		// onMoveWindowBegin uses the same mode test before offering the delete bar.
		return mIsCloudMode ||mIsFishMode ||mIsFocusMode || mIsPushEvent || mIsAlarmBoxPushEvent;
	}

	@Override
	public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
		// Split changes redraw the cells of the current page and the page indicator.
		initWindowComponent(nCurCellNumber,nCurPage);
		setPageTips();
	}

	@Override
	public void onDisConnect(final String ip,final int port,final int loginHandle) {
		
		LogHelper.d("LivePreviewFragment", "回调到界面层：设备已掉线："+ip, null);
		// On the UI thread, open panels and popups close, a talk on the dropped login handle
		// stops, and the manager and login module release that device.
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
			      if(mCurrentMenuView != null)
			      {
					   clearPreMenuIcon();
					   showSecondHomePanel();
				   }
			      dismissAllPop();
				  if(mIsTalking && mTalkDeviceId == loginHandle)
				  {
					  stopTalk(true);
				  }
				  mPreviewManager.disconnect(loginHandle,mActivity);
				  LoginModule.instance().logOut(loginHandle);
		     }
		 });
		
	}
	
	@Override
	public void onError(int index, Bundle bundle) {
		postHandle(index, bundle);
	}
	
	@Override
	public void onAutoTalkStop(final long index) {
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if(mIsTalking)
	            {
		            showProgressDialog(R.string.common_msg_wait,false);
					stopTalk(false);
				    
	            }
		     }
		 });
		
	}

	@Override
	public void onAutoTalkFalid(long arg0) {
		        
		        // After a failure the talk is stopped and the failure toast shown after one
		        // second.
		        mHandler.postDelayed(new Runnable() 
		        { 
		            public void run() 
		            {
		    	        stopTalk(false);	
		    	        showToast(R.string.preview_talk_failed);			 
		            } 
		         }, 1000); 
	}
	
	@Override
	public void onStartTalkResult(int succeed,int index,int loginHandle,TalkOutParam talkOutParam) {
		 // Results are applied only while visible. Index -1 is a device talk, which stops any
		 // channel flashing. A channel talk marks its cell and flashes toolbar button 1. On
		 // failure, code -3 uses the general error text and other codes the talk error text.
		 if(isVisible())
		 {			 
		     LogHelper.d("door", "onStartTalkResult:" + succeed, null);
		    hindProgressDialog();
		    if (succeed == 0) { // 成功
			    mIsTalking = true;
			    mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
			    mMenuHorTalk.setSelected(true);
				
			    if(index == -1)
				{//设备
				   if(mTalkIndex !=-1)
				   {
					   mPlayWindow.stopToolbarBtnFlash(mTalkIndex,1,IWindowComponent.FlashMode.Normal);
				   }
				}
				else
				{//通道
					 PreviewWinCell winCell = mPreviewManager.getPreviewWinCell(index);
					 if(winCell != null){
						 winCell.setTalking(true);
						 mPlayWindow.startToolbarBtnFlash(index,1,IWindowComponent.FlashMode.Normal);
					 }
				}
			    mTalkIndex = index;
			    mTalkDeviceId = loginHandle;
			} 
			else 
			{
			    mIsTalking = false;
			    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			    mMenuHorTalk.setSelected(false);
			    if(mTalkIndex != -1)
			  	{
			    	mPlayWindow.stopToolbarBtnFlash(mTalkIndex,1, IWindowComponent.FlashMode.Normal);
			  	}
			    if(succeed==-3){
			    	showToast(ErrorHelper.getError(talkOutParam.errorCode, mActivity));
			    }else{
			    	showToast(ErrorHelper.getTalkError(talkOutParam.errorCode,mActivity));
			    }
				mTalkIndex = -1;
				mTalkDeviceId = -1;
			}
	     }
	}


    @Override
    public void onGetColorConfig(int resultCode) {
        // Both color results hide the dialog. The code -2147483623 shows its own text; other
        // failures show fixed read or write errors.
        hindProgressDialog();
        if (resultCode == -2147483623) {
        	showToast(ErrorHelper.getError(resultCode,mActivity));
        } else if (resultCode != 0) {
        	showToast(ErrorHelper.getError(20003,mActivity));
        }
    }

    @Override
    public void onSetColorConfig(int resultCode) {
        hindProgressDialog();
        if (resultCode == -2147483623) {
        	showToast(ErrorHelper.getError(resultCode,mActivity));
        } else if (resultCode != 0) {
        	showToast(ErrorHelper.getError(20004,mActivity));
        }
    }

    @Override
    public void onExit() {
        LogHelper.d("LivePreviewFragment", "返回键退出程序回调：实时监视界面", null);
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
    }

    @Override
    public void onStopTalkResult(int result) {
    	// Results arriving while hidden are ignored. On success talk state and flashing are
    	// cleared, and audio is switched back on when onAudioClick asked for it.
    	if (!isVisible()){
            return;
        }
    	LogHelper.d("door", "onStopTalkResult:" + result, null);
        hindProgressDialog();
        if (result == 0) {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            if (mTalkIndex != -1) {
	            PreviewWinCell cell = mPreviewManager.getPreviewWinCell(mTalkIndex);
	            if (cell != null) {
	            	cell.setTalking(false);
	            	mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
	            }
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;
            if (mIsOpenAudio) {
            	mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
            	mIsOpenAudio = false;
            }
        }  
    }

    @Override
    public void invoke(long callStateHandle, NET_VTP_CALL_STATE_INFO stateInfo) {
        LogHelper.d("door", "VTO主动挂断,emCallState:" + stateInfo.emCallState, null);
        // Only call states 1 and 7 end the talk; the work moves to the UI thread because the
        // callback comes from the SDK.
        if (stateInfo.emCallState == 1
                || stateInfo.emCallState == 7) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                	showProgressDialog(R.string.common_msg_wait, false);
                    stopTalk(false);
                }
            });
        }
    }

    /**
     * Opens the encoding settings popup for HD (2) or SD (3) on the selected window's device and
     * channel. The view is filled by getEncodeInfo, and dismissing drops its callback so late
     * results are ignored.
     */
    class GetStreamCnfigListener implements View.OnClickListener {
        private int subType;

        public GetStreamCnfigListener(int type) {
            subType = type;
        }

        @Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }

            View mView = mStreamSettingView.getContentView();
            DirectBaseCamera mSelCamera =(DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            int deviceID = Integer.valueOf(mSelCamera.getLoginParam().deviceID);
            int channelNo = mSelCamera.getChannel();
            Device mDevice = null;
            if (deviceID >= 1000000) {
                DeviceDao mCameraDao = DeviceDao.getInstance(getContext(), "default");
                DeviceEntity device = mCameraDao.getDeviceById(deviceID - 1000000);
                if (device != null)
                    mDevice = device.toDevice();
            } else {
                mDevice = DeviceManager.instance().getDeviceByID(deviceID);
            }
            if (mDevice != null && channelNo >= 0) {
                final FreamSettingView mFreamSettingView = new FreamSettingView(mActivity, mDevice, channelNo, subType, mView);
                mFreamSettingView.setCallback(new FreamSettingView.FrameSettingCallback() {

                    @Override
                    public void onSetConfigResult(int result) {
                        if (result == 0) {
                            showToast(R.string.common_msg_save_cfg_success);
                        } else if (result == -2147483623) {
                            showToast(R.string.common_msg_no_permission);
                        } else {
                            showToast(R.string.common_msg_save_cfg_failed);
                        }
                    }

                    @Override
                    public void onGetConfigResult(int result) {
                        if (result == -2147483623) {
                            showToast(R.string.common_msg_no_permission);
                        } else {
                            showToast(R.string.common_msg_get_cfg_failed);
                        }

                    }

                });
                mFreamSettingView.getEncodeInfo();
                if (subType == 2) {
                }
                mStreamSettingView.showAtLocation(mPlayWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mFreamSettingView.setCallback(null);
                    }
                });
            }

        }

    }

    /**
     * Changes the selected window to HD (2) or SD (3). While recording, a confirm dialog first
     * stops the recording, because changing the stream restarts the player.
     */
    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subType) {
            this.subType = subType;
        }

        @Override
        public void onClick(final View v) {
            final int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPreviewManager.isPlaying()) {
                return;
            }
            if (mPreviewManager.isRecording()) {
                DirectBaseCamera mCamera =(DirectBaseCamera) mPlayWindow.getCamera(index);
                if (mCamera == null || mCamera.getStreamType() == subType)
                    return;
                CmobDialog hintDialog = new CmobDialog(mActivity, new CmobDialog.OnOkClickListener() {

                    @Override
                    public void OnOkClicked() {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mPreviewManager.stopRecord(index, 2);
                                changeStreamType(index, subType, v);
                            }
                        });
                    }

                    @Override
                    public void OnCancelClicked() {

                    }
                });
                hintDialog.show();
                hintDialog.setContent(R.string.preview_recoding);
                hintDialog.setTitle(R.string.common_msg_title);
                hintDialog.setDialogWithTwoBtn();
                hintDialog.setTitleIconVisible(false);
            } else {
                changeStreamType(index, subType, v);
            }

        }

    }

    /* 云台控制 */
    private class ShowCloudControlListener implements View.OnClickListener {
        private View cloudContralView;
        private ImageView plus, minus;
        private RelativeLayout.LayoutParams params;
        private int upType, downType;
        private int upResource, downResource;

        public ShowCloudControlListener(View view, int type) {
            cloudContralView = view;
            plus = (ImageView) cloudContralView.findViewById(R.id.child_plus);
            minus = (ImageView) cloudContralView.findViewById(R.id.child_minus);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            cloudContralView.bringToFront();

            switch (type) {
                case PTZ_ZOOM:
                    upType = 4;
                    downType = 5;
                    upResource = R.drawable.ptz_enlarge_big;
                    downResource = R.drawable.ptz_enlarge_narrow;
                    break;
                case PTZ_FOCUS:
                    upType = 6;
                    downType = 7;
                    upResource = R.drawable.ptz_focus_big;
                    downResource = R.drawable.ptz_focus_narrow;
                    break;
                case PTZ_APERTURE:
                    upType = 8;
                    downType = 9;
                    upResource = R.drawable.ptz_aperture_big;
                    downResource = R.drawable.ptz_aperture_narrow;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (!(boolean) cloudContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                if (mIsPortrait) {
                    int bottom = padding + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
                } else {
                    int bottom = padding + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
                }
                ((RelativeLayout) mPlayWindow.getParent()).addView(cloudContralView, params);
                cloudContralView.setTag(true);
            }
            plus.setOnTouchListener(new CloudClickListener(upType));
            plus.setBackgroundResource(upResource);
            minus.setOnTouchListener(new CloudClickListener(downType));
            minus.setBackgroundResource(downResource);
        }

    }

    /**
     * Pressing sends the command with the PTZ step, and release, cancel or outside sends the same
     * command with stop set. Returning false leaves the touch for the view's own handling.
     */
    private class CloudClickListener implements View.OnTouchListener {
        private Thread mPTZThread;

        private int mCommand;

        public CloudClickListener(int command) {
            mCommand = command;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int index = mPlayWindow.getSelectedWindowIndex();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    LogHelper.d("cloud", "ACTION_DOWN", null);
                    mPreviewManager.onPTZControl(index, mCommand, (byte) 0, (byte) mPTZStep, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogHelper.d("cloud", "ACTION_MOVE", null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    LogHelper.d("cloud", "ACTION_UP", null);
                    mPreviewManager.onPTZControl(index, mCommand, (byte) 0, (byte) mPTZStep, true);
                    break;
            }
            return false;
        }
    }

	/**
	 * Portrait network-adapt buttons; same worker-thread call and NETADAPT_SETTING result as the
	 * popup, sent only when the selected window's stream is playing.
	 */
	class NetAdaptClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (!mPlayWindow.isStreamPlayed(index)) {
				return;
			}

			switch (v.getId()) {
			case R.id.livepreview_normal_btn:
				showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
				new Thread(new Runnable() {
					public void run() {
						long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
								mPlayWindow.getSelectedWindowIndex(), 0xFF, 0, 3000, 0L);
						Message msg = mHandler.obtainMessage();
						msg.what = 1004;
						msg.obj = ret;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case R.id.livepreview_smooth_btn:
				showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
				new Thread(new Runnable() {
					public void run() {
						long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
								mPlayWindow.getSelectedWindowIndex(), 0xFF, 1, 3000, 0L);
						Message msg = mHandler.obtainMessage();
						msg.what = 1004;
						msg.obj = ret;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			case R.id.livepreview_time_btn:
				showProgressDialog(getActivity().getResources().getString(R.string.preview_netadapt_setting), false);
				new Thread(new Runnable() {
					public void run() {
						long ret = mPlayWindow.getPlayerComponent().setRealPlayPolicy(
								mPlayWindow.getSelectedWindowIndex(), 0xFF, 2, 3000, 0L);
						Message msg = mHandler.obtainMessage();
						msg.what = 1004;
						msg.obj = ret;
						mHandler.sendMessage(msg);
					}
				}).start();
				break;
			}
		}
	}

    /**
     * Binds the color overlay's plus and minus to one color value and shows the overlay, which is
     * attached once.
     */
    private class ShowColorControlListener implements View.OnClickListener {
        private View colorContralView;
        private ImageView child_plus, child_minus;
        private RelativeLayout.LayoutParams params;
        private int upResource, downResource;
        private int controlType =0;

        public ShowColorControlListener(View view, int type) {
            colorContralView = view;
            this.controlType=type;
            child_plus = (ImageView) colorContralView.findViewById(R.id.child_plus);
            child_minus = (ImageView) colorContralView.findViewById(R.id.child_minus);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            colorContralView.bringToFront();

            switch (type) {
                case COLOR_BRIGHTNESS:
                    upResource = R.drawable.contrast_brightness_big;
                    downResource = R.drawable.contrast_brightness_reduce;
                    break;
                case COLOR_CONTRAST:
                    upResource = R.drawable.contrast_contrast_big;
                    downResource = R.drawable.contrast_contrast_reduce;
                    break;
                case COLOR_CHROMA:
                    upResource = R.drawable.contrast_chroma_big;
                    downResource = R.drawable.contrast_chroma_reduce;
                    break;
                case COLOR_SATURATION:
                    upResource = R.drawable.contrast_saturation_big;
                    downResource = R.drawable.contrast_saturation_reduce;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (!(boolean) colorContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                if (mIsPortrait) {
                    int bottom = padding + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
                } else {
                    int bottom = padding + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
                }
                ((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView, params);
                colorContralView.setTag(true);
            }
            colorContralView.setVisibility(View.VISIBLE);
            child_plus.setOnClickListener(new ColorClickListener(controlType, true));
            child_plus.setBackgroundResource(upResource);
            child_minus.setOnClickListener(new ColorClickListener(controlType, false));
            child_minus.setBackgroundResource(downResource);
        }

    }


    /**
     * Steps the chosen value of the window's cached color by 10 and writes the whole color back.
     * Reset asks the module to reset and skips the write; onSetColorConfig hides the dialog.
     */
    private class ColorClickListener implements View.OnClickListener {
        int controlType;
        boolean add;

        public ColorClickListener(int controlType, boolean isAdd) {
            this.controlType = controlType;
            add = isAdd;
        }

        @Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();
            if (mColors[index] == null || !mPlayWindow.isStreamPlayed(index)) {
                return;
            }
            showProgressDialog(R.string.common_msg_wait, false);
            AV_CFG_VideoColor videoColor = mColors[index].getVideoColor();
            switch (controlType) {
                case COLOR_BRIGHTNESS:
                    videoColor.nBrightness = getProgress(videoColor.nBrightness, add);
                    break;
                case COLOR_CONTRAST:
                    videoColor.nContrast = getProgress(videoColor.nContrast, add);
                    break;
                case COLOR_CHROMA:
                    videoColor.nHue = getProgress(videoColor.nHue, add);
                    break;
                case COLOR_SATURATION:
                    videoColor.nSaturation = getProgress(videoColor.nSaturation, add);
                    break;
                case COLOR_RESET:
                    mColors[index].resert();
                    return;
            }
            mColors[index].setColorConfig();

        }

    }

    @Override
    public void onPlayGroup(Group group) { //播放组
        if (group.getChannelIds().size() > 0) {
            if (mIsTalking) {
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(true); 
            }
            if (mCurrentMenuView != null) {
            	clearSecondPanel(true);
                showSecondHomePanel();
            }
            mPreviewManager.playChannels(group.getChannelIds());
        }
    }


    @Override
    public void handleMessage(Message msg) {
    }}
