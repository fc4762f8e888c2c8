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

/**
 * Live preview screen: hosts the multi-window play area and its menus, and receives stream,
 * playback, color, talk and config callbacks. Stream results reach the UI through mHandler.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public class LivePreviewFragment extends BaseFragment 
implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack,
		CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack,
		ConfigManager.ConfigCallback
{
	public static final String TAG = "LivePreviewFragment";
	public final static int DEFAULT_WIN_COUNT = 4;
    private static final int COLOR_BRIGHTNESS = 4;
    private static final int COLOR_CONTRAST = 5;
    private static final int COLOR_CHROMA = 6;
    private static final int COLOR_SATURATION = 7;
    private static final int COLOR_RESET = 8;
    private static final int FLIP_SET = 10;
    private static final int MIRROR_SET = 9;
    private static final int BASECOUNT = 1000;
	private static final int STREAM_PLAYED = 1001;
	private static final int PLAYBACK_SUCCUSS = 1002;
	private static final int PLAYBACK_FAIL = 1003;
	private static final String IS_FIRST_PTZ_GUESTURE1 = "first_ptz_guesture1";
	private static final String IS_FIRST_PTZ_GUESTURE2 = "first_ptz_guesture2";
	private static final String IS_FIRST_PTZ_GUESTURE3 = "first_ptz_guesture3";
    /**
     * Set in onCreate, so it refers to the most recently created fragment.
     */
    public static LivePreviewFragment instance = null;

	private static final int CLOCKWISE = 12;
	private static final int ANTICLOCKWISE = 13;
	private static final int INFRARED = 11;
	private static final int PTZ_ZOOM = 1;
	private static final int PTZ_FOCUS = 2;
	private static final int PTZ_APERTURE = 3;
	private static final int ROTATE_180 = 14;
	private static final int ROTATE_RESET = 15;
	private static final int NETADAPT_SETTING = 1004;
	private Animation mShowHorMenuAnimation, mHideHorMenuAnimation;

	private Thread mHideMenuThread;
	private boolean mbHideHorMenu = false;
	private RelativeLayout mPlayWindowParent;
	private RelativeLayout mTitleLayout;
	private ImageView mRightButton;
	private LivePreviewManager mPreviewManager;
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Static, so the split count is shared by every instance of this fragment.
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
	private View mContralView;
	private FlashPopWindow mFlashPopWindow;
	private AlarmPopWindow mAlarmPopwindow;
	
	
	private View mColorControlView;
	private ImageView mColorBri, mColorCon, mColorHue, mColorSat;
	private View mRotateControlView;
	private View mRotateControlHorView;
	private int mControlViewWidrh;
	private int mConfigType;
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

	private enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	private FavoriteListAdapter mFavAdapter;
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
	 * Fixed at 256 entries; any index used on it must stay in 0..255.
	 */
	private Color_module[] mColors = new Color_module[256];

	
	private String mPushMsg = null;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsAlarmBox = false;

	private boolean mIsPortrait = true;
	private boolean mIsSecPlaybackReq = false;

	private boolean mIsTalking = false;
	private boolean mIsOpenDialog = false;
	private boolean mIsOpenAudio = false;
	private Activity mActivity;
	private PlayWindow mPlayWindow;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is not visible are dropped, not queued, so a
			// window can keep its old state until it is replayed.
			if (!isVisible())
				return;
			switch (msg.what) {
			case STREAM_PLAYED:
				int streamPlayedNum = msg.arg1;
				String strStremPlayedMsg = (String) msg.obj;
				// Only results for windows on the current page are applied, because a result from
				// an earlier page's stream must not touch a window that now shows another channel.
				if (mPreviewManager.checkInCurrentPage(streamPlayedNum)) {
					mPreviewManager.playSuccess(streamPlayedNum, strStremPlayedMsg);
				}
				break;
			case PLAYBACK_SUCCUSS:
				hindProgressDialog();
				int playingStreamNum = msg.arg1;
				String strPlayingStreamMsg = (String) msg.obj;
				// The e-zoom, playback index and menu are updated before playSuccess, so the
				// window's icon state matches a menu that is already in playback mode. Clearing
				// mIsSecPlaybackReq lets another playback request start.
				if (mPreviewManager.checkInCurrentPage(playingStreamNum)) {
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
				// The failure details come in the Bundle under "num", "error", "textName" and
				// "code", not in arg1 or obj.
				int playingFailedNum = bfailed.getInt("num");
				String strErrInfoBack = bfailed.getString("error");
				String strFailedBackName = bfailed.getString("textName");
				int icode = bfailed.getInt("code");
				String strFailedMsg = strErrInfoBack + " - "
						+ strFailedBackName;
				if (mPreviewManager.checkInCurrentPage(playingFailedNum)) {
					mPreviewManager.playFaild(playingFailedNum, strFailedMsg, icode);
					// The help overlay is shown only in 1- or 4-window splits.
					if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
						mPlayWindow.getWindow(playingFailedNum).showHelpBack();
					}
					showToast(strErrInfoBack);
					mIsSecPlaybackReq = false;
					// A failed playback falls back to live preview on the same window, so the
					// window is not left empty.
					mPreviewManager.stopPlaybackAndStartPreView(playingFailedNum, true);
					LogHelper.d("playback", "即时回放失败，跳转到监视----" + strFailedMsg, null);
				}
				break;
			case NETADAPT_SETTING:
				hindProgressDialog();
				// obj must be a non-null Long, since it is unboxed for the compare. Zero means
				// success and any other value means failure.
				Long flag = (Long)msg.obj;
				if(flag == 0){
					showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_succeed));
				}else{
					showToast(getActivity().getResources().getString(R.string.preview_netadapt_setting_failed));
				}
				break;
			// no permission for the channel
			case -2147483269:
				// Unlike most other cases, this is not gated by checkInCurrentPage. The window is
				// stopped before it is marked failed with the same code.
				Bundle bundle1 = msg.getData();
				int iNoPrivNum = bundle1.getInt("num");
				String strNoPrivMsg = bundle1.getString("textName");
				String strMsg = getString(R.string.common_msg_no_permission)+ " - " + strNoPrivMsg;
				mPreviewManager.stopWindow(iNoPrivNum, strMsg);
				mPreviewManager.playFaild(iNoPrivNum, strMsg, -2147483269);
				if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
					mPlayWindow.getWindow(iNoPrivNum).showHelpBack();
				}
				break;
			case 102:
				int iStreamNameNum = msg.arg1;
				String strStremNameMsg = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(iStreamNameNum)) {
					// E-zoom is enabled first and then swapped for PTZ in cloud mode, so a stream
					// that starts while cloud mode is on gets PTZ gestures instead of zoom.
					mPlayWindow.enableEZoom(iStreamNameNum);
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
			case 103:
				int iConnFailedNum = msg.arg1;
				String strConnFailedMsg = (String) msg.obj;
				if (mPreviewManager.checkInCurrentPage(iConnFailedNum)) {
					mPreviewManager.playFaild(iConnFailedNum, strConnFailedMsg,msg.arg2);
					if (mPlayWindow.getSplitNumber() == 1|| mPlayWindow.getSplitNumber() == 4) {
						mPlayWindow.getWindow(iConnFailedNum).showHelpBack();
					}
				}
				break;
			case 105:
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
			case 106:
				int iSoundStream = msg.arg1;
				String strSoundMsg = (String) msg.obj;
				// Stops the flashing of that window's toolbar button and shows the message.
				mPlayWindow.stopToolbarBtnFlash(iSoundStream, 2, IWindowComponent.FlashMode.Normal);
				showToast(strSoundMsg);
				break;
			case 107:
				Bundle bConnBack = msg.getData();
				int connNum = bConnBack.getInt("num");
				int conCode = bConnBack.getInt("code");
				String strName = bConnBack.getString("textName");
				// This case also applies without a current-page check.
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
	private boolean mIsFirst = true;
	private boolean mIsDestroy = false;
	private PopupWindow mPTZView;
	private int mCurrentIndex = 0;
	private int mCaptureMode = 0;
	private int mPTZStep = 5;
	private int mPrePlaybackTime = 30;
	private int mTalkIndex = -1;
	private int mTalkDeviceId = -1;
	private int mShowSecond = 0;
	private int mScrollRightEdg = 0;
	private boolean mIsVTOPushEvent = false;
	private String mTarget = null;
	private String mCallID = null;
	private boolean mOnWindowDBClick = false;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initData();
		doPlayEvent();
		// The requested orientation follows the system auto-rotate setting, where 1 means rotation
		// is enabled and a missing value counts as off.
		int isAutoRotate=Settings.System.getInt(getActivity().getContentResolver(),
		  android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		super.setRequestedOrientation((isAutoRotate == 1)?true:false);
	}

	@Override
	public void onResume() {
		LogHelper.d(TAG, this.toString()+":onResume", null);
		super.onResume();
		mPreviewManager.setShowDevList(false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		super.setUserVisibleHint(isVisibleToUser);
		// Read again on every visibility change, because the user can toggle auto-rotate while
		// this page is hidden.
		int isAutoRotate=Settings.System.getInt(getActivity().getContentResolver(),
		  android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		super.setRequestedOrientation((isAutoRotate == 1)?true:false);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset on each view creation so that this screen always starts outside door mode.
		PlayWindow.isDoorMode = false;
		
		LogHelper.d(TAG, this.toString()+":onCreateView", null);
		mRootView = inflater.inflate(com.mm.android.direct.g_CMOB_XU.R.layout.preview32, container, false);
		initViewElement(mRootView);
		// Push and alarm-box launches get the restricted push menu, and this must run after
		// initViewElement has created the menu views.
		if (mIsPushEvent||mIsAlarmBoxPushEvent||mIsAlarmBox) {
			enableMenuByMode(MenuMode.PUSH_WINDOW);
		}
		// Both modules hold a single callback, so the last fragment to create its view receives
		// their events.
		ColorModule.instance().setCallback(this);
		TalkModule.instance().setCallback(this);
		Display d = mActivity.getWindowManager().getDefaultDisplay();
		int iWidth = d.getWidth();
		int iHeight = d.getHeight();
		// A square display counts as portrait. Landscape needs the extra layout and page-tip
		// setup.
		mIsPortrait = iWidth <= iHeight ? true : false;
		if (!mIsPortrait) {
			setConfiguration();
			setPageTips();
		}
		if(mIsAlarmBox){
			// The alarm-box channel comes from the fragment arguments and is played in the current
			// window.
			int channelId = this.getArguments().getInt("channel_id");
			mPreviewManager.playChannel(mCurrentIndex, channelId);
		}
	    if(SharedPreferUtility.showRePush(getContext())){
	        // The flag is stored before the device check, so the prompt is offered at most once,
	        // even when there are no devices and nothing is shown.
	        SharedPreferUtility.setRePush(getContext());
	        if(DeviceManager.instance().getAllDeviceCount() != 0 || DeviceDao.getInstance(getContext(), "default").getDeviceList().size() != 0){
	            // Delayed by 200 ms, so the dialog opens after the view is returned and attached.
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
	    // Any dialog still showing is dismissed first, so at most one re-push dialog exists.
	    if(mRePushDialog != null && mRePushDialog.isShowing()){
	        mRePushDialog.dismiss();
	        mRePushDialog = null;
	    }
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
        Intent intent = new Intent();
        intent.setClass(mActivity, DevicePushActivity.class);
        startActivity(intent);
        mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	@Override
	public void onStart() {
		LogHelper.d(TAG, this.toString()+":onStart", null);
		// The first start is skipped. Later starts come back from the background, where devices
		// may have been deleted in the meantime.
		if(mIsFirst){
			mIsFirst = false;
		}else{
			// Posted to the handler, so the cleanup runs after onStart has returned.
			mHandler.post(new Runnable() {
				public void run() {
					Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
					Set<Integer> keys = allCameras.keySet();
					for (Integer integer : keys) {
						Channel ch = mPreviewManager.cameraToChannel((DirectBaseCamera)allCameras.get(integer));
						// A null channel means the camera's device no longer exists. The window is
						// stopped, its recording, camera and audio are cleared, and its icon is
						// reset.
						if(ch == null){
							mPlayWindow.stopAsync(integer);
							mPlayWindow.stopRecord(integer);
							mPlayWindow.removeCamera(integer);
							mPlayWindow.stopAudio(integer);
							mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, integer, "");
						}
					}
					// Runs after the cleanup, so only cameras with an existing channel are
					// replayed.
					mPlayWindow.playCurPageAsync();
				}
			});
		}
		super.onStart();
	}

}
