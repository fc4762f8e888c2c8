/*
 * Plays a device channel's recorded pictures back as a slideshow. playByPictures checks login and
 * replay rights, then queries the picture files in a time range. It then downloads them one by one
 * into local files on the calling thread. Once enough have arrived, a one-second Timer shows them
 * in order. The download loop, the timer task, seekBar and playOrPause share the download and show
 * indices and the index-to-path map, guarded by mLockIndex. The SDK progress callback wakes the
 * downloader through mEvent. setCallback and setBaseFilePath must be called before playByPictures,
 * and unInit when done.
 */
package com.mm.android.direct.door.playback.playbackimage;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.door.playback.Event;
import com.mm.android.direct.gdmssphone.MusicTool;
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

    /**
     * Result codes passed as the first argument of PlaybackPictureCallBack.notifyError.
     */
    public static final int PLAY_SUCCESS = 0;
    public static final int ERROR_NO_PICTURE = 1;
    public static final int ERROR_QUERY_PICTURE_FAILED = 2;
    public static final int ERROR_LOGIN_FAILED = 3;
    public static final int ERROR_CHANNEL_NOT_EXIST = 4;
    public static final int ERROR_DISCONNECT = 5;
    public static final int PLAY_FINISH = 6;
    public static final int ERROR_NO_QUERY_RIGHT = 7;

    /**
     * Sized to the number of seconds in the queried range; only the first mTotalCount entries
     * describe real files.
     */
    private NET_RECORDFILE_INFO[] mFileInfos;
    /**
     * Completion signal for one download: invoke sets it and notifies, downLoadPicture waits on
     * it.
     */
    private Event mEvent = new Event(false);
    private long mPlayHandle;
    private String mBaseFilePath;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Number of files the query returned; zero makes playOrPause and seekBar no-ops.
     */
    private int mTotalCount;
    /**
     * Index of the next picture to download; changed by the loop, seekBar, playOrPause and the
     * finish reset.
     */
    private int mCurDownIndex;
    /**
     * Index of the next picture the timer shows.
     */
    private int mCurShowIndex;

    private boolean mIsPlaying = false;
    private boolean mIsStopDownLoad;
    /**
     * True while no download loop runs, so downLoadAllPictures never runs two loops at once.
     */
    private boolean mIsDownOver = true;
    /**
     * Set by seekBar so the running loop neither advances its index nor records the picture that
     * was in flight.
     */
    private boolean mIsSeek;
    private boolean mIsShowPic;
    /**
     * Zero-length array used only as a monitor for the indices and mLocalImagePaths.
     */
    private byte[] mLockIndex = new byte[0];
    private int mChannelNum;
    private Device mDevice;
    private String mKeyPath = "";
    private PlaybackPictureCallBack mCallBack;
    /**
     * Index to local file path, or the string "null" when a download failed or timed out.
     */
    private HashMap<Integer, String> mLocalImagePaths = new HashMap();


    /**
     * 初始化图片回放
     */

    public PlaybackPictureManager() {
        // Registers for login events so onDisconnect can report a lost device; unInit detaches it.
        LoginModule.instance().attachLoginStateChangeListener(this);
    }

    /**
     * 设置回调函数
     *
     * @param callBack
     */
    public void setCallback(PlaybackPictureCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * 当前通道的主键标记，用于拼接图片的保存路径
     *
     * @param path 主键标记
     */
    public void setKeyPath(String path) {
        this.mKeyPath = path;
    }

    /**
     * 设置图片文件存储路径，所有下载的文件会保存在该路径下
     *
     * @param baseFilePath 存放路径path
     */
    public void setBaseFilePath(String baseFilePath) {
        this.mBaseFilePath = baseFilePath;

        // File names are appended to this path with no separator, so it should end with one.
        File file = new File(baseFilePath);
        if (!file.exists()) {
            UIUtility.createFilePath(null, baseFilePath);
        }
    }

    /**
     * 以图片形式回放
     *
     * @param channelNum 通道号
     * @param startime   查询的开始时间
     * @param endTime    查询的结束时间
     */
    public void playByPictures(Device device, int channelNum, NET_TIME startime, NET_TIME endTime) {
        mDevice = device;
        mChannelNum = channelNum;
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        long loginHandles = loginHandle.handle;
        // A zero handle means login failed; its error code goes to the callback.
        if (loginHandles == 0) {
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_LOGIN_FAILED, loginHandle.errorCode);
            }
            return;
        }

        IN_QueryRights query = new IN_QueryRights();
        query.nUserName = device.getUserName();
        // Right name uses the 1-based channel padded to two digits, so channel 0 asks for
        // "Replay_01".
        query.right = "Replay_" + String.format(Locale.US, "%02d", channelNum + 1);
        OUT_QueryRights out = new OUT_QueryRights();
        boolean bRet = CommonConfigServer.instance().queryRights(loginHandles, query, out);
        // This error code in the output is reported as a query failure and checked before the
        // rights result.
        if (out.nErrorCode == -7777) {
            mCallBack.notifyError(ERROR_QUERY_PICTURE_FAILED, 0);
            return;
        }
        if (!bRet) {
            mCallBack.notifyError(ERROR_NO_QUERY_RIGHT, 0);
            return;
        }

        INetSDK.SetDeviceMode(loginHandles, 8, 0);
        INetSDK.SetDeviceMode(loginHandles, 6, 1);

        // One array slot per second of the range, so a 60 s range allocates 60 entries. An end
        // before the start gives a negative size and the allocation throws.
        int nTime = (int) (TimeUtils.NetTimeToSecode(endTime) - TimeUtils.NetTimeToSecode(startime));// 算出一共要下载的图片文件数量数组
        changePlayState(true);
        mFileInfos = new NET_RECORDFILE_INFO[nTime];
        for (int i = 0; i < nTime; i++) {
            mFileInfos[i] = new NET_RECORDFILE_INFO();
        }
        Integer nFileCount = new Integer(-1);
        int nWaitTime = 20000;
        boolean bTime = false;

        boolean bReturn = INetSDK.QueryRecordFile(loginHandles, mChannelNum, 9,
                startime, endTime, null, mFileInfos, nFileCount, nWaitTime, bTime);
        // Releases the login reference taken for the query; each download releases its own.
        LoginManager.instance().release(String.valueOf(device.getId()));
        if (bReturn) {
            if (nFileCount > 0) {
                mTotalCount = nFileCount;
                resetTime();
                // The download loop runs on this thread, so playByPictures returns only after the
                // loop ends or is stopped.
                downLoadAllPictures(device, nFileCount);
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


    /**
     * 重置进度条的显示
     */
    private void resetTime() {
        ArrayList<Pair<NET_TIME, NET_TIME>> timeArray = new ArrayList();

        // The last picture gets no progress segment: with 4 files, 3 pairs are sent.
        for (int i = 0; i < mTotalCount - 1; i++) {// 排除掉最后一张图
            timeArray.add(new Pair(mFileInfos[i].starttime, mFileInfos[i].endtime));
        }
        if (mCallBack != null) {
            mCallBack.setProgressTime(timeArray);
        }

    }

    /**
     * 下载所有图片到本地
     */
    private void downLoadAllPictures(Device device, int totalCount) {
        // A second caller returns at once while a loop is still running.
        if (mIsDownOver) {
            mIsDownOver = false;
        } else {
            return;
        }
        // With five or fewer pictures the index never reaches 5 before the loop breaks, so display
        // starts immediately. With 3 pictures the loop stops at index 3.
        if (totalCount <= 5) {
            startShowPictures();
        }
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With more pictures, display starts once five downloads are done; startShowPictures
            // ignores repeat calls.
            if (mCurDownIndex == 5) {
                startShowPictures();
            }
            // Checked only between pictures, so a stop waits for the current download to end.
            if (mIsStopDownLoad) {
                break;
            }

            // The lock is held through the whole download, up to the 10 s wait. The timer task and
            // seekBar block until it is released.
            synchronized (mLockIndex) {
                // Name is the start time as a four-digit year followed by two-digit month, day,
                // hour, minute and second, the same form savePicture looks for.
                String fileName = String.format("%04d%02d%02d%02d%02d%02d.jpg",
                        mFileInfos[mCurDownIndex].starttime.dwYear,
                        mFileInfos[mCurDownIndex].starttime.dwMonth,
                        mFileInfos[mCurDownIndex].starttime.dwDay,
                        mFileInfos[mCurDownIndex].starttime.dwHour,
                        mFileInfos[mCurDownIndex].starttime.dwMinute,
                        mFileInfos[mCurDownIndex].starttime.dwSecond);
                String imagePath = mBaseFilePath + fileName;
                downLoadPicture(device, imagePath, mFileInfos[mCurDownIndex], mCurDownIndex);
                LoginManager.instance().release(String.valueOf(device.getId()));
                // After a seek the index was already set by seekBar, so it is kept and only the
                // flag is cleared.
                if (!mIsSeek) {
                    mCurDownIndex++;
                } else {
                    mIsSeek = false;
                }

                // Ends after the last picture; mIsDownOver is then restored below.
                if (mCurDownIndex >= mTotalCount) {
                    break;
                }
            }
            try {
                Thread.yield();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mIsDownOver = true;
    }




    /**
     * 开始展示图片，下载到第5张或用户拖动进度后开始显示
     */
    private void startShowPictures() {
        // mIsShowPic turns repeat calls into no-ops until a stop or finish clears it.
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
            // First tick runs at once, then one per second; each tick shows at most one picture.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            mIsShowPic = true;
        }
    }

    private class PlayPictureTask extends TimerTask {
        @Override
        public void run() {
            // While paused the timer keeps ticking but shows nothing.
            if (!mIsPlaying) {
                return;
            }
            synchronized (mLockIndex) {
                // Waits on the download: the index advances only once that picture has an entry,
                // even a "null" one.
                if (mCurShowIndex < mFileInfos.length && mLocalImagePaths.containsKey(mCurShowIndex)) {
                    showBitmap(mLocalImagePaths.get(mCurShowIndex));// 如果同一次播放中有空的图片那么停留在前一张上直到下一张被填入
                    mCurShowIndex++;
                }
            }
        }
    }

    /**
     * 显示当前下标图片
     *
     * @param index 图片的显示位置
     */
    public void showBitmap(int index) {
        // Shows a picture that is already downloaded; unknown indices do nothing.
        String filePath = mLocalImagePaths.get(index);
        if (filePath != null) {
            showBitmap(filePath);
        }
    }

    /**
     * 根据图片路径显示图片
     *
     * @param filePath String
     */
    private void showBitmap(String filePath) {
        if (mCallBack != null) {
            mCallBack.showPicture(filePath);
            // Progress is reported for mCurShowIndex before the timer task advances it.
            mCallBack.changeProgress(mCurShowIndex, mFileInfos[mCurShowIndex].starttime);
            synchronized (mLockIndex) {
                // Reaching the last index ends playback. With 10 pictures, showing index 9 clears
                // all state and cancels the timer. A later playOrPause therefore sees no task and
                // restarts from 0.
                if (mCurShowIndex + 1 >= mTotalCount) {// 图片显示到最后一张，停止播放并重置状态
                    changePlayState(false);
                    mCurDownIndex = 0;// 将下载、显示的下标重置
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
     * 停止下载和显示图片
     */
    public void stopDownLoadAndShowPictures() {
        // The download loop exits after its current picture; the timer is cancelled, and a later
        // playOrPause restarts downloading.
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
     * 下载录像图片到本地，显示时只需通过图片路径显示图片即可
     *
     * @param path     图片的本地路径
     * @param fileInfo 图片的信息
     */
    private boolean downLoadPicture(Device device, String path, NET_RECORDFILE_INFO fileInfo, int index) {
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        // Without a login the picture is skipped and keeps no map entry.
        if (loginHandle == null) {
            return false;
        }
        long loginHandles = loginHandle.handle;
        if (loginHandles == 0) {
            return false;
        }
        File filePic = new File(path);
        // A file from an earlier run is reused without downloading.
        if (filePic.exists()) {
            mLocalImagePaths.put(index, path);
            return true;// 文件存在直接返回
        }

        synchronized (mEvent) {
            // Cleared before starting so a signal left by the previous picture is not taken as
            // this one's completion.
            mEvent.resetEvent();
        }
        mPlayHandle = INetSDK.DownloadByRecordFile(loginHandles, fileInfo, path, this);
        if (0 == mPlayHandle) {
            // Marked "null" so the display does not stall on a picture that cannot start.
            mLocalImagePaths.put(index, "null");
            return false;
        }
        try {
            synchronized (mEvent) {
                // Waits up to 10 s for invoke to report completion.
                mEvent.wait(10000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On timeout the partial file is deleted and the index marked "null".
        if (mEvent.bSet) {
            if (!mIsSeek) {// 如果是拖动下载完的将不会被添加到显示列表  只有手动拖动的时候才有可能出现这种情况
                mLocalImagePaths.put(index, path);
            }
            mEvent.resetEvent();
        } else {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }

            mLocalImagePaths.put(index, "null");
        }
        // Runs after success or timeout; true is returned in both cases. Only a missing login or a
        // failed start gives false, and the loop ignores the result.
        INetSDK.StopDownload(mPlayHandle);
        return true;
    }






    /**
     * 获取文件名
     *
     * @param fileInfo 需要存储的文件
     * @return String 文件名
     */
    private String getFileName(NET_RECORDFILE_INFO fileInfo) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                fileInfo.starttime.dwYear,
                fileInfo.starttime.dwMonth,
                fileInfo.starttime.dwDay,
                fileInfo.starttime.dwHour,
                fileInfo.starttime.dwMinute,
                fileInfo.starttime.dwSecond);
    }

    /**
     * 保存当前显示后的图片到sd根目录下的相应的文件夹
     */
    public boolean savePicture() {
        boolean result = false;

        // mkdir creates only the last folder, so the snapshot/door folder must already exist or
        // false is returned.
        String copyPath = SDCardUtil.getSDCardPath() + "/snapshot/door/" + mKeyPath;
        File fPath = new File(copyPath);
        if (!fPath.exists()) {
            if (!fPath.mkdir()) {
                return result;
            }
        }

        // Copies the local file for the picture at mCurShowIndex; false if that file was never
        // downloaded.
        String fileName = getFileName(mFileInfos[mCurShowIndex]);
        String oldFilePath = mBaseFilePath + fileName;
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            return result;
        }
        fileName = copyPath + fileName;
        File newFile = new File(fileName);
        try {
            if (FileUtils.forTransfer(oldFile, newFile) > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sound plays whether or not the copy succeeded.
        MusicTool.get().playSound(0, 0);

        return result;
    }

    /**
     * 播放或者暂停 暂停逻辑不在这里设置
     */
    public void playOrPause() {
        if (mTotalCount == 0) {
            return;
        }
        changePlayState(!mIsPlaying);

        // A null task means stopped or finished. Only then are the indices reset and downloading
        // restarted on a new thread. A plain pause or resume just flips the state.
        if (mTimerTask == null) {// 说明是在停止的状态，只有在这种情况下才需要重新下载
            new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (mLockIndex) {
                        mCurDownIndex = 0;
                        mCurShowIndex = 0;
                    }
                    mIsStopDownLoad = false;
                    // Returns at once if the previous loop has not yet set mIsDownOver.
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
    }

    /**
     * 停止下载，从拖动的位置重新下载
     *
     * @param seekTime 秒数
     */
    public void seekBar(int seekTime) {
        if (mTotalCount == 0) {
            return;
        }
        // Set before taking the lock, so a loop mid-download drops its in-flight picture and keeps
        // the index set below.
        mIsSeek = true;
        mIsStopDownLoad = true;// 停止下载和展示
        // Waits for the loop's current download to release the lock before moving both indices.
        synchronized (mLockIndex) {
            mCurDownIndex = findIndexBySeekTime(seekTime);
            mCurShowIndex = mCurDownIndex;
        }
        mIsStopDownLoad = false;
        // Starts a new loop only when none is running or nothing is shown. Otherwise the running
        // loop carries on from the new index.
        if (mTimerTask == null || mIsDownOver) {// 如果正在下载那么此次下载无效，在上次下载下载完后等待将会自动开始下一次下载
            new Thread(new Runnable() {

                @Override
                public void run() {
                    startShowPictures();
                    downLoadAllPictures(mDevice, mTotalCount);
                }
            }).start();
        }
        // A seek always resumes playing.
        changePlayState(true);
    }

    /**
     * 根据当前的秒数查找当前显示图片的下标
     *
     * @param seekTime 秒数
     *
     * @return int 下标
     */
    private int findIndexBySeekTime(int seekTime) {
        // Returns the exact match, otherwise the picture before the first later start. With starts
        // at 100, 105 and 110 s, a seek of 107 gives 1, 90 gives 0, and 200 gives 2.
        for (int i = 0; i < mTotalCount; i++) {
            NET_RECORDFILE_INFO fileInfo = mFileInfos[i];
            long time = TimeUtils.NetTimeToSecode(fileInfo.starttime);
            if (time == seekTime) {
                return i;
            } else if (time > seekTime) {
                if (i > 0) {
                    return i - 1;
                } else {
                    return i;
                }
            }
        }
        return mTotalCount - 1;
    }

    /**
     * 修改播放或暂停状态
     *
     * @param isPlay 状态值
     */
    private void changePlayState(boolean isPlay) {
        // The callback is notified on every call, even when the state does not change.
        mIsPlaying = isPlay;
        if (mCallBack != null) {
            mCallBack.onplayStateChange(mIsPlaying);
        }
    }

    /**
     * 关闭图片回放
     */
    public void unInit() {
        LoginModule.instance().detachLoginStateChangeListener(this);
    }

    @Override
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
        // A downloaded size of -1 marks completion; other progress reports are ignored.
        if (dwDownLoadSize == -1) {
            synchronized (mEvent) {
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }

    @Override
    public void onBeforeLogout(String deviceId) {

    }

    @Override
    public void onDisconnect(String devIp, int devPort, String deviceId) {
        // deviceId must parse as an integer; only the error is reported, and downloads are not
        // stopped here.
        if (mDevice != null && Integer.valueOf(deviceId) == mDevice.getId()) {
            if (mCallBack != null) {
                mCallBack.notifyError(ERROR_DISCONNECT, 0);
            }
        }
    }
}
