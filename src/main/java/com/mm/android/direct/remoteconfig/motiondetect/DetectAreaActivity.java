/*
 * Lets the user edit a motion-detection grid drawn over a live video preview of one channel, then
 * returns the edited config to the caller. onCreate reads the CFG_MOTION_INFO from the
 * "motionDetect" extra and copies its grid into mMotionRegion. It then sizes the layered views and
 * starts playback; that order matters, because the views need the grid and sizes, and playback
 * needs the play window. Playback results arrive as PreviewCallback calls, which are turned into
 * messages for mHandler so the preview manager is updated there. Leaving by the back key or the
 * title back button reads the grid from the area view, writes it into the config and returns it
 * with RESULT_OK.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.preview.LivePreviewManager;
import com.mm.android.direct.preview.PreviewCallback;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.motionareaview.MotionAreaView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.dao.ChannelDao;
import com.mm.db.entity.ChannelEntity;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

public class DetectAreaActivity extends Activity implements PreviewCallback {

    /**
     * STREAM_PLAYED is 1001, which keeps it clear of the literal codes 102, 103 and 105 that
     * mHandler also handles.
     */
    private static final int BASECOUNT = 1000;
    private static final int STREAM_PLAYED = BASECOUNT + 1;
    private PlayWindow mPlayWindow;
    private LivePreviewManager mPreviewManager;
    private CustomHScrollView mHScrollView;
    private CustomScrollView mVScrollView;
    private MotionAreaView mAreaView;
    /**
     * Working copy of the grid, sized rows by columns from the config; it is replaced by the area
     * view's grid on exit.
     */
    private byte[][] mMotionRegion;
    private CFG_MOTION_INFO mMotionInfo;
    private int mMotionWidth;
    private int mMotionHeight;
    private int screenWidth;
    private int screenHeight;
    private int mChannelId;
    private ImageView mEditView;
    private ImageView mDeleteView;
    private ImageView mDragView;
    private FrameLayout mWindowLayout;
    /**
     * Lets onStart skip restarting playback on the first start, since onCreate already calls
     * startPlay.
     */
    private boolean mIsFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detect_area);
        initData();
        initUIView();
        startPlay();
    }

    /**
     * The channel lookup only checks that the channel exists; playChannel is still given the raw
     * mChannelId. For example, id 1000005 looks up entity 5 in the "default" channel table, while
     * id 12 (or the default -1) goes to ChannelManager.
     */
    private void startPlay() {
        Channel channel = null;
        // channel ids from 1000000 on are stored in the local channel table
        if (mChannelId >= 1000000) {
            ChannelDao channelDao = ChannelDao.getInstance(this, "default");
            ChannelEntity channelEntity = channelDao.getChannelEntityById(mChannelId - 1000000);
            if (channelEntity != null) {
                channel = channelEntity.toChannel();
            }
        } else {
            channel = ChannelManager.instance().getChannelByID(mChannelId);
        }
        if (channel == null) {
            UIUtility.showToast(this, R.string.push_chn_not_exist);
        } else {
            // The selected window is the play window's only cell, set up by init(1, 1, 0) in
            // initUIView.
            mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), mChannelId);
        }
    }

    /**
     * The back key saves and returns the grid with the same steps as the title back button, so the
     * edit is returned however the user leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The area view holds the edited state, so it must be read back before setRegion
                // copies it into the config.
                mMotionRegion = mAreaView.getAreas();
                MotionDetectManager.instance().setRegion(mMotionInfo, mMotionRegion);
                Intent intent = new Intent();
                intent.putExtra("motionDetect", mMotionInfo);
                setResult(RESULT_OK, intent);
                finish();
                // Run after finish so the back-slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
                consumed = true;
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * The intent must carry the "motionDetect" extra, because mMotionInfo is read without a null
     * check. The grid comes from stuRegion[0] when abDetectRegion is set, otherwise from the
     * top-level fields; MotionDetectManager.setRegion makes the same choice when writing back.
     */
    private void initData() {
        mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        mMotionWidth = screenWidth;
        // The preview keeps a 5:4 width-to-height ratio; for example, a 1080-pixel-wide screen
        // gives an 864-pixel-high area.
        mMotionHeight = mMotionWidth * 4 / 5;
        if (mMotionInfo.abDetectRegion) {
            // Only nMotionRow by nMotionCol cells are copied, so the working grid matches the
            // device's real grid size and not the size of the stored array.
            int[] size = { mMotionInfo.stuRegion[0].nMotionRow, mMotionInfo.stuRegion[0].nMotionCol };
            mMotionRegion = new byte[size[0]][size[1]];
            for (int i = 0; i < mMotionRegion.length; i++) {
                for (int j = 0; j < mMotionRegion[i].length; j++) {
                    mMotionRegion[i][j] = mMotionInfo.stuRegion[0].byRegion[i][j];
                }
            }
        } else {
            int[] size = { mMotionInfo.nMotionRow, mMotionInfo.nMotionCol };
            mMotionRegion = new byte[size[0]][size[1]];
            for (int i = 0; i < mMotionRegion.length; i++) {
                for (int j = 0; j < mMotionRegion[i].length; j++) {
                    mMotionRegion[i][j] = mMotionInfo.byRegion[i][j];
                }
            }
        }
        mPreviewManager = new LivePreviewManager(this);
        // A missing extra gives -1, which startPlay sends to ChannelManager because it is below
        // 1000000.
        mChannelId = getIntent().getIntExtra("channel_id", -1);
        mPreviewManager.setCallBack(this);
    }

    /**
     * Every layered view (scroll views, window parent, play window, area view) gets the same
     * mMotionWidth by mMotionHeight, so the grid overlay lines up with the video under it.
     */
    private void initUIView() {
        TextView mViewText = (TextView) findViewById(R.id.title_center);
        mViewText.setText(R.string.remote_region);
        ImageView mPageBack = (ImageView) findViewById(R.id.title_left_image);
        mPageBack.setBackgroundResource(R.drawable.title_btn_back);
        mPageBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMotionRegion = mAreaView.getAreas();
                MotionDetectManager.instance().setRegion(mMotionInfo, mMotionRegion);
                Intent intent = new Intent();
                intent.putExtra("motionDetect", mMotionInfo);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        mVScrollView = (CustomScrollView) findViewById(R.id.motion_vScroll);
        mHScrollView = (CustomHScrollView) findViewById(R.id.motion_hScroll);
        mVScrollView.setLayoutParams(new RelativeLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mHScrollView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mWindowLayout = (FrameLayout) findViewById(R.id.motion_window_parent);
        mWindowLayout.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mPlayWindow.init(1, 1, 0);
        // The preview manager both listens to window events and drives the window, so both links
        // are needed before playChannel is called.
        mPlayWindow.setWindowListener(mPreviewManager);
        mPreviewManager.setPlayWindow(mPlayWindow);
        mAreaView = (MotionAreaView) findViewById(R.id.motion_areaView);
        mAreaView.setLayoutParams(new FrameLayout.LayoutParams(mMotionWidth, mMotionHeight));
        mAreaView.setScrollView(mVScrollView, mHScrollView);
        mAreaView.setPlayView(mPlayWindow);
        // Columns are taken from the first row, so the grid must have at least one row here.
        mAreaView.setRowAndCol(mMotionRegion.length, mMotionRegion[0].length);
        mAreaView.setAreas(mMotionRegion);
        mEditView = (ImageView) findViewById(R.id.motion_edit);
        // The edit button starts out selected, while the scroll views' enable state is left as the
        // layout sets it until a mode button is tapped.
        mEditView.setSelected(true);
        mEditView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each mode button selects itself and clears the other two, so exactly one stays
                // highlighted. Scrolling is turned off in edit and delete modes so touches reach
                // the grid and do not pan the view.
                mAreaView.setMode(MotionAreaView.MODE_EDIT);
                mDeleteView.setSelected(false);
                mEditView.setSelected(true);
                mDragView.setSelected(false);
                mVScrollView.setScrollEnable(false);
                mHScrollView.setScrollEnable(false);
            }
        });
        mDeleteView = (ImageView) findViewById(R.id.motion_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAreaView.setMode(MotionAreaView.MODE_DELETE);
                mDeleteView.setSelected(true);
                mEditView.setSelected(false);
                mDragView.setSelected(false);
                mVScrollView.setScrollEnable(false);
                mHScrollView.setScrollEnable(false);
            }
        });
        mDragView = (ImageView) findViewById(R.id.motion_drag);
        mDragView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAreaView.setMode(MotionAreaView.MODE_DRAG);
                mDeleteView.setSelected(false);
                mEditView.setSelected(false);
                mDragView.setSelected(true);
                // Only drag mode enables both scroll views, so the user can pan across the
                // enlarged preview.
                mVScrollView.setScrollEnable(true);
                mHScrollView.setScrollEnable(true);
            }
        });
    }

    @Override
    protected void onStart() {
        // Later starts follow an onStop that stopped the page, so playback is restarted. Posting
        // to mHandler makes it run after onStart returns.
        if (mIsFirst) {
            mIsFirst = false;
        } else {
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
        // Stops the stream while the activity is not visible; onStart restarts it.
        mPlayWindow.stopCurPageAsync();
    }

    @Override
    protected void onDestroy() {
        exit();
        super.onDestroy();
    }

    /**
     * Closes and releases the preview manager, then finishes only when the activity is not already
     * finishing, so finish is not called twice on the normal back path.
     */
    private void exit() {
        mPreviewManager.closeAll();
        mPreviewManager.unInit();
        if (!isFinishing()) {
            finish();
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
        }
    }

    /**
     * Handles messages on the thread that created the handler, the one onCreate runs on. 102
     * reports success and 103 reports failure, both with the window index in arg1 and the text in
     * obj. 105 reports failure with "num" and "textName" in the data Bundle. STREAM_PLAYED marks a
     * window as playing. Messages that arrive while finishing are dropped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            int nWinIndex;
            String strMsg;
            switch (msg.what) {
                case 102:
                    nWinIndex = msg.arg1;
                    strMsg = (String) msg.obj;
                    mPreviewManager.playSuccess(nWinIndex, strMsg);
                    break;
                case 103:
                    nWinIndex = msg.arg1;
                    strMsg = (String) msg.obj;
                    mPreviewManager.playFaild(nWinIndex, strMsg);
                    UIUtility.showToast(DetectAreaActivity.this, strMsg);
                    break;
                case 105:
                    Bundle bundle = msg.getData();
                    int num = bundle.getInt("num");
                    String textName = bundle.getString("textName");
                    mPreviewManager.playFaild(num, textName);
                    UIUtility.showToast(DetectAreaActivity.this, textName);
                    break;
                case STREAM_PLAYED:
                    nWinIndex = msg.arg1;
                    mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, nWinIndex, null);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The three postHandle overloads fill the message fields that each code above reads: a Bundle
     * for 105-style data, an index plus text for 102 and 103, or an index alone for STREAM_PLAYED.
     */
    private void postHandle(int what, Bundle data) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    private void postHandle(int nWinIndex, String strMsg, int type) {
        Message msg = mHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = nWinIndex;
        msg.obj = strMsg;
        mHandler.sendMessage(msg);
    }

    private void postHandle(int winIndex, int type) {
        Message msg = mHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = winIndex;
        mHandler.sendMessage(msg);
    }


	/**
	 * Restarts playback in the given window.
	 */
	public void onReflash(int winIndex) {
		mPlayWindow.playAsync(winIndex);
	}

    /**
     * Returning false here and in the other gesture callbacks below leaves those gestures
     * unhandled; the move callbacks only log.
     */
    @Override
    public boolean onWindowDBClick(int nWinIndex, int nType) {
        return false;
    }

    @Override
    public void onMoveWindowBegin(int nWinIndex) {
        Log.d("DetectArea", "onMoveWindowBegin");
    }

    @Override
    public boolean onMoveWindowEnd(int nOldWinIndex, float x, float y) {
        Log.d("DetectArea", "onMoveWindowEnd");
        return false;
    }

    @Override
    public void onMovingWindow(int nOldWinIndex, float x, float y) {
        Log.d("DetectArea", "onMovingWindow");
    }

    @Override
    public boolean onWindowLongPressBegin(int nWinIndex, IWindowListener.Direction edge) {
        return false;
    }

    /**
     * The remaining window, playback, talk and record callbacks need no action on this screen and
     * are left empty.
     */
    @Override
    public void onSwapCell(int nOldWinIndex, int nNewWinIndex) {
    }

    @Override
    public void onMaximineWindowSize(int nCurPage, int nCurPageCellNumber, int prePage) {
    }

    @Override
    public void onResumeWindowSize(int nCurPage, int nCurPageCellNumber, int prePage) {
    }

    @Override
    public void onPageChange(int nCurPage, int nCurPageCellNumber, int prePage) {
    }

    @Override
    public void onSplitNumber(int nNewScreenNumber, int nPage, int nOld, int oldPage) {
    }

    @Override
    public void onWindowSelected(int nWinIndex) {
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
    }

    @Override
    public void onClickHelp(int mAllIndex) {
    }

    @Override
    public void onPTZZoomBegin(int nWinIndex) {
    }

    @Override
    public void onPTZZoomEnd(int nWinIndex, IWindowListener.ZoomType ptzType) {
    }

    @Override
    public void onError(int resultCode, Bundle data) {
    }

    @Override
    public void onPlayStatusChanged(int nWinIndex, int nPlayStatus) {
    }

    @Override
    public void onPlaySpeedChanged(int nWinIndex, float fSpeed) {
    }

    @Override
    public void onClearTimeBar(int nWndIndex) {
    }

    @Override
    public void onPlayerTime(int nWinIndex, Time time) {
    }

    @Override
    public void onAudioChange(boolean newAudioState) {
    }

    @Override
    public void onChangeMenuState(boolean isManualClick, int windowIndex) {
    }
	/**
	 * 滑动窗口开始
	 * 
	 * @param edge
	 *            [in]方位
	 */
	public void onSlippingBegin(IWindowListener.Direction edge) {
	}
	
	/**
	 * 滑动窗口结束
	 * 
	 * @param edge
	 *            [in]方位
	 */
	public void onSlippingEnd(IWindowListener.Direction edge) {
	}
	/**
	 * Split, device-list, event and disconnect callbacks are also ignored here.
	 */
	@Override
	public void onCloseAll() {
	}

	@Override
	public void onChangeSplit(int modelIndex) {
	}

	@Override
	public void onOpenEvent() {
	}

	@Override
	public void onOpenDeviceList(int mIndex) {
	}

	@Override
	public void onDisConnect(String address, int port, int keepSeconds) {
	}

	@Override
	public void onRecordStop(int winIndex, int recordType) {
	}
	
	/**
	 * Routed through mHandler so setIconMode runs on the handler's thread.
	 */
	@Override
	public void onStreamPlayed(int windowIndex) {
	    postHandle(windowIndex, STREAM_PLAYED);
    }

	@Override
	public void onStreamStartRequest(int winIndex) {
	}
	
    /**
     * A missing camera reports the error text for errorCode. Otherwise the camera's deviceID
     * string is parsed to an int, and both the channel and the device must be found, or "channel
     * not exist" is reported. errorCode 1 counts as success, but success is posted (code 102 with
     * empty text) only when type is 0, so a successful result with any other type posts nothing.
     */
    @Override
    public void onPlayerResult(int winIndex, int errorCode, int type) {
        DirectBaseCamera camera = (DirectBaseCamera) this.mPlayWindow.getCamera(winIndex);
        if (camera == null) {
            this.postHandle(winIndex, ErrorHelper.getError(errorCode, this), 103);
        } else {
            int deviceID = Integer.valueOf(camera.loginParam.deviceID);
            int channel = camera.channel;
            Channel oc = ChannelManager.instance().getChannelByDIDAndNum(deviceID, channel);
            Device device = DeviceManager.instance().getDeviceByID(deviceID);
            if (oc == null || device == null) {
                this.postHandle(winIndex, this.getString(R.string.push_chn_not_exist), 103);
                return;
            }
            if (errorCode != 1) {
                this.postHandle(winIndex, ErrorHelper.getError(errorCode, this), 103);
            } else if (type == 0) {
                this.postHandle(winIndex, "", 102);
            }
        }
    }
    

    /**
     * Snapshot, record, record-query and auto-talk results are not used by this screen.
     */
    @Override
    public void onSnapResult(boolean isSuccess, int winIndex) {
    }

    @Override
    public void onRecordResult(int windowindex, boolean isSuccess, int recordtype) {
    }

    @Override
    public void onQueryReordFaild(int windowindex, int reordtype) {
    }

    @Override
    public void onAutoTalkStop(long cameraId) {
    }

    @Override
    public void onAutoTalkFalid(long cameraId) {
    }

}
