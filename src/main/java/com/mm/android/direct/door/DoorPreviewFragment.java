/*
 * Shows a live preview of one door station in play window 0 and drives talk, unlock, snapshot,
 * record and stream switching against it. It also handles an incoming push call, which rings until
 * it is answered, hung up or timed out. The view is built in onCreateView. The device to play
 * comes from the fragment arguments or from the device-list activity result. DoorPreviewManager
 * does the streaming, talk and unlock work and reports back through the DoorPreviewCallback,
 * TalkCallBack, login and query-state listener methods. Shared state such as mTalking,
 * mIsDoAnswer, mIsPortrait, mDevice and the ring timer decides which panels show and what each
 * button does.
 */
package com.mm.android.direct.door;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.MessageEvent;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.buss.querystate.QueryStateTask;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with LoginModule and TalkModule in initControl and removes both in onDestroy,
 * so those callbacks are attached from view creation until destruction.
 */
public class DoorPreviewFragment extends BaseFragment  implements ILoginStateChangeListener, DoorPreviewCallback, TalkModule.TalkCallBack, DoorActivity.OnKeyDownListener, QueryStateTask.OnQueryStateResultListener {
    private RelativeLayout mRootLayout;
    private RelativeLayout mControlPanel;
    private RelativeLayout mPortraitControlPanel;
    private RelativeLayout mAnswerPanel;
    private RelativeLayout mPortraitButtomPanel;
    private RelativeLayout mPortraitButtomPanelLand;
    private RelativeLayout mLandControlPanl;
    private RelativeLayout mTitleHint;
    private RelativeLayout mWidthScreenMenu;
    //
    private View mPlayWindowParent;
    private PlayWindow mPlayWindow;
    private DoorPreviewManager mPreviewMananger;
    //
    private ImageView mAnswerBtn;
    private ImageView mHangBtn;
    //
    private PopupWindow mDeleteWindow;
    //
    private View mTitle;
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private TextView mTitleContent;
    //开锁二级菜单
    private View mMenuSecondOpen;
    private View mMenuSecondOpenLandscape;
    //
    private ImageView mSound;
    private ImageView mSoundHor;
    private ImageView mStartTalk;
    private ImageView mStartTalkHor;
    private ImageView mStream;
    private ImageView mStreamHor;
    //
    private TextView mUnlockNum, mUnlockNumLand;
    private TextView mDeviceName;
    private ImageView mRecordIcon;
    private ImageView mCloseDevice;
    //
    private Animation mShowHorMenuAnimation;
    /**
     * Written only inside setTalkState's UI-thread runnable; read through isTalking and directly
     * by the unlock, disconnect and stop paths to pick their talking branch.
     */
    boolean mTalking = false;
    /**
     * Passed to every start and stop talk call. It is set from the NoAnswerCall argument on
     * answer, and cleared for a background launch, after any talk stop result and after a failed
     * talk start.
     */
    boolean mIsVTOPushEvent = false;
    /**
     * Call id taken from the push message; it travels with mIsVTOPushEvent into every talk call
     * and is cleared at the same points.
     */
    private  String mCallID;
    /**
     * Starts true and is changed only in onConfigurationChanged; layoutUI and most panel helpers
     * branch on it.
     */
    boolean mIsPortrait = true;
    /**
     * Tracks whether the landscape float panel (wide-screen menu, landscape controls, talk button)
     * is showing, so onClickWindow knows which way to toggle.
     */
    boolean mIsFloatPanelShow = true;
    boolean mIsTitleHintShow = true;
    /**
     * Door station of the pushed call, set in onViewCreated and again in initCallData;
     * setAnswerLayout, onAnswerClick and onHangUpClick dereference it, so they need it non-null.
     */
    private DoorDevice mDevice;
    /**
     * Lets onStart skip its replay on the first start, which directly follows view creation.
     */
    private boolean mIsFirst = true;
    /**
     * Device last passed to playWithDeviceID, null when that id had no device; onRecord uses it
     * for the key-frame request.
     */
    private DoorDevice mLastDevice;
    /**
     * Set from the two alarm-box argument flags in initUI. While either is true, the activity
     * title is never looked up and mTitle stays null, which is why layoutUI checks both flags
     * before touching it.
     */
    private boolean mIsAlarmBoxPush;
    private boolean mIsAlarmBox;
    private static final int alphaNormal = 255;
    private static final String IS_FIRST_DEVICELIST = "first_deviceList";
    /**
     * Message id that the ring Task posts once its count passes 30; mHandler answers it by hanging
     * up.
     */
    private static final int PLAYMUSICTIME = 4;
    /**
     * Id of the device in the running talk, -1 when none; disconnect compares against it before
     * stopping a talk.
     */
    private int mTalkDeviceID  = -1;
    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;

    /**
     * True from doAnswer until answer or hang-up, meaning the call is still ringing. While it
     * holds, landscape taps can't bring back the float panel and onMessageEvent may hang up.
     */
    private boolean mIsDoAnswer = false;
    private MusicTool mMusicTool;
    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Seconds counted by Task for the current ring; reset to 0 every time the timer is cancelled.
     */
    private int mIndex = 0;

