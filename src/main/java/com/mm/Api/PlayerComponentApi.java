/*
 * Wraps one native player-component object, from the PlayerComponent library, behind instance
 * methods that mostly take a window index. The constructor stores the handle from createObject in
 * mHandle. Every other public method passes that handle as the last argument to a matching static
 * native method. When the handle is 0, a method either does nothing or returns a fixed fallback of
 * -1, null, false or 0. destroyObject frees the native object and zeroes the handle, so later
 * calls fall into those fallbacks. Playback rules are registered as condition, sub-condition and
 * value integers taken from the constants below.
 */
package com.mm.Api;

import android.util.Log;

public class PlayerComponentApi {

	public static final int RECORDER_TYPE_DAV = 0;
    public static final int RECORDER_TYPE_MP4 = 1;
    
    // 播放状态
    public static final int STATUS_PLAYING = 0;//播放中
    public static final int STATUS_STOPED = 1;//停止播放
    public static final int STATUS_PAUSE = 2;//暂停播放
    public static final int STATUS_REQUESING = 3;//请求码流中
    public static final int STATUS_FAILED = 4;//播放失败
    
    /**
     * Equals the -1 that getWinIndexByPlayHandle and getPlayerStatus return when there is no
     * native object, so by value alone a caller cannot tell that case from a lookup failure.
     */
    public static final int STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED = -1;//根据playerHandle获取索引失败
    
    // 结果源（什么操作导致当前播放状态）
    public static final int RESULT_SOURCE_PLAY = 0;//播放
    public static final int RESULT_SOURCE_STOP = 1;//停止播放
    public static final int RESULT_SOURCE_PAUSE = 2;//暂停播放
    public static final int RESULT_SOURCE_RESUME = 3;//恢复播放
    public static final int RESULT_SOURCE_SEEK = 4;//seek
    
    //condition
    public static final int STRATEG_C_PAGE_CHAGE_LEAF_PAGE = 1000;// 翻页时离开的页
    /**
     * Conditions 1000-1005 cover paging, maximize/restore and split-screen switches, as the inline
     * comments label them; they go in the first argument of addStrategy.
     */
    public static final int STRATEG_C_PAGE_CHAGE_ENTER_PAGE = 1001;// 翻页时进入的页
    public static final int STRATEG_C_MAXIMINE_WINDOW = 1002;// 最大化窗口; 
    public static final int STRATEG_C_RESUME_WINDOW = 1003;// 恢复最大化; 
    public static final int STRATEG_C_SPLITE_LEAF_PLAYER = 1004;// 切换分屏时离开的播放器
    public static final int STRATEG_C_SPLITE_ENTER_PLAYER = 1005; // 切换分屏时进入的播放器
    
    //sub_condition
    public static final int STRATEG_SUB_C_DEFAULT = 0;// 默认
    /**
     * Sub-conditions 0 and 1 fill the subType argument of addStrategy.
     */
    public static final int STRATEG_SUB_C_PLAYER_IS_RECORDING = 1;// 播放器是否在录像
    
    //value
    public static final int STRATEG_V_ACTION_PLAY = 100;// 播放；
    public static final int STRATEG_V_ACTION_STOP = 101;// 停止；
    public static final int STRATEG_V_ACTION_PAUSE = 102;// 暂停;
    public static final int STRATEG_V_ACTION_RESUME = 103;// 恢复播放；
    public static final int STRATEG_V_ACTION_DISPLAY_NOT = 104;// 不显示；
    public static final int STRATEG_V_ACTION_DISPLAY_YES = 105;// 正常显示
    public static final int STRATEG_V_ACTION_PAUSE_AND_STOP_RECORDING = 106;// 结束录像并且暂停;
    
    /**
     * True and false expressed as the ints 0 and 1, so they fit the int value argument of
     * addStrategy.
     */
    public static final int STRATEG_V_BOOL_FALSE = 0;//false
    public static final int STRATEG_V_BOOL_TRUE = 1;//true
	
	static {
		// Runs once when the class initializes. If the library cannot be loaded, the
		// UnsatisfiedLinkError ends class initialization and no instance can be created.
		System.loadLibrary("PlayerComponent");
	}

	public PlayerComponentApi() {
		// A returned 0 leaves every wrapper below inert, giving its fallback instead of calling
		// native code.
		mHandle = createObject();
	}

