/*
 * Downloads the face-detection picture recorded on a device channel around a given start time,
 * saves it to a local file and, for small pictures, makes a 64x64 thumbnail. The task runs in
 * doInBackground: it skips work if the thumbnail file exists, gets the device's login handle,
 * searches the device for face pictures in a three-second window, then downloads the last match
 * through the SDK. The SDK reports progress through invoke on its own thread, which wakes the
 * waiting background thread via the shared mEvent. onPostExecute then releases the login, reports
 * the result code to the listener and updates the ImageView if its tag still matches.
 */
package com.mm.android.direct.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_INFO;
import com.company.NetSDK.MEDIAFILE_FACE_DETECTION_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.playback.Event;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The three Integer results are one of the DOWNLOAD_* codes; the String params of execute are not
 * read.
 */
public class DownFacePictureTask extends AsyncTask<String, Integer, Integer> implements CB_fDownLoadPosCallBack {

    public static interface OnDownLoadFacePicListener {
        void OnDownLoadFacePic(int downLoadState, String picPath, String picThumbPath);
    }

    public static final int PICTURE_SMALL = 10;
    public static final int PICTURE_BIG = 11;

    private static final String TAG = "DownFacePictureTask";

    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_EXSITS = -1;
    public static final int DOWNLOAD_FAILED = -2;
    public static final int DOWNLOAD_NORECORD = -3;

    /**
     * Completion signal shared between invoke (SDK callback thread) and doInBackground; all wait
     * and notify calls hold its monitor.
     */
    private Event mEvent = new Event(false);
    private Bitmap mBitmap;
    private ImageView mImageView;
    private Device mDevice;
    private int mChannelNum;
    private BitmapFactory.Options mOptions;
    /**
     * Either PICTURE_SMALL or PICTURE_BIG; only PICTURE_SMALL produces a thumbnail and a bitmap
     * for the ImageView.
     */
    private int mPictureSize;// 小图或者大图
    private String mBasePath;
    private String mFacePicThumbPath;
    private String mFacePicPath;
    private String mStartTime;
    private String mTag;
    private OnDownLoadFacePicListener mListener;

    /**
     * Download handle from DownloadByRecordFile, needed later to stop the download.
     */
    private long mPlayHandle;

