/*
 * Plays a single local file in window 0 of the play window and forwards file time ranges to a
 * FilePlayCallback. setPlayWindow must run before playFile, which otherwise returns -1. While the
 * electronic zoom scale is above 1, toolbar button 0 flashes; a double-click resets the zoom.
 */
package com.mm.android.direct.localfile;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

public class FilePlayManager extends PlaybackManager
{
	/**
	 * Kept separately from the base class's callback so that onFileTime can forward to it, and
	 * cleared in unInit.
	 */
	private FilePlayCallback mCallback;



	@Override
	public void unInit()
	{
		closeAll();
		mCallback = null;
		super.unInit();
	}

	public void setCallBack(FilePlayCallback callBack) {
		super.setCallBack(callBack);
		mCallback = callBack;
	}

	@Override
	public void setPlayWindow(PlayWindow playWindow) {
		super.setPlayWindow(playWindow);
		mPlayWindow.setFreezeMode(true);
		mPlayWindow.setCellMoveFlag(false);
	}

	public int playFile(String fileName) {
		if(mPlayWindow == null){
			return -1;
		}
		FileCamera camera = new FileCamera();
		camera.setFilePath(fileName);
		mPlayWindow.addCamera(0, camera);
		return mPlayWindow.play(0);
	}
	// Double-click only resets the electronic zoom
	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) {
		if(mPlayWindow.getScale(nWinIndex) > 1){
			mPlayWindow.setIdentity(nWinIndex);
			mPlayWindow.stopToolbarBtnFlash(nWinIndex, 0, IWindowComponent.FlashMode.Normal);
		}
		return false;
	}

	@Override
	public void onFileTime(int winIndex, Time begineTime, Time endTime) {
		super.onFileTime(winIndex, begineTime, endTime);
		if (mCallback != null) {
			mCallback.onFileTime(winIndex, begineTime, endTime);
		}
	}

	@Override
	public void onEZooming(int winIndex, float scale) {
		super.onEZooming(winIndex, scale);
		if(null == mPlayWindow){
			return;
		}
		if(scale <= 1){
			mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
		}else{
			mPlayWindow.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
		}
	}

}
