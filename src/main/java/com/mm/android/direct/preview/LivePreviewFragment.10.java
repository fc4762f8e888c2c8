package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.widget.CmobDialog;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
        ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
        FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback {
	public static LivePreviewFragment instance = null;
	private Activity mActivity;
	private ImageView mCurrentMenuView;
	private Animation mHideHorMenuAnimation;
	private ImageView mMenuHorTalk;
	private ImageView mMenuTalk;
	private PlayWindow mPlayWindow;
	private LivePreviewManager mPreviewManager;
	private PopupWindow mStreamSettingView;
	private LinearLayout mWidthMenu;
	private RelativeLayout mWidthScreenMenu;
	/**
	 * One slot per play-window index, so window indexes must stay below 256.
	 */
	private Color_module[] mColors = new Color_module[256];
	private boolean mIsPortrait = true;
	private boolean mIsTalking = false;
	private boolean mIsOpenAudio = false;
	private boolean mbHideHorMenu = false;


    @Override
    public void onGetColorConfig(int resultCode) {
        hindProgressDialog();
        // The code treats -2147483623 as a no-permission result, as the stream-setting listeners
        // show, so it gets its own message. Any other non-zero code shows the generic read-failure
        // text, and 0 shows nothing.
        if (resultCode == -2147483623) {
        	showToast(ErrorHelper.getError(resultCode,mActivity));
        } else if (resultCode != 0) {
        	showToast(ErrorHelper.getError(20003,mActivity));
        }
    }

    @Override
    public void onSetColorConfig(int resultCode) {
        hindProgressDialog();
        // Same split as the read path, with the generic write-failure text for other non-zero
        // codes.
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
    	// A result arriving while the fragment is hidden is dropped and the talk state stays
    	// unchanged. On a non-zero result mIsTalking also stays true.
    	if (!isVisible()){
            return;
        }
    	LogHelper.d("door", "onStopTalkResult:" + result, null);
        hindProgressDialog();
        if (result == 0) {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            // -1 means no window holds the talk, so no cell is reset.
            if (mTalkIndex != -1) {
	            PreviewWinCell cell = mPreviewManager.getPreviewWinCell(mTalkIndex);
	            if (cell != null) {
	            	cell.setTalking(false);
	            	mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
	            }
            }
            mTalkIndex = -1;
            mTalkDeviceId = -1;
            // Audio that was switched off for the talk is switched back on for the currently
            // selected window, which may differ from the talk window.
            if (mIsOpenAudio) {
            	mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
            	mIsOpenAudio = false;
            }
        }  
    }


    /**
     * This counts seconds while mbHideHorMenu is set and hides the landscape menu when the count
     * reaches exactly 5. It fires once per count, not every five seconds, and the hide is posted
     * to mHandler because this is not the UI thread.
     */
    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    mHandler.post(new Runnable() {

                        @Override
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

    @Override
    public void invoke(long callStateHandle, NET_VTP_CALL_STATE_INFO stateInfo) {
        LogHelper.d("door", "VTO主动挂断,emCallState:" + stateInfo.emCallState, null);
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

    private enum MenuMode {
        NORMAL, // 预览正常状态
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW // 后台提醒界面
    }

    public enum WindowMode {
        CLOUDMODE,
        ONE,
        Four,
        Nine,
        SixTeen,
        NONE
    }

    private int mPTZStep = 5;
    /**
     * -1 here and in mTalkDeviceId means no talk is active.
     */
    private int mTalkIndex = -1;
    private int mTalkDeviceId = -1;
    private int mShowSecond = 0;

    class GetStreamCnfigListener implements View.OnClickListener {
        private int subType;

        public GetStreamCnfigListener(int type) {
            subType = type;
        }

        @Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();
            // Stream settings open only for a window that is playing.
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }

            View mView = mStreamSettingView.getContentView();
            DirectBaseCamera mSelCamera =(DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
            int deviceID = Integer.valueOf(mSelCamera.getLoginParam().deviceID);
            int channelNo = mSelCamera.getChannel();
            Device mDevice = null;
            // Device IDs at or above 1000000 come from the "default" DeviceDao with the offset
            // removed, so 1000012 looks up record 12; smaller IDs go to DeviceManager.
            if (deviceID >= 1000000) {
                DeviceDao mCameraDao = DeviceDao.getInstance(getContext(), "default");
                DeviceEntity device = mCameraDao.getDeviceById(deviceID - 1000000);
                if (device != null)
                    mDevice = device.toDevice();
            } else {
                mDevice = DeviceManager.instance().getDeviceByID(deviceID);
            }
            // Nothing opens when no device matches or the channel is negative.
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
                // Dropping the callback on dismiss stops the settings view from raising toasts
                // after the popup has closed.
                mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        mFreamSettingView.setCallback(null);
                    }
                });
            }

        }

    }

    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subType) {
            this.subType = subType;
        }

        @Override
        public void onClick(final View v) {
            final int index = mPlayWindow.getSelectedWindowIndex();
            // While recording, a change to a different stream type first asks for confirmation,
            // then stops the recording before switching. Picking the current type does nothing.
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

            // Type 1 maps to PTZ commands 4/5, type 2 to 6/7, and type 3 to 8/9. Any other type
            // leaves both commands at 0.
            switch (type) {
                case 1:
                    upType = 4;
                    downType = 5;
                    upResource = R.drawable.ptz_enlarge_big;
                    downResource = R.drawable.ptz_enlarge_narrow;
                    break;
                case 2:
                    upType = 6;
                    downType = 7;
                    upResource = R.drawable.ptz_focus_big;
                    downResource = R.drawable.ptz_focus_narrow;
                    break;
                case 3:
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
            // The tag must already hold a Boolean. True marks the panel as added, so later clicks
            // skip addView, which would throw for a view that already has a parent.
            if (!(boolean) cloudContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                // In portrait the panel sits above the text strip; in landscape it sits above the
                // horizontal menu, using its current height.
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
            // The touch listeners and images are rebound on every click, so one shared panel can
            // serve zoom, focus or aperture.
            plus.setOnTouchListener(new CloudClickListener(upType));
            plus.setBackgroundResource(upResource);
            minus.setOnTouchListener(new CloudClickListener(downType));
            minus.setBackgroundResource(downResource);
        }

    }

    private class CloudClickListener implements View.OnTouchListener {
        private Thread mPTZThread;

        private int mCommand;

        public CloudClickListener(int command) {
            mCommand = command;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int index = mPlayWindow.getSelectedWindowIndex();
            // A press starts the PTZ command and release stops it, so the camera keeps moving
            // while the button is held. CANCEL and OUTSIDE also send the stop, so an interrupted
            // gesture still ends the movement.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    LogHelper.d("cloud", "ACTION_DOWN", null);
                    // mPTZStep is cast to a byte, so it must stay within 0 to 127 to keep its
                    // value.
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
            // Returning false lets the view's own touch handling run as well.
            return false;
        }
    }

	class NetAdaptClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (!mPlayWindow.isStreamPlayed(index)) {
				return;
			}

			// Each button sets real-play policy 0, 1 or 2 on a worker thread. The result is sent
			// to mHandler as message 1004, with the long boxed in obj.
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

            // Types 4 to 7 choose brightness, contrast, hue or saturation images;
            // ColorClickListener uses the same numbers.
            switch (type) {
                case 4:
                    upResource = R.drawable.contrast_brightness_big;
                    downResource = R.drawable.contrast_brightness_reduce;
                    break;
                case 5:
                    upResource = R.drawable.contrast_contrast_big;
                    downResource = R.drawable.contrast_contrast_reduce;
                    break;
                case 6:
                    upResource = R.drawable.contrast_chroma_big;
                    downResource = R.drawable.contrast_chroma_reduce;
                    break;
                case 7:
                    upResource = R.drawable.contrast_saturation_big;
                    downResource = R.drawable.contrast_saturation_reduce;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Same one-time add as the PTZ panel, guarded by the Boolean tag.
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
            // mColors is indexed by window index, so the index must be below 256. Windows with no
            // colour module loaded, or no playing stream, are ignored.
            if (mColors[index] == null || !mPlayWindow.isStreamPlayed(index)) {
                return;
            }
            showProgressDialog(R.string.common_msg_wait, false);
            // The fields are changed on the module's own VideoColor object, and setColorConfig
            // then writes it out. The result comes back through onSetColorConfig, which hides the
            // dialog.
            AV_CFG_VideoColor videoColor = mColors[index].getVideoColor();
            switch (controlType) {
                case 4:
                    videoColor.nBrightness = getProgress(videoColor.nBrightness, add);
                    break;
                case 5:
                    videoColor.nContrast = getProgress(videoColor.nContrast, add);
                    break;
                case 6:
                    videoColor.nHue = getProgress(videoColor.nHue, add);
                    break;
                case 7:
                    videoColor.nSaturation = getProgress(videoColor.nSaturation, add);
                    break;
                // Type 8 resets through the module and returns before setColorConfig.
                case 8:
                    mColors[index].resert();
                    return;
            }
            mColors[index].setColorConfig();

        }

    }

    @Override
    public void onPlayGroup(Group group) { //播放组
        // An empty group is ignored. A running talk is stopped before the new channels play, and
        // open menu panels are reset to the home panel.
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
    }
}
