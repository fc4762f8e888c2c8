package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

/**
 * Live preview screen. Menu clicks switch the selected play window between stream, color,
 * fish-eye, PTZ, focus/zoom and real-time modes. Entering fish-eye, PTZ or focus calls the exit
 * methods of the others first, so only one of them is active at a time.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack,
        TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack,
        ConfigManager.ConfigCallback {
	/**
	 * The menu icon whose panel is open. Most handlers compare the clicked view with it, so a
	 * second tap on the same icon closes its panel instead of reopening it.
	 */
	private ImageView mCurrentMenuView;
	private LinearLayout mHorCloudFunctionyout;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsPortrait = true;
	private Animation mShowHorMenuAnimation;
	private View mMenuSecondColor;
	private AlarmPopWindow mAlarmPopwindow;
	private RelativeLayout mHeightScreenMenu;
	private LinearLayout mWidthMenu;
	private boolean mIsOpenDialog = false;
	private View mMenuSecondStream;
	private LinearLayout mStreamSD;
	private LinearLayout mStreamHD;
	private boolean mIsCloudMode = false;
	private boolean mIsFishMode = false;
	private boolean mIsFocusMode = false;
	private PlayWindow mPlayWindow;
	private LivePreviewManager mPreviewManager;
	private View mMenuSecondCloud;
	/**
	 * True when the PTZ-style mode started on a page showing one cell, so no maximize was done.
	 */
	private boolean mIsMaxWhenPTZ = false;
	/**
	 * Set when entering a mode had to maximize the selected window on a multi-cell page.
	 */
	private boolean mIsBecomeMaxOrMin = false;
	private Activity mActivity;
	private View mRootView;
	private PopupWindow mPTZView;
	private View mContralView;
	private View guidePtzGesture1;
	private SharedPreferences mGuidConfig;
	/**
	 * Passed to mPreviewManager.onRealTimeClick on every real-time toggle.
	 */
	private int mPrePlaybackTime = 30;

	private void onStreamClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				// Closing the panel needs no playing stream, but opening it does, because it reads
				// the camera's current stream type.
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				int windowIndex = mPlayWindow.getSelectedWindowIndex();
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
				mMenuSecondStream.setVisibility(View.VISIBLE);
				mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
				// stream type 2 is the HD stream
				if (camera.getStreamType() == 2) {
					mStreamSD.setSelected(false);
					mStreamHD.setSelected(true);
				} else {
					mStreamHD.setSelected(false);
					mStreamSD.setSelected(true);
				}
			}
		}
	}

	private void onFishEyeClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			// Captured once and final so the posted runnables act on the window that was selected
			// at click time, even if the selection changes while the permission query runs.
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (v.isSelected()) {
				clearPreMenuIcon();
				showSecondHomePanel();
				exitFishEyeMode(true);
			} else {
				if (!mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
					return;
				}
				clearSecondPanel(false);
				showSecondHomePanel();
				// Fish-eye state, selection and guide change only when enableFishEye succeeds. On
				// failure the second panel is still cleared and the icon stays unselected.
				if (mPlayWindow.enableFishEye(selectedWindowIndex)) {
					mPlayWindow.setIdentity(selectedWindowIndex);
					mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0, IWindowComponent.FlashMode.Normal);
					mPlayWindow.disableEZoom(selectedWindowIndex);
					mIsFishMode = true;
					if (mPlayWindow.getPageCellNumber() == 1) {
						mIsMaxWhenPTZ = true;
					} else {
						mIsMaxWhenPTZ = false;
						mIsBecomeMaxOrMin = true;
						mPlayWindow.maximizeWindow(selectedWindowIndex);
					}
					v.setSelected(true);
					mCurrentMenuView = (ImageView) v;
					// The gesture guide shows while the preference is missing or true, because the
					// default is true.
					boolean isFirstPtz = mGuidConfig.getBoolean("first_ptz_guesture1", true);
					if (isFirstPtz) {
						guidePtzGesture1.setVisibility(View.VISIBLE);
					} else {
						guidePtzGesture1.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void onPorCloudClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mCurrentMenuView == v) {
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				// The PTZ permission query runs off the calling thread. Its result comes back
				// through mHandler, so the dialog and view changes below run on the handler's
				// thread, not the worker.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								// 5: query failed, 4: no PTZ permission
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
									return;
								} else if (ret == 4) {
									showToast(R.string.common_msg_no_permission);
									return;
								}
								clearPreMenuIcon();
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mPlayWindow.enablePTZ(selectedWindowIndex);
								mIsCloudMode = true;
								// With one cell per page the window is already full size.
								// Otherwise it is maximized and mIsBecomeMaxOrMin records that the
								// mode changed the layout.
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								mMenuSecondCloud.setVisibility(View.VISIBLE);
								mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorCloudClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// The horizontal menu toggles on the view's selected state rather than on
			// mCurrentMenuView.
			if (v.isSelected()) {
				clearHorCloudPanel();
				exitCloudMode(true);
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								// 5: query failed, 4: no PTZ permission
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
									return;
								} else if (ret == 4) {
									showToast(R.string.common_msg_no_permission);
									return;
								}
								// Unlike the portrait PTZ path, this one also leaves focus mode
								// before enabling PTZ.
								clearPreMenuIcon();
								exitFocusMode(false);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mPlayWindow.enablePTZ(selectedWindowIndex);
								mIsCloudMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
								stopHideHorMenu();
								mHorCloudFunctionyout.setVisibility(View.VISIBLE);
							}
						});
					}
				}).start();
			}
		}
	}

	private void onPtzZoomClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mCurrentMenuView == v) {
				mIsFocusMode = false;
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								clearPreMenuIcon();
								showSecondHomePanel();
								exitCloudMode(false);
								exitFishEyeMode(false);
								onAddPtzZoomControlView(mContralView);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onFocusClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (mCurrentMenuView == v) {
				mIsFocusMode = false;
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(selectedWindowIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								hindProgressDialog();
								clearPreMenuIcon();
								showSecondHomePanel();
								exitCloudMode(false);
								exitFishEyeMode(false);
								onAddFocusControlView(mContralView);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								if (!mIsPushEvent && mIsAlarmBoxPushEvent) {
								}
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorPtzClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			// Deselecting leaves focus mode and PTZ mode together and hides the horizontal panel.
			if (v.isSelected()) {
				mIsFocusMode = false;
				v.setSelected(false);
				clearHorCloudPanel();
				exitCloudMode(true);
			} else if (mPreviewManager.isPlaying()) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								clearSecondPanel(true);
								hindProgressDialog();
								exitCloudMode(false);
								onAddPtzZoomControlView(mContralView);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								stopHideHorMenu();
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorFocusClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
			if (v.isSelected()) {
				mIsFocusMode = false;
				v.setSelected(false);
				clearHorCloudPanel();
				exitCloudMode(true);
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								clearSecondPanel(true);
								hindProgressDialog();
								exitCloudMode(false);
								onAddFocusControlView(mContralView);
								exitFishEyeMode(false);
								mPlayWindow.setIdentity(selectedWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(selectedWindowIndex, 0,
										IWindowComponent.FlashMode.Normal);
								mPlayWindow.disableEZoom(selectedWindowIndex);
								mIsFocusMode = true;
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(selectedWindowIndex);
								}
								v.setSelected(true);
								mCurrentMenuView = (ImageView) v;
								stopHideHorMenu();
							}
						});
					}
				}).start();
			}
		}
	}

	private void onHorLocateClick() {
		removeControlView();
		// The PTZ popup sits 60 dp above the bottom edge, centered horizontally, after the control
		// view is removed.
		int height = UIUtility.dip2px(mActivity, 60.0F);
		mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
	}

	private void onColorClick(View v) {

		if (!mPreviewManager.isZeroWindow()) {
			// Unlike the other menus, color needs a playing stream even to close its panel.
			if (!mPreviewManager.isPlaying()) {
				return;
			}
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				getColorState();
				mMenuSecondColor.setVisibility(View.VISIBLE);
				mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
			}
		}
	}

	private void onRealTimeClick(View v) {
		if (!mPreviewManager.isZeroWindow()) {
			// A tap on the already selected icon resets the menu. In both cases the manager's
			// real-time toggle runs with mPrePlaybackTime.
			if (mCurrentMenuView == v) {
				resetCurrentMenuView();
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				}
				clearSecondPanel(true);
				showSecondHomePanel();
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
			}
			mPreviewManager.onRealTimeClick(mPrePlaybackTime);
		}
	}

	private void onStartOrStopClick(View v) {
		// Does nothing when the selected window has no camera.
		if (mPlayWindow.isCameraExist(mPlayWindow.getSelectedWindowIndex())) {
			if (mPreviewManager.isPlaying()) {
				// Fish-eye, PTZ and focus can only be entered on a playing stream, so stopping
				// leaves all three.
				mPreviewManager.stopWindow(mPlayWindow.getSelectedWindowIndex(), "");
				// Flips the button's selected state to mirror play/stop.
				v.setSelected(v.isSelected() ? false : true);
				exitFishEyeMode(false);
				exitCloudMode(false);
				exitFocusMode(false);
			} else if (!mPlayWindow.getWindow(mPlayWindow.getSelectedWindowIndex()).isWaitProgressVisibility()) {
				mPlayWindow.playAsync(mPlayWindow.getSelectedWindowIndex());
				v.setSelected(v.isSelected() ? false : true);
			}
		}
	}

	private void onAlarmOutClick(View v) {
		// mIsOpenDialog blocks a second popup while it is set. It is set only after the popup is
		// shown.
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
			showProgressDialog(R.string.common_msg_get_cfg, false);
			v.setSelected(true);

			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
			// deviceID must parse as a decimal int, otherwise Integer.valueOf throws
			// NumberFormatException.
			int deviceId = Integer.valueOf(camera.loginParam.deviceID);
			mAlarmPopwindow.setDeviceId(deviceId);
			int w;
			int h;
			int offetWidth = 0;
			int offetHeight = 0;
			// The popup is four 36 dp rows tall (144 dp). In portrait it is as wide as the play
			// window and lifted above the screen menu by its own height plus the menu height.
			if (mIsPortrait) {
				w = mPlayWindow.getWidth();
				h = UIUtility.dip2px(mActivity, 36 * 4);
				offetHeight = mHeightScreenMenu.getHeight() + h;
			} else {
				// In landscape the play window's height is used as the popup width, and the popup
				// is centered horizontally. For example, a 1920 px root and w = 1080 give an
				// offset of 420.
				w = mPlayWindow.getHeight();
				h = UIUtility.dip2px(mActivity, 36 * 4);
				offetWidth = (mRootView.getWidth() - w) / 2;
				offetHeight = mWidthMenu.getHeight() + h;
			}
			// The vertical offset is passed negated so the popup is placed above its anchor
			// position.
			mAlarmPopwindow.showPopWindow(mRootView, w, h, offetWidth, -offetHeight);
			stopHideHorMenu();
			mIsOpenDialog = true;
		}
	}
}
