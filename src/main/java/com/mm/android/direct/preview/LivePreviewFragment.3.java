package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.uc.PlayWindow;

/**
 * @ClassName: LivePreviewFragment
 * @Description: 主业务Fragment
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
                                                                PreviewCallback, ColorModule.ColorCallBack,
                                                                TalkModule.TalkCallBack,
                                                                CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
                                                                FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback {

    // ///////////////////////////////////////////////////////////////////
    // ////////////////////布局对象相关///////////////////////////////
    // //////////////////////////////////////////////////////////////////
    private static int mWindowNum = 4;

    // 横屏界面相关
    private RelativeLayout mPlayWindowParent;
    /**
     * The width-screen fields hold the landscape layout, which initLandscapeView fills in.
     */
    private RelativeLayout mWidthScreenMenu;
    private LinearLayout mWidthMenu;
    private LinearLayout mHorCloudFunctionyout;

    // 拆分视频相关
    private PopupWindow mPopSplitView;
    private ImageView mMenuSplit4;
    private ImageView mMenuSplit9;
    private ImageView mMenuSplit16;

    // 网络自适应相关
    private PopupWindow mPopNetAdaptView;
    private ImageView mMenuNetAdapt;

    // 切换主辅码流相关
    private ImageView mMenuStream;
    private ImageView mMenuHorStream;

    // 横竖屏菜单栏相关
    private RelativeLayout mWidthScreenLayout;
    private RelativeLayout mHeightScreenMenu;
    private RelativeLayout mTitleLayout;
    private ImageView mRightButton;
    private ImageView mMenuSplit;
    private ImageView mMenuRecord;
    private ImageView mMenuSnap;
    private ImageView mMenuSound;
    private ImageView mMenuTalk;
    private ImageView mMenuPlayback;
    private ImageView mMenuCloud;
    private ImageView mMenuFishEye;
    private ImageView mMenuAlarm;
    private ImageView mMenuColor;
    private ImageView mMenuRotate;

    // 横屏菜单相关
    private ImageView mMenuHorWindowMode;
    private ImageView mMenuHorStart;
    private ImageView mMenuHorFishEye;
    private ImageView mMenuHorCloud;
    private ImageView mMenuHorFavorite;
    private ImageView mMenuHorSound;
    private ImageView mMenuHorAlarm;
    private ImageView mMenuHorRecord;
    private ImageView mMenuHorTalk;
    private ImageView mMenuHorRotate;
    private View mMenuHorPTZ;

    private View mMenuHorFocus;

    private View mContralView;
    private View mRotateControlHorView;

    // 播放相关
    private PlayWindow mPlayWindow;

    private PopupWindow mDeleteWindow;
    private Activity mActivity;

    private LivePreviewManager mPreviewManager;

    // 引导懃件相关
    private SharedPreferences.Editor mGuidEditor;
    private View guidePtzGesture1;
    private View guidePtzGesture2;
    private View guidePtzGesture3;

    /**
     * Set for pushed-event preview. It limits playback to one frozen window and disables
     * long-press talk.
     */
    private boolean mIsPushEvent = false;

    private boolean mIsAlarmBoxPushEvent = false;
    private boolean mIsAlarmBox = false;

    /**
     * The cached right edge of the portrait menu strip in pixels. A value of 0 or below means it
     * has not been measured yet.
     */
    private int mScrollRightEdg=0;

    private RelativeLayout mFunctionLayout;
    private RelativeLayout mParentFunctionLayout;

    /**
     * @Names initMenu
     * @Description 初始化菜单
     */
    private void initMenu(View view) {
        // 初始拆分窗口和网络自适应的PopupWindow
        initSplitView(view);
        initNetAdaptView();

        mHeightScreenMenu = (RelativeLayout) view.findViewById(R.id.menu_layout);
        // Raises the portrait menu above sibling views in the same parent, such as the play
        // window.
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

        mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // 推送事件预览时不响应长按对讲
                if (!mIsPushEvent && !mIsAlarmBoxPushEvent)
                {
                    onLongTalkClick();
                }

                // Returning false leaves the long press unconsumed. The click listener on
                // mMenuTalk can therefore still fire when the finger lifts after a long talk.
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
        // The scroll view receives the fragment's handler and reports scroll state changes through
        // the listener below.
        hScroll.setHandler(mHandler);
        hScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollType) {
                switch (scrollType) {
                    // Only IDLE and touch-scroll states update the arrows. Other states leave them
                    // as they are.
                    case IDLE:
                    case TOUCH_SCROLL: {
                        // 判断是否滑动到边界
                        Rect outRect = new Rect();
                        hScroll.getDrawingRect(outRect);
                        // The drawing rect's right side equals scrollX plus the visible width.
                        // Once it reaches the content edge, the strip is scrolled fully right.
                        int drawingWith=outRect.right;
                        // This local holds the edge for this callback only, from the cache or a
                        // fresh measurement.
                        int mScrollRightEdg=getHorScrollWith(hScroll);
                        // 获取偏移量
                        int offset = hScroll.getScrollX();
                        // Any offset of 50px or less counts as "at the start", so the right arrow
                        // shows. The left arrow is set to GONE on every branch.
                        if(offset<=50){
                            img_left.setVisibility(View.GONE);
                            img_right.setVisibility(View.VISIBLE);

                        }else{
                            if(drawingWith>=mScrollRightEdg){
                                img_left.setVisibility(View.GONE);
                                // INVISIBLE rather than GONE keeps the arrow's space, so the strip
                                // layout does not shift when the end is reached.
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
    /**
     * Returns the right edge the scrolled content can reach, and caches it in the field after the
     * first measurement. If the child width is still 0 (not yet laid out), the result is zero or
     * negative. Because only a positive field counts as cached, the next call measures again.
     */
    private int getHorScrollWith(HorizontalScrollView hScroll){
        int mScrollRightEdg=0;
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
        // In alarm-box mode the left button shows a back icon instead of the menu icon.
        if(mIsAlarmBox){
            left.setBackgroundResource(R.drawable.title_manage_back_btn);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps repeated too quickly are ignored, so a double tap cannot switch content
                // twice.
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
        // In alarm-box mode the device list button is hidden and gets no listener.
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

        // A non-null background, together with outside-touchable and focusable, lets a tap outside
        // or the back key dismiss the popup.
        mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
        mPopSplitView.setOutsideTouchable(true);
        mPopSplitView.setFocusable(true);

        mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        mMenuSplit4 = (ImageView) splitView.findViewById(R.id.livepreview_foursplit_btn);
        mMenuSplit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Split choices are fixed at 4, 9 and 16 windows.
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

        // Same dismiss setup as the split popup. Both popups use the split width and height
        // dimensions.
        mPopNetAdaptView.setBackgroundDrawable(new BitmapDrawable());
        mPopNetAdaptView.setOutsideTouchable(true);
        mPopNetAdaptView.setFocusable(true);

        ImageView normal = (ImageView) netAdaptView.findViewById(R.id.livepreview_normal_btn);
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getActivity().getResources().getString(
                                R.string.preview_netadapt_setting), false);
                // setRealPlayPolicy runs off the UI thread. Its long result is posted to mHandler
                // as what = 1004 with the value in obj. mPlayWindow and the selected index are
                // read on the worker thread.
                new Thread(new Runnable() {
                    public void run() {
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
                        // Same call as the normal button. Only the third argument differs: 0 here
                        // is normal, 2 is time, 1 is smooth.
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
        guidePtzGesture1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step writes its "first" flag as false and commits right away before showing
                // the next guide. The gestures advance 1 to 2 to 3, and the third only hides
                // itself. mGuidEditor must be set before any guide is tapped.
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
        // Pushed events, alarm-box push events and alarm-box mode each get a single 1-by-1 window.
        // Only the pushed-event case also freezes it. The checks run in this order, so
        // mIsPushEvent wins if several flags are set.
        if (mIsPushEvent) {
            mPlayWindow.init(1, 1, 0);
            mPlayWindow.setFreezeMode(true);
        } else if (mIsAlarmBoxPushEvent) {
            mPlayWindow.init(1, 1, 0);
        } else if (mIsAlarmBox) {
            mPlayWindow.init(1, 1, 0);
        } else {
            // The regular preview passes 16 and the current split count. mWindowNum is static, so
            // every instance shares it, and it keeps its last value when the fragment is created
            // again.
            mPlayWindow.init(16, mWindowNum, 0);
        }

        // mPreviewManager must already exist here. It becomes both the window and player listener,
        // and is then handed the window and handler.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPlayWindow.setPlayerEventListener(mPreviewManager);
        mPlayWindow.setWindowPolicy(new CustomPolicy());
        // Cell 0 is selected after the listeners and policy are set, so the manager sees the
        // initial selection.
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
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        mDeleteWindow = new PopupWindow(deleteView, -1,
                        -2);
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Clears the selected state of the popup content so the next showing starts
                // unselected.
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    /**
     * @Names initLandscapeView
     * @Description 横屏视图相关
     */
    private void initLandscapeView(View view) {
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
        // This passes mContralView as it is when this line runs. initSecondPanel assigns it, so
        // that method must run before initLandscapeView, or these listeners receive null.
        menu_hor_ptz_zoom.setOnClickListener(new ShowCloudControlListener(mContralView,
                        1));

        mMenuHorPTZ = (View) view.findViewById(R.id.menu_hor_ptz);
        mMenuHorPTZ.setOnClickListener(this);
        mMenuHorFocus = (View) view.findViewById(R.id.menu_hor_focus);
        mMenuHorFocus.setOnClickListener(this);

        ImageView menu_hor_ptz_aperture = (ImageView) view
                        .findViewById(R.id.menu_hor_ptz_aperture);
        // The same ShowCloudControlListener as the zoom button, with selector 3 instead of 1.
        menu_hor_ptz_aperture.setOnClickListener(new ShowCloudControlListener(mContralView,
                        3));

        ImageView menu_hor_ptz_locate = (ImageView) view.findViewById(R.id.menu_hor_ptz_locate);
        menu_hor_ptz_locate.setOnClickListener(this);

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
        // The tag starts as false. It is read as a Boolean state of the PTZ control view.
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

}
