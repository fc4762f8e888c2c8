package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
        ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
        FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback {
    public static LivePreviewFragment instance = null;
    private Activity mActivity;
    private ImageView mCurrentMenuView;
    private PlayWindow mPlayWindow;
    private LivePreviewManager mPreviewManager;
    private boolean mIsOpenAudio = false;
    private int mPTZStep = 5;
    private PopupWindow mPTZView;
    private View mContralView;
    private ImageView mMenuAlarm;
    private ImageView mMenuStream;
    private ImageView mMenuNetAdapt;
    private ImageView mMenuColor;
    private ImageView mMenuCloud;
    private ImageView mMenuFocus;
    private ImageView mMenuPtzZoom;
    private View mMenuHorFocus;
    private View mMenuHorPTZ;
    private ImageView mMenuRotate;
    private ImageView mMenuHorRotate;
    private ImageView mMenuHorStart;
    private ImageView mMenuFishEye;
    private ImageView mMenuHorAlarm;
    private ImageView mMenuHorCloud;
    private ImageView mMenuHorFishEye;
    private View mMenuSecondHome;
    private View mMenuSecondSplit;
    private View mMenuSecondNetAdapt;
    private ImageView mMenuPlayback;
    private RelativeLayout mWidthScreenMenu;
    private LinearLayout mHorCloudFunctionyout;
    private boolean mIsFishMode = false;
    private boolean mIsFocusMode = false;
    private boolean mIsPortrait = true;
    private int mTalkDeviceId = -1;
    private boolean mIsTalking = false;
    private boolean mIsOpenDialog = false;
    private boolean mIsCloudMode = false;
    private boolean mIsAlarmBoxPushEvent = false;
    private boolean mIsAlarmBox = false;

    private Thread mHideMenuThread;
    private boolean mbHideHorMenu = false;
    private int mShowSecond = 0;
    private Animation mShowHorMenuAnimation;
    private Animation mHideHorMenuAnimation;
    private RelativeLayout mPlayWindowParent;
    private boolean mIsMaxWhenPTZ = false;
    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID = null;
    private boolean mIsBecomeMaxOrMin = false;

    /** Hides the landscape menu after five seconds without interaction. */
    private class HideHorMenuThread extends Thread {
        public void run() {
            // Counts seconds while the flag is set. Setting mShowSecond back to 0 restarts the
            // countdown. The hide fires only when the count equals exactly 5, so after that the
            // loop idles until the count is reset or the flag is cleared. The thread ends only
            // after its current one-second sleep.
            while (mbHideHorMenu) {
                mShowSecond++;

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; counting simply continues.
                    e.printStackTrace();
                }

                if (mShowSecond == 5) {
                    // View changes are posted to the handler so they run on the UI thread.
                    // Orientation is checked again because it may have changed during the sleep.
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
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        if (isPlayback) {
            // The playback-only layout applies only when this window is both the playback window
            // and the selected one. Then every live control is disabled.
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
                // A playback change on another window disables the playback button and re-enables
                // the live controls.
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

    /**
     * Straight moves pass 0 as the first speed byte. Diagonal moves pass mPTZStep for both. stop
     * is forwarded unchanged.
     */
    private void controlPTZ(IWindowListener.Direction direction, boolean stop) {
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

        // Portrait resets the menu icons and shows the home panel. Landscape hides the cloud panel
        // and deselects the open menu. All three modes are left in both cases.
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
        if (mIsCloudMode) {
            // Runs while mIsCloudMode is still true, because clearCloudView acts only in cloud
            // mode.
            clearCloudView();
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(index);
            mPlayWindow.enableEZoom(index);
            // The window is restored only when it was not already maximised when PTZ began.
            if (isResume && !mIsMaxWhenPTZ) {
                // Set before resumeWindow, so the flag is already true while the window changes
                // size.
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            // Cleared last, after the views and the window are restored.
            mIsCloudMode = false;
        }
    }

    private void exitFishEyeMode(boolean isResume) {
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
        if (mIsFocusMode) {
            mMenuHorFocus.setSelected(false);
            mMenuHorPTZ.setSelected(false);
            mMenuFocus.setSelected(false);
            mMenuPtzZoom.setSelected(false);
            removeControlView();
            // The popup is dismissed only when showing.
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
        clearPreMenuIcon();
        exitCloudMode(isResume);
        exitFishEyeMode(isResume);
        exitFocusMode(isResume);
    }

    private void clearCloudView() {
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
        // The tag records whether mContralView is attached. It must be a Boolean before the first
        // call, because unboxing a null tag throws NullPointerException. Setting it back to false
        // makes repeated calls do nothing.
        if ((Boolean) mContralView.getTag()) {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }

    private void clearHorCloudPanel() {
        mMenuHorCloud.setSelected(false);
        startHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.GONE);
        removeControlView();
    }


    private void startHideHorMenu() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            // Only one hide thread is created. Later calls just restart the countdown.
            if (mHideMenuThread == null) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }

    private void stopHideHorMenu() {
        if (!mIsPortrait) {
            // Clearing the flag lets the running thread exit. Dropping the reference lets the next
            // start create a new thread.
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            mHideMenuThread = null;
        }
    }

    private void resetHideHorMenu() {
        if (!mIsPortrait) {
            // Called on user interaction to restart the five-second countdown.
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

    public void initWindowComponent(int curSplit, int curPage) {
        // Covers one page of window positions. With curSplit 4 and curPage 2, positions 8 to 11
        // are visited.
        int startIndex = curSplit * curPage;
        int endIndex = curSplit * (curPage + 1);
        mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
        for (int i = startIndex; i < endIndex; i++) {
            // A position is mapped to a window index before the window is queried.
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
                    // Any status not listed shows the window in its open state, the same as an
                    // empty window.
                    default:
                        mPreviewManager.showOpenWindow(index);
                        break;
                }
            }
        }
    }

    private boolean isShowVTOFun() {
        // The OEM value must equal "true" exactly (case-sensitive), and a VTO push event must also
        // have arrived.
        return OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent;
    }

    /**
     * The arrow is placed by popup size, so width and height must be set on the popup before this
     * call. Example with popup width 400, arrow width 20 and screen width 1080: anchor centre 100
     * is under 200, so the margin is 90; centre 1000 leaves 80 under 200, so the margin is 400 -
     * 80 - 10 = 310; any other centre gives 190.
     */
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
        anchorCenter[0] = locationX[0] + viewX.getWidth() / 2;
        anchorCenter[1] = locationY[1];
        // The popup's left edge sits at the anchor centre plus xoff, and its bottom sits at the
        // top of viewY plus yoff.
        popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY, anchorCenter[0] + xoff, anchorCenter[1]
                - popupWindow.getHeight() + yoff);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        if (anchorCenter[0] < popupWindow.getWidth() / 2) {
            param.leftMargin = anchorCenter[0] - poptriangleSize[0] / 2;
        } else if (screenWidth - anchorCenter[0] < popupWindow.getWidth() / 2) {
            param.leftMargin = popupWindow.getWidth() - (screenWidth - anchorCenter[0]) - poptriangleSize[0] / 2;
        } else
            param.leftMargin = popupWindow.getWidth() / 2 - poptriangleSize[0] / 2;
        arrowView.setLayoutParams(param);
    }

    private void onSplitClick() {
        // Toggles the panel. A second click closes it and returns to the home panel.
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
        // Asks the device for a key frame on the selected channel, then releases the login taken
        // for it by device id.
        Device device = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
        if (device != null) {
            LoginHandle handle = LoginModule.instance().getLoginHandle(device);
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            INetSDK.MakeKeyFrame(handle.handle, camera.channel, 0);
            LoginManager.instance().release(String.valueOf(device.getId()));
        }
        // Starts only when the window is playing and not yet recording. Every other state goes to
        // the stop branch, including a window that is not playing.
        if (!mPlayWindow.isRecording(index) && mPlayWindow.isStreamPlayed(index)) {
            String videoPath;
            // Alarm box recordings go to their own folder.
            if (!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
                videoPath = SDCardUtil.getAppSDCardPath() + "Record Files/";
            } else {
                videoPath = SDCardUtil.getAppSDCardPath() + "alarmbox/Record Files/";
            }
            mPreviewManager.startRecord(index, videoPath, 2);

            long nStartTime = System.currentTimeMillis();
            // Stored so the stop branch can measure elapsed time.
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
        int index = mPlayWindow.getSelectedWindowIndex();
        if (mIsTalking) {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        } else {
            // Talk starts only while preview is playing, and preview audio is stopped first.
            if (mPreviewManager.isPlaying()) {
                showProgressDialog(R.string.common_msg_wait, false);
                mPreviewManager.stopAudio();
                Device device = mPreviewManager.getDevcieByCurWindow();
                Channel channel = mPreviewManager.getChannelByCurWindow();
                IN_StartTalkParam inTalkParam = new IN_StartTalkParam();
                inTalkParam.mIndex = index;
                inTalkParam.mLoginDevice = device;
                if (isShowVTOFun()) {
                    inTalkParam.mIsVTO = true;
                    if (mCallID != null) {
                        // The call id is encoded as UTF-8 into a 128-byte array.
                        inTalkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
                    }
                    // Talking to a channel requires a multi-channel VTO device with a VTO channel
                    // selected; mTarget is then the target id.
                    if (device != null && channel != null && device.isHasVTO() && device.getChannelCount() > 1
                            && channel.isVTO()) {
                        inTalkParam.mTalkWithChannel = true;
                        inTalkParam.mTargetID = mTarget;
                    } else {
                        inTalkParam.mTalkWithChannel = false;
                    }
                    // The call-state callback is registered only for VTO talk.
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
        // Does nothing unless a talk is active. mTargetID is always sent; the VTO fields only when
        // VTO is enabled.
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
        // mIsOpenDialog keeps the talk screen from opening twice. The result comes back with
        // request code 122.
        if (!mIsOpenDialog) {
            Intent i = new Intent();
            i.putExtra("talkId", mTalkDeviceId);
            i.setClass(mActivity, DeviceTalkActivity.class);
            startActivityForResult(i, 122);
            mIsOpenDialog = true;
        }
    }

    private void onUnlockClick() {
        // Runs off the UI thread; the result toast is posted back to the UI thread.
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
                // A deviceID that is not a number throws NumberFormatException here.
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
                // Only multi-channel VTO devices get the selected channel as target; otherwise the
                // target stays null.
                if (device.isHasVTO() && device.getChannelCount() > 1) {
                    targetID = String.valueOf(camera.channel);
                }
                ret = mPreviewManager.unLock(device, targetID, 0);
                final int unLockRet = ret;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A return value of 0 means the door opened.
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
        if (mPreviewManager.isPlaying()) {
            // While talking, the click ends the talk and marks audio to be reopened instead of
            // toggling it.
            if (mIsTalking) {
                stopTalk(true);
                mIsOpenAudio = true;
            } else {
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
            }
        }
    }

}
