package com.mm.android.direct.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.flurry.android.FlurryAgent;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.FaqActvivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.uc.CellWindow;
import com.mm.uc.PlayWindow;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Live preview fragment. Handles the menu and toolbar actions of the
 * preview screen: window split modes, rotation and mirror settings,
 * stream switching, device configuration callbacks and the click
 * dispatch for the preview controls.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
        ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
        FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback
{
    /**
     * Static, so the window count is shared by all instances of this fragment and kept when it is
     * recreated in the same process.
     */
    private static int mWindowNum = 4;

    private boolean mIsPortrait = true;

    private int mConfigType;

    private View mRotateControlView;

    private View mRotateControlHorView;

    private LivePreviewManager mPreviewManager;

    private ImageView mCurrentMenuView;

    private Activity mActivity;

    private boolean mIsOpenDialog = false;

    private LinearLayout mStreamSD;

    private LinearLayout mStreamHD;

    private LinearLayout mHorStreamSD;

    private LinearLayout mHorStreamHD;

    private View mMenuSecondFlashlight;

    private FlashPopWindow mFlashPopWindow;

    private View mMenuSecondStream;

    private PlayWindow mPlayWindow;

    private ImageView mHomeStart;

    private ImageView mMenuHorStart;

    private PopupWindow streamPopupWindow;

    private PopupWindow mMenuSecondFavorite;

    private Animation mShowHorMenuAnimation;

    private boolean mIsBecomeMaxOrMin = false;

    private PopupWindow mPopNetAdaptView;

    private int mCaptureMode = 0;

    private ImageView mMenuNetAdapt;

    private ImageView mMenuHorWindowMode;

    private RelativeLayout mHeightScreenMenu;

    private void onFlashLightClick(View v)
    {
        // Acts only when the selected window has a camera and there is at least one window.
        if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mPreviewManager.isZeroWindow())
        {
            clearSecondPanel(true);
            // Pressing the active icon again closes its panel and returns to the home panel.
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
                // deviceID must be a numeric string, otherwise Integer.valueOf throws
                // NumberFormatException.
                int deviceId = Integer.valueOf(dc.loginParam.deviceID);
                mFlashPopWindow.setDeviceId(deviceId);
                mFlashPopWindow.showPopWindow();
            }
        }
    }

    private void onHorWindowModeClick(View view)
    {
    	// Other modes are exited first, so the split change does not happen while one of them is
    	// active.
    	onExitAllMode(true);
    	exitCloudMode(false);
    	exitFishEyeMode(false);
    	int mode = mPlayWindow.getSplitNumber();
    	// Each press moves 4 to 9 to 16 and back to 4. Any other split count leaves the mode and
    	// icon unchanged.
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
    	// A single enlarged window returns to the 4-way split. The selected window is resumed and
    	// the max/min change is flagged.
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
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

    private void onAddGroupClick()
    {
        Channel channel = null;
        int index = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (dc != null)
        {
            channel = mPreviewManager.cameraToChannel(dc);
            // mIsOpenDialog stops a second dialog from being started while one is pending. Type 5
            // and request code 5 identify this add-to-group dialog.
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
        if (mPreviewManager.isPlaying())
        {
            // The popup is shifted left by half its own width and up by 4. For example, a width of
            // 200 gives an x offset of -100.
            showAsPullUp(mPopNetAdaptView, mMenuNetAdapt, mHeightScreenMenu, -mPopNetAdaptView.getWidth()/2, -4);
        }
    }

    @Override
    public void onClick(final View view)
    {
        // Taps that UIUtility reports as a fast double click are dropped entirely, including the
        // menu-hide reset.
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
                // The selected window must hold a camera here. The panel and stream highlight are
                // updated even when no stream popup exists.
                int index = mPlayWindow.getSelectedWindowIndex();
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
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
            	// Talk starts only from onGuarantee, after RECORD_AUDIO is granted. Close, finish
            	// and deny do nothing.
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
                onConfigClick(view, 13);
                break;
            case R.id.rotate_clockwise:         // 顺时针旋转
                onConfigClick(view, 12);
                break;
            case R.id.rotate_flip:              // 翻转
                onConfigClick(view, 10);
                break;
            case R.id.rotate_mirror:            // 镜像
                onConfigClick(view, 9);
                break;
            case R.id.rotate_180:               // 180度
                onConfigClick(view, 14);
                break;
            case R.id.rotate_reset:             // 复位
                onConfigClick(view, 15);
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
        // Only this one error code hides the progress dialog and shows a toast here. Other
        // non-zero results return without changing the UI.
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
            // mConfigType was stored by onConfigClick before the asynchronous read started. The
            // change is applied here to the configuration the device returned, so other fields of
            // VideoInOptions are written back as read.
            switch (mConfigType)
            {
            case 9:                             // 镜像
                mOption.bMirror = !mOption.bMirror;
                break;
            case 10:                            // 翻转
                mOption.bFlip = !mOption.bFlip;
                break;
            // Clockwise and anti-clockwise both treat byRotate90 as a three-state value 0, 1 or 2,
            // and turning toward the opposite side returns to 0. Clockwise maps 0 to 1, and 1 or 2
            // to 0, so pressing it repeatedly from 0 gives 0, 1, 0, 1 and never reaches 2.
            case 12:                            // 顺时针旋转
                if (mOption.byRotate90 == 2)
                    mOption.byRotate90 = 0;
                else if (mOption.byRotate90 == 0)
                    mOption.byRotate90 = 1;
                else
                    mOption.byRotate90 = 0;
                break;
            // Anti-clockwise mirrors the clockwise case: 0 becomes 2, and 1 or 2 becomes 0.
            // Pressing it twice from 0 gives 2, then 0.
            case 13:                            // 逆时针旋转
                if (mOption.byRotate90 == 1)
                    mOption.byRotate90 = 0;
                else if (mOption.byRotate90 == 0)
                    mOption.byRotate90 = 2;
                else
                    mOption.byRotate90 = 0;
                break;
            case 14:                            // 180度
                mOption.bMirror = !mOption.bMirror;
                mOption.bFlip = !mOption.bFlip;
                break;
            case 15:                            // 复位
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
            // A device ID of 1000000 or more is looked up in the DeviceDao table after subtracting
            // the offset. For example, 1000005 loads entity 5. Smaller IDs come from
            // DeviceManager. If the entity is missing, device stays null and is still passed on.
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
            ConfigManager.instance().setCallback(this);
            ConfigManager.instance().setNewDevConfigAsync(device, chennelNum, "VideoInOptions", mOption);
        }
    }

    @Override
    public void OnSetNewDevConfigResult(int error)
    {
        // The progress dialog shown in onConfigClick is hidden here, after the write completes,
        // whether it succeeded or failed.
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
        // Must be set before the asynchronous read, because the result callback decides what to
        // change only from this field.
        mConfigType = turnState;
        int index = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.isStreamPlayed(index))
        {
            showProgressDialog(R.string.common_msg_wait, false);
            DirectBaseCamera dc = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int loginID = Integer.parseInt(dc.loginParam.deviceID);
            Device device = null;
            // Same ID split as in onGetNewDevConfigResult: 1000000 and above goes to DeviceDao
            // with the offset removed, and anything below goes to DeviceManager.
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
            // The callback is registered before each request so that the get and set results for
            // this operation both return to this fragment.
            ConfigManager.instance().setCallback(this);
            ConfigManager.instance().getNewDevConfigAsync(device, dc.channel, "VideoInOptions", mOption);
        }
        else
        {
            // No stream is playing in the selected window, so no request is sent. The menu returns
            // to the home panel instead.
            clearPreMenuIcon();
            showSecondHomePanel();
        }
    }

    private void onExitRotateMode()
    {
        if (mCurrentMenuView != null)
            mCurrentMenuView.setSelected(false);
        mRotateControlView.setVisibility(View.GONE);
        mRotateControlHorView.setVisibility(View.GONE);
        showSecondHomePanel();
    }

    private void onMirrorFlipClick(View view)
    {
        // Rotation controls open only while something is playing in at least one window.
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
                // Only the control panel for the current orientation is shown.
                if (mIsPortrait)
                    mRotateControlView.setVisibility(View.VISIBLE);
                else
                    mRotateControlHorView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onChangePlayBtnState(boolean isPlaying)
    {
        mHomeStart.setSelected(isPlaying);
        mMenuHorStart.setSelected(isPlaying);
    }

    /**
     * Only the button for the current orientation is updated, while onChangePlayBtnState sets
     * both.
     */
    private void onChangePlayBtnByStreamed()
    {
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
        mPlayWindow.playAsync(windowStatus);
    }

    @Override
    public void onClickHelp(int windowIndex)
    {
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
}
