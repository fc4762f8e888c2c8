/*
 * Manages a grid of live-preview play windows on top of PlayWindowControl. Channel IDs are
 * resolved into DirectRTCamera objects, placed into window slots and started asynchronously, and
 * window events are forwarded to a PreviewCallback supplied by the UI. Instant playback attaches a
 * DirectPBCamera as the window's brother camera, covering the last N seconds, then calls
 * switchPlayer and playAsync; stopPlaybackAndStartPreView clears that state, and onPlayFinished
 * runs it on the handler thread. PTZ, unlock and permission calls obtain a LoginHandle for the
 * device and release nonzero handles through LoginManager afterwards. SDK messages arrive through
 * invoke, which is registered in the constructor and unregistered in unInit, and are turned into
 * callback events.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.dao.DeviceDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.db.entity.DeviceEntity;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 功能说明 ：播放窗口管理页(数据与UI分层)
 */
public class LivePreviewManager extends PlayWindowControl implements CB_fMessageCallBack {
    private static final String TAG = "LivePreviewManager";
    /**
     * Receiver for every forwarded event; each use checks it for null, because unInit clears it
     * and events can still arrive after that.
     */
    private PreviewCallback mCallback;
    /**
     * Set through setHandler; onPlayFinished posts to it without a null check, so it must be set
     * before any window can finish playing.
     */
    private Handler mhandler;
    /**
     * When true, saveAllPlayer returns without saving and a Control_Open click does not open the
     * device list.
     */
    private boolean mIsPushEvent = false;
    /**
     * Keeps the device list from being opened twice: onControlClick sets it to true before
     * notifying the UI, and the UI resets it through setShowDevList.
     */
    private boolean mIsShowDeviceList = false;

    /**
     * True while instant playback is active; onRealTimeClick chooses between starting and stopping
     * playback from it, and stopPlaybackAndStartPreView resets it.
     */
    private boolean mIsPlayback = false;
    /**
     * 16 density-independent units converted to pixels, e.g. 32 at density 2.0; it is evaluated
     * once when the class loads, so Configure.screenDensity must already be set by then.
     */
    public static final int TEXTHEIGHT = (int) (16*Configure.screenDensity);
    /**
     * Offset added to window indexes of brother (playback) windows; getRealIndex subtracts it, and
     * onRealTimeClick passes the same value as a literal when adding the brother camera.
     */
    public static final int BASE_BROTHER_INDEX = 10000;

    /**
     * Possible return values of hasPTZPermission.
     */
    public final static int PTZ_PERMISSION_HAS   = 3;     //有PTZ权限
    public final static int PTZ_PERMISSION_NO    = 4;     //无PTZ权限
    public final static int PTZ_PERMISSION_ERROR = 5;     //查询PTZ权限出错
    
    /**
     * Toolbar button positions passed to startToolbarBtnFlash and stopToolbarBtnFlash.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_TALK_INDEX = 1;
    public static final int TOOLBAR_RECORD_INDEX = 2;

    /**
     * Runs the long-press PTZ tasks off the caller's thread; it is sized at three threads per CPU
     * count and shut down in unInit.
     */
    private ExecutorService mExecutorService = null;

    /**
     * Registers this instance with INetSDK so device messages reach invoke; unInit removes the
     * registration again by passing null.
     */
    public LivePreviewManager(Context c) {
        super(c);
        mContext = c;
        mExecutorService = Executors.newFixedThreadPool(AppDefine.CPU_NUMS * 3);
        // 注册异常管理回调
        INetSDK.SetDVRMessCallBack(this);
    }
    
    public void setHandler(Handler handler) {
        mhandler = handler;
    }

    /**
     * The callback is cleared first so that events raised while the base class tears down are
     * dropped. After shutdown no new PTZ tasks are accepted, but tasks already queued still run.
     */
    @Override
    public void unInit() {
        mCallback = null;
        super.unInit();
        mExecutorService.shutdown();
        INetSDK.SetDVRMessCallBack(null);
    }

    /**
     * The callback is passed to the base class and also kept here for the forwarding methods.
     */
    public void setCallBack(PreviewCallback callback) {
        super.setCallBack(callback);
        mCallback = callback;
    }

    public void setShowDevList(boolean isShow) {
        mIsShowDeviceList = isShow;
    }

    /**
     * Set back to -1 whenever instant playback starts or stops; only setPlaybackIndex stores any
     * other value.
     */
    private int mPlaybackIndex = -1;

    public boolean isPlayback() {
        return mIsPlayback;
    }

    public void setIsPlayback(boolean flag) {
        mIsPlayback = flag;
    }

    public int getPlaybackIndex() {
        return mPlaybackIndex;
    }

    public void setPlaybackIndex(int index) {
        mPlaybackIndex = index;
    }

    /**
     * Used for the DAO and memory-channel lookups; the constructor assigns it right after
     * super(c).
     */
    private Context mContext;

