/*
 * Shows recorded clips as a grid of thumbnails and lets the user play, select, share, delete or
 * convert them to MP4. onCreate and onResume scan the record folder for .jpg snapshots into
 * mVideoFilePath; each snapshot stands for a .dav recording with the same base name, and the inner
 * VideoAdapter draws them, caching scaled thumbnails in a hidden folder. A long press or
 * onEditClick enters check mode, where taps fill mChooseFileList, which sharing, deletion and
 * export all read. Export runs run() on a worker thread that feeds ConvertInterface and tracks
 * byte progress through ExportProgressListener, while updateProgress and exportFinished post UI
 * work back through mHandler. Subclasses supply the bottom menu, the mode and the select-all,
 * edit-mode and menu-enable callbacks.
 */
package com.mm.android.direct.localfile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Component.ConvertInterface;
import com.mm.Component.ConvertListener;
import com.mm.android.clouddisk.CloudDiskLoginActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.BaseImageLoader;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playback.CutDownloadProgress;
import com.mm.android.direct.utility.FileUtils;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CmobDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public abstract class BaseVideoFragment extends BaseFragment implements CCTVMainActivity.OnKeyDownListener, Runnable, CutDownloadProgress.ICutDownloadProgress {

    /**
     * Values compared against getMode() in onItemClick to choose between the CCTV and door
     * playback screens.
     */
    public static final String CCTV_MODE = "cctv";
    public static final String DOOR_MODE = "door";

    /**
     * Bottom menu built from initBottomView(); it is shown only while check mode is on.
     */
    protected PopupWindow mPopupWindow;

    private VideoAdapter mAdapter;

    private final String SDCARD = android.os.Environment.getExternalStorageDirectory().getPath();
    /**
     * Folder scanned for .jpg snapshots; the .dav recordings are expected next to them with the
     * same base name.
     */
    private String VIDEOPATH = SDCardUtil.getAppSDCardPath() + "Record Files/";
    /**
     * App-specific MP4 output used on API 29 and above; exportFinished then copies each result
     * into the public Download area.
     */
    private String MP4PATH = SDCardUtil.getAppSDCardPath() + "Record Files/mp4/";
    /**
     * Public output folder written to directly below API 29, and also shown to the user as the
     * save path in the export dialog.
     */
    private String EXPORTPATH = Environment.getExternalStorageDirectory().getPath()+ "/Download" + "/ExampleVendor/gCMOB/Record Files/mp4/";
    /**
     * Cache of scaled thumbnails, keyed by the snapshot's file name, so each snapshot is decoded
     * and scaled only once.
     */
    private String THUMBPATH = SDCardUtil.getAppSDCardPath() + "Record Files/.thumb/";

    private View mRootView;
    private Activity mActivity;

    /**
     * Maps a snapshot's base name (no folder, no extension) to its cut-download percent; -10 means
     * no download is running and the percent label stays hidden.
     */
    private HashMap<String, Integer> mDownloadName = new HashMap<>();
    /**
     * Full snapshot paths backing the grid, sorted newest first by getFilePath.
     */
    private ArrayList<String> mVideoFilePath = new ArrayList<>();

    private TextView mBackgroundView;
    private GridView mVideoGrid;
    /**
     * Set by getImageSize; portrait gives two grid columns, landscape three.
     */
    private boolean mIsPortrait;
    private int mWidth;
    private int mHeight;
    private BitmapFactory.Options mOptions;
    private Bitmap mBitmap;
    /**
     * True while the grid is in selection mode; taps then toggle selection instead of opening
     * playback.
     */
    private boolean mIsCheckMode = false;
    private View mCloudLayout;

    private ArrayList<String> mChooseFileList;
    private ProgressDialog mProgressDialog = null;

    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mProgressTV;
    private Button mCancelBtn;
    private Handler mHandler = new Handler();
    /**
     * Bytes converted so far, including the in-progress share of the current file, as computed in
     * notifyPosition.
     */
    private double mCurrentBytes = 0.0;
    /**
     * Sum of the .dav sizes for all chosen files, the denominator of the progress percentage.
     */
    private long mTotalBytes = 0;
    /**
     * Bytes of files whose conversion call has already returned; the base the current file's
     * progress is added to.
     */
    private long mConveredBytes = 0;
    /**
     * Size of each chosen file's .dav, in the same order as mChooseFileList, indexed by mCurCount.
     */
    private ArrayList<Long> mEachFileSizeList = new ArrayList<>();
    private TextView mMp4SavePath;
    /**
     * Guards against a second export and acts as the stop flag the worker loop checks before each
     * file; cleared by cancel, by a full-storage error and by onDestroyView.
     */
    private boolean mIsConverting = false;
    /**
     * Set once the export reaches 100% so later queued progress posts do nothing.
     */
    private boolean mFinished = false;
    /**
     * Set when the converter reports error 2; exportFinished then appends an extra message to the
     * result toast.
     */
    private boolean mHasNotSupFile = false;
    private HashMap<Integer,Long> mProcessMap;
    private ConvertInterface ci = new ConvertInterface();
    private ExportProgressListener progressListner = new ExportProgressListener();
    private Thread mConvertThread;
    /**
     * Counts files whose conversion reported error 5 or 6; subtracted from the chosen count in the
     * result message.
     */
    private int mFaileCount = 0;
    /**
     * Index of the file currently being converted, shared between the worker loop and the progress
     * listener.
     */
    private int mCurCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this fragment with whichever host activity it is in so key presses reach
        // onKeyDown.
        mActivity = getActivity();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).setFlagment(this);
        } else if (mActivity instanceof DoorActivity) {
            ((DoorActivity)mActivity).setCurFragment(this);
        }
        // The list is filled before the view exists so onCreateView can choose between the empty
        // background and the grid.
        getFilePath(VIDEOPATH);
        getImageSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and reused when the fragment's view is recreated,
        // keeping the grid, adapter and popup.
        if (mRootView == null) {

            mChooseFileList = new ArrayList<>();

            mOptions = new BitmapFactory.Options();
            // Starting sample size; getView overwrites it per image before decoding.
            mOptions.inSampleSize = 2;

            mRootView = inflater.inflate(R.layout.localfile_video_grid, container, false);

            mVideoGrid = (GridView) mRootView.findViewById(R.id.video_grid);
            mBackgroundView = (TextView) mRootView.findViewById(R.id.video_grid_background);

            // An empty folder shows the background text instead of an empty grid.
            if (mVideoFilePath.isEmpty()) {
                mBackgroundView.setVisibility(View.VISIBLE);
                mVideoGrid.setVisibility(View.GONE);
            } else {
                mBackgroundView.setVisibility(View.GONE);
                mVideoGrid.setVisibility(View.VISIBLE);
            }

            mAdapter = new VideoAdapter(mActivity);
            mVideoGrid.setAdapter(mAdapter);
            // The adapter handles both taps and long presses, so selection logic lives in one
            // place.
            mVideoGrid.setOnItemClickListener(mAdapter);
            mVideoGrid.setOnItemLongClickListener(mAdapter);

            mCloudLayout = mRootView.findViewById(R.id.login_cloud_disk_ll);
            // Hidden on creation; initPopupWindow only sets its layout so it sits at the bottom.
            mCloudLayout.setVisibility(View.GONE);
            TextView loginCloudDisk = (TextView) mRootView.findViewById(R.id.login_cloud_disk);
            loginCloudDisk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), CloudDiskLoginActivity.class);
                    startActivity(i);
                }
            });

            setGridNum();
            initPopupWindow();
        }
        // Registered on every view creation so cut-download progress updates the percent labels;
        // onDestroyView removes it again.
        CutDownloadProgress.setCutDownloadProgressListener(this);
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 means the playback screen returned a fresh list of snapshot paths in the
        // "paths" extra, which replaces the grid's data.
        if (resultCode == 1) {
            mVideoFilePath = data.getStringArrayListExtra("paths");
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes cell size and column count for the new orientation before redrawing.
        getImageSize();
        setGridNum();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The listener is registered when the view is created. It is cleared here so progress
        // callbacks do not reach a fragment without a view.
        CutDownloadProgress.clearCutDownloadProgressListener();
        // Stops a running export: clearing the flag ends the worker loop, ConvertPause interrupts
        // the current file, and join waits for run() to return so the worker does not touch views
        // after they are gone.
        if (mIsConverting) {
            try {
                mIsConverting = false;
                mHasNotSupFile = false;
                ci.ConvertPause();
                if (mConvertThread != null) {
                    mConvertThread.join();
                }
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only the CCTV host keeps a reference to clear here; the door host is not reset.
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).setFlagment(null);
        }
        if (mVideoFilePath != null) {
            mVideoFilePath.clear();
            mVideoFilePath = null;
        }
        if (mChooseFileList != null) {
            mChooseFileList.clear();
            mChooseFileList = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        // Releases the last decoded thumbnail bitmap kept from getView.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Toggles check mode: entering shows the bottom popup and pushes the grid's bottom margin up
     * by the menu height so the last row stays visible; leaving hides it, drops the margin and
     * clears the selection.
     */
    private void setEditable(boolean isEditable) {
        if (isEditable) {
            mIsCheckMode = true;
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mVideoGrid, Gravity.BOTTOM, 0, 0);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoGrid.getLayoutParams();
            params.bottomMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
            mVideoGrid.setLayoutParams(params);
        } else {
            mIsCheckMode = false;
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }

            mChooseFileList.clear();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoGrid.getLayoutParams();
            params.bottomMargin = 0;
            mVideoGrid.setLayoutParams(params);

        }

        mAdapter.notifyDataSetChanged();
        // 编辑模式开关
        notifyEditMode(isEditable);
        // 底部TAB可用状态变化
        notifyBottomMenuEnable(!mChooseFileList.isEmpty());
        // 全选状态变化
        notifySeleteAll(mChooseFileList.size() == mVideoFilePath.size() ? false : true);
    }

    /**
     * Folder path chosen by the subclass; onItemClick checks it for "alarmbox/" to flag alarm-box
     * playback.
     */
    protected abstract String getFilePath();

    /**
     * 获取云盘是否可用
     *
     * @return true:可用
     */
    protected abstract boolean getCloudDiskEnable();

    /**
     * 通知全选状态变化
     *
     * @param isSelected true: 断开全选
     */
    protected abstract void notifySeleteAll(boolean isSelected);

    /**
     * 通知编辑状态现在变化
     *
     * @param isEditable true: 进入编辑状态
     */
    protected abstract void notifyEditMode(boolean isEditable);

    /**
     * 通知底部菜单状态变化
     *
     * @param isEnable true: 底部菜单按钮可用
     */
    protected abstract void notifyBottomMenuEnable(boolean isEnable);

    /**
     * Returns CCTV_MODE or another value; anything other than CCTV_MODE opens the door playback
     * screen.
     */
    protected abstract String getMode();

    /**
     * View placed inside the bottom PopupWindow; it must exist before onCreateView calls
     * initPopupWindow.
     */
    protected abstract View initBottomView();

    /**
     * The reference is cleared only after a dismiss, so a dialog that is already hidden keeps its
     * reference.
     */
    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cell width splits the screen minus 48 px of spacing into 2 or 3 columns, and the height is
     * 20 px less; for example 1080×1920 portrait gives (1080−48)/2 = 516 by 496, and 1920×1080
     * landscape gives (1920−48)/3 = 624 by 604.
     */
    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        mIsPortrait = screenWidth <= screenHeight ? true : false;

        mWidth = (screenWidth - 48) / (mIsPortrait ? 2 : 3);
        mHeight = mWidth - 20;
    }

    private void setGridNum() {
        mVideoGrid.setNumColumns(mIsPortrait ? 2 : 3);
    }

    /**
     * Builds the bottom menu popup at the menu-height dimension and pins the cloud-disk bar to the
     * bottom at the same height; mCloudLayout must already be looked up.
     */
    private void initPopupWindow() {
        int height = mActivity.getResources().getDimensionPixelOffset(R.dimen.local_file_menu_height);
        mPopupWindow = new PopupWindow(initBottomView(), ViewGroup.LayoutParams.MATCH_PARENT, height);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mCloudLayout.setLayoutParams(params);
        // Starts the menu disabled because nothing is selected yet.
        notifyBottomMenuEnable(!mChooseFileList.isEmpty());
    }

    /**
     * Starts converting the selected clips unless an export is running: resets every counter,
     * shows a non-cancelable progress dialog, then starts run() on a new thread. The cancel button
     * clears the loop flag and pauses the converter, so the worker stops after the current call
     * returns.
     */
    protected void exportDavToMp4() {
        if (!mIsConverting) {
            mIsConverting = true;
            mHasNotSupFile = false;
            mFinished = false;

            mCurrentBytes = 0.0;
            mTotalBytes = 0;
            mConveredBytes = 0;
            mFaileCount = 0;
            mEachFileSizeList.clear();

            View inflatView = LayoutInflater.from(getActivity()).inflate(R.layout.localfile_export_mp4_progress, null);
            mProgressBar = (ProgressBar) inflatView.findViewById(R.id.progress_bar);
            mProgressTV = (TextView) inflatView.findViewById(R.id.progress);
            mCancelBtn = (Button) inflatView.findViewById(R.id.cancel);
            mMp4SavePath = (TextView) inflatView.findViewById(R.id.mp4_savepath);
            // Shows the public export folder even on API 29 and above, where files first go to
            // MP4PATH and are copied to Download afterwards.
            mMp4SavePath.setText(getString(R.string.mp4_save_path) + EXPORTPATH);

            mDialog = new Dialog(getActivity(), R.style.Theme_dialog);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            // The dialog is shown before setContentView so the inflated layout fills the themed
            // dialog window.
            mDialog.show();
            mDialog.setContentView(inflatView);

            mConvertThread = new Thread(this);
            mConvertThread.start();

            mCancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mIsConverting = false;
                    mHasNotSupFile = false;
                    mDialog.dismiss();
                    ci.ConvertPause();
                    mFaileCount = 0;
                }
            });
        }
    }

    /**
     * Toggles select-all: with everything selected it clears the selection, otherwise it adds each
     * missing path once; with an empty grid both sizes are 0, so it simply clears.
     */
    protected void onSelectAllClick() {
        if (mChooseFileList.size() == mVideoFilePath.size()) {
            mChooseFileList.clear();
        } else {
            for (String temp : mVideoFilePath) {
                if (!mChooseFileList.contains(temp)) {
                    mChooseFileList.add(temp);
                }
            }
        }
        notifySeleteAll(mChooseFileList.size() == mVideoFilePath.size() ? false : true);
        notifyBottomMenuEnable(mChooseFileList.isEmpty() ? false : true);
        mAdapter.notifyDataSetChanged();
    }

    protected void onEditClick() {
        if (!mIsCheckMode) {
            setEditable(true);
        } else {
            setEditable(false);
        }
    }

    /**
     * Maps each chosen snapshot to its recording, the .dav sibling or else an .mp4 with the same
     * base name, and hands the URIs to a share chooser; if any file has neither, it shows a toast
     * and shares nothing.
     */
    protected void shareSelectedFiles() {

        ArrayList<Uri> list = new ArrayList<>();


        if (android.os.Build.VERSION.SDK_INT >= 24) {
            for (int i = 0; i < mChooseFileList.size(); i++) {
                String name = mChooseFileList.get(i);
                name = name.substring(0, name.lastIndexOf(".")) + ".dav";
                File davFile = new File(name);
                if (!davFile.exists()) {
                    // The replace acts on the whole path, so it changes every ".dav" in it, not
                    // only the extension.
                    name = name.replace(".dav", ".mp4");
                    File mp4file = new File(name);
                    if (!mp4file.exists()) {
                        showToast("File not exist");
                        return;
                    }
                }

                File videoOutputFile = new File(name);
                Uri vidoeOutputUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", videoOutputFile);


                list.add(vidoeOutputUri);
            }
        } else {
            for (int i = 0; i < mChooseFileList.size(); i++) {
                String name = mChooseFileList.get(i);
                name = name.substring(0, name.lastIndexOf(".")) + ".dav";
                File davFile = new File(name);
                if (!davFile.exists()) {
                    name = name.replace(".dav", ".mp4");
                    File mp4file = new File(name);
                    if (!mp4file.exists()) {
                        showToast("File not exist");
                        return;
                    }
                }
                Uri uri = Uri.parse("file://" + name);

                list.add(uri);
            }
        }

        // One file uses ACTION_SEND with a single stream; more than one uses ACTION_SEND_MULTIPLE
        // with the whole list.
        if (list.size() == 1) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_STREAM, list.get(0));

            startActivity(Intent.createChooser(intent, "Share"));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            startActivity(Intent.createChooser(intent, "Share"));
        }


    }

    /**
     * Asks for confirmation, then deletes on a background thread each chosen snapshot that exists
     * together with its .dav sibling. Grid data changes are posted to the UI thread because
     * mVideoFilePath backs the adapter.
     */
    protected void deleteSelectedFiles() {
        CmobDialog deleteDialog = new CmobDialog(getContext(), new CmobDialog.OnOkClickListener() {
            @Override
            public void OnOkClicked() {
                mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), mActivity.getString(R.string.common_msg_wait));
                mProgressDialog.setCancelable(false);
                new Thread() {

                    @Override
                    public void run() {
                        final ArrayList<String> removedList = new ArrayList<>();
                        // Chosen paths whose snapshot no longer exists are skipped, stay in
                        // mVideoFilePath and are only dropped from the selection.
                        for (int i = 0; i < mChooseFileList.size(); i++) {

                            File file = new File(mChooseFileList.get(i));
                            if (file.exists()) {

                                removedList.add(mChooseFileList.get(i));

                                String videoFileName = file.getAbsolutePath();
                                // 去掉文件扩展名
                                videoFileName = videoFileName.substring(0, videoFileName.lastIndexOf(".")) + ".dav";
                                File videoFile = new File(videoFileName);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                                file.delete();
                            }
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (String removed : removedList) {
                                    mVideoFilePath.remove(removed);
                                }
                                mChooseFileList.clear();
                                notifyBottomMenuEnable(mChooseFileList.isEmpty() ? false : true);

                                mAdapter.notifyDataSetChanged();
                                mVideoGrid.invalidate();
                                mVideoGrid.postInvalidate();
                                // Falls back to the empty background when the last clip has been
                                // removed.
                                if (mVideoFilePath.isEmpty()) {
                                    mBackgroundView.setVisibility(View.VISIBLE);
                                    mVideoGrid.setVisibility(View.GONE);
                                } else {
                                    mBackgroundView.setVisibility(View.GONE);
                                    mVideoGrid.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        dismissDialog();
                    }
                }.start();
            }

            @Override
            public void OnCancelClicked() {
            }
        });
        deleteDialog.setTitle(R.string.common_msg_title);
        deleteDialog.setContent(R.string.common_msg_del_confirm);
        deleteDialog.setDialogWithTwoBtn();
        deleteDialog.show();
    }

    /**
     * Posts the percent to the UI thread, computed as converted bytes over total bytes; for
     * example 700 of 1000 bytes shows 70%. With a total of 0 the double division gives NaN, which
     * casts to 0, so 100 is forced instead. Reaching 100 schedules exportFinished after 2 seconds.
     */
    private void updateProgress() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mFinished) {
                        return;
                    }
                    int progress = (int) (1.0 * mCurrentBytes / mTotalBytes * 100);
                    if (mTotalBytes == 0) {
                        progress = 100;
                    }
                    mProgressBar.setProgress(progress);
                    mProgressTV.setText(getString(R.string.mp4_converting) + progress + "%");
                    if (progress >= 100) {
                        exportFinished(2000);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Marks the export finished and, after the delay, closes the dialog and shows a summary. For
     * example, 3 chosen files with 1 failure fill $1$ with 3 and $2$ with 2.
     */
    private void exportFinished(int delay) {
        mFinished = true;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    mDialog.dismiss();
                    String result = getString(R.string.mp4_convert_result);
                    StringBuffer formateReslut = new StringBuffer(result.replace("$1$", "" + mChooseFileList.size())
                            .replace("$2$", "" + (mChooseFileList.size() - mFaileCount)));
                    if (mHasNotSupFile) {
                        formateReslut.append("\r\n").append(getString(R.string.mp4_msg_error));
                        mHasNotSupFile = false;
                    }
                    Toast.makeText(mActivity, formateReslut.toString(), Toast.LENGTH_LONG).show();
                    // 将转码后的视频加载到公共区域

                    if (android.os.Build.VERSION.SDK_INT >= 29) {
                        // On API 29 and above each converted MP4 is copied from MP4PATH into the
                        // public Download area while mIsConverting holds; if it was cleared, the
                        // method returns here and skips the selection reset below.
                        for (String choosePath : mChooseFileList) {
                            if (mIsConverting) {
                                choosePath = choosePath.replace(".jpg", ".dav");
                                String fileName = choosePath.substring(choosePath.lastIndexOf("/") + 1, choosePath.lastIndexOf("."));
                                String newFileName = MP4PATH + fileName + ".mp4";
                                FileUtils.copyPrivateToDownload(getActivity(),newFileName ,fileName,"video/mp4");
                            } else {
                                return;
                            }
                        }
                    }
                    mChooseFileList.clear();
                    mFaileCount = 0;
                    notifyBottomMenuEnable(mChooseFileList.isEmpty() ? false : true);

                    mAdapter.notifyDataSetChanged();
                    // Clearing the flag last lets the loop above tell a finished export from a
                    // cancelled one.
                    mIsConverting = false;
                } catch (Exception e) {
                }
            }
        }, delay);
    }

    /*
     * 通过设定Path获取图片列表
     * */
    private void getFilePath(String path) {
        // Lists files ending in ".jpg", ignoring case, and rebuilds the path list and download map
        // from them. When the folder cannot be listed, listFiles returns null and the old lists
        // are kept.
        if (path != null) {
            File file = new File(path);
            File[] fileList = file.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase(Locale.US).endsWith(".jpg");
                }
            });

            if (fileList != null) {
                mVideoFilePath.clear();
                mDownloadName.clear();
                for (File tempFile : fileList) {
                    if (tempFile.isDirectory()) {
                        // The filter admits only names ending in ".jpg", so a subfolder is visited
                        // only if its own name ends that way.
                        getFilePath(tempFile.getPath());
                    } else {
                        mVideoFilePath.add(tempFile.getPath());
                        // Each snapshot starts with -10, so getView hides its percent label until
                        // a cut-download callback arrives.
                        mDownloadName.put(tempFile.getPath().substring(tempFile.getPath().lastIndexOf("/") + 1, tempFile.getPath().lastIndexOf(".")), -10);
                    }
                }

                // Reverse string order; with the yyyyMMddHHmmss names that getView parses, this
                // puts the newest clip first.
                Collections.sort(mVideoFilePath, new Comparator<String>() {

                    @Override
                    public int compare(String object1, String object2) {
                        return object2.compareTo(object1);
                    }
                });
            }
        }
    }

    /**
     * Reformats a name in strFormat into "yyyy-MM-dd HH:mm:ss", splitting a 14-digit name into
     * year, month, day, hour, minute and second; getView shows the raw name when null comes back.
     */
    private String getTimeByString(String strDateTime, String strFormat) {
        String strDate = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(strFormat, Locale.US);
            Date date = null;
            // If parsing fails, null is returned so the caller can show the name as it is.
            try {
                date = format.parse(strDateTime);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
            // 日历设置时间
            Calendar calendar = Calendar.getInstance();
            // 设置时间，当需要修改Date的时候，日历就应该起主导作用。
            if (date != null) {
                calendar.setTime(date);
            }
            // 获取年份
            int year = calendar.get(Calendar.YEAR);
            // 获取月份，因为月份是从0开始的，所以你需要加1才会准确。
            int month = calendar.get(Calendar.MONTH) + 1;
            // 获取日期
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int seconds = calendar.get(Calendar.SECOND);

            // %4d pads the year with spaces rather than zeros, so years under 1000 keep their
            // width.
            strDate = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, seconds);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (mIsCheckMode) {
            setEditable(false);
        } else {
            handle = true;
        }
        return handle;
    }

    @Override
    public void onResume() {
        // Rescans on every resume so clips recorded or deleted elsewhere show up, then switches
        // between the grid and the empty background.
        getFilePath(VIDEOPATH);
        if (mVideoFilePath.isEmpty()) {
            mBackgroundView.setVisibility(View.VISIBLE);
            mVideoGrid.setVisibility(View.GONE);
        } else {
            mBackgroundView.setVisibility(View.GONE);
            mVideoGrid.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Worker-thread body started by exportDavToMp4. It creates the output folder, totals the .dav
     * sizes (File.length gives 0 for a missing file), then converts files in order while
     * mIsConverting holds. Each call is treated as done when it returns, so its size is then added
     * to mConveredBytes and mCurCount moves on.
     */
    @Override
    public void run() {
        // 判断存储路径是否存在
        File mp4Dir;
        // API 29 and above writes to the app folder and copies to Download later; older versions
        // write straight to the public folder.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            mp4Dir = new File(MP4PATH);
        }else{
            mp4Dir = new File(EXPORTPATH);
        }
        if (!mp4Dir.exists()) {
            mp4Dir.mkdirs();
        }
        for (String s : mChooseFileList) {
            String choosePath = s.replace(".jpg", ".dav");
            File file = new File(choosePath);
            long len = file.length();
            mEachFileSizeList.add(len);
            mTotalBytes += len;
        }
        mCurCount = 0;

        for (int i = 0; i < mChooseFileList.size() && mIsConverting; i++) {
                String choosePath = mChooseFileList.get(i).replace(".jpg", ".dav");
                String fileName = choosePath.substring(choosePath.lastIndexOf("/") + 1, choosePath.lastIndexOf("."));
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    ci.ConvertDavToMp4(progressListner, choosePath, MP4PATH, fileName);
                } else
                    ci.ConvertDavToMp4(progressListner, choosePath, EXPORTPATH, fileName);
                // Must follow the conversion call so notifyPosition keeps adding partial progress
                // to the bytes of the files already finished.
                mConveredBytes += mEachFileSizeList.get(mCurCount);
                mCurCount++;
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Receives converter callbacks, which may run off the UI thread; every view change goes
     * through mHandler.
     */
    class ExportProgressListener extends ConvertListener {

        @Override
        public void notifyPosition(int position) {
            // Adds the current file's share to the finished bytes; for example, with files of 400
            // and 600 bytes and the first done, 50% of the second gives 400 + 600×50/100 = 700.
            mCurrentBytes = mConveredBytes + mEachFileSizeList.get(mCurCount) * position / 100;
            updateProgress();
        }

        @Override
        public void notifyError(int error) {
            // The numeric codes are the converter's; only the handling below is set here, and
            // codes not listed are ignored.
            switch (error) {
                case 5: //出错
                case 6: {
                    ++mFaileCount;
                    // A failure on the last file finishes at once, since no later progress
                    // callback may reach 100%.
                    if (mCurCount >= mChooseFileList.size() - 1) {
                        exportFinished(0);
                    }
                    break;
                } case 2: //不支持的压缩方式
                    mHasNotSupFile = true;
                    break;
                case 7: { //sd卡存储空间不足
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    // Stops the loop without calling exportFinished, so the selection is kept and
                    // no summary toast is shown.
                    mIsConverting = false;
                    mHasNotSupFile = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.mp4_convert_erroe_sdcard_full);
                        }
                    });
                }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Grid adapter over mVideoFilePath that also handles taps and long presses; it shares the
     * selection list and the check-mode flag with the fragment.
     */
    private class VideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private LayoutInflater mInflater;
        private DisplayImageOptions mDefaultOptions;

        public VideoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mDefaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.localfile_body_davbg_n)
                    .showStubImage(R.drawable.localfile_body_davbg_n)
                    .cacheInMemory()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            // mVideoFilePath is set to null in onDestroy, so the count falls back to 0 then.
            return mVideoFilePath != null ? mVideoFilePath.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; callers read paths from mVideoFilePath by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.video_item, null);
                holder = new ViewHolder();
                holder.video = (ImageView) convertView.findViewById(R.id.video_image);
                holder.checkedBgIcon = (ImageView) convertView.findViewById(R.id.video_checked);
                holder.percent = (TextView) convertView.findViewById(R.id.video_percent);
                holder.text = (TextView) convertView.findViewById(R.id.video_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // In check mode each cell shows its checkbox and a highlighted date strip when its
            // path is selected; outside check mode both are reset because cells are recycled.
            if (mIsCheckMode && mChooseFileList != null) {
                holder.checkedBgIcon.setVisibility(View.VISIBLE);
                if (mChooseFileList.contains(mVideoFilePath.get(position))) {
                    holder.checkedBgIcon.setSelected(true);
                    holder.text.setBackgroundResource(R.color.localfile_datetime_bg_checked);
                } else {
                    holder.checkedBgIcon.setSelected(false);
                    holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
                }
            } else {
                holder.checkedBgIcon.setVisibility(View.GONE);
                holder.text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
            }

            String text = mVideoFilePath.get(position);
            text = text.substring(text.lastIndexOf("/") + 1, text.lastIndexOf("."));
            // 100 hides the label as complete; any other value except -10 shows it as "N%".
            int percent = mDownloadName.get(text);
            if (percent != -10) {
                if (percent == 100) {
                    holder.percent.setVisibility(View.GONE);
                } else {
                    holder.percent.setVisibility(View.VISIBLE);
                    holder.percent.setText(percent + "%");
                }
            } else {
                holder.percent.setVisibility(View.GONE);
            }
                // Shows the name as a formatted date when it parses as yyyyMMddHHmmss, otherwise
                // the raw base name.
                String strTextContent = getTimeByString(text, "yyyyMMddHHmmss");
                if (strTextContent == null) {
                    holder.text.setText(text);
                } else {
                    holder.text.setText(strTextContent);
                }
            int end = mVideoFilePath.get(position).lastIndexOf("/");
            String path = THUMBPATH + mVideoFilePath.get(position).substring(end + 1, mVideoFilePath.get(position).length());
            File file = new File(path);
            // The thumbnail is made only when none is cached: a bounds-only decode reads the
            // width, the sample size becomes width ÷ cell width (for example 1920 ÷ 516 gives 3),
            // then the decoded image is scaled to the cell and saved under THUMBPATH.
            if (!file.exists()) {// 文件不存在
                try {
                    mOptions.inJustDecodeBounds = true;
                    mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
                    mOptions.inSampleSize = 1;
                    if (mOptions.outWidth > mWidth) {
                        mOptions.inSampleSize = mOptions.outWidth / mWidth;
                    }
                    mOptions.inJustDecodeBounds = false;
                    mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);

                        UIUtility.saveBitmapToSDCard(mBitmap, path);
                    }
                } catch (OutOfMemoryError e) {
                    // On out-of-memory the image is decoded again at 1/6 size, then scaled, shown
                    // and cached the same way.
                    e.printStackTrace();
                    mOptions.inSampleSize = 6;
                    mBitmap = BitmapFactory.decodeFile(mVideoFilePath.get(position), mOptions);
                    if (mBitmap != null) {
                        mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, false);
                        holder.video.setImageBitmap(mBitmap);
                        UIUtility.saveBitmapToSDCard(mBitmap, path);
                    }
                }
            }
            try {
                Object tag = holder.video.getTag();
                // The tag holds the path last requested for this recycled ImageView, so the loader
                // is called only when the cell shows a different clip.
                if (tag == null || !tag.toString().equals(path)) {
                    holder.video.setTag(path);
                    BaseImageLoader.display(holder.video, path, mDefaultOptions);
                }
            } catch (OutOfMemoryError e) {
                Log.e("localfile", "OutOfMemoryError");
            }
            return convertView;
        }

        /**
         * In check mode a tap toggles the item's selection and updates the tapped cell directly
         * instead of redrawing the grid. Otherwise it opens playback, passing the base name as
         * "name" and the .dav path as "fileName".
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
            if (mIsCheckMode) {
                ImageView checkIcon = (ImageView) convertView.findViewById(R.id.video_checked);
                TextView text = (TextView) convertView.findViewById(R.id.video_text);
                if (!mChooseFileList.contains(mVideoFilePath.get(position))) {
                    mChooseFileList.add(mVideoFilePath.get(position));
                    checkIcon.setSelected(true);
                    text.setBackgroundResource(R.color.localfile_datetime_bg_checked);
                } else {
                    mChooseFileList.remove(mVideoFilePath.get(position));
                    checkIcon.setSelected(false);
                    text.setBackgroundResource(R.color.localfile_datetime_bg_nor);
                }
                // 全选状态变化
                notifySeleteAll(mChooseFileList.size() == mVideoFilePath.size() ? false : true);
                notifyBottomMenuEnable(mChooseFileList.isEmpty() ? false : true);
            } else {
                if (!UIUtility.checkSDCard()) {
                    showToast(R.string.common_msg_sdcard_full);
                } else {
                    Intent i = new Intent();
                    String name = mVideoFilePath.get(position);
                    i.putExtra("name", name.substring(name.lastIndexOf("/") + 1, name.lastIndexOf(".")));
                    name = name.substring(0, name.lastIndexOf(".")) + ".dav";
                    i.putExtra("fileName", name);
                    if (CCTV_MODE.equals(getMode())) {
                        // The CCTV screen gets an extra flag when the subclass's folder path
                        // contains "alarmbox/".
                        if (getFilePath().contains("alarmbox/")){
                            i.putExtra("isAlarmbox",true);
                        }
                        i.setClass(mActivity, FilePlayBackActivity.class);
                    } else {
                        i.setClass(mActivity, DoorFilePlayBackActivity.class);
                    }
                    // Request code 0; onActivityResult reads the returned path list when the
                    // result code is 1.
                    startActivityForResult(i, 0);
                    mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            }
        }

        /**
         * Outside check mode a long press selects the pressed clip, enters check mode and returns
         * true to consume the event; in check mode it returns false and leaves the event
         * unconsumed.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!mIsCheckMode) {
                if (!mChooseFileList.contains(mVideoFilePath.get(position))) {
                    mChooseFileList.add(mVideoFilePath.get(position));
                }
                setEditable(true);
                notifySeleteAll(mChooseFileList.size() == mVideoFilePath.size() ? false : true);
                notifyBottomMenuEnable(mChooseFileList.isEmpty() ? false : true);
                return true;
            }
            return false;
        }

        /**
         * Views looked up once per inflated cell and kept in its tag; playIcon is never assigned
         * here.
         */
        class ViewHolder {
            ImageView video;
            ImageView playIcon;
            ImageView checkedBgIcon;
            TextView text;
            TextView percent;
        }
    }

    /**
     * Cut-download progress callback; the percent is stored under the clip's base name on the UI
     * thread and the grid is redrawn, skipped once the adapter has been released.
     */
    @Override
    public void onCutDownloadProgress(final int percent, final String name) {
        System.out.println("BaseVideoFragment" + percent);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null && mActivity != null) {
                    mDownloadName.put(name, percent);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Copies oldPath to newPath in 1024-byte chunks, reporting the percent of the source length
     * after each chunk through progressListner; a 4096-byte file reports 25, 50, 75 and 100. Any
     * exception is reported as error 6, counted as a failed file. A missing source does nothing
     * and sends no callback.
     */
    public void copyFile(String oldPath, String newPath){
        float byteSum = 0; // 已复制的字节数
        int byteRead = 0; // 读取的字节数
        File oldFile = new File(oldPath);
        if (oldFile.exists()) { // 文件存在时
            InputStream inStream = null;
            OutputStream foutstream = null;
            try {
                inStream = new FileInputStream(oldPath); // 读入原文件
                foutstream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    foutstream.write(buffer, 0, byteRead);

                    // The length is read again on each chunk, and the cap at 100 covers a source
                    // that grows while it is being copied.
                    float divider = oldFile.length();
                    int process;
                    if (divider == 0) {
                        process = 100;
                    } else {
                        process = (int) (byteSum / divider * 100);
                        if (process > 100) {
                            process = 100;
                        }
                    }
                    progressListner.notifyPosition(process);
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressListner.notifyError(6);
            } finally {
                // Both streams are closed whether the copy succeeded or failed; a close error is
                // only logged.
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                    if (foutstream != null){
                        foutstream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
