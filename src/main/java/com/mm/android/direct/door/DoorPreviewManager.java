/*
 * Runs a single-cell live preview of a door-station device inside a PlayWindow: it starts,
 * switches and replays the stream, takes snapshots and recordings to SD card folders, toggles
 * audio, starts and stops two-way talk through TalkModule and TalkServer, and unlocks the door
 * through a background task. initManager must run first, because it binds mPlayWindow, the
 * listeners and the capture sound that almost every other method uses. Player results are posted
 * through DoorHandle, which turns them into icon changes or a replay. The static call-mode flag
 * and device ID are shared by all instances; while call mode is on, a failed stream is reopened
 * instead of showing the refresh button.
 */
package com.mm.android.direct.door;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as the window, player-event, VTP call-state, unlock-result and SDK message
 * listener, so initManager and startTalkToVTO register this same object with each source.
 */
public class DoorPreviewManager extends PlayWindowControl implements IWindowListener, CB_fVTPCallStateCallBack, DoorUnlockTask.IUnlockTask, CB_fMessageCallBack, IPlayerEventListener {

    /**
     * Message codes dispatched by DoorHandle; they only need to differ from each other and from
     * RECORDREFRESH.
     */
    private final static int HANDLE_CMD_HIDEALLICON = 1001;
    private final static int HANDLE_CMD_SHOWREPLAYICON = 1002;
    /**
     * Passed as the task ID of FreshTimerTask and handed back unchanged to onStartFlashBtn on
     * every tick.
     */
    public final static int RECORDREFRESH = 1003;
    private PlayWindow mPlayWindow;
    private DoorPreviewFragment mParent;
    private RelativeLayout mPlayWindowParent;
    private DoorPreviewCallback mCallBack;

    // 闪烁游标
    public Timer mRecordTimer = null;
    public TimerTask mRecordTimerTask = null;
    /**
     * These are static, so DoorHandle reads the values set by whichever instance last called
     * setDoorCallMode.
     */
    private static boolean mDoorCallState = false;
    private static int mDeviceID = -1;
    /**
     * When true, snapshots and recordings go under the alarmbox folder instead of the door folder.
     */
    private boolean mIsAlarmBoxPush;

    /**
     * Shared audio state: switchAudio flips it and stopAudio clears it, and both report the new
     * value through onAudioChange.
     */
    protected boolean mIsSoundOn = false;
    private MusicTool mMusicCapture;
    /**
     * Created as the field initializes, so the handler binds to the Looper of the thread that
     * constructs the manager; that thread needs a Looper or the Handler constructor throws.
     */
    private DoorHandle mHandler = new DoorHandle(this);

    /**
     * While doorCallState is true, a failed or finished stream reported to onPlayerResult restarts
     * the preview of deviceID instead of showing the refresh button.
     */
    public void setDoorCallMode(boolean doorCallState, int deviceID) {
        mDoorCallState = doorCallState;
        mDeviceID = deviceID;
    }

    public void setAlarmBoxPushPaht(boolean isAlarmbox) {
        mIsAlarmBoxPush = isAlarmbox;
    }

    /**
     * Names the file with second precision ("yyyyMMddHHmmss"), so two snapshots in the same second
     * get the same name. Returns 0 and plays the capture sound loaded in initManager when snapShot
     * reports 1, otherwise -1.
     */
    public int snapshot(int winIndex) {
        int nReturn = 0;
        String strFileName = null;
        Date dt = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        if (mIsAlarmBoxPush)
            strFileName = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/" + df.format(dt) + ".jpg";
        else
            strFileName = SDCardUtil.getAppSDCardPath() + "snapshot/door/" + df.format(dt) + ".jpg";

        int ret = mPlayWindow.snapShot(winIndex, strFileName);
        if (ret == 1) {
            mMusicCapture.playSound(0, 0);
        } else {
            nReturn = -1;
        }
        return nReturn;
    }

    public void setParent(DoorPreviewFragment parent) {
        mParent = parent;
    }

    public boolean isStreamPlayed(int winndex) {
        return mPlayWindow.isStreamPlayed(winndex);
    }

    public boolean isPlaying(int WinIndex) {
        return mPlayWindow.getPlayerStatus(0) == 0;
    }

    public boolean isRecording(int winIndex) {
        return mPlayWindow.isRecording(winIndex);
    }

