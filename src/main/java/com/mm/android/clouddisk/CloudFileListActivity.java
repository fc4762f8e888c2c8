/*
 * Lists .jpg and .dav files stored on a cloud account under one or more channel folders, and lets
 * the user select, download, share or delete them. Listing runs on a worker thread that walks each
 * channel path three folder levels deep and collects rows in tempFileListData; a handler post then
 * copies those rows into fileListData, which the list adapter reads. A download runs on mThread,
 * writes each file to a cache-named path under the external snapshot folders, and renames it to
 * its final name once the length checks pass; progress reaches the dialog through handler message
 * 1001. Sharing asks CloudClient for a short URL for each selected file, then copies it to the
 * clipboard or sends the URLs to a chosen app. Selection lives in each FileInfo.isSelected and is
 * mirrored into selectedFiles by freshSelectList, which also enables or dims the three action
 * buttons.
 */
package com.mm.android.clouddisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.logic.utility.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several threads use the same lists: worker threads read selectedFiles and fileListData directly,
 * while fileListData is replaced or shrunk only inside runnables posted to mHandler, so the
 * adapter sees those changes on the main thread.
 */
public class CloudFileListActivity extends BaseActivity {
    private PullToRefreshListView fileListView;

    /**
     * Rows shown by FileListAdapter. They are replaced as a whole after each listing and shrunk
     * after a delete.
     */
    private List<FileInfo> fileListData = new ArrayList<FileInfo>();

    /**
     * Collects the rows whose cloud delete returned true, so they can be removed from fileListData
     * on the main thread. It is never cleared, so it keeps growing across delete runs.
     */
    private List<FileInfo> removedfileList = new ArrayList<FileInfo>();

    /**
     * Share targets shown in the grid. When exactly one file is selected, index 0 holds an empty
     * ResolveInfo that stands for the copy-link entry, which shifts every real app down by one
     * index.
     */
    private List<ResolveInfo> mAPPs = new ArrayList<ResolveInfo>();

    /**
     * Number of files queued for the current download run, taken from selectedFiles.size() when
     * the run starts.
     */
    private long nTotalDownFileNumber = 0;

    /**
     * Counts the files the download loop has finished with, whether they succeeded or failed the
     * length check. It is used only in log output.
     */
    private long nDownloadFileNumber = 0;

    /**
     * Final folder for pictures and for any name that is not .dav. Partially downloaded pictures
     * also wait here under a .jpgcache name.
     */
    private String DOWNLOADPATH_THM = Environment.getExternalStorageDirectory().getPath() + "/snapshot/";

    /**
     * Final folder for .dav videos. Their .davcache download files and placeholder .jpg snapshots
     * are kept here too.
     */
    private String DOWNLOADPATH_DAV = Environment.getExternalStorageDirectory().getPath() + "/snapshot/video/";

    /**
     * Thumbnail URLs whose fetch is queued or running, so that repeated getView calls do not queue
     * the same URL twice. The list is synchronized because pool threads remove entries while the
     * main thread adds them.
     */
    private List<String> mDownLoadList = Collections.synchronizedList(new ArrayList<String>());

    private View backLeft;

    private View selectAll;

    private FileListAdapter fileListAdapter;

    private ImageView downloadFile;

    private ImageView deleteFiles;

    private ImageView shareFile;

    /**
     * Snapshot of the checked rows, rebuilt by freshSelectList. Download and share act on this
     * list, while deleteCloudFiles reads isSelected on fileListData directly.
     */
    private List<FileInfo> selectedFiles = new ArrayList<FileInfo>();

    private AlertDialog mProgressDialog;

    private View customProgressDialogView;

    private ProgressBar progressBar;

    private TextView progressValue;

    private View cancleDownload;

    /**
     * Download percentage. The download thread writes it, handler message 1001 reads it, and
     * cancelThread resets it to 0 after a join.
     */
    private int currentProgress = 0;

    /**
     * Channel folder paths taken from the channelPaths extra. A segment equal to "null" (in any
     * case) is skipped when listing.
     */
    private String[] channelPathArray;

    /**
     * Most recent bitmap decoded from a local thumbnail file. All getView calls share this field.
     */
    private Bitmap mBitmapLocal;

    private Dialog mShareDialog;

    private String strCloudType;

    private static final String BUNDLE_POSITION = "position";

    private static final String BUNDLE_TYPE = "type";

    private static final String BUNDLE_URL = "url";

    private static final int COPY_SUCCESS = 0;

    private static final int COPY_FAILD = -1;

    private static final int DOWNLOAD_FINISH = 101;