    private static final int alphaForUnclick = 50;
    /**
     * Created on the fragment's thread, the main thread, so the Timer thread and the flash
     * callback post here instead of touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAYMUSICTIME:
                    onHangUpClick();
                    break;
                // 录像图标闪烁
                case 1003:
                    if (mRecordIcon.getVisibility() == View.GONE) {
                        mRecordIcon.setVisibility(View.VISIBLE);

                    } else {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                    // Whatever the toggle did, the icon ends hidden once window 0 stops recording,
                    // so a late blink message can't leave it showing.
                    if (!mPreviewMananger.isRecording(0)) {
                        mRecordIcon.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        }
    };
    private View mRootView;

    //MessageEvent是定义的一个EventBus的Bean类 用于接收是否是接通多个Vto时来电的情况
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // The event text is used as the device uid key into the shared answered map.
        String uid = event.getmMessage();
        Log.i("nxw_type","receiver uid:" + uid);
        // The shared map is keyed by device uid; a uid without an entry was not answered here. Only
        // a fragment that is still ringing (mIsDoAnswer) hangs up. A talk that is running is also
        // closed: onTalk toggles it off, and the null view is never read.
        if(!Boolean.TRUE.equals(MyApplication.getInstance().getRealAnsweredVTO().get(uid)) && mIsDoAnswer){//判断是否是其他VTO
            Log.i("nxw_type","receiver uid and close");
            onHangUpClick();
            if(isTalking()){
                onTalk(null);
            }
        }
    }

    /**
     * Fixes sensor rotation and builds the preview manager before onCreateView, which needs the
     * manager to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGuidConfig = getActivity().getSharedPreferences("door_preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();
        // Lets the sensor rotate the screen while this fragment lives; onDestroy locks the
        // activity back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        mPreviewMananger = new DoorPreviewManager();
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.bottom_to_top);
    }

    /**
     * Order matters. The manager is initialised before initUI because initControl hands it the
     * play window. initUI must run before layoutUI and setCenterBarHeight, which read the views it
     * finds. Playback starts last because playWithDeviceID writes to the title-hint views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Static flag on PlayWindow, set before the layout holding the play window is inflated.
        PlayWindow.isDoorMode = true;
        mRootView = inflater.inflate(R.layout.door_previewfragment, container, false);
        mPreviewMananger.initManager(this, mRootView, this);
        initUI(mRootView);
        layoutUI();
        setCenterBarHeight(mRootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Both alarm-box flags go straight to playback but read the id under different keys. A
            // missing "DeviceID" gives 0, while a missing "deviceId" gives -1, which
            // playWithDeviceID ignores.
            if(bundle.getBoolean("isAlarmBoxPushEvent", false)){
                Log.i("nxw_door_play","onCreateView");
                int deviceID = bundle.getInt("DeviceID");
                playWithDeviceID(deviceID);

            }
            if(bundle.getBoolean("isPushAlarmBox", false)){
                Log.i("nxw_door_play","onCreateView_else");
                playWithDeviceID(bundle.getInt("deviceId", -1));
            }
        }
        return mRootView;
    }

    /**
     * Runs after onCreateView, so all views exist. It first plays any device named in gIds, then
     * handles a push call described by the type and msg arguments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            checkFastPreview(getArguments());
            boolean isPush = getArguments().getBoolean("type", false);
            if (isPush) {
                String msg = getArguments().getString("msg");
                if (msg != null) {
                    DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
                    mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
                    if (mDevice != null) {
                        mCallID = bean.mCallID;
                        System.out.println("mCallID------------------" + mCallID);
                        // The message bean gives the device id and call id; a device no longer in
                        // DeviceManager makes the whole push path a no-op.
                        if (mDevice.getSoundOnly() == 0) {  //视频门口机来电
                            // Video call: the manager is put in door-call mode for this device,
                            // the preview starts, and both sound buttons lose their selected look.
                            mPreviewMananger.setDoorCallMode(true, bean.mDeviceId);
                            Log.i("nxw_door_play","onViewCreated");
                            playWithDeviceID(bean.mDeviceId);
                            mSound.setSelected(false);
                            mSoundHor.setSelected(false);
                        } else {
                            // Audio-only station: there is no video to play, so only the lock
                            // query runs and cell icon 0 is hidden. Answering or hanging up shows
                            // the add icon again when getSoundOnly is 1.
                            QueryStateTask queryStateTask = new QueryStateTask(mDevice, this);
                            queryStateTask.execute();
                            mPreviewMananger.hideAllCellIcon(0);
                        }
//                      接到VTO的呼叫
                        boolean isBackground = getArguments().getBoolean("status_background", false);
                        // A call opened from the background does not ring: the talk flags are
                        // cleared and doAnswer is skipped.
                        if (isBackground) {
                            mIsVTOPushEvent = false;
                            mCallID = null;

                        } else {
                            Log.i("nxw_answer","ready answer");
                            // A missing map entry counts as a call to ring; only an explicit FALSE
                            // for the uid suppresses doAnswer.
                            if(!Boolean.FALSE.equals(MyApplication.getInstance().getCallOrIgnore().get(mDevice.getUid()))){
                                Log.i("nxw_answer","do answer");
                                doAnswer();
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns true for every key without acting on it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Tear-down order: the device is closed and the manager detached and stopped before
     * unInitManager, then both listeners added in initControl are removed, and the ring timer and
     * ring sound are stopped last.
     */
    @Override
    public void onDestroy() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPreviewMananger.closeDevice();
        mPreviewMananger.setParent(null);
        mPreviewMananger.stopAudio();
        mPreviewMananger.unInitManager();
        LoginModule.instance().detachLoginStateChangeListener(this);
        TalkModule.instance().removeCallback(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mIndex = 0;
        }
        stopCallMusic();
        // Only a request to the VM to collect garbage; nothing below depends on it.
        System.gc();

        super.onDestroy();
    }

    // 用设备id打开
    private void checkFastPreview(Bundle bundle){
        // gIds may hold one device id as an int or a list of channel ids. Bundle.getInt returns
        // the -1 default when the key holds a list, which selects the list branch. From a list
        // only the first channel's device plays, e.g. [12, 15] plays the device owning channel 12.
        int deviceId = bundle.getInt("gIds", -1);
        if (deviceId != -1) {
            playWithDeviceID(deviceId);
        }else {
            List<Integer> channels = bundle.getIntegerArrayList("gIds");
            if (channels != null) {
                Device device = DeviceManager.instance().getDeviceByChannelID(channels.get(0));
                if (device != null) {
                    playWithDeviceID(device.getId());
                }
            }
        }
    }