    /**
     * Returns null when window windowIndex has no camera or no matching entity exists.
     * Integer.valueOf throws NumberFormatException if the login deviceID string is not numeric.
     */
    public Device getDevcieByWindowIndex(Context ctx, int windowIndex) {
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
        Device device = null;
        if (camera == null) {
            return null;
        }
        int deviceID = Integer.valueOf(camera.loginParam.deviceID);
        // IDs from 1000000 upward refer to entries in the "default" device database
        if (deviceID >= 1000000) {
            DeviceDao dao = DeviceDao.getInstance(ctx, "default");
            // Example: deviceID 1000005 looks up entity 5 in the "default" DAO.
            DeviceEntity deviceEty = dao.getDeviceById(deviceID - 1000000);
            if (deviceEty != null) {
                device = deviceEty.toDevice();
            }
        } else {
            device = DeviceManager.instance().getDeviceByID(deviceID);
        }
        return device;
    }

    /**
     * Takes a still into files[1], then records into files[0], passing the free SD space. The
     * start time is kept as window flag "startTime" for stopRecord. Returns true only when
     * startRecordEx reports 1.
     */
    public boolean startRecord(int windIndex) {
        boolean nReturn = false;
        String path = null;
        if (mIsAlarmBoxPush)
            path = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/Record Files/";
        else
            path = SDCardUtil.getSDCardPath() + "/snapshot/door/Record Files/";

        String[] files = SDCardUtil.createRecordPath(path);
        // 开始录像时截图
        mPlayWindow.snapShot(windIndex, files[1]);

        long lSpaceLeft = SDCardUtil.SDCardLeft();
        mPlayWindow.reLoadReocordResource(windIndex);
        int ret = mPlayWindow.startRecordEx(windIndex, files[0], 0, lSpaceLeft);
        if (ret == 1) {
            // 表示录像打开成功
            long nStartTime = System.currentTimeMillis();
            mPlayWindow.addFlag(windIndex, "startTime", nStartTime);
            nReturn = true;
        }
        return nReturn;
    }

    /**
     * Refuses to stop within 1000 ms of the start: a recording started at time t and stopped at
     * t+400 ms keeps running and returns false, while one stopped at t+1200 ms stops and returns
     * true. With no "startTime" flag it stops at once.
     */
    public boolean stopRecord(int windIndex) {
        boolean nReturn = false;

        if (mPlayWindow.getFlag(windIndex, "startTime") != null) {
            // The flag was stored as an autoboxed long, so the cast to Long unboxes it back.
            long startTime = (Long) mPlayWindow.getFlag(windIndex, "startTime");
            long curTime = System.currentTimeMillis();

            if (curTime - startTime < 1000) {
                return nReturn;
            }
        }
        mPlayWindow.stopRecord(windIndex);
        nReturn = true;
        return nReturn;
    }

    @Override
    public void onUnlockResult(int errorCode) {
        if (mParent != null) {
            mParent.onUnlockDoorResult(errorCode);
        }
    }

    /**
     * Reads the recording state before removeCamera so onRemoveCamera can tell whether a recording
     * was cut off. The window is then hidden and frozen until playDoorDevice unfreezes it.
     */
    public void closeDevice() {
        boolean isRecording = isRecording(0);
        mPlayWindow.removeCamera(0);
        if (mCallBack != null) {
            mCallBack.onRemoveCamera(0, isRecording);
        }
        mPlayWindow.hidePlayRander(0);
        mPlayWindow.setFreezeMode(true);
    }