	/**
	 * Frees the native object at most once. The handle is zeroed even if it was already 0, so
	 * repeat calls are no-ops and later wrapper calls fall back.
	 */
	public void destroyObject() {
		if (mHandle != 0) {
			destroyObject(mHandle);
		}

		mHandle = 0;
	}

	/**
	 * The field initializer runs before the constructor body, so it does not overwrite the value
	 * from createObject; 0 is the only value treated as no object.
	 */
	long mHandle = 0;

	/**
	 * Every native below is static and takes this object's handle last. JNI binds them by name and
	 * parameter list to the library, so renaming or changing one makes its call fail with
	 * UnsatisfiedLinkError.
	 */
	private static native long createObject();

	private static native void destroyObject(long lhandle);

	private static native int init(long lhandle);

	private static native void uninit(long lhandle);

	private static native void setWindowListener(Object objcb, long lhandle);

	/**
	 * Takes the page handle first and this object's handle second, the order the public
	 * setPageHandle forwards them in.
	 */
	private static native void setPageHandle(long pageHandle, long lhandle);

	// PlayerComponentApi
	private static native void setNetworkParameter(int timeout_s, long lhandle);

	// CameraManagerApi
	private static native void addCamera(int winIndex, String strCamera,
			long lhandle);

	private static native String getCamera(int winIndex, long lhandle);

	private static native void removeCamera(int winIndex, long lhandle);

	private static native String getAllCamera(long lhandle);

	private static native String getAllCameraIndex(long lhandle);

	private static native boolean isCameraMapEmpty(long lhandle);

	private static native void clearCameras(long lhandle);

	// CameraBrotherManagerApi
	private static native boolean addBrotherCamera(int winIndex, int subIndex,
			String strCamera, long lhandle);

	private static native String getBrotherCamera(int winIndex, long lhandle);

	private static native void removeBrotherCamera(int winIndex, long lhandle);

	private static native boolean switchPlayer(int winIndex,
			boolean stopFirstPlayerResult, long lhandle);

	// PlayControlApi
	private static native int getWinIndexByPlayHandle(long lPlayerHandle,
			long lhandle);

	/**
	 * Blocking and Async natives come in pairs: the int-returning form gives back a result, the
	 * void form gives back none.
	 */
	private static native int play(int winIndex, long lhandle);

	private static native void playAsync(int winIndex, long lhandle);

	private static native int stop(int winIndex, long lhandle);

	private static native void stopAsync(int winIndex, long lhandle);

	private static native int pause(int winIndex, long lhandle);

	private static native void pauseAsync(int winIndex, long lhandle);

	private static native int resume(int winIndex, long lhandle);

	private static native void resumeAsync(int winIndex, long lhandle);

	/**
	 * second is a long here and in seekAsync, and the public seek methods forward it unchanged.
	 */
	private static native int seek(int winIndex, long second, long lhandle);

	private static native void seekAsync(int winIndex, long second, long lhandle);

	private static native void playCurPageAsync(long lhandle);

	private static native void stopCurPageAsync(long lhandle);

	private static native void pauseCurPageAsync(long lhandle);

	private static native void resumeCurPageAsync(long lhandle);

	// AudioControlApi
	private static native void closeAllAudio(long lhandle);

	private static native int playAudio(int winIndex, long lhandle);

	private static native int stopAudio(int winIndex, long lhandle);

	// PlayAttributeApi
	private static native void setPlaySpeed(int winIndex, float speed,
			long lhandle);

	private static native float getPlaySpeed(int winIndex, long lhandle);

	private static native void setStreamType(int winIndex, int stream_type,
			long lhandle);

	private static native int getStreamType(int winIndex, long lhandle);

	private static native int getPlayerStatus(int winIndex, long lhandle);

	// PlayPictureApi
	private static native int snapShot(int winIndex, String filepath,
			int picFormat, long lhandle);

	// PlayRecordApi
	private static native int startRecord(int winIndex, String filepath,
			int recordType, long lhandle);

	private static native int startRecordEx(int winIndex, String filepath,
			int recordType, long iRecordFileSize, long lhandle);

	private static native int stopRecord(int winIndex, long lhandle);

	private static native int playNextFrame(int winIndex, long lhandle);

