/*
 * Runs a multi-window screen for playing back recorded video. It builds a portrait and a landscape
 * set of controls, sends their clicks to a PlaybackManager that drives the PlayWindow, and mirrors
 * each window's playback position onto two DateSeekBar timelines. Results from the manager and the
 * network SDK often arrive off the UI thread. They reach the views either as mHandler messages
 * (codes 102, 103 and 106, built by postHandle) or as posted runnables. A cut feature marks a
 * start and stop point on the portrait seek bar, then logs in to the device on its own and
 * downloads that span to a file, reporting progress through CutDownloadProgress. onCreate must
 * build the manager before onCreateView wires views to it, and onDestroy or onExit closes every
 * window and uninitialises the manager.
 */
package com.mm.android.direct.door.playback;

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
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.playback.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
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
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One instance receives every event of the screen: clicks on its own buttons, changes on both seek
 * bars, PlaybackManager callbacks, the host activity's exit notice, open-devices requests from the
 * tab fragment, and the SDK's download-position, data and device-message callbacks.
 */
public class PlaybackFragment
        extends BaseFragment
        implements View.OnClickListener, DateSeekBar.OnDateSeekBarChangeListener,
        PlaybackCallback, CCTVMainActivity.OnExitListener, PlaybackOpenDevicesList, CB_fTimeDownLoadPosCallBack, CB_fDataCallBack, CB_fMessageCallBack
{
    /**
     * Toolbar button positions on a play window; elsewhere the code passes the literals 0 and 1 to
     * stopToolbarBtnFlash instead.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_RECORD_INDEX = 1;
    public static final int TOOLBAR_SPEED_INDEX = 2;
    /**
     * The loops and the per-window arrays below use the literal 4, which matches these two counts.
     */
    public static final int DEFAULT_WIN_COUNT = 4;
    public static final int MAX_WIN_COUNT = 4;
    /**
     * Guide-preference key; the code spells out the same string when it reads and writes the
     * first-cut guide flag.
     */
    private static final String IS_FIRST_CUT_PLAYBACK = "first_cut_playback";
    private ImageView mCameraBtn;
    private ImageView mCameraBtnHor;
    /**
     * Capture mode passed to PlaybackManager.capture, read from the "dss_config" preference
     * "captureMode" with default 0.
     */
    private int mCaptureMode = 0;
    private ImageView mCloseBtn;
    private ImageView mCloseBtnHor;
    private Button mTitleRight;
    private LinearLayout mControlLayout;
    private RelativeLayout mControlLayoutHor;
    private ImageView mCutBtn;
    private ImageView mCutBtnHor;
    private ImageView mCutStartBtn;
    /**
     * NET_TIME bounds of the cut span, set by onCutStartClick and onCutStopClick and read later by
     * the download thread in startDownCutRecord.
     */
    private NET_TIME mCutStartDate;
    private ImageView mCutStopBtn;
    private NET_TIME mCutStopDate;
    private PopupWindow mDeleteWindow;
    private ImageView mFishEyeBtn;
    private ImageView mFishEyeBtnHor;
    /**
     * Preferences from "preview_guide" that remember whether the first-cut guide overlay was
     * dismissed.
     */
    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;
    /**
     * Guide overlay from the parent fragment's view; it stays null when there is no parent
     * fragment.
     */
    private View mGuideCutLayout;
    private Animation mHideHorMenuAnimation;
    /**
     * The running HideHorMenuThread loops only while it is still this field's value, so setting
     * the field to null or to a new thread ends the old loop within about a second.
     */
    private volatile Thread mHideMenuThread;
    /**
     * Both push flags come from the fragment arguments. Either one switches the screen to a single
     * frozen window, disables close and cut, and shows a refresh icon when a query fails or the
     * fragment stops.
     */
    private boolean mIsAlarmBoxPush;
    /**
     * Set on teardown so that openChannel runnables posted by checkPush do nothing if they run
     * after the fragment is gone.
     */
    private boolean mIsDestroy;
    /**
     * Recomputed in initData, onCreateView and onConfigurationChanged; it decides which control
     * set is visible and whether the landscape auto-hide timer may run.
     */
    private boolean mIsPortrait = true;
    private boolean mIsPushEvent = false;
    private LinearLayout mMenuCut;
    private LinearLayout mMenuLayout;
    private RelativeLayout mMenuLayoutHor;
    private LinearLayout mMenumain;
    private ImageView mPlayButton;
    private ImageView mPlayButtonHor;
    private PlayWindow mPlayWindow;
    private View mPlaybackHor;
    private PlaybackManager mPlaybackManager;
    private ImageView mRecordBtn;
    private ImageView mRecordBtnHor;
    private DateSeekBar mSeekBar;
    private DateSeekBar mSeekBarHor;
    private ImageView mSeekFast;
    private ImageView mSeekFastHor;
    private ImageView mSeekFrame;
    private ImageView mSeekFrameHor;
    private ImageView mSeekSlow;
    private ImageView mSeekSlowHor;
    private Animation mShowHorMenuAnimation;
    /**
     * Seconds since the landscape menu was shown or last touched; HideHorMenuThread starts the
     * hide animation when the count reaches 5.
     */
    private int mShowSecond = 0;
    private ImageView mSoundBtn;
    private ImageView mSoundBtnHor;
    /**
     * Cut points as seek-bar progress values, compared in onCutStopClick to reject a stop that is
     * not after the start.
     */
    private float mStartCurPos;
    /**
     * Wall-clock dates of the cut points; their difference limits a cut to 1800 seconds.
     */
    private Date mStartDate;
    private float mStopCurPos;
    private Date mStopDate;
    private Button mTitleLeft;
    private Button mTitleLeftEx;
    /**
     * Name of the last window that reported a play result, used by the frame-step button as
     * toolbar text.
     */
    private String mToolBarDeviceName;
    /**
     * Per-window device names from handler messages 102 and 103, handed to setSpeed for the fast
     * and slow buttons.
     */
    private SparseArray<String> mToolBarDeviceNames = new SparseArray();
    /**
     * Per-window playback type and channel id, indexed by window. They start at -100, which
     * matches none of upDateTimeBar's colour branches (0, 1, 2, -1), so the bar colour stays
     * unchanged until a device-list result fills the slot.
     */
    private int[] mPlaybackType = {-100, -100, -100, -100};
    private int[] mPlaybackChannelID = {-100, -100, -100, -100};
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Callbacks from other threads reach the views through it, either by postHandle messages or by
     * posted runnables.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Messages that arrive while the fragment is not visible are dropped entirely,
            // including the manager update for 102 and 103.
            if (!PlaybackFragment.this.isVisible()) {
                return;
            }
            switch (msg.what)
            {
                // Posted by onRecordStop. It stops the flash of toolbar button 1, shows the finish
                // or full-card text, and unlocks the seek bars if this is the selected window,
                // since onRecordResult locked them while recording.
                case 106:
                {
                    int winIndex = msg.arg1;String mes = (String) msg.obj;
                    PlaybackFragment.this.mPlayWindow.stopToolbarBtnFlash(winIndex, 1, IWindowComponent.FlashMode.Normal);
                    PlaybackFragment.this.showToast(mes);
                    if (winIndex == PlaybackFragment.this.mPlayWindow.getSelectedWindowIndex())
                    {
                        PlaybackFragment.this.mSeekBar.setCanTouch(true);
                        PlaybackFragment.this.mSeekBarHor.setCanTouch(true);
                    }
                    break;
                }
                // Posted by onPlayerResult on failure. The error text goes to the manager and
                // becomes the toolbar name, and any waiting cut-download listener is told to sync
                // its query task.
                case 103:
                {
                    int winIndex = msg.arg1;String tempText = (String) msg.obj;
                    PlaybackFragment.this.mPlaybackManager.playFaild(winIndex, tempText);
                    PlaybackFragment.this.mToolBarDeviceName = tempText;
                    PlaybackFragment.this.mToolBarDeviceNames.put(winIndex, tempText);
                    if (CutDownloadProgress.addQueryTaskSyncListener != null) {
                        CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
                    }
                    break;
                }
                // Posted by onPlayerResult on success. The play button and timeline are refreshed
                // for that window, and the title is stored as its toolbar name.
                case 102:
                {
                    // Integer.valueOf(...).intValue() on arg1 just yields arg1 itself.
                    int winIndex = Integer.valueOf(msg.arg1).intValue();String tempTitle = (String) msg.obj;
                    PlaybackFragment.this.mPlaybackManager.playSuccess(winIndex, tempTitle);
                    PlaybackFragment.this.updatePlayBtn(winIndex);
                    PlaybackFragment.this.upDateTimeBar(winIndex);
                    PlaybackFragment.this.mToolBarDeviceNames.put(winIndex, tempTitle);
                    PlaybackFragment.this.mToolBarDeviceName = tempTitle;
                    if (CutDownloadProgress.addQueryTaskSyncListener != null) {
                        CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Maps an SDK download handle to the record file's base name, taken from the text between the
     * last "/" and the last ".". For example, "a/Record Files/clip7.ext" gives "clip7". This map
     * is also the lock for both download maps.
     */
    private HashMap<Long, String> mDownloadName = new HashMap();
    /**
     * SDK login handles of running cut downloads, keyed by download handle and guarded by
     * mDownloadName.
     */
    private HashMap<Long, Long> mDownloadLogin = new HashMap();

    public PlaybackFragment() {}

    /**
     * initData runs first, so the manager and its callback exist before checkPush posts
     * openChannel. openChannel is posted rather than called because mPlayWindow is only created
     * later, in onCreateView.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initData();
        doPlayEvent();
        // Registers this fragment as the SDK's device-message callback, which lands in invoke(int,
        // long, Object, String, int) at the end of the class.
        INetSDK.SetDVRMessCallBack(this);
        // Passes true to the base orientation request only when the system
        // "accelerometer_rotation" setting equals 1, so screen rotation follows the user's
        // auto-rotate choice.
        super.setRequestedOrientation(Settings.System.getInt(getActivity().getContentResolver(), "accelerometer_rotation", 0) == 1);
    }

    /**
     * Reapplies the auto-rotate orientation request each time the visibility hint changes. This
     * needs an attached activity, because getActivity() is dereferenced.
     */
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        super.setRequestedOrientation(Settings.System.getInt(getActivity().getContentResolver(), "accelerometer_rotation", 0) == 1);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Clears the static door-mode flag on PlayWindow before the layout is inflated, so the
        // inflated play window starts outside door mode.
        PlayWindow.isDoorMode = false;
        View view = inflater.inflate(R.layout.playback_layout, container, false);
        initViewElement(view);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        // initViewElement has already applied a layout using initData's orientation value.
        // Landscape is applied again here with the fresh measurement.
        this.mIsPortrait = (screenWidth <= screenHeight);
        if (!this.mIsPortrait) {
            setConfiguration();
        }
        return view;
    }

    /**
     * Each resume resets the selected window's speed icon to normal (1.0) speed.
     */
    public void onResume()
    {
        super.onResume();
        this.mPlaybackManager.setShowDevList(false);
        this.mPlaybackManager.upDateSpeedIcon(this.mPlayWindow.getSelectedWindowIndex(), 2, 1.0F);
    }

    /**
     * Only the cells of the current page are visited: positions page × cells through page × cells
     * + cells - 1. For example, page 1 with 4 cells covers positions 4 to 7, mapped to window
     * indexes by getWinIndex.
     */
    public void onStop()
    {
        this.mPlaybackManager.stopSnapShoting();
        this.mPlaybackManager.exitFishMode(false);
        int startPosition = this.mPlayWindow.getCurrentPage() * this.mPlayWindow.getPageCellNumber();
        for (int i = startPosition; i < this.mPlayWindow.getPageCellNumber() + startPosition; i++)
        {
            int index = this.mPlayWindow.getWinIndex(i);
            // A window still querying records is closed and shown with a refresh icon (push modes)
            // or a normal icon. A window that is playing is stopped, and its toolbar flash
            // cleared.
            if (this.mPlaybackManager.isQueryRecord(index))
            {
                this.mPlaybackManager.closeWindow(index, "");
                if ((this.mIsPushEvent) || (this.mIsAlarmBoxPush)) {
                    this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, index, "");
                } else {
                    this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, index, "");
                }
            }
            else
            {
                this.mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
                this.mPlaybackManager.stopWindow(index, "");
                updatePlayBtnAsync(1);
            }
        }
        super.onStop();
    }

    /**
     * Called when the back key leaves the app. It does the same teardown as onDestroy so that
     * windows and the manager are released even if onDestroy does not follow.
     */
    public void onExit()
    {
        LogHelper.d("PlaybackFragment", "返回键退出程序回调：回放界面", null);
        this.mIsDestroy = true;
        clearAllListeners();
        this.mPlaybackManager.closeAll();
        this.mPlaybackManager.unInit();
    }

    public void onDetach()
    {
        super.onDetach();
        LogHelper.d("PlaybackFragment", "onDetach", null);
    }

    public void onDestroyView()
    {
        LogHelper.d("PlaybackFragment", "onDestroyView", null);
        super.onDestroyView();
    }

    /**
     * Clearing mbHideHorMenu and mHideMenuThread ends the HideHorMenuThread loop. Listeners are
     * detached before closeAll so the views stop calling back into a dying fragment.
     */
    public void onDestroy()
    {
        this.mIsDestroy = true;
        this.mbHideHorMenu = false;
        this.mHideMenuThread = null;
        LogHelper.d("PlaybackFragment", "onDestroy", null);
        clearAllListeners();
        this.mPlaybackManager.closeAll();
        this.mPlaybackManager.unInit();

        super.onDestroy();
    }

    /**
     * Request 120 comes from openDeviceList and openDevicesList. Result -1 (Activity.RESULT_OK)
     * opens one channel in the selected window, and result 1 opens a list of channels across the
     * windows.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 120) && (resultCode == -1) &&  (data != null))
        {
            Bundle bundle = data.getExtras();
            if (bundle != null)
            {
                // The type and channel are stored for the selected window before it opens, because
                // upDateTimeBar and startDownCutRecord later read them by window index.
                this.mPlaybackType[this.mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");
                this.mPlaybackChannelID[this.mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);

                if (!bundle.isEmpty()) {
                    openChannel(bundle);
                }
            }
        }
        if ((requestCode == 120) && (resultCode == 1) &&  (data != null))
        {
            Bundle bundle = data.getExtras();
            if (bundle != null)
            {
                // A multi-open replaces every window: audio is closed and cameras are cleared,
                // every window gets the same type, and the ids fill windows 0, 1, 2 … in list
                // order.
                this.mPlayWindow.closeAllAudio();
                this.mPlayWindow.clearCameras();
                for (int i = 0; i < 4; i++) {
                    this.mPlaybackType[i] = bundle.getInt("playbackType");
                }
                List<Integer> ids = bundle.getIntegerArrayList("gIds");

                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        this.mPlaybackChannelID[i] = ((Integer)ids.get(i)).intValue();
                    }
                }
                if (!bundle.isEmpty()) {
                    openChannels(bundle);
                }
            }
        }
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and 1 is ORIENTATION_PORTRAIT.
     * Landscape also closes the left main menu, then both cases relayout through setConfiguration.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {

        if (newConfig.orientation == 2)
        {
            this.mIsPortrait = false;
            if (UIUtility.getLeftMainMenuState(this)) {
                UIUtility.setLeftMainMenuState(this, false);
            }
        }
        else if (newConfig.orientation == 1)
        {
            this.mIsPortrait = true;
        }
        setConfiguration();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Detaches every listener this fragment registered, so late view or animation events cannot
     * reach a fragment that is tearing down.
     */
    private void clearAllListeners()
    {
        if (this.mPlayWindow != null) {
            this.mPlayWindow.setWindowListener(null);
        }
        if (this.mSeekBar != null) {
            this.mSeekBar.setOnSeekBarChangeListener(null);
        }
        if (this.mSeekBarHor != null) {
            this.mSeekBarHor.setOnSeekBarChangeListener(null);
        }
        if (this.mDeleteWindow != null) {
            this.mDeleteWindow.setOnDismissListener(null);
        }
        if (this.mHideHorMenuAnimation != null) {
            this.mHideHorMenuAnimation.setAnimationListener(null);
        }
        if (!this.mIsAlarmBoxPush) {}
    }

    /**
     * Creates the manager and sets this fragment as its callback before any view exists;
     * initPlayView later hands the same manager to the PlayWindow as its listener.
     */
    private void initData()
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mIsAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
        }
        this.mPlaybackManager = new PlaybackManager();
        this.mPlaybackManager.setCallBack(this);
        if (this.mIsAlarmBoxPush) {
            // The "alarmbox/" key path matches the "alarmbox/Record Files/" folder that
            // onRecordClick uses in alarm-box mode.
            this.mPlaybackManager.setKeyPath("alarmbox/");
        }
        this.mPlaybackManager.setSourceModule("SourceDoor");
        // Registers with the tab fragment so that its multi-device request calls openDevicesList
        // here.
        PlayBackTabFragment.setOpenDeviceListListener(this);

        this.mCaptureMode = getActivity().getSharedPreferences("dss_config", 0).getInt("captureMode", 0);
        this.mGuidConfig = getActivity().getSharedPreferences("preview_guide", 0);
        this.mGuidEditor = this.mGuidConfig.edit();
        // The capture sound is loaded once into slot 0 of a MusicTool and shared with the manager
        // for snapshots.
        MusicTool musicTool = new MusicTool(getActivity());
        musicTool.SetRes(0, R.raw.capture);
        this.mPlaybackManager.setCaptureMusicTool(musicTool);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        this.mIsPortrait = (screenWidth <= screenHeight);


        this.mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.slide_top_to_bottom);


        this.mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_to_top);
    }

    private void doPlayEvent()
    {
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkPush(bundle);
        }
    }

    /**
     * Each push flag queues its own openChannel with the same argument bundle on mHandler. The
     * runnable checks mIsDestroy, because the fragment may be destroyed before the queue reaches
     * it.
     */
    private void checkPush(final Bundle bundle)
    {
        this.mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        if (this.mIsPushEvent) {
            this.mHandler.post(new Runnable()
            {
                public void run()
                {
                    if (!PlaybackFragment.this.mIsDestroy)
                    {
                        LogHelper.d("PlaybackFragment", "open push", null);
                        PlaybackFragment.this.openChannel(bundle);
                    }
                    else
                    {
                        LogHelper.d("PlaybackFragment", "already destroyed", null);
                    }
                }
            });
        }
        if (this.mIsAlarmBoxPush) {
            this.mHandler.post(new Runnable()
            {
                public void run()
                {
                    if (!PlaybackFragment.this.mIsDestroy)
                    {
                        LogHelper.d("PlaybackFragment", "open alarmbox push", null);
                        PlaybackFragment.this.openChannel(bundle);
                    }
                    else
                    {
                        LogHelper.d("PlaybackFragment", "already destroyed", null);
                    }
                }
            });
        }
    }

    /**
     * setConfiguration comes last because it touches views found by initControlPanel, initMenu and
     * initLandscapeView. setCenterBarHeight follows it because it reads the play window size that
     * setConfiguration just set.
     */
    private void initViewElement(View view)
    {
        initTitle(view);
        initPlayView(view);
        initDeletePopWindow();
        initControlPanel(view);
        initMenu(view);
        initLandscapeView(view);
        setConfiguration();
        if (getParentFragment() != null)
        {
            this.mGuideCutLayout = getParentFragment().getView().findViewById(R.id.guide_cut_playback);
            // Tapping the guide overlay stores false under the first-cut key, so onCutRecordClick
            // never shows it again; 8 is View.GONE.
            this.mGuideCutLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    PlaybackFragment.this.mGuidEditor.putBoolean("first_cut_playback", false);
                    PlaybackFragment.this.mGuidEditor.commit();
                    PlaybackFragment.this.mGuideCutLayout.setVisibility(8);
                }
            });
        }
        this.mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {}


            public void onAnimationRepeat(Animation animation) {}


            // When the hide animation ends, the menu is removed only if the screen is still
            // landscape, and the timer stops until the next show.
            public void onAnimationEnd(Animation animation)
            {
                if (!PlaybackFragment.this.mIsPortrait)
                {
                    PlaybackFragment.this.mMenuLayoutHor.setVisibility(8);
                    PlaybackFragment.this.stopHideHorMenuThread();
                }
            }
        });
        setCenterBarHeight();
    }

    /**
     * Gives the portrait control area whatever screen height is left. For example, a 1920 px
     * display with a 1080 px play window and a 150 px menu gives 1920 − 1080 − 150 − 96 = 594 px.
     */
    private void setCenterBarHeight()
    {
        ViewGroup.LayoutParams lp = this.mPlayWindow.getLayoutParams();
        int playWindowHeight = lp.height;
        lp = this.mMenuLayout.getLayoutParams();
        int menuHeight = lp.height;
        WindowManager wm = (WindowManager)getActivity().getSystemService("window");
        int wmHeight = wm.getDefaultDisplay().getHeight();
        int controlHeight = wmHeight - playWindowHeight - menuHeight - 96;
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)this.mControlLayout.getLayoutParams();
        llp.height = controlHeight;
        this.mControlLayout.setLayoutParams(llp);
    }

    /**
     * The title buttons belong to the parent fragment's view. Only the extra left button gets a
     * listener here; onClick routes it to onTitleLeftExClick to leave cut mode.
     */
    private void initTitle(View view)
    {
        if (getParentFragment() != null)
        {
            this.mTitleRight = ((Button)getParentFragment().getView().findViewById(R.id.manage));
            this.mTitleLeft = ((Button)getParentFragment().getView().findViewById(R.id.title_back));
            this.mTitleLeftEx = ((Button)getParentFragment().getView().findViewById(R.id.title_select));
            this.mTitleLeftEx.setBackgroundResource(R.drawable.title_btn_back);
            this.mTitleLeftEx.setOnClickListener(this);
        }
    }

    private void initPlayView(View view)
    {
        this.mPlayWindow = ((PlayWindow)view.findViewById(R.id.playwindow));
        // Push modes show a single frozen 1×1 cell for the pushed channel; otherwise the window is
        // set up with 4 and 4 and starts on cell 0.
        if ((this.mIsPushEvent) || (this.mIsAlarmBoxPush))
        {
            this.mPlayWindow.init(1, 1, 0);
            this.mPlayWindow.setFreezeMode(true);
        }
        else
        {
            this.mPlayWindow.init(4, 4, 0);
        }
        // The manager receives the window and player events directly and reports back to this
        // fragment through the PlaybackCallback methods below.
        this.mPlayWindow.setWindowListener(this.mPlaybackManager);
        this.mPlayWindow.setPlayerEventListener(this.mPlaybackManager);
        this.mPlayWindow.setWindowPolicy(new CustomPolicy());

        this.mPlayWindow.setCellSelected(0);
        this.mPlayWindow.setUIControlMode(3, 1);
        for (int i = 0; i < 4; i++) {
            this.mPlayWindow.hideToolbarBitRateText(i);
        }
        // The last arguments, 102, 106 and 103, are the same codes that mHandler's switch handles.
        this.mPlayWindow.addStrategy(1002, 0, 102);
        this.mPlayWindow.addStrategy(1002, 1, 106);
        this.mPlayWindow.addStrategy(1003, 0, 103);

        this.mPlaybackManager.setPlayWindow(this.mPlayWindow);
        this.mPlaybackManager.setType(0);
    }

    private void initDeletePopWindow()
    {
        // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT. The dismiss listener clears
        // the selected state so that the next drag starts unselected.
        View deleteView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
        this.mDeleteWindow = new PopupWindow(deleteView, -1, -2);
        this.mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            public void onDismiss()
            {
                PlaybackFragment.this.mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    private void initControlPanel(View view)
    {
        this.mControlLayout = ((LinearLayout)view.findViewById(R.id.playBackControl));
        this.mSeekBar = ((DateSeekBar)view.findViewById(R.id.playBackSeekBar));
        this.mSeekBar.setWinIndex(0);
        // Both seek bars start at midnight of the current local day until a window's own start
        // date replaces it in upDateTimeBar.
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        this.mSeekBar.setStartDate(date);
        this.mSeekBar.setOnSeekBarChangeListener(this);
        this.mPlayButton = ((ImageView)view.findViewById(R.id.playBackPlay));
        this.mPlayButton.setOnClickListener(this);
        this.mSeekFrame = ((ImageView)view.findViewById(R.id.playBackframe));
        this.mSeekFrame.setOnClickListener(this);
        this.mSeekFast = ((ImageView)view.findViewById(R.id.playBackfast));
        this.mSeekFast.setOnClickListener(this);
        this.mSeekSlow = ((ImageView)view.findViewById(R.id.playBackslow));
        this.mSeekSlow.setOnClickListener(this);
    }

    private void initMenu(View view)
    {
        this.mMenuLayout = ((LinearLayout)view.findViewById(R.id.playBackMenu));
        this.mMenumain = ((LinearLayout)view.findViewById(R.id.playBackMenu_main));
        this.mMenuCut = ((LinearLayout)view.findViewById(R.id.playBackMenu_cut));
        this.mCloseBtn = ((ImageView)view.findViewById(R.id.playback_menuclose));
        this.mCloseBtn.setOnClickListener(this);
        // In push modes close is disabled and dimmed to alpha 76 of 255 (about 30%), and cutting
        // is hidden.
        if ((true == this.mIsPushEvent) || (true == this.mIsAlarmBoxPush))
        {
            this.mCloseBtn.setEnabled(false);
            this.mCloseBtn.setAlpha(76);
        }
        this.mCameraBtn = ((ImageView)view.findViewById(R.id.playback_menucamera));
        this.mCameraBtn.setOnClickListener(this);
        this.mRecordBtn = ((ImageView)view.findViewById(R.id.playback_menurecord));
        this.mRecordBtn.setOnClickListener(this);
        this.mSoundBtn = ((ImageView)view.findViewById(R.id.playback_menusound));
        this.mSoundBtn.setOnClickListener(this);
        this.mFishEyeBtn = ((ImageView)view.findViewById(R.id.playback_menufisheye));
        this.mFishEyeBtn.setOnClickListener(this);
        this.mFishEyeBtn.setVisibility(8);
        this.mCutBtn = ((ImageView)view.findViewById(R.id.playback_menucut));
        this.mCutBtn.setOnClickListener(this);
        if ((true == this.mIsPushEvent) || (true == this.mIsAlarmBoxPush)) {
            this.mCutBtn.setVisibility(8);
        }
        this.mCutStartBtn = ((ImageView)view.findViewById(R.id.cut_start));
        // Tag 0 means no cut start has been marked. onCutStartClick sets it to 1, and
        // onStopTrackingTouch re-enables the stop button only while it is 1.
        this.mCutStartBtn.setTag(Integer.valueOf(0));
        this.mCutStartBtn.setOnClickListener(this);
        this.mCutStopBtn = ((ImageView)view.findViewById(R.id.cut_stop));
        this.mCutStopBtn.setOnClickListener(this);
        this.mCutStopBtn.setEnabled(false);
    }

    private void initLandscapeView(View view)
    {
        this.mPlaybackHor = view.findViewById(R.id.playback_hor);
        this.mMenuLayoutHor = ((RelativeLayout)view.findViewById(R.id.playback_twomenu_hor));
        this.mControlLayoutHor = ((RelativeLayout)view.findViewById(R.id.playBackControl_hor));
        this.mCameraBtnHor = ((ImageView)view.findViewById(R.id.playback_menucamera_hor));
        this.mCameraBtnHor.setOnClickListener(this);
        this.mPlayButtonHor = ((ImageView)view.findViewById(R.id.playBackPlay_hor));
        this.mPlayButtonHor.setOnClickListener(this);
        this.mSeekFrameHor = ((ImageView)view.findViewById(R.id.playBackframe_hor));
        this.mSeekFrameHor.setOnClickListener(this);
        this.mSeekFastHor = ((ImageView)view.findViewById(R.id.playBackfast_hor));
        this.mSeekFastHor.setOnClickListener(this);
        this.mSeekSlowHor = ((ImageView)view.findViewById(R.id.playBackslow_hor));
        this.mSeekSlowHor.setOnClickListener(this);
        this.mCloseBtnHor = ((ImageView)view.findViewById(R.id.playback_menuclose_hor));
        this.mCloseBtnHor.setOnClickListener(this);
        this.mFishEyeBtnHor = ((ImageView)view.findViewById(R.id.playback_menufisheye_hor));
        this.mFishEyeBtnHor.setOnClickListener(this);
        this.mFishEyeBtnHor.setVisibility(8);
        this.mCutBtnHor = ((ImageView)view.findViewById(R.id.playback_menucut_hor));
        this.mCutBtnHor.setOnClickListener(this);
        // Landscape hides cut and fish-eye, so a cut can only be started from the portrait menu,
        // which matches onCutRecordClick's portrait-only branch.
        this.mCutBtnHor.setVisibility(8);
        this.mSoundBtnHor = ((ImageView)view.findViewById(R.id.playback_menusound_hor));
        this.mSoundBtnHor.setOnClickListener(this);
        this.mRecordBtnHor = ((ImageView)view.findViewById(R.id.playback_menurecord_hor));
        this.mRecordBtnHor.setOnClickListener(this);
        this.mSeekBarHor = ((DateSeekBar)view.findViewById(R.id.playBackSeekBar_hor));
        this.mSeekBarHor.setWinIndex(0);
        Date date = new Date(System.currentTimeMillis());
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        this.mSeekBarHor.setStartDate(date);
        this.mSeekBarHor.setOnSeekBarChangeListener(this);
        if ((true == this.mIsPushEvent) || (true == this.mIsAlarmBoxPush))
        {
            this.mCloseBtnHor.setEnabled(false);
            this.mCloseBtnHor.setAlpha(76);
        }
    }

    /**
     * 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN: landscape hides the status bar and
     * portrait restores it, before the play window is resized and the selected window's timeline
     * is redrawn.
     */
    private void setConfiguration()
    {
        if (this.mIsPortrait)
        {
            stopHideHorMenuThread();
            getActivity().getWindow().clearFlags(1024);
            getHeightScreen();
        }
        else
        {
            getActivity().getWindow().setFlags(1024, 1024);
            getWidthScreen();
        }
        setPlayWindowLayout(this.mIsPortrait);
        upDateTimeBar(this.mPlayWindow.getSelectedWindowIndex());
    }

    /**
     * In portrait the window is full width and its height is the smaller of the screen width and
     * the height left after the title, control bar and menu. For example, a 1080×1920 screen with
     * 144, 300 and 150 px dimensions leaves 1326, so the window becomes 1080×1080.
     */
    private void setPlayWindowLayout(boolean isPortrait)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout.LayoutParams params;
        if (isPortrait)
        {
            int contentHeight = screenHeight - getResources().getDimensionPixelOffset(  R.dimen.common_title_height)
                    - getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - getResources().getDimensionPixelOffset(  R.dimen.common_menu_height);

            int playWindowWidth = screenWidth;
            int playWindowHeight; if (contentHeight > screenWidth) {
                playWindowHeight = screenWidth;
            } else {
                playWindowHeight = contentHeight;
            }
            params = new RelativeLayout.LayoutParams(playWindowWidth, playWindowHeight);
        }
        else
        {
            // Landscape fills the parent in both directions (-1 is MATCH_PARENT).
            params = new RelativeLayout.LayoutParams(-1, -1);
        }
        this.mPlayWindow.setLayoutParams(params);
    }

    /**
     * Shows the landscape overlay and hides the portrait menu and controls (0 is VISIBLE, 8 is
     * GONE), then slides the menu in and starts the 5-second auto-hide.
     */
    private void getWidthScreen()
    {
        this.mPlaybackHor.setVisibility(0);
        this.mMenuLayout.setVisibility(8);
        this.mControlLayout.setVisibility(8);

        this.mControlLayoutHor.setVisibility(0);
        this.mMenuLayoutHor.setVisibility(0);
        this.mMenuLayoutHor.startAnimation(this.mShowHorMenuAnimation);
        startHideHorMenuThread();
    }

    private void getHeightScreen()
    {
        this.mPlaybackHor.setVisibility(8);
        this.mMenuLayout.setVisibility(0);
        this.mControlLayout.setVisibility(0);

        this.mControlLayoutHor.setVisibility(8);
        this.mMenuLayoutHor.setVisibility(8);
        stopHideHorMenuThread();
    }

    /**
     * Resets the counter even when a thread already exists, so a running thread simply restarts
     * its 5-second count instead of a second thread being started.
     */
    private void startHideHorMenuThread()
    {
        if (this.mIsPortrait) {
            return;
        }
        this.mShowSecond = 0;
        this.mbHideHorMenu = true;
        if (this.mHideMenuThread == null)
        {
            this.mHideMenuThread = new HideHorMenuThread();
            this.mHideMenuThread.start();
        }
    }

    /**
     * Loop flag read by HideHorMenuThread; volatile because it is written on the UI thread and
     * read on that worker.
     */
    private volatile boolean mbHideHorMenu;
    /**
     * The flag and reference are cleared before the portrait check, so the thread stops in both
     * orientations; only landscape also resets the count and cancels a running animation.
     */
    private void stopHideHorMenuThread()
    {
        this.mbHideHorMenu = false;
        this.mHideMenuThread = null;
        if (this.mIsPortrait) {
            return;
        }
        this.mShowSecond = 0;
        this.mMenuLayoutHor.clearAnimation();
    }

    /**
     * Called on every click and seek-bar touch so the landscape menu stays up while the user is
     * active.
     */
    private void resetHideHorMenu()
    {
        if (this.mIsPortrait) {
            return;
        }
        this.mHideHorMenuAnimation.reset();
        this.mShowSecond = 0;
    }

    /**
     * A tap on the video toggles the landscape menu. Hiding only starts the animation, and its end
     * listener sets the menu to GONE.
     */
    private void showOrHideHorMenuAtSurfaceClick()
    {
        if (this.mIsPortrait) {
            return;
        }
        if (this.mMenuLayoutHor.getVisibility() == 0) {
            this.mMenuLayoutHor.startAnimation(this.mHideHorMenuAnimation);
        }
        else {
            this.mMenuLayoutHor.setVisibility(0);
            this.mMenuLayoutHor.startAnimation(this.mShowHorMenuAnimation);
            startHideHorMenuThread();
        }
    }


    /**
     * Opens the device list for one window, passing the channels already open. Request code 120 is
     * the one onActivityResult checks. When there is a parent fragment, it starts the activity so
     * that the result is delivered there.
     */
    private void openDeviceList()
    {
        Intent i = new Intent();
        i.putExtra("type", "singleopen");
        i.putExtra("source", "playback");
        i.putExtra("sourceModule", "sourcemoduledoor");
        i.putIntegerArrayListExtra("openChannels", this.mPlaybackManager.getOpenedChannels());
        i.setClass(getActivity(), DeviceListPlaybackActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(i, 120);
        } else {
            getParentFragment().startActivityForResult(i, 120);
        }
    }

    /**
     * Same launch as openDeviceList but in "multiopen" mode, whose result code 1 fills several
     * windows.
     */
    public void openDevicesList()
    {
        Intent i = new Intent();

        i.putExtra("type", "multiopen");
        i.putExtra("source", "playback");
        i.putExtra("sourceModule", "sourcemoduledoor");
        i.putIntegerArrayListExtra("openChannels", this.mPlaybackManager.getOpenedChannels());
        i.setClass(getActivity(), DeviceListPlaybackActivity.class);
        if (getParentFragment() == null) {
            startActivityForResult(i, 120);
        } else {
            getParentFragment().startActivityForResult(i, 120);
        }
    }

    /**
     * Targets the selected window and shows its progress icon first. Times come from the
     * "startTime"/"endTime" Date extras when present, otherwise from year, month, day and hour,
     * minute, second ints that default to 0. Both ends then fall on the same day.
     */
    private void openChannel(Bundle data)
    {
        this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, this.mPlayWindow.getSelectedWindowIndex(), null);

        NET_TIME startTime = null;
        NET_TIME endTime = null;

        int channelId = data.getInt("channelId", -1);
        int playbackType = data.getInt("playbackType");
        Date startTimeStr = (Date)data.getSerializable("startTime");
        Date endTimeStr = (Date)data.getSerializable("endTime");

        if (startTimeStr == null)
        {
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
        }
        else
        {
            startTime = TimeUtils.Date2NetTime(startTimeStr);
            endTime = TimeUtils.Date2NetTime(endTimeStr);
        }
        this.mPlaybackManager.addChannel(this.mPlayWindow.getSelectedWindowIndex(), channelId, startTime, endTime, playbackType, false);
    }

    /**
     * Queues one PlaybackQuerys per channel id on the manager's static list, with window index i,
     * and marks each window as in progress. It then starts the first query directly on window 0
     * and removes its queue entry, leaving the entries for windows 1 onward queued.
     */
    private void openChannels(Bundle data)
    {
        NET_TIME startTime = null;
        NET_TIME endTime = null;

        Date startTimeStr = (Date)data.getSerializable("startTime");
        Date endTimeStr = (Date)data.getSerializable("endTime");

        startTime = TimeUtils.Date2NetTime(startTimeStr);
        endTime = TimeUtils.Date2NetTime(endTimeStr);
        int playbackType = data.getInt("playbackType");

        List<Integer> ids = data.getIntegerArrayList("gIds");
        if (ids != null)
        {
            PlaybackManager.mQueryCount = ids.size();
            for (int i = 0; i < ids.size(); i++)
            {
                PlaybackManager.mPlaybackQuerys.add(new PlaybackQuerys(i, ((Integer)ids.get(i)).intValue(), startTime, endTime, playbackType, true));

                this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, i, null);
            }
            this.mPlaybackManager.addChannel(0, ((Integer)ids.get(0)).intValue(), startTime, endTime, playbackType, true);
            PlaybackManager.mPlaybackQuerys.remove(0);
        }
    }

    /**
     * Removes the snapshot taken for a cut once its download cannot start.
     */
    private void deletePic(String path)
    {

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The network SDK calls run on a new thread while a wait dialog shows. A snapshot of the
     * selected window is saved to paths[1] first, and the video span is downloaded to paths[0].
     * Every failure path closes the dialog and deletes the snapshot.
     */
    private void startDownCutRecord()
    {
        showProgressDialog(R.string.common_msg_wait, false);
        new Thread(new Runnable()
        {
            public void run()
            {
                String videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
                String[] paths = SDCardUtil.createRecordPath(videoPath);
                int index = PlaybackFragment.this.mPlayWindow.getSelectedWindowIndex();
                if (PlaybackFragment.this.mPlayWindow.snapShot(index, paths[1]) != 1)
                {
                    PlaybackFragment.this.showToast(R.string.local_file_clould_download_failed);
                    PlaybackFragment.this.hindProgressDialog();
                }
                else
                {
                    Device loginDevice = DeviceManager.instance().getDeviceByChannelID(PlaybackFragment.this.mPlaybackChannelID[index]);
                    if (loginDevice != null)
                    {
                        String ip = null;
                        int port = -1;
                        boolean isP2PType = false;
                        if (loginDevice.getDeviceType() == 0) {
                            isP2PType = true;
                        }
                        int cap;
                        if (isP2PType)
                        {
                            ip = "127.0.0.1";
                            SharedPreferences mapInfo = PlaybackFragment.this.getActivity().getSharedPreferences("mapport", 0);

                            port = mapInfo.getInt(loginDevice.getIp(), -1);

                            cap = 19;
                        }
                        else
                        {
                            ip = loginDevice.getIp();
                            port = Integer.valueOf(loginDevice.getPort()).intValue();

                            cap = 20;
                        }
                        long loginhandleSDK = INetSDK.LoginEx2(ip, port, loginDevice.getUserName(), loginDevice.getPassWord(), cap, "", null, null);
                        // A login handle of 0 means failure; the SDK's last error is shown and the
                        // snapshot deleted.
                        if (loginhandleSDK == 0L)
                        {
                            PlaybackFragment.this.hindProgressDialog();
                            PlaybackFragment.this.showToast(ErrorHelper.getError(INetSDK.GetLastError(), PlaybackFragment.this.getActivity()));
                            PlaybackFragment.this.deletePic(paths[1]);
                        }
                        else
                        {
                            Channel channel = ChannelManager.instance().getChannelByID(PlaybackFragment.this.mPlaybackChannelID[index]);
                            int channelNum = -1;
                            if (channel != null) {
                                channelNum = channel.getNum();
                            }
                            int playtype;
                            // A stored type of -1 is sent to the SDK as type 0; a missing channel
                            // sends channel number -1.
                            if (PlaybackFragment.this.mPlaybackType[index] == -1) {
                                playtype = 0;
                            } else {
                                playtype = PlaybackFragment.this.mPlaybackType[index];
                            }
                            long lDownload;
                            // The download is started and registered while holding the map lock,
                            // so a position callback for this handle blocks in invoke until its
                            // name and login are stored.
                            synchronized (PlaybackFragment.this.mDownloadName)
                            {
                                lDownload = INetSDK.DownloadByTimeEx2(loginhandleSDK, channelNum, playtype, PlaybackFragment.this.mCutStartDate, PlaybackFragment.this.mCutStopDate, paths[0], PlaybackFragment.this, PlaybackFragment.this, -1, null);
                                if (lDownload != 0L)
                                {
                                    PlaybackFragment.this.mDownloadName.put(Long.valueOf(lDownload), paths[0].substring(paths[0].lastIndexOf("/") + 1, paths[0].lastIndexOf(".")));
                                    PlaybackFragment.this.mDownloadLogin.put(Long.valueOf(lDownload), Long.valueOf(loginhandleSDK));

                                    System.out.println(PlaybackFragment.this.mDownloadName.toString());
                                }
                            }
                            // On success the separate login stays open until invoke sees the
                            // download finish; on failure it is logged out here at once.
                            if (lDownload != 0L)
                            {
                                PlaybackFragment.this.showToast(R.string.pb_start_download_record);
                            }
                            else
                            {
                                PlaybackFragment.this.deletePic(paths[1]);
                                PlaybackFragment.this.showToast(ErrorHelper.getError(INetSDK.GetLastError(), PlaybackFragment.this.getActivity()));
                                INetSDK.Logout(loginhandleSDK);
                            }
                            PlaybackFragment.this.hindProgressDialog();
                        }
                    }
                    else
                    {
                        PlaybackFragment.this.showToast(R.string.local_file_clould_download_failed);
                        PlaybackFragment.this.hindProgressDialog();
                        PlaybackFragment.this.deletePic(paths[1]);
                    }
                }
            }
        }).start();

    }

    /**
     * Cut mode is offered only when the selected window is streaming and not recording. The
     * portrait menu swaps to the cut buttons and the title shows the cut-cancel button; the stop
     * button is disabled and dimmed until a start point is set.
     */
    private void onCutRecordClick()
    {
        int index = this.mPlayWindow.getSelectedWindowIndex();
        if ((!this.mPlayWindow.isRecording(index)) &&  (this.mPlayWindow.isStreamPlayed(index)))
        {
            boolean isFirstCut = this.mGuidConfig.getBoolean("first_cut_playback", true);
            if (isFirstCut) {
                this.mGuideCutLayout.setVisibility(0);
            } else {
                this.mGuideCutLayout.setVisibility(8);
            }
            if (this.mIsPortrait)
            {
                this.mMenumain.setVisibility(8);
                this.mMenuCut.setVisibility(0);
                this.mTitleRight.setVisibility(8);
                this.mTitleLeft.setVisibility(8);
                this.mTitleLeftEx.setVisibility(0);
                this.mCutStartBtn.setTag(Integer.valueOf(0));
                this.mCutStopBtn.setEnabled(false);
                this.mCutStopBtn.setAlpha(76);
            }
        }
    }

    /**
     * Marks the start at the bar's current progress and converts it to a date and to NET_TIME for
     * the download. Setting tag 1 lets onStopTrackingTouch re-enable stop after later seeks.
     */
    private void onCutStartClick()
    {
        this.mCutStartBtn.setTag(Integer.valueOf(1));
        this.mStartCurPos = this.mSeekBar.getProgress();
        this.mStartDate = this.mSeekBar.getSeekBarTime(this.mStartCurPos);
        this.mSeekBar.setCutStartProgress(this.mStartCurPos);
        this.mCutStartDate = TimeUtils.Date2NetTime(this.mStartDate);
        this.mCutStopBtn.setEnabled(true);
        this.mCutStopBtn.setAlpha(255);
    }

    /**
     * A stop at or before the start leaves cut mode with a warning. Otherwise the span is limited
     * to 1800 seconds: start 10:00:00 and stop 10:31:00 give 1860, which shows the invalid-time
     * toast and stays in cut mode.
     */
    private void onCutStopClick()
    {
        this.mStopCurPos = this.mSeekBar.getProgress();
        if (this.mStopCurPos <= this.mStartCurPos)
        {
            showToast(R.string.pb_starttime_endtime);

            this.mSeekBar.setClearCutFlag();
            this.mMenumain.setVisibility(0);
            this.mMenuCut.setVisibility(8);
            this.mTitleLeft.setVisibility(0);
            this.mTitleLeftEx.setVisibility(8);
        }
        else
        {
            this.mStopDate = this.mSeekBar.getSeekBarTime(this.mStopCurPos);
            this.mSeekBar.setCutStopProgress(this.mStopCurPos);
            this.mCutStopDate = TimeUtils.Date2NetTime(this.mStopDate);
            long lminister = (this.mStopDate.getTime() - this.mStartDate.getTime()) / 1000L;
            if (lminister > 1800L)
            {
                showToast(R.string.playback_cut_time_invalid);
            }
            else
            {
                // Both dialog buttons clear the cut marks and restore the normal menu and title;
                // only OK also begins the download.
                CmobDialog hintDialog = new CmobDialog(getActivity(), new CmobDialog.OnOkClickListener()
                {
                    public void OnOkClicked()
                    {
                        PlaybackFragment.this.mSeekBar.setClearCutFlag();
                        PlaybackFragment.this.mMenumain.setVisibility(0);
                        PlaybackFragment.this.mMenuCut.setVisibility(8);
                        PlaybackFragment.this.mTitleLeft.setVisibility(0);
                        PlaybackFragment.this.mTitleLeftEx.setVisibility(8);
                        PlaybackFragment.this.startDownCutRecord();
                    }

                    public void OnCancelClicked()
                    {
                        PlaybackFragment.this.mSeekBar.setClearCutFlag();
                        PlaybackFragment.this.mMenumain.setVisibility(0);
                        PlaybackFragment.this.mMenuCut.setVisibility(8);
                        PlaybackFragment.this.mTitleLeft.setVisibility(0);
                        PlaybackFragment.this.mTitleLeftEx.setVisibility(8);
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
     * Leaves cut mode without downloading: it clears the marks and restores the main menu and the
     * normal back button.
     */
    private void onTitleLeftExClick()
    {
        this.mSeekBar.setClearCutFlag();
        this.mMenumain.setVisibility(0);
        this.mMenuCut.setVisibility(8);
        this.mTitleLeft.setVisibility(0);
        this.mTitleLeftEx.setVisibility(8);
    }

    /**
     * Before toggling, it asks the device for a key frame on the selected camera's channel, using
     * a login handle taken from LoginModule and then released through LoginManager by device id.
     */
    private void onRecordClick()
    {
        Channel channel = this.mPlaybackManager.getChannelByWindowIndex(this.mPlayWindow.getSelectedWindowIndex());
        if (channel != null)
        {
            Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
            if (device != null)
            {
                LoginHandle handle = LoginModule.instance().getLoginHandle(device);
                DirectBaseCamera camera = (DirectBaseCamera)this.mPlayWindow.getCamera(this.mPlayWindow.getSelectedWindowIndex());
                INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
                LoginManager.instance().release(String.valueOf(device.getId()));
            }
        }
        int index = this.mPlayWindow.getSelectedWindowIndex();
        // Starts recording when the window is streaming and not recording, and stamps the start
        // time on the window. Otherwise it stops, but a stop tapped less than 1000 ms after the
        // start is ignored; for example, a tap 600 ms in does nothing.
        if ((!this.mPlayWindow.isRecording(index)) &&  (this.mPlayWindow.isStreamPlayed(index)))
        {
            String videoPath;
            if (this.mIsAlarmBoxPush) {
                videoPath = SDCardUtil.getAppSDCardPath() + "alarmbox/Record Files/";
            } else {
                videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
            }
            this.mPlaybackManager.startRecord(index, videoPath, 1);

            long nStartTime = System.currentTimeMillis();
            this.mPlayWindow.addFlag(index, "startTime", Long.valueOf(nStartTime));
        }
        else
        {
            if (this.mPlayWindow.getFlag(index, "startTime") != null)
            {
                long startTime = ((Long)this.mPlayWindow.getFlag(index, "startTime")).longValue();
                long curTime = System.currentTimeMillis();
                if (curTime - startTime < 1000L) {
                    return;
                }
            }
            this.mPlaybackManager.stopRecord(index, 1);
        }
    }

    /**
     * Posted to mHandler so callers on any thread can reset both bars and show the play icon on
     * both play buttons.
     */
    private void clearTimeBar()
    {
        this.mHandler.post(new Runnable()
        {
            public void run()
            {
                if (PlaybackFragment.this.mSeekBar != null) {
                    PlaybackFragment.this.mSeekBar.clear();
                }
                if (PlaybackFragment.this.mSeekBarHor != null) {
                    PlaybackFragment.this.mSeekBarHor.clear();
                }
                if (PlaybackFragment.this.mPlayButton != null) {
                    PlaybackFragment.this.mPlayButton.setImageResource(R.drawable.playback_play_s);
                }
                if (PlaybackFragment.this.mPlayButtonHor != null) {
                    PlaybackFragment.this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                }
            }
        });
    }

    /**
     * Only the selected window drives the bars. Type 0, 1 and 2 colour the fill green, red and
     * yellow, and -1 gives the background colour. Nothing is redrawn while either bar is pressed,
     * so a drag in progress is not overwritten.
     */
    private void upDateTimeBar(final int windowIndex)
    {
        if (windowIndex == this.mPlayWindow.getSelectedWindowIndex())
        {
            if (this.mPlaybackType[windowIndex] == 0)
            {
                this.mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_green));
                this.mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_green));
            }
            else if (this.mPlaybackType[windowIndex] == 1)
            {
                this.mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
                this.mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
            }
            else if (this.mPlaybackType[windowIndex] == 2)
            {
                this.mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_yellow));
                this.mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_yellow));
            }
            else if (this.mPlaybackType[windowIndex] == -1)
            {
                this.mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
                this.mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
            }
            if ((this.mSeekBar != null) && (!this.mSeekBar.isPressed()))
            {
                if ((this.mSeekBarHor != null) &&  (!this.mSeekBarHor.isPressed()))
                {
                    boolean cameraPlaybackFlag = this.mPlayWindow.isCameraExist(windowIndex);
                    if (!cameraPlaybackFlag)
                    {
                        this.mSeekBar.setWinIndex(windowIndex);
                        this.mSeekBarHor.setWinIndex(windowIndex);
                        clearTimeBar();
                    }
                    else
                    {
                        // Without a camera or a stored "winCell" the bars are cleared. Otherwise
                        // the cell's record files, start date, zoom scale and position are applied
                        // on the UI thread, to the bar of the current orientation only.
                        if (this.mPlayWindow.getFlag(windowIndex, "winCell") == null)
                        {
                            clearTimeBar();
                        }
                        else
                        {
                            final PlaybackWinCell windoWinCell = (PlaybackWinCell)this.mPlayWindow.getFlag(windowIndex, "winCell");
                            if (windoWinCell == null)
                            {
                                this.mSeekBar.setWinIndex(windowIndex);
                                this.mSeekBarHor.setWinIndex(windowIndex);
                                clearTimeBar();
                            }
                            else
                            {
                                this.mHandler.post(new Runnable()
                                {
                                    public void run()
                                    {
                                        ArrayList<ClipRect> clips = PlaybackFragment.this.getTimeSlices(windoWinCell.getRecordfiles(), windoWinCell.getStartDate());
                                        if (PlaybackFragment.this.mIsPortrait)
                                        {
                                            PlaybackFragment.this.mSeekBar.setWinIndex(windowIndex);
                                            PlaybackFragment.this.mSeekBar.setStartDate(windoWinCell.getStartDate());
                                            PlaybackFragment.this.mSeekBar.setClipRects(clips);
                                            PlaybackFragment.this.mSeekBar.setScale(windoWinCell.getmCurScale());
                                            PlaybackFragment.this.mSeekBar.setProgress(windoWinCell.getCurPos());
                                        }
                                        else
                                        {
                                            PlaybackFragment.this.mSeekBarHor.setWinIndex(windowIndex);
                                            PlaybackFragment.this.mSeekBarHor.setStartDate(windoWinCell.getStartDate());
                                            PlaybackFragment.this.mSeekBarHor.setClipRects(clips);
                                            PlaybackFragment.this.mSeekBarHor.setScale(windoWinCell.getmCurScale());
                                            PlaybackFragment.this.mSeekBarHor.setProgress(windoWinCell.getCurPos());
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * While a "framePlay" flag is true the play icon is shown. Otherwise player status 0 shows the
     * pause icon and any other status shows the play icon.
     */
    private void updatePlayBtn(int winIndex)
    {
        Object state = this.mPlayWindow.getFlag(winIndex, "framePlay");
        if ((state != null) &&  (((Boolean)state).booleanValue()))
        {
            this.mPlayButton.setImageResource(R.drawable.playback_play_s);
            this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        } else {
            int playStatus = this.mPlayWindow.getPlayerStatus(winIndex);
            if (playStatus == 0)
            {
                this.mPlayButton.setImageResource(R.drawable.playback_pause_s);
                this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
            }
            else
            {
                this.mPlayButton.setImageResource(R.drawable.playback_play_s);
                this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
            }
        }
    }

    /**
     * Status 0 shows pause and statuses 1 to 4 show play; other values leave the icons as they
     * are.
     */
    private void updatePlayBtnAsync(int status)
    {
        switch (status)
        {
            case 0:
                this.mPlayButton.setImageResource(R.drawable.playback_pause_s);
                this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.mPlayButton.setImageResource(R.drawable.playback_play_s);
                this.mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        }
    }

    /**
     * Converts each record file into seconds from the bar's start date. For a bar starting at
     * 00:00:00, a file from 08:15:00 to 08:45:30 becomes ClipRect(29700, 31530). A null list
     * returns null.
     */
    private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> records, Date timeBarStartDate)
    {
        ArrayList<ClipRect> clips;
        if (records == null)
        {
            clips = null;
        }
        else
        {
            clips = new ArrayList();

            for (NET_RECORDFILE_INFO info : records)
            {
                long start = (TimeUtils.NetTimeToData(info.starttime).getTime() - timeBarStartDate.getTime()) / 1000L;

                long end = (TimeUtils.NetTimeToData(info.endtime).getTime() - timeBarStartDate.getTime()) / 1000L;

                ClipRect cp = new ClipRect(start, end);
                clips.add(cp);
            }
        }
        return clips;
    }

    /**
     * Packs the window index, text and code into a message. The handler runs it on its own thread
     * and drops it if the fragment is not visible.
     */
    private void postHandle(int winIndex, String toolBarText, int what)
    {
        Message msg = this.mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = toolBarText;
        this.mHandler.sendMessage(msg);
    }

    /**
     * The selected state is cleared after dismissing, so the next drag starts with the delete
     * strip unselected.
     */
    private void dismissPopWindow(PopupWindow popupWindow)
    {
        if ((popupWindow != null) &&  (popupWindow.isShowing()))
        {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }

    /**
     * Stopping also resets the window's speed icon to normal speed.
     */
    public void stopWindow(int winIndex, String msg)
    {
        this.mPlaybackManager.stopWindow(winIndex, msg);
        this.mPlaybackManager.upDateSpeedIcon(winIndex, 2, 1.0F);
    }

    public void onClick(View v)
    {
        int id = v.getId();

        // Any tap first restarts the landscape auto-hide count.
        resetHideHorMenu();
        switch (id)
        {
            case R.id.title_select:
                onTitleLeftExClick();
                break;
            case R.id.playback_menucamera_hor:
            case R.id.playback_menucamera:
                if (!UIUtility.isFastDoubleClick()) {
                    this.mPlaybackManager.capture(this.mCaptureMode, this.mPlayWindow.getSelectedWindowIndex());
                }
                break;
            case R.id.playback_menurecord_hor:
            case R.id.playback_menurecord:
                onRecordClick();
                break;
            case R.id.playback_menusound_hor:
            case R.id.playback_menusound:
                this.mPlaybackManager.switchAudio(this.mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playback_menufisheye_hor:
            case R.id.playback_menufisheye:
                this.mPlaybackManager.onFishEyeClick(this.mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playback_menucut_hor:
            case R.id.playback_menucut:
                onCutRecordClick();
                break;
            // Close empties every window, clears the timeline and shows the play icon, then stops
            // recording on all four windows.
            case R.id.playback_menuclose_hor:
            case R.id.playback_menuclose:

                this.mPlaybackManager.closeAll();
                clearTimeBar();
                updatePlayBtn(0);
                for (int i = 0; i < 4; i++) {
                    this.mPlaybackManager.stopRecord(i, 2);
                }
                break;
            case R.id.cut_start:
                onCutStartClick();
                break;
            case R.id.cut_stop:
                onCutStopClick();
                break;
            case R.id.playBackslow_hor:
            case R.id.playBackslow:
                this.mPlaybackManager.setSpeed(this.mPlayWindow.getSelectedWindowIndex(), false, (String)this.mToolBarDeviceNames.get(this.mPlayWindow.getSelectedWindowIndex()));
                break;
            case R.id.playBackPlay_hor:
            case R.id.playBackPlay:
                this.mPlaybackManager.switchPlayOrPaus(this.mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.playBackfast_hor:
            case R.id.playBackfast:
                this.mPlaybackManager.setSpeed(this.mPlayWindow.getSelectedWindowIndex(), true, (String)this.mToolBarDeviceNames.get(this.mPlayWindow.getSelectedWindowIndex()));
                break;
            case R.id.playBackframe_hor:
            case R.id.playBackframe:
                // Frame-step is skipped only when window 0 is selected and no play result has yet
                // supplied a toolbar name.
                if ((this.mPlayWindow.getSelectedWindowIndex() != 0) || (this.mToolBarDeviceName != null))
                {
                    this.mPlaybackManager.playOneFrame(this.mPlayWindow.getSelectedWindowIndex());
                    this.mPlayWindow.setToolbarText(this.mPlayWindow.getSelectedWindowIndex(), this.mToolBarDeviceName);
                }
                break;
        }
    }

    public void onProgressChanged(DateSeekBar seekBar, float start, float end)
    {
        resetHideHorMenu();
    }

    /**
     * While dragging, cut stop is disabled and any snapshot in progress is stopped;
     * onStopTrackingTouch decides whether to re-enable stop.
     */
    public void onStartTrackingTouch(DateSeekBar seekBar, float totalDuration, float curPosition)
    {
        this.mCutStopBtn.setEnabled(false);
        this.mPlaybackManager.stopSnapShoting();
        resetHideHorMenu();
    }

    /**
     * The manager converts the dropped position into a seek time. A result of -1 snaps the bar
     * back to the cell's current position. Otherwise the window seeks, and stop is re-enabled if a
     * cut start is marked.
     */
    public void onStopTrackingTouch(DateSeekBar seekBar, long curSeconds, int winIndex)
    {
        this.mCutStopBtn.setEnabled(false);
        if (this.mPlayWindow.getCamera(winIndex) != null)
        {
            PlaybackWinCell cell = (PlaybackWinCell)this.mPlayWindow.getFlag(winIndex, "winCell");
            if (cell != null)
            {
                long seekTime = this.mPlaybackManager.getSeekTime(curSeconds, cell);
                if (seekTime == -1L) {
                    seekBar.setProgress(cell.getCurPos());
                } else {
                    this.mPlaybackManager.seek(winIndex, seekTime);
                    if (this.mCutStartBtn != null)
                    {
                        int tag = ((Integer)this.mCutStartBtn.getTag()).intValue();
                        if (tag == 1) {
                            this.mCutStopBtn.setEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The zoom level is stored in the window's cell so that upDateTimeBar restores it when this
     * window is shown again.
     */
    public void onStopZoom(DateSeekBar seekBar, float curScale)
    {
        int index = this.mPlayWindow.getSelectedWindowIndex();
        if (this.mPlayWindow.getCamera(index) != null)
        {
            PlaybackWinCell cell = (PlaybackWinCell)this.mPlayWindow.getFlag(index, "winCell");
            if (cell != null) {
                cell.setmCurScale(curScale);
            }
        }
    }

    public void onOpenDeviceList(int winIndex)
    {
        if (!UIUtility.isFastDoubleClick()) {
            openDeviceList();
        }
    }

    /**
     * Restarts the window. In push modes the channel is reopened from the original fragment
     * arguments.
     */
    public void onReflash(int winIndex)
    {
        this.mPlayWindow.playAsync(winIndex);
        if ((this.mIsPushEvent) || (this.mIsAlarmBoxPush)) {
            openChannel(getArguments());
        }
    }

    /**
     * Closes the window with the error text, shows a refresh icon in push modes, and tells any
     * waiting cut-download listener to sync on the UI thread.
     */
    public void onQueryReordFaild(int winIndex, int errorCode)
    {
        this.mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(errorCode, getActivity()));
        if ((this.mIsPushEvent) || (this.mIsAlarmBoxPush)) {
            this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, winIndex, null);
        }
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (CutDownloadProgress.addQueryTaskSyncListener != null) {
                    CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
                }
            }
        });
    }

    /**
     * Builds a "device-channel" label, such as "DevA-Ch1". Code 1 with type 0 posts success (102),
     * and code 1 with any other type posts nothing. Any other code posts failure (103) as "error -
     * label". A missing camera, channel or device also posts 103.
     */
    public void onPlayerResult(int winIndex, int code, int type)
    {
        DirectPBCamera camera = (DirectPBCamera)this.mPlayWindow.getCamera(winIndex);
        if (camera == null)
        {
            postHandle(winIndex, ErrorHelper.getError(code, getActivity()), 103);
        }
        else
        {
            int deviceId = Integer.valueOf(camera.loginParam.deviceID).intValue();
            int channelNum = camera.channel;
            Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, channelNum);
            Device device = DeviceManager.instance().getDeviceByID(deviceId);
            if ((channel == null) || (device == null))
            {
                postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
            }
            else
            {
                String deviceName = device.getDeviceName();
                String channelNme = channel.getName();
                String textName = deviceName + "-" + channelNme;

                if (code == 1)
                {
                    if (type == 0) {
                        postHandle(winIndex, textName, 102);
                    }
                }
                else {
                    postHandle(winIndex, ErrorHelper.getError(code, getActivity()) + " - " + textName, 103);
                }
            }
        }
    }

    /**
     * Only a failed snapshot is reported; a success shows nothing.
     */
    public void onSnapResult(boolean result, int resId)
    {
        if (!result) {
            showToast(resId);
        }
    }

    /**
     * A successful recording locks the seek bars so the selected window cannot seek mid-record,
     * and a failure unlocks them. Other windows get their lock state when selected, in
     * onSelectWinIndexChange.
     */
    public void onRecordResult(int winIndex, boolean result, int resId)
    {
        if (!result)
        {
            showToast(resId);
            if (winIndex == this.mPlayWindow.getSelectedWindowIndex())
            {
                this.mSeekBar.setCanTouch(true);
                this.mSeekBarHor.setCanTouch(true);
            }
        }
        else if (winIndex == this.mPlayWindow.getSelectedWindowIndex())
        {
            this.mSeekBar.setCanTouch(false);
            this.mSeekBarHor.setCanTouch(false);
        }
    }

    /**
     * Portrait shows the state by swapping the icon image, landscape by the button's selected
     * state.
     */
    public void onAudioChange(boolean enable)
    {
        if (enable)
        {
            this.mSoundBtn.setImageResource(R.drawable.liveperview_soundon_s);
            this.mSoundBtnHor.setSelected(true);
        }
        else
        {
            this.mSoundBtn.setImageResource(R.drawable.liveperview_soundoff_s);
            this.mSoundBtnHor.setSelected(false);
        }
    }

    /**
     * Dropping the strip by minus the window height places it over the top edge of the play window
     * while a cell is being dragged.
     */
    public void onMoveWindowBegin(int winIndex)
    {
        this.mDeleteWindow.showAsDropDown(this.mPlayWindow, 0, -this.mPlayWindow.getHeight());
    }

    /**
     * A drop while the strip is selected closes the dragged window and returns true. Otherwise the
     * strip is dismissed and false is returned. When the activity is finishing, nothing is done
     * and true is returned.
     */
    public boolean onMoveWindowEnd(int winIndex, float x, float y)
    {
        boolean processed = true;
        if (!getActivity().isFinishing()) {
            if ((this.mDeleteWindow != null) &&  (this.mDeleteWindow.getContentView().isSelected()))
            {
                this.mPlaybackManager.closeWindow(winIndex, "");

                dismissPopWindow(this.mDeleteWindow);
            }
            else
            {
                dismissPopWindow(this.mDeleteWindow);
                processed = false;
            }
        }
        return processed;
    }

    /**
     * The strip is selected while y is within its height below the play window's top on screen.
     * For example, a window top at 200 px with a 120 px strip selects for y ≤ 320.
     */
    public void onMovingWindow(int winIndex, float x, float y)
    {
        if (this.mDeleteWindow.isShowing())
        {
            int[] location = new int[2];
            this.mPlayWindow.getLocationOnScreen(location);
            if (y <= location[1] + this.mDeleteWindow.getContentView().getHeight()) {
                this.mDeleteWindow.getContentView().setSelected(true);
            } else {
                this.mDeleteWindow.getContentView().setSelected(false);
            }
        }
    }

    /**
     * Brings both bars in line with the newly selected window. An empty window clears them;
     * otherwise touch is locked while that window records and the timeline is redrawn. The play
     * button follows in both cases.
     */
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex)
    {
        Log.i("info", "onSelectWinIndexChange=" + newWinIndex);
        if (this.mPlayWindow.getCamera(newWinIndex) == null)
        {
            this.mSeekBar.setWinIndex(newWinIndex);
            this.mSeekBarHor.setWinIndex(newWinIndex);
            clearTimeBar();
        }
        else
        {
            if (this.mPlayWindow.isRecording(newWinIndex))
            {
                this.mSeekBar.setCanTouch(false);
                this.mSeekBarHor.setCanTouch(false);
            }
            else
            {
                this.mSeekBar.setCanTouch(true);
                this.mSeekBarHor.setCanTouch(true);
            }
            upDateTimeBar(newWinIndex);
        }
        updatePlayBtn(newWinIndex);
    }

    public void onWindowSelected(int nWinIndex)
    {
        showOrHideHorMenuAtSurfaceClick();
    }

    public void onPlayStatusChanged(int winIndex, int playStatus)
    {
        updatePlayBtnAsync(playStatus);
    }

    /**
     * -1 clears the bars no matter which window is selected; any other index clears them only if
     * it is the selected window.
     */
    public void onClearTimeBar(int winIndex)
    {
        if ((winIndex == -1) || (winIndex == this.mPlayWindow.getSelectedWindowIndex())) {
            clearTimeBar();
        }
    }

    /**
     * The position is the player time in seconds minus the cell's start date. For a start at
     * midnight, 08:20:05 gives 30005. The cell always stores it, but the bars move only for the
     * selected window and not while a bar is being dragged.
     */
    public void onPlayerTime(final int winIndex, Time time)
    {
        final PlaybackWinCell cell = (PlaybackWinCell)this.mPlayWindow.getFlag(winIndex, "winCell");
        if (cell != null)
        {
            final float curPos = time.toSeconds() - cell.getStartDate().getTime() / 1000L;
            cell.setCurPos(curPos);
            if ((!this.mSeekBar.isPressed()) &&  (!this.mSeekBarHor.isPressed()) &&  (winIndex == this.mPlayWindow.getSelectedWindowIndex()))
            {
                this.mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        PlaybackFragment.this.mSeekBar.setProgress(curPos);
                        PlaybackFragment.this.mSeekBarHor.setProgress(curPos);
                    }
                });
            }
        }
    }

    /**
     * Rewinds the cell to the start of its first record file, then on the UI thread stops the
     * player and resets speed, play icon, timeline and flash, and shows the replay icon.
     */
    public void onPlayFinished(final int winIndex)
    {
        PlaybackWinCell cell = (PlaybackWinCell)this.mPlayWindow.getFlag(winIndex, "winCell");
        if (cell != null)
        {
            float curPos = TimeUtils.NetTimeToSecode(((NET_RECORDFILE_INFO)cell.getRecordfiles().get(0)).starttime) - cell.getStartDate().getTime() / 1000L;
            cell.setCurPos(curPos);
            this.mHandler.post(new Runnable()
            {
                public void run()
                {
                    PlaybackFragment.this.mPlayWindow.stopAsync(winIndex);
                    PlaybackFragment.this.mPlaybackManager.upDateSpeedIcon(winIndex, 2, 1.0F);
                    PlaybackFragment.this.updatePlayBtn(winIndex);
                    PlaybackFragment.this.upDateTimeBar(winIndex);
                    PlaybackFragment.this.mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                    PlaybackFragment.this.mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, winIndex, null);
                }
            });
        }
    }

    public void onPageChange(int newPage, int prePage, int number) {}

    public void onStreamStartRequest(int winIndex) {}

    public void onStreamPlayed(int winIndex) {}

    public void handleMessage(Message msg) {
    }

    /**
     * Error 0 reports a finished recording and any other value reports a full SD card; the text is
     * shown through handler message 106.
     */
    public void onRecordStop(int winIndex, int error)
    {
        String mes = getString(R.string.pb_record_finish);
        if (error == 0) {
            mes = getString(R.string.pb_record_finish);
        } else {
            mes = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(winIndex, mes, 106);
    }

    /**
     * Runs on the UI thread. It stops every window on the current page whose camera belongs to the
     * disconnected device id, with a "disconnected - device - channel" message, and skips windows
     * whose channel cannot be found.
     */
    public void onDisConnect(final String devIp, final int devPort, final int deviceId)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                PlaybackFragment.this.mPlaybackManager.exitFishMode(false);
                int startPosition = PlaybackFragment.this.mPlayWindow.getCurrentPage() * PlaybackFragment.this.mPlayWindow.getPageCellNumber();
                for (int i = startPosition; i < PlaybackFragment.this.mPlayWindow.getPageCellNumber() + startPosition; i++)
                {
                    int index = PlaybackFragment.this.mPlayWindow.getWinIndex(i);
                    DirectBaseCamera camera = (DirectBaseCamera)PlaybackFragment.this.mPlayWindow.getCamera(index);
                    if (camera == null)
                    {
                        continue;
                    }
                    Device device = DeviceManager.instance().getDeviceByID(deviceId);
                    if ((device == null) || (Integer.valueOf(((DirectPBCamera)PlaybackFragment.this.mPlayWindow.getCamera(index)).loginParam.deviceID).intValue() != deviceId))
                    {
                        continue;
                    }
                    Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId, camera.channel);
                    if (channel != null)
                    {
                        String msg = PlaybackFragment.this.getActivity().getString(R.string.dev_state_disconnected) + " - " + device.getDeviceName() + " - " + channel.getName();
                        PlaybackFragment.this.mPlaybackManager.stopWindow(index, msg);
                    }
                }
            }
        });
    }

    /**
     * Keeps the portrait and landscape fish-eye buttons in the same selected state.
     */
    public void notifyFishBtn(boolean isEnable)
    {
        this.mFishEyeBtn.setSelected(isEnable);
        this.mFishEyeBtnHor.setSelected(isEnable);
    }

    /**
     * Download progress for cut recordings. A downloaded size of -1 marks the end and counts as
     * 100%; otherwise the percentage is integer division, so 3000 of 12000 gives 25.
     */
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO arg4)
    {
        Log.d("DownLoadInfo", "lPlayHandle = " + lPlayHandle + ", dwTotalSize = " + dwTotalSize + ", dwDownLoadSize = " + dwDownLoadSize);
        int percent;
        if (dwDownLoadSize == -1) {
            percent = 100;
        } else {
            percent = dwDownLoadSize * 100 / dwTotalSize;
        }
        String name;
        Long loginHandle = null;
        // The lock pairs with startDownCutRecord, so the name is read only after registration. On
        // completion the stored login is removed here and logged out on a new thread, keeping the
        // SDK call out of this callback.
        synchronized (this.mDownloadName)
        {
            name = (String)this.mDownloadName.get(Long.valueOf(lPlayHandle));
            if (dwDownLoadSize == -1) {
                loginHandle = this.mDownloadLogin.remove(Long.valueOf(lPlayHandle));
            }
        }
        if (loginHandle != null)
        {
            final long handle = loginHandle.longValue();
            new Thread(new Runnable()
            {
                public void run()
                {
                    INetSDK.Logout(handle);
                }
            }).start();
        }
        if (CutDownloadProgress.listener != null) {
            CutDownloadProgress.listener.onCutDownloadProgress(percent, name);
        }
    }

    /**
     * Stream data from downloads is not used; the callback just returns 0.
     */
    public int invoke(long lCommand, int lParam, byte[] pbJsonBuf, int dwBufLen)
    {
        return 0;
    }

    /**
     * Counts seconds while the landscape menu is up. The hide is posted only when the count equals
     * exactly 5, so it fires once; the count then runs 6, 7 … until a reset brings it back to 0.
     */
    private class HideHorMenuThread
            extends Thread
    {
        private HideHorMenuThread() {}

        public void run()
        {
            // Loops until the flag is cleared or the fragment's thread field no longer points at
            // this thread; an interrupted sleep is logged and the loop continues.
            while (mbHideHorMenu && PlaybackFragment.this.mHideMenuThread == this) {
                PlaybackFragment.this.mShowSecond += 1;
                try
                {
                    sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    PlaybackFragment.this.mHandler.post(new Runnable()
                    {
                        public void run()
                        {
                            // The check runs again on the UI thread, because the screen may have
                            // turned to portrait during the wait.
                            if (!PlaybackFragment.this.mIsPortrait) {
                                PlaybackFragment.this.mMenuLayoutHor.startAnimation(PlaybackFragment.this.mHideHorMenuAnimation);
                            }
                        }
                    });
                }
            }
        }
    }
    /**
     * Only command 12296 is handled. Its result's play handle is mapped to a window, and windows
     * off the current page are ignored. For example, on page 1 with 4 cells, only positions 4 to 7
     * count. Every other command returns false.
     */
    public boolean invoke(int lCommand, long lLoginID, Object param1, String pchDVRIP, int nDVRPort)
    {
        if (lCommand == 12296)
        {
            DEV_PLAY_RESULT result = (DEV_PLAY_RESULT)param1;
            long playHandle = result.lPlayHandle;
            final int winIndex = this.mPlayWindow.getWinIndexByPlayHandle(playHandle);
            int winPosition = this.mPlayWindow.getWinPosition(winIndex);
            int startPosition = this.mPlayWindow.getCurrentPage() * this.mPlayWindow.getPageCellNumber();
            int endPostion = startPosition + this.mPlayWindow.getPageCellNumber();
            if ((winPosition < startPosition) || (winPosition >= endPostion)) {
                return true;
            }
            // Result code 1 closes the window from this callback thread with a fixed SDK error
            // text; any other code closes it on the UI thread with a connection-failed text.
            if (result.dwResultCode == 1) {
                this.mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(-2147483269, getActivity()));
            } else {
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        PlaybackFragment.this.mPlaybackManager.closeWindow(winIndex, PlaybackFragment.this.getString(R.string.common_connect_failed));
                    }
                });
            }
            return true;
        }
        return false;
    }
}