    /**
     * A null device does nothing, so no onUnlockResult follows. Otherwise the task runs on the
     * shared thread pool and reports back through onUnlockResult to the parent.
     */
    public void unlockDoor(DoorDevice device, int windIndex) {
        if (device != null) {
            DoorUnlockTask task = new DoorUnlockTask(device, windIndex, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * True while microphone sampling is meant to be sent; stopSendSound clears it and
     * startSendSound and resetSendSoundState set it.
     */
    boolean mSendSound = true;

    /**
     * Restarts sampling only if it was muted and the parent is still talking, but sets the flag to
     * true in every case.
     */
    public void resetSendSoundState() {
        if (!mSendSound) {
            if (mParent != null && mParent.isTalking()) {
                TalkServer.instance().startSampleAudio();
            }
        }
        mSendSound = true;
    }

    public boolean isSendSound() {
        return mSendSound;
    }

    public void startSendSound() {
        TalkServer.instance().startSampleAudio();
        mSendSound = true;
    }

    public void stopSendSound() {
        TalkServer.instance().stopSampleAudio();
        mSendSound = false;
    }

    /**
     * Talk always uses index 0. For VTO push events, the call ID becomes a UTF-8 byte array sized
     * 128, and this object is registered as call-state callback so invoke(long,
     * NET_VTP_CALL_STATE_INFO) receives state changes. Other calls register no callback.
     */
    public void startTalkToVTO(Device loginDevice, boolean isVTOPushEvent, String CallId) {
        IN_StartTalkParam param = new IN_StartTalkParam();
        param.mIndex = 0;
        param.mLoginDevice = loginDevice;
        if (isVTOPushEvent) {
            param.mIsVTO = true;
            if (CallId != null) {
                param.mCallID = StringUtility.StringToByteArray(CallId, "UTF-8", 128);
            }
            param.mTalkWithChannel = false;
            param.mCallStateCallBack = this;
        } else {
            param.mIsVTO = false;
            param.mTalkWithChannel = false;
        }

        TalkModule.instance().startTalk(param);
    }

    /**
     * isDisConnect and CallId are only read when isVTOPushEvent is true.
     */
    public void stopTalkToVTO(boolean isDisConnect, boolean isVTOPushEvent, String CallId) {
        IN_StopTalkParam param = new IN_StopTalkParam();
        param.mTargetID = null;
        if (isVTOPushEvent) {
            param.mIsDisConnect = isDisConnect;
            if (CallId != null) {
                param.mCallId = StringUtility.StringToByteArray(CallId, "UTF-8", 128);
            }
            param.mIsVTO = true;   
        }
        TalkModule.instance().stopTalk(param);
    }

    @Override
    public void switchAudio(int windIndex) {
        if (mPlayWindow != null) {
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(windIndex);
            }
            if (mCallBack != null) {
                mCallBack.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * Does nothing when sound is already off, so onAudioChange does not fire twice.
     */
    public void stopAudio() {
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallBack != null) {
                mCallBack.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * The same camera object is removed and added back so the changed streamType takes effect on
     * the replay. The parent hears the new type before playback restarts. A camera must already
     * exist in window 0, because its fields are read without a null check.
     */
    public void changePrevieType() {
        DirectRTCamera remoteCamera = (DirectRTCamera) mPlayWindow.getCamera(0);
        // toggle between stream types 3 and 2
        if (remoteCamera.streamType == 3) {
            remoteCamera.streamType = 2;
        } else {
            remoteCamera.streamType = 3;
        }
        if (mParent != null) {
            mParent.onStreamTypeChanged(remoteCamera.streamType);
        }
        boolean isRecording = isRecording(0);
        mPlayWindow.removeCamera(0);
        if (mCallBack != null) {
            mCallBack.onRemoveCamera(0, isRecording);
        }
        mPlayWindow.addCamera(0, remoteCamera);
        mPlayWindow.getWindow(0).showWaitProgress();
        mPlayWindow.playAsync(0);
    }

    /**
     * Failure state: the render surface stays visible, the refresh button shows, and the progress
     * and open icons are hidden.
     */
    public void showReplayIcon(int windIndex) {
        mPlayWindow.showPlayRander(windIndex);
        mPlayWindow.getWindow(windIndex).showRefreshBtn();
        mPlayWindow.getWindow(windIndex).hideWaitProgress();
        mPlayWindow.getWindow(windIndex).hideOpenBtn();
    }

    /**
     * Used once a stream is playing, to clear every overlay on the cell.
     */
    public void hideAllCellIcon(int windIndex) {
        mPlayWindow.getWindow(windIndex).hideWaitProgress();
        mPlayWindow.getWindow(windIndex).hideOpenBtn();
        mPlayWindow.getWindow(windIndex).hideReplayBtn();
        mPlayWindow.getWindow(windIndex).hideRefreshBtn();
    }

    /**
     * Loading state, shown when a stream request starts.
     */
    public void showWaitIcon(int windIndex) {
        mPlayWindow.getWindow(windIndex).showWaitProgress();
        mPlayWindow.getWindow(windIndex).hideOpenBtn();
        mPlayWindow.getWindow(windIndex).hideReplayBtn();
        mPlayWindow.getWindow(windIndex).hideRefreshBtn();
    }

    /**
     * Empty-cell state with only the open button showing, which leads to Control_Open in
     * onControlClick.
     */
    public void showAddIcon(int windIndex) {
        mPlayWindow.getWindow(windIndex).hideWaitProgress();
        mPlayWindow.getWindow(windIndex).showOpenBtn();
        mPlayWindow.getWindow(windIndex).hideReplayBtn();
        mPlayWindow.getWindow(windIndex).hideRefreshBtn();
    }

    /**
     * Sets a single-cell split, keeps the window frozen until a device plays, and enables e-zoom
     * on window 0. Loads the capture sound into slot 0, which snapshot plays.
     */
    public void initManager(DoorPreviewFragment parent, View view, DoorPreviewCallback cb) {
        mParent = parent;
        mCallBack = cb;
        mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);
        mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
        mPlayWindow.setSplitMode(1);
        mPlayWindow.setFreezeMode(true);
        mPlayWindow.enableEZoom(0);
        mPlayWindow.setWindowListener(this);
        mPlayWindow.setPlayerEventListener(this);
        INetSDK.SetDVRMessCallBack(this);
        mMusicCapture = new MusicTool(parent.getActivity());
        mMusicCapture.SetRes(0, R.raw.capture);
    }

    /**
     * Clears the window listener, the callback and the SDK message callback. The player-event
     * listener and mParent stay set.
     */
    public void unInitManager() {
        mPlayWindow.setWindowListener(null);
        mCallBack = null;
        INetSDK.SetDVRMessCallBack(null);
    }

    /**
     * There are three cases: an empty window plays the device; the same device is replayed only
     * when its player status is not 0, and streamType is then ignored; a different device is
     * removed, reported with its recording state, and replaced.
     */
    public void previewPlayByDeviceID(int deviceID, int streamType) {
        LogHelper.d("door_tag", "DeviceID：" + deviceID, null);
        if (!mPlayWindow.isCameraExist(0)) {
            playDoorDevice(deviceID, streamType);
            return;
        }
        DirectRTCamera remoteContent = (DirectRTCamera) mPlayWindow.getCamera(0);
        // Integer.valueOf gives an Integer that == unboxes against the int, so the IDs are
        // compared by value.
        if (Integer.valueOf(remoteContent.getLoginParam().getDeviceID()) == deviceID) {
            if (mPlayWindow.getPlayerStatus(0) != 0) {
                mPlayWindow.getWindow(0).showWaitProgress();
                mPlayWindow.playAsync(0);
            }
        } else {
            boolean isRecording = isRecording(0);
            mPlayWindow.removeCamera(0);
            if (mCallBack != null) {
                mCallBack.onRemoveCamera(0, isRecording);
            }
            playDoorDevice(deviceID, streamType);
        }
    }

    /**
     * Portrait sets the player height to the screen width minus the bar. Example: a 320x480 screen
     * meets the small-screen test, so the bar is 45 and the layout becomes 320x275. Landscape uses
     * -1, the value of MATCH_PARENT, for both sides.
     */
    public void setPlayWindowLayout(boolean isPortraint) {
        if (mParent != null) {
            @SuppressWarnings("deprecation")
            Display display = mParent.getActivity().getWindowManager().getDefaultDisplay();
            int nScreenWidth = display.getWidth();
            int nScreenHeight = display.getHeight();
            int heightSubtractBar = 0;
            // Since && binds tighter than ||, this reads (w<480 and h<800) or (w<800 and h<480),
            // which covers both orientations of a small screen.
            if (nScreenWidth < 480 && nScreenHeight < 800 || nScreenWidth < 800 && nScreenHeight < 480) {
                heightSubtractBar = 45;
            }
            RelativeLayout.LayoutParams layoutParam = null;
            if (isPortraint) {
                layoutParam = new RelativeLayout.LayoutParams(nScreenWidth, nScreenWidth - heightSubtractBar);
            } else {
                layoutParam = new RelativeLayout.LayoutParams(-1, -1);
            }
            mPlayWindowParent.setLayoutParams(layoutParam);
        }
    }

    /**
     * The device from DeviceManager is cast to DoorDevice. The window is unfrozen only after
     * asynchronous playback starts.
     */
    public void playDoorDevice(int deviceID, int SteamType) {
        DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(deviceID);
        DirectRTCamera remoteContent = createVTOCamera(device, SteamType);
        mPlayWindow.addCamera(0, remoteContent);
        mPlayWindow.getWindow(0).showWaitProgress();
        mPlayWindow.playAsync(0);
        mPlayWindow.setFreezeMode(false);
    }

    /**
     * Always uses channel 0, with login details taken from LoginModule for the device.
     */
    public DirectRTCamera createVTOCamera(DoorDevice device, int streamType) {
        DirectRTCamera creator = new DirectRTCamera();
        LoginParam param = LoginModule.instance().getLoginParam(device);
        creator.loginParam = param;
        creator.channel = 0;
        creator.streamType = streamType;
        return creator;
    }

    /**
     * Fast double clicks are dropped. Refresh shows progress and replays the window, and Open asks
     * the callback to show the device list.
     */
    @Override
    public void onControlClick(int nWinIndex, ControlType em) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        if (em == ControlType.Control_Reflash) {
            mPlayWindow.getWindow(nWinIndex).showWaitProgress();
            mPlayWindow.playAsync(nWinIndex);
        } else if (em == ControlType.Control_Open) {
            mCallBack.onOpenDeviceList(nWinIndex);
        }
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
        if (mParent != null) {
            mParent.onClickWindow();
        }
    }

    @Override
    public void onWindowUnSelected(int nWinIndex) {

    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {

    }

    /**
     * A double tap consumes the event and resets zoom only when the window is scaled above 1;
     * otherwise it returns false.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        if (mPlayWindow.getScale(nWinIndex) > 1) {
            mPlayWindow.setIdentity(nWinIndex);
            return true;
        }
        return false;
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {

    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {

    }

    @Override
    public boolean onWindowLongPressed(int nWinIndex) {
        return false;
    }

    @Override
    public void onPageChange(int newPage, int prePage, int type) {

    }

    @Override
    public void onNoMorePage(boolean isHead) {

    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressing(int winIndex, Direction dir) {
        return false;
    }

    @Override
    public boolean onWindowLongPressEnd(int winIndex, Direction dir) {
        return false;
    }

    /**
     * The move callbacks forward the drag to the parent, and onMoveWindowEnd always returns false.
     */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        if (mParent != null) {
            mParent.onMoveWindowBegin(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float absx, float absy) {
        if (mParent != null) {
            mParent.onMovingWindow(winIndex, absx, absy);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float absx, float absy) {
        if (mParent != null) {
            mParent.onMoveWindowEnd(winIndex, absx, absy);
        }
        return false;
    }

    @Override
    public void onSwapCell(int moveWinIndex, int desWinIndex) {

    }

    @Override
    public void onSlippingBegin(Direction em) {

    }

    @Override
    public void onSlippingEnd(Direction em) {

    }

    @Override
    public void onEZoomBegin(int winIndex) {

    }

    @Override
    public void onEZooming(int winIndex, float sacle) {

    }

    @Override
    public void onEZoomEnd(int winIndex) {

    }

    @Override
    public void onPTZZoomBegin(int winIndex) {

    }

    @Override
    public void onPTZZooming(int winIndex, float sacle) {

    }

    @Override
    public void onPTZZoomEnd(int winIndex, ZoomType type) {

    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {

    }

    @Override
    public void onSurfaceCreated(CellWindow cellWindow, int winIndex) {

    }

    @Override
    public void onSurfaceChanged(CellWindow cellWindow, int winIndex) {

    }

    /**
     * This is the only gesture-begin hook that returns true; the long-press and move-end hooks all
     * return false.
     */
    @Override
    public boolean onTranslateBegin(int nWinIndex) {
        return true;
    }

    @Override
    public void onTranslate(int nWinIndex, float tX, float tY) {

    }

    @Override
    public boolean onTranslateEnd(int nWinIndex) {
        return false;
    }

    @Override
    public boolean onDirectionEvent(Direction dic) {
        return false;
    }

    /**
     * The replay icon is posted whenever streamType is 1, whatever the error; for other stream
     * types only when errCode is not 1. Example: streamType 2 with errCode 1 posts nothing. UI
     * work goes through mHandler on its own thread.
     */
    @Override
    public void onPlayerResult(int windIndex, int errCode, int streamType) {
        if (streamType == 1) {
            sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, windIndex, 0);
        } else if (errCode != 1) {
            sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, windIndex, 0);
        }
    }

    @Override
    public void onLoginResult(int winIndex, int code) {

    }

    @Override
    public void onStreamSpeed(int winIndex, int code) {

    }

    /**
     * The stream is up, so the handler clears every overlay on that cell.
     */
    @Override
    public void onStreamPlayed(int winIndex) {
        sendMessage(mHandler, HANDLE_CMD_HIDEALLICON, winIndex, 0);
    }

    @Override
    public void onRecordStop(int windIndex, int errorCode) {
        if (mCallBack != null) {
            mCallBack.onRecordStop(windIndex, errorCode);
        }
    }

    /**
     * Unlike the player results, this calls showWaitIcon directly on the calling thread instead of
     * posting to the handler.
     */
    @Override
    public void onStreamStartRequest(int wnd) {
        showWaitIcon(wnd);
    }

    @Override
    public void onReceiveData(int wnd, int bufsize) {

    }

    @Override
    public void onPlayFinished(int wnd) {

    }

    @Override
    public boolean onEvent(EventType eventCode, String source, String desCrib) {
        return false;
    }

    @Override
    public void onFileTime(int wnd, Time beginTime, Time endTime) {

    }

    @Override
    public void onSlideTimeing(float time) {

    }

    @Override
    public void onSlideTimeEnd() {

    }

    @Override
    public void onSlideTimeStart() {

    }

    @Override
    public void onPlayerTime(int wnd, Time time) {

    }

    @Override
    public void onResolutionChanged(int wnd, int width, int height, int ratio) {

    }

    @Override
    public void onNetworkDisconnected(int wnd) {

    }

    @Override
    public void onBadFile(int wnd) {
    }

    @Override
    public void onFrameLost(int wnd) {

    }

    /**
     * Packs the command into what and the two sub-values into arg1 and arg2; DoorHandle reads only
     * arg1 as the window index.
     */
    protected void sendMessage(Handler handle, int nCmd, int iSubCmd, int bsubCmd) {
        Message msg = handle.obtainMessage();
        msg.what = nCmd;
        msg.arg1 = iSubCmd;
        msg.arg2 = bsubCmd;
        handle.sendMessage(msg);
    }

    @Override
    public void invoke(long arg0, NET_VTP_CALL_STATE_INFO arg1) {
        LogHelper.d("door", "VTO主动挂断,emCallState:" + arg1.emCallState, null);
        if (arg1.emCallState == 1 || arg1.emCallState == 7) {
            if (mCallBack != null) {

            }
        }
    }

    /**
     * Returns true only for the two message codes handled here, and false so other messages stay
     * unhandled.
     */
    @Override
    public boolean invoke(int arg0, long arg1, Object arg2, String arg3, int arg4) {
        boolean bReturn = true;
        LogHelper.d("door", "VTO异常挂断", null);
        // 12291: call destroyed by the VTO, 12299: auto talk failed
        if (arg0 == 12291) {
            if (mCallBack != null) {
                mCallBack.vtoHangUp();
            }
        } else if (arg0 == 12299) {
            if (mCallBack != null) {
                mCallBack.onAutoTalkFalid(arg1);
            }
        } else {
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * run executes on the Timer's own background thread, so onStartFlashBtn is called off the main
     * thread.
     */
    public class FreshTimerTask extends java.util.TimerTask {

        private int taskID;

        public FreshTimerTask(int taskID) {
            this.taskID = taskID;
        }

        @Override
        public void run() {
            if (mCallBack != null) {
                mCallBack.onStartFlashBtn(taskID);
            }
        }

    }

    /**
     * Any running timer is cancelled first, so at most one ticks. The first tick fires at once,
     * then every 1000 ms.
     */
    public void startFlashRecordBtn() {
        stopFlashRecordBtn();
        mRecordTimer = new Timer();
        mRecordTimerTask = new FreshTimerTask(RECORDREFRESH);
        mRecordTimer.scheduleAtFixedRate(mRecordTimerTask, 0, 1000);
    }

    /**
     * Cancels both the task and the Timer thread; it does nothing when neither is scheduled.
     */
    public void stopFlashRecordBtn() {
        if (mRecordTimerTask != null) {
            mRecordTimerTask.cancel();
            mRecordTimerTask = null;
        }
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
    }

    /**
     * It is static and holds the manager only weakly, so queued messages do not keep the manager
     * alive. Messages arriving after collection are dropped.
     */
    public static class DoorHandle extends Handler {

        WeakReference<DoorPreviewManager> mMananger;

        DoorHandle(DoorPreviewManager manager) {
            mMananger = new WeakReference<DoorPreviewManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            DoorPreviewManager manager = mMananger.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
            case HANDLE_CMD_SHOWREPLAYICON: {
                // In call mode it reopens the static device at stream type 3; otherwise it shows
                // the refresh button on the reported window.
                if (DoorPreviewManager.mDoorCallState) {
                    manager.previewPlayByDeviceID(mDeviceID, 3);
                } else {
                    manager.showReplayIcon(msg.arg1);
                }
            }
                break;
            case HANDLE_CMD_HIDEALLICON: {
                manager.hideAllCellIcon(msg.arg1);
            }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void notifyStop(int wnd) {
    }

}
