package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,ColorModule.ColorCallBack,TalkModule.TalkCallBack,CCTVMainActivity.OnExitListener,CB_fVTPCallStateCallBack,FavoriteListAdapter.PlayGroupCallBack,ConfigManager.ConfigCallback
{

	private View mMenuSecondHome;
    private ImageView mHomeStart;
    private ImageView mHomeFavorit;
	private ImageView mMemorySwitch;
	private ImageView mMenuPlayback;
	private ImageView mMenuRecord;
	private ImageView mMenuCloud;
	private ImageView mMenuFishEye;
	private ImageView mMenuStream;
	private ImageView mMenuNetAdapt;
	private ImageView mMenuColor;
	private ImageView mMenuSplit;
	
	private ImageView mMenuHorFavorite;
	private ImageView mMenuHorRecord;
	private ImageView mMenuHorCloud;
	private ImageView mMenuHorFishEye;
	private ImageView mMenuHorStart;
	private ImageView mMenuHorWindowMode;
	private ImageView mRightButton;

	private RelativeLayout mPlayWindowParent;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mParentFunctionLayout;
	private RelativeLayout mHeightScreenMenu;
	private RelativeLayout mWidthScreenLayout;
    private LinearLayout mHorCloudFunctionyout;
	private LinearLayout mWidthMenu;
	private RelativeLayout mWidthScreenMenu;
	
	private PageTips mPageTips;
	private PlayWindow mPlayWindow;
	private LivePreviewManager mPreviewManager;
	
	private static int mWindowNum=4;
	
	private PopupWindow mDeleteWindow;
	private PopupWindow mMenuSecondFavorite;
	private PopupWindow mPTZView;
	private PopupWindow mStreamSettingView;
    private  AlarmPopWindow mAlarmPopwindow;

	private boolean mIsPushEvent=false;
    private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsPortrait=true;
	private boolean mIsFocusMode = false;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	private View mContralView;
	private Activity mActivity;
	
	/**
	 * Chooses which menu buttons enableMenuByMode enables or greys out.
	 */
	private  enum MenuMode {NORMAL,PLAYBACK_WINDOW,PLAYBACK_OTHER_WINDOW,PUSH_WINDOW}
	public enum WindowMode{CLOUDMODE,ONE,Four,Nine,SixTeen,NONE};
	/**
	 * 
	 * <p>Title : setPlayWindowLayout</p>
	 * 
	 * <p>Description : (设置预览窗口在竖屏或横屏下的布局)</p>
	 * 
	 */

	private void setPlayWindowLayout(boolean isPortrait) {

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		LogHelper.d(LivePreviewFragment.class.getSimpleName(), "screenWidth：" + screenWidth + ", screenHeight:" + screenHeight, null);
		
		// Screens smaller than 480x800 in either orientation lose 45 px of window height. For
		// example, 320x480 gives a 320x275 portrait window, while 480x800 gives a square 480x480
		// one.
		int lowSizeHeight = 0;
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480))
			lowSizeHeight = 45;
		RelativeLayout.LayoutParams params;
		if (isPortrait) {
			LogHelper.d(LivePreviewFragment.class.getSimpleName(), "lowSizeHeight:"+lowSizeHeight, null);
			int playWindowWidth = screenWidth;
			
			// The portrait window is square apart from the low-size reduction, so a 720 px wide
			// screen gives 720x720.
			int playWindowHeight = playWindowWidth-lowSizeHeight;
			params = new RelativeLayout.LayoutParams(playWindowWidth,
					playWindowHeight);

		} else {
			// Landscape lets the play window fill its parent.
			params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindowParent.setLayoutParams(params);
	}

	/**
	 * Switches to the landscape layout: the portrait chrome is hidden, the horizontal menu is
	 * shown and its auto-hide is started.
	 */
	private void getWidthScreen()
	{
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
        mWidthScreenMenu.setVisibility(View.VISIBLE);
		changeHorWindowMode();
		if (mDeleteWindow.isShowing()) {
			// Re-anchors the open delete popup to the play window, shifted up by the window's
			// width. A width of -1 keeps the current width, and -2 is WRAP_CONTENT for the height.
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1, -2);
		}
		startHideHorMenu();
	}
	/**
	 * Switches to the portrait layout and stops the horizontal menu's auto-hide.
	 */
	private void getHeightScreen()
	{
		// The title bar stays hidden when the preview was opened from a push or alarm-box push
		// event.
		if (!mIsPushEvent && !mIsAlarmBoxPushEvent) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
        mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0,0, -1, -2);
		}
		
		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();
		// Back in portrait during playback, the menu state is reapplied for the selected window.
		if (mPreviewManager.isPlayback()) {
			changleMenuState(mPreviewManager.isPlayback(), mPlayWindow.getSelectedWindowIndex());
		}
	}
	private void changeHorWindowMode()
	{
		// One cell shows the same icon as four cells. Any other count leaves the icon unchanged.
		int pageNum = mPlayWindow.getPageCellNumber();
		switch (pageNum) {
		case 1:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		default:
			break;
		}
	}

	/**
	 * Enables or disables the menu buttons according to the current menu mode;
	 * disabled buttons are drawn half transparent.
	 */
	private void enableMenuByMode(MenuMode menuMode)
	{
		// ImageView alpha ranges from 0 to 255, so 50 draws a disabled button at about 20%
		// opacity.
		int alphaForUnclick = 50;
		int alphaNormal = 255;
		switch (menuMode) {
		case NORMAL:
			mMenuSecondHome.setEnabled(true);
			mMemorySwitch.setEnabled(true);
			mMemorySwitch.setAlpha(alphaNormal);
			mHomeFavorit.setEnabled(true);
			mHomeFavorit.setAlpha(alphaNormal);
			mHomeStart.setEnabled(true);
			mHomeStart.setAlpha(alphaNormal);
			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuCloud.setEnabled(true);
			mMenuCloud.setAlpha(alphaNormal);
			mMenuFishEye.setEnabled(true);
			mMenuFishEye.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuNetAdapt.setEnabled(true);
			mMenuNetAdapt.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(true);
			mRightButton.setAlpha(alphaNormal);
			mMenuHorWindowMode.setEnabled(true);
			mMenuHorWindowMode.setAlpha(alphaNormal);
			mMenuHorFavorite.setEnabled(true);
			mMenuHorFavorite.setAlpha(alphaNormal);
			mMenuHorCloud.setEnabled(true);
			mMenuHorCloud.setAlpha(alphaNormal);
			mMenuHorFishEye.setEnabled(true);
			mMenuHorFishEye.setAlpha(alphaNormal);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			mMenuHorStart.setEnabled(true);
			mMenuHorStart.setAlpha(alphaNormal);
			break;
		case PLAYBACK_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuRecord.setEnabled(false);
			mMenuRecord.setAlpha(alphaForUnclick);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuFishEye.setEnabled(false);
			mMenuFishEye.setAlpha(alphaForUnclick);
			mMenuStream.setEnabled(false);
			mMenuStream.setAlpha(alphaForUnclick);
			mMenuNetAdapt.setEnabled(false);
			mMenuNetAdapt.setAlpha(alphaForUnclick);
			mMenuColor.setEnabled(false);
			mMenuColor.setAlpha(alphaForUnclick);
			mMenuPlayback.setSelected(true);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorFishEye.setEnabled(false);
			mMenuHorFishEye.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(false);
			mMenuHorRecord.setAlpha(alphaForUnclick);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		// Recording, stream, net-adapt and color stay usable here, while the home, cloud and
		// window-mode buttons are disabled. The fish-eye buttons are left as they were.
		case PLAYBACK_OTHER_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(alphaForUnclick);
			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(alphaNormal);
			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(alphaNormal);
			mMenuNetAdapt.setEnabled(true);
			mMenuNetAdapt.setAlpha(alphaNormal);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(alphaNormal);
			mMenuPlayback.setSelected(false);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(alphaForUnclick);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(alphaNormal);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		// Only this mode touches mMenuSplit and the enabled state of mMenuPlayback. Buttons not
		// listed keep whatever state they had before.
		case PUSH_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mMenuSplit.setEnabled(false);
			mMenuSplit.setAlpha(alphaForUnclick);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(alphaForUnclick);
			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(alphaForUnclick);
			mHomeStart.setEnabled(false);
			mHomeStart.setAlpha(alphaForUnclick);
			mMenuPlayback.setEnabled(false);
			mMenuPlayback.setAlpha(alphaForUnclick);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(alphaForUnclick);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(alphaForUnclick);
			mMenuHorStart.setEnabled(false);
			mMenuHorStart.setAlpha(alphaForUnclick);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the zoom control view to the play window's parent (once, tracked by the view's tag)
	 * and binds its plus/minus buttons to the zoom PTZ commands.
	 */
	private void onAddPtzZoomControlView(View view)
	{
		View focusControlView = view;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView plus = (ImageView) focusControlView.findViewById(R.id.child_plus);
		ImageView minus = (ImageView) focusControlView.findViewById(R.id.child_minus);
		// Command types handed to CloudClickListener for plus and minus. The focus view uses 6 and
		// 7 instead.
		int upType = 4;
		int downType = 5;
		int upResource = R.drawable.ptz_enlarge_big;
		int downResource = R.drawable.ptz_enlarge_narrow;
		// The tag must already hold a Boolean, or the unboxing throws. True means the view was
		// already added to the play window's parent, so adding it again is skipped, since a view
		// that already has a parent cannot be added twice. The touch listeners and backgrounds
		// below are rebound on every call.
		if (!(Boolean) focusControlView.getTag()) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			if (mIsPortrait) {
				// In portrait the control is lifted by the padding plus
				// LivePreviewManager.TEXTHEIGHT.
				int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			} else {
				// In landscape the control sits above the horizontal menu bar. getHeight() returns
				// 0 if that bar has not been laid out yet, leaving only the padding.
				int bottomMargin = padding + mWidthMenu.getHeight();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			}
			((RelativeLayout) mPlayWindow.getParent()).addView(focusControlView, params);
			focusControlView.setTag(Boolean.valueOf(true));
		}
		plus.setOnTouchListener(new CloudClickListener(upType));
		plus.setBackgroundResource(upResource);
		minus.setOnTouchListener(new CloudClickListener(downType));
		minus.setBackgroundResource(downResource);
	}

	/**
	 * Adds the focus control view to the play window's parent (once, tracked by the view's tag)
	 * and binds its plus/minus buttons to the focus PTZ commands.
	 */
	private void onAddFocusControlView(View view)
	{
		View focusControlView = view;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView plus = (ImageView) focusControlView.findViewById(R.id.child_plus);
		ImageView minus = (ImageView) focusControlView.findViewById(R.id.child_minus);
		int upType = 6;
		int downType = 7;
		int upResource = R.drawable.ptz_focus_big;
		int downResource = R.drawable.ptz_focus_narrow;
		// Same tag rule as the zoom view. The tag must already hold a Boolean; true means the view
		// is already attached, so it is not added again.
		if (!(Boolean) focusControlView.getTag()) {
			int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
			if (mIsPortrait) {
				int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			} else {
				int bottomMargin = padding + mWidthMenu.getHeight();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
			}
			((RelativeLayout) mPlayWindow.getParent()).addView(focusControlView, params);
			focusControlView.setTag(Boolean.valueOf(true));
		}
		plus.setOnTouchListener(new CloudClickListener(upType));
		plus.setBackgroundResource(upResource);
		minus.setOnTouchListener(new CloudClickListener(downType));
		minus.setBackgroundResource(downResource);
	}

	private void showOrHideHorMenu()
	{
		// Only acts in landscape; in portrait this does nothing.
		if (!mIsPortrait) {
			if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				mWidthScreenMenu.setVisibility(View.GONE);
				// Hiding the menu also removes the control view and cancels the pending auto-hide.
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				removeControlView();
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
				// Auto-hide is armed only while the horizontal cloud function layout is hidden.
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
				// In focus mode the focus control view is shown again with the menu.
				if (mIsFocusMode) {
					onAddFocusControlView(mContralView);
				}
			}
		}
	}

	/**
	 * Opens the device list, passing the ids of the channels that are currently open.
	 */
	private void openDeviceList(String type)
	{
		// Cameras that map to no channel are left out, so the list can be shorter than the number
		// of open windows.
		ArrayList<Integer> openChannelList = new ArrayList<Integer>();
		Map<Integer, Camera> allCameras = mPlayWindow.getAllCameras();
		Set<Integer> keys = allCameras.keySet();
		for (Integer key : keys) {
			Channel channel = mPreviewManager.cameraToChannel((DirectBaseCamera) allCameras.get(key));
			if (channel != null) {
				openChannelList.add(Integer.valueOf(channel.getId()));
			}
		}
		Intent i = new Intent();
		i.putExtra("type", type);
		i.putExtra("source", "live");
		i.putIntegerArrayListExtra("openChannels", openChannelList);
		i.setClass(mActivity, DeviceListActivity.class);
		// Request code 120 must match the one checked when the device list returns a result.
		startActivityForResult(i, 120);
	}
	
	/**
	 * 
	 * <p>Title : postHandle</p>
	 * 
	 * <p>Description : (使用handler发送消息，若包含Message.what和Bundle数据的，使用本函数)</p>
	 *
	 * @param what
	 */
	private void postHandle(int what, Bundle bundle) {

		// The bundle replaces any data already on the obtained message.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * <p>Title : postHandle</p>
	 * 
	 * <p>Description : (使用handler发送消息，若包含Message.what、Message.obj和Message.arg1信息的，使用本函数)</p>
	 *
	 * @param what
	 */
	private void postHandle(int winIndex ,String toolBarText,int what)
	{
		// arg1 carries the window index and obj the toolbar text.
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		mHandler.sendMessage(msg);
	}

	private void postHandle(int winIndex ,String toolBarText,int what,int code)
	{
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		msg.obj = toolBarText;
		// arg2 carries the extra code.
		msg.arg2 = code;
		mHandler.sendMessage(msg);
	}

	/**
	 * <p>Title : </p>
	 * <p>
	 * Description : (使用handler发送消息，若包含Message.what和Message.arg1信息的，使用本函数)
	 * </p>
	 *
	 * @param winIndex 窗口索引
	 * @param what 消息类型
	 */
	private void postHandle(int winIndex, int what)
	{
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = winIndex;
		mHandler.sendMessage(msg);
	}

	/**
	 * The handler must read these same keys: "num", "textName", "error" and "code".
	 */
	private void postHandle(int winIndex, String strError, String textName, int what, int code)
	{
		Message msg =mHandler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt("num", winIndex);
		bundle.putString("textName", textName);
		bundle.putString("error", strError);
		bundle.putInt("code", code);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void dismissPopWindow(PopupWindow popupWindow)
	{
		// Accepts null or an already hidden popup. After dismissing, the content view's selected
		// state is cleared.
		if (popupWindow!=null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow.getContentView().setSelected(false);
		}
	}
	private void dismissAllPop()
	{
		dismissPopWindow(mStreamSettingView);
		dismissPopWindow(mMenuSecondFavorite);
		dismissPopWindow(mDeleteWindow);
		dismissPopWindow(mPTZView);
		// The alarm popup is dismissed whenever it exists, whether or not it is showing.
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
		}
	}

	private void setPageTips()
	{
		// Pages are zero-based in the play window and shown one-based, so index 0 of 3 displays as
		// 1 of 3.
		int currentPage = mPlayWindow.getCurrentPage()+1;
		int totalPages = mPlayWindow.getPageCount();;
		mPageTips.setCurrentTip(totalPages, currentPage,mIsPortrait);
		// With a single page the tips are hidden.
		if(totalPages == 1){
			mPageTips.setVisibility(View.GONE);
		}else{
			mPageTips.setVisibility(View.VISIBLE);
		}
	}

	private void setSplitMode(int mode)
	{
		///Exit current Preview mode,such as Ptz,Color,Fisheye mode.
		///退出当前预览模式，如电子放大，色彩增强，鱼眼。
		onExitAllMode(true);
		// Fish-eye mode is exited along with all other modes before the cell count changes.
		exitFishEyeMode(false);
		int preSplite = mPlayWindow.getPageCellNumber();
		// Nothing is saved or reloaded when the requested count equals the current one.
		if (preSplite!=mode) {
			mPlayWindow.setSplitMode(mode);
			// All players are saved after the split change.
			mPreviewManager.saveAllPlayer(true);
			// Only window 0 has its recording resource reloaded.
			if (mPlayWindow.isRecording(0)) {
				mPlayWindow.reLoadReocordResource(0);
			}
			// mWindowNum is static, so the last split is shared by every instance of this fragment
			// and outlives any single one.
			mWindowNum = mode;
		}
	}

	private void setSplitMode(WindowMode windowMode){
		// NONE maps to 0, and that value is passed on to setSplitMode unchanged.
		int split = getShowWindowCount(windowMode);
		setSplitMode(split);
	}
	private int getShowWindowCount(WindowMode windowMode){
		int showWindowCount=0;
		switch(windowMode)
		{
			case ONE:
			// Cloud mode uses a single window, the same as ONE.
			case CLOUDMODE:
				showWindowCount = 1;
				break;
			case Four:
				showWindowCount = 4;
				break;
			case Nine:
				showWindowCount = 9;
				break;
			case SixTeen:
				showWindowCount = 16;
				break;
			default:
				break;
		}
		return showWindowCount;
	}

}
