package com.mm.android.direct.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.params.IN_StartTalkParam;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback {
    private Activity mActivity;
    public static LivePreviewFragment instance = null;
    private LivePreviewManager mPreviewManager;
    private View mRootView;

    private PlayWindow mPlayWindow;
    private RelativeLayout mPlayWindowParent;

    // control view
    private ImageView mMenuCloud;
    private ImageView mMenuFishEye;
    private RelativeLayout mHeightScreenMenu;
    private RelativeLayout mParentFunctionLayout;


    // stream
    private PopupWindow mStreamSettingView;

    private ImageView mMenuColor;

    private int mControlViewWidrh;

    private ImageView mCurrentMenuView;
    private PopupWindow mPopSplitView;
    private PopupWindow mPopNetAdaptView;
    private RelativeLayout mTitleLayout;

    // ptz
    private PopupWindow mPTZView;

    // second landscape menu controller
    private View mMenuSecondCloud;
    private ImageView mMenuStream;
    private ImageView mMenuHorCloud;
    private ImageView mMenuHorFishEye;
    private LinearLayout mHorCloudFunctionyout;

    private PopupWindow mDeleteWindow;
    private PopupWindow mMenuSecondFavorite;
    private FavoriteListAdapter mFavAdapter;

    private Animation mHideHorMenuAnimation;
    private Animation mShowHorMenuAnimation;

    // push message
    private String mPushMsg = null;
    private boolean mIsPushEvent = false;
    private boolean mIsAlarmBoxPushEvent = false;
    private boolean mIsAlarmBox = false;

    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;

    // the sign of the screen state
    private boolean mIsPortrait = true;
    private boolean mIsTalking = false;
    private boolean mIsOpenDialog = false;
    private boolean mIsCloudMode = false;
    private boolean mIsFishMode = false;
    private boolean mIsFocusMode = false;
    private boolean mIsDestroy = false;

    // group init
    private List<Group> mGroupList = new ArrayList<Group>();

    // currPageIndex
    private int mCurrentIndex = 0;

    private int mCaptureMode = 0;
    private int mPTZStep = 5;
    private PopupWindow streamPopupWindow;
    private FlashPopWindow mFlashPopWindow;
    private int mPrePlaybackTime = 30;

    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogHelper.d("LivePreviewFragment", toString() + "onActivityResult", null);
        this.mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored. RESULT_OK (-1) plays one channel in the selected window.
        // Result code 1 is a separate value that carries a whole list of channel ids under "gIds".
        if ((requestCode == 120) && (resultCode != Activity.RESULT_CANCELED)) {
            if (resultCode == Activity.RESULT_OK) {
                int localChannelId = data.getIntExtra("channelId", -1);
                // A missing "channelId" extra arrives here as -1 and is passed on unchanged.
                mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), localChannelId);
            } else if(resultCode == 1) {
                final ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");

                // Any running talk is stopped, and the second panel is reset, before the list
                // starts playing.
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
            // The groups are reloaded so the favorite list shows the group that was just saved.
            this.mIsOpenDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                mGroupList.clear();
                mGroupList.addAll(GroupManager.instance().getAllGroups(getContext(), "default"));
                mFavAdapter.notifyDataSetChanged();
                this.showToast(R.string.fav_channel_success);
            }
        } else if(requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                // Talk starts only after RECORD_AUDIO is granted. The close, finish and deny
                // callbacks do nothing.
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
                        // Preview audio is stopped before talk starts.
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
                            // If no device matches, device stays null and is passed on as is.
                            device = DeviceManager.instance().getDeviceByID(deviceId);
                        }
                        // During an active talk, the session is switched to the new device instead
                        // of a second one being started.
                        if(mIsTalking) {
                            TalkModule.instance().stopAndStartTalk(device,-1);
                        } else {
                            IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
                            inTalkParam.mCallStateCallBack = null;
                            // This starts a device-level talk: index -1, not tied to a channel,
                            // not VTO, and with no target.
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
        // Drag state, control views, rotate mode and popups are cleared before the layout is
        // rebuilt for the new orientation.
        mPlayWindow.resetDrag();// resume the play window to default
        removeControlView();
        clearCloudView();
        onExitRotateMode();
        dismissAllPop();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            // In landscape, the left main menu is closed.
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
            // The stream menu belongs to the landscape menu, so its list and selection are dropped
            // in portrait.
            this.mMenuStream.setSelected(false);
            mIsPortrait = true;
        }

        // This must run after mIsPortrait is updated, because the layout depends on the new
        // orientation.
        setConfiguration();

        if(mIsFocusMode) {
            exitFocusMode(false);
        }

        // Both the portrait and the landscape fish-eye buttons get the same state, so either menu
        // shows it after rotation.
        if(mIsFishMode) {
            this.mMenuHorFishEye.setSelected(true);
            this.mMenuFishEye.setSelected(true);
        } else {
            this.mMenuHorFishEye.setSelected(false);
            this.mMenuFishEye.setSelected(false);
        }

        // Cloud mode survives rotation. Portrait shows the second cloud panel with an animation,
        // and landscape shows the horizontal cloud layout.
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
        // The color menu is always deselected after a rotation.
        this.mMenuColor.setSelected(false);
        onChangePlayBtnByStreamed();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d("LivePreviewFragment", toString() + ":onStop", null);
        this.mPreviewManager.stopSnapShoting();
        stopTalk(true);
        clearSecondPanel(false);
        showSecondHomePanel();
        // Any playback window is switched back to live preview before the current page is stopped.
        this.mPreviewManager.stopPlaybackAndStartPreView(this.mPreviewManager.getPlaybackIndex(), true);
        mPlayWindow.stopCurPageAsync();
        onChangePlayBtnState(false);
    }

    @Override
    public void onDestroy() {
        // This flag is set first so that the runnables posted by checkPush and checkAlarmBoxPush
        // skip playback once teardown has begun.
        this.mIsDestroy = true;
        this.dismissAllPop();
        LogHelper.d("LivePreviewFragment", toString() + ":onDestroy", null);
        clearAllListeners();
        mPreviewManager.stopAudio();
        this.mPreviewManager.saveAndcloseAll();
        this.mPreviewManager.unInit();
        // This clears the keep-screen-on flag set in initData.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Clear all listeners
     */
    private void clearAllListeners() {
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

        // Stored indices 0 to 11 map to 5 to 60 in steps of 5, i.e. (index + 1) * 5, so index 2
        // gives 15. With nothing stored, index 5 gives 30. Any index outside 0 to 11 falls back to
        // 15.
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
        MusicTool music = new MusicTool(this.mActivity);
        music.SetRes(0, R.raw.capture);
        mPreviewManager.setCaptureMusicTool(music);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // The orientation comes from the display size, and a square display counts as portrait.
        mIsPortrait = (screenWidth <= screenHeight) ? true : false;
        mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        mGroupList.addAll(GroupManager.instance().getAllGroups(getContext(), "default"));
    }

    private void doPlayEvent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mIsAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            this.mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);

            if(!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
                CCTVMainActivity.instance.setFlagment(LivePreviewFragment.this);
            } else {
                // Alarm-box previews use the "alarmbox/" key path.
                mPreviewManager.setKeyPath("alarmbox/");
            }


            checkFastPreview(bundle);

            checkPush(bundle);

            checkAlarmBox(bundle);

            checkAlarmBoxPush(bundle);
        } else {

            // Without arguments, the fragment always registers itself with the main activity.
            CCTVMainActivity.instance.setFlagment(LivePreviewFragment.this);
        }
    }


    /**
     * 检查分组播放的情况
     * @param bundle
     */
    private void checkFastPreview(Bundle bundle) {
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
        // A null or empty list leaves playback unchanged. The play call is posted, so it runs
        // after the current call returns.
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
        if(this.mIsPushEvent) {
            this.mPushMsg = bundle.getString("msg");
            // The push type defaults to 2, and only type 3 marks a VTO push.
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
        this.mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if(mIsAlarmBoxPushEvent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mIsDestroy) {
                        // A missing "ChannelID" reads as 0.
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
        // Fields 1, 2 and 3 are the device id, the channel number and the push type, so the
        // message needs at least four "::"-separated parts. When isShowVTOFun() is true, parts 8
        // and 9 are also read, which needs ten.
        String strDevID = pushMsg[1];
        String strChnNum = pushMsg[2];

        String strPushType = pushMsg[3];
        if (strPushType.equals("AlarmLocal")) {
            int deviceId = Integer.parseInt(strDevID);
            Device device = null;
            // This is the same offset rule as in onActivityResult: id 1000007 is loaded from
            // DeviceDao as entity 7, and lower ids come from DeviceManager.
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
                // This applies only to "AlarmLocal" pushes. For example, a push naming channel 6
                // on a 4-channel device is played on channel 3. A null device leaves the number
                // unchanged.
                strChnNum = device.getChannelCount() -1 +"";
            }
        }

        if(this.isShowVTOFun()){
            // The literal text "NULL" in part 8 means there is no target, so mTarget stays null.
            if("NULL".equals(pushMsg[8]))
                mTarget = null;
            else
                mTarget = pushMsg[8];
            mCallID = pushMsg[9];
            LogHelper.d("door", "mTarget:" + mTarget + ",mCallID:" + mCallID, null);
        }

        int channelId = 0;
        Channel channel = null;
        if(Integer.parseInt(strDevID) >= 1000000) {
            DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), "default").getDeviceById(Integer.parseInt(strDevID) - 1000000);
            // For DeviceDao ids, the channel is found by the device serial number plus the channel
            // number rather than by the numeric device id.
            channel = ChannelDao.getInstance(getActivity(), "default").getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(strChnNum)).toChannel();
        } else {
            channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(strDevID), Integer.parseInt(strChnNum));
        }

        if(channel == null) {
            String error = mActivity.getString(R.string.push_chn_not_exist);
            // A missing channel is reported to the selected window with code 103 instead of
            // starting playback.
            this.postHandle(mPlayWindow.getSelectedWindowIndex(), error, 103);
        } else {
            channelId = channel.getId();
            // The push plays into mCurrentIndex, not into the selected window.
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
        // The layout heights must be fixed pixel values. MATCH_PARENT or WRAP_CONTENT would be
        // negative and make the result too large.
        ViewGroup.LayoutParams title =  mTitleLayout.getLayoutParams();
        int titleHeight = title.height;

        ViewGroup.LayoutParams winParent = this.mPlayWindowParent.getLayoutParams();
        int winParentHeight = winParent.height;

        ViewGroup.LayoutParams menu = mHeightScreenMenu.getLayoutParams();
        int menuHeight = menu.height;

        WindowManager wm = (WindowManager) mActivity
                .getSystemService(Context.WINDOW_SERVICE);
        int wheight = wm.getDefaultDisplay().getHeight();

        // For example, a 1920 display with title 144, window 1080 and menu 160 leaves 536 for the
        // function layout.
        int functionHeight = wheight - titleHeight - winParentHeight - menuHeight;

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) mParentFunctionLayout.getLayoutParams();
        params.height = functionHeight;
        mParentFunctionLayout.setLayoutParams(params);
    }
}