	private static native int playContinuousFrame(int winIndex, long lhandle);

	// ScaleControlApi

	private static native void translate( int winIndex, float dx, float dy, long lhandle);

	private static native float getTranslateX(int winIndex, long lhandle);

	private static native float getTranslateY(int winIndex, long lhandle);

	private static native void scale(int winIndex, int scale, long lhandle);

	private static native float getScale(int winIndex, long lhandle);

	private static native void setIdentity(int winIndex, long lhandle);

	private static native long getCurTime(int winIndex, long lhandle);

	private static native boolean isStreamPlayed(int winIndex, long lhandle);

	private static native boolean isRecording(int winIndex, long lhandle);

	private static native boolean isCameraExist(int winIndex, long lhandle);

	private static native void addStrategy(int strategType, int subType,
			int value, long lhandle);

	private static native void cleanStrategy(long lhandle);

	private static native void onMaxWindow(int switchIndex, int pageIndex,
			int cellNum, long lhandle);

	private static native void onResumeWindow(int switchIndex, int pageIndex,
			int cellNum, long lhandle);

	private static native void onChangePage(int fromPageIndex, int toPageIndex,
			int cellNum, long lhandle);

	private static native void onChangeSplit(int fromSplitIndex,
			int toSplitIndex, int pageIndex, int fromSplitCellnum,
			long lhandle);

	private static native void onEZoomBegin(int itemCnt, long lhandle);

	private static native void onEZooming(int itemCnt, float scale,
			long lhandle);

	private static native void onEZoomEnd(int itemCnt, long lhandle);

	private static native boolean onTranslateBegin(int itemCnt, long lhandle);

	private static native void onTranslating(int itemCnt, float offSetX,
			float offSetY, long lhandle);

	private static native boolean onTranslateEnd(int itemCnt, long lhandle);

	private static native boolean enableFishEye(int itemCnt, long lhandle);

	private static native boolean disableFishEye(int itemCnt, long lhandle);

	private static native boolean onFishEyeBegin(int itemCnt, float x, float y,
			long lhandle);

	private static native void onFishEyeDoing(int itemCnt, float x, float y,
			long lhandle);

	private static native boolean onFishEyeEnd(int itemCnt, long lhandle);

	private static native void onSurfaceViewCreate(int winIndex, Object obj,
			long lhandle);

	private static native void onSurfaceViewChange(int winIndex, Object obj,
			int width, int height, long lhandle);
	
	private static native void  onSurfaceViewNativeWindowCreate(int winIndex, Object nativeWindow, long lhandle);
	
	private static native void  onSurfaceViewNativeWindowChange(int winIndex, Object nativeWindow, int width, int height, long lhandle);

	/**
	 * Its ilWaitDataTime slot receives the public method's ilCheckIntervalTime argument.
	 */
	private static native long setRealPlayPolicy(int iStreamType, int iPlayPolicyType, int iRefreshTime, int iWaitM3u8Time, long ilWaitDataTime,long lhandle);
	
	private static native void onSurfaceViewNativeWindowDestroy(int winIndex, long lhandle);
	
	private static native void	setSEnhanceMode(int winIndex, int mode, long lhandle);
	private static native void	setUseGpu(int winIndex, boolean useGpu, long lhandle);
	private static native void	setPlaySDKLogLevel(int iLogLevel,long lhandle);
	
	/**
	 * The listener is passed as an untyped Object, so Java performs no type check; with no native
	 * object the call is dropped.
	 */
	public void setWindowListener(Object objcb) {
		if (mHandle != 0) {
			setWindowListener(objcb, mHandle);
		}
	}

	public void setPageHandle(long lhadndle) {
		if (mHandle != 0) {
			setPageHandle(lhadndle, mHandle);
		}
	}

	/**
	 * Returns -1 with no native object, otherwise whatever the native init returns; no other
	 * wrapper checks that init has run.
	 */
	public int init() {

		if (mHandle == 0) {
			return -1;
		}

		return init(mHandle);
	}

	/**
	 * Leaves the handle in place; only destroyObject releases and zeroes it.
	 */
	public void uninit() {
		if (mHandle != 0) {
			uninit(mHandle);
		}
	}