    /**
     * Main-thread receiver for worker results. Messages 1000 and DOWNLOAD_FINISH redraw the list,
     * 1001 shows the progress, COPY_FAILD reports a share failure, and COPY_SUCCESS either copies
     * one link or sends all the links to the chosen app; both share cases close the progress and
     * share dialogs.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
            case DOWNLOAD_FINISH:
                fileListAdapter.notifyDataSetChanged();
                break;
            case 1001:
                // The percentage comes from byte counts worked out on the download thread. It is
                // clamped here so that the text and the bar never go past the bar's maximum of
                // 100.
                if (currentProgress > 100) {
                    currentProgress = 100;
                }
                progressValue.setText(getString(R.string.cloud_disk_downdload_progress) + currentProgress + "%");
                progressBar.setProgress(currentProgress);
                break;
            case COPY_FAILD:
                Toast.makeText(CloudFileListActivity.this,
                        getString(R.string.local_file_cloud_share_faild), 2000).show();
                DialogHelper.instance().dismissProgressDialog();
                mShareDialog.dismiss();
                break;
            case COPY_SUCCESS:
                // position is the index tapped in the share grid. type is 1 only for the copy-link
                // entry, meaning a single selection and position 0; otherwise it is 0.
                int position = msg.getData().getInt(BUNDLE_POSITION, 0);
                int type = msg.getData().getInt(BUNDLE_TYPE, 0);
                String[] urlArray = msg.getData().getStringArray(BUNDLE_URL);
                if (urlArray != null) {
                    switch (type) {
                    // The copy-link case is only chosen when one file is selected, so urlArray
                    // holds a single URL.
                    case 1:
                        Toast.makeText(CloudFileListActivity.this, getString(R.string
                                .local_file_cloud_copy_success) + urlArray[0], 2000).show();
                        copy(urlArray[0], CloudFileListActivity.this);
                        break;
                    default:
                        // Each URL is followed by CRLF. For two files the shared text is
                        // "url1\r\nurl2\r\n".
                        StringBuffer urls = new StringBuffer();
                        for (int i = 0; i < urlArray.length; i++) {
                            urls.append(urlArray[i]).append("\r\n");
                        }
                        // position indexes mAPPs directly, matching the grid. With a single
                        // selection, index 0 is the placeholder, so the real apps start at index 1
                        // on both sides.
                        ResolveInfo resolveInfo = mAPPs.get(position);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name));
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, urls.toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }
                }
                // Both dialogs are closed after either branch, and also when urlArray is null.
                DialogHelper.instance().dismissProgressDialog();
                mShareDialog.dismiss();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    private Thread mThread;

    private String netURL;

    private DialogHelper mDialogHelper;

    /**
     * The order matters: initData fills channelPathArray and mDialogHelper, initUI creates the
     * adapter that the handler and the listing thread later notify, and only then does the first
     * listing start with the blocking progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_disk_file_download);

        initData();
        initUI();
        getAllDateList(channelPathArray, true);
    }

    /**
     * Closes any dialogs that are still open so they do not outlive the window. Worker threads are
     * not stopped here.
     */
    @Override
    protected void onDestroy() {
        DialogHelper.instance().dismissProgressDialog();
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the folder, together with any missing parents, when it is absent. The result of
     * mkdirs is not checked.
     */
    private void makeSurePathExist(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * cancelThread joins mThread, which is still null at creation, so it returns at once. The
     * folders are created only when the card is mounted and has more than 10 MB free. The
     * channelPaths extra must be present, because split is called on it directly.
     */
    private void initData() {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        strCloudType = getIntent().getStringExtra("type");
        if (checkSDCard()) {
            // cancel download thread if have
            cancelThread();
            // This is the same folder as DOWNLOADPATH_THM, which is created again on the next
            // line.
            makeSurePathExist(sdPath + "/snapshot/");
            makeSurePathExist(DOWNLOADPATH_THM);
            makeSurePathExist(DOWNLOADPATH_DAV);
        }
        mDialogHelper = DialogHelper.instance();
        // The pattern escapes the pipe, so "a|null|b" becomes three channel paths, and the middle
        // one is skipped later.
        channelPathArray = getIntent().getStringExtra("channelPaths").split("\\|");
    }

    /**
     * Each call starts a new listing thread. isShowProgressDialog chooses between the modal dialog
     * (first load) and the pull-to-refresh header (refresh), and decides which of the two is
     * closed afterwards.
     */
    private void getAllDateList(final String[] channelPathArray, final boolean isShowProgressDialog) {
        if (isShowProgressDialog) {
            mDialogHelper.showProgressDialog(this, false);
        }
        new Thread(new Runnable() {
            public void run() {
                // Cleared once per run, so the rows from every channel accumulate in this one
                // list.
                tempFileListData.clear();
                for (String channelPath : channelPathArray) {
                    // clear temp list
                    dateList.clear();
                    commonFileList.clear();
                    picOrRecFileList.clear();
                    if (!channelPath.equalsIgnoreCase("null")) {
                        // Level one lists the channel itself. Only its sub-folders are followed;
                        // files at this level never become rows.
                        dateList = CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, channelPath));
                        for (CommonFileInfo dateInfo : dateList) {
                            if (dateInfo.isDir) {
                                String filePath = dateInfo.path;
                                commonFileList.addAll(CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, filePath)));
                            }
                        }

                        // Level two: files become rows, and folders are expanded one more level.
                        for (CommonFileInfo commonFileInfo : commonFileList) {
                            if (!commonFileInfo.isDir) {
                                loadFile(commonFileInfo);
                            } else {
                                picOrRecFileList.addAll(CommonFileInfo.praseJson(CloudClient.getFileList(mHandler, commonFileInfo.path)));
                            }
                        }

                        // Level three: only files are used, and folders found here are not opened.
                        for (CommonFileInfo commonFileInfo : picOrRecFileList) {
                            if (!commonFileInfo.isDir) {
                                loadFile(commonFileInfo);
                            }
                        }
                    }
                }
                // The finished list is swapped in on the main thread, so the adapter never sees it
                // change mid-layout. recordHaveSelectedFiles then restores selections made before
                // the refresh, matching them by file name.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileListData.clear();
                        fileListData.addAll(tempFileListData);
                        if (isShowProgressDialog) {
                            mDialogHelper.dismissProgressDialog();
                        } else {
                            fileListView.onRefreshComplete();
                        }
                        recordHaveSelectedFiles();
                        fileListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Scratch lists used only by the listing thread. They are fields rather than locals, so they
     * are reused and reassigned from one run to the next.
     */
    List<CommonFileInfo> dateList = new ArrayList<CommonFileInfo>();

    List<CommonFileInfo> commonFileList = new ArrayList<CommonFileInfo>();

    List<CommonFileInfo> picOrRecFileList = new ArrayList<CommonFileInfo>();

    final List<FileInfo> tempFileListData = new ArrayList<FileInfo>();

    /**
     * Turns one cloud entry into a row, keeping only paths that end in .jpg or .dav in any case. A
     * row counts as already downloaded when its final local file exists and either the account is
     * Type_SkyDrive, the name contains ".jpg" and the file is not empty, or the local length
     * equals the cloud length. For example, a 2048-byte clip with a 2048-byte local copy is
     * marked, and one with a 1000-byte local copy is not.
     */
    private void loadFile(CommonFileInfo commonFileInfo) {
        FileInfo fileInfo = new FileInfo();
        String path = commonFileInfo.path;
        fileInfo.path = path;
        // The name is the text after the last slash, so "/a/b/c.jpg" gives "c.jpg".
        fileInfo.fileName = path.substring(path.lastIndexOf("/") + 1);
        fileInfo.length = commonFileInfo.length;
        fileInfo.isDir = commonFileInfo.isDir;
        // getFullPath gives the final name after the rename, not the cache name used while
        // downloading.
        File localFile = new File(getFullPath(fileInfo.fileName));
        if(path.toLowerCase(Locale.US).endsWith(".jpg") || path.toLowerCase(Locale.US).endsWith(".dav")){
            if (localFile.exists() && localFile.length() != 0 && strCloudType.compareTo(CloudClient.Type_SkyDrive) == 0 && fileInfo.fileName.indexOf(".jpg") != -1){
                fileInfo.isHaveDownLoad = true;
            } else if (localFile.exists() && localFile.length() == fileInfo.length){
                fileInfo.isHaveDownLoad = true;
            }
            tempFileListData.add(fileInfo);
        }
    }

    /**
     * Matching is by file name. Because the inner loop stops at the first match, only the first
     * row with each selected name gets its check mark back.
     */
    private void recordHaveSelectedFiles() {
        for (FileInfo selectFile : selectedFiles) {
            for (FileInfo fileInfo : fileListData) {
                if (fileInfo.fileName.equals(selectFile.fileName)) {
                    fileInfo.isSelected = true;
                    break;
                }
            }
        }
    }

    /**
     * Joins any earlier worker, then deletes each checked row with one cloud call per file. Rows
     * leave the list only after every call has returned, on the main thread, and a row whose
     * delete failed stays in place.
     */
    private void deleteCloudFiles() {
        cancelThread();
        mDialogHelper.showProgressDialog(this, false);
        mThread = new Thread(){
            public void run() {
                for (int i = 0; i < fileListData.size(); i++) {
                    FileInfo fileInfo = fileListData.get(i);
                    if (fileInfo.isSelected) {
                        boolean isDeleteSuccess = CloudClient.deleteFile(mHandler, fileInfo.path);
                        if (isDeleteSuccess) {
                            removedfileList.add(fileInfo);
                        }
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileListData.removeAll(removedfileList);
                        mDialogHelper.dismissProgressDialog();
                        fileListAdapter.notifyDataSetChanged();
                    }
                });;
            };
        };
        mThread.start();
    }

    /**
     * selectedFiles must be rebuilt before any action reads it, because check marks change only
     * isSelected. At least one selected file enables the buttons, and none disables them.
     */
    private void freshSelectList() {
        selectedFiles.clear();
        for (int i = 0; i < fileListData.size(); i++) {
            if (fileListData.get(i).isSelected == true) {
                selectedFiles.add(fileListData.get(i));
            }
        }

        if (selectedFiles.size() > 0) {
            setPopupWindowBtnEnable(true);
        } else {
            setPopupWindowBtnEnable(false);
        }
    }

    /**
     * Adds up the cloud sizes of the selected files. For selections of 100, 200 and 700 bytes it
     * returns 1000, which becomes the denominator of the download percentage.
     */
    private long getAllFileSize() {
        long nTotalLen = 0;
        for (int i = 0; i < selectedFiles.size(); i++) {
            nTotalLen += selectedFiles.get(i).length;
        }

        return nTotalLen;
    }

    /**
     * Cuts the name at its last dot, so "/x/clip.dav" becomes "/x/clip". A null or empty name, or
     * one with no dot, is returned unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Writes a placeholder JPEG beside a downloaded video. For ".../video/clip.dav" it creates
     * ".../video/clip.jpg" from the localfile_body_davbg_n drawable at quality 100. The drawable
     * must be a BitmapDrawable for the cast to work, and file errors are only printed.
     */
    private void SaveDavSnapshot(String fileName) {
        String jpgFile = getFileNameNoEx(fileName);
        jpgFile += ".jpg";

        try {
            OutputStream of = new FileOutputStream(jpgFile);
            Drawable dw = getResources().getDrawable(R.drawable.localfile_body_davbg_n);
            BitmapDrawable dwmp = (BitmapDrawable) dw;
            Bitmap bmp = dwmp.getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, of);
            of.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the bytes in cache files that are shorter than their cloud size, which are the
     * partial downloads the loop will resume. For a cache of 300 of 1000 bytes and another of 1000
     * of 1000 bytes, it returns 300. This total seeds the progress counter, so resumed files start
     * from the share they already have.
     */
    public long getFileExistLength(List<FileInfo> fileList) {
        long nLenght = 0;
        for (FileInfo fileInfo : fileList) {
            String path = fileInfo.path;
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            File localFile = new File(getFillDownloadPath(fileName));
            if (localFile.exists() && localFile.length() < fileInfo.length) {
                nLenght += localFile.length();
            }
        }
        return nLenght;
    }

    /**
     * Wires the list, the title-bar buttons and the three action buttons. The action buttons start
     * dimmed until something is selected.
     */
    private void initUI() {
        fileListView = (PullToRefreshListView) findViewById(R.id.cloud_device_file_download_list);
        fileListAdapter = new FileListAdapter(this);
        fileListView.setOnItemClickListener(fileListAdapter);
        fileListView.setAdapter(fileListAdapter);
        // A pull-to-refresh listing reuses the same walk without the modal dialog, and closes the
        // refresh header when it finishes.
        fileListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getAllDateList(channelPathArray, false);
            }
        });

