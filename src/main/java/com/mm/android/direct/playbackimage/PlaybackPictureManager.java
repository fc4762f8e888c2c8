/*
 * Plays a device channel's recorded pictures as a slideshow. playByPictures logs in, checks replay
 * rights and queries the picture records in a time range, then blocks its thread downloading each
 * picture to a local file. Meanwhile a one-second timer shows the downloaded pictures in order
 * through the callback. The download loop, the timer task, showBitmap and seekBar share the
 * download index, the show index and the path map under mLockIndex. Each download waits on mEvent
 * until invoke() reports the end of the transfer; seekBar moves both indices, playOrPause toggles
 * or restarts, and stopDownLoadAndShowPictures halts both loops.
 */
package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackPictureManager implements CB_fDownLoadPosCallBack, ILoginStateChangeListener {
    private PlaybackPictureCallBack mCallBack;
    /**
     * Completion signal for one download: downLoadPicture resets it and waits on it, and invoke()
     * sets it and wakes the waiter.
     */
    private Event mEvent = new Event(false);
    private boolean mIsPlaying = false;
    /**
     * Zero-length array used only as a monitor for the shared indices and mLocalImagePaths.
     */
    private byte[] mLockIndex = new byte[0];
    private boolean mIsStopDownLoad;// 停止下载相关操作
    /**
     * True while no download loop is running; downLoadAllPictures returns at once when this is
     * false.
     */
    private boolean mIsDownOver = true;
    /**
     * Sized to one slot per second of the queried range, but only the first mTotalCount entries
     * hold returned records.
     */
    private NET_RECORDFILE_INFO[] mFileInfos;
    private long mPlayHandle;
    private int mTotalCount = 0;
    private int mCurDownIndex;// 当前要下载的index
    private int mCurShowIndex = 0;// 当前要显示图片的index
    /**
     * Index of the picture last passed to showPicture; savePicture copies this one.
     */
    private int mShownIndex = 0;// index of the picture on screen
    /**
     * Maps a record index to its local file, or to the literal string "null" when the download
     * could not start or timed out; the timer only shows indices present here.
     */
    private HashMap<Integer, String> mLocalImagePaths = new HashMap<Integer, String>();
    private Timer mTimer;
    private TimerTask mTimerTask;
    private String mBaseFilePath;
    private String mKeyPath = "";
    /**
     * Set by seekBar. The loop then downloads the seek target without storing its path or
     * advancing, and the next pass finds the file on disk and stores it.
     */
    private boolean mIsSeek;
    private boolean mIsShowPic;// 是否已经开启了显示图片的线程
    private Device mDevice;
    private int mChannelNum;

    public static final int ERROR_NO_PICTURE = 1;
    public static final int ERROR_QUERY_PICTURE_FAILED = 2;
    public static final int ERROR_LOGIN_FAILED = 3;
    public static final int ERROR_CHANNEL_NOT_EXIST = 4;
    public static final int ERROR_DISCONNECT = 5;
    public static final int PLAY_FINISH = 6;
    public static final int PLAY_SUCCESS = 0;
    public static final int ERROR_NO_QUERY_RIGHT = 7;

    public PlaybackPictureManager() {
        LoginModule.instance().attachLoginStateChangeListener(this);
    }

    public void setCallback(PlaybackPictureCallBack callback) {
        this.mCallBack = callback;
    }

    public void setKeyPath(String keyPath) {
        mKeyPath = keyPath;
    }

    /**
     * File paths are built by plain concatenation with a file name, so baseFilePath must end with
     * a separator.
     */
    public void setBaseFilePath(String baseFilePath) {
        mBaseFilePath = baseFilePath;
        File file = new File(baseFilePath);
        if (!file.exists()) {
            UIUtility.createFilePath(null, baseFilePath);
        }
    }

    public void playByPictures(Device device, int channelNum, NET_TIME startime, NET_TIME endTime) {
        mDevice = device;
        mChannelNum = channelNum;
        // A zero handle means login failed, and the login error code is forwarded to the callback.
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        long m_hLoginHandle = loginHandle.handle;
        if (m_hLoginHandle == 0) {
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_LOGIN_FAILED, loginHandle.errorCode);
            }
            return;// 登录失败
        }

        // 请求前判断是否有权限
        IN_QueryRights in = new IN_QueryRights();
        in.nUserName = device.getUserName();
        // Rights are one-based and two-digit per channel, e.g. channel 0 asks for "Replay_01".
        in.right = "Replay_" + String.format(Locale.US, "%02d", channelNum + 1);
        OUT_QueryRights out = new OUT_QueryRights();
        boolean ret = CommonConfigServer.instance().queryRights(m_hLoginHandle, in, out);

        // This error code is checked before the result, so it is reported as a failed query rather
        // than as missing rights.
        if (out.nErrorCode == -7777) {
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
            }
            return;
        }

        if (!ret) { // 没有权限,直接返回
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_NO_QUERY_RIGHT, 0);
            }
            return;
        }

        INetSDK.SetDeviceMode(m_hLoginHandle, 8, 0);
        INetSDK.SetDeviceMode(m_hLoginHandle, 6, 1);
        long startSec = TimeUtils.NetTimeToSecode(startime);
        long endSec = TimeUtils.NetTimeToSecode(endTime);
        // Range length in seconds, e.g. a 60-second range allows up to 60 records.
        int fileLen = (int) (endSec - startSec);
        changePlayState(true);
        mFileInfos = new NET_RECORDFILE_INFO[fileLen];
        for (int i = 0; i < mFileInfos.length; i++) {
            mFileInfos[i] = new NET_RECORDFILE_INFO();
        }
        Integer nFileCount = new Integer(-1);
        int nWaitTime = 20000;
        boolean bTime = false;
        boolean zRet = INetSDK.QueryRecordFile(m_hLoginHandle, channelNum, 9, startime, endTime, null, mFileInfos, nFileCount, nWaitTime,
                bTime);
        // Drops this call's login reference once the query is done.
        LoginManager.instance().release(String.valueOf(device.getId()));

        if (zRet) {
            if (nFileCount.intValue() > 0) {
                mTotalCount = nFileCount.intValue();
                // The progress bar receives all picture times before any download starts.
                resetTime();
                // Blocks the calling thread until every picture is fetched or the loop is stopped.
                downLoadAllPictures(device, nFileCount.intValue());
            } else {
                mTotalCount = 0;
                if (mCallBack != null) {
                    mCallBack.notifyError(ERROR_NO_PICTURE, 0);
                }
            }
        } else {
            mTotalCount = 0;
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
            }
        }
    }

    private void resetTime() {
        ArrayList<Pair<NET_TIME, NET_TIME>> timeArray = new ArrayList<Pair<NET_TIME, NET_TIME>>();
        // One time pair per picture found.
        for (int i = 0; i < mTotalCount; i++) {
            timeArray.add(new Pair<NET_TIME, NET_TIME>(mFileInfos[i].starttime, mFileInfos[i].endtime));
        }

        if (mCallBack != null) {
            mCallBack.setProgressTime(timeArray);
        }
    }

    /**
     * Starts the display early: right away when there are five pictures or fewer, otherwise once
     * the download index reaches 5. startShowPictures does nothing after its first call until
     * mIsShowPic is cleared.
     */
    private void downLoadAllPictures(Device device, int totalCount) {
        if (!mIsDownOver) {
            return;
        }

        mIsDownOver = false;

        // 先下载五张,然后在播放,线程阻塞
        if (totalCount <= 5) {
            startShowPictures();
        }

        while (true) {
            try { // 进行睡眠,否则直接也能进入同步代码.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mCurDownIndex == 5) {
                startShowPictures();
            }

            if (mIsStopDownLoad) {
                break;
            }

            synchronized (mLockIndex) {
                // yyyyMMddHHmmss.jpg from the record's start time, the same name getFileName
                // builds, so savePicture can find the file.
                String fileName = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                        mFileInfos[mCurDownIndex].starttime.dwYear, mFileInfos[mCurDownIndex].starttime.dwMonth,
                        mFileInfos[mCurDownIndex].starttime.dwDay, mFileInfos[mCurDownIndex].starttime.dwHour,
                        mFileInfos[mCurDownIndex].starttime.dwMinute, mFileInfos[mCurDownIndex].starttime.dwSecond);
                String imagePath = mBaseFilePath + fileName;
                downLoadPicture(device, imagePath, mFileInfos[mCurDownIndex], mCurDownIndex);
                // Each download takes a login reference through getLoginHandle, released here.
                LoginManager.instance().release(String.valueOf(device.getId()));
                if (!mIsSeek) {
                    mCurDownIndex++;
                } else {
                    mIsSeek = false;
                }
                // With 3 pictures the loop ends after index 2 is fetched and the index becomes 3.
                if (mCurDownIndex >= mTotalCount) {
                    break;
                }
            }

            try {
                Thread.yield();
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // Also reached after a stop request, so a later seek or play can start a new loop.
        mIsDownOver = true;
    }

    /**
     * Replaces any running timer with a fresh one that fires at once and then every 1000 ms.
     */
    private void startShowPictures() {
        if (!mIsShowPic) {
            if (mCallBack != null) {
                mCallBack.startShowPicture(mDevice, mChannelNum);
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            mTimer = new Timer();
            mTimerTask = new PlayPictureTask();
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            mIsShowPic = true;
        }
    }

    /**
     * Failed entries hold the string "null", which is not a null reference, so they are passed on
     * to the callback too.
     */
    public void showBitmap(int index) {
        String filePath = mLocalImagePaths.get(index);
        if (filePath != null) {
            showBitmap(filePath);
        }
    }

    /**
     * Runs inside the timer task's lock; the monitor is reentrant, so the inner synchronized block
     * does not deadlock. Showing the last picture, e.g. index 2 of 3 since 2 + 1 >= 3, resets
     * indices, paths and timer, stops the download loop and calls onFinish.
     */
    private void showBitmap(String filePath) {
        if (mCallBack != null) {
            mCallBack.showPicture(filePath);
            mShownIndex = mCurShowIndex;

            mCallBack.changeProgress(mCurShowIndex, mFileInfos[mCurShowIndex].starttime);

            synchronized (mLockIndex) {
                if ((mCurShowIndex + 1) >= mTotalCount) {
                    changePlayState(false);
                    mCurDownIndex = 0;
                    mCurShowIndex = 0;
                    mLocalImagePaths.clear();

                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }

                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    mIsStopDownLoad = true;
                    mIsSeek = false;
                    mIsShowPic = false;
                    mCallBack.onFinish();
                }
            }
        }
    }

    /**
     * Only sets flags and cancels the timer; the download loop notices mIsStopDownLoad on its next
     * pass, and the callback is not told.
     */
    public void stopDownLoadAndShowPictures() {
        mIsStopDownLoad = true;
        mIsShowPic = false;
        mIsPlaying = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Returns false only when there is no login or the download cannot start. A timeout still
     * returns true with the entry marked "null", and an existing file is reused without
     * downloading.
     */
    private boolean downLoadPicture(Device device, String imagePath, NET_RECORDFILE_INFO info, int index) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle == null) {
            return false;
        }

        long m_hLoginHandle = loginHandle.handle;
        if (m_hLoginHandle == 0) {
            return false;
        }
        File filePic = new File(imagePath);
        if (!filePic.exists()) {
            // Clears any earlier completion so it cannot satisfy this wait.
            synchronized (mEvent) {
                mEvent.resetEvent();
            }
            mPlayHandle = INetSDK.DownloadByRecordFile(m_hLoginHandle, info, imagePath, this);
            // A zero handle means the SDK did not start the download.
            if (0 == mPlayHandle) {
                // 如果下载失败则标记为空的
                mLocalImagePaths.put(index, "null");
                return false;
            }
            try {
                synchronized (mEvent) {
                    // Waits at most 10 seconds for invoke() to report completion, unless it
                    // already has.
                    if (!mEvent.bSet) {
                        mEvent.wait(10000);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mEvent.bSet) {
                // 拖动进度条的时候不显示图片
                if (!mIsSeek) {
                    mLocalImagePaths.put(index, imagePath);
                }
                mEvent.resetEvent();
            } else { // 如果下载超时则删除此文件
                File deleteF = new File(imagePath);
                if (deleteF.exists()) {
                    deleteF.delete();
                }

                // 下载失败则标记为空的
                mLocalImagePaths.put(index, "null");
            }
            // Closes the download handle after both success and timeout.
            INetSDK.StopDownload(mPlayHandle);
        } else {
            mLocalImagePaths.put(index, imagePath);
        }
        return true;
    }

    private String getFileName(NET_RECORDFILE_INFO fileInfo) {
        String fileName = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg", fileInfo.starttime.dwYear,
                fileInfo.starttime.dwMonth, fileInfo.starttime.dwDay, fileInfo.starttime.dwHour, fileInfo.starttime.dwMinute,
                fileInfo.starttime.dwSecond);
        return fileName;
    }

    /**
     * Copies the on-screen picture into the snapshot folder. A non-empty mKeyPath must end with a
     * separator, because the file name is appended directly. The sound plays whether or not the
     * copy succeeded.
     */
    public boolean savePicture() {
        boolean isSave = false;
        // The snapshot folder that the local files' photo grid lists.
        String snapshotPath = SDCardUtil.getAppSDCardPath() + "snapshot/" + mKeyPath;
        File fPath = new File(snapshotPath);
        if (!fPath.exists() && !fPath.mkdirs()) {
            return false;
        }

        // 要复制的文件名
        String fileName = getFileName(mFileInfos[mShownIndex]);
        String oldFilePath = mBaseFilePath + fileName;

        File srcFile = new File(oldFilePath);
        if (!srcFile.exists()) {
            return false;
        }

        String newFileName = snapshotPath + fileName;
        File destFile = new File(newFileName);

        try {
            // Any non-negative transfer result counts as saved.
            if (FileUtils.forTransfer(srcFile, destFile) >= 0) {
                isSave = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MusicTool.get().playSound(0, 0);

        return isSave;
    }

    /**
     * Toggles playback. When no timer exists, either because nothing was shown yet or because the
     * last picture finished, a new thread restarts downloading from index 0.
     */
    public void playOrPause() {
        if (mTotalCount == 0)
            return;
        changePlayState(!mIsPlaying);

        if (mTimerTask == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLockIndex) {
                        mCurDownIndex = 0;
                        mCurShowIndex = 0;
                    }
                    mIsStopDownLoad = false;
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
    }

    /**
     * curTime uses the same seconds scale as TimeUtils.NetTimeToSecode. Both indices jump to the
     * found picture under the lock. A new loop and display start only when none is running or no
     * timer exists; otherwise the running loop continues from the new index.
     */
    public void seekBar(int curTime) {
        if (mTotalCount == 0) {
            return;
        }
        mIsSeek = true;
        mIsStopDownLoad = true;

        synchronized (mLockIndex) {
            mCurDownIndex = findIndexBySeekTime(curTime);
            mCurShowIndex = mCurDownIndex;
        }

        mIsStopDownLoad = false;
        if (mTimerTask == null || mIsDownOver) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startShowPictures();
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }

        changePlayState(true);
    }

    /**
     * Returns the last picture starting at or before curTime, assuming ascending start times. With
     * starts 100, 105 and 110: 107 gives 1, 110 gives 2, 95 gives 0, and any time past the last
     * start gives 2.
     */
    private int findIndexBySeekTime(int curTime) {
        for (int i = 0; i < mTotalCount; i++) {
            NET_RECORDFILE_INFO netRecordFileInfo = mFileInfos[i];
            long infoTime = TimeUtils.NetTimeToSecode(netRecordFileInfo.starttime);
            if (infoTime == curTime) { // 如果点的是进度条正好的时间点
                return i;
            } else if (infoTime > curTime) { // 如果点的是进度条的中间的某个时间点
                if (i > 0) {
                    return (i - 1);
                } else {
                    return 0;// 如果小于第一个时间点,直接返回第一个图片
                }
            }
        }
        return mTotalCount - 1;
    }

    /**
     * Each tick shows the next picture only when playing and its download has finished. Otherwise
     * the index stays put, so a slow download holds the show on the current picture.
     */
    private class PlayPictureTask extends TimerTask {
        @Override
        public void run() {
            synchronized (mLockIndex) {
                if (mIsPlaying && (mCurShowIndex < mFileInfos.length) && (mLocalImagePaths.containsKey(mCurShowIndex))) {
                    showBitmap(mLocalImagePaths.get(mCurShowIndex));
                    ++mCurShowIndex;
                }
            }
        }
    }

    /**
     * Every state change is reported to the callback, even when the value is unchanged.
     */
    private void changePlayState(boolean isPlaing) {
        mIsPlaying = isPlaing;
        if (mCallBack != null) {
            mCallBack.onplayStateChange(mIsPlaying);
        }
    }

    /**
     * Should be called when done, because the constructor registered this object with LoginModule.
     */
    public void unInit() {
        LoginModule.instance().detachLoginStateChangeListener(this);
    }

    @Override
    public void onBeforeLogout(String deviceId) {
        // ignore
    }

    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId) {
        // deviceId is parsed as an integer, so a non-numeric id throws NumberFormatException.
        if (mDevice != null && Integer.valueOf(deviceId).intValue() == mDevice.getId()) {
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_DISCONNECT, 0);
            }
        }
    }

    @Override
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
        // Progress reports are ignored; only a downloaded size of -1 marks completion and wakes
        // the thread waiting in downLoadPicture.
        if (dwDownLoadSize == -1) {
            synchronized (mEvent) {
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }
}
