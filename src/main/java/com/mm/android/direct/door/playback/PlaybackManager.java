/*
 * Runs recorded-video playback in a grid of play windows: it queries a device's record files for a
 * channel, builds each window's time-bar state from the result, and then opens and plays that span
 * in the window. addChannel starts a query task kept in a map per window; the query callbacks add
 * the camera and always drop the map entry, so isQueryRecord, getOpenedChannels and the
 * window-move handlers can tell a window that is still waiting for results. The remaining methods
 * handle the controls on a playing window: play, pause and resume, single-frame stepping, speed
 * steps, seeking, fish-eye mode and closing windows. Each change is reported through the
 * PlaybackCallback, which most window events are also forwarded to. Two queues served one entry
 * per signal from CutDownloadProgress add channels and cameras in turn.
 */
package com.mm.android.direct.door.playback;

import android.annotation.SuppressLint;
import android.view.View;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.widget.timebar.DateSeekBar;
import com.mm.buss.login.LoginModule;
import com.mm.buss.queryrecord.QueryRecordFileByTypeTask;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PlaybackManager extends PlayWindowControl 
implements QueryRecordFileTask.OnQueryRecordResultListener,
           QueryRecordFileByTypeTask.OnQueryRecordResultByTypeListener,
           CutDownloadProgress.IAddCameraSync,
           CutDownloadProgress.IAddQueryTaskSync {
    /**
     * Upper limit for speed doubling; the lower limit of 0.125 is written inline in setSpeed and
     * setSpeedEX.
     */
    private static final float MAX_SPEED = 8.0F;
    public static final int RECORD_FILE_TYPE_NORMAL = 0;
    public static final int RECORD_FILE_TYPE_ALARM = 1;
    public static final int RECORD_FILE_TYPE_MOTION = 2;
    /**
     * Passed through addChannel to the query task as the record type filter.
     */
    public static final int RECORD_FILE_TYPE_ALL = -1;
    /**
     * Values for mSourceType: TYPE_PLAYBACK sends play, pause, resume and seek to the async player
     * calls, while any other value uses the blocking calls and reports their codes.
     */
    public static final int TYPE_PLAYBACK = 0;
    public static final int TYPE_FILEPLAY = 1;
    public static int mQueryCount = 0;
    private boolean mIsPushEvent = false;
    private PlaybackCallback mCallback;
    private boolean mIsShowDeviceList = false;
    private boolean mIsFishMode = false;
    private int mSourceType = 0;
    
    /**
     * Static, so queued query requests are shared by every instance; onAddQueryTaskSync takes them
     * from the head, one per signal.
     */
    public static List<PlaybackQuerys> mPlaybackQuerys = new ArrayList<PlaybackQuerys>();
        
    /**
     * FIFO of camera additions; onAddCameraSync reads the head and addCameraSync removes it before
     * it does anything else.
     */
    private List<PlaybackCameras> mPlaybackCameras = new ArrayList<PlaybackCameras>();
    /**
     * Query task per window index that has not reported a result yet; a new addChannel on the same
     * window replaces the entry.
     */
    private Map<Integer, QueryRecordFileByTypeTask> mQueryRecordTaskMap = new HashMap<Integer, QueryRecordFileByTypeTask>();
    /**
     * Monitor for mQueryRecordTaskMap; every read and write of the map in this class runs inside
     * synchronized(mTaskLock), because query results and UI actions may come in on different
     * threads.
     */
    private byte[] mTaskLock = new byte[0];

    /**
     * Must be set before playback starts, since play, pause, resume and seek choose their async or
     * blocking path from it on each call.
     */
    public void setType(int type) {
        this.mSourceType = type;
    }

    /**
     * Cancels pending queries before closing the windows so a query result does not add a camera
     * to a window that is being torn down, then drops the callback so no further events are sent.
     */
    @Override
    public void unInit() {
        cleanQueryTask();
        closeAll();
        mCallback = null;
        super.unInit();
    }

    /**
     * Keeps its own typed reference because the playback events (time bar, query failure, speed
     * status) are only on PlaybackCallback.
     */
    public void setCallBack(PlaybackCallback snapShotCallback) {
        super.setCallBack(snapShotCallback);
        mCallback = snapShotCallback;
    }

    public void setShowDevList(boolean show) {
        mIsShowDeviceList = show;
    }
    
    public void setIsFishMode(boolean isFishMode) {
        mIsFishMode = isFishMode;
    }
    
    public boolean isFishMode() {
        return mIsFishMode;
    }
    
    /**
     * True while a query for this window has been started and its result has not come back or it
     * has not been cancelled.
     */
    public boolean isQueryRecord(int windowIndex){
        synchronized(mTaskLock){
            boolean ret = false;
            if( mQueryRecordTaskMap.containsKey(windowIndex)){
                ret = true;
            }
            
            return ret;
        }
    }
    
    /**
     * Cancels every pending query and then empties the map, which clears the wait state of every
     * window at once.
     */
    public void cleanQueryTask(){
        synchronized(mTaskLock){
            Iterator<Map.Entry<Integer, QueryRecordFileByTypeTask>> ite = mQueryRecordTaskMap.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<Integer, QueryRecordFileByTypeTask> entry = ite.next();
                entry.getValue().cancel(true);
            }
            mQueryRecordTaskMap.clear();
        }
    }

    /**
     * Starts an asynchronous record query for one channel on a window. When the channel or its
     * device is not found it reports the fixed code 20001 through onQueryReordFaild and starts
     * nothing. The task goes into the map before execute(), so isQueryRecord is already true for
     * this window when the result comes back in onQueryRecordResultByType.
     */
    public void addChannel(final int windowIndex, final int channelID, NET_TIME startTime, NET_TIME endTime,final int recordFileType,
            final boolean nHighEfficiency ){
        LogHelper.d("playback", "time:"+startTime.toString()+","+endTime.toString(), null);
        Channel channel = ChannelManager.instance().getChannelByID( channelID );
        if(channel == null) {
            if(mCallback != null) {
                mCallback.onQueryReordFaild(windowIndex, 20001);
            }
            return;
        }        
        Device loginDevice = DeviceManager.instance().getDeviceByChannelID( channelID );
        if(loginDevice == null) {
            if(mCallback != null) {
                mCallback.onQueryReordFaild(windowIndex, 20001);
            }
            return;
        }
        
        // Registers this instance for the CutDownloadProgress signals on every query, so queued
        // cameras and queries are handled by the manager that queried last.
        CutDownloadProgress.setAddCameraSyncListener(this);
        CutDownloadProgress.setAddQueryTaskSyncListener(this);
        
        QueryRecordFileByTypeTask task = new QueryRecordFileByTypeTask(windowIndex, loginDevice, channel, startTime,
                endTime, recordFileType, this, nHighEfficiency);
        
        synchronized(mTaskLock){
            mQueryRecordTaskMap.put(windowIndex, task);
        }

        task.execute();
    }

    /**
     * Builds a DirectPBCamera from the device's login parameters and the queried span, converted
     * with TimeUtils.NetTimeToSecode, then attaches it and starts playing. With no play window it
     * only reports code -1 with operation tag 0.
     */
    public void addCamera(final int winIndex, Device loginDevice,  int  channelNum,NET_TIME startTime, NET_TIME endTime,
            int streamType) {
        if(mPlayWindow == null) {
            if(mCallback != null){
                mCallback.onPlayerResult( winIndex, -1, 0 );
            }
            return;
        }
        
        LoginParam loginParam = LoginModule.instance().getLoginParam( loginDevice );
        DirectPBCamera directCamera = new DirectPBCamera();
        directCamera.loginParam = loginParam;
        directCamera.channel = channelNum;
        directCamera.streamType = (streamType);
        directCamera.beginTime = TimeUtils.NetTimeToSecode( startTime );
        directCamera.endTime  = TimeUtils.NetTimeToSecode( endTime );

        mPlayWindow.addCamera(winIndex, directCamera);
        play(winIndex);
    }

    /**
     * Toggles the player by its current status: 0 pauses and reports 2, 2 resumes and reports 0, 1
     * plays (with audio if sound is on) and reports 0. In frame-stepping mode it first returns to
     * continuous play and reports 0 whatever the status was, playing again only from status 1.
     */
    public void switchPlayOrPaus(int winIndex) {
        if (mPlayWindow == null ||  mPlayWindow.getCamera(winIndex) == null) {
            return ;
        }
        int preStatus = mPlayWindow.getPlayerStatus(winIndex);
        boolean isFrameMode = false;
        if (mPlayWindow.getFlag(winIndex, "framePlay") != null ) {
            isFrameMode = (Boolean) mPlayWindow.getFlag(winIndex, "framePlay");
        }
        
        // Default reported status; it is sent unchanged when the previous status is none of 0, 1
        // or 2.
        int playStatus = 1;
        if (isFrameMode) {
            stopPlayOneFrame(winIndex);

            playStatus = 0;
            if (preStatus == 1) {
                play(winIndex);
                if (mIsSoundOn) {
                    mPlayWindow.playAudio(winIndex);
                }
            }
        } else {
            if (preStatus == 0) {
                pause(winIndex);
                playStatus = 2;
            } else if (preStatus == 2) {
                resume(winIndex);
                playStatus = 0;
            } else if (preStatus == 1) {
                play(winIndex);
                if (mIsSoundOn) {
                    mPlayWindow.playAudio(winIndex);
                }
                playStatus = 0;
            }

        }

        if (mCallback != null)
            mCallback.onPlayStatusChanged(winIndex, playStatus);
    }

    /**
     * Steps one frame unless the player is in status 1, marks the window with the framePlay flag
     * so later controls know to leave frame mode, hides the speed badge (speed 1) and reports
     * status 2.
     */
    public void playOneFrame(int winIndex) {
        if (mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex) || 
                (1 == mPlayWindow.getPlayerStatus(winIndex)))
            return;

        mPlayWindow.playNextFrame(winIndex);
        mPlayWindow.addFlag(winIndex, "framePlay", true);
        upDateSpeedIcon(winIndex, 2, 1.0F);
        if (null != mCallback)
            this.mCallback.onPlayStatusChanged(winIndex, 2);
    }

    /**
     * Returns a window from frame stepping to continuous play and clears framePlay; it does
     * nothing when the flag is missing or false, so callers can call it before any control.
     */
    private void stopPlayOneFrame(int winIndex) {
        if (mPlayWindow.getFlag(winIndex, "framePlay") != null) {
            boolean isFrameMode = (Boolean) mPlayWindow.getFlag(winIndex, "framePlay");
            if (isFrameMode) {
                mPlayWindow.playContinuousFrame(winIndex);
                mPlayWindow.addFlag(winIndex, "framePlay", false);
            }
        }
    }

    /**
     * Toggles fish-eye for a window that has a stream. Turning it on takes effect only when
     * enableFishEye succeeds, and then it resets zoom, turns off e-zoom and maximizes the window;
     * turning it off reverses this. mIsFishMode is one flag for the whole manager, not per window.
     */
    public void onFishEyeClick(int winIndex) {
        if( mPlayWindow == null || !mPlayWindow.isStreamPlayed(winIndex) ) {
            return;
        }

        if(mIsFishMode) {
            mPlayWindow.disableFishEye(winIndex);
            mPlayWindow.enableEZoom(winIndex);
            mPlayWindow.resumeWindow(winIndex);
            mIsFishMode = false;
        } else {
            if(mPlayWindow.enableFishEye(winIndex)){
                mPlayWindow.setIdentity(winIndex);
                mPlayWindow.disableEZoom(winIndex);
                mPlayWindow.maximizeWindow(winIndex);            
                mIsFishMode = true;
            }
        }
        
        if(mCallback != null) {
            mCallback.notifyFishBtn( mIsFishMode );
        }
    }

    /**
     * Acts on the currently selected window. isResume false leaves the window maximized, as
     * closeAll and onWindowDBClick need, and the button is notified only when fish mode was
     * actually on.
     */
    public void exitFishMode(boolean isResume) {
        int winIndex = this.mPlayWindow.getSelectedWindowIndex();
        if( mIsFishMode ) {
            mPlayWindow.disableFishEye(winIndex);
            mPlayWindow.enableEZoom(winIndex);
            if(isResume) {
                mPlayWindow.resumeWindow(winIndex);
            }
            mIsFishMode = false;
            if(mCallback != null) {
                mCallback.notifyFishBtn( mIsFishMode );
            }
        }
    }

    /**
     * Doubles or halves the speed within 0.125 to 8 and stays at the limit otherwise: 8 with fast
     * stays 8, and 0.125 with slow stays 0.125. It does nothing when there is no stream or the
     * player is in status 1. The toolbar label gets a prefix, 0.25 giving "1/4X " and 4 giving "4X
     * ", with none at 1. A paused window (status 2) is resumed, because status 0 has just been
     * reported.
     */
    public void setSpeed(int winIndex, boolean fast,String toolbarName) {
        if( mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex)) {
            return;
        }

        stopPlayOneFrame(winIndex);
        if(!mPlayWindow.isStreamPlayed(winIndex) || (1 == mPlayWindow.getPlayerStatus(winIndex))) {
            return;   
        }
        
        float speed = mPlayWindow.getPlaySpeed(winIndex);

        if( fast ) { // Speed UP
            if( speed * 2 <= MAX_SPEED) {
                speed *= 2;
            }
        } else {
            if( speed / 2 >= 0.125F)  {
                speed /= 2;
            }
        }

        mPlayWindow.setPlaySpeed(winIndex, speed);
        String str = "";
        if (1.0F / speed > 1) {
            str = "1/" + (int) ( 1.0F / speed) + "X ";
        } else if (speed > 1) {
            str = (int) speed + "X ";
        }
        mPlayWindow.setToolbarText(winIndex, str + toolbarName);

        upDateSpeedIcon(winIndex, 2, speed);
        if (mCallback != null ) {
             mCallback.onPlayStatusChanged(winIndex, 0);
        }
        
        if( mPlayWindow.getPlayerStatus( winIndex ) == 2 ) {
            this.resume( winIndex );
        }
        
    }

    /**
     * Like setSpeed, except that stepping past a limit wraps back to 1: 8 with fast becomes 1, and
     * 0.125 with slow becomes 1. The label is set here before the new speed is applied.
     */
    public void setSpeedEX(int winIndex, boolean fast,String toolbarName) {
        if (mPlayWindow == null || !mPlayWindow.isCameraExist(winIndex)) {
            return;
        }
        
        stopPlayOneFrame(winIndex);
        
        if ( !mPlayWindow.isStreamPlayed(winIndex) ||  ( 1 == mPlayWindow.getPlayerStatus(winIndex) ) ) {
            return;
        }
        float speed = mPlayWindow.getPlaySpeed(winIndex);
        // Speed UP
        if (fast) {
            if (speed * 2 <= MAX_SPEED) {
                speed *= 2;
            } else {
                speed = 1;
            }
            // Speed down
        } else {
            if (speed / 2 >= 0.125F)
                speed /= 2;
            else {
                speed = 1;
            }
        }
        if ( 1.0F / speed > 1 ) {
            toolbarName = "1/" + ( (int) ( 1.0F / speed) ) + "X " + toolbarName;
        } else if ( speed > 1 ) {
            toolbarName = ( (int) speed ) + "X " + toolbarName;
        } else {
            toolbarName = "" + toolbarName;
        }

        mPlayWindow.setToolbarText(winIndex, toolbarName);
        mPlayWindow.setPlaySpeed(winIndex, speed);        
        this.upDateSpeedIcon(winIndex, 2, speed);
        if( mCallback != null ) {
            mCallback.onPlayStatusChanged(winIndex, 0);
        }
        if( mPlayWindow.getPlayerStatus( winIndex ) == 2 ) {
            this.resume( winIndex );
        }
        
    }

    /**
     * Shows the badge for the given speed in toolbar button btnIndex, and hides it at speed 1. The
     * exact float compares match because doubling and halving from 1 keeps powers of two exact; a
     * speed outside this set leaves the button visible with whatever image it showed before.
     */
    public void upDateSpeedIcon(int winIndex, int btnIndex, float speed) {
        mPlayWindow.setToolbarImageVisible(winIndex, btnIndex, View.VISIBLE);
        if (speed == 2) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_2x_h" , R.drawable.playback_2x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_2x_h" );
        } else if (speed == 4) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_4x_h" , R.drawable.playback_4x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_4x_h" );
        } else if (speed == 8) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_8x_h" , R.drawable.playback_8x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_8x_h" );
        } else if (speed == 1) {
            mPlayWindow.setToolbarImageVisible(winIndex, btnIndex, View.GONE );
        } else if (speed == 0.5F) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_1_2x_h" , R.drawable.playback_1_2x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_1_2x_h" );
        } else if (speed == 0.25F) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_1_4x_h" , R.drawable.playback_1_4x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_1_4x_h" );
        } else if (speed == 0.125F) {
            mPlayWindow.setToolbarImage( "R.drawable.playback_1_8x_h" , R.drawable.playback_1_8x_h);
            mPlayWindow.showToolbarImage(winIndex, btnIndex, "R.drawable.playback_1_8x_h" );
        }
    }

    /**
     * Seeks the window, leaving frame mode first. From status 1 it starts play first, and then
     * seeks only in TYPE_PLAYBACK, so a file source restarts from its beginning. Paused windows
     * (status 2) are resumed after the seek, and status 0 is always reported.
     */
    public void seek(int winIndex, long seekTime) {
        if ((this.mPlayWindow == null) || (this.mPlayWindow.getCamera(winIndex) == null)) {
            return;
        }
        
        stopPlayOneFrame(winIndex);
        
        int nPlayingState = mPlayWindow.getPlayerStatus( winIndex );
        if( nPlayingState == 1 ) {
            this.play(winIndex);
            if (mIsSoundOn) {
                mPlayWindow.playAudio(winIndex);
            }
            if(mSourceType == TYPE_PLAYBACK){
                Time time = new Time(seekTime);
                this.seek(winIndex, time);
            }
        } else {
            Time time = new Time(seekTime);
            this.seek(winIndex, time);
        }

        if( nPlayingState == 2 ) {
            this.resume( winIndex );
        }
        if (mCallback != null)
            mCallback.onPlayStatusChanged( winIndex, 0);
    }

    
    /**
     * Maps a requested time onto the window's record files, which are assumed to be in time order.
     * With files [100,200] and [300,400] (as converted values): 50 gives 100, 150 gives 150, 250
     * gives the next start 300, and 450 gives -1. It returns -1 when there is no cell or no files,
     * and -1 is the result if no case matches.
     */
    public long getSeekTime(long seekTime, PlaybackWinCell winCell) {

        long ret = -1;
        if (winCell == null)
            return ret;

        List<NET_RECORDFILE_INFO> lstRecordInfo = winCell.getRecordfiles();
        if ((lstRecordInfo == null) || (lstRecordInfo.size() == 0))
            return ret;

        if (seekTime < TimeUtils.NetTimeToSecode(lstRecordInfo.get(0).starttime)) {
            return TimeUtils.NetTimeToSecode(lstRecordInfo.get(0).starttime);
        }

        if (seekTime > TimeUtils.NetTimeToSecode(lstRecordInfo.get(lstRecordInfo.size() - 1).endtime)) {
            return -1;
        }

        for (int i = 0; i < lstRecordInfo.size(); i++) {
            NET_RECORDFILE_INFO fileInfo = lstRecordInfo.get(i);

            if (seekTime >= TimeUtils.NetTimeToSecode(fileInfo.starttime)
                    && seekTime <= TimeUtils.NetTimeToSecode(fileInfo.endtime)) {
                return seekTime;
            }

            // A seek into the gap before the next file jumps to that file's start
            if (i < lstRecordInfo.size() - 1) {
                NET_RECORDFILE_INFO fileInfo1 = lstRecordInfo.get(i + 1);
                if (seekTime > TimeUtils.NetTimeToSecode(fileInfo.endtime)
                        && seekTime < TimeUtils.NetTimeToSecode(fileInfo1.starttime)) {
                    return TimeUtils.NetTimeToSecode(fileInfo1.starttime);
                }
            }

        }

        return ret;
    }
    

    /**
     * Collects channel IDs of windows 0 to 3 that have a camera, plus the channels of every
     * pending query. The list is not deduplicated, so a channel that is both playing and being
     * queried again appears twice.
     */
    public ArrayList<Integer> getOpenedChannels() {
        ArrayList<Integer> channelIDs = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) {
            if (mPlayWindow.getCamera(i) != null) {
                Channel  channel = getChannelByWindowIndex(i);
                if(channel != null) {
                    int channelID = channel.getId();
                    channelIDs.add(channelID);
                }
            }
        }
        synchronized(mTaskLock){
            for (Iterator<Map.Entry<Integer, QueryRecordFileByTypeTask>> iterator =mQueryRecordTaskMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Integer, QueryRecordFileByTypeTask> obj = iterator.next();
                Channel  channel = obj.getValue().mChannel;
                int channelID = channel.getId();
                channelIDs.add(channelID);
            }   
        }
        
        return channelIDs;
    }

    /**
     * In TYPE_PLAYBACK the async call returns no code here, so nothing is reported; otherwise the
     * code is reported with operation tag 0, and pause, resume and seek use tags 2, 3 and 4.
     */
    private void play(int winIndex) {
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.playAsync(winIndex);
        } else {
            int code = mPlayWindow.play(winIndex);
            if (mCallback != null)
                mCallback.onPlayerResult(winIndex, code, 0);
        }
    }

    public void pause(int winIndex) {
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.pauseAsync(winIndex);
        } else {
            int code = mPlayWindow.pause(winIndex);
            if (mCallback != null)
                mCallback.onPlayerResult(winIndex, code, 2);
        }
    }

    private void resume(int winIndex) {
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.resumeAsync(winIndex);
        } else {
            int code = mPlayWindow.resume(winIndex);
            if (mCallback != null)
                mCallback.onPlayerResult(winIndex, code, 3);
        }
    }

    private void seek(int winIndex, Time time) {
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.seekAsync(winIndex, time);
        } else {
            int code = mPlayWindow.seek(winIndex, time);
            if (mCallback != null)
                mCallback.onPlayerResult(winIndex, code, 4);
        }
    }


    /**
     * Cancels and forgets this window's pending query before closing it, so the window no longer
     * counts as queried. It then hides the speed badge, clears that window's time bar and reports
     * status 1.
     */
    @Override
    public void closeWindow(int winIndex , String toolBarText) {
        synchronized(mTaskLock){
            if(mQueryRecordTaskMap.containsKey(winIndex)){
                mQueryRecordTaskMap.get(winIndex).cancel(true);
                mQueryRecordTaskMap.remove(winIndex);
            }
        }


        super.closeWindow(winIndex,toolBarText);
        upDateSpeedIcon(winIndex, 2, 1.0F);
        if ( mCallback != null ) {
            mCallback.onClearTimeBar( winIndex );
            mCallback.onPlayStatusChanged( winIndex, 1 );
        }       
    }

    /**
     * Closes all windows after cancelling every query and leaving fish mode without restoring the
     * window. Badges are reset only for the cells on the current page; for example page 1 with 4
     * cells per page resets indices 4 to 7. Index -1 in the callbacks stands for all windows.
     */
    @Override
    public void closeAll() {
        cleanQueryTask();
        if( mIsFishMode ) {
            exitFishMode(false);
        }
        super.closeAll();

        int startPosition = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
        for (int i = startPosition; i < startPosition + mPlayWindow.getPageCellNumber(); i++) {
            upDateSpeedIcon(i, 2, 1.0F);
        }

        if ( mCallback != null ) {
            mCallback.onClearTimeBar( -1 );
            mCallback.onPlayStatusChanged( -1, 1 );
        }
    }

    /**
     * The Open control opens the device list only once: mIsShowDeviceList stays true until
     * setShowDevList(false), and a push event also blocks it. Replay toggles play or pause.
     */
    @Override
    public void onControlClick(int winIndex, IWindowListener.ControlType type) {
        if (type == IWindowListener.ControlType.Control_Open) {
            if (mIsPushEvent || mIsShowDeviceList) {
                return ;
            }
            mIsShowDeviceList = true;
            if (mCallback != null)
                mCallback.onOpenDeviceList(winIndex);
        } else if (type == IWindowListener.ControlType.Control_Reflash) {
            if (mCallback != null)
                mCallback.onReflash(winIndex);
        } else if (type == IWindowListener.ControlType.Control_Replay) {
            switchPlayOrPaus(winIndex);
        } 
    }

    /**
     * Makes toolbar button 0 flash while the window is zoomed in beyond scale 1, and stops it at 1
     * or below.
     */
    @Override
    public void onEZooming(int winIndex, float scale) {
        super.onEZooming(winIndex, scale);
        if (mPlayWindow != null) {
            if (scale <= 1.0F) {
                mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            } else {
                mPlayWindow.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            }
        }
    }

    /**
     * Forwards a drag start only outside fish mode and push events, and only for windows that hold
     * a camera or are still waiting for a query, so empty windows are not dragged.
     */
    @Override
    public void onMoveWindowBegin(int winIndex) {
        super.onMoveWindowBegin(winIndex);
        if (mIsFishMode || mIsPushEvent)
            return ;
        
        if( mPlayWindow.getCamera(winIndex) == null && !isQueryRecord(winIndex) ) {          
            return ;
        }

        if(mCallback != null ) {
            mCallback.onMoveWindowBegin(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float touchX, float touchY) {
        super.onMovingWindow( winIndex,  touchX,  touchY);
        if(mCallback != null) {
            mCallback.onMovingWindow(winIndex, touchX, touchY);
        }
    }

    /**
     * Windows that are empty and not queried always get the base result; otherwise the callback's
     * result decides whether the move is accepted.
     */
    @Override
    public boolean onMoveWindowEnd(int winIndex, float touchX, float touchY) {
        super.onMoveWindowEnd(winIndex,  touchX,  touchY);

        if( mPlayWindow.getCamera(winIndex) == null && !isQueryRecord(winIndex) ) {
            return super.onMoveWindowEnd(winIndex,touchX,  touchY);
        }
 
        if (mCallback != null) {
            return mCallback.onMoveWindowEnd(winIndex, touchX, touchY); 
        }
        return super.onMoveWindowEnd(winIndex, touchX, touchY);
    }

    @Override
    public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
        super.onSelectWinIndexChange(newWinIndex, oldWinIndex);
        if (mCallback != null) {
            mCallback.onSelectWinIndexChange(newWinIndex, oldWinIndex);
        }
    }

    @Override
    public void onWindowSelected(int newWinIndex) {
        super.onWindowSelected(newWinIndex);
        if (mCallback != null) {
            mCallback.onWindowSelected(newWinIndex);
        }

    }

    @Override
    public void onPlayFinished(int winIndex) {
        super.onPlayFinished(winIndex);
        if (mCallback != null) {
            mCallback.onPlayFinished(winIndex);
        }

    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {
        super.onPlayerTime(winIndex, time);
        if (mCallback != null) {
            mCallback.onPlayerTime(winIndex, time);
        }
    }

    /**
     * A double tap on a zoomed window only resets the zoom and stops the flash, returning true so
     * the default handling is skipped. Otherwise, with orientation 1, it leaves fish mode, stops a
     * snapshot running on another window, and returns false.
     */
    @Override
    public boolean onWindowDBClick(int windowIndex, int screenOrientation) {
        if (mPlayWindow.getScale(windowIndex) > 1.0F) {
            mPlayWindow.setIdentity(windowIndex);
            mPlayWindow.stopToolbarBtnFlash(windowIndex, 0, IWindowComponent.FlashMode.Normal);
            return true;
        } 
        if ((screenOrientation == 1) && (mIsFishMode)){
            this.exitFishMode(false);
        }

        if( mCurrentSnapshot != windowIndex) {
            this.stopSnapShoting();
        }

        return false;
    }
    
    /**
     * On success, builds the window's PlaybackWinCell from the first file's start to the last
     * file's end, and then adds and plays the camera. curPos is the offset in seconds between the
     * two date conversions of the start time. scale is DateSeekBar.MAX divided by the span in
     * seconds, so a 3600 s span gives MAX/3600, and a span under 1 s is counted as 1 to avoid a
     * division by zero. Success or failure, the pending entry is removed at the end.
     */
    @Override
    public void onQueryRecordResult(int result, final int windowIndex, Device loginDevice, int  channelID, int channelNum, List<NET_RECORDFILE_INFO> recorsFiles, int playbackType) {
        if (result == 0 &&  recorsFiles != null&& recorsFiles.size() > 0) {
            
            NET_TIME startTime = recorsFiles.get(0).starttime;
            NET_TIME endTime = recorsFiles.get(recorsFiles.size() - 1).endtime;
            Date startDate = TimeUtils.NetTimeToData(startTime);
            Date endDate = TimeUtils.NetTimeToData(endTime);

            PlaybackWinCell winCell = new PlaybackWinCell();
            winCell.setStartDate(TimeUtils.NetTimeToDataEX(startTime));
            winCell.setRecordfiles(recorsFiles);        
            float curPos = (startDate.getTime() - winCell.getStartDate().getTime()) / 1000F;
            winCell.setCurPos(curPos);

            long wholeSecond = ((endDate.getTime() - startDate.getTime()) / 1000);// Playback All time in second

            if (wholeSecond == 0){
                wholeSecond = 1;
            }

            float scale = (float) DateSeekBar.MAX / wholeSecond;
            winCell.setmCurScale(scale);
            mPlayWindow.addFlag(windowIndex, "winCell", winCell);

            addCamera( windowIndex,  loginDevice,  channelNum, startTime,endTime,playbackType);           
        } else {
            if(mCallback != null){
                mCallback.onQueryReordFaild(windowIndex,result );
            }
        }
        synchronized(mTaskLock){
            mQueryRecordTaskMap.remove(windowIndex);
        }   
    }

    /**
     * Same handling as onQueryRecordResult, for results of the by-type task started in addChannel;
     * the channel number comes from the Channel object.
     */
    @Override
    public void onQueryRecordResultByType(int result, final int windowIndex, Device loginDevice, Channel channel,
            List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordFileType, boolean nHighEfficiency) {

        if (result == 0 && recorsFiles != null && recorsFiles.size() > 0) {
            NET_TIME startTime = recorsFiles.get(0).starttime;
            NET_TIME endTime = recorsFiles.get(recorsFiles.size() - 1).endtime;
            Date startDate = TimeUtils.NetTimeToData(startTime);
            Date endDate = TimeUtils.NetTimeToData(endTime);

            PlaybackWinCell winCell = new PlaybackWinCell();
            winCell.setStartDate(TimeUtils.NetTimeToDataEX(startTime));
            winCell.setRecordfiles(recorsFiles);        
            float curPos = (startDate.getTime() - winCell.getStartDate().getTime()) / 1000F;
            winCell.setCurPos(curPos);

            long wholeSecond = ((endDate.getTime() - startDate.getTime()) / 1000);// Playback All time in second

            if (wholeSecond == 0){
                wholeSecond = 1;
            }

            float scale = (float) DateSeekBar.MAX / wholeSecond;
            winCell.setmCurScale(scale);
            mPlayWindow.addFlag(windowIndex, "winCell", winCell);
                 
            this.addCamera( windowIndex, loginDevice, channel.getNum(),
                    startTime, endTime,playbackType);           
        } else {
            if(mCallback != null){
                mCallback.onQueryReordFaild(windowIndex,result );
            }
        }
        synchronized(mTaskLock){
            mQueryRecordTaskMap.remove(windowIndex);
        }           
        
    }
    
    /**
     * Takes the head of mPlaybackCameras off first so it is handled only once, even on failure,
     * then builds the time-bar cell and adds the camera as the query callbacks do. It expects a
     * non-empty file list whenever result is 0.
     */
    private void addCameraSync(int result, final int windowIndex, Device loginDevice, Channel channel,
            List<NET_RECORDFILE_INFO> recorsFiles, int playbackType, int recordFileType) { 
        mPlaybackCameras.remove(0);
        if (result == 0) {
            final NET_TIME startTime = recorsFiles.get(0).starttime;
            final NET_TIME endTime = recorsFiles.get(recorsFiles.size() - 1).endtime;
            final Date startDate = TimeUtils.NetTimeToData(startTime);
            final Date endDate = TimeUtils.NetTimeToData(endTime);

            final PlaybackWinCell winCell = new PlaybackWinCell();
            winCell.setStartDate(TimeUtils.NetTimeToDataEX(startTime));
            winCell.setRecordfiles(recorsFiles);        
            float curPos = (startDate.getTime() - winCell.getStartDate().getTime()) / 1000F;
            winCell.setCurPos(curPos);

            long wholeSecond = ((endDate.getTime() - startDate.getTime()) / 1000);// Playback All time in second

            if (wholeSecond == 0){
                wholeSecond = 1;
            }

            float scale = (float) DateSeekBar.MAX / wholeSecond;
            winCell.setmCurScale(scale);
            mPlayWindow.addFlag(windowIndex, "winCell", winCell);
                  
            this.addCamera( windowIndex, loginDevice, channel.getNum(),
                    startTime, endTime,playbackType);            
        } else {
            if(mCallback != null){
                mCallback.onQueryReordFaild(windowIndex,result );
            }
        }
    }

    /**
     * Handles one queued camera per signal; when the queue is empty it unregisters this listener
     * so later signals are not sent here.
     */
    @Override
    public void onAddCameraSync() {
        if(mPlaybackCameras.size() != 0 ){
            addCameraSync(mPlaybackCameras.get(0).mResult, mPlaybackCameras.get(0).mWindowIndex, mPlaybackCameras.get(0).mLoginDevice,
                    mPlaybackCameras.get(0).mChannel, mPlaybackCameras.get(0).mRecorsFiles, mPlaybackCameras.get(0).mPlaybackType,
                    mPlaybackCameras.get(0).mRecordType);
        } else {
            CutDownloadProgress.clearAddCameraSyncListener();
        }
    }

    /**
     * Starts the query at the head of the shared static queue and then removes it; addChannel
     * registers the listeners again, so the next signal can take the next entry. An empty queue
     * unregisters this listener.
     */
    @Override
    public void onAddQueryTaskSync() {
        if(mPlaybackQuerys.size() != 0 ){
            addChannel(mPlaybackQuerys.get(0).mWinIndex,mPlaybackQuerys.get(0).mChannelId,mPlaybackQuerys.get(0).mStartTime,
                    mPlaybackQuerys.get(0).mEndTime,mPlaybackQuerys.get(0).mRecordType,mPlaybackQuerys.get(0).mQueryType);
            mPlaybackQuerys.remove(0);
        } else {
            CutDownloadProgress.clearAddQueryTaskSyncListener();
        }
    }

}