    /**
     * Loads one channel into window winIndex and starts it asynchronously. Returns false when the
     * channel can't be resolved, leaving the window untouched. Example: channelID 1000012 is read
     * as entity 12 from the "default" ChannelDao, while channelID 12 is read from ChannelManager.
     */
    public boolean playChannel(int winIndex, int channelID) {
        boolean flag = false;
        Channel channel = null;
        if (channelID >= 1000000) {
            ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
            ChannelEntity channelEntity = channelDao.getChannelEntityById(channelID - 1000000);
            if (channelEntity == null)
                return flag;
            channel = channelEntity.toChannel();
        } else {
            channel = ChannelManager.instance().getChannelByID(channelID);
        }

        if (channel != null) {
            DirectRTCamera directCamera = transferDirCamera(channel);
            mPlayWindow.addCamera(winIndex, directCamera);
            // Each window gets a fresh PreviewWinCell under the "winCell" flag; getPreviewWinCell
            // and isTalking read it back.
            PreviewWinCell winCell = new PreviewWinCell();
            mPlayWindow.addFlag(winIndex, "winCell", winCell);
            mPlayWindow.playAsync(winIndex);
            if (mCallback != null) {
                mCallback.onOpenEvent();
            }
            flag = true;
        }

        return flag;
    }

    /**
     * Replaces the current page with the given channels in list order, so window i gets the i-th
     * ID. An ID that resolves to nothing leaves its slot empty and does not shift the following
     * channels.
     */
    public void playChannels(List<Integer> channelIDs) {
        // Leaves instant playback without restarting any window, because the whole page is stopped
        // and reloaded right after.
        stopPlaybackAndStartPreView(mPlaybackIndex, false);
        mPlayWindow.stopCurPageAsync();
        mPlayWindow.clearCameras(channelIDs.size());
        for (int i = 0; i < channelIDs.size(); i++) {
            Channel channel = null;
            if (channelIDs.get(i) >= 1000000) {
                ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
                ChannelEntity channelEntity = channelDao.getChannelEntityById(channelIDs.get(i) - 1000000);
                if (channelEntity == null)
                    continue;
                channel = channelEntity.toChannel();
            } else {
                channel = ChannelManager.instance().getChannelByID(channelIDs.get(i));
                if (channel == null)
                    continue;
            }
            // The camera is built even if its device can't be found; see transferDirCamera.
            DirectRTCamera directCamera = transferDirCamera(channel);
            mPlayWindow.addCamera(i, directCamera);
            PreviewWinCell winCell = new PreviewWinCell();
            mPlayWindow.addFlag(i, "winCell", winCell);
        }

        // A single page-wide start runs after all cameras are added, instead of one start per
        // window as in playChannel.
        mPlayWindow.playCurPageAsync();
        if (mCallback != null) {
            mCallback.onOpenEvent();
        }
    }

    /**
     * Sends an access-open control for the given door channel and target ID to the device. Returns
     * 0 on success, the login error code when no login handle could be obtained, or
     * INetSDK.GetLastError() when the control call fails.
     */
    public int unLock(Device device, String targetID, int channelNum) {
        int error = 0;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        // A zero handle means login failed, so the handle's error code is returned and no control
        // is sent.
        if (loginHandle.handle == 0L) {
            error = loginHandle.errorCode;
        } else {
            LogHelper.d("door", "开锁,targetID： " + targetID + ",channelNum:" + channelNum, null);
            NET_CTRL_ACCESS_OPEN accessOpen = new NET_CTRL_ACCESS_OPEN();
            accessOpen.nChannelID = channelNum;
            accessOpen.szTargetID = targetID;

            boolean suc = INetSDK.ControlDevice(loginHandle.handle, 254, accessOpen, 5000);
            LoginManager.instance().release("" + device.getId());
            if (suc) {
                LogHelper.d("door", "开锁成功", null);
            } else {
                LogHelper.d("door", "开锁失败", null);
                error = INetSDK.GetLastError();
            }
        }

        return error;
    }

    /**
     * Returns null for windows that never received a cell from playChannel or playChannels.
     */
    public PreviewWinCell getPreviewWinCell(int winIndex) {
        return (PreviewWinCell) mPlayWindow.getFlag(winIndex, "winCell");
    }

    /**
     * Maps the player status to the centre icon: 0 gives playing, 1 gives normal, 3 gives progress
     * and 4 gives refresh. Any other value, including 2, falls back to normal.
     */
    public void setCenterIcon(int winIndex) {
        int state = mPlayWindow.getPlayerStatus(winIndex);
        switch (state) {
            case 0:
                setIconMode(WIN_STATES.PLAYING, winIndex, null);
                break;

            case 1:
                setIconMode(WIN_STATES.NORMAL, winIndex, null);
                break;

            case 3:
                setIconMode(WIN_STATES.PROGRESS, winIndex, null);
                break;

            case 4:
                setIconMode(WIN_STATES.REFRESH, winIndex, null);
                break;
            default:
                // 正常模式显示加号
                setIconMode(WIN_STATES.NORMAL, winIndex, null);
                break;
        }
    }
    