	// PlayerComponentApi
	/**
	 * 设置网络超时
	 * @param timeout_s
	 *            网络超时时间
	 */
	public void setNetworkParameter(int timeout_s) {
		if (mHandle != 0) {
			setNetworkParameter(timeout_s, mHandle);
		}
	}

	// CameraManagerApi
	public void addCamera(int winIndex, String strCamera) {
		if (mHandle != 0) {
			addCamera(winIndex, strCamera, mHandle);
		}
	}

	/**
	 * 获取winIndex窗口的String描述
	 * @param winIndex
	 * @return
	 */
	public String getCamera(int winIndex) {
		// null means there is no native object, and a null coming from the native call looks the
		// same.
		if (mHandle == 0) {
			return null;
		}

		return getCamera(winIndex, mHandle);
	}

	public void removeCamera(int winIndex) {
		if (mHandle != 0) {
			removeCamera(winIndex, mHandle);
		}
	}
	
	/**
	 * 获取所有Camera的字符串
	 * @return
	 */
    public String getAllCamera() {
        // null with no native object; the format of the returned string is decided by the library.
        if (mHandle == 0) {
            return null;
        }

        return getAllCamera(mHandle);
    }
	
    public String getAllCameraIndex() {
        if (mHandle == 0) {
            return null;
        }

        return getAllCameraIndex(mHandle);
    }

    /**
     * Also false when there is no native object, so false alone does not prove that cameras are
     * present.
     */
    public boolean isCameraMapEmpty() {
        if (mHandle == 0) {
            return false;
        }

        return isCameraMapEmpty(mHandle);
    }

	public void clearCameras() {
        if (mHandle != 0) {
            clearCameras(mHandle);
    	}
    }

	// CameraBrotherManagerApi
	public boolean addBrotherCamera(int winIndex, int subIndex, String strCamera) {
		// Forwards winIndex, subIndex and strCamera unchanged; false covers both no native object
		// and a native false.
		if (mHandle == 0) {
			return false;
		}

		return addBrotherCamera(winIndex, subIndex, strCamera, mHandle);
	}

	public String getBrotherCamera(int winIndex) {
		if (mHandle == 0) {
			return null;
		}

		return getBrotherCamera(winIndex, mHandle);
	}

	public void removeBrotherCamera(int winIndex) {
		if (mHandle != 0) {
			removeBrotherCamera(winIndex, mHandle);
		}
	}

	/**
	 * stopFirstPlayerResult is forwarded as is, and false again covers both no native object and a
	 * native false.
	 */
	public boolean switchPlayer(int winIndex, boolean stopFirstPlayerResult) {
		if (mHandle == 0) {
			return false;
		}

		return switchPlayer(winIndex, stopFirstPlayerResult, mHandle);
	}

	// PlayControlApi

	public int getWinIndexByPlayHandle(long lPlayerHandle) {
		// -1 equals STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED; lPlayerHandle is passed alongside this
		// object's own mHandle.
		if (mHandle == 0) {
			return -1;
		}

		return getWinIndexByPlayHandle(lPlayerHandle, mHandle);
	}

	/**
	 * Returns the native result, or -1 with no native object; playAsync below returns nothing, so
	 * its outcome never reaches the caller here.
	 */
	public int play(int winIndex) {

		if (mHandle == 0) {
			return -1;
		}

		return play(winIndex, mHandle);
	}

	public void playAsync(int winIndex) {
		if (mHandle != 0) {
			playAsync(winIndex, mHandle);
		}
	}

	public int stop(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return stop(winIndex, mHandle);
	}

	public void stopAsync(int winIndex) {
		if (mHandle != 0) {
			stopAsync(winIndex, mHandle);
		}
	}

	public int pause(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return pause(winIndex, mHandle);
	}

	public void pauseAsync(int winIndex) {
		if (mHandle != 0) {
			pauseAsync(winIndex, mHandle);
		}
	}

	public int resume(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return resume(winIndex, mHandle);
	}

	public void resumeAsync(int winIndex) {
		if (mHandle != 0) {
			resumeAsync(winIndex, mHandle);
		}
	}

	/**
	 * Same fallback as play; second is passed through with no range check in Java.
	 */
	public int seek(int winIndex, long second) {
		if (mHandle == 0) {
			return -1;
		}

		return seek(winIndex, second, mHandle);
	}