//    处理推送到达后接听的情况
    private void doAnswer(){
        // Set first so that onMessageEvent can end this ring if the same station is answered
        // elsewhere.
        mIsDoAnswer = true;
        if(mDevice != null){
            // Any earlier ring timer and sound are stopped before a new ring starts, so two rings
            // never overlap.
            if (mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
                mIndex = 0;
            }
            if (mMusicTool != null) {
                mMusicTool.stopSound(0);
                mMusicTool = null;
            }
            // initCallData must come before the ring starts. It re-reads mDevice from the activity
            // intent and creates the MusicTool that the delayed playSound below uses.
            initCallData();
            setMessageNoCall();
            setAnswerLayout();
            // The task ticks once per second from time 0. Tick k runs with mIndex equal to k, so
            // tick 31, about 31 seconds in, is the first with mIndex above 30 and posts
            // PLAYMUSICTIME, which hangs up and cancels the timer.
            mTimer = new Timer();
            mTimerTask = new Task();
            //定时器，循环延时的执行
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            //延时播放提示音
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMusicTool.playSound(0,14);
                }
            }, 200);
        }
    }
    //停止播放提示音
    private void stopCallMusic(){
        // Stops the sound on a worker thread; the tool itself is kept, so later stop calls still
        // find it.
        if (mMusicTool != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mMusicTool.stopSound(0);

                }
            }).start();
        }
    }
    //将推送的来电消息标记为未读
    private void setMessageNoCall(){
        // Reads the activity's intent, not the fragment arguments. The message key is the text
        // before the first "::", e.g. "k1::a::b" gives "k1".
        boolean push = getActivity().getIntent().getBooleanExtra("type", false);
        String msg = getActivity().getIntent().getStringExtra("msg");
        if (push && msg != null)
        {
            String key = msg.split("::")[0];
            DoorMessageManager.instance().unreadMessageByKey(getActivity(), key);
        }
    }
    /**
     * Same key rule as setMessageNoCall, but it marks the message read once the call is answered.
     */
    private void setMessageCalled(){
        boolean push = getActivity().getIntent().getBooleanExtra("type", false);
        String msg = getActivity().getIntent().getStringExtra("msg");
        //有呼入的消息
        if (push && msg != null)
        {
            String key = msg.split("::")[0];
            DoorMessageManager.instance().readMessageByKey(getActivity(), key);
        }
    }
    // 获取该条消息
    private void initCallData(){
        // Without a msg extra mDevice becomes null and no MusicTool is made. Otherwise both are
        // rebuilt from the message, with sound slot 0 loaded from a raw resource.
        String msg = getActivity().getIntent().getStringExtra("msg");
        if (msg == null) {
            mDevice = null;
        } else {
            //根据消息获取对应的门口机设备
            DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
            mDevice = (DoorDevice)DeviceManager.instance().getDeviceByID(bean.mDeviceId);
            mMusicTool = new MusicTool(getActivity());
            mMusicTool.SetRes(0, R.raw.c);

        }
    }
    // AnswerPanel 的布局
    private void setAnswerLayout(){
        // Replaces both control panels with the answer panel titled with the caller's name and
        // hides the back button, so mDevice must be non-null here.
        mTitleLeft.setVisibility(View.INVISIBLE);
        mTitleContent.setText(mDevice.getDeviceName());
        mControlPanel.setVisibility(View.INVISIBLE);
        mPortraitControlPanel.setVisibility(View.INVISIBLE);
        mAnswerPanel.setVisibility(View.VISIBLE);
        setAnswerLayoutHeight();
    }
    //点击应答后还原原来的布局
    private void clearAnswerLayout(){
        // Only portrait restores the control panels and their height; in landscape the float panel
        // takes their place instead.
        mTitleLeft.setVisibility(View.VISIBLE);
        mTitleContent.setText(getResources().getString(R.string.fun_preview));
        mAnswerPanel.setVisibility(View.GONE);
        if(mIsPortrait){
            mControlPanel.setVisibility(View.VISIBLE);
            mPortraitControlPanel.setVisibility(View.VISIBLE);
            setCenterBarHeight(null);
        }
    }

    /**
     * Animates only when the bar was not already visible, so repeated taps don't restart the
     * slide-in.
     */
    private void showSecondHomePanel(){
        if(mPortraitButtomPanel.getVisibility() != View.VISIBLE){
            mPortraitButtomPanel.setVisibility(View.VISIBLE);
            mPortraitButtomPanel.startAnimation(mShowHorMenuAnimation);
        }
    }
    private void showHomePanelLand(){
        if(mPortraitButtomPanelLand.getVisibility() != View.VISIBLE){
            mPortraitButtomPanelLand.setVisibility(View.VISIBLE);
            mPortraitButtomPanelLand.startAnimation(mShowHorMenuAnimation);
        }
    }
    //初始化开锁界面
    private void initOpenPanel(View view){
        // The two buttons unlock lock 0 and lock 1 of the device chosen by onUnlockDoor. The menu
        // opens only while mUnlockNum is visible, which onQueryStateResult sets on a true result.
        mMenuSecondOpen = view.findViewById(R.id.menu_second_open);
        ImageView open1 = (ImageView) mMenuSecondOpen.findViewById(R.id.open1);
        ImageView open2 = (ImageView) mMenuSecondOpen.findViewById(R.id.open2);
        open1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockDoor(0);
            }
        });
        open2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockDoor(1);
            }
        });
    }

    /**
     * Landscape twin of initOpenPanel, with the same lock indexes.
     */
    private void initOpenPanelLand(View view){
        mMenuSecondOpenLandscape = view.findViewById(R.id.menu_second_open_landscape);
        ImageView open1 = (ImageView)mMenuSecondOpenLandscape.findViewById(R.id.open1);
        ImageView open2 = (ImageView)mMenuSecondOpenLandscape.findViewById(R.id.open2);
        open1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockDoor(0);
            }
        });
        open2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockDoor(1);
            }
        });
    }
    //点击开锁键弹出的菜单点击空白区域隐藏弹出页面返回home页面
    private void clearOpenPanel(){
        // Hides the two-lock menu and the bottom bar together; callers that want the bar back call
        // showSecondHomePanel afterwards.
        mMenuSecondOpen.setVisibility(View.GONE);
        mPortraitButtomPanel.setVisibility(View.GONE);

    }
    private void clearOpenPanelLand(){
        mMenuSecondOpenLandscape.setVisibility(View.GONE);
        mPortraitButtomPanelLand.setVisibility(View.GONE);

    }

    /**
     * Gives the portrait control panel the screen height left after the play window, the portrait
     * function panel and a fixed 96 pixels. E.g. 1920 - 810 - 300 - 96 = 714. The math assumes
     * both layout heights hold pixel values.
     */
    private void setCenterBarHeight(View view){
        //剩余控制区域高度设置
        ViewGroup.LayoutParams parentLp =  mPlayWindowParent.getLayoutParams();
        int playwindowHeight = parentLp.height;
        ViewGroup.LayoutParams  menulp = mPortraitControlPanel.getLayoutParams();
        int panelHeight = menulp.height;
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();

        int nowHeight = height - playwindowHeight - panelHeight - 96;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mControlPanel.getLayoutParams();
        lp.height = nowHeight;
        mControlPanel.setLayoutParams(lp);
    }
    //应答（answerLayoutPanel）界面的布局
    private void  setAnswerLayoutHeight(){
        // Same idea without the function panel: e.g. a 1920 display and an 810 play window leave
        // 1920 - 810 - 96 = 1014 pixels for the answer panel.
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams parentLp =  mPlayWindowParent.getLayoutParams();
        int playwindowHeight = parentLp.height;
        int nowHeight = height - playwindowHeight - 96;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAnswerPanel.getLayoutParams();
        lp.height = nowHeight;
        mAnswerPanel.setLayoutParams(lp);
    }
    /**
     * 横竖屏布局设置
     */
    public void layoutUI(){
        // Portrait shows the title and the portrait panels and leaves fullscreen. Landscape goes
        // fullscreen and shows the wide-screen menu and landscape controls. The manager then
        // resizes the play window for the chosen orientation.
        if(mIsPortrait){  //竖屏幕时布局设置
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //标题布局属性设置
            if (!mIsAlarmBoxPush && !mIsAlarmBox)
            {
                mTitle.setVisibility(View.VISIBLE);
            }
            mControlPanel.setVisibility(View.VISIBLE);
            mPortraitControlPanel.setVisibility(View.VISIBLE);
            mPortraitButtomPanel.setVisibility(View.VISIBLE);
            mWidthScreenMenu.setVisibility(View.GONE);
            mLandControlPanl.setVisibility(View.GONE);
            // Portrait has no float panel, so the flag is false; landscape starts with it showing,
            // and onClickWindow toggles it from there.
            mIsFloatPanelShow = false;
        }else{ //横屏幕时
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!mIsAlarmBoxPush && !mIsAlarmBox)
            {
                mTitle.setVisibility(View.GONE);
            }

            mControlPanel.setVisibility(View.GONE);
            mPortraitControlPanel.setVisibility(View.GONE);
            mPortraitButtomPanel.setVisibility(View.GONE);
            mWidthScreenMenu.setVisibility(View.VISIBLE);
            mLandControlPanl.setVisibility(View.VISIBLE);
            mIsFloatPanelShow = true;
        }
        // The talk button is made visible in both orientations, undoing any earlier
        // onHideFloatPanel.
        mStartTalk.setVisibility(View.VISIBLE);
        mPreviewMananger.setPlayWindowLayout(mIsPortrait);
    }

    /**
     * Finds the shared panels, registers the login and talk listeners, wires the answer and
     * hang-up buttons, and hands the play window to the manager.
     */
    public void initControl(View view){


        mRootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        mPlayWindowParent = view.findViewById(R.id.playwindow_parent);
        mPortraitControlPanel = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
        mControlPanel = (RelativeLayout) view.findViewById(R.id.rl_menu_layout);
        mAnswerPanel = (RelativeLayout) view.findViewById(R.id.door_answer_layout);
        mPortraitButtomPanel = (RelativeLayout) view.findViewById(R.id.menu_layout);
        mPortraitButtomPanelLand = (RelativeLayout)view.findViewById(R.id.preview32_land_menu);
        mWidthScreenMenu = (RelativeLayout) view.findViewById(R.id.door_landscapte_layout);
        mLandControlPanl = (RelativeLayout) view.findViewById(R.id.door_preview_control_layout);
        mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        LoginModule.instance().attachLoginStateChangeListener(this);
        TalkModule.instance().setCallback(this);

        mRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on empty space while the bottom bar is hidden behind the unlock menu
                // closes the menu and slides the bar back in.
                if(mPortraitButtomPanel.getVisibility() != View.VISIBLE){
                    clearOpenPanel();
                    showSecondHomePanel();

                }

            }
        });
        mWidthScreenMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape twin of the root-layout tap.
                if(mPortraitButtomPanelLand.getVisibility() != View.VISIBLE){
                    clearOpenPanelLand();
                    showHomePanelLand();


                }
            }
        });
        mAnswerBtn = (ImageView) view.findViewById(R.id.answer);
        mAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerClick();
            }
        });
        mHangBtn = (ImageView) view.findViewById(R.id.hang_up);
        mHangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHangUpClick();
            }
        });
        mPreviewMananger.setPlayWindow(mPlayWindow);

    }
    //初始化
    public void initUI(View view) {
        // The two alarm-box argument flags both put the manager on its alarm-box path. Only
        // ordinary preview uses the activity title bar, whose right button opens the device list
        // in multiopen mode.
        Bundle bundle = getArguments();
        if(bundle!=null&&bundle.getBoolean("isAlarmBoxPushEvent",false)){
            mIsAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent",false);
            mPreviewMananger.setAlarmBoxPushPaht(true);
        }else if(bundle!=null&&bundle.getBoolean("isPushAlarmBox",false)){
            mIsAlarmBox = bundle.getBoolean("isPushAlarmBox",false);
            mPreviewMananger.setAlarmBoxPushPaht(true);
        }else{

            mTitle = (RelativeLayout)getActivity().findViewById(android.support.v4.R.id.title);
            mTitleLeft = (ImageView) mTitle.findViewById(R.id.title_left_image);
            mTitleRight = (ImageView) mTitle.findViewById(R.id.title_right_image);
            mTitleRight.setVisibility(View.VISIBLE);
            mTitleRight.setBackgroundResource(R.drawable.title_door_dev_list_btn);
            mTitleContent = (TextView) mTitle.findViewById(R.id.title_center);
            mTitleContent.setVisibility(View.VISIBLE);
            mTitleContent.setText(R.string.fun_preview);

            mTitle.findViewById(R.id.door_tag).setVisibility(View.GONE);

            mTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onOpenDeviceListByType("multiopen");
                }
            });

        }

        // The init calls below assign every view field that layoutUI and the click handlers read.
        initControl(view);
        initPortraitControlPanel(view);
        initPortraitBarPanel(view);
        initLandControlPanel(view);
        initLandBarPanel(view);
        initTitleHint(view);
        initOpenPanel(view);
        initOpenPanelLand(view);
    }

    /**
     * Answering ends the ring: it restores the preview layout, stops the timer and sound, marks
     * the message read, and may start the talk at once.
     */
    private void onAnswerClick(){
        // For audio-only stations the cell add icon comes back once the call is settled, undoing
        // hideAllCellIcon from onViewCreated.
        if (mDevice.getSoundOnly() == 1){//如果来电后接听了就点亮
            mPreviewMananger.showAddIcon(0);
        }
        // The ringing flag is cleared before the layout change, so in landscape the float panel
        // can be shown again, which is done right away.
        mIsDoAnswer = false;
        if(!mIsPortrait){
            onShowFloatPanel();
        }
        //将当前设备标记为已接听
        MyApplication.getInstance().getRealAnsweredVTO().put(mDevice.getUid(), true);
        // Leaves door-call mode, so the manager treats the stream as an ordinary preview.
        mPreviewMananger.setDoorCallMode(false, -1);
        clearAnswerLayout();
        if (mTimer != null){//定时器停止
            mTimer.cancel();
            mTimer = null;
            mIndex = 0;
        }

        stopCallMusic();//关闭声音
        setMessageCalled();//将来电状态改为已接听
        // The talk starts by itself only when the arguments carry NoAnswerCall true and no talk is
        // running; otherwise the user starts it with the talk button.
        mIsVTOPushEvent = getArguments().getBoolean("NoAnswerCall", false);
        if (mIsVTOPushEvent && !isTalking())
        {
            showProgressDialog(R.string.common_msg_wait, false);
            mPreviewMananger.startTalkToVTO(mDevice, mIsVTOPushEvent, mCallID);
        }
    }

    /**
     * Does the same ring cleanup as onAnswerClick, without marking the uid answered or the message
     * read. It then closes the stream and hides the title hint and both unlock counts. The ring
     * timeout and onMessageEvent also land here.
     */
    private void onHangUpClick(){
        if (mDevice.getSoundOnly() == 1){//如果来电后挂断了就点亮
            mPreviewMananger.showAddIcon(0);
        }
        mIsDoAnswer = false;
        if(!mIsPortrait){
            onShowFloatPanel();
        }
        mPreviewMananger.setDoorCallMode(false, -1);
        clearAnswerLayout();
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
            mIndex = 0;
        }
        stopCallMusic();
        onCloseDevice();
        onHideTitleHintPanel();
        mUnlockNum.setVisibility(View.GONE);
        mUnlockNumLand.setVisibility(View.GONE);
    }

    /**
     * Left empty; timer and flash messages go to mHandler instead.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Runs on the Timer thread, so it only counts and posts; the hang-up runs on mHandler. Once
     * mIndex passes 30 it posts on every tick until onHangUpClick cancels the timer.
     */
    private class Task extends TimerTask
    {

        @Override
        public void run()
        {
            if (mIndex > 30)
            {
                Message message = mHandler.obtainMessage(PLAYMUSICTIME);
                mHandler.sendMessage(message);
            }
            else
            {
                mIndex++;
            }
        }
    }

    /**
     * Resets only the current orientation's unlock count and two-lock menu, then brings that
     * orientation's bottom bar back.
     */
    private void onCloseTwoLock(){
        if(mIsPortrait){
            mUnlockNum.setVisibility(View.GONE);

            clearOpenPanel();
            showSecondHomePanel();
            }else{
            mUnlockNumLand.setVisibility(View.GONE);
            clearOpenPanelLand();
            showHomePanelLand();


        }
    }
    //关闭设备
    public void onCloseDevice(){
        // Closing also clears the device name in the title hint; callers hide the hint themselves.
        mPreviewMananger.closeDevice();
        mDeviceName.setText("");
    }
    //窗口切换
    public void onClickWindow(){
        // Only landscape has a float panel to toggle, and while a call rings it stays hidden.
        if(!mIsPortrait){
            if(mIsFloatPanelShow){
                onHideFloatPanel();
            }else {
                if(!mIsDoAnswer){
                    onShowFloatPanel();
                }
            }

        }
    }

    /**
     * The title hint carries the device name, record icon and close button; playWithDeviceID shows
     * it and the close paths hide it.
     */
    public  void onShowTitleHintPanel(){
        mTitleHint.setVisibility(View.VISIBLE);
        mIsTitleHintShow = true;
    }

    public void onHideTitleHintPanel(){
        mTitleHint.setVisibility(View.INVISIBLE);
        mIsTitleHintShow = false;
    }

    /**
     * The three float-panel views are shown and hidden together and mIsFloatPanelShow follows
     * them.
     */
    public void onShowFloatPanel(){
        mWidthScreenMenu.setVisibility(View.VISIBLE);
        mLandControlPanl.setVisibility(View.VISIBLE);
        mStartTalk.setVisibility(View.VISIBLE);
        mIsFloatPanelShow = true;
    }

    public void onHideFloatPanel(){
        mWidthScreenMenu.setVisibility(View.GONE);
        mLandControlPanl.setVisibility(View.GONE);
        mStartTalk.setVisibility(View.GONE);
        mIsFloatPanelShow = false;
    }

    /**
     * Starting a record only starts the icon blink. Stopping ends it, hides the icon, and reports
     * error 0 as a finished record and any other code as a full SD card.
     */
    public void onRecordStatusChange(boolean bRecording, int winIndex, int error){
        if (bRecording)
        {
            mPreviewMananger.startFlashRecordBtn();
        }
        else
        {
            String msg = "";
            if(error == 0){
                msg = getString(R.string.pb_record_finish);
            }else{
                msg = getString(R.string.common_msg_sdcard_full);
            }
            mPreviewMananger.stopFlashRecordBtn();
            mRecordIcon.setVisibility(View.GONE);
            showToast(msg);

        }
    }

    /**
     * Acts only while window 0 is streaming: during a talk it ends the talk, otherwise it toggles
     * video audio on the selected window.
     */
    private void onAudioClick(){
        if (mPlayWindow.isStreamPlayed(0))
        {
            if(isTalking()){
                onStopTalk();
            }
            else{
                mPreviewMananger.switchAudio(mPlayWindow.getSelectedWindowIndex());
            }
        }
    }

    /**
     * Runs only once RECORD_AUDIO is granted; deny and close do nothing. The view argument is
     * never read, which lets onMessageEvent pass null.
     */
    public void onTalk(View v){
        HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
                new PermissionCallback() {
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
                        LogHelper.i("blue", "talk click", null);
                        // Starting needs a stream on window 0 and a device behind its camera, and
                        // video audio is stopped first. Stopping shows the same progress dialog,
                        // which the stop result callback hides.
                        if(!isTalking()) {
                            if (mPreviewMananger.isStreamPlayed(0)){
                                Device device = getDeviceByIndex(0);
                                if (device != null){
                                    //开始通话,先停止视频声音，再启动对讲
                                    mPreviewMananger.stopAudio();
                                    showProgressDialog(R.string.common_msg_connecting, false);
                                    mPreviewMananger.startTalkToVTO(device, mIsVTOPushEvent, mCallID);
                                }
                            }

                        }else {
                            showProgressDialog(R.string.common_msg_connecting, false);
                            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
                            //仅音频门口机挂断对讲时，收起开锁面板
                            if (mDevice != null && mDevice.getSoundOnly() != 0){
                                onCloseTwoLock();
                            }
                        }
                    }
                });
    }

    /**
     * Called before switching devices and on drag-to-close, whether or not a talk is running.
     */
    private void onStopTalk(){
        mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
    }

    /**
     * Turns sending off if it is on and marks both sound buttons selected, the muted look; it
     * never turns sending on.
     */
    private void onStopSound(){
        if (mPreviewMananger.isSendSound()) //发送声音状态变为停止状态
            {
                mPreviewMananger.stopSendSound();
                Log.i("info", "11");
                mSound.setSelected(true);
                mSoundHor.setSelected(true);
        }
    }

    /**
     * Parses the device id string from the camera's login parameters. The camera must exist, so
     * callers first check that window 0 is streaming; a non-numeric id throws
     * NumberFormatException.
     */
    private Device getDeviceByIndex(int index){
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        int deviceId = Integer.valueOf(camera.loginParam.deviceID);
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        return device;
    }

    /**
     * Result 0 marks talking; any other code clears it and shows the matching error. Both paths
     * reset the manager's send-sound state and hide the progress dialog.
     */
    public void  onTalkStartState(int result){
        if (result == 0)
        {
            setTalkState(true);
        }
        else
        {
            setTalkState(false);
            showToast(ErrorHelper.getError(result, getActivity()));
        }
        mPreviewMananger.resetSendSoundState();
        hindProgressDialog();
    }

    /**
     * Any stop clears talking and the selected look of both sound buttons, whatever the result
     * code.
     */
    public void onTalkStopState(int result){
        setTalkState(false);
        mPreviewMananger.resetSendSoundState();
        mSound.setSelected(false);
        mSoundHor.setSelected(false);
        hindProgressDialog();
    }
    /**
     * Posts to the UI thread, so when it is called from another thread mTalking changes later and
     * isTalking may still give the old value just after. Both icons are null-checked because
     * initPortraitBarPanel calls this before mStartTalkHor is found.
     */
    public void setTalkState(final boolean talking){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTalking = talking;
            if (mStartTalk != null && mStartTalkHor != null)
            {
                if (mTalking) {
                    mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_h);
                    mStartTalkHor.setImageResource(R.drawable.door_horizontal_softkey_call_h);}
                else {
                    mStartTalk.setImageResource(R.drawable.door_livepreview_softkey_call_n);
                    mStartTalkHor.setImageResource(R.drawable.door_horizontal_softkey_call_n);
                   }
            }
        }});
    }
    /**
     * Reads the flag that setTalkState writes on the UI thread.
     */
    public boolean isTalking(){
        return mTalking;
    }
    /**
     * Result 0 means the door opened; every other code shows the failure toast.
     */
    public void onUnlockDoorResult(int result){
        hindProgressDialog();
        LogHelper.d("UnlockDoor", "-----------------------result----"+result, null);
        if(result == 0){
            showToast(R.string.open_door_success);
        }else{
            showToast(R.string.open_door_failed);
        }
    }
    /**
     * The target is the device in the running talk, else the device streaming in window 0, else
     * nothing happens. The unlock runs only after the user confirms, with type 0 or 1 picking the
     * lock. The device is cast to DoorDevice.
     */
    public void onUnlockDoor(final int type) {
        LogHelper.d("UnlockDoor", "-----------------------", null);
        Device unLockDevice = null;
        if(mTalking){
            unLockDevice  = DeviceManager.instance().getDeviceByID(TalkModule.instance().getDeviceId());
        }else{
            if(mPreviewMananger.isStreamPlayed(0)){
                unLockDevice = getDeviceByIndex(0);
            }
        }

        if(unLockDevice != null) {
            final DoorDevice device = (DoorDevice) unLockDevice;
            CmobDialog unlockDialog = new CmobDialog(getContext(), new CmobDialog.OnOkClickListener() {
                @Override

                public void OnOkClicked() {
                    LogHelper.d("UnlockDoor", "-----------------------OnOkClicked", null);
                    doUnlockDoor(device,type);
                }

                @Override
                public void OnCancelClicked() {

                }
            });
            unlockDialog.setContent(R.string.door_open_makesure);
            unlockDialog.setTitle(R.string.common_msg_title);
            unlockDialog.setDialogWithTwoBtn();
            unlockDialog.show();
        }
    }

    /**
     * The progress dialog stays up until onUnlockDoorResult hides it.
     */
    public void doUnlockDoor(DoorDevice device, int typeNumber) {
        showProgressDialog(getString(R.string.common_msg_wait),false);
        mPreviewMananger.unlockDoor(device,typeNumber);
    }

    /**
     * Does nothing outside a talk; inside one it toggles sending, with selected buttons meaning
     * sending is off.
     */
    public void onSendSound(){
        if(isTalking()) {           //是否在通话
            if (mPreviewMananger.isSendSound()) {   //是否开启发送声音
                mPreviewMananger.stopSendSound();
                Log.i("info", "222");
                mSound.setSelected(true);                                 //关闭发送声音
                mSoundHor.setSelected(true);
            } else {                                //开启发送声音
                mPreviewMananger.startSendSound();
                mSound.setSelected(false);
                mSoundHor.setSelected(false);
            }
        }
    }

    //改变流的切换
    public void onChangeStreamType(){
        // Only asks the manager to switch; the icons change when onStreamTypeChanged is called
        // back.
        if (mPreviewMananger.isStreamPlayed(0))
        {
            mPreviewMananger.changePrevieType();
        }
    }

    /**
     * Type 2 shows the clear icons and every other type the smooth ones, e.g. the 3 used by
     * playWithDeviceID shows smooth.
     */
    public void onStreamTypeChanged(final int streamType){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (streamType == 2) {
                    mStream.setImageResource(R.drawable.door_body_clear);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_clear);
                } else {
                    mStream.setImageResource(R.drawable.door_body_smooth);
                    mStreamHor.setImageResource(R.drawable.door_horizontal_softkey_smooth);
                }
            }
        });
    }

    /**
     * Needs a stream on window 0 and a usable SD card with space; a -1 return from the manager
     * shows the failure toast.
     */
    public void onSnapshot(){
        if (mPreviewMananger.isStreamPlayed(0) && checkSDCard())
        {
            if (mPreviewMananger.snapshot(0) == -1)
                   showToast(R.string.preview_snapshot_failed);
       }
    }

    /**
     * Works on the selected window. It first requests a key frame from that window's device, then
     * starts or stops the record.
     */
    private void onRecordClick(){
        int index = mPlayWindow.getSelectedWindowIndex();
        Device device = mPreviewMananger.getDevcieByWindowIndex(getContext(),mPlayWindow.getSelectedWindowIndex());
        if (device != null){
            // Requests a key frame on the camera's channel through the device's login handle, then
            // releases the handle by device id.
            LoginHandle handle = LoginModule.instance().getLoginHandle(device);
            DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            INetSDK.MakeKeyFrame(handle.handle, camera.channel,0);
            LoginManager.instance().release(String.valueOf(device.getId()));
        }
        // A record starts only when the window is streaming and not recording, and its start time
        // is stored as a window flag.
        if (!mPlayWindow.isRecording(index) && mPlayWindow.isStreamPlayed(index))
        {
            String s = "";
            // Alarm-box push recordings go under "alarmbox". Every other recording goes where
            // Local files lists recordings.
            if (mIsAlarmBoxPush) {
                s = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/Record Files/";
            } else {
                s = SDCardUtil.getAppSDCardPath() + "Record Files/";
            }
            mPreviewMananger.startRecord(index, s,2);
            long nStartTime = System.currentTimeMillis();
            mPlayWindow.addFlag(index, "startTime", nStartTime);
        }
        else {
            // Every other state goes to stop, but a stop within 1000 ms of the start is ignored:
            // started at t, a tap at t + 600 returns and the record keeps running.
            if(mPlayWindow.getFlag(index,"startTime")!=null){
                long startTime  = (Long) mPlayWindow.getFlag(index,"startTime");
                long curTime = System.currentTimeMillis();
                if(curTime-startTime<1000){
                    return;
                }
            }
            mPreviewMananger.stopRecord(index, 2);
        }
    }
    //video record
    public void onRecord(){
        // Works on window 0 only and needs a stream and a usable SD card. Before starting it asks
        // mLastDevice for a key frame, and it starts the record-icon blink right away.
        if (mPreviewMananger.isStreamPlayed(0) && checkSDCard())
        {
            if (mPreviewMananger.isRecording(0))
            {
                mPreviewMananger.stopRecord(0);
            }
            else
            {
                DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
                if (mLastDevice != null)
                {
                    LoginHandle handle = LoginModule.instance().getLoginHandle(mLastDevice);
                    INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
                    LoginManager.instance().release(String.valueOf(mLastDevice.getId()));
                }
                String s = SDCardUtil.getSDCardPath() + "/snapshot/Record Files/";
                mPreviewMananger.startRecord(0);
                long nStartTime = System.currentTimeMillis();
                mPlayWindow.addFlag(0, "startTime", nStartTime);
                onRecordStatusChange(true, 0, 0);
            }
        }
    }

    /**
     * The first failing check shows its own toast: no usable card first, then a full card.
     */
    public boolean checkSDCard(){
        boolean bOk = true;
        if (!SDCardUtil.isSDCardUseable())
        {
            showToast(R.string.common_msg_no_sdcard);
            bOk = false;
        }
        else if (!SDCardUtil.checkSDCard())
        {
            showToast(R.string.common_msg_sdcard_full);
            bOk = false;
        }

        return bOk;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The first start follows view creation, which begins any playback itself. Later starts, after
     * onStop stopped window 0, replay the current page through the handler.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
    }

    @Override
    public void onStop() {
        // Stops audio, window 0 and any running talk, so nothing streams while the fragment is
        // stopped.
        super.onStop();
        mPreviewMananger.stopAudio();
        mPlayWindow.stopAsync(0);
        if (mTalking)
        {
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }
    }

    /**
     * Request 120 is the device list opened by onOpenDeviceListByType. It is tried by channelId,
     * then by gIds, and returns once a device plays. Otherwise the result code is checked: 200
     * carries a channel list, of which the first entry plays, and 100 carries one device id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 120 && data != null) {
                int channelId = data.getExtras().getInt("channelId");
                Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
                if (device != null) {
                    playWithDeviceID(device.getId());
                    return;
                } else {
                    int deviceID = data.getExtras().getInt("gIds");
                    Device device2 = DeviceManager.instance().getDeviceByID(deviceID);
                    if (device2 != null) {
                        playWithDeviceID(device2.getId());
                        return;
                    }
                }
            }

            if (200 == resultCode && data != null) {
                ArrayList<Integer> channelIds = data.getExtras().getIntegerArrayList("gIds");
                if (channelIds != null) {
                    Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(0));
                    if (channel != null) {
                        Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
                        if(device!=null){
                            int deviceID = device.getId();
                            playWithDeviceID(deviceID);
                        }
                    }
                }
            }else if(100 == resultCode&&data != null){
                int deviceID = data.getIntExtra("gIds", -1);
                playWithDeviceID(deviceID);
            }
    }

    /**
     * Stops a running talk; when no talk runs it does nothing.
     */
    public void onPopupWindowCloseTalk(){
        if (isTalking())
        {
            showProgressDialog(R.string.common_msg_connecting, false);
            mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
        }
    }

    /**
     * -1 means no device and is ignored. The unlock menu, talk and sending are all stopped before
     * the switch. The id must belong to a DoorDevice because the lookup is cast.
     */
    public void playWithDeviceID(int deviceID){
        if (deviceID != -1)
        {
            onCloseTwoLock(); //将界面的解锁页面隐藏
            onStopTalk(); //停止对讲
            onStopSound();//停止发送声音
            DoorDevice device = (DoorDevice)DeviceManager.instance().getDeviceByID(deviceID);
            mLastDevice = device;
            if(device!=null){
                // The lock query reports through onQueryStateResult, which shows or hides the
                // unlock counts that decide how the unlock buttons behave.
                QueryStateTask queryStateTask  = new QueryStateTask(device,this);
                queryStateTask.execute();
                onStreamTypeChanged(3);
                mPreviewMananger.previewPlayByDeviceID(deviceID, 3);
                mDeviceName.setText(device.getDeviceName());
                onShowTitleHintPanel();
            }

        }
    }

    /**
     * Updates mIsPortrait from the new orientation and closes the left main menu when turning to
     * landscape. It then brings back the new orientation's bottom bar if the unlock menu had
     * hidden it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
            mIsPortrait = false;
            if(UIUtility.getDoorLeftMainMenuState(this)) {
                UIUtility.setDoorLeftMainMenuState(this, false);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            mIsPortrait = true;
        }
        if(mIsPortrait){
            if(mPortraitButtomPanel.getVisibility() == View.GONE) {
                //点击横屏后按钮归位
                clearOpenPanel();
                showSecondHomePanel();

            }
        }else{
            if(mPortraitButtomPanelLand.getVisibility() == View.GONE) {
                clearOpenPanelLand();
                showHomePanelLand();


            }
        }
        // layoutUI shows the portrait control panels, so the answer layout must be applied after
        // it.
        layoutUI();
        //如果应答则重新设置应答时界面布局
        if(mTimer != null && mIsPortrait){
            // A non-null timer means a call is still ringing; in portrait the answer panel is put
            // back over the panels layoutUI just showed.
            setAnswerLayout();
        }
        mStartTalk.bringToFront();
        // In landscape a ringing call keeps the float panel hidden.
        if(!mIsPortrait && mIsDoAnswer){
            onHideFloatPanel();
        }

    }

    /**
     * Each button does its action and then brings the portrait bottom bar back if the unlock menu
     * had hidden it.
     */
    public void initPortraitControlPanel(View view){
        mSound = (ImageView) view.findViewById(R.id.preview_sound);
        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendSound();
                if(mPortraitButtomPanel.getVisibility() == View.GONE) {
                    clearOpenPanel();
                    showSecondHomePanel();
                }
            }
        });
        ImageView image = (ImageView) view.findViewById(R.id.preview_snapshot);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSnapshot();
                if(mPortraitButtomPanel.getVisibility() == View.GONE) {
                    clearOpenPanel();
                    showSecondHomePanel();
                }
            }
        });
        ImageView image1 = (ImageView) view.findViewById(R.id.preview_record);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
                if(mPortraitButtomPanel.getVisibility() == View.GONE) {
                    clearOpenPanel();
                    showSecondHomePanel();
                }
            }
        });
        mStream = (ImageView)view.findViewById(R.id.preview_stream);
        mStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeStreamType();
                if(mPortraitButtomPanel.getVisibility() == View.GONE) {
                    clearOpenPanel();
                    showSecondHomePanel();
                }
            }
        });
    }

    public void initPortraitBarPanel(View view){
        // Hidden until onQueryStateResult reports true; its visibility also decides what the
        // unlock button does.
        mUnlockNum = (TextView) view.findViewById(R.id.unlock_num); //可以开锁的数量
        mUnlockNum.setVisibility(View.GONE);
        mStartTalk = (ImageView) view.findViewById(R.id.menu_starttalk); //开始对讲
        // mStartTalkHor is still null at this point, which setTalkState's null check allows for.
        setTalkState(false);
        mStartTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    onTalk(v);
            }
        });
        ImageView barUnlock = (ImageView) view.findViewById(R.id.menu_unlock);
        barUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the count shown, the two-lock menu opens; otherwise lock 0 is unlocked
                // directly.
                if(mUnlockNum.getVisibility() == View.VISIBLE) {
                    clearOpenPanel();
                    mMenuSecondOpen.setVisibility(View.VISIBLE);
                    mMenuSecondOpen.startAnimation(mShowHorMenuAnimation);
                }else{
                    onUnlockDoor(0);
                }
            }
        });
    }

    /**
     * Landscape twin of initPortraitControlPanel, restoring the landscape bottom bar instead.
     */
    public void initLandControlPanel(View view){
        mSoundHor = (ImageView) view.findViewById(R.id.land_sound);
        mSoundHor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendSound();
                if (mPortraitButtomPanelLand.getVisibility() == View.GONE) {
                    clearOpenPanelLand();
                    showHomePanelLand();
                }
            }
        });
        ImageView image = (ImageView) view.findViewById(R.id.land_snapshot);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSnapshot();
                if(mPortraitButtomPanelLand.getVisibility() == View.GONE) {
                    clearOpenPanelLand();
                    showHomePanelLand();
                }

            }
        });
        ImageView image1 = (ImageView) view.findViewById(R.id.land_record);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick();
                if(mPortraitButtomPanelLand.getVisibility() == View.GONE) {
                    clearOpenPanelLand();
                    showHomePanelLand();
                }
            }
        });
        mStreamHor = (ImageView)view.findViewById(R.id.land_streamtype);
        mStreamHor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeStreamType();
                if(mPortraitButtomPanelLand.getVisibility() == View.GONE) {
                    clearOpenPanelLand();
                    showHomePanelLand();
                }
            }
        });
    }

    public void initLandBarPanel(View view){
        mUnlockNumLand = (TextView) view.findViewById(R.id.unlock_num_land); //可以开锁的数量
        mUnlockNumLand.setVisibility(View.GONE);
        mStartTalkHor = (ImageView) view.findViewById(R.id.bar_starttalk);
        setTalkState(false);
        mStartTalkHor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Acts when window 0 streams, when no push device is set, or when the pushed
                // device is audio-only; a video push call without a stream ignores the tap. The
                // permission is checked here and again inside onTalk.
                if (mPreviewMananger.isStreamPlayed(0) || mDevice == null || mDevice.getSoundOnly() != 0)
                {
                    HiPermission.create(getActivity()).checkSinglePermission(Manifest.permission.RECORD_AUDIO,
                            new PermissionCallback() {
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
                                    onTalk(v);
                                }
                            });
                }
            }
        });
        ImageView imageUnlock = (ImageView)view.findViewById(R.id.bar_unlock);
        imageUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Landscape twin of the portrait unlock button.
                if(mUnlockNumLand.getVisibility() == View.VISIBLE) {
                    clearOpenPanelLand();
                    mMenuSecondOpenLandscape.setVisibility(View.VISIBLE);
                    mMenuSecondOpenLandscape.startAnimation(mShowHorMenuAnimation);
                }else{
                    onUnlockDoor(0);
                }
            }
        });
    }
    //标题栏
    public void initTitleHint(View view){
        // Finds the title-hint views and builds the delete popup used while a window is dragged.
        mTitleHint = (RelativeLayout)view.findViewById(R.id.title_hint);
        mDeviceName = (TextView) view.findViewById(R.id.device_title);
        mRecordIcon = (ImageView) view.findViewById(R.id.record_icon);
        mCloseDevice = (ImageView) view.findViewById(R.id.close_device_icon);
        mCloseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseDevice();
                onHideTitleHintPanel();
            }
        });
        View deleteView = View.inflate(getActivity(), R.layout.door_preview_delete_window, null);
        mDeleteWindow = new PopupWindow(deleteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dismissal clears the selected state, so the next drag starts unselected.
        mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDeleteWindow.getContentView().setSelected(false);
            }
        });
    }

    /**
     * Not shown in the alarm-box mode set by isPushAlarmBox. showAsDropDown anchors below the play
     * window, and the negative offset of its height lifts the strip up to the window's top edge.
     */
    public void onMoveWindowBegin(int winIndex){
        if (!mIsAlarmBox)
        {
            mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
        }
    }

    /**
     * The strip is selected while the finger is inside its height from the play window's top. E.g.
     * top 200 and strip height 120 select for y up to 320.
     */
    public void onMovingWindow(int winIndex, float x, float y){
        if (mDeleteWindow.isShowing())
        {
            int[] location = new int[2];
            mPlayWindow.getLocationOnScreen(location);
            if (y <= location[1] + mDeleteWindow.getContentView().getHeight())
            {
                mDeleteWindow.getContentView().setSelected(true);
            }
            else
            {
                mDeleteWindow.getContentView().setSelected(false);
            }
        }
    }

    /**
     * Dropping on a selected strip closes the device and stops talk and sending. The popup is
     * always reset and dismissed, and the method always returns false.
     */
    public boolean onMoveWindowEnd(int winIndex, float x, float y){
        if (mDeleteWindow != null)
        {
            if (mDeleteWindow.getContentView().isSelected())
            {
                onCloseDevice();
                onHideTitleHintPanel();
                onCloseTwoLock();
                onStopTalk();
                onStopSound();
            }
            mDeleteWindow.getContentView().setSelected(false);
            dismissPopWindow(mDeleteWindow);
        }
        return false;
    }
    /**
     * Skips a null or hidden popup and leaves its content unselected.
     */
    private void dismissPopWindow(PopupWindow popupWindow){
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }
    //ILoginStateChangeListener login state listener
    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId) {


        // The device id arrives as a string and is parsed; the event is ignored while the fragment
        // is hidden.
        if (isVisible()) {
            disconnect(Integer.parseInt(deviceId));
        }
    }

    /**
     * Left empty; no cleanup is done before logout.
     */
    @Override
    public void onBeforeLogout(String deviceId) {

    }

    /**
     * Runs on the UI thread and checks each part on its own. A talk stops only when it is with the
     * disconnected device. Window 0 stops only when it shows that device.
     */
    public void disconnect(final int deviceID) {
        if (isVisible())
        {
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (mTalking && mTalkDeviceID == deviceID)
                {
                    showProgressDialog(R.string.common_msg_connecting, false);
                    mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
                    setTalkState(false);
                    mSound.setSelected(false);
                    mSoundHor.setSelected(false);
                }
                DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(0);
                if (camera != null && deviceID == Integer.parseInt(camera.loginParam.deviceID))
                {
                    mPlayWindow.stopAsync(0);
                    showToast(getString(R.string.dev_state_disconnected));
                }
            }
        });
        }

    }
    //TalkCallBack
    //门口机挂断时停止对讲
    @Override
    public void vtoHangUp() {
        // The station hung up, so the talk device is cleared at once and the talk is stopped with
        // false as its first argument, where the user-started stops pass true.
        if (isVisible())
        {

            mTalkDeviceID = -1;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(R.string.common_msg_wait, false);
                    mPreviewMananger.stopTalkToVTO(false, mIsVTOPushEvent, mCallID);
                }
            });
        }
    }

    /**
     * Result 0 marks talking and stores the device id. Result -4 shows the already-opened message
     * and keeps the state. Any other code clears the talk device and call ids. Audio-only stations
     * collapse the unlock panel on both failure paths.
     */
    @Override
    public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam outParam) {
        if (isVisible())
        {
            LogHelper.d("door", "onStartTalkResult:"+result, null);
            hindProgressDialog();
            if(result == 0){
                onTalkStartState(result);
                mTalkDeviceID = deviceId;
            }else if(result == -4){
                showToast(getResources().getString(R.string.preview_talk_already_opend));
                //仅音频门口机时，收起开锁面板
                if (mDevice != null && mDevice.getSoundOnly() != 0)
                {
                    onCloseTwoLock();
                }
            } else{
                mTalkDeviceID = -1;
                showToast(ErrorHelper.getError(result, getActivity()));
                mIsVTOPushEvent = false;
                mCallID = null;
                //仅音频门口机时，收起开锁面板
                if (mDevice != null && mDevice.getSoundOnly() != 0)
                {
                    onCloseTwoLock();
                }
            }
        }
    }

    /**
     * Only result 0 updates the talk UI, but the talk device and call ids are cleared on every
     * result.
     */
    @Override
    public void onStopTalkResult(int result) {
        if (isVisible())
        {
            LogHelper.d("door", "onStopTalkResult:"+result, null);
            hindProgressDialog();
            if(result == 0){
                onTalkStopState(result);
            }
            mTalkDeviceID = -1;
            mIsVTOPushEvent = false;
            mCallID = null;
        }
    }


    /**
     * In multiopen mode the channel at index 0 of the device in window 0 is passed as the open
     * channel. If it is missing, a default name is stored first and the lookup retried. The list
     * is opened with request 120 for onActivityResult.
     */
    public void onOpenDeviceListByType(String type){
        Intent i = new Intent();
        if("multiopen".equals(type)){
            DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(0);
            if(camera != null) {
                int deviceId = Integer.parseInt(camera.loginParam.deviceID);
                Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId,0);
                if(channel == null){
                    ChannelManager.instance().updateChannelNames(deviceId,new String[]{"channel1"});
                    channel = ChannelManager.instance().getChannelByDIDAndNum(deviceId,0);
                }
                if(channel != null){
                    ArrayList<Integer> openChannelList = new ArrayList<>();
                    openChannelList.add(channel.getId());
                    i.putIntegerArrayListExtra("openChannels", openChannelList);
                }

            }

        }
        i.putExtra("type", type);
        i.setClass(getActivity(), DoorDeviceListActivity.class);
        startActivityForResult(i, 120);
    }

    /**
     * Ignored while hidden; otherwise handled like any record stop with its error code.
     */
    @Override
    public void onRecordStop(int winIndex, int error) {
        if (isVisible()) {
            onRecordStatusChange(false, winIndex, error);
        }

    }

    /**
     * A removed camera that was recording counts as a finished record, error 0.
     */
    @Override
    public void onRemoveCamera(int winIndex, boolean isRecording) {
         if(isRecording){
             onRecordStatusChange(false, winIndex, 0);
         }
    }

    /**
     * Forwards the task id to mHandler through sendMessage, where id 1003 toggles the record icon.
     */
    @Override
    public void onStartFlashBtn(int taskId) {
        sendMessage(mHandler, taskId, null);
    }

    /**
     * Stops the talk after a 1000 ms delay on mHandler; the login handle is not read.
     */
    @Override
    public void onAutoTalkFalid(long loginHandle) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.common_msg_connecting, false);
                mPreviewMananger.stopTalkToVTO(true, mIsVTOPushEvent, mCallID);
            }
        }, 1000);
    }

    /**
     * The play window's request opens the list in singleopen mode without an open-channel list.
     */
    @Override
    public void onOpenDeviceList(int winIndex) {
        onOpenDeviceListByType("singleopen");
    }

    /**
     * Left empty; audio changes need no UI update here.
     */
    @Override
    public void onAudioChange(boolean enable) {

    }

    //QueryStateTask callBack
    @Override
    public void onQueryStateResult(boolean result) {
        // A true result shows both unlock counts, so the unlock buttons open the two-lock menu;
        // false hides them, so the buttons unlock lock 0 directly.
        if(result){
            mUnlockNum.setVisibility(View.VISIBLE);
            mUnlockNumLand.setVisibility(View.VISIBLE);
        }else{
            mUnlockNum.setVisibility(View.GONE);
            mUnlockNumLand.setVisibility(View.GONE);
        }

    }
}