    /**
     * Puts the window in its normal icon state and stops the record, talk and zoom toolbar
     * flashes.
     */
    public void showOpenWindow(int curIndex) {
        setIconMode(WIN_STATES.NORMAL, curIndex, null);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    /**
     * Makes each toolbar flash match the window's live state: recording from the play window,
     * talking from the PreviewWinCell, and electronic zoom when the scale is above 1.
     */
    public void showPlayingWindow(int curIndex) {
        setIconMode(WIN_STATES.PLAYING, curIndex, null);
        if (mPlayWindow.isRecording(curIndex)) {
            mPlayWindow.startToolbarBtnFlash(curIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isTalking(curIndex)) {
            mPlayWindow.startToolbarBtnFlash(curIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isEPTZing(curIndex)) {
            mPlayWindow.startToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }

    /**
     * Progress icon with all three toolbar flashes stopped.
     */
    public void showWaitingWindow(int curIndex) {
        setIconMode(WIN_STATES.PROGRESS, curIndex, null);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    /**
     * Refresh icon with all three toolbar flashes stopped.
     */
    public void showRefreshingWindow(int curIndex) {
        setIconMode(WIN_STATES.REFRESH, curIndex, null);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    /***
     * 根据channel创建DirectRTCamera (路数，设备id ，和登录参数)
     */
    private DirectRTCamera transferDirCamera(Channel channel) {
        // If no device is found, the camera is returned without login parameters, channel or
        // stream type set here, and callers still add it to a window.
        DirectRTCamera directCamera = new DirectRTCamera();
        Device device = null;
        // Channels in the DAO range find their device by the serial number stored on the channel
        // entity; other channels find it by channel ID.
        if (channel.getId() >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceBySN(channel.getChannelEntity().getDeviceSN());
            if (deviceEntity != null) {
                device = deviceEntity.toDevice();
            }
        } else {
            device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
        }

        if (device != null) {
            LogHelper.d(TAG, "设备ID：" + device.getId(), null);
            LoginParam loginParam = LoginModule.instance().getLoginParam(device);
            directCamera.loginParam = loginParam;
            // A negative channel number n becomes a start channel. With previewNo 4 it uses stream
            // type 7 and (-n-1)*4; otherwise it uses stream type 10 and (-n-1)*16. Example: n = -2
            // gives channel 4 with previewNo 4, or 16 otherwise.
            if (channel.getNum() < 0) {
                if (channel.getPreviewNo() == 4) {
                    directCamera.streamType = 7;
                    directCamera.channel = (-channel.getNum() - 1) * 4;
                } else {
                    directCamera.streamType = 10;
                    directCamera.channel = (-channel.getNum() - 1) * 16;
                }
            } else {
                // Non-negative numbers are used as they are, and the stream type is derived from
                // the device's preview type.
                directCamera.channel = channel.getNum();
                directCamera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
            }
        }
        return directCamera;
    }

    /**
     * 即时回放
     * 从设备回放当前时间前instant_back_play_time秒的录像
     */
    public void onRealTimeClick(int instant_back_play_time) {
        // Toggles instant playback on the selected window. If playback is active it returns to
        // preview; otherwise it starts playback only when the live stream is already playing.
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (camera != null) {
            if (isEPTZing(curIndex)) { // 停止电子放大按钮闪烁
                mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            }
            if (mIsPlayback) {
                LogHelper.d("playback", "关闭即时回放，跳转到监视", null);
                stopPlaybackAndStartPreView(curIndex, true);
            } else {
                if (mPlayWindow.isStreamPlayed(curIndex)) {
                    LogHelper.d("playback", "开始即时回放：", null);
                    mIsPlayback = true;
                    // Starting playback also clears any stored playback index.
                    mPlaybackIndex = -1;
                    if (mCallback != null)
                        mCallback.onChangeMenuState(true, curIndex);
                    Camera brotherCamera = mPlayWindow.getBrotherCamera(curIndex);
                    // curTime is in seconds, as the multiplication by 1000 for Date shows.
                    // Example: curTime 1000 with 30 seconds gives the range 970 to 1000.
                    long curTime = mPlayWindow.getCurTime(curIndex);
                    // The first playback creates a DirectPBCamera from the live camera's login and
                    // channel, with the matching playback stream type. Later playbacks reuse the
                    // existing one and only update its times and stream type.
                    if (brotherCamera == null) {
                        LogHelper.d("playback", "第一次即时回放，添加Brothercamera", null);
                        DirectPBCamera pbCamera = new DirectPBCamera();
                        pbCamera.loginParam = camera.loginParam;
                        pbCamera.channel = camera.channel;
                        pbCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());
                        pbCamera.beginTime = curTime - instant_back_play_time;
                        pbCamera.endTime = curTime;
                        Date begin = new Date((curTime - instant_back_play_time) * 1000);
                        Date end = new Date(curTime * 1000);
                        LogHelper.d("playback", "时间为：" + begin.toGMTString() + "----" + end.toGMTString(), null);
                        mPlayWindow.addBrotherCamera(curIndex, 10000, pbCamera);
                    } else {
                        LogHelper.d("playback", "即时回放，修改Brothercamera时间", null);
                        DirectPBCamera pbCamera = (DirectPBCamera) brotherCamera;
                        Time begin = new Time(mPlayWindow.getCurTime(curIndex) - instant_back_play_time);
                        Time end = new Time(mPlayWindow.getCurTime(curIndex));
                        pbCamera.beginTime = mPlayWindow.getCurTime(curIndex) - instant_back_play_time;
                        pbCamera.endTime = mPlayWindow.getCurTime(curIndex);
                        pbCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());
                        LogHelper.d("playback", "时间为：" + begin.toString() + "----" + end.toString() + "-----码流：" + pbCamera.streamType, null);
                        // The reused camera is added again under the brother index after its
                        // fields change, just as a new one would be.
                        mPlayWindow.addBrotherCamera(curIndex, 10000, pbCamera);
                    }
                    // switchPlayer and playAsync run for both branches once the brother camera is
                    // in place.
                    mPlayWindow.switchPlayer(curIndex, true);
                    mPlayWindow.playAsync(curIndex);
                }
            }
        }
    }

    /**
     * 关闭即时回放返回监视预览
     */
    public void stopPlaybackAndStartPreView(int curIndex, boolean isPlay) {
        // Does nothing unless playback is active. It clears the flags, tells the UI to restore the
        // menu and stops snapshotting. Only when isPlay is true does it call switchPlayer and
        // restart the window.
        if (mIsPlayback) {
            LogHelper.d("playback", "关闭即时回放", null);
            if (mCallback != null) {
                mCallback.onChangeMenuState(false, curIndex);
            }
            mIsPlayback = false;
            mPlaybackIndex = -1;
            stopSnapShoting();

            if (isPlay) {
                mPlayWindow.switchPlayer(curIndex, true);
                mPlayWindow.playAsync(curIndex);
            }
        }
    }
    
    /**
     * 查询是否有PTZ权限
     */
    public int hasPTZPermission() {
        // Checks the selected window's device for the "MPTZ" right of its stored user name.
        // Returns ERROR when the window has no device, HAS when the query returns true, and NO
        // otherwise.
        Device device = getDevcieByCurWindow();
        int result = PTZ_PERMISSION_ERROR ;
        if (device != null) {
            IN_QueryRights inQuery = new IN_QueryRights();
            inQuery.nUserName = device.getUserName();
            inQuery.right = new String("MPTZ");
    
            OUT_QueryRights outQuery = new OUT_QueryRights();
    
            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
            long loginId = loginHandle.handle;
            boolean flag = CommonConfigServer.instance().queryPTZRights(loginId,inQuery,outQuery);
            // The handle is released only when a nonzero one was obtained.
            if (loginHandle.handle != 0L) {
                LoginManager.instance().release(loginHandle.deviceId);
            }
    
            // The error code in the output takes priority over the query's boolean result.
            if (outQuery.nErrorCode == -7777) { // 查询出错
                result = PTZ_PERMISSION_ERROR;
            } else if (flag) {
                result = PTZ_PERMISSION_HAS;
             } else {
                result = PTZ_PERMISSION_NO;
             }
        }
        return result;
    }

    /**
     * 长按方向控制
     */
    public void onPTZControl(final int index, final int action, final byte byParam1, final byte byParam2) {
        // The command is sent twice, once with the last flag false and, 200 ms later, with it
        // true. This runs on the executor so the sleep doesn't block the caller.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Camera and stream state are checked again inside the task, because the window
                // can change between submission and execution.
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
                if (camera != null && mPlayWindow.isStreamPlayed(index)) {
                    LoginHandle loginHandle = getLoginHandleByIndex(index);
                    if (loginHandle != null) {
                        if (loginHandle.handle != 0L) {
                            INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, action, byParam1, byParam2, (byte) 0, false);
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, action, byParam1, byParam2, (byte) 0, true);
        
                            LoginManager.instance().release(loginHandle.deviceId);
                        }
                    }
                }
            }
        };
        // The Future is only logged; nothing waits for the task or cancels it.
        Future<?> submitRet = mExecutorService.submit(task);
        LogHelper.i(TAG, "executorService.submit ret:"+submitRet, null);
    }