	public void seekAsync(int winIndex, long second) {
		if (mHandle != 0) {
			seekAsync(winIndex, second, mHandle);
		}
	}

	/**
	 * The page-wide variants take no window index, only this object's handle.
	 */
	public void playCurPageAsync() {
		if (mHandle != 0) {
			playCurPageAsync(mHandle);
		}
	}

	public void stopCurPageAsync() {
		if (mHandle != 0) {
			stopCurPageAsync(mHandle);
		}
	}

	public void pauseCurPageAsync() {
		if (mHandle != 0) {
			pauseCurPageAsync(mHandle);
		}
	}

	public void resumeCurPageAsync() {
		if (mHandle != 0) {
			resumeCurPageAsync(mHandle);
		}
	}

	// AudioControlApi

	public void closeAllAudio() {
		if (mHandle != 0) {
			closeAllAudio(mHandle);
		}
	}

	public int playAudio(int winIndex) {

		if (mHandle == 0) {
			return -1;
		}

		return playAudio(winIndex, mHandle);
	}

	public int stopAudio(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return stopAudio(winIndex, mHandle);
	}

	// PlayAttributeApi
	public void setPlaySpeed(int winIndex, float speed) {
		if (mHandle != 0) {
			setPlaySpeed(winIndex, speed, mHandle);
		}
	}

	/**
	 * 0 with no native object.
	 */
	public float getPlaySpeed(int winIndex) {
		if (mHandle == 0) {
			return 0;
		}

		return getPlaySpeed(winIndex, mHandle);
	}

	public void setStreamType(int winIndex, int stream_type) {
		if (mHandle != 0) {
			setStreamType(winIndex, stream_type, mHandle);
		}
	}

	public int getStreamType(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return getStreamType(winIndex, mHandle);
	}

	/**
	 * -1 with no native object, which matches none of STATUS_PLAYING to STATUS_FAILED (0-4) but
	 * equals STATUS_GET_INDEX_BY_PLAYHANDLE_FAILED.
	 */
	public int getPlayerStatus(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return getPlayerStatus(winIndex, mHandle);
	}
	// PlayPictureApi

	public int snapShot(int winIndex, String filepath) {
		if (mHandle == 0) {
			return -1;
		}

		return snapShot(winIndex, filepath, 1, mHandle);
	}
	
	public int snapShotEx(int winIndex, String filepath, int picFormat)
    {
        if (mHandle == 0)
        {
            return -1;
        }

        return snapShot(winIndex, filepath, picFormat,mHandle);
    }

	// PlayRecordApi
	public int startRecord(int winIndex, String filepath, int recordType) {
		if (mHandle == 0) {
			return -1;
		}

		return startRecord(winIndex, filepath, recordType, mHandle);
	}
    
    /**
     * Like startRecord, but also forwards iRecordFileSize as a long; -1 with no native object.
     */
    public int startRecordEx(int winIndex, String filepath, int recordType, long iRecordFileSize) {
        if (mHandle == 0) {
                return -1;
        }

        return startRecordEx(winIndex, filepath, recordType, iRecordFileSize, mHandle);
    }

	public int stopRecord(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return stopRecord(winIndex, mHandle);
	}

	public int playNextFrame(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return playNextFrame(winIndex, mHandle);
	}

	public int playContinuousFrame(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return playContinuousFrame(winIndex, mHandle);
	}
	// ScaleControlApi
	public void translate(int winIndex, float dx, float dy) {
		if (mHandle != 0) {
			translate(winIndex, dx, dy, mHandle);
		}
	}

	/**
	 * 0 with no native object, which looks the same as a real zero offset.
	 */
	public float getTranslateX(int winIndex) {
		if (mHandle == 0) {
			return 0;
		}

		return getTranslateX(winIndex, mHandle);
	}

	public float getTranslateY(int winIndex) {
		if (mHandle == 0) {
			return 0;
		}

		return getTranslateY(winIndex, mHandle);
	}

	/**
	 * scale is an int here while getScale returns a float; the value is forwarded unconverted.
	 */
	public void scale(int winIndex, int scale) {
		if (mHandle != 0) {
			scale(winIndex, scale, mHandle);
		}
	}

	public float getScale(int winIndex) {
		if (mHandle == 0) {
			return 0;
		}

		return getScale(winIndex, mHandle);
	}