    public DownFacePictureTask(int pictureSize, ImageView imageView, Device device, int channelNum, String tag,
            String basePath, String facePicPath, String facePicThumbPath, String startTime,
            OnDownLoadFacePicListener listener) {
        mPictureSize = pictureSize;
        mImageView = imageView;
        mDevice = device;
        mChannelNum = channelNum;
        mTag = tag;
        mBasePath = basePath;
        mFacePicThumbPath = facePicThumbPath;
        mFacePicPath = facePicPath;
        mStartTime = startTime;
        mListener = listener;

        mOptions = new BitmapFactory.Options();
        mOptions.inSampleSize = 1;

        // 创建路径
        boolean flag = UIUtility.createFilePath(null, mBasePath);
        LogHelper.d(TAG, flag ? "创建路径成功：" + mBasePath : "创建路径失败", null);
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (null == mDevice) {
            return DOWNLOAD_FAILED;// 下载失败
        }
        // An existing thumbnail counts as already downloaded, so a list that rebinds rows does not
        // fetch the same picture again.
        File facePicThumb = new File(mFacePicThumbPath);
        if (facePicThumb.exists()) {
            LogHelper.d(TAG, "已有缩略图，不重复下载，任务结束", null);
            return DOWNLOAD_EXSITS;// 缩略图已存在
        }
        LoginHandle mHandle = LoginModule.instance().getLoginHandle(mDevice);
        long loginId = mHandle.handle;
        // A handle of 0 means there is no usable login, so nothing can be queried.
        if (0L == loginId) {
            LogHelper.d(TAG, "登录设备失败", null);
            return DOWNLOAD_FAILED;
        } else {
            LogHelper.d(TAG, "登录设备成功", null);
        }

        MEDIAFILE_FACE_DETECTION_PARAM param = new MEDIAFILE_FACE_DETECTION_PARAM();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = null;
        try {
            date = sdf.parse(mStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If mStartTime fails to parse, the calendar keeps the current time, so the end of the
        // window is then now plus three seconds.
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // The search window is three seconds long: a start of 10:15:30 gives an end of 10:15:33.
        calendar.add(Calendar.SECOND, 3);

        NET_TIME startTime = TimeUtils.String2NetTime(mStartTime, "yyyy-MM-dd HH:mm:ss");
        NET_TIME endTime = TimeUtils.Calendar2NetTime(calendar);
        param.stuStartTime = startTime;
        param.stuEndTime = endTime;
        param.nChannelID = mChannelNum;
        // Small pictures are requested with type 2 and big ones with type 1; any other size leaves
        // emPicType at its default.
        if (mPictureSize == PICTURE_SMALL) {
            param.emPicType = 2;
        } else if (mPictureSize == PICTURE_BIG) {
            param.emPicType = 1;
        }
        param.bDetailEnable = false;

        // A find id of 0 means the query could not start; the low 16 bits of the last error are
        // logged.
        long mLRFindId = INetSDK.FindFileEx(loginId, 6,
                param, 5000);
        if (0 == mLRFindId) {
            LogHelper.d(TAG, "查询图片失败 " + (INetSDK.GetLastError() & 0xffff), null);
            return DOWNLOAD_FAILED;
        }

        // Every slot must be allocated before the call so the SDK can fill it; at most five
        // results are fetched in one call.
        MEDIAFILE_FACE_DETECTION_INFO[] mMEDIAFILE_Array = new MEDIAFILE_FACE_DETECTION_INFO[5];
        for (int i = 0; i < mMEDIAFILE_Array.length; ++i) {
            mMEDIAFILE_Array[i] = new MEDIAFILE_FACE_DETECTION_INFO();
        }
        int nRet = INetSDK.FindNextFileEx(mLRFindId, 6,
                mMEDIAFILE_Array, 5000);
        LogHelper.d(TAG, "查询成功，查询到图片数量为" + nRet, null);

        LogHelper.d(TAG, "关闭查询句柄", null);
        // The find handle is closed before the result is used, since every needed field is already
        // copied into the array.
        INetSDK.FindCloseEx(mLRFindId);
        if (nRet > 0) {
            // Takes the last returned entry: with nRet of 3, index 2 is used.
            MEDIAFILE_FACE_DETECTION_INFO oneMediaFileInfo = mMEDIAFILE_Array[nRet - 1];// 下载最后一幅图片
            NET_RECORDFILE_INFO rec = new NET_RECORDFILE_INFO();
            rec.ch = oneMediaFileInfo.ch;
            rec.nRecordFileType = 4;
            rec.starttime = oneMediaFileInfo.starttime;
            rec.endtime = oneMediaFileInfo.endtime;
            rec.size = oneMediaFileInfo.size;
            // nPicIndex is split across two byte fields: its high byte goes to bImportantRecID and
            // its low byte to bHint, so 0x0102 gives 1 and 2.
            rec.bImportantRecID = (byte) (oneMediaFileInfo.nPicIndex >> 8);
            rec.bHint = (byte) (oneMediaFileInfo.nPicIndex);
            for (int i = 0; i < oneMediaFileInfo.szFilePath.length; ++i) {
                rec.filename[i] = (char) oneMediaFileInfo.szFilePath[i];
            }
            rec.starttime = oneMediaFileInfo.starttime;
            rec.driveno = oneMediaFileInfo.bDriveNo;
            rec.startcluster = oneMediaFileInfo.nCluster;

            LogHelper.d(TAG, "开始下载图片，路径为：" + mFacePicPath, null);
            // Passing this registers invoke as the progress callback for this download.
            mPlayHandle = INetSDK.DownloadByRecordFile(loginId, rec, mFacePicPath, this);
            if (0L == mPlayHandle) {
                LogHelper.d(TAG, "Download picture failed:" + (INetSDK.GetLastError() & 0xffff), null);
                // A partial file left by a failed start is removed so it is not taken for a
                // complete picture.
                File file = new File(mFacePicPath);
                if (file.exists()) {
                    file.delete();
                }
                return DOWNLOAD_FAILED;// 下载失败
            } else {
                try {
                    synchronized (mEvent) {
                        // Waits up to 10 seconds for invoke to notify; the outcome is then judged
                        // by mEvent.bSet, not by whether the wait timed out.
                        mEvent.wait(10 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The download is stopped in both outcomes, so the handle is released whether it
                // finished or timed out.
                INetSDK.StopDownload(mPlayHandle);

                if (!mEvent.bSet) {
                    LogHelper.d(TAG, "等待超时，删除残缺图片：", null);
                    File file = new File(mFacePicPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    return DOWNLOAD_FAILED;// 下载失败
                } else {
                    LogHelper.d(TAG, "下载图片成功", null);
                    // Clears the signal after a success.
                    mEvent.resetEvent();

                    // 生成缩略图
                    LogHelper.d(TAG, "生成缩略图", null);
                    if (mPictureSize == PICTURE_SMALL) {// 只有查询小图才生成缩略图
                        try {
                            mOptions.inJustDecodeBounds = true;// 只读取图片原始信息，不分配内存
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            // Bounds-only decode gives the width; for a 320-pixel width,
                            // inSampleSize becomes 320/64 = 5, decoding at 64 wide. Widths of 64
                            // or less keep a sample size of 1.
                            if (mOptions.outWidth > 64) {
                                final int scaleX = mOptions.outWidth / 64;
                                mOptions.inSampleSize = scaleX;
                            }
                            mOptions.inJustDecodeBounds = false;
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            if (mBitmap != null) {
                                LogHelper.d(TAG, "生成缩略图成功", null);
                                // The sampled bitmap is forced to exactly 64x64 whatever its
                                // aspect ratio, and this bitmap is what onPostExecute shows.
                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64, false);
                                UIUtility.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);
                            }
                        } catch (OutOfMemoryError e) {
                            // On running out of memory, a coarser sample of 10 and a 50x50
                            // thumbnail are used instead.
                            mOptions.inSampleSize = 10;
                            mBitmap = BitmapFactory.decodeFile(mFacePicPath, mOptions);
                            if (mBitmap != null) {
                                mBitmap = Bitmap.createScaledBitmap(mBitmap, 50, 50, false);
                                UIUtility.saveBitmapToSDCard(mBitmap, mFacePicThumbPath);
                            }
                        }
                    }
                }
            }
        } else {
            return DOWNLOAD_NORECORD;// 无图像
        }

        // Success is also returned for big pictures and when no thumbnail could be decoded;
        // mBitmap is then null.
        return DOWNLOAD_SUCCESS;// 下载成功
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread after the background work and releases the login by the device id.
        if (mDevice != null) {
            LoginManager.instance().release(String.valueOf(mDevice.getId()));
        }

        if (mListener != null) {
            mListener.OnDownLoadFacePic(result, mFacePicPath, mFacePicThumbPath);
        }

        // The tag check keeps a reused ImageView from showing another row's picture; EXSITS leaves
        // the view as is, while failure or no record shows the default face icon.
        if (mImageView.getTag().equals(mTag)) {
            if (result == DOWNLOAD_SUCCESS) {
                if (mBitmap != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            } else if (result != DOWNLOAD_EXSITS) {
                mImageView.setImageResource(R.drawable.eventlist_face);
            }
        }
    }

    @Override
    public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) {
        // Only a downloaded size of -1 marks completion; other progress calls are ignored.
        if (dwDownLoadSize == -1) {
            LogHelper.d(TAG, "下载图片完成，通知下载完成", null);
            synchronized (mEvent) {
                mEvent.setEvent();
                mEvent.notify();
            }
        }
    }
}