    /**
     * 方向控制
     */
    public void onPTZControl(final int index, final int action, final byte byParam1, final byte byParam2, final boolean lock) {
        // Runs on the calling thread: it sends one SDKPTZControlEx with the caller's lock flag,
        // then releases the handle, doing nothing if the window has no live stream or no valid
        // login.
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera != null && mPlayWindow.isStreamPlayed(index)) {
            LoginHandle loginHandle = getLoginHandleByIndex(index);
            if (loginHandle != null) {
                if (loginHandle.handle != 0L) {
                    INetSDK.SDKPTZControlEx(loginHandle.handle, camera.channel, action, byParam1, byParam2, 0, lock);
                    LoginManager.instance().release(loginHandle.deviceId);
                }
            }
        }
    }

    public void saveAllPlayer(boolean checkFlag) {
        // With checkFlag true an empty grid skips the save, so closing an empty grid keeps the
        // last saved layout; with checkFlag false an empty list overwrites it.
        if ((checkFlag && mPlayWindow.isCameraMapEmpty()) || mIsPushEvent) {
            return;
        }

        // Stores the current cells-per-page count and the channel IDs of every window that holds a
        // camera as the single memory channel.
        MemoryChannel memoryChannel = new MemoryChannel();
        int curCellNum = mPlayWindow.getPageCellNumber();
        memoryChannel.setSplite(curCellNum);
        List<Integer> channelIDs = new ArrayList<Integer>();
        Map<Integer, Camera> cameraMap = mPlayWindow.getAllCameras();
        Set<Integer> cameraWinIndex = cameraMap.keySet();
        for (Integer integer : cameraWinIndex) {
            DirectBaseCamera camera = (DirectBaseCamera) cameraMap.get(integer);
            // Cameras that map to no channel are left out of the saved list.
            Channel channel = cameraToChannel(camera);
            if (channel != null) {
                channelIDs.add(channel.getId());
            }

        }
        memoryChannel.setChannelIds(channelIDs);

        // The record is inserted on the first save and updated on every later one.
        if (MemoryChannelManager.instance(mContext).getMemoryChannel() == null) {
            MemoryChannelManager.instance(mContext).addMemoryChannel(memoryChannel);
        } else {
            MemoryChannelManager.instance(mContext).upDateMemoryChannel(memoryChannel);
        }
    }

    /**
     * Saves while the windows still hold their cameras, then closes all windows and notifies the
     * UI.
     */
    public void saveAndcloseAll() {
        saveAllPlayer(true);
        super.closeAll();
        if (mCallback != null) {
            mCallback.onCloseAll();
        }
    }

    public void onMemorySwitchClick() {
        // Works as a toggle: with no camera open it restores the saved layout, first the split and
        // then the channels; with any camera open it saves and closes everything.
        if (mPlayWindow.getAllCameras().size() == 0) {
            MemoryChannel memoryChannel = MemoryChannelManager.instance(mContext).getMemoryChannel();
            if (memoryChannel != null) {
                int split = memoryChannel.getSplite();
                List<Integer> channelIDsTemp = memoryChannel.getChannelIds();

                // A saved record with no channels is reported through onAutoTalkStop with 0, and
                // no channel is opened.
                if (channelIDsTemp.size() == 0) {
                    if (mCallback != null) {
                        mCallback.onAutoTalkStop(0);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onChangeSplit(split);
                    }
                    playChannels(channelIDsTemp);
                }
            }
        } else {
            saveAndcloseAll();
        }

    }

    /**
     * 通过窗口号获取登录信息
     */
    private LoginHandle getLoginHandleByIndex(int index) {
        // Resolves the window's device from its camera's deviceID and asks LoginModule for a
        // handle. The deviceID must parse as an int, or parseInt throws. Callers release a nonzero
        // handle through LoginManager.
        LoginHandle loginHandle = null;
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
        if (camera == null)
            return loginHandle;
        int devID = Integer.parseInt(camera.loginParam.deviceID);
        Device device = null;
        if (devID >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceById(devID - 1000000);
            if (deviceEntity != null) {
                device = deviceEntity.toDevice();
            }
        } else {
            device = DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.loginParam.deviceID));
        }
        loginHandle = LoginModule.instance().getLoginHandle(device);
        return loginHandle;
    }

    /**
     * 判断index（通道在列表中的index）,是否在当前页面
     */
    public boolean checkInCurrentPage(int index) {
        // Removes the brother offset, then tests whether the window's position lies in the current
        // page range [page*cells, (page+1)*cells). Example: page 1 with 4 cells accepts positions
        // 4 to 7.
        boolean flag = false;
        int channelIndex = getRealIndex(index);
        if (mPlayWindow.getCamera(channelIndex) != null) {
            index = mPlayWindow.getWinPosition(channelIndex);
            int curPage = mPlayWindow.getCurrentPage();
            int curCellNum = mPlayWindow.getPageCellNumber();
            if ((index < (curPage + 1) * curCellNum) && (index >= (curPage) * curCellNum)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 跳转成功之后打开音频
     */
    public void openAudio(int curIndex) {
        // Only when sound is on: all audio is closed before the given window's audio is started,
        // so the newly selected window takes over the sound.
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mPlayWindow.playAudio(curIndex);
        }
    }

    public void stopAudio() {
        // Sound is switched off and the UI is told only if it was on, so repeated calls send no
        // extra notifications.
        if (mIsSoundOn) {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }

    // 是否打开声音打开，则关闭，如果关闭，则打开
    @Override
    public void switchAudio(int curIndex) {
        if (mPlayWindow != null) {
            // All audio is closed in both branches; switching on then starts only curIndex.
            mPlayWindow.closeAllAudio();
            if (mIsSoundOn) {
                mIsSoundOn = false;
            } else {
                mIsSoundOn = true;
                mPlayWindow.playAudio(curIndex);
            }

            if (mCallback != null) {
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }

    /**
     * 当前选中窗口是否正在播放
     */
    public boolean isPlaying() {
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isStreamPlayed(curIndex);
    }

    /**
     * 当前窗口通道的previewNo是否不为-1
     */
    public boolean isZeroWindow() {
        // A window without a channel also gives false.
        boolean flag = true;
        Channel channel = getChannelByCurWindow();
        if (channel == null || channel.getPreviewNo() == -1) {
            flag = false;
        }
        return flag;
    }

    /**
     * 当前是否正在录像
     */
    public boolean isRecording() {
        int curIndex = mPlayWindow.getSelectedWindowIndex();
        return mPlayWindow.isRecording(curIndex);
    }

    /**
     * 当前是否正在对讲
     */
    public boolean isTalking(int curIndex) {
        // Windows without a PreviewWinCell count as not talking.
        PreviewWinCell windCell = getPreviewWinCell(curIndex);
        return windCell == null ? false : windCell.isTalking();
    }

    /**
     * 当前是否电子放大过
     */
    public boolean isEPTZing(int curIndex) {
        // Electronic zoom counts as active only when the scale is above 1.0.
        return mPlayWindow.getScale(curIndex) > 1.0f;
    }

    /**
     * 取winIndex中真实的窗口号
     */
    public int getRealIndex(int index) {
        // Example: 10003 gives 3; indexes below 10000 are returned unchanged.
        if (index >= 10000) {
            index = index - 10000;
        }
        return index;
    }

    /**
     * 获取当前窗口的设备信息
     */
    public Device getDevcieByCurWindow() {
        return getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }

    /**
     * 获取curIndex指定窗口的设备信息
     */
    public Device getDevcieByWindowIndex(int curIndex) {
        // Returns null when the window has no camera or no matching record. DeviceIDs at or above
        // 1000000 are read from DeviceDao with the offset removed, e.g. 1000007 becomes entity 7;
        // lower ones come from DeviceManager.
        Device device = null;
        DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
        if (camera == null)
            return device;
        int devID = Integer.valueOf(camera.loginParam.deviceID);
        if (devID >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
            DeviceEntity deviceEntity = deviceDao.getDeviceById(devID - 1000000);
            if (deviceEntity != null) {
                device = deviceEntity.toDevice();
            }
        } else {
            device = DeviceManager.instance().getDeviceByID(devID);
        }
        return device;
    }

    public void disconnect(int dID, Activity a) {
        // Reports every window on the current page whose camera belongs to device dID. Each report
        // is an onError with MSG_DISCONNECT and a bundle holding the window index under "num" and
        // the text under "textName".
        int curPage = mPlayWindow.getCurrentPage();
        int num = mPlayWindow.getPageCellNumber();
        // The loop counts page positions from page*cells up to (page+1)*cells and maps each one to
        // a window index with getWinIndex.
        int i = curPage * num;
        int end = (curPage + 1) * num;
        for (; i < end; i++) {
            int index = mPlayWindow.getWinIndex(i);
            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
            if (camera != null && dID == Integer.parseInt(camera.loginParam.deviceID)) {
                String textName;
                if (dID >= 1000000) {
                    DeviceDao deviceDao = DeviceDao.getInstance(mContext, "default");
                    DeviceEntity dEntity = deviceDao.getDeviceById(dID - 1000000);
                    // If the device or channel record can't be found, the push_chn_not_exist text
                    // is reported and the window is not stopped.
                    if (dEntity == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", index);
                        bundle.putString("textName", a.getString(R.string.push_chn_not_exist));
                        if (mCallback != null) {
                            mCallback.onError(MSG_DISCONNECT, bundle);
                        }
                        continue;
                    }

                    ChannelDao channelDao = ChannelDao.getInstance(mContext, "default");
                    // The channel record is looked up by the device serial number and the camera's
                    // channel number.
                    ChannelEntity cEntity = channelDao.getChannelBySNAndNum(dEntity.getSN(), camera.channel);
                    if (cEntity == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", index);
                        bundle.putString("textName", a.getString(R.string.push_chn_not_exist));
                        if (mCallback != null) {
                            mCallback.onError(MSG_DISCONNECT, bundle);
                        }
                        continue;
                    }

                    // Only windows whose records resolve are stopped, and each gets the
                    // disconnected text followed by "device-channel".
                    mPlayWindow.stopAsync(index);

                    String devName = dEntity.getDeviceName();
                    String chName = cEntity.getName();
                    textName = devName + "-" + chName;
                } else {
                    Channel channel = getChannelByWindowIndex(index);
                    if (channel == null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("num", index);
                        bundle.putString("textName", a.getString(R.string.push_chn_not_exist));
                        if (mCallback != null) {
                            mCallback.onError(MSG_DISCONNECT, bundle);
                        }
                        continue;
                    }

                    mPlayWindow.stopAsync(index);

                    Device device = DeviceManager.instance().getDeviceByID(channel.getdId());
                    String devName = device.getDeviceName();
                    String chName = channel.getName();
                    textName = devName + "-" + chName;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("num", index);
                bundle.putString("textName", a.getString(R.string.dev_state_disconnected) + " - " + textName);
                if (mCallback != null) {
                    mCallback.onError(MSG_DISCONNECT, bundle);
                }
            }
        }
    }

    @Override
    public void onControlClick(int nWinIndex, IWindowListener.ControlType nControl) {
        // Clicks are debounced through UIUtility.isFastDoubleClick. Open fires only when not in
        // push mode and the list isn't already showing, and the flag is set before the UI is
        // notified.
        if (!UIUtility.isFastDoubleClick()) {
            if (nControl == IWindowListener.ControlType.Control_Open) {
                if (!mIsPushEvent && !mIsShowDeviceList) {
                    mIsShowDeviceList = true;
                    if (mCallback != null) {
                        mCallback.onOpenDeviceList(nWinIndex);
                    }
                }
            } else if (nControl == IWindowListener.ControlType.Control_Reflash) {
                if (mCallback != null) {
                    mCallback.onReflash(nWinIndex);
                }
            } else if (nControl == IWindowListener.ControlType.Control_Help) {
                if (mCallback != null) {
                    mCallback.onClickHelp(nWinIndex);
                }
            }

        }
    }

    @Override
    public void onPlayerResult(int winIndex, int code, int type) {
        LogHelper.d("LivePreviewManager", "onPlayerResult:"+winIndex+",type:"+type, null);
        if (mCallback != null) {
            mCallback.onPlayerResult(winIndex, code, type);
        }
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        // The base class handles each of these events first, then the UI is notified.
        super.onSlippingBegin(direction);
        if (mCallback != null) {
            mCallback.onSlippingBegin(direction);
        }
    }
    
    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        super.onSlippingEnd(direction);
        if (mCallback != null) {
            mCallback.onSlippingEnd(direction);
        }
    }
    
    @Override
    public void onPTZZoomBegin(int curIndex) {
        super.onPTZZoomBegin(curIndex);
        if (mCallback != null) {
            mCallback.onPTZZoomBegin(curIndex);
        }
    }

    @Override
    public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoomType) {
        super.onPTZZoomEnd(winIndex,zoomType);
        if (mCallback != null) {
            mCallback.onPTZZoomEnd(winIndex, zoomType);
        }
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
        super.onWindowSelected(nWinIndex);
        if (mCallback != null) {
            mCallback.onWindowSelected(nWinIndex);
        }
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        super.onSelectWinIndexChange(newIndex,oldIndex);
        if (mCallback != null) {
            mCallback.onSelectWinIndexChange(newIndex, oldIndex);
        }
    }

    @Override
    public void onRecordStop(int curIndex, int error) {
        super.onRecordStop(curIndex,error);
        if (mCallback != null) {
            mCallback.onRecordStop(curIndex, error);
        }
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {
        super.onMoveWindowBegin(nWinIndex);

        // Drag events reach the UI only for windows that hold a camera, while the base handler
        // still runs for empty ones.
        Camera pCamera = mPlayWindow.getCamera(nWinIndex);
        if (pCamera == null)
            return;

        if (mCallback != null) {
            mCallback.onMoveWindowBegin(nWinIndex);
        }
    }

    @Override
    public void onMovingWindow(int nWinIndex, float x, float y) {
        super.onMovingWindow(nWinIndex,x,y);

        Camera pCamera = mPlayWindow.getCamera(nWinIndex);
        if (pCamera == null)
            return;

        if (mCallback != null) {
            mCallback.onMovingWindow(nWinIndex, x, y);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float x, float y) {
        // The base handler's result is returned in both cases; the UI hears about the drop first
        // and only when the window holds a camera.
        Camera pCamera = mPlayWindow.getCamera(nWinIndex);
        if (pCamera == null)
            return super.onMoveWindowEnd(nWinIndex, x, y);

        if (mCallback != null) {
            mCallback.onMoveWindowEnd(nWinIndex, x, y);
        }

        return super.onMoveWindowEnd(nWinIndex, x, y);
    }

    @Override
    public void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber) {
        super.onMaximineWindowSize(nWinIndex,nPrePage,nPrePageCellNumber);

        if (mCallback != null) {
            mCallback.onMaximineWindowSize(nWinIndex, nPrePage, nPrePageCellNumber);
        }
    }

    @Override
    public void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber) {
        super.onResumeWindowSize(nWinIndex,nCurPage,nCurPageCellNumber);

        if (mCallback != null) {
            mCallback.onResumeWindowSize(nWinIndex, nCurPage, nCurPageCellNumber);
        }
    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int nCurPageCellNumber) {
        // The UI decides whether the double click is consumed; without a callback it is not.
        if (mCallback != null) {
            return mCallback.onWindowDBClick(nWinIndex, nCurPageCellNumber);
        } else {
            return false;
        }
    }

    @Override
    public void onSwapCell(int srcIndex, int destIndex) {
        super.onSwapCell(srcIndex,destIndex);

        if (mCallback != null) {
            mCallback.onSwapCell(srcIndex, destIndex);
        }
    }

    @Override
    public boolean onWindowLongPressBegin(int winIndex, IWindowListener.Direction direction) {
        // Without a callback the long press is reported as not handled.
        if (mCallback != null) {
            return mCallback.onWindowLongPressBegin(winIndex, direction);
        } else {
            return false;
        }
    }

    @Override
    public void onPlayFinished(final int winIndex) {
        super.onPlayFinished(winIndex);
        // The handler reached through mhandler runs the return to preview. winIndex may carry the
        // brother offset, which getRealIndex removes before the window is restarted.
        mhandler.post(new Runnable() {

            @Override
            public void run() {
                int realwinIndex = getRealIndex(winIndex);
                LogHelper.d("playback", "即时回放结束回调，跳转到监视", null);
                stopPlaybackAndStartPreView(realwinIndex, true);
            }
        });
    }

    @Override
    public void onSplitNumber(int cellNum, int nPages, int preCellNum, int preCurPage) {
        // Forwarded only; the base class handler is not called here.
        if (mCallback != null) {
            mCallback.onSplitNumber(cellNum, nPages, preCellNum, preCurPage);
        }
    }

    @Override
    public void onEZooming(int curIndex, float fZoom) {
        // isPlaying checks the selected window, then the zoom button of curIndex flashes only
        // while fZoom is above 1.
        if (isPlaying()) {
            if (fZoom <= 1) {
                mPlayWindow.stopToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            } else {
                mPlayWindow.startToolbarBtnFlash(curIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
            }
        }
    }

    @Override
    public void onEZoomEnd(int curIndex) {
        super.onEZoomEnd(curIndex);
    }

    @Override
    public boolean invoke(int lCommand, long lLoginID, Object pParam, String pchDVRIP, int nDVRPort) {
        // Returns true only for 12291 and 12299, which are forwarded with the login ID as
        // auto-talk stop and auto-talk failure. 12295 carries a DEV_PLAY_RESULT that is turned
        // into a window error, and every other code returns false.
        LogHelper.d("door", "异常回调:" + lCommand, null);

        if (lCommand == 12291) {
            if (mCallback != null) {
                mCallback.onAutoTalkStop(lLoginID);
            }
            return true;
        } else if (lCommand == 12299) {
            if (mCallback != null) {
                mCallback.onAutoTalkFalid(lLoginID);
            }
            return true;
        } else if (lCommand == 12295) {
            long lPlayHandle = ((DEV_PLAY_RESULT) pParam).lPlayHandle;
            // The play handle is mapped to a window, and only windows whose position lies on the
            // current page are reported.
            int curIndex = mPlayWindow.getWinIndexByPlayHandle(lPlayHandle);
            int id = mPlayWindow.getWinPosition(curIndex);
            int startIndex = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
            int endIndex = startIndex + mPlayWindow.getPageCellNumber();

            if (id >= startIndex && id < endIndex) {
                DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
                if (camera == null)
                    return false;
                // Device and channel are read from the in-memory managers here; if either is
                // missing nothing is reported.
                int devID = Integer.parseInt(camera.loginParam.deviceID);
                Device device = DeviceManager.instance().getDeviceByID(devID);
                if (device == null)
                    return false;
                Channel channel = ChannelManager.instance().getChannelByDIDAndNum(devID, camera.channel);
                if (channel == null)
                    return false;
                Bundle bundle = new Bundle();
                bundle.putInt("num", curIndex);
                bundle.putString("textName", device.getDeviceName() + "-" + channel.getName());
                // The raw result code travels in the bundle under "code" next to the window index
                // and the device-channel name.
                bundle.putInt("code", ((DEV_PLAY_RESULT) pParam).dwResultCode);

                // Result code 1 is sent with the fixed error value -2147483269, code 20 sends
                // nothing, and any other code is sent as MSG_OTHER_PLAY_FAIL.
                if (((DEV_PLAY_RESULT) pParam).dwResultCode == 1) {
                    if (mCallback != null) {
                        mCallback.onError(-2147483269, bundle);
                    }
                } else if (((DEV_PLAY_RESULT) pParam).dwResultCode != 20 && mCallback != null) {
                    mCallback.onError(MSG_OTHER_PLAY_FAIL, bundle);
                }

            }
        }

        return false;
    }

}
