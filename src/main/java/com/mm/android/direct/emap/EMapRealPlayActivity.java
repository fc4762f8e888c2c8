/*
 * Shows live video for one channel, picked by the "channel_id" intent extra, in a single square
 * PlayWindow. onCreate builds a LivePreviewManager and registers it as the window's window and
 * player listener. It then asks the manager to play the channel in the selected cell. The manager
 * reports back through the PreviewCallback methods here, and most of those are turned into
 * messages on mHandler, so that icon changes, failures and toasts are handled in handleMessage.
 * Playback stops in onStop and resumes in each later onStart. exit closes all windows and
 * uninitialises the manager before finishing.
 */
package com.mm.android.direct.emap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.preview.LivePreviewManager;
import com.mm.android.direct.preview.PreviewCallback;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class EMapRealPlayActivity extends BaseActivity implements View.OnClickListener,
        PreviewCallback {

    /**
     * Offset for local message codes, so STREAM_PLAYED (1001) stays apart from the numeric codes
     * 102, 103, 105 and 107 also handled in mHandler.
     */
    private static final int BASECOUNT = 1000;

    /** 画面播放成功 */
    private static final int STREAM_PLAYED = BASECOUNT + 1;

    /**
     * Created in initData, then handed the play window in initPlayWindow. Every play, stop and
     * icon change below goes through it.
     */
    private LivePreviewManager mPreviewManager;

    private PlayWindow mPlayWindow;

    /**
     * Stays -1 when the intent lacks the "channel_id" extra.
     */
    private int mChannelId;

    /**
     * onStart also runs right after onCreate, where startPlay has already begun playback. This
     * flag skips the resume on that first call only.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears a static flag shared by every PlayWindow before the layout inflates one, so a
        // value set by another screen does not carry over.
        PlayWindow.isDoorMode = false;
        super.onCreate(savedInstanceState);
        // Keeps the display awake while live video is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UIUtility.checkInit(this);
        setContentView(R.layout.emap_preview_layout);
        // The order matters: initTitle reads mChannelId and initPlayWindow registers
        // mPreviewManager, so initData must run first. startPlay needs mPlayWindow, so it runs
        // last.
        initData();
        initViewElement();
        startPlay();
    }

    /**
     * 第一次时不做任何操作，非第一次时视频继续播放
     */
    @Override
    public void onStart() {
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // Posted to the handler rather than called inline, so the resume runs after onStart
            // has returned.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mPlayWindow.playCurPageAsync();
                }
            });
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the current page on every onStop; onStart restarts it on later starts.
        mPlayWindow.stopCurPageAsync();
    }

    @Override
    protected void onDestroy() {
        // Also releases the manager when the activity is destroyed without going through the back
        // key or title button.
        exit();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back runs exit and returns true, so the default back handling does not also run.
            case KeyEvent.KEYCODE_BACK:
                exit();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private void initData() {
        mPreviewManager = new LivePreviewManager(this);
        Intent intent = getIntent();
        mChannelId = intent.getIntExtra("channel_id", -1);
        // Makes this activity the receiver of the PreviewCallback methods further down.
        mPreviewManager.setCallBack(this);
    }

    private void initViewElement() {
        initTitle();
        initPlayWindow();
    }

    private void initTitle() {
        RelativeLayout rlTile = (RelativeLayout) findViewById(R.id.title_layout);
        rlTile.setVisibility(View.VISIBLE);
        ImageView btnBack = (ImageView) findViewById(R.id.title_left_image);
        btnBack.setBackgroundResource(R.drawable.title_btn_back);
        btnBack.setOnClickListener(this);
        // The title is set only when the channel is found; otherwise the layout's own text stays.
        Channel curChannel = ChannelManager.instance().getChannelByID(mChannelId);
        if (curChannel != null) {
            TextView txtTitle = (TextView) findViewById(R.id.title_center);
            txtTitle.setText(curChannel.getName());
        }
    }

    private void initPlayWindow() {
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.init(1, 1, 0);
        mPlayWindow.setWindowListener(mPreviewManager);
        mPlayWindow.setPlayerEventListener(mPreviewManager);
        // Selects cell 0, the cell whose index startPlay passes to playChannel through
        // getSelectedWindowIndex.
        mPlayWindow.setCellSelected(0);
        mPreviewManager.setPlayWindow(mPlayWindow);
        // For example, a display 720 px wide gives 720×720 layout params.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        // 播放窗口为正方形，边长等于屏幕宽度
        int width = screenWidth;
        int height = width;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        mPlayWindow.setLayoutParams(lp);
    }

    private void startPlay() {
        Channel channelCurrent = ChannelManager.instance().getChannelByID(mChannelId);
        // With no matching channel, only a toast is shown and nothing is played.
        if (null == channelCurrent) {
            showToast(R.string.push_chn_not_exist);
        } else {
            mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), mChannelId);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages once the activity is finishing, since exit may already have closed
            // and uninitialised the manager.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case STREAM_PLAYED: {
                    // arg1 holds the window index set by postHandle(int, int) in onStreamPlayed.
                    int winIndex = msg.arg1;
                    mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, winIndex,
                            null);
                    break;
                }
                // Comes through onError with a Bundle. "num" is the window index, and that window
                // is stopped with the no-permission text.
                case -2147483269:
                    Bundle b = msg.getData();
                    int num = b.getInt("num");
                    String textName = b.getString("textName");

                    mPreviewManager.stopWindow(num, getString(R.string.common_msg_no_permission));
                    showToast(getString(R.string.common_msg_no_permission));
                    break;
                // Posted by onPlayerResult on success with an empty string in obj.
                case 102: {
                    int index = msg.arg1;
                    String error = (String) msg.obj;
                    mPreviewManager.playSuccess(index, error);
                    break;
                }
                // Posted by onPlayerResult with error text already resolved by ErrorHelper or a
                // string resource.
                case 103: {
                    int index = msg.arg1;
                    String error = (String) msg.obj;
                    mPreviewManager.playFaild(index, error);
                    showToast(error);
                    break;
                }
                // Comes through onError. The Bundle's "textName" is both the window's failure text
                // and the toast.
                case 105: {
                    int index = msg.getData().getInt("num");
                    String error = msg.getData().getString("textName");
                    mPreviewManager.playFaild(index, error);
                    showToast(error);
                    break;
                }
                // Comes through onError. A generic connect-failed text replaces whatever the
                // Bundle carries.
                case 107:
                    Bundle bb = msg.getData();
                    int ii = bb.getInt("num");
                    String s = bb.getString("textName");
                    mPreviewManager.playFaild(ii, getString(R.string.common_connect_failed));
                    showToast(getString(R.string.common_connect_failed));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void exit() {
        // Closes all windows before unInit tears the manager down.
        mPreviewManager.closeAll();
        mPreviewManager.unInit();
        // exit can run twice, from the back key or title button and again from onDestroy. This
        // check keeps finish and the transition to the first call.
        if (!isFinishing()) {
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                exit();
                break;

            default:
                break;
        }
    }

    @Override
    public void onOpenDeviceList(int nWinIndex) {

    }

    @Override
    public void onReflash(int nWinIndex) {
        // A refresh request simply replays the given window.
        mPlayWindow.playAsync(nWinIndex);
    }

    @Override
    public void onPlayerResult(int winIndex, int error, int uMsg) {
        // With no camera bound to the window, the error code is still reported as a 103 failure.
        DirectBaseCamera preCamera = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
        if (preCamera == null) {
            postHandle(winIndex, ErrorHelper.getError(error, this), 103);
            return;
        }
        // deviceID is a string. Integer.valueOf throws NumberFormatException if it is not numeric.
        int preDeviceId = Integer.valueOf(preCamera.loginParam.deviceID);
        int preChannelNum = preCamera.channel;
        Channel preChannel = ChannelManager.instance().getChannelByDIDAndNum(preDeviceId,
                preChannelNum);
        Device preDevice = DeviceManager.instance().getDeviceByID(preDeviceId);
        // A channel or device missing from the managers is reported as channel-not-exist, whatever
        // the error code.
        if (preChannel == null || preDevice == null) {
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }
        // 1 表示执行成功
        if (error == 1) {
            // With error 1, only uMsg 0 posts 102; any other uMsg posts nothing. Every other error
            // code posts 103.
            if (uMsg == 0) {
                postHandle(winIndex, "", 102);
            }
        } else {
            postHandle(winIndex, ErrorHelper.getError(error, this), 103);
        }
    }

    /**
     * Used by onError: the caller's code becomes msg.what and its Bundle the message data, as read
     * by the 105, 107 and no-permission cases.
     */
    private void postHandle(int what, Bundle b) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Carries the window index in arg1 and the text in obj, as read by the 102 and 103 cases.
     */
    private void postHandle(int winIndex, String error, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    /**
     * Carries only the window index in arg1, for STREAM_PLAYED.
     */
    private void postHandle(int winIndex, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = winIndex;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onSnapResult(boolean isSuccess, int nWinIndex) {

    }

    @Override
    public void onRecordResult(int type, boolean isSuccess, int nWinIndex) {

    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {

    }

    @Override
    public boolean onMoveWindowEnd(int nWinIndex, float x, float y) {
        return false;
    }

    @Override
    public void onMovingWindow(int nWinIndex, float x, float y) {

    }

    @Override
    public void onWindowSelected(int nWinIndex) {

    }

    @Override
    public void onSelectWinIndexChange(int nNewWinIndex, int nOldWinIndex) {

    }

    @Override
    public void onAudioChange(boolean isPrivate) {

    }

    @Override
    public void onPageChange(int nNewPage, int nPrePage, int nType) {

    }

    @Override
    public void onStreamPlayed(int winIndex) {
        postHandle(winIndex, STREAM_PLAYED);
    }

    @Override
    public void onDisConnect(String deviceIP, int devPort, final int instance) {
        // Runs on the UI thread: the manager's disconnect first, then logout of the same login
        // instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPreviewManager.disconnect(instance, EMapRealPlayActivity.this);
                LoginModule.instance().logOut(instance);
            }
        });
    }

    @Override
    public void onRecordStop(int winIndex, int errCode) {
    }

    @Override
    public void onAutoTalkStop(long instance) {
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
    }

    @Override
    public void onQueryReordFaild(int winIndex, int errorCode) {
    }

    @Override
    public void onPlayStatusChanged(int winIndex, int status) {
    }

    @Override
    public void onPlaySpeedChanged(int winIndex, float speed) {
    }

    @Override
    public void onClearTimeBar(int winIndex) {
    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction dir) {
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction dir) {
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {

    }

    @Override
    public void onPTZZoomEnd(int nWinIndex, IWindowListener.ZoomType type) {

    }

    @Override
    public void onAutoTalkFalid(long nDeviceID) {

    }

    @Override
    public void onCloseAll() {
    }

    @Override
    public void onChangeSplit(int splitType) {

    }

    @Override
    public void onOpenEvent() {

    }

    @Override
    public boolean onWindowDBClick(int nWinIndex, int nClickEffective) {
        // A double click on a zoomed cell (for example scale 2.0) resets it to identity and
        // consumes the event. At scale 1.0 or below it returns false.
        if (mPlayWindow.getScale(nWinIndex) > 1.0f) {
            mPlayWindow.setIdentity(nWinIndex);
            return true;
        }

        return false;
    }

    @Override
    public void onMaximineWindowSize(int nState, int nMaxWinIndex, int nMaxPage) {

    }

    @Override
    public void onResumeWindowSize(int nState, int nIndex, int nPage) {

    }

    @Override
    public void onSwapCell(int nDraggedWndIndex, int nDestinationWndIndex) {

    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, IWindowListener.Direction dir) {
        return false;
    }

    @Override
    public void onChangeMenuState(boolean supportPlayBack, int curWinIndex) {

    }

    @Override
    public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {

    }

    @Override
    public void onError(int what, Bundle b) {
        // Forwards the caller's code and Bundle unchanged to mHandler.
        postHandle(what, b);
    }

    @Override
    public void onClickHelp(int nWinIndex) {

    }

}
