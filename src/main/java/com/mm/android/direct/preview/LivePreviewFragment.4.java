package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity.OnExitListener;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.FavoriteListAdapter.PlayGroupCallBack;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Live preview screen. It receives preview, color, talk, exit, call state, favorite group and
 * config callbacks through the interfaces it implements.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements OnClickListener,PreviewCallback,ColorModule.ColorCallBack,TalkModule.TalkCallBack,OnExitListener,CB_fVTPCallStateCallBack,PlayGroupCallBack,ConfigManager.ConfigCallback{
    /**
     * A static reference to a fragment instance; it lives as long as the class does, not the
     * fragment.
     */
    public static  LivePreviewFragment instance = null;

    private RelativeLayout mHeightScreenMenu;
    private LinearLayout mWidthMenu;
    private View mRootView;
    private Activity mActivity;
    private View mMenuSecondHome;
    private ImageView mMemorySwitch;
    private ImageView mHomeFavorit;
    private ImageView mHomeStart;
    private View mMenuSecondFlashlight;
    private FlashPopWindow mFlashPopWindow;
    private View mNineSplit;
    private View mSixteenSplit;
    private View mFourSplit;
    private PopupWindow mPTZView;
    private View mMenuSecondCloud;
    private PopupWindow streamPopupWindow;
    private LivePreviewManager mPreviewManager;
    private LinearLayout mStreamHD;
    private LinearLayout mStreamSD;
    private LinearLayout mHorStreamHD;
    private LinearLayout mHorStreamSD;
    private View mMenuSecondStream;
    private View mMenuSecondNetAdapt;
    private View mMenuSecondSplit;
    private View mRotateControlView;
    private View mRotateControlHorView;
    private View mMenuSecondColor;
    private View mColorControlView;
    private PopupWindow mMenuSecondFavorite;
    private FavoriteListAdapter mFavAdapter;
    private View mContralView;
    private ImageView mCurrentMenuView;
    private ImageView mMenuColor;
    private ImageView mMenuFocus;
    private ImageView mMenuPtzZoom;
    private ImageView mColorHue;
    private ImageView mColorCon;
    private ImageView mColorBri;
    private ImageView mColorSat;
    private Color_module[] mColors = new Color_module[256];

    private ImageView mMenuAlarm;
    private ImageView mMenuHorAlarm;
    private PopupWindow mStreamSettingView;
    private AlarmPopWindow mAlarmPopwindow;
    private Animation mShowHorMenuAnimation;

    private PageTips mPageTips;
    private PlayWindow mPlayWindow;

    private boolean mIsPortrait = true;
    private boolean mIsOpenDialog = false;
    private void initHomeFunctionPanel(View rootView) {
        mMenuSecondHome = rootView.findViewById(R.id.menu_second_home);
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
        mColorControlView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
        mColorControlView.setTag(false);
        // One Color_module per possible window index, created before any color request can index
        // the array.
        for(int i=0; i< 256; i++){
            Color_module module = new Color_module();
            mColors[i] = module;
        }
        mMenuSecondColor = rootView.findViewById(R.id.color_layout);
        mColorBri = (ImageView) rootView.findViewById(R.id.color_bri);
        // Each color control starts with a tag of 50, the middle of the 0..100 range that
        // getProgress clamps to.
        mColorBri.setTag(50);
        mColorBri.setOnClickListener(new ShowColorControlListener(mColorControlView, 4));
        mColorCon = (ImageView) rootView.findViewById(R.id.color_con);
        mColorCon.setTag(50);
        mColorCon.setOnClickListener(new ShowColorControlListener(mColorControlView, 5));
        mColorSat = (ImageView)rootView.findViewById(R.id.color_sat);
        mColorSat.setTag(50);
        mColorSat.setOnClickListener(new ShowColorControlListener(mColorControlView, 7));
        mColorHue = (ImageView) rootView.findViewById(R.id.color_hue);
        mColorHue.setTag(50);
        mColorHue.setOnClickListener(new ShowColorControlListener(mColorControlView, 6));
        ImageView colorResert = (ImageView)rootView.findViewById(R.id.color_resert);
        colorResert.setOnClickListener(new ColorClickListener(8, false));
    }

    private void initAlarmOutPanel() {
        mAlarmPopwindow = new AlarmPopWindow(getActivity());
        mAlarmPopwindow.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {
            @Override
            public void onResult() {
                // Both result callbacks only hide the progress dialog.
                hindProgressDialog();
            }

            @Override
            public void onDismiss() {
                // On dismiss, clears the dialog flag and both alarm icons (portrait and
                // horizontal), so both must be initialized before the popup can close.
                mIsOpenDialog = false;
                mMenuAlarm.setSelected(false);
                mMenuHorAlarm.setSelected(false);
                startHideHorMenu();
            }
        });
    }

    private void initFlashLightPanel(View rootView) {
        mMenuSecondFlashlight = rootView.findViewById(R.id.menu_second_flashlight);
        // The popup receives whatever mPlayWindow and mContralView hold at this moment.
        // mContralView is created in initCloudPanel, so that must run before this for a non-null
        // view to be passed.
        mFlashPopWindow = new FlashPopWindow(mActivity, mMenuSecondFlashlight, mPlayWindow, mContralView);
        mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {
            @Override
            public void OnDismiss() {
                // Closing the flashlight popup returns the menu to the home panel with no item
                // selected.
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
        streamPopupWindow = new PopupWindow(streamview,UIUtility.dip2px(getContext(),300), UIUtility.dip2px(getContext(),120));
        streamPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches dismiss the popup. On older
        // platform versions setOutsideTouchable has no effect without one.
        streamPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mHorStreamHD = (LinearLayout) streamview.findViewById(R.id.stream_hd);
        mHorStreamSD = (LinearLayout) streamview.findViewById(R.id.stream_sd);
        LinearLayout horStreamHDEdit = (LinearLayout) streamview.findViewById(R.id.stream_hd_edit);
        LinearLayout horStreamSDEdit = (LinearLayout) streamview.findViewById(R.id.stream_sd_edit);
        // The popup buttons (horizontal layout) and the inline buttons (portrait) are bound to the
        // same stream values, 2 for HD and 3 for SD.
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

        // Created here, but the edit buttons only get GetStreamCnfigListener. Nothing in this
        // method shows this popup.
        View streamSettingView = View.inflate(mActivity, R.layout.fream_setting, null);
        mStreamSettingView = new PopupWindow(streamSettingView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mStreamSettingView.setOutsideTouchable(true);
        mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

        streamHDEdit.setOnClickListener(new GetStreamCnfigListener(2));
        streamSDEdit.setOnClickListener(new GetStreamCnfigListener(3));
    }

    private void initSplitPanel(View rootView) {
        mMenuSecondSplit = rootView.findViewById(R.id.menu_second_windows);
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
        // Each button gets its own listener instance of the same class.
        normal.setOnClickListener(new NetAdaptClickListener());
        time.setOnClickListener(new NetAdaptClickListener());
        smooth.setOnClickListener(new NetAdaptClickListener());
    }

    private List<Group> mGroupList = new ArrayList<Group>();
    private void initFavoritePanel(View view) {
        View favView = View.inflate(mActivity, R.layout.menu_second_favorite, null);
        LinearLayout add = (LinearLayout)favView.findViewById(me.weyye.hipermission.R.id.add);
        add.setOnClickListener(this);

        //显示3行收藏夹
        int displayNum = 3;
        // Caps the list at three rows of 48dp each. More groups scroll inside that height instead
        // of growing the popup.
        int maxHeight = UIUtility.dip2px(mActivity, 48) * displayNum;
        ListView favList = (ListView)favView.findViewById(R.id.favorite_list);
        LinearLayout.LayoutParams lpparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                maxHeight);
        favList.setLayoutParams(lpparams);
        favList.setHeaderDividersEnabled(true);

        View headerView = new View(getActivity());
        favList.addHeaderView(headerView);

        mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
        mFavAdapter.setCallBack(this);
        favList.setAdapter(mFavAdapter);
        /* 列表点击监听 */
        favList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Adds the channel only when the selected window holds a camera that maps to a
                // channel; otherwise the tap is ignored.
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
                        // The adapter is refreshed only while the popup is on screen.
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
                // mMenuSecondFavorite is assigned further down in this method, and a click can
                // only arrive after that.
                mMenuSecondFavorite.dismiss();
            }
        });

        //手机横竖屏计算Width
        int width;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // Uses the shorter display side so the popup width fits in both orientations. For example,
        // a 1080x1920 display gives 1080 whichever way it is held.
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
        // Declared final so the confirm listener below can read the wheel's current number.
        final PTZWheel ptzWheel = new PTZWheel(mActivity, ptzView);
        LinearLayout conform = (LinearLayout) ptzView.findViewById(R.id.conform);
        conform.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int index = mPlayWindow.getSelectedWindowIndex();
                // The PTZ command is sent only when the selected window is playing; otherwise the
                // popup stays open. The wheel number is cast to byte, so only its low 8 bits are
                // sent.
                if (mPlayWindow.isStreamPlayed(index)) {
                    mPreviewManager.onPTZControl(index, 10, (byte) 0,
                            (byte) ptzWheel.getCurrentNum());

                    mPTZView.dismiss();
                }
            }
        });

        // 聚焦放大缩小
        Button btnZoom = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom);
        btnZoom.setOnClickListener(new ShowCloudControlListener(mContralView, 1));
        mMenuFocus = (ImageView)rootView.findViewById(R.id.menu_focus);
        mMenuFocus.setOnClickListener(this);
        mMenuPtzZoom = (ImageView)rootView.findViewById(R.id.menu_ptz_zoom);
        mMenuPtzZoom.setOnClickListener(this);
        // 光圈缩放
        Button btnAperture = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture);
        btnAperture.setOnClickListener(new ShowCloudControlListener(mContralView, 3));
        // 点位列表
        Button btnPoint = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_ptz);
        btnPoint.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                removeControlView();
                if(mIsPortrait){
                    // The popup's y offset is the height of the menu bar for the current
                    // orientation, so it sits just above that bar.
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mHeightScreenMenu.getHeight());
                }else{
                    mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, mWidthMenu.getHeight());
                }
            }
        });
    }

    private void getColorState() {
        // This only acts while the color menu is the current one. If the selected window is not
        // playing, it falls back to the home panel instead of requesting a color config.
        if (mCurrentMenuView == mMenuColor) {
            int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPlayWindow.isStreamPlayed(index)) {
                clearPreMenuIcon();
                showSecondHomePanel();
            } else {

                // The wait dialog is shown before the color config request is made.
                showProgressDialog(R.string.common_msg_wait, false);
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);

                // The login deviceID is a decimal string; a non-numeric value makes parseInt throw
                // NumberFormatException.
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
                // mColors is indexed by play window index, so the selected index must be below 256
                // and initColorPanel must already have filled the array.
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
        // The animation starts only when the panel was hidden, so repeated calls don't replay it.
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
        // Moves in steps of 10 and clamps to 0..100. For example, 95 going up gives 100, and 5
        // going down gives 0.
        int newVal = (isLeft ? (pre + 10) : pre - 10);
        newVal = newVal > 100 ? 100 : newVal;
        return (newVal < 0 ? 0 : newVal);
    }

    // 码流切换
    private void changeStreamType(int index,int streamType,View view) {
        // 切换码流
        DirectBaseCamera camera = ((DirectBaseCamera) (mPlayWindow.getCamera(index)));
        if (camera != null) {
            int pre = camera.getStreamType();
            // Only a real change restarts playback, so tapping the stream that is already active
            // does nothing. The window is stopped before the type changes and the camera is
            // re-added, so the new stream is used on the next play.
            if (pre != streamType) {
                mPlayWindow.stop(index);
                camera.setStreamType(streamType);
                mPlayWindow.addCamera(index, camera);
                mPlayWindow.playAsync(index);
                mPreviewManager.saveAllPlayer(false);
                // Type 2 is the value bound to the HD buttons. Both the portrait and the popup
                // button sets are updated so they stay in sync whichever one was tapped.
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
        // The play window layout is applied first, then the window flags and the page tips are
        // placed for the new orientation.
        setPlayWindowLayout(mIsPortrait);
        if (mIsPortrait) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHeightScreen();
            // In portrait the tips are a 17dp-high bar below the play area, with a 2dp top margin.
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
            // In landscape the window goes fullscreen and the tips are pinned to the top of the
            // parent. The color control view is hidden because it is not laid out for this mode.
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
        // The page tips are refreshed after their layout params change in either orientation.
        setPageTips();
    }
}