	public void setIdentity(int winIndex) {
		if (mHandle != 0) {
			setIdentity(winIndex, mHandle);
		}
	}

	/**
	 * -1 with no native object; the time value is returned without any unit conversion in Java.
	 */
	public long getCurTime(int winIndex) {
		if (mHandle == 0) {
			return -1;
		}

		return getCurTime(winIndex, mHandle);
	}

	public boolean isStreamPlayed(int winIndex) {
		if (mHandle == 0) {
			return false;
		}

		return isStreamPlayed(winIndex, mHandle);
	}

	public boolean isRecording(int winIndex) {
		if (mHandle == 0) {
			return false;
		}

		return isRecording(winIndex, mHandle);
	}

	public boolean isCameraExist(int winIndex) {
		if (mHandle == 0) {
			return false;
		}

		return isCameraExist(winIndex, mHandle);
	}
	//condititon:sub_condition:value
	public void addStrategy(int strategType, int subType, int value) {
		if (mHandle != 0) {
			addStrategy(strategType, subType, value, mHandle);
		}
	}

	/**
	 * No Java field holds registered triples, so the native object is their only record.
	 */
	public void cleanStrategy() {
		if (mHandle != 0) {
			cleanStrategy(mHandle);
		}
	}

	/**
	 * Window events carry an index, a page and a cell count; the Java side keeps no layout state
	 * and only forwards them.
	 */
	public void onMaxWindow(int switchIndex, int pageIndex, int cellNum) {
		if (mHandle != 0) {
			onMaxWindow(switchIndex, pageIndex, cellNum, mHandle);
		}
	}

	public void onResumeWindow(int switchIndex, int pageIndex,
			int maxWinCellNum) {
		if (mHandle != 0) {
			onResumeWindow(switchIndex, pageIndex, maxWinCellNum, mHandle);
		}
	}

	public void onChangePage(int fromPageIndex, int toPageIndex, int cellNum) {
		if (mHandle != 0) {
			onChangePage(fromPageIndex, toPageIndex, cellNum, mHandle);
		}
	}

	/**
	 * The four arguments are forwarded in the order given, with the handle appended.
	 */
	public void onChangeSplit(int fromSplitIndex, int toSplitIndex,
			int cellNum, int previousCellNum) {
		if (mHandle != 0) {
			onChangeSplit(fromSplitIndex, toSplitIndex, cellNum,
					previousCellNum, mHandle);
		}
	}

	/**
	 * Zooming is split into begin, zooming and end calls per window; nothing here checks that
	 * begin came before zooming.
	 */
	public void onEZoomBegin(int witchIndex) {
		if (mHandle != 0) {
			onEZoomBegin(witchIndex, mHandle);
		}
	}

	public void onEZooming(int switchIndex, float dScale) {
		if (mHandle != 0) {
			onEZooming(switchIndex, dScale, mHandle);
		}
	}

	public void onEZoomEnd(int switchIndex) {
		if (mHandle != 0) {
			onEZoomEnd(switchIndex, mHandle);
		}
	}

	/**
	 * Translate begin and end return the native boolean, with false also meaning no native object;
	 * onTranslating between them returns nothing.
	 */
	public boolean onTranslateBegin(int switchIndex) {
		if (mHandle == 0) {
			return false;
		}

		return onTranslateBegin(switchIndex, mHandle);
	}

	public void onTranslating(int switchIndex, float dOffsetX, float dOffsetY) {
		if (mHandle != 0) {
			onTranslating(switchIndex, dOffsetX, dOffsetY, mHandle);
		}
	}

	public boolean onTranslateEnd(int switchIndex) {
		if (mHandle == 0) {
			return false;
		}

		return onTranslateEnd(switchIndex, mHandle);
	}

	/**
	 * Logs at debug level under the tag fisheye before the native call; false with no native
	 * object.
	 */
	public boolean enableFishEye(int switchIndex) {
		if (mHandle == 0) {
			return false;
		} else {
			Log.d("fisheye", "enableFishEye");
			return enableFishEye(switchIndex, mHandle);
		}
	}

	/**
	 * Discards the native disable result, then calls the native setIdentity on the same window, so
	 * while a native object exists a disable is always followed by setIdentity.
	 */
	public void disableFishEye(int switchIndex) {
		if (mHandle != 0) {
			Log.d("fisheye", "disableFishEye");
			disableFishEye(switchIndex, mHandle);

			setIdentity(switchIndex, mHandle);
		}
	}

