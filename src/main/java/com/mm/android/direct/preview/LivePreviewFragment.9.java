package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.color.ColorModule;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack, ConfigManager.ConfigCallback
{
	 public static  LivePreviewFragment instance = null;
		
	 private Activity mActivity; 

	 private RelativeLayout mWidthScreenMenu;
	 private ImageView mMemorySwitch;
	 private ImageView mMenuSound,mMenuHorSound;
	 private ImageView mMenuTalk ,mMenuHorTalk;
	 private ImageView mCurrentMenuView;
	    
	
	 private PlayWindow mPlayWindow;
	 private PopupWindow mDeleteWindow;
	 
	
	 private LivePreviewManager mPreviewManager;
	 
	 private boolean mIsPushEvent = false;
	 
	 private boolean mIsAlarmBoxPushEvent=false;
	 
	 private boolean mIsAlarmBox=false;
	 
	 private boolean mIsPortrait = true;
	 
	 private boolean mIsSecPlaybackReq=false;

	 private boolean mIsTalking = false;
	 
	 private boolean mIsCloudMode = false;
	 
	 private boolean mIsFishMode = false;
	 
	 private boolean mIsFocusMode = false;
	 

     private boolean mIsBecomeMaxOrMin = false;

	 private int  mCurrentIndex = 0;
	 
	 private int mPTZStep = 5;
	 
	 /**
	  * -1 means no talk is active. Otherwise this holds the window index given to
	  * onStartTalkResult.
	  */
	 private int mTalkIndex  = -1;
	 
	 /**
	  * Holds the login handle of the active talk, so onDisConnect can tell whether the dropped
	  * device is the one talking.
	  */
	 private int mTalkDeviceId = -1;
	 
	 private boolean mOnWindowDBClick = false;
	 
	@Override
	public void onPlayerResult(final int index, final int playResult, int type) {
		final int winIndex =  mPreviewManager.getRealIndex( index);
		LogHelper.d("LivePreviewFragment", "播放结果回调，index："+winIndex +"type="+type, null);		
		final int curIndex = mPlayWindow.getSelectedWindowIndex();
		
		// Type 1 first stops talk on that window and falls back from instant playback to preview,
		// before the result is reported below.
		if(type == 1)
		{
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 if(mTalkIndex == winIndex)
					 {
						 stopTalk(true);
					 }
					 //当前是即时回放，切换到预览
					 if(index >= 10000 && mPreviewManager.isPlayback()){
						//关闭回放
						 mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
						 mPlayWindow.switchPlayer(winIndex, false);
					 }
					  mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);	 
				}
			});
		}
		
		DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
		if(camera == null){
			postHandle(winIndex,ErrorHelper.getError(playResult,getActivity()),103,playResult);
			
			return;
		}

		// Integer.valueOf throws NumberFormatException if deviceID is not numeric, and nothing
		// here catches it.
		int devId = Integer.valueOf(camera.loginParam.deviceID);
		Device tempDev = null;
		Channel tempChannel = null;
		// Ids of 1000000 and above are looked up in the database by the offset id, so 1000005
		// reads device row 5. Lower ids come from the in-memory DeviceManager.
		if (devId >= 1000000) {
			DeviceDao mDeviceDao = DeviceDao.getInstance(getContext(), "default");
			DeviceEntity mDevice = mDeviceDao.getDeviceById(devId - 1000000);
			if (mDevice != null) {
				tempDev = mDevice.toDevice();
				ChannelDao mChannelDao = ChannelDao.getInstance(getContext(),
						"default");
				ChannelEntity mChannel = mChannelDao.getChannelBySNAndNum(camera.loginParam.deviceSequence,
						camera.channel);
				if (mChannel != null) {
					tempChannel = mChannel.toChannel();
				}
			}
		} else {
			tempChannel = mPreviewManager.cameraToChannel(camera);
			tempDev = DeviceManager.instance().getDeviceByID(devId);
		}
		
		
		
		if(tempChannel == null || tempDev == null){
			postHandle(winIndex, getString(R.string.push_chn_not_exist),103,playResult);
			
			return;
		}
		
		//设置video中显示的设备名称
		String devName = tempDev.getDeviceName();
		String chnName = tempChannel.getName();
		final String textName = devName +"-"+ chnName;

		// Windows not on the current page only get a message, with no audio or menu changes.
		if (!mPreviewManager.checkInCurrentPage(winIndex)) {
			if (index >= 10000) {
				
				postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()),textName,1003,playResult);
			}
			else 
			{
				postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()) + " - " + textName,103,playResult);
			}
			
			return;
		}
		
		// Indexes of 10000 and above mark instant playback, and winIndex holds the real window
		// index from getRealIndex.
		if(index >= 10000)
		{//即时回放
			
			// Playback mode can end before this callback arrives. A DirectPBCamera still in the
			// window is switched back and played again.
			if(!mPreviewManager.isPlayback())
			{//即时回放时有可能已经退出回放模式了，必须处理
				 mActivity.runOnUiThread(new Runnable() {
					    public void run() {
					    	 Camera emCamera = mPlayWindow.getCamera(winIndex);
					    	 if (emCamera != null && emCamera instanceof DirectPBCamera) {
					    		 mPlayWindow.switchPlayer(winIndex, true);
					    		 mPlayWindow.playAsync(winIndex);
					    	 }
					    }
				 });
			}
			else 
			{
			 if(playResult == 1)
				{//成功
				  if(type == 0){
					 PreviewWinCell winCell = mPreviewManager.getPreviewWinCell(winIndex);
					 winCell.setPlayBack(true); 
					 if(curIndex == winIndex)
					 {
						 mPreviewManager.openAudio(winIndex);
					 }
					  LogHelper.d("playback", "即时回放成功", null);
					  postHandle(winIndex, textName,1002,playResult);
				  }
				}
			    else if(playResult == -2147483624 && !mIsSecPlaybackReq)
				{//切换码流播放
			    		// The flag allows only one stream switch per playback request, so a second
			    		// failure with this code goes to the error branch instead of retrying
			    		// forever.
			    		mIsSecPlaybackReq =true;
						DirectPBCamera broCamera = (DirectPBCamera)mPlayWindow.getCamera(winIndex);
						LogHelper.d("playback", "即时回放，切换码流", null);
						// Toggles between stream types 1 and 2. Any other value becomes 1.
						broCamera.setStreamType(broCamera.getStreamType()==1?2:1);
						mPlayWindow.switchPlayer(winIndex, false);
						mPlayWindow.addBrotherCamera(winIndex,10000,broCamera);
						mPlayWindow.switchPlayer(winIndex, false);
					    mActivity.runOnUiThread(new Runnable() {
					    public void run() {
					    	 mPlayWindow.playAsync(winIndex);
					     }
					 });
				}
			    else
			 	{
			    	postHandle(winIndex, ErrorHelper.getError(playResult,getActivity()),textName,1003,playResult);
			    	
				}
			}
		 }
		 else
		 {//预览播放
			 if(playResult == 1)
			 {//成功
				  if(type == 0){
					if(curIndex == winIndex)
					{
						mPreviewManager.openAudio(winIndex);
					}
					postHandle(winIndex, textName,102,playResult);
				}
			 }
			else
			{
				postHandle(winIndex,ErrorHelper.getError(playResult,getActivity()) + " - " + textName,103,playResult);
				
			}
		}
		
	}
	
	@Override
	public void onSnapResult(boolean result, int playResult) {
		if(!result)
		{
			showToast(playResult);
		}
	}

	@Override
	public void onRecordResult(int index, boolean result, int build) {
		
		if(!result)
		{
			showToast(build);
		}

	}
	//移动窗口开始
	@Override
	public void onMoveWindowBegin(int nWinIndex) {
		if(!mIsCloudMode&&!mIsFishMode&&!mIsFocusMode
				&&!mIsPushEvent&&!mIsAlarmBoxPushEvent&&!mIsAlarmBox)
		{
			// The negative offset of the play window's height lays the popup over the window's top
			// edge. It is skipped in cloud, fisheye, focus, push and alarm-box modes.
			mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
		}
	}
	//移动窗口结束
	@Override
	public boolean onMoveWindowEnd(int nWinIndex,float fX, float fY) {
		LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:"+nWinIndex, null);
		if(getActivity().isFinishing())
		{
			return true;
		}		
		// Returning true means the dragged window was closed. Talk is stopped first, then the
		// layout is saved, then playback falls back to preview if this window owned it.
		if(mDeleteWindow != null && mDeleteWindow.getContentView().isSelected())
		{
			if(mTalkIndex == nWinIndex)
			{
				 stopTalk(true);
			}
			mPreviewManager.closeWindow(nWinIndex,"");
			mPreviewManager.saveAllPlayer(false);
			dismissPopWindow(mDeleteWindow);	
			
			if(mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == nWinIndex){
				mPreviewManager.stopPlaybackAndStartPreView(nWinIndex, false); 
			}
			if(mCurrentMenuView != null)
			{
			   clearPreMenuIcon();
			   showSecondHomePanel();
			}
			return true;
		}
        dismissPopWindow(mDeleteWindow);
		return false;
	}
	//正在移动窗口
	@Override
	public void onMovingWindow(int nWinIndex, float fX, float fY) {
		if(mDeleteWindow.isShowing())
		{
			int[] location = new int[2]; 
			mPlayWindow.getLocationOnScreen(location); 
			// The window counts as dropped on the delete area while the finger is within the
			// popup's height of the play window's top edge on screen.
			if(fY <= location[1]+ mDeleteWindow.getContentView().getHeight())
			{
				mDeleteWindow.getContentView().setSelected(true);
			}
			else
			{
				mDeleteWindow.getContentView().setSelected(false);			
			}
		}
	}
	//窗口被选中
	@Override
	public void onWindowSelected(int nWinIndex) {
		LogHelper.d("LivePreviewFragment", "onWindowSelected:"+nWinIndex, null);
	}
	
	//焦点由 oldWinIndex 改变到newWinIndex
	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		 if(mPreviewManager.isPlaying())
		 {
			 onChangePlayBtnState(true);
		 }
		 else
		 {
			 onChangePlayBtnState(false);
		 }
		LogHelper.d("LivePreviewFragment", 
				"onSelectWinIndexChange:newWinIndex:"+newWinIndex +",oldWinIndex:"+oldWinIndex, null);

		mCurrentIndex = newWinIndex;
		
		// This one-shot flag is set by a double click or a split of 1. It swallows the single
		// selection change that maximizing causes, so the menus are not rebuilt.
		if(mIsBecomeMaxOrMin)
		{
			mIsBecomeMaxOrMin=false;
		}
		else if(newWinIndex == oldWinIndex)
		{//最大最小化切换 标题处理
		   showOrHideHorMenu();
		}
		else
		{
			//横屏处理
			if(!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE)
			{//切换中先隐藏
				resetHideHorMenu();
			}
	       //功能菜单切换
		   changleMenuState(mPreviewManager.isPlayback(),newWinIndex);
			if(mCurrentMenuView != null)
			{
			   clearPreMenuIcon();
			   showSecondHomePanel();
			}
			 mPreviewManager.openAudio(newWinIndex);
		}
	}	
	
	@Override
	public void onAudioChange(boolean open)
	{
		 if(open)
		 {
			  mMenuSound.setImageResource(R.drawable.menu_first_soundon);
			  mMenuHorSound.setSelected(true);
		 }
		 else
		 {
			  mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
			  mMenuHorSound.setSelected(false);
		 }
	}
	
	@Override
	public void onQueryReordFaild(int index, int error)
	{

	}

	@Override
	public void onPlayStatusChanged(int nWinIndex, int type) {

	}

	@Override
	public void onPlaySpeedChanged(int nWinIndex, float fSpeed) {

	}

	@Override
	public void onClearTimeBar(int nWinIndex) {

	}


	@Override
	public void onPlayerTime(int nWinIndex, Time time) {

	}

	@Override
	public void onPageChange(int newPage, int oldPage,int trigFlag) {
		 LogHelper.d("changepage","onpaggeChange： newPage："+newPage +" ,  oldPage:"+ oldPage,null);
		 initWindowComponent(mPlayWindow.getPageCellNumber(),newPage);
		 setPageTips();
		 // After a double click the page change keeps the record bars visible. The flag is cleared
		 // so the next page change hides them again.
		 if(mOnWindowDBClick)
		 {
			 mOnWindowDBClick = false;
		 }
		 else
		 {
		     mPlayWindow.hideAllRecordbar();
		 }
	}


	@Override
	public void onStreamPlayed(int nWinIndex) {
		 final int  currentIndex = nWinIndex;
		 // The play button is refreshed only if the stream that started is in the selected window.
		 getActivity().runOnUiThread(new Runnable() {
			 public void run() {
				 int tempIndex = mPlayWindow.getSelectedWindowIndex();
				 if(currentIndex == tempIndex)
				 {
					 onChangePlayBtnState(true);
				 }
			 }
		 });
			 
			
		int index =  mPreviewManager.getRealIndex(nWinIndex);
		
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        if(camera != null)
        {
        	int devId = Integer.valueOf(camera.loginParam.deviceID);
        	
    		Device tempDev = null;
    		Channel tempChannel = null;
    		
    		if (devId >= 1000000) {
				DeviceDao mDeviceDao = DeviceDao
						.getInstance(getContext(), "default");
				DeviceEntity mDevice = mDeviceDao.getDeviceById(devId
						- 1000000);
				if (mDevice != null) {
					tempDev = mDevice.toDevice();
					ChannelDao mChannelDao = ChannelDao.getInstance(getContext(),
							"default");
					ChannelEntity mChannel = mChannelDao.getChannelBySNAndNum(
							camera.loginParam.deviceSequence, camera.channel);
					if (mChannel != null) {
						tempChannel = mChannel.toChannel();
					}
				}
			} else {
				tempChannel = mPreviewManager.cameraToChannel(camera);
				tempDev = DeviceManager.instance().getDeviceByID(devId);
			}
    		
    		
            if(tempChannel == null || tempDev == null){
    			postHandle(index, getString(R.string.push_chn_not_exist),103);
    			return;
    		}

			//设置video中显示的设备名称
			String devName = tempDev.getDeviceName();
			String chnName = tempChannel.getName();
			String textName = devName +"-"+ chnName;

            postHandle(index, textName,1001);
        }
	}

	@Override
	public void onRecordStop(int nWinIndex, int emError) {
		int index =  mPreviewManager.getRealIndex(nWinIndex);

		String msg = getString(R.string.pb_record_finish);
		
		// A code of 0 reports a finished recording. Any other code shows the SD-card-full message.
		if(emError == 0){
			msg = getString(R.string.pb_record_finish);
		}
		else
		{
			msg = getString(R.string.common_msg_sdcard_full);
		}
		
		postHandle(index,msg,106);
		
	}
	
	@Override
	public void onStreamStartRequest(int nWinIndex) {
		LogHelper.d("LivePreviewFragment", "onStreamStartRequest:"+nWinIndex, null);
		mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS,nWinIndex,null);		
	}
	
	@Override
	public void onChangeMenuState(final boolean isPlayBack,final int winIndex)
	{
		 mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	changleMenuState(isPlayBack,winIndex);
		    	hindProgressDialog();
		     }
		 });
	}
	
	
	@Override
	public void onSlippingBegin(IWindowListener.Direction em) {
		int winIndex = mPlayWindow.getSelectedWindowIndex();
		mPlayWindow.notifyPTZEvent(winIndex, em);
		controlPTZ(em, false);
	}
	
	@Override
	public void onSlippingEnd(IWindowListener.Direction em) {
		controlPTZ(em,true);
	}

	@Override
	public void onPTZZoomBegin(int index) {
		
	}

	@Override
	public void onPTZZoomEnd(int index,IWindowListener.ZoomType zoomType) {
		if(zoomType == IWindowListener.ZoomType.ZOOM_IN)
		{//magnify
			// The zoom-in and zoom-out commands use codes 5 and 4 with mPTZStep, 5 by default, as
			// the byte parameter.
			mPreviewManager.onPTZControl(index,5,(byte)0,(byte)mPTZStep);
		}
		else if(zoomType ==  IWindowListener.ZoomType.ZOOM_OUT)
		{//shorten
			mPreviewManager.onPTZControl(index,4,(byte)0,(byte)mPTZStep);
		}
	}
	
	@Override
	public void onCloseAll() {
		// Stops recording on window slots 0 to 15 unconditionally, whether or not they are
		// playing.
		for(int i = 0 ; i < 16 ; i++)
	    {
	    	mPreviewManager.stopRecord(i,2);
	    }
		
		onChangePlayBtnState(false);
		stopTalk(true);
		resetCurrentMenuView();
		
	    exitCloudMode(true);
	    exitFishEyeMode(true);
	    
	    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
	    mMenuHorTalk.setSelected(false);
		mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
		
		mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
		setPageTips();
		
	}

	@Override
	public void onChangeSplit(final int split) {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A split of 1 maximizes window 0 instead of changing the split mode. The flag is
				// set first so the selection callback that follows is ignored.
				if(split == 1){
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(0);
					
				}
				else{
					setSplitMode(split);
				}
				
			}
		});
	}
	
	@Override
	public void onOpenEvent() {
		mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_closeall_n);
		mPreviewManager.saveAllPlayer(false);
		setPageTips();
	}
	
	@Override
	public boolean onWindowDBClick(final int nWinIndex, int nType) {
		LogHelper.d("LivePreviewFragment", "onWindowDBClick:"+nWinIndex+",type:"+nType, null);

        mIsBecomeMaxOrMin = true;
        // A scale above 1 means the window is digitally zoomed. The double click then only resets
        // the zoom and returns true. Otherwise it returns false and flags the page change that
        // follows.
        if(mPlayWindow.getScale(nWinIndex) > 1)
        {

        	mPlayWindow.setIdentity(nWinIndex);
        	mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
        	return true;
        }
        else {
        	if(nType == 1)
        	{//本地大小切换，点击当前窗口，如果有组合功能，消除
        		if(mIsCloudMode ||mIsFishMode ||mIsFocusMode)
        		{
        			clearSecondPanel(false);
        			showSecondHomePanel();
        		}
        	}
            setPageTips();
            mOnWindowDBClick = true;
        	return false;
        }
	}

	
	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage,int nPrePageCellNumber) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}


	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}


	@Override
	public void onSwapCell(int nMoveWinIndex, int nDesWinIndex) {
		LogHelper.d("LivePreviewFragment", "moveWinIndex:"+nMoveWinIndex+",desWinIndex:"+nDesWinIndex, null);
		mPreviewManager.saveAllPlayer(true);
	}
	

	@Override
	public boolean onWindowLongPressBegin(final int winIndex,IWindowListener.Direction em) {
		// Returns true whenever any special mode or push event view is active.
		return mIsCloudMode ||mIsFishMode ||mIsFocusMode || mIsPushEvent || mIsAlarmBoxPushEvent;
	}

	@Override
	public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {
		initWindowComponent(nCurCellNumber,nCurPage);
		setPageTips();
	}

	@Override
	public void onDisConnect(final String ip,final int port,final int loginHandle) {
		
		LogHelper.d("LivePreviewFragment", "回调到界面层：设备已掉线："+ip, null);
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
			      if(mCurrentMenuView != null)
			      {
					   clearPreMenuIcon();
					   showSecondHomePanel();
				   }
			      dismissAllPop();
				  // Talk stops only if it runs on the login handle that dropped. The preview
				  // manager disconnects before the logout.
				  if(mIsTalking && mTalkDeviceId == loginHandle)
				  {
					  stopTalk(true);
				  }
				  mPreviewManager.disconnect(loginHandle,mActivity);
				  LoginModule.instance().logOut(loginHandle);
		     }
		 });
		
	}
	
	@Override
	public void onError(int index, Bundle bundle) {
		postHandle(index, bundle);
	}
	
	@Override
	public void onAutoTalkStop(final long index) {
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	if(mIsTalking)
	            {
		            showProgressDialog(R.string.common_msg_wait,false);
					stopTalk(false);
				    
	            }
		     }
		 });
		
	}

	@Override
	public void onAutoTalkFalid(long arg0) {
		        
		        // The stop and the message are delayed by 1000 ms on the handler.
		        mHandler.postDelayed(new Runnable() 
		        { 
		            public void run() 
		            {
		    	        stopTalk(false);	
		    	        showToast(R.string.preview_talk_failed);			 
		            } 
		         }, 1000); 
	}
	
	@Override
	public void onStartTalkResult(int succeed,int index,int loginHandle,TalkOutParam talkOutParam) {
		 // Results that arrive while the fragment is hidden are dropped, so the progress dialog
		 // and menu icons stay as they are.
		 if(isVisible())
		 {			 
		     LogHelper.d("door", "onStartTalkResult:" + succeed, null);
		    hindProgressDialog();
		    if (succeed == 0) { // 成功
			    mIsTalking = true;
			    mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
			    mMenuHorTalk.setSelected(true);
				
			    // An index of -1 is device-level talk. Only an earlier channel's flashing button
			    // is stopped, and no window cell is marked as talking.
			    if(index == -1)
				{//设备
				   if(mTalkIndex !=-1)
				   {
					   mPlayWindow.stopToolbarBtnFlash(mTalkIndex,1,IWindowComponent.FlashMode.Normal);
				   }
				}
				else
				{//通道
					 PreviewWinCell winCell = mPreviewManager.getPreviewWinCell(index);
					 if(winCell != null){
						 winCell.setTalking(true);
						 mPlayWindow.startToolbarBtnFlash(index,1,IWindowComponent.FlashMode.Normal);
					 }
				}
			    mTalkIndex = index;
			    mTalkDeviceId = loginHandle;
			} 
			else 
			{
			    mIsTalking = false;
			    mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			    mMenuHorTalk.setSelected(false);
			    if(mTalkIndex != -1)
			  	{
			    	mPlayWindow.stopToolbarBtnFlash(mTalkIndex,1, IWindowComponent.FlashMode.Normal);
			  	}
			    // A result of -3 maps the error through the general table. Other failures use the
			    // talk-specific table.
			    if(succeed==-3){
			    	showToast(ErrorHelper.getError(talkOutParam.errorCode, mActivity));
			    }else{
			    	showToast(ErrorHelper.getTalkError(talkOutParam.errorCode,mActivity));
			    }
				// Both talk fields return to -1, meaning no talk, after a failure.
				mTalkIndex = -1;
				mTalkDeviceId = -1;
			}
	     }
	}
}