        backLeft = findViewById(R.id.device_file_download_left);
        backLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CloudFileListActivity.this.finish();
            }
        });

        selectAll = findViewById(R.id.device_file_download_title_right);
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The selectAll tag holds 0 or 1 as the all-selected flag. The view must start
                // with a tag whose text parses as an integer, because the first click runs
                // parseInt on it.
                if (Integer.parseInt(selectAll.getTag().toString()) == 0) {
                    selectAll.setBackgroundResource(R.drawable.common_nav_selectall_h);
                    for (int i = 0; i < fileListData.size(); i++) {
                        fileListData.get(i).isSelected = true;
                    }
                    fileListAdapter.notifyDataSetChanged();
                    selectAll.setTag(1);
                } else {
                    selectAll.setBackgroundResource(R.drawable.common_nav_selectall_n);
                    for (int i = 0; i < fileListData.size(); i++) {
                        fileListData.get(i).isSelected = false;
                    }
                    fileListAdapter.notifyDataSetChanged();
                    selectAll.setTag(0);
                }
                // Rebuilds selectedFiles and the button state from the isSelected flags that were
                // just changed.
                freshSelectList();
            }
        });

        downloadFile = (ImageView) findViewById(R.id.file_download);
        downloadFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Brings selectedFiles in line with the check marks before the worker reads it.
                freshSelectList();
                // A download starts only when the card is mounted and has more than 10 MB free;
                // otherwise the click does nothing.
                if (checkSDCard()) {
                    // cancel download thread if have
                    cancelThread();
                    nDownloadFileNumber = 0;
                    nTotalDownFileNumber = selectedFiles.size();
                    final long nTotalLen = getAllFileSize();
                    // Reset on every start. stopDownloadThread clears it to end the loop between
                    // files.
                    isDownloading = true;
                    showDownloadDialog();
                    mThread = new Thread() {
                        public void run() {
                            try {

                                // The listener is built with the partial bytes already on disk.
                                // Each callback adds the new bytes and works out the percentage
                                // against the selected total; for example, 250 of 1000 bytes gives
                                // 25, which is posted as message 1001.
                                DownInfo downInfoListener = new DownInfo(getFileExistLength(selectedFiles)) {
                                    void NotifyDownInfo(int nlen) {
                                        nCurrentLen += nlen;
                                        currentProgress = (int) (100.0 * nCurrentLen / nTotalLen);
                                        Log.d("project_log", "android=> len: " + nlen + " curlen:" + nCurrentLen + " TotalLen:" + nTotalLen + " progress:" + currentProgress);
                                        mHandler.sendEmptyMessage(1001);
                                    }
                                };
                                for (FileInfo fileInfo : selectedFiles) {
                                    // Checked before each file, so a stop takes effect between
                                    // files. This early return skips the dialog dismissal below.
                                    if(!isDownloading) return;
                                    // Kept in a field so that stopDownloadThread can name the
                                    // transfer to stop.
                                    netURL = fileInfo.path;
                                    String fileName = netURL.substring(netURL.lastIndexOf('/') + 1);
                                    File localFile = null;
                                    int nRet = 0;
                                    localFile = new File(getFillDownloadPath(fileName));
                                    // A cache file shorter than the cloud size is resumed: for 300
                                    // of 1000 bytes, the range 300 to 1000 is requested. Any other
                                    // existing cache file is deleted and the whole file is
                                    // requested, with 0 and 0 as the range.
                                    Log.d("app_cloud", "begin to down file " + fileName);
                                    // TODO 文件下载一半失败的话，不要删除文件，继续下载
                                    if (localFile.exists() && localFile.length() < fileInfo.length) {
                                        double beginPoint = (double) localFile.length();
                                        double endPoint = (double) fileInfo.length;
                                        nRet = CloudClient.startDownload(mHandler, getFillDownloadPath(fileName),
                                                netURL, beginPoint, endPoint, downInfoListener);
                                    } else {
                                        if (localFile.exists()) localFile.delete();
                                        nRet = CloudClient.startDownload(mHandler, getFillDownloadPath(fileName),
                                                netURL, 0, 0, downInfoListener);
                                    }

                                    // For Type_SkyDrive pictures, a failed partial cache file is
                                    // deleted so it is not resumed later. -1 ends the whole run, 1
                                    // reports the file and moves on, and other non-zero codes fall
                                    // through to the counting and snapshot step below.
                                    if (nRet != 0) { // 下载失败
                                        if (strCloudType.compareTo(CloudClient.Type_SkyDrive) == 0 && fileName.indexOf(".jpg") != -1){
                                            Log.d("app_cloud", "delete fail down file " + fileName);
                                            File deleteFile = new File(getFillDownloadPath(fileName));
                                            if (deleteFile.exists() && deleteFile.length() < fileInfo.length){
                                                deleteFile.delete();
                                            }
                                        }
                                        // -1 is the stopped case. Breaking out still reaches the
                                        // dialog dismissal after the loop.
                                        if (nRet == -1) {
                                            break; // 下载停止
                                        } else if (nRet == 1) {
                                            DialogHelper.instance().showToast(CloudFileListActivity.this,
                                                    fileName + " "+getString(R.string.local_file_clould_download_failed));
                                            continue;
                                        }
                                    } else {
                                        // Success path. Outside Type_SkyDrive, the cache file must
                                        // match the cloud length exactly. A match renames the
                                        // cache file to its final name and redraws the list so the
                                        // downloaded mark appears.
                                        long nfileLength = localFile.length();
                                        // Sky drive: any non-empty file counts as downloaded
                                        if (nRet == 0 && localFile.exists() && localFile.length() != 0 && strCloudType.compareTo(CloudClient.Type_SkyDrive) == 0){
                                            fileInfo.isHaveDownLoad = true;
                                            Log.d("app_cloud", "down file " + fileName + " success");
                                            RenameDownFile(getFullPath(fileName),
                                                    getFillDownloadPath(fileName));
                                            mHandler.sendEmptyMessage(1000);
                                        } else if (nRet == 0 && localFile.exists() && localFile.length() == fileInfo.length) {
                                            fileInfo.isHaveDownLoad = true;
                                            Log.d("app_cloud", "down file " + fileName + " success");
                                            RenameDownFile(getFullPath(fileName),
                                                    getFillDownloadPath(fileName));
                                            mHandler.sendEmptyMessage(1000);
                                        } else {
                                            // A length mismatch counts the file as handled but
                                            // skips the snapshot. The cache file stays on disk and
                                            // is resumed on the next run.
                                            Log.d("app_cloud", "down file " + fileName + " fail, file length is " + nfileLength + " expect:" + fileInfo.length);
                                            nDownloadFileNumber++;
                                            continue;
                                        }
                                    }
                                    nDownloadFileNumber++;
                                    Log.d("app_cloud", "complete file is " + nDownloadFileNumber + " :total file is " + nTotalDownFileNumber);
                                    // Videos get a placeholder .jpg written next to their final
                                    // file.
                                    if (isDavFile(fileName)) {
                                        SaveDavSnapshot(CloudFileListActivity.this.getFullPath(fileName));
                                    }
                                }
                                // Closes the dialog after the loop finishes or breaks, then
                                // redraws the list.
                                mProgressDialog.dismiss();
                                mHandler.sendEmptyMessage(1000);
                            } catch (Exception e) {
                                Log.e("error", e.toString());
                            }
                        };
                    };
                    mThread.start();
                }
            }
        });

        shareFile = (ImageView) findViewById(R.id.file_share);
        shareFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog receives selectedFiles itself, so ImageAdapter reads the same list
                // object.
                freshSelectList();
                showShareDialog(selectedFiles);
            }
        });

        deleteFiles = (ImageView) findViewById(R.id.file_delete);
        deleteFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                freshSelectList();
                // Only the positive button starts deleteCloudFiles; the negative button just
                // closes the dialog.
                CommonUtils.setAlertButtonCenter(new AlertDialog.Builder(CloudFileListActivity.this).setTitle(R.string.common_msg_title).setMessage(R.string.common_msg_del_confirm)
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCloudFiles();
                            }
                        }).show(), 2);
            }
        });
        // Nothing is selected at start-up, so the three action buttons begin dimmed and disabled.
        setPopupWindowBtnEnable(false);
    }

    // flag used to stop download
    private Boolean isDownloading = true;
    /**
     * The flag stops the loop before the next file starts, and stopDownload asks CloudClient to
     * end the transfer of the current URL.
     */
    private void stopDownloadThread() {
        isDownloading = false;
        CloudClient.stopDownload(mHandler, netURL);
    }

    /**
     * Blocks the calling thread until mThread ends, then clears it and resets the progress. With
     * no thread it returns at once. When called from the main thread, the UI waits for the join.
     */
    private void cancelThread() {
        if (mThread == null) {
            return;
        }
        try {
            mThread.join();
            mThread = null;
            currentProgress = 0;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mounted storage with more than 10 MB available. With 4096-byte blocks, that means
     * more than 2560 free blocks.
     */
    public static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            if (availableBlocks * blockSize > 10 * 1024 * 1024) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh view for each run. The dialog cannot be cancelled with Back, so its own
     * cancel button is the only way to close it early. setContentView is called after show because
     * it replaces the content of the window that show created.
     */
    private void showDownloadDialog() {
        customProgressDialogView = View.inflate(this, R.layout.cloud_disk_progress, null);
        progressValue = (TextView) customProgressDialogView.findViewById(R.id.progress_value);
        progressValue.setText(getString(R.string.cloud_disk_downdload_progress) + "0%");
        cancleDownload = customProgressDialogView.findViewById(R.id.cancle_download);
        // Stops the transfer first so that the following join does not wait for the remaining
        // files, then closes the dialog.
        cancleDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stopDownloadThread();
                cancelThread();
                mProgressDialog.dismiss();
            }
        });
        progressBar = (ProgressBar) customProgressDialogView.findViewById(R.id.download_progressbar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        mProgressDialog = new AlertDialog.Builder(this).setCancelable(false).show();
        mProgressDialog.setContentView(customProgressDialogView);
    }

    /**
     * Cache name for pictures: "c.jpg" becomes "c.jpg.jpgcache".
     */
    public String addJpgCache(String fileName) {
        return fileName + ".jpgcache";
    }

    /**
     * Cache name for videos: "v.dav" becomes "v.dav.davcache".
     */
    public String addDavCache(String fileName) {
        return fileName + ".davcache";
    }

    /**
     * Compares the last four characters with ".jpg" and the last five with ".jpeg", ignoring case.
     * Names shorter than five characters make substring throw unless they end in ".jpg".
     */
    public boolean isJpgFile(String fileName) {
        return (fileName.substring(fileName.length() - 4, fileName.length()).compareToIgnoreCase(".jpg") == 0 || fileName
                .substring(fileName.length() - 5, fileName.length()).compareToIgnoreCase(".jpeg") == 0);
    }

    /**
     * Compares the last four characters with ".dav", ignoring case. Names shorter than four
     * characters make substring throw.
     */
    public boolean isDavFile(String fileName) {
        return (fileName.substring(fileName.length() - 4, fileName.length()).compareToIgnoreCase(".dav") == 0);
    }

    /**
     * Path a file is downloaded to. "v.dav" goes to the video folder as "v.dav.davcache", pictures
     * go to the snapshot folder with ".jpgcache", and any other name is written under its own
     * name.
     */
    public String getFillDownloadPath(String fileName) {
        if (fileName.substring(fileName.length() - 4, fileName.length()).compareToIgnoreCase(".dav") == 0) {
            return (DOWNLOADPATH_DAV + addDavCache(fileName));
        } else if (isJpgFile(fileName)) {
            return (DOWNLOADPATH_THM + addJpgCache(fileName));
        }
        return (DOWNLOADPATH_THM + fileName);
    }

    /**
     * Final path after the rename: .dav files go to the video folder, and everything else to the
     * snapshot folder.
     */
    public String getFullPath(String fileName) {
        if (fileName.substring(fileName.length() - 4, fileName.length()).compareToIgnoreCase(".dav") == 0) {
            return (DOWNLOADPATH_DAV + fileName);
        }
        return (DOWNLOADPATH_THM + fileName);

    }

    /**
     * Moves a cache file to its final name for .jpg, .jpeg and .dav names. Other names need no
     * move, because their download path already equals their final path.
     */
    public void RenameDownFile(String orgFileName, String downFileName) {
        if (isJpgFile(orgFileName) || isDavFile(orgFileName)) {
            File orgfile = new File(orgFileName);
            File downfile = new File(downFileName);
            downfile.renameTo(orgfile);
        }
    }

    /**
     * Thumbnails go into a hidden .thumbnail subfolder of the snapshot folder, which is created on
     * demand on every call.
     */
    public String getThumbnailPicPath(String fileName) {
        makeSurePathExist(DOWNLOADPATH_THM + "/.thumbnail/");
        return DOWNLOADPATH_THM + "/.thumbnail/" + fileName;
    }

    /**
     * 255 is fully opaque, and 76 is about 30%, which dims the buttons while they are disabled.
     */
    private void setPopupWindowBtnEnable(boolean enable) {
        int i;
        if (enable) {
            i = 255;
        } else {
            i = 76;
        }
        downloadFile.setAlpha(i);
        shareFile.setAlpha(i);
        deleteFiles.setAlpha(i);
        downloadFile.setEnabled(enable);
        shareFile.setEnabled(enable);
        deleteFiles.setEnabled(enable);
    }

    /**
     * Queues at most one fetch per URL at a time. The server request always asks for 480×320 at
     * quality 50; width and height are passed only to BitmapCache.addBitmap. The URL leaves
     * mDownLoadList only after a successful fetch, so after a failure it stays and later getView
     * calls skip it.
     */
    private void downloadThumbnailAndGetBitmap(final String url, final String localPath, final int width, final int height) {
        if (!mDownLoadList.contains(url)) {
            if (!TextUtils.isEmpty(url)) {
                mDownLoadList.add(url);
                ThreadPoolFactory.getInstance().execute(new Runnable() {
                    public void run() {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("Path", url);
                            obj.put("Quality", 50);
                            obj.put("Height", 320);
                            obj.put("Width", 480);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        boolean bRet = CloudClient.getThumbnailFile(mHandler, localPath, obj.toString(), 200 * 256);
                        if (bRet) {
                            // The list is redrawn only when the cache accepted the file, so that
                            // getView can pick up the new bitmap.
                            boolean add = BitmapCache.getInstance().addBitmap(url, localPath, width, height);
                            if (add) {
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            }
                            mDownLoadList.remove(url);
                        }
                    }
                });
            } else {
                Log.e("\u03b4\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffdURL", url);
            }
        }
    }

    /**
     * getShareAPPs must run before the adapter is built, because the grid's count comes from
     * mAPPs. The share view is stretched to the screen width and the dialog sits at the bottom.
     */
    public void showShareDialog(List<FileInfo> fileInfos) {
        View shareView = LayoutInflater.from(this).inflate(R.layout.cloud_disk_share, null);
        shareView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        mShareDialog = new AlertDialog.Builder(this).show();
        mShareDialog.setContentView(shareView);
        mShareDialog.setCancelable(true);
        mShareDialog.getWindow().setGravity(Gravity.BOTTOM);
        getShareAPPs();
        GridView gridView = (GridView) shareView.findViewById(R.id.share_grid);
        ImageAdapter adapter = new ImageAdapter(getApplicationContext(), fileInfos);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);
        LinearLayout cancel = (LinearLayout) shareView.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });
    }

    /**
     * Adds the copy-link placeholder for a single selection, then every activity that accepts a
     * text/plain ACTION_SEND.
     */
    private List<ResolveInfo> getShareAPPs() {
        mAPPs.clear();
        if (selectedFiles.size() == 1) {
            ResolveInfo resolveInfo = new ResolveInfo();
            mAPPs.add(resolveInfo);
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        List<ResolveInfo> apps = getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        mAPPs.addAll(apps);
        return mAPPs;
    }

    /**
     * Grid of share targets backed by mAPPs. A tap fetches a share URL for each file in mFileInfos
     * and reports back through mHandler.
     */
    private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private List<FileInfo> mFileInfos;

        private LayoutInflater mInflater;

        public ImageAdapter(Context context, List<FileInfo> fileInfos) {
            mInflater = LayoutInflater.from(context);
            this.mFileInfos = fileInfos;
        }

        /**
         * The count includes the copy-link placeholder when there is one.
         */
        @Override
        public int getCount() {
            return mAPPs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ResolveInfo resolveInfo;
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.share_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_titel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The placeholder slot shows the copy-link entry, and every other slot shows the app's
            // icon and label.
            if (selectedFiles.size() == 1 && position == 0) {
                holder.icon.setImageResource(R.drawable.localfile_body_link_n);
                holder.title.setText(getString(R.string.local_file_cloud_share_copy_link));
            } else {
                resolveInfo = mAPPs.get(position);
                holder.icon.setImageDrawable(resolveInfo.loadIcon(getPackageManager()));
                if (resolveInfo.loadLabel(getPackageManager()) != null) {
                    holder.title.setText(resolveInfo.loadLabel(getPackageManager()).toString());
                }
            }
            return convertView;
        }

        /**
         * Runs the network calls off the main thread. Each request sends Path, Locale "en-US" and
         * ShortUrl true, and reads "Url" from the reply. The first failure stops the loop and
         * posts COPY_FAILD; otherwise COPY_SUCCESS carries every URL.
         */
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
            DialogHelper.instance().showProgressDialog(CloudFileListActivity.this, false);
            new Thread(new Runnable() {
                public void run() {
                    String[] urls = new String[selectedFiles.size()];
                    boolean success = true;
                    // mFileInfos is the same list as selectedFiles here, since showShareDialog()
                    // is given selectedFiles. A null result from shareFile counts as a failure.
                    for(int i=0; i<selectedFiles.size(); i++){
                        // urls[i] lines up with the selection order, which keeps the shared text
                        // in the same order as the files.
                        String path = mFileInfos.get(i).path;
                        try {
                            JSONObject requestJson = new JSONObject();
                            requestJson.put("Path", path);
                            requestJson.put("Locale", "en-US");
                            requestJson.put("ShortUrl", true);
                            String shareUrl = null;
                            String resultJsonStr = CloudClient.shareFile(mHandler, requestJson.toString());
                            if (resultJsonStr != null) {
                                JSONObject resultJson;
                                // getString throws JSONException when "Url" is missing, so a reply
                                // without it also counts as a failure.
                                shareUrl = (resultJson = new JSONObject(resultJsonStr)).getString("Url");
                                urls[i] = shareUrl;
                            } else {
                                throw new JSONException("empty result");
                            }
                        } catch (JSONException e) {
                            success = false;
                            e.printStackTrace();
                            DialogHelper.instance().dismissProgressDialog();
                            Bundle bundle = new Bundle();
                            bundle.putInt(BUNDLE_POSITION, position);
                            // Uses the same rule as getView's placeholder slot, so type 1 always
                            // means copy link.
                            bundle.putInt(BUNDLE_TYPE, (selectedFiles.size() == 1 && position == 0) ? 1 : 0);
                            Message message = new Message();
                            message.what = COPY_FAILD;
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            break;
                        }
                    }

                    if (success) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(BUNDLE_POSITION, position);
                        bundle.putInt(BUNDLE_TYPE, (selectedFiles.size() == 1 && position == 0) ? 1 : 0);
                        bundle.putStringArray(BUNDLE_URL, urls);
                        Message message = new Message();
                        message.what = COPY_SUCCESS;
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        }

        class ViewHolder {
            ImageView icon;

            TextView title;
        }
    }

    /**
     * Puts the URL on the clipboard as plain text, using the text ClipboardManager API.
     */
    public void copy(String url, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
    }

    /**
     * List rows built from fileListData. Selection changes only through each row's check icon,
     * because row taps do nothing.
     */
    public class FileListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        LayoutInflater mInflater;

        Context context;

        public FileListAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return fileListData == null ? 0 : fileListData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cloud_filelist_item, null);
                holder.fileName = (TextView) convertView.findViewById(R.id.cloud_file_name);
                holder.fileImage = (ImageView) convertView.findViewById(R.id.cloud_file_img);
                holder.isFileSelect = (ImageView) convertView.findViewById(R.id.cloud_file_checked);
                holder.downloadChecked = (ImageView) convertView.findViewById(R.id.cloud_file_img_downloaded);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fileName.setText(fileListData.get(position).fileName);
            if (fileListData.get(position).isHaveDownLoad) {
                holder.downloadChecked.setVisibility(View.VISIBLE);
            } else {
                holder.downloadChecked.setVisibility(View.GONE);
            }

            if (fileListData.get(position).isSelected){
                holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
            } else {
                holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
            }

            // A new listener is attached on each bind, holding the current position. Unchecking a
            // row always clears select-all, while checking one sets select-all only when every row
            // is checked.
            holder.isFileSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (fileListData.get(position).isSelected) {
                        holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_n);
                        fileListData.get(position).isSelected = false;
                        selectAll.setTag(0);
                        selectAll.setBackgroundResource(R.drawable.common_nav_selectall_n);
                    } else {
                        holder.isFileSelect.setImageResource(R.drawable.cameralist_body_check_h);
                        fileListData.get(position).isSelected = true;
                        if (checkIsSelectAll()) {
                            selectAll.setTag(1);
                            selectAll.setBackgroundResource(R.drawable.common_nav_selectall_h);
                        }
                    }
                    freshSelectList();
                }
            });

            // Thumbnails are looked up in this order: the memory cache, a fixed icon for .dav
            // files, then the local thumbnail file decoded and cached. If none of these works, a
            // placeholder is shown and a background fetch is started.
            String url = fileListData.get(position).path;
            String fileName = url.substring(url.lastIndexOf('/') + 1);
            String localPath = getThumbnailPicPath(fileName);
            Bitmap bmp = BitmapCache.getInstance().getBitmap(url);
            if (bmp != null && !bmp.isRecycled()) {
                holder.fileImage.setImageBitmap(bmp);
            } else {
                try {
                    File file = new File(localPath);
                    // Videos always show the fixed icon and never trigger a thumbnail fetch.
                    if (isDavFile(fileName)) {
                        holder.fileImage.setImageResource(R.drawable.localfile_cloud_dav);
                    } else if (file.exists()) {
                        FileInputStream ins = new FileInputStream(file);
                        if (ins != null) {
                        mBitmapLocal = BitmapFactory.decodeStream(ins);
                        ins.close();
                            if (mBitmapLocal != null && !mBitmapLocal.isRecycled()) {
                                //成功解析图片文件后才设置，否则使用默认图片
                                holder.fileImage.setImageBitmap(mBitmapLocal);
                                BitmapCache.getInstance().addBitmap(url, mBitmapLocal);
                            } else { //如果图片文件损坏了，就删除掉再用默认图片
                                file.delete();
                                holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
                                downloadThumbnailAndGetBitmap(url, localPath, 50, 50);
                            }
                        }
                    } else {
                        holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
                        downloadThumbnailAndGetBitmap(url, localPath, 50, 50);
                    }
                } catch (Exception e) {
                    // Any error while reading the file falls back to the placeholder and a fresh
                    // fetch.
                    holder.fileImage.setImageResource(R.drawable.localfile_cloud_package);
                    downloadThumbnailAndGetBitmap(url, localPath, 50, 50);
                    e.printStackTrace();
                }

            }
            return convertView;
        }

        /**
         * Row taps are ignored, so selection changes only through the check icon.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        }

        class ViewHolder {
            TextView fileName;

            ImageView fileImage;

            ImageView isFileSelect;

            ImageView downloadChecked;
        }
    }

    /**
     * A null or empty list counts as not all selected, so select-all is never switched on when
     * there are no rows.
     */
    private boolean checkIsSelectAll() {
        if (fileListData == null || fileListData.isEmpty()) {
            return false;
        } else {
            for (FileInfo fileInfo : fileListData) {
                if (!fileInfo.isSelected) {
                    return false;
                }
            }
            return true;
        }
    }
}