	/**
	 * Coordinates are negated before the native call: startX 120 and startY 40 reach the library
	 * as -120 and -40, while the log shows the unnegated 120.0:40.0.
	 */
	public boolean onFishEyeBegin(int switchIndex, float startX, float startY) {
		if (mHandle == 0) {
			return false;
		} else {
			Log.d("fisheye", "onFishEyeBegin: " + startX + ":" + startY);
			return onFishEyeBegin(switchIndex, -startX, -startY, mHandle);
		}
	}

	/**
	 * Same negation as onFishEyeBegin, so begin and doing points share one sign convention.
	 */
	public void onFishEyeDoing(int switchIndex, float stopX, float stopY) {
		if (mHandle != 0) {
			Log.d("fisheye", "onFishEyeDoing: " + stopX + ":" + stopY);
			onFishEyeDoing(switchIndex, -stopX, -stopY, mHandle);
		}
	}

	public boolean onFishEyeEnd(int switchIndex) {
		if (mHandle == 0) {
			return false;
		} else {
			Log.d("fisheye", "onFishEyeEnd");
			return onFishEyeEnd(switchIndex, mHandle);
		}
	}

	/**
	 * obj reaches the library as an untyped Object; surface callbacks are dropped silently with no
	 * native object.
	 */
	public void onSurfaceViewCreate(int winIndex, Object obj) {
		if (mHandle != 0) {
			onSurfaceViewCreate(winIndex, obj, mHandle);
		}
	}

	public void onSurfaceViewChange(int winIndex, Object obj, int width,
			int height) {
		if (mHandle != 0) {
			onSurfaceViewChange(winIndex, obj, width, height, mHandle);
		}
	}
	
	/**
	 * Native-window form of the surface callbacks; the window object is forwarded as an untyped
	 * Object.
	 */
	public void onSurfaceViewNativeWindowCreate(int winIndex, Object nativeWindow) {
        if (mHandle != 0) {
            onSurfaceViewNativeWindowCreate(winIndex, nativeWindow, mHandle);
        }
    }
	
	public void onSurfaceViewNativeWindowChange(int winIndex, Object nativeWindow, int width, int height) {
        if (mHandle != 0) {
            onSurfaceViewNativeWindowChange(winIndex, nativeWindow, width, height, mHandle);
        }
    }
	
	/**
	 * -1 with no native object, otherwise the native long; ilCheckIntervalTime fills the native
	 * parameter named ilWaitDataTime.
	 */
	public long setRealPlayPolicy(int iStreamType, int iPlayPolicyType, int iRefreshTime, int iWaitM3u8Time, long ilCheckIntervalTime)
	{
	    if (mHandle == 0)
	    {
	        return -1;
	    }
	    
	    return setRealPlayPolicy(iStreamType, iPlayPolicyType, iRefreshTime, iWaitM3u8Time, ilCheckIntervalTime, mHandle);
	}
		
	/**
	 * Takes only the window index, not the window object.
	 */
	public void onSurfaceViewNativeWindowDestroy(int winIndex) {
        if (mHandle != 0) {
            onSurfaceViewNativeWindowDestroy(winIndex, mHandle);
        }
    }
	
    /**
     * 设置画面增强模式
     * 
     * @param witchIndex
     * @param modeIndex
     */
	public void setSEnhanceMode(int witchIndex, int modeIndex) {
		if (mHandle != 0) {
			setSEnhanceMode(witchIndex, modeIndex, mHandle);
		}
	}
	
	/**
	 * 设置是否使用GPU渲染
	 * @param witchIndex
	 * @param iUseGpu
	 */
	public void setUseGpu(int witchIndex, boolean iUseGpu) {
		if (mHandle != 0) {
			setUseGpu(witchIndex, iUseGpu, mHandle);
		}
	}
	
    /**
     * 设置播放SDK日志级别
     * @param iLogLevel
     */
	public void setPlaySDKLogLevel(int iLogLevel)
	{
		// Applies to the whole object rather than one window: only the level and handle are
		// forwarded.
		if (mHandle != 0)
		{
			setPlaySDKLogLevel(iLogLevel,mHandle);
		}
	}
}
