/*
 * Plays back a recorded picture sequence for one channel over a time range. openPlaybackVideo
 * reads the channel and the start and end times from a Bundle, builds a PlaybackPictureManager and
 * runs its playByPictures on a worker thread. The manager then reports back through the
 * PlaybackPictureCallBack methods at the end of the class, which either post work with
 * runOnUiThread or send numbered codes to mHandler, which shows toasts and calls close or
 * reStartState. One source image and three zoomable GestureImageView copies share the frame held
 * in mCurrentBitmap. mIsFullScreen decides which of them are shown, and mChooseId picks the copy
 * that the zoom buttons act on. Portrait and landscape each have their own seek bar, play button
 * and menu, so every update writes to both sets.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.DoorActivity;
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
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Serves as the click listener for every button and window, the change listener for both seek
 * bars, the manager's callback, and the exit listener of the hosting main activity.
 */
public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, GestureImageView.OnGestureClickListener,
        PlaybackPictureCallBack, DVRSeekBar.OnDVRSeekBarChangeListener, CCTVMainActivity.OnExitListener {

    /**
     * Index i of PARENTIDS is the layout that holds the view at index i of VIEWIDS, so both arrays
     * must keep WINDOWCOUNT entries in the same order.
     */
    private static final int[] PARENTIDS = {R.id.gesture1_parent, R.id.gesture2_parent, R.id.gesture3_parent};
    private static final int[] VIEWIDS = {R.id.gesture1, R.id.gesture2, R.id.gesture3};
    /**
     * mPopWindowY, mPopWidth and mLocation are filled in by onStartTrackingTouch and reused by
     * onProgressChanged to keep the time popup above the dragged thumb.
     */
    private int mPopWindowY = 0;
    private int mPopWidth = 0;
    /**
     * Starting value only; the first drag replaces it with half the width of the time background
     * drawable.
     */
    private int mThumbWidth = 40;
    private int[] mLocation = new int[2];
    private PopupWindow mPopupWindow;
    private TextView mCurrentTimeText;
    /**
     * Folder handed to the manager for downloaded pictures; close(false) deletes the files in it.
     */
    private static final String TEMP_PATH = SDCardUtil.getSDCardPath() + "/snapshot/playback/";
    /**
     * Used instead of TEMP_PATH, together with the key path "alarmbox/", when the fragment was
     * opened from an alarm box push.
     */
    private static final String ALARMBOX_PATH  = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/";
    private static final int WINDOWCOUNT = 3;
    private static final int BASECOUNT = 100;
    /**
     * Request code 102 for the device list activity; onActivityResult only starts playback for
     * this code.
     */
    private static final int OPENDEVICE = BASECOUNT + 2;
    private PlaybackPictureManager mManager;
    /**
     * One-based index of the selected gesture window, with 0 meaning none is selected; window i is
     * selected when this equals i + 1.
     */
    private int mChooseId = 0;
    /**
     * Seconds counted by HideHorMenuThread since the landscape menu was last shown or touched;
     * setting it to 0 restarts the countdown.
     */
    private int mShowSecond = 0;
    /**
     * Range of the current playback. Seek bar positions are seconds counted from mStarTime, and
     * close(false) sets both to null.
     */
    private NET_TIME mStarTime, mEndTime;

    private ImageView mCloseBtn, mCloseBtnHor;
    private ImageView mPlayButton, mPlayButtonHor;
    private ImageView mZoomIn, mZoomInHor;
    private ImageView mZoomOut, mZoomOutHor;
    private ImageView switchView, switchViewHor;
    private ImageView captureView, captureViewHor;
    private TextView mStartTimeView, mStartTimeViewHor;
    private TextView mEndTimeView, mEndTimeViewHor;
    private MusicTool mMusicCapture;
    private DVRSeekBar mSeekBar, mSeekBarHor;

    /**
     * Blocks a second device list launch until onActivityResult runs.
     */
    private boolean mIsOpenDialog = false;
    /**
     * True when the host is not DoorActivity; such screens disable the close buttons, never open
     * the device list, and start from their arguments.
     */
    private boolean mIsPushEvent = false;
    private boolean mIsPortrait = true;
    /**
     * True shows only the source window at double size; false shows the source window at normal
     * size next to the three gesture windows.
     */
    private boolean mIsFullScreen = true;
    /**
     * Last bundle passed to openPlaybackVideo, kept so that a tap on the source window after stop
     * can replay the same range.
     */
    private Bundle mBundle;
    private boolean mIsAlarmBoxPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any host other than DoorActivity is treated as a push-event screen.
        if (!(getActivity() instanceof DoorActivity)) {
            mIsPushEvent = true;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
        }
        // ACCELEROMETER_ROTATION is 1 when the system auto-rotate setting is on, and the result is
        // passed to the base class for the requested orientation. setUserVisibleHint reads the
        // setting again each time visibility changes.
        final int flag = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        super.setRequestedOrientation(flag == 1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        final int flag = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        super.setRequestedOrientation(flag == 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initUI, because setConfiguration inside initUI reads
        // mIsPortrait and starts mShowHorMenuAnimation, which initData sets.
        View view = inflater.inflate(R.layout.smart_picture, container, false);
        initData();
        initUI(view);

        // Push screens start playback at once from their arguments; a missing or empty bundle
        // leaves the idle view in place.
        if (true == mIsPushEvent || true == mIsAlarmBoxPush) {
            Bundle bundle = getArguments();
            if (bundle == null || bundle.isEmpty())
                return view;

            openPlaybackVideo(bundle);
        }
        return view;
    }

    //应付唤醒的状态
    public void onResume() {
        // Redraws the source image before the base class resumes.
        mSourceView.invalidate();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Stops only a playback that has reached startShowPicture. stop leaves the refresh icon,
        // and mBundle is kept, so a tap on the source window can reopen it.
        if (mIsOpened) {
            stop();
        }
        super.onStop();
    }

    public void onDestroyView() {
        // close(false) stops the manager's downloads, clears the range and bundle, resets the UI
        // and deletes the TEMP_PATH files while the views still exist.
        close(false);
        super.onDestroyView();
    }

    public void onDestroy() {
        // Clearing mbHideHorMenu ends the HideHorMenuThread loop at its next check. The callback
        // is detached before unInit so the manager no longer holds this fragment as its callback.
        mbHideHorMenu = false;
        clearAllListeners();

        if (null != mManager) {
            mManager.unInit();
        }

        super.onDestroy();
    }

    //返回键退出程序触发
    public void onExit() {
        // Runs the same teardown as onDestroyView and onDestroy together, for when the back key
        // leaves the app.
        LogHelper.d("PlaybackPictureFragment", "返回键退出程序回调：图片回放界面", null);
        close(false);
        clearAllListeners();
        if (null != mManager) {
            mManager.unInit();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including a cancel, re-enables openDeviceList. Only an OK result for
        // OPENDEVICE with non-empty extras starts playback.
        mIsOpenDialog = false;
        if (requestCode == OPENDEVICE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle == null || bundle.isEmpty()) {
                return;
            }

            openPlaybackVideo(bundle);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // An orientation that is neither landscape nor portrait leaves mIsPortrait as it was, but
        // the layout is still recomputed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
        }
        setConfiguration();
        super.onConfigurationChanged(newConfig);
    }

    private void clearAllListeners() {
        if (null != mManager) {
            mManager.setCallback(null);
        }
    }

    private void initData() {
        // Registers the capture sound on the shared MusicTool and also on a private instance kept
        // in mMusicCapture.
        MusicTool.get().SetRes(0, R.raw.capture);
        //请求横竖屏
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The starting orientation comes from the screen size, because no configuration change has
        // arrived yet; a square screen counts as portrait.
        mIsPortrait = screenWidth <= screenHeight ? true : false;
        mMusicCapture = new MusicTool(getActivity());
        mMusicCapture.SetRes(0, R.raw.capture);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
        mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            // When the hide animation ends in landscape, the overlay menu is removed and the timer
            // is told to stop. In portrait, getHeightScreen has already hidden the overlay.
            public void onAnimationEnd(Animation animation) {
                if (!mIsPortrait) {
                    twoMenuHor.setVisibility(View.GONE);
                    stopHideHorMenuThread();
                }
            }
        });

    }

    private void initUI(View view) {
        // All three init calls must come before setConfiguration, which uses views from each of
        // them. The resertViewSize calls inside initSmartView run while mPictureWidth and
        // mPictureHeight are still 0, and setConfiguration redoes them with real sizes.
        initSmartView(view);
        initSeekBar(view);
        initMenu(view);
        setConfiguration();
    }

    /**
     * Size in pixels of one small window, set by setConfiguration; in full-screen mode the source
     * window is twice this size in each direction.
     */
    private int mPictureWidth, mPictureHeight;
    /**
     * Frame on screen, shared by the source view and all three gesture windows. resetUI and
     * openPlaybackVideo recycle it, while stop and reStartState only set the field to null.
     */
    private Bitmap mCurrentBitmap;
    private TextView mSmartPicText;

    //---------------------------SmartView
    private LinearLayout mSourceLayout;
    private LinearLayout[] mGestureLayout = new LinearLayout[WINDOWCOUNT];
    private ImageView mSourceView;
    private GestureImageView[] mGestureView = new GestureImageView[WINDOWCOUNT];

    private void initSmartView(View view) {
        mSourceLayout = (LinearLayout) view.findViewById(R.id.source_parent);
        mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        mSourceView = (ImageView) view.findViewById(R.id.source);
        mSourceView.setOnClickListener(this);
        // Push screens clear whatever image the layout gave the source view.
        if (mIsPushEvent) {
            mSourceView.setImageBitmap(null);
        }
        RelativeLayout textBack = (RelativeLayout) view.findViewById(R.id.smartpic_text_back);
        mSmartPicText = (TextView) textBack.findViewById(R.id.smartpic_text);
        for (int i = 0; i < WINDOWCOUNT; i++) {
            mGestureLayout[i] = (LinearLayout) view.findViewById(PARENTIDS[i]);
            mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            mGestureLayout[i].setOnClickListener(this);
            mGestureView[i] = (GestureImageView) view.findViewById(VIEWIDS[i]);
            mGestureView[i].setOnGestureClickListener(this);
            mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            // Sizes each gesture window as it is found; the loop that follows sizes the source
            // window through index -1.
            resertViewSize(i);
        }
        resertViewSize(-1);
    }

    //---------------------------menu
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
            // Alpha 76 of 255 draws the disabled close button at about 30 percent opacity.
            mCloseBtn.setAlpha(76);
        }
        playbackHor = view.findViewById(R.id.playback_hor);
        twoMenuHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
        // A clickable overlay takes the taps that land on it, so they do not reach the windows
        // underneath.
        twoMenuHor.setClickable(true);
        captureViewHor = (ImageView) view.findViewById(R.id.menucapture_hor);
        captureViewHor.setOnClickListener(this);
        mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
        mCloseBtnHor.setOnClickListener(this);
        switchViewHor = (ImageView) view.findViewById(R.id.menuswitch_hor);
        switchViewHor.setOnClickListener(this);
        if (mIsPushEvent) {
            mCloseBtnHor.setEnabled(false);
            mCloseBtnHor.setAlpha(76);
        }
    }

    //------------------------seekbar
    private int mShowHorMenuCount = 5;
    private Animation mShowHorMenuAnimation;
    private Animation mHideHorMenuAnimation;
    /**
     * Loop flag for HideHorMenuThread, set by startHideHorMenuThread and cleared when the timer
     * stops or the fragment is destroyed.
     */
    private boolean mbHideHorMenu;
    private LinearLayout mControlLayout, mMenuLayout;
    private RelativeLayout twoMenuHor;
    private View playbackHor;
    /**
     * The registered timer thread. A thread keeps running only while it is this reference, so
     * setting it to null retires the old one and lets a new one start.
     */
    private Thread mHideMenuThread;

    // SeekBar and SeekBarHor 对应的布局和控件
    private void initSeekBar(View view) {
        mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
        mSeekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mStartTimeView = (TextView) view.findViewById(R.id.playBackStartTime);
        mEndTimeView = (TextView) view.findViewById(R.id.playBackEndTime);
        // The drag time label is not part of the layout. It lives in a PopupWindow created with
        // WRAP_CONTENT size (-2 for both sides) and is shown only while a seek bar is being
        // dragged.
        mCurrentTimeText = new TextView(getActivity().getApplicationContext());
        mCurrentTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        mCurrentTimeText.setGravity(Gravity.CENTER);
        mCurrentTimeText.setPadding(0, 0, 0, 20);
        mCurrentTimeText.setText("00:00:00");
        mCurrentTimeText.setTextColor(0xFFFFFFFF);
        mPopupWindow = new PopupWindow(mCurrentTimeText, -2, -2);
        mPopupWindow.setOutsideTouchable(true);
        mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
        mPlayButton.setOnClickListener(this);
        mZoomIn = (ImageView) view.findViewById(R.id.zoomin);
        mZoomIn.setOnClickListener(this);
        mZoomOut = (ImageView) view.findViewById(R.id.zoomout);
        mZoomOut.setOnClickListener(this);
        mSeekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
        mSeekBarHor.setOnSeekBarChangeListener(this);
        mStartTimeViewHor = (TextView) view.findViewById(R.id.playBackStartTime_hor);
        mEndTimeViewHor = (TextView) view.findViewById(R.id.playBackEndTime_hor);
        mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
        mPlayButtonHor.setOnClickListener(this);
        mZoomInHor = (ImageView) view.findViewById(R.id.zoomin_hor);
        mZoomInHor.setOnClickListener(this);
        mZoomOutHor = (ImageView) view.findViewById(R.id.zoomout_hor);
        mZoomOutHor.setOnClickListener(this);
    }

    /**
     * Index -1 sizes the source window and, through mIsFullScreen, switches between the one
     * double-size window and the source plus three small windows. Indexes 0 to 2 size only that
     * gesture window. For example, with windows of 540 by 490, full screen makes the source frame
     * 1080 by 980 and the inner view 976 high, which leaves a 2-pixel border on each side.
     */
    private void resertViewSize(int index) {
        if (index == -1) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSourceLayout
                    .getLayoutParams();
            LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) mSourceView
                    .getLayoutParams();
            if (mIsFullScreen) {
                params.width = mPictureWidth * 2;
                params.height = mPictureHeight * 2;
                mSourceLayout.setLayoutParams(params);
                viewParams.weight = params.width - 4;
                viewParams.height = params.height - 4;
                // Sets the frame again after the resize; a recycled bitmap is never handed back to
                // a view.
                if (null != mCurrentBitmap) {
                    mSourceView.setImageBitmap(null);
                    if (!mCurrentBitmap.isRecycled()) {
                        mSourceView.setImageBitmap(mCurrentBitmap);
                    }
                }
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    mGestureLayout[i].setVisibility(View.GONE);
                    mGestureView[i].setVisibility(View.GONE);
                }
            } else {
                params.width = mPictureWidth;
                params.height = mPictureHeight;
                mSourceLayout.setLayoutParams(params);
                viewParams.weight = params.width - 4;
                viewParams.height = params.height - 4;

                if (null != mCurrentBitmap) {
                    mSourceView.setImageBitmap(null);
                    if (!mCurrentBitmap.isRecycled()) {
                        mSourceView.setImageBitmap(mCurrentBitmap);
                    }
                }
                // Split mode shows every gesture window and, when a live frame exists, gives each
                // the same bitmap to zoom.
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    mGestureLayout[i].setVisibility(View.VISIBLE);
                    mGestureView[i].setVisibility(View.VISIBLE);
                    if (null != mCurrentBitmap && !mCurrentBitmap.isRecycled()) {
                        mGestureView[i].setBitmap(mCurrentBitmap);
                        mGestureView[i]
                                .setBackgroundColor(getResources()
                                        .getColor(R.color.playback_pic_video_bg_color));
                    }
                }
            }
            mSourceView.setLayoutParams(viewParams);
            mSourceView.setScaleType(ScaleType.CENTER);
            // Bounds adjust to the picture only while a live frame is shown; placeholder icons
            // stay centered at their own size.
            if (null != mCurrentBitmap && !mCurrentBitmap.isRecycled()) {
                mSourceView.setAdjustViewBounds(true);
            } else {
                mSourceView.setAdjustViewBounds(false);
            }
            mSourceView.invalidate();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGestureLayout[index]
                    .getLayoutParams();
            LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) mGestureView[index]
                    .getLayoutParams();
            params.width = mPictureWidth;
            params.height = mPictureHeight;
            mGestureLayout[index].setLayoutParams(params);
            viewParams.weight = params.width - 4;
            viewParams.height = params.height - 4;
            mGestureView[index].setLayoutParams(viewParams);
            // A single gesture window becomes visible only in split mode; in full-screen mode its
            // visibility stays as the -1 branch set it.
            if (!mIsFullScreen) {
                mGestureLayout[index].setVisibility(View.VISIBLE);
                mGestureView[index].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * In portrait, the available height is the screen height minus the title, control bar and menu
     * heights. Each window is half the screen width wide. Its height is that width minus 50 when
     * the available height is greater than the screen width, otherwise half the available height
     * minus 50. For example, a 1080 by 1920 screen with 400 pixels of bars has 1520 available,
     * giving windows of 540 by 490.
     */
    private void setConfiguration() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (mIsPortrait) {
            // Portrait shows the status bar again; landscape hides it with FLAG_FULLSCREEN.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            int nAvailableHeight = screenHeight
                    - getResources().getDimensionPixelOffset(R.dimen.common_title_height)
                    - getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
                    - getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
            mPictureWidth = screenWidth / 2;
            mPictureHeight = nAvailableHeight > screenWidth ? (mPictureWidth - 50)
                    : ((nAvailableHeight / 2) - 50);
            getHeightScreen();
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape, each window takes half the screen height minus half the height of the
            // text strip, so two rows plus the strip fill the screen.
            mPictureHeight = (screenHeight / 2)
                    - (getActivity().getResources()
                    .getDimensionPixelOffset(R.dimen.playback_picture_text_height) / 2);
            mPictureWidth = screenWidth / 2;
            getWidthScreen();
        }
        // Starting at -1 sizes the source window first, then the three gesture windows.
        for (int i = -1; i < WINDOWCOUNT; i++) {
            resertViewSize(i);
        }
    }

    // 横屏
    private void getWidthScreen() {
        // Landscape hides the portrait menu and control bar, shows the overlay controls, slides
        // them in and starts the auto-hide countdown.
        playbackHor.setVisibility(View.VISIBLE);
        mMenuLayout.setVisibility(View.GONE);
        mControlLayout.setVisibility(View.GONE);
        twoMenuHor.setVisibility(View.VISIBLE);
        twoMenuHor.startAnimation(mShowHorMenuAnimation);
        startHideHorMenuThread();
    }

    // 竖屏
    private void getHeightScreen() {
        // Portrait shows the fixed menu and control bar and stops the landscape auto-hide timer.
        playbackHor.setVisibility(View.GONE);
        mMenuLayout.setVisibility(View.VISIBLE);
        mControlLayout.setVisibility(View.VISIBLE);
        twoMenuHor.setVisibility(View.GONE);
        stopHideHorMenuThread();
    }

    private void openPlaybackVideo(Bundle bundle) {
        // A finishing activity or a null bundle ignores the request. Otherwise the bundle is
        // stored so that a refresh tap can replay the same range.
        if (getActivity().isFinishing())
            return;

        if (null == bundle) {
            return;
        }
        mBundle = bundle;
        // The previous frame is detached from the view before it is recycled, so the view never
        // draws a recycled bitmap.
        if (null != mCurrentBitmap) { // 应付UI异常的时候，清理bitmap
            if (null != mSourceView) {
                mSourceView.setImageBitmap(null);
            }
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }
        // A missing channelId reads as -1, and the device lookup below decides whether that
        // channel exists.
        int channelId = bundle.getInt("channelId", -1);
        Date startTimeStr = (Date) (bundle.getSerializable("startTime"));
        Date endTimeStr = (Date) (bundle.getSerializable("endTime"));
        // 没有Date类型的时间时，按年月日时分秒组装
        NET_TIME tempStartTime;
        NET_TIME tempEndTime;
        // Without a Date, both ends share one day built from year, month and day and differ only
        // in hour, minute and second; any missing key reads as 0.
        if (null == startTimeStr) {
            int year = bundle.getInt("year", 0);
            int month = bundle.getInt("month", 0);
            int day = bundle.getInt("day", 0);
            int sHour = bundle.getInt("startHour", 0);
            int sMinute = bundle.getInt("startMinute", 0);
            int sSecond = bundle.getInt("startSecond", 0);
            int eHour = bundle.getInt("endHour", 0);
            int eMinute = bundle.getInt("endMinute", 0);
            int eSecond = bundle.getInt("endSecond", 0);

            tempStartTime = new NET_TIME();
            tempStartTime.dwYear = year;
            tempStartTime.dwMonth = month;
            tempStartTime.dwDay = day;
            tempStartTime.dwHour = sHour;
            tempStartTime.dwMinute = sMinute;
            tempStartTime.dwSecond = sSecond;
            tempEndTime = new NET_TIME();
            tempEndTime.dwYear = year;
            tempEndTime.dwMonth = month;
            tempEndTime.dwDay = day;
            tempEndTime.dwHour = eHour;
            tempEndTime.dwMinute = eMinute;
            tempEndTime.dwSecond = eSecond;

        } else {
            tempStartTime = TimeUtils.Date2NetTime(startTimeStr);
            tempEndTime = TimeUtils.Date2NetTime(endTimeStr);
        }
        final Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        // An unknown device shows a toast and returns before any state or manager is touched.
        if (null == device) {
            //设备被删除的情况
            showToast(com.mm.android.direct.g_CMOB_XU.R.string.push_chn_not_exist);
            return;
        }
        Channel channelObj = ChannelManager.instance().getChannelByID(channelId);
        // The channel number stays 0 when the channel record is not found.
        int num = 0;
        if (channelObj != null) {
            num = channelObj.getNum();
        }
        final int channelNum = num;
        // The range is stored before the manager starts, so the progress and seek-bar callbacks
        // can measure against mStarTime.
        mStarTime = tempStartTime;
        mEndTime = tempEndTime;
        final NET_TIME startTime = tempStartTime;
        final NET_TIME endTime = tempEndTime;
        setRequest(true);
        showProgressDialog(getString(R.string.common_msg_connecting), false);
        // Any earlier manager is detached and shut down first, so only the new one holds this
        // fragment as its callback.
        if (null != mManager) {
            mManager.setCallback(null);
            mManager.unInit();
        }
        mManager = new PlaybackPictureManager();
        mManager.setCallback(this);
        if(mIsAlarmBoxPush) {
            mManager.setBaseFilePath(ALARMBOX_PATH);
            mManager.setKeyPath("alarmbox/");
        } else {
            mManager.setBaseFilePath(TEMP_PATH);
        }
        // playByPictures runs on its own thread; results return through the callback methods
        // below, which move their UI work to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mManager.playByPictures(device, channelNum, startTime, endTime);
            }
        }).start();
    }

    /**
     * close(true) only stops playback and keeps the refresh state. close(false) also forgets the
     * bundle and range, marks playback as not opened, shows the "open video" state and deletes the
     * files in TEMP_PATH.
     */
    private void close(boolean refresh) {
        if (refresh) {
            stop();
            return;
        }
        if (null != mManager) {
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

    /**
     * Keeps mBundle and mIsOpened and sets mIsRefresh, so a tap on the source window calls
     * openPlaybackVideo with the same bundle. The refresh icon replaces the picture, and the
     * selected gesture window keeps its highlighted background.
     */
    private void stop() {
        if (null != mManager) {
            mManager.stopDownLoadAndShowPictures();
        }
        mIsRefresh = true;
        mShowSecond = 0;
        setRequest(false);
        mCurrentBitmap = null;
        mSeekBar.setProgress(0.0F);
        mSeekBarHor.setProgress(0.0F);

        mSourceView.setImageBitmap(null);
        mSourceView.setImageResource(R.drawable.livepreview_body_refresh_n);
        mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < WINDOWCOUNT; i++) {
            mGestureView[i].setBitmap(null);
            if (i == (mChooseId - 1)) {
                mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }
        mSourceView.setScaleType(ScaleType.CENTER);
        mSourceView.setAdjustViewBounds(false);
        mSourceView.invalidate();
        mPlayButton.setImageResource(R.drawable.playback_play_s);
        mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        hindProgressDialog();
    }

    /**
     * Works like stop but shows the replay icon and leaves mIsRefresh alone. It runs after
     * playback finishes, while mIsReStart makes the next window tap call playOrPaus instead of
     * reopening.
     */
    private void reStartState() {
        if (null != mManager) {
            mManager.stopDownLoadAndShowPictures();
        }
        mShowSecond = 0;
        setRequest(false);
        mCurrentBitmap = null;
        mSeekBar.setProgress(0.0F);
        mSeekBarHor.setProgress(0.0F);

        mSourceView.setImageBitmap(null);
        mSourceView.setImageResource(R.drawable.livepreview_body_replay_n);
        mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
        for (int i = 0; i < WINDOWCOUNT; i++) {
            mGestureView[i].setBitmap(null);
            if (i == (mChooseId - 1)) {
                mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
            } else {
                mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
            }
        }
        mSourceView.setScaleType(ScaleType.CENTER);
        mSourceView.setAdjustViewBounds(false);
        mSourceView.invalidate();
        mPlayButton.setImageResource(R.drawable.playback_play_s);
        mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
        hindProgressDialog();
    }

    private void snapShot() {
        // Snapshots are taken only while playback is open; a false result from savePicture shows a
        // failure toast.
        if (null != mManager && mIsOpened) {
            if (!mManager.savePicture()) {
                showToast(R.string.preview_snapshot_failed);
            }
        }
    }

    private void playOrPaus() {
        // Toggles play and pause through the manager, and only after startShowPicture has marked
        // playback as opened.
        if (null != mManager && mIsOpened) {
            mManager.playOrPause();
        }
    }

    private void setRequest(boolean flag) {
        // Only a PushEventsTabActivity host receives the request flag; other hosts ignore it.
        if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity) getActivity()).setRequest(flag);
        }
    }

    private void openDeviceList() {
        if (mIsOpenDialog) {
            return;
        }
        // Asks the device list for a single channel (type "singleopen"), passing an empty list of
        // already-open channels. It uses OPENDEVICE as the request code, and the parent fragment
        // starts the activity when this fragment is nested.
        ArrayList<Integer> openChannelList = new ArrayList<Integer>();
        Intent i = new Intent();
        i.putIntegerArrayListExtra("openChannels", openChannelList);
        i.putExtra("type", "singleopen");
        i.putExtra("source", "playpitcure");
        i.putExtra("sourceModule", "sourcemoduledoor");
        i.setClass(getActivity(), DeviceListPlaybackActivity.class);
        if (getParentFragment() == null)
            startActivityForResult(i, OPENDEVICE);
        else
            getParentFragment().startActivityForResult(i, OPENDEVICE);
        mIsOpenDialog = true;
    }

    private void onWindowClick(View v) {
        // After playback has finished, the first window tap replays through playOrPaus and does
        // nothing else.
        if (mIsReStart) {
            mIsReStart = false;
            playOrPaus();
        } else {
            final int viewId = v.getId();
            // In the refresh state, tapping the source view reopens the saved bundle. The only
            // other ImageView routed here is also the source view, which opens the device list
            // when this is not a push screen and nothing is open.
            if (viewId == R.id.source && mIsRefresh) {
                openPlaybackVideo(mBundle);
            } else if (v instanceof ImageView) {
                if(!mIsPushEvent && !mIsOpened) {
                    openDeviceList();
                }
            } else {
                // A tapped gesture parent becomes the selected window. For example, with mChooseId
                // 1, tapping the third parent highlights index 2, resets index 0 to normal and
                // sets mChooseId to 3. Tapping the selected window again changes nothing.
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    if (v == mGestureLayout[i] && mChooseId != (i + 1)) {
                        mGestureLayout[i]
                                .setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                        mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                        if (mChooseId != 0) {
                            mGestureLayout[mChooseId - 1]
                                    .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                            mGestureView[mChooseId - 1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                        }
                        mChooseId = i + 1;
                    }
                }
            }
            // In landscape, every such tap also shows or hides the overlay menu.
            if (!mIsPortrait) {
                showOrHideHorMenuAtSurfaceClick();
            }
        }
    }

    private void onSmartViewClick(View v) {
        // Selects a gesture window from a tap on its image. When nothing was selected, the source
        // layout is set back to normal instead of a previous window, and only parent layout
        // backgrounds change here.
        for (int i = 0; i < WINDOWCOUNT; i++) {
            if (v == mGestureView[i] && mChooseId != (i + 1)) {
                mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                if (mChooseId == 0) {
                    mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                } else {
                    mGestureLayout[mChooseId - 1]
                            .setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                }
                mChooseId = i + 1;
                break;
            }
        }
        if (!mIsPortrait) {
            showOrHideHorMenuAtSurfaceClick();
        }
    }

    /**
     * The first decode uses inJustDecodeBounds to read only the size; an outWidth or outHeight of
     * -1 means the file cannot be decoded, which gives null.
     */
    private Bitmap createBitmap(String path) {
        Bitmap mCurrentBitmap = null;
        if (null != path) { // 应付在内存不足或者bitmap操作异常情况
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                mCurrentBitmap = BitmapFactory.decodeFile(path, opts);
                if (opts.outWidth == -1 || opts.outHeight == -1) {
                    mCurrentBitmap = null;
                } else {
                    // 图片过大时缩小一半解码
                    if ((opts.outWidth * opts.outHeight) > (1024l * 1024l * 10)) {
                        opts.inSampleSize = 2;
                    }
                    opts.inJustDecodeBounds = false;
                    mCurrentBitmap = BitmapFactory.decodeFile(path, opts);
                }
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError retries once at half size with fresh options; other
                // exceptions are printed and the method returns null.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                mCurrentBitmap = BitmapFactory.decodeFile(path, opts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCurrentBitmap;
    }

    /**
     * Runs on the UI thread through showPicture. A null decode leaves the views unchanged, and in
     * split mode all three gesture windows receive the same bitmap.
     */
    private void showBitmap(String path) {
        mCurrentBitmap = createBitmap(path);
        if (null != mCurrentBitmap) {
            mSourceLayout.invalidate();
            if (!mCurrentBitmap.isRecycled()) {
                mSourceView.setImageBitmap(mCurrentBitmap);
            }
            mSourceView.setBackgroundColor(getResources().getColor(
                    R.color.playback_pic_video_bg_color));
            mSourceView.setAdjustViewBounds(true);
            if (!mIsFullScreen) {
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    if (!mCurrentBitmap.isRecycled()) {
                        mGestureView[i].setBitmap(mCurrentBitmap);
                        mGestureView[i].setBackgroundColor(getResources().getColor(
                                R.color.playback_pic_video_bg_color));
                    }
                }
            }
        }
    }

    /**
     * Posted to the UI thread. It recycles the current frame, sets all four time labels to zero,
     * clears both bars, resets the title text and play icons, and shows the open-video
     * placeholder, or an empty view on push screens.
     */
    private void resetUI() {
        getActivity().runOnUiThread(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                if (null != mCurrentBitmap) { // 应付UI异常的时候，清理bitmap
                    if (null != mSourceView) {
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
                for (int i = 0; i < WINDOWCOUNT; i++) {
                    mGestureView[i].setBitmap(null);
                    if (i == (mChooseId - 1)) {
                        mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    } else {
                        mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
                    }
                }
                mSourceView.setScaleType(ScaleType.CENTER);
                mSourceView.setAdjustViewBounds(false);
                mSmartPicText.setText("");
                mPlayButton.setImageResource(R.drawable.playback_play_s);
                mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
            }
        });
    }

    /**
     * Clears both bars and sets the four time labels to zero on the UI thread; updataSeekBar uses
     * it when no start time is set.
     */
    private void clesrSeekBar() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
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

    /**
     * Seek bar units are seconds from startTime: the maximum is end minus start, and each recorded
     * segment becomes a ClipRect in the same units. For example, a 10:00:00 to 11:00:00 range
     * gives a maximum of 3600, and a 10:15:00 to 10:20:00 record becomes ClipRect(900, 1200).
     */
    private void updataSeekBar(final NET_TIME startTime, final NET_TIME endTime, ArrayList<Pair<NET_TIME, NET_TIME>> recordTimeArray) {
        if (null == startTime) {
            clesrSeekBar();
        } else {
            long mStartTime = TimeUtils.NetTimeToSecode(startTime);// 开始时间
            long mEndTime = TimeUtils.NetTimeToSecode(endTime); // 结束时间
            long maxPro = mEndTime - mStartTime; // 进度条最大值

            // 视显时间格式
            final String sTime = String.format(Locale.US, "%02d:%02d:%02d", startTime.dwHour, startTime.dwMinute, startTime.dwSecond);
            final String eTime = String.format(Locale.US, "%02d:%02d:%02d", endTime.dwHour, endTime.dwMinute, endTime.dwSecond);

            // The maximum and the clips are set on the calling thread; only the label text and the
            // redraw are posted to the UI thread.
            mSeekBar.setMax(maxPro); // 刷新进度条时间
            mSeekBarHor.setMax(maxPro);
            ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
            ClipRect lastClip = new ClipRect(0, 0);
            for (Pair<NET_TIME, NET_TIME> pair : recordTimeArray) {
                int start = (int) (TimeUtils.NetTimeToSecode(pair.first) - mStartTime);
                int end = (int) (TimeUtils.NetTimeToSecode(pair.second) - mStartTime);
                lastClip = new ClipRect(start, end);
                clips.add(lastClip);
            }
            mSeekBar.setClipRects(clips);
            mSeekBarHor.setClipRects(clips);
            getActivity().runOnUiThread(new Runnable() {

                @Override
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

    /**
     * Returns when the fragment has no activity, since posting needs one.
     */
    private void updataProgress(final NET_TIME time) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Skipped while mSeekBar is pressed so playback updates do not move the thumb
                // under the finger, and skipped after close(false) has cleared mStarTime. Both
                // bars get the elapsed seconds.
                if (!mSeekBar.isPressed() && (null != mStarTime)) {
                    mSeekBar.setProgress(TimeUtils.NetTimeToSecode(time)
                            - TimeUtils.NetTimeToSecode(mStarTime));
                    mSeekBarHor.setProgress(TimeUtils.NetTimeToSecode(time)
                            - TimeUtils.NetTimeToSecode(mStarTime));
                }
            }
        });
    }

    /**
     * @param status 0显示暂停图标，1-4显示播放图标
     */
    private void updatePlayBtn(final int status) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Status values outside 0 to 4 leave the icons unchanged. onplayStateChange sends
                // 0 when playing and 2 when paused, and onFinish sends 1.
                switch (status) {
                    case 0: {
                        mPlayButton.setImageResource(R.drawable.playback_pause_s);
                        mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
                    }
                    break;
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        mPlayButton.setImageResource(R.drawable.playback_play_s);
                        mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
                    }
                    break;
                }
            }
        });
    }

    private void showOrHideHorMenuAtSurfaceClick() {
        if (!mIsPortrait) {
            // Hiding only starts the animation; its end listener sets the menu to GONE. Showing
            // makes the menu visible at once and restarts the countdown.
            if (twoMenuHor.getVisibility() == View.VISIBLE) {
                twoMenuHor.startAnimation(mHideHorMenuAnimation);
            } else {
                twoMenuHor.setVisibility(View.VISIBLE);
                twoMenuHor.startAnimation(mShowHorMenuAnimation);
                startHideHorMenuThread();
            }
        }
    }

    /**
     * Setting mShowSecond to 0 restarts the countdown. A new thread is created only when none is
     * registered; otherwise the running one keeps counting from 0.
     */
    private synchronized void startHideHorMenuThread() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            if (mHideMenuThread == null) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }

    /**
     * Clearing the flag and the registered reference makes the running thread leave its loop
     * within one second; clearAnimation cancels a slide still in progress.
     */
    private synchronized void stopHideHorMenuThread() {
        if (!mIsPortrait || mHideMenuThread != null) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            twoMenuHor.clearAnimation();
            mHideMenuThread = null;
        }
    }

    /**
     * Counts seconds while mbHideHorMenu is set and it is still the registered thread. When the
     * count reaches mShowHorMenuCount (5), it posts the hide animation through mHandler. The count
     * keeps rising after that, so the hide is posted once per countdown until something resets
     * mShowSecond.
     */
    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            while (mbHideHorMenu && mHideMenuThread == this) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == mShowHorMenuCount) {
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
    }

    /**
     * Runs on every click; resetting the count keeps the landscape menu up for another
     * mShowHorMenuCount seconds.
     */
    private void resetHideHorMenu() {
        if (!mIsPortrait) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

    /**
     * mIsOpened is set by startShowPicture and cleared by close(false). It gates snapshot, play,
     * the seek popup time and seeking.
     */
    private boolean mIsOpened = false;
    /**
     * mIsRefresh is set by stop and cleared by close(false) and by message 0; while it is set, a
     * source-window tap replays mBundle.
     */
    private boolean mIsRefresh = false;
    /**
     * mIsReStart is set by message 6 after a finished playback and cleared by the next window tap.
     */
    private boolean mIsReStart = false;
    /**
     * Receives the manager's events as message codes on the looper of the thread that built the
     * fragment, and ignores them while the fragment is not visible.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isVisible()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // Code 0 comes from startShowPicture with "device-channel" text, and showing
                    // it ends the refresh state.
                    String toolBarText = (String) msg.obj;
                    mSmartPicText.setText(toolBarText);
                    mIsRefresh = false;
                }
                break;
                case 2: {
                    showToast(R.string.local_file_clould_download_failed);
                    // Codes 2, 3 and 5 call close(true), which keeps the bundle for a refresh tap.
                    // Codes 1, 4 and 7 call close(false), which forgets it.
                    close(true);
                }
                break;
                case 1: {// 没有录像
                    showToast(R.string.pb_no_record);
                    close(false);
                }
                break;
                case 3: {// 获取录像文件失败
                    // For code 3, arg1 carries the manager's error code, which ErrorHelper turns
                    // into a message.
                    int err = msg.arg1;
                    showToast(ErrorHelper.getError(err, getActivity()));
                    close(true);
                }
                break;
                case 4: {
                    close(false);
                    mSmartPicText.setText(R.string.push_chn_not_exist);
                }
                break;
                case 5: {
                    close(true);
                    mSmartPicText.setText(R.string.dev_state_disconnected);
                }
                break;
                case 6: {
                    // Code 6 is sent by onFinish. It shows the replay state, and the next window
                    // tap replays.
                    mIsReStart = true;
                    reStartState();
                }
                break;
                case 7: {
                    close(false);
                    mSmartPicText.setText(R.string.common_msg_no_permission);
                }
                break;
            }
            super.handleMessage(msg);
        }

    };

    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        // Taps in quick succession are dropped before any handling.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        // Any click keeps the landscape menu up for another full countdown.
        resetHideHorMenu();
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.zoomin:
            case R.id.zoomin_hor: {
                // Zoom acts only on the selected gesture window; with mChooseId 0 the buttons do
                // nothing.
                if (mChooseId != 0) {
                    mGestureView[mChooseId - 1].zoomIn();
                }
            }
            break;
            case R.id.zoomout:
            case R.id.zoomout_hor: {
                if (mChooseId != 0) {
                    mGestureView[mChooseId - 1].zoomOut();
                }
            }
            break;
            case R.id.playback_menuclose:
            case R.id.playback_menuclose_hor: {
                close(false);
            }
            break;
            case R.id.playBackPlay:
            case R.id.playBackPlay_hor: {
                playOrPaus();
            }
            break;
            case R.id.menucapture_hor:
            case R.id.menucapture: {
                snapShot();
            }
            break;
            case R.id.menuswitch_hor:
            case R.id.menuswitch: {
                // Switching mode lays out only the source window here, and that -1 branch also
                // shows or hides the three gesture windows.
                mIsFullScreen = mIsFullScreen ? false : true;
                resertViewSize(-1);
            }
            break;
            case R.id.source:
            case R.id.gesture1_parent:
            case R.id.gesture2_parent:
            case R.id.gesture3_parent: {
                onWindowClick(v);
            }
            break;
            case R.id.gesture1:
            case R.id.gesture2:
            case R.id.gesture3: {
                onSmartViewClick(v);
            }
            break;
        }

    }

    @Override
    public void onProgressChanged(DVRSeekBar seekBar, float xPosition, float yPosition) {
        // The popup follows the finger: x is the touch position plus the bar's left edge on screen
        // minus mThumbWidth, and the popup is then shifted right by half of mPopWidth.
        int x = (int) xPosition + mLocation[0] - mThumbWidth;
        mPopupWindow.update(mPopWidth / 2 + x, mPopWindowY, -1, -1);

        if (!mIsOpened) {
            return;
        }
        if (null == mStarTime) {
            return;
        }

        // The popup text is the start time in seconds plus the progress, shown only while playback
        // is open.
        long nPassTime = (long) seekBar.getProgress();
        long nStartTime = TimeUtils.NetTimeToSecode(mStarTime);
        long nCurTime = nStartTime + nPassTime;
        Time time = new Time(nCurTime);
        mCurrentTimeText.setText(time.toShortString());
    }

    @Override
    public void onStartTrackingTouch(DVRSeekBar seekBar, float xPosition, float yPosition) {

        // Drawable widths are read once, on the first drag: mThumbWidth from half the time
        // background width and mPopWidth from the slider width. An mPopWidth of 0 means they have
        // not been measured yet.
        if (mPopWidth == 0) {
            Drawable popDrawable = getResources().getDrawable(
                    R.drawable.playback_body_timebg_n);
            mThumbWidth = popDrawable.getIntrinsicWidth() / 2;
            popDrawable = getResources().getDrawable(R.drawable.playback_body_slider_n);
            mPopWidth = popDrawable.getIntrinsicWidth();
        }
        // The landscape menu stays up during a drag; onStopTrackingTouch restarts the countdown.
        stopHideHorMenuThread();
        seekBar.getLocationOnScreen(mLocation);
        int x = (int) xPosition + mLocation[0] - mThumbWidth;
        // The popup's top edge is the bar's screen y minus 26 pixels minus mPopWidth, which places
        // it above the bar.
        mPopWindowY = mLocation[1] - 26 - mPopWidth;

        mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, mPopWidth / 2
                + x, mPopWindowY);

        if (!mIsOpened) {
            return;
        }
        if (null == mStarTime) {
            return;
        }

        long nPassTime = (long) seekBar.getProgress();
        long nStartTime = TimeUtils.NetTimeToSecode(mStarTime);
        long nCurTime = nStartTime + nPassTime;
        Time time = new Time(nCurTime);
        mCurrentTimeText.setText(time.toShortString());

    }

    @Override
    public void onStopTrackingTouch(DVRSeekBar seekBar) {
        // Releasing the bar dismisses the popup and, while playback is open, seeks the manager to
        // mStarTime plus the progress in seconds, cast to int.
        startHideHorMenuThread();
        mPopupWindow.dismiss();
        if (!mIsOpened || null == mManager) {
            return;
        }

        long nPassTime = (long) seekBar.getProgress();
        long seekTime = TimeUtils.NetTimeToSecode(mStarTime)
                + nPassTime;
        mManager.seekBar((int) seekTime);
    }

    @Override
    public void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> resultSet) {
        // The manager supplies the recorded segments, which are drawn against the range stored
        // when playback was opened.
        updataSeekBar(mStarTime, mEndTime, resultSet);
    }

    @Override
    public void notifyError(int type, int code) {
        // The manager's error type becomes the message code and its error code goes in arg1, so
        // the types must match the cases in mHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = code;
        mHandler.sendMessage(msg);
    }

    @Override
    public void startShowPicture(Device device, int channelNum) {
        // Playback counts as opened before the checks below, so with a missing device or channel
        // it is still open but no title is shown.
        mIsOpened = true;
        hindProgressDialog();
        setRequest(false);
        if (device == null)
            return;
        // The title is looked up by device id and channel number, the number that
        // openPlaybackVideo passed to playByPictures.
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum);

        if (channel == null)
            return;

        String toolBarText = device.getDeviceName() + "-" + channel.getName();
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = toolBarText;
        mHandler.sendMessage(msg);
    }

    @Override
    public void showPicture(final String path) {
        // Each picture path is decoded and shown on the UI thread; nothing happens once the
        // fragment has no activity.
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showBitmap(path);
            }
        });
    }

    @Override
    public void changeProgress(int windowId, NET_TIME time) {
        // windowId is ignored, since there is one playback window.
        updataProgress(time);
    }

    @Override
    public void onFinish() {
        // At the end, the play icon is restored and the bars return to the start before code 6
        // puts the view in the replay state.
        updatePlayBtn(1);
        updataProgress(mStarTime);
        Message msg = mHandler.obtainMessage();
        msg.what = 6;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onplayStateChange(boolean play) {
        // Any playing state shows the pause icon, and a paused state shows the play icon.
        if (play) {
            updatePlayBtn(0);
        } else {
            updatePlayBtn(2);
        }
    }
}
