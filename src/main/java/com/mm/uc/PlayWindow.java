/*
 * Hosts up to sixteen video cells in an absolute layout, arranges them in a grid split by count,
 * and lets one cell be maximized to fill the whole view. Playback, recording, camera and strategy
 * calls are passed to a player component keyed by window index. Split, page, selection and cell
 * state go through a window control component, which maps window indexes to grid positions. The
 * cell array and each cell's position are kept in step with that mapping, and most per-window
 * calls look up the cell through it. Touches select cells directly and report a delayed single
 * click, while layout work is posted to handlers so it runs on the UI thread.
 */
package com.mm.uc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.mm.Api.Camera;
import com.mm.Api.CameraFactory;
import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Api.WindowControlApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频容器
 */

@SuppressLint({"UseSparseArrays", "HandlerLeak"})
public class PlayWindow extends AbsoluteLayout implements IWindowComponent {
    // Number of cell windows created up front; the cell array always has this many slots, and
    // split counts above it are refused.
    final int MAX_NUMBER = 16;
    // Raw screen coordinates of the last single-finger ACTION_DOWN, used by isMoving to tell a tap
    // from a drag.
    float mDownX;
    float mDownY;
    EventManager mEventManager;
    WindowControlApi mWinComponent;
    PlayerComponentApi mPlayComponent;
    IWindowPolicy mPolicy;
    PlayWindowResource mResource;
    IWindowListener mListener;
    IPlayerEventListener mPlayerEventListener;
    // Holds all sixteen cells. The first mPageCellNumber slots are the ones laid out on the
    // current page, in slot order, and each cell's own position field says which grid position it
    // shows.
    CellWindow[] mCellWindow;
    CellWindowPosition mPosition;
    int mPageIndex;  //pagecount index
    // Set by the first onLayout, so initAddCellView runs only once.
    boolean bAddCellView = false;
    boolean mForcusLayout = false;
    // Set by uninit; onLayout then returns early so layout no longer touches the released
    // components.
    private boolean isComponentReleased = false;
    private boolean isPageWinInit;
    // Cell counts of the current and the previous split, updated by initPageWindow and
    // resetSplitMode.
    int mPageCellNumber;
    int mPrePageCellNumber;
    private boolean isCanHandleTouchEvent = true;//是否消费掉touchEvent
    // Per-window key/value flags, keyed by window index, with an inner map created on first use.
    Map<Integer, Map<Object, Object>> mFlagStore = new HashMap<>();
    public static boolean isDoorMode = false;

    private static final int clickMSG_ID = 5;
    private static final int click_DelayTime = 400;
    // Delivers the delayed click on an already-selected cell. If the finger is still down when the
    // message arrives, the same message data is posted again every 100 ms until ACTION_UP or
    // ACTION_CANCEL sets bClickUp, so the click is reported only after release. A drag past the
    // move threshold or a second pointer removes the pending message.
    final Handler mClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == clickMSG_ID) {
                if (bClickUp) {
                    CellWindow win = (CellWindow) msg.obj;
                    int unSelectWinIndex = msg.arg1;
                    onWindowUserClick(win, unSelectWinIndex, true);
                } else {
                    Message newMsg = new Message();
                    newMsg.what = clickMSG_ID;
                    newMsg.obj = msg.obj;
                    newMsg.arg1 = msg.arg1;
                    mClickHandler.sendMessageDelayed(newMsg, 100);
                }
            }
        }
    };
    boolean bClickUp = false;

    // Runs layout work on the UI thread: what 0 lays the cells out again at the measured size,
    // what 1 also refreshes every cell, and what 2 lays out at a width and height read from the
    // Intent extras, where a missing extra gives 0.
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshLayout(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 1) {
                refreshView(getMeasuredWidth(), getMeasuredHeight());
            } else if (msg.what == 2) {
                Intent intent = (Intent) msg.obj;
                int w = intent.getIntExtra("width", 0);
                int h = intent.getIntExtra("height", 0);
                refreshLayout(w, h);
            }
        }
    };

    /**
     * 刷新指定通道的显示
     */
    public void refreshSurfaceViewSize(int winIndex) {
        // A zero width or height means the display view has not been laid out yet, so the player
        // is told the new size only once both are known.
        int w = getWindow(winIndex).getDispalyView().getWidth();
        int h = getWindow(winIndex).getDispalyView().getHeight();
        if (w != 0 && h != 0) {
            mPlayComponent.onSurfaceViewNativeWindowChange(winIndex, null, w, h);
        }
    }

    /**
     * 刷新所有的surfaceView
     */
    public void refreshAllSurfaceView() {
        // Only surfaces that are currently visible are toggled, so hidden cells stay hidden after
        // the loop.
        for (int i = 0; i < 16; i++) {
            if (mCellWindow[i].getSurfaceView() != null && mCellWindow[i].getSurfaceView().getVisibility() == VISIBLE) {
                mCellWindow[i].getSurfaceView().setVisibility(View.INVISIBLE);
                mCellWindow[i].getSurfaceView().setVisibility(VISIBLE);
            }
        }
    }

    // Each constructor must create the resource in setAttribute before initVideoWindow, because
    // initVideoWindow uses mResource to set the background.
    public PlayWindow(Context context) {
        super(context, null, 0);
        setAttribute(context, null);
        initVideoWindow(context);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setAttribute(context, attrs);
        initVideoWindow(context);
    }

    public PlayWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttribute(context, attrs);
        initVideoWindow(context);
    }

    protected IMessage getEventHandle() {
        return mEventManager;
    }

    protected IResource getCustomResource() {
        return mResource;
    }

    protected IWindowPolicy getPolicy() {
        return mPolicy;
    }

    protected IWindowListener getListener() {
        return mListener;
    }

    public WindowControlApi getPageHandle() {
        return mWinComponent;
    }

    public PlayerComponentApi getPlayerComponent() {
        return mPlayComponent;
    }

    @Override
    public int getCurrentPage() {
        return mWinComponent.getCurrentPageIndex();
    }

    @Override
    public int getWinPosition(int nWinIndex) {
        return mWinComponent.getPositionByWinIndex(nWinIndex);
    }

    @Override
    public int getWinIndex(int pos) {
        return mWinComponent.getWinIndexByPostion(pos);
    }

    // Counts the cells shown on one page: 1 while a cell is maximized, otherwise the split count.
    @Override
    public int getPageCellNumber() {
        int nNum = 0;
        if (mWinComponent.isMaxingCell()) {
            nNum = 1;
        } else {
            nNum = getSplitNumber();
        }
        return nNum;
    }

    @Override
    public void init(int maxWinCount, int defaultWinCount, int viewType) {
        setSplitMode(defaultWinCount);
    }

    @Override
    public int getSplitNumber() {
        return mWinComponent.getSplitNumber();
    }

    @Override
    public int getPageCount() {
        return mWinComponent.getTotalPageNumber();
    }

    @Override
    public int getSelectedWindowIndex() {
        return getPageHandle().getSelectWinIndex();
    }

    @Override
    public boolean isWindowMaximized() {
        return mWinComponent.isMaxingCell();
    }

    public PlayWindow getPageWin() {
        return this;
    }

    @Override
    public boolean setSplitMode(int nCount) {
        // The selected window's record time is read before the split changes and written onto cell
        // 0 afterwards, so a running record counter keeps its value across the re-layout. It stays
        // "00:00:00" when nothing is recording.
        boolean bResult = false;
        int selectWinIndex = this.getSelectedWindowIndex();
        String curTime = "00:00:00";
        if (mPlayComponent.isRecording(selectWinIndex)) {
            CellWindow selectWindow = (CellWindow) this.getWindow(selectWinIndex);
            if (selectWindow != null) {
                curTime = selectWindow.getCurrentRecordTime();
            }
        }
        if (!mWinComponent.onPreSetSpllitWindow(nCount)) {
            Log.d("apptest", "onPreSetSpllitWindow fail");
        } else {
            // The first call builds the cell array through initPageWindow; later calls reuse it
            // through resetSplitMode.
            if (isPageWinInit) {
                resetSplitMode(nCount, mWinComponent.getCurrentPageIndex());
                mCellWindow[0].setRecordStartTime(curTime);
            } else {
                isPageWinInit = true;
                initPageWindow(mWinComponent.getCurrentPageIndex(), nCount);
            }
            // The result is true only when both the pre and after hooks succeed; an after-hook
            // failure also stores the time in SplitFailure.time.
            if (!mWinComponent.onAfterSetSpllitWindow(nCount)) {
                Log.d("apptest", "onAfterSetSpllitWindow fail");
                SplitFailure.time = System.currentTimeMillis();
            } else {
                this.refreshAllCellWindow();
                bResult = true;
            }
        }
        return bResult;
    }

    public void setWindowPolicy(IWindowPolicy windowPolicy) {
        // A null policy falls back to a new WindowPolicy, and the event manager reloads its move
        // policy so it uses the new one.
        mPolicy = (windowPolicy == null) ? new WindowPolicy() : windowPolicy;
        mPolicy.initWindowPolicy(this);
        mEventManager.refreshMovePolicy();
    }

    public void setPlayerEventListener(IPlayerEventListener playerEventListener) {
        this.mPlayerEventListener = playerEventListener;
    }

    public IPlayerEventListener getPlayerEventListener() {
        return this.mPlayerEventListener;
    }

    @Override
    public void setWindowListener(IWindowListener listener) {
        this.mListener = listener;
    }

    @Override
    public void insertCellWindow(int nWinIndex) {
        mWinComponent.addCamera(nWinIndex);
    }

    @Override
    public void removeCellWindow(int nWinIndex) {
        // The cell view is reset to its default look before the window component drops the camera
        // for that index.
        CellWindow view = (CellWindow) getWindow(nWinIndex);
        if (view != null) {
            view.showDefaultView();
            view.refreshCellWindow();
        }
        mWinComponent.removeCamera(nWinIndex);
    }

    @Override
    public IWindow getWindow(int nWinIndex) {
        // Translates the window index to a grid position and then finds the cell holding it; the
        // result is null when no cell has that position.
        int pos = mWinComponent.getPositionByWinIndex(nWinIndex);
        return getWindowByPosition(pos);
    }

    @Override
    public void notifyPTZEvent(int nWinIndex, IWindowListener.Direction direct) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.showDictionPic(direct);
        }
    }

    public void showRecordbar(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.showCellWindowRecord();
        }
    }

    public void hideRecordbar(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.hideCellWindowRecord();
        }
    }

    public void recordbarGone(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.cellWindowRecordGone();
        }
    }

    public void hideAllRecordbar() {
        for (int i = 0; i < 16; i++) {
            CellWindow win = (CellWindow) getWindow(i);
            if (win != null) {
                win.hideCellWindowRecord();
            }
        }
    }

    public void reLoadReocordResource(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.reLoadReocordResource();
        }
    }

    public void showToolbar(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.showCellWindowbar();
        }
    }

    public void hideToolbar(int nWinIndex, int nItemIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.hideCellWindowbar(nItemIndex);
        }
    }

    public int getToolbarVisiblity(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            return win.getToolbarVisiblity();
        }
        // Returns -1 when the window index has no cell.
        return -1;
    }

    public void setToolbarHeight(int nHeight) {
        // Every cell shown on the page is refreshed so the new toolbar height takes effect at
        // once.
        this.mResource.setToolbarHeight(nHeight);
        this.refreshAllCellWindow();
    }

    @Override
    public void setToolbarImageVisible(int nWinIndex, int nBtnIndex, int nVisible) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.setToolbarImageVisible(nBtnIndex, nVisible);
        }
    }

    @Override
    public void setToolbarImage(String strKey, int nImageID) {
        mResource.setToolbarImage(strKey, nImageID);
    }

    @Override
    public void showToolbarImage(int nWinIndex, int nBtnIndex, String strKey) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.setToolbarImage(nBtnIndex, strKey);
            win.refreshCellWindow();
        }
    }

    @Override
    public void setToolbarText(int nWinIndex, String txt) {
        // The text is stored in the window component first, so the toolbar refresh that follows
        // can show it.
        mWinComponent.setToolbarText(nWinIndex, txt);
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.getToolBar().refreshToolbar();
        }
    }

    @Override
    public void cleanToolbarText(int nWinIndex) {
        mWinComponent.setToolbarText(nWinIndex, "");
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.getToolBar().refreshToolbar();
        }
    }

    public void showToolbarBitRateText(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.getToolBar().showToolbarBitRateText();
        }
    }

    public void hideToolbarBitRateText(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            win.getToolBar().hideToolbarBitRateText();
        }
    }

    @Override
    public void setFreezeMode(boolean bFreeze) {
        mWinComponent.setFreezeMode(bFreeze);
    }

    @Override
    public void setUIControlMode(int nMode, int nKey) {
        mWinComponent.setUIControlMode(nMode, nKey);
    }

    @Override
    public int getUIControlMode(int nKey) {
        return mWinComponent.getUIControlMode(nKey);
    }

    @Override
    public void enablePTZ(int nWinIndex) {
        // EZoom is switched off before PTZ is switched on, so both modes are not set for the same
        // window.
        this.disableEZoom(nWinIndex);
        mWinComponent.setPTZMode(nWinIndex, true);
    }

    @Override
    public void disablePTZ(int nWinIndex) {
        mWinComponent.setPTZMode(nWinIndex, false);
    }

    public boolean enableFishEye(int nWinIndex) {
        boolean bResult = false;
        // The fish-eye flag is set in the window component only when the player accepted the mode,
        // and the result says whether it did.
        if (mPlayComponent.enableFishEye(nWinIndex)) {
            this.mWinComponent.setFishEyeMode(nWinIndex, true);
            bResult = true;
        }
        return bResult;
    }

    public void disableFishEye(int nWinIndex) {
        this.mPlayComponent.disableFishEye(nWinIndex);
        this.mWinComponent.setFishEyeMode(nWinIndex, false);
    }

    @Override
    public void enableEZoom(int nWinIndex) {
        mWinComponent.setEPTZMode(nWinIndex, true);
    }

    @Override
    public void disableEZoom(int nWinIndex) {
        mWinComponent.setEPTZMode(nWinIndex, false);
    }

    @Override
    public void maximizeWindow(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        // Acts only when no cell is maximized; resumeWindow calls the same event manager method
        // only in the maximized state.
        if (!mWinComponent.isMaxingCell()) {
            mEventManager.doMaxResumeCellWin(win);
        }
    }

    @Override
    public void resumeWindow(int nWinIndex) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (mWinComponent.isMaxingCell() && win != null) {
            mEventManager.doMaxResumeCellWin(win);
        }
    }

    public void setCellMoveFlag(boolean bEnableMove) {
        mWinComponent.setMoveMode(bEnableMove);
    }

    @Override
    public boolean addFlag(int winIndex, Object key, Object value) {
        // A new key is added and an existing key is overwritten in that window's map; the result
        // is always true.
        if (mFlagStore.containsKey(winIndex)) {
            Map<Object, Object> infoStore = mFlagStore.get(winIndex);
            infoStore.put(key, value);
        } else {
            Map<Object, Object> infoStore = new HashMap<>();
            infoStore.put(key, value);
            mFlagStore.put(winIndex, infoStore);
        }
        return true;
    }

    @Override
    public Object getFlag(int winIndex, Object key) {
        // Returns null both when the window has no flags and when the key is absent.
        return mFlagStore.containsKey(winIndex) ? (mFlagStore.get(winIndex).get(key)) : null;
    }

    private void initVideoWindow(Context context) {
        // The policy and event manager come first because the window component is built around the
        // event manager, and the player component reports to it and shares the window component's
        // page handle.
        mPolicy = new WindowPolicy();
        mPolicy.initWindowPolicy(this);

        mResource.setPlayWinBackground(this);
        mEventManager = new EventManager(this);


        mWinComponent = new WindowControlApi(this.mEventManager);
        mPlayComponent = new PlayerComponentApi();
        mPlayComponent.setWindowListener(mEventManager);
        mPlayComponent.setPageHandle(mWinComponent.getPageHandle());


        // Starts with a four-cell split, which also builds the cell array on this first call.
        setSplitMode(4);
    }

    public void uninit() {
        // Pending handler messages are dropped first, so a delayed layout or click cannot run
        // after the components below are released.
        handler.removeCallbacksAndMessages(null);
        mClickHandler.removeCallbacksAndMessages(null);

        for (int i = 0; i < 16; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].removeAllMessageHandle();
                mCellWindow[i].removeAllViews();

            }
        }

        if (mWinComponent != null) {
            mWinComponent.destroy();
            mWinComponent = null;
        }

        if (mPlayComponent != null) {
            mPlayComponent.uninit();
            mPlayComponent.destroyObject();
            mPlayComponent = null;
        }

        // From here on onLayout returns at once.
        isComponentReleased = true;
    }

    @Override
    public boolean setCellSelected(int nWinIndex) {
        // Returns false when no cell shows the window index; otherwise that cell gets the focus.
        boolean bResult = true;
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win == null) {
            bResult = false;
        } else {
            this.setCellSelected(win, true);
        }
        return bResult;
    }


    @Override
    public void switchToPage(int nWinIndex) {
        // Switches to the page holding the window, then selects it there.
        int nPageIndex = this.mWinComponent.getPageIndexByWinIndex(nWinIndex);
        this.mWinComponent.switchPage(nPageIndex);
        this.setCellSelected(nWinIndex);
    }

    public void MoveToNextPage(int nWinIndex) {

        // Advances one page and wraps, for example from page 3 of 4 back to page 0.
        int n = (getCurrentPage() + 1) % getPageCount();

        this.mWinComponent.switchPage(n);
        Log.i("nextPageIndex", "-----------" + n);
        this.setCellSelected(nWinIndex);

    }

    public void notifyStreamTypeChanged(int nWinIndex, int nStreamType) {
        CellWindow win = (CellWindow) getWindow(nWinIndex);
        if (win != null) {
            // The stream type is updated only for a window that has a cell, both on screen and in
            // the player.
            win.switchStreamTypeShow(nStreamType);
            mPlayComponent.setStreamType(nWinIndex, nStreamType);
        }
    }


    private void setAttribute(Context context, AttributeSet attrs) {
        mResource = new PlayWindowResource(context, attrs);
    }

    protected PlayWindow getPreCellMovingWin(boolean beHead) {
        return null;
    }

    @Override
    public void setNetworkParameter(int nTimeout) {
        mPlayComponent.setNetworkParameter(nTimeout);
    }

    @Override
    public void addCamera(int nWinIndex, Camera cam) {
        // The camera goes to the player as its JSON string, and then the window component is told
        // the index now has a camera.
        mPlayComponent.addCamera(nWinIndex, cam.toJsonString());
        this.insertCellWindow(nWinIndex);
    }

    @Override
    public Camera getCamera(int nWinIndex) {
        Camera cam = null;
        // A negative index gives null without querying the player, and so does an empty or null
        // result.
        if (nWinIndex >= 0) {
            String strResult = mPlayComponent.getCamera(nWinIndex);
            if (strResult == null || strResult.length() == 0) {
                cam = null;
            } else {
                cam = CameraFactory.getCameraByJson(strResult);
            }
        }
        return cam;
    }

    @Override
    public void removeCamera(int nWinIndex) {
        // Fish-eye is switched off before the camera is removed, then the cell is reset.
        this.disableFishEye(nWinIndex);
        mPlayComponent.removeCamera(nWinIndex);
        this.removeCellWindow(nWinIndex);
    }

    @Override
    public Map<Integer, Camera> getAllCameras() {
        // The map keeps the order of the "indexs" array in the player's JSON. A null or empty
        // string gives an empty map, a parse error returns what was read up to that point, and an
        // index whose camera cannot be read maps to null.
        LinkedHashMap<Integer, Camera> camMap = new LinkedHashMap<Integer, Camera>();
        String strJson = mPlayComponent.getAllCameraIndex();
        if (strJson == null || strJson.length() == 0) {
            return camMap;
        }
        try {
            JSONObject json = new JSONObject(strJson);
            JSONArray array = json.getJSONArray("indexs");
            for (int i = 0; i < array.length(); i++) {
                int index = array.getInt(i);
                Camera cam = getCamera(index);
                camMap.put(index, cam);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return camMap;
    }

    public boolean isCameraMapEmpty() {
        return mPlayComponent.isCameraMapEmpty();
    }

    @Override
    public void setCameras(Map<Integer, Camera> camMap) {
    }

    @Override
    public boolean addBrotherCamera(int mainWinIndex, int subWinIndex, Camera cam) {
        return mPlayComponent.addBrotherCamera(mainWinIndex, subWinIndex, cam.toJsonString());
    }

    @Override
    public Camera getBrotherCamera(int mainWinIndex) {
        String strResult = mPlayComponent.getBrotherCamera(mainWinIndex);
        Camera cam;
        if (strResult == null || strResult.length() == 0) {
            cam = null;
        } else {
            cam = CameraFactory.getCameraByJson(strResult);
        }
        return cam;
    }

    @Override
    public void removeBrotherCamera(int mainWinIndex) {
        mPlayComponent.removeBrotherCamera(mainWinIndex);
    }

    public boolean isCameraExist(int nWinIndex) {
        return mPlayComponent.isCameraExist(nWinIndex);
    }

    @Override
    public void clearCameras() {
        // Clears the cameras in the player first, then resets the cells and the window component.
        mPlayComponent.clearCameras();
        this.clearCellWindow();
    }

    @Override
    public boolean switchPlayer(int nWinIndex, boolean bAudio) {
        return mPlayComponent.switchPlayer(nWinIndex, bAudio);
    }

    public int getWinIndexByPlayHandle(long nPlayHandle) {
        return mPlayComponent.getWinIndexByPlayHandle(nPlayHandle);
    }

    @Override
    public int play(int nWinIndex) {
        // The playing flag and render view are set before the blocking play call, and the record
        // counter and bar are reset while stream speed counting starts; the player's return value
        // is passed through.
        this.getPageHandle().setPlayingFlag(nWinIndex, true);

        this.showPlayRander(nWinIndex);

        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            cell.stopRecordCount();
            cell.hideCellWindowRecord();
            cell.startCalculateStreamSpeed();
        }

        return mPlayComponent.play(nWinIndex);
    }

    @Override
    public void playAsync(int nWinIndex) {
        // Unlike play, the async player call is made before the cell state is reset.
        this.getPageHandle().setPlayingFlag(nWinIndex, true);

        this.showPlayRander(nWinIndex);

        mPlayComponent.playAsync(nWinIndex);

        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            cell.stopRecordCount();
            cell.hideCellWindowRecord();
            cell.startCalculateStreamSpeed();
        }
    }

    @Override
    public int stop(int nWinIndex) {
        // The playing flag is cleared and fish-eye is switched off before the cell's record and
        // speed counters stop, and the player is stopped last.
        this.getPageHandle().setPlayingFlag(nWinIndex, false);

        this.disableFishEye(nWinIndex);

        this.hidePlayRander(nWinIndex);

        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            cell.stopRecordCount();
            cell.hideCellWindowRecord();
            cell.stopCalculateStreamSpeed();
        }

        return mPlayComponent.stop(nWinIndex);
    }

    @Override
    public void stopAsync(int nWinIndex) {
        this.getPageHandle().setPlayingFlag(nWinIndex, false);

        this.disableFishEye(nWinIndex);

        this.hidePlayRander(nWinIndex);

        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            cell.stopRecordCount();
            cell.hideCellWindowRecord();
            cell.stopCalculateStreamSpeed();
        }

        mPlayComponent.stopAsync(nWinIndex);
    }

    @Override
    public int pause(int nWinIndex) {
        // Only the playing flag changes here; the render view and counters are left as they are.
        this.getPageHandle().setPlayingFlag(nWinIndex, false);
        int iRet = mPlayComponent.pause(nWinIndex);

        return iRet;
    }

    @Override
    public void pauseAsync(int nWinIndex) {
        this.getPageHandle().setPlayingFlag(nWinIndex, false);

        mPlayComponent.pauseAsync(nWinIndex);
    }

    @Override
    public int resume(int nWinIndex) {
        // The render view is shown after the player resumes.
        this.getPageHandle().setPlayingFlag(nWinIndex, true);
        int iRet = mPlayComponent.resume(nWinIndex);
        this.showPlayRander(nWinIndex);
        return iRet;
    }

    @Override
    public void resumeAsync(int nWinIndex) {
        this.getPageHandle().setPlayingFlag(nWinIndex, true);
        mPlayComponent.resumeAsync(nWinIndex);
        this.showPlayRander(nWinIndex);
    }

    @Override
    public int seek(int nWinIndex, Time time) {
        // Time is passed to the player as seconds.
        return mPlayComponent.seek(nWinIndex, time.toSeconds());
    }

    @Override
    public void seekAsync(int nWinIndex, Time time) {
        mPlayComponent.seekAsync(nWinIndex, time.toSeconds());
    }

    @Override
    public void playCurPageAsync() {
        mPlayComponent.playCurPageAsync();
        int nPageCellNumber;
        if (mWinComponent.isMaxingCell()) {
            nPageCellNumber = 1;
        } else {
            nPageCellNumber = getSplitNumber();
        }
        // The page's positions are consecutive: with a split of 4 on page 2 the loop covers
        // positions 8 to 11. Only cells that have a camera start counting stream speed.
        int startIndex = nPageCellNumber * getCurrentPage();
        int endIndex = startIndex + nPageCellNumber - 1;
        for (int pos = startIndex; pos <= endIndex; pos++) {
            int newIndex = getWinIndex(pos);
            if (this.isCameraExist(newIndex)) {
                CellWindow cell = (CellWindow) this.getWindow(newIndex);
                if (cell != null) {
                    cell.startCalculateStreamSpeed();
                }
            }
        }
    }

    @Override
    public void stopCurPageAsync() {
        mPlayComponent.stopCurPageAsync();
        int nPageCellNumber;
        if (mWinComponent.isMaxingCell()) {
            nPageCellNumber = 1;
        } else {
            nPageCellNumber = getSplitNumber();
        }
        // Uses the same position range as playCurPageAsync, and stops the record and speed
        // counters of each cell with a camera.
        int startIndex = nPageCellNumber * getCurrentPage();
        int endIndex = startIndex + nPageCellNumber - 1;
        for (int pos = startIndex; pos <= endIndex; pos++) {
            int newIndex = getWinIndex(pos);
            if (this.isCameraExist(newIndex)) {
                CellWindow cell = (CellWindow) this.getWindow(newIndex);
                if (cell != null) {
                    cell.stopRecordCount();
                    cell.hideCellWindowRecord();
                    cell.stopCalculateStreamSpeed();
                }
            }
        }
    }

    @Override
    public void pauseCurPageAsync() {
        mPlayComponent.pauseCurPageAsync();
    }

    @Override
    public void resumeCurPageAsync() {
        mPlayComponent.resumeCurPageAsync();
    }

    @Override
    public void closeAllAudio() {
        mPlayComponent.closeAllAudio();
    }

    @Override
    public int playAudio(int nWinIndex) {
        return mPlayComponent.playAudio(nWinIndex);
    }

    @Override
    public int stopAudio(int nWinIndex) {
        return mPlayComponent.stopAudio(nWinIndex);
    }

    @Override
    public void setPlaySpeed(int nWinIndex, float speed) {
        mPlayComponent.setPlaySpeed(nWinIndex, speed);
    }

    @Override
    public float getPlaySpeed(int nWinIndex) {
        return this.mPlayComponent.getPlaySpeed(nWinIndex);
    }

    @Override
    public int getPlayerStatus(int nWinIndex) {
        return this.mPlayComponent.getPlayerStatus(nWinIndex);
    }

    @Override
    public int snapShot(int nWinIndex, String strPath) {
        return mPlayComponent.snapShot(nWinIndex, strPath);
    }

    public int snapShotEx(int nWinIndex, String strPath, int nDelay) {
        return mPlayComponent.snapShotEx(nWinIndex, strPath, nDelay);
    }

    @Override
    public int startRecord(int nWinIndex, String strPath, int recordType) {
        int ret = mPlayComponent.startRecord(nWinIndex, strPath, recordType);
        // The record bar and counter start only when the player returns 1.
        if (ret == 1) {
            CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
            if (cell != null) {
                cell.showCellWindowRecord();
                cell.startRecordCount();
            }
        }
        return ret;
    }

    public int startRecordEx(int nWinIndex, String strPath, int recordType, long minReserve) {
        int ret = mPlayComponent.startRecordEx(nWinIndex, strPath, recordType, minReserve);
        if (ret == 1) {
            CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
            if (cell != null) {
                cell.showCellWindowRecord();
                cell.startRecordCount();
            }
        }
        return ret;
    }

    @Override
    public int stopRecord(int nWinIndex) {
        // The record bar is cleared before the player is asked to stop, whatever the player
        // returns.
        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            cell.stopRecordCount();
            cell.hideCellWindowRecord();
        }
        return mPlayComponent.stopRecord(nWinIndex);
    }

    @Override
    public void translate(int nWinIndex, float x, float y) {
        mPlayComponent.translate(nWinIndex, x, y);
    }

    @Override
    public float getTranslateX(int nWinIndex) {
        return mPlayComponent.getTranslateX(nWinIndex);
    }

    @Override
    public float getTranslateY(int nWinIndex) {
        return mPlayComponent.getTranslateY(nWinIndex);
    }

    @Override
    public void scale(int nWinIndex, int scale) {
        mPlayComponent.scale(nWinIndex, scale);
    }

    @Override
    public float getScale(int nWinIndex) {
        return mPlayComponent.getScale(nWinIndex);
    }

    @Override
    public void setIdentity(int nWinIndex) {
        CellWindow cell = (CellWindow) this.getWindow(nWinIndex);
        if (cell != null) {
            // Clears the cell's scaled flag before resetting the player's transform.
            cell.setScaled(false);
        }
        mPlayComponent.setIdentity(nWinIndex);
    }

    @Override
    public long getCurTime(int nWinIndex) {
        return mPlayComponent.getCurTime(nWinIndex);
    }

    @Override
    public boolean isStreamPlayed(int nWinIndex) {
        return mPlayComponent.isStreamPlayed(nWinIndex);
    }

    @Override
    public boolean isRecording(int nWinIndex) {
        return mPlayComponent.isRecording(nWinIndex);
    }

    public int playNextFrame(int nWinIndex) {
        return mPlayComponent.playNextFrame(nWinIndex);
    }

    public int playContinuousFrame(int nWinIndex) {
        return mPlayComponent.playContinuousFrame(nWinIndex);
    }

    @Override
    public void addStrategy(int strategType, int subType, int value) {
        mPlayComponent.addStrategy(strategType, subType, value);
    }

    @Override
    public void cleanStrategy() {
        mPlayComponent.cleanStrategy();
    }

    public boolean initPageWindow(int nPageIndex, int nCellNumer) {
        mPageIndex = nPageIndex;
        mPageCellNumber = nCellNumer;
        // Builds a fresh array with all sixteen cells and attaches only the first nCellNumer. Each
        // attached cell is stopped and reshown, with the focus on cell 0, and the rest are hidden.
        mCellWindow = getCellWindowArray(nCellNumer);
        mPosition = new CellWindowPosition(nCellNumer);
        for (int i = 0; i < nCellNumer; i++) {
            mCellWindow[i].stopVideo();
            mCellWindow[i].reloadToolbarResource();
            mCellWindow[i].showCellWindow();
            if (i == 0) {
                mCellWindow[i].showFocus();
            } else {
                mCellWindow[i].lostFocus();
            }
        }
        for (int i = nCellNumer; i < CellWindowManager.getInstance().MAX_NUMBER; i++) {
            if (mCellWindow[i] != null) {
                mCellWindow[i].hideCellWindow();
            }
        }
        // Passing true lays the cells out by the grid unless a cell is maximized.
        this.setSplitModeInside(true);
        return true;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public boolean resetSplitMode(int nCellNumber, int nPageIndex) {
        boolean bResult = false;
        // Counts above sixteen are refused and return false without any change.
        if (nCellNumber > MAX_NUMBER) {
            return bResult;
        }

        mPrePageCellNumber = mPageCellNumber;
        int nPreCellNumber = mPageCellNumber;
        mPageCellNumber = nCellNumber;
        mPosition = new CellWindowPosition(nCellNumber);

        mPageIndex = nPageIndex;

        // Positions on the current page start at count times page index, so a split of 9 on page 1
        // gives positions 9 to 17.
        int pos = nCellNumber * this.getCurrentPage();

        for (int i = 0; i < nCellNumber; i++, pos++) {
            // Cells at or beyond the previous count were not attached; for example, going from 4
            // to 9 attaches and inits cells 4 to 8, while cells 0 to 3 are reused.
            if (i >= nPreCellNumber) {
                if (mCellWindow[i].getParent() == null) {
                    this.addView(mCellWindow[i]);
                }
                mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(), getPolicy());
                mCellWindow[i].reloadToolbarResource();
            }
            // A cell that now shows another position has its record counter and buttons reset and
            // starts sending stream speed for its new content.
            if (mCellWindow[i].getPosition() != pos) {
                mCellWindow[i].stopRecordCount();
                mCellWindow[i].hideCellWindowRecord();
                mCellWindow[i].startCalculateStreamSpeed();
                mCellWindow[i].setSendStreamSpeedFlag(true);
                mCellWindow[i].hideAllBtn();
            }
            mCellWindow[i].setPosition(pos);
            if (i >= nPreCellNumber) {
                mCellWindow[i].showCellWindow();
            }

        }

        // Cells beyond the new count stop their counters and speed reporting and are detached from
        // the layout.
        for (int i = nCellNumber; i < CellWindowManager.getInstance().MAX_NUMBER; i++) {
            if (mCellWindow[i] == null) {
                continue;
            }
            mCellWindow[i].stopCalculateStreamSpeed();
            mCellWindow[i].setSendStreamSpeedFlag(false);
            mCellWindow[i].stopRecordCount();
            mCellWindow[i].hideCellWindowRecord();
            mCellWindow[i].hideCellWindow();
            this.removeView(mCellWindow[i]);
        }

        for (int i = 0; i < nCellNumber; i++) {
            mCellWindow[i].refreshCellWindow();
        }

        // The grid is laid out at the current size, then cell 0 is cleared and inited again after
        // the loop.
        layoutScreenByDefault(0, 0, getWidth(), getHeight());
        mCellWindow[0].removeViewContain();
        mCellWindow[0].initCellWindow(getCustomResource(), getEventHandle(), getPolicy());
        return true;
    }

    private void doMaxCellWindow(CellWindow cellwindow) {
        // Hides every other cell on the page and gives this cell the whole view.
        int nPageCellNumber = getPageHandle().getSplitNumber();
        for (int i = 0; i < nPageCellNumber; i++) {
            if (mCellWindow[i] != cellwindow) {
                mCellWindow[i].hideCellWindow();
            } else {
                mCellWindow[i].showCellWindow();
            }
        }
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // A cell with no camera shows its default view instead of the render view, keeping the
        // focus frame if it had one.
        boolean isEmpty = getPageHandle().isCellEmpty(cellwindow.getPosition());
        if (isEmpty) {
            cellwindow.hidePlayRander();
            cellwindow.showDefaultView();
            if (cellwindow.isShowFocusState()) {
                cellwindow.showFocus();
            }
        }
        this.setRelativeParam(cellwindow, rect);
    }

    protected void maxCellWin(CellWindow cell) {
        // The cell is brought to the front first so it draws above the cells it covers.
        bringChildToFront(cell);
        doMaxCellWindow(cell);
        Log.d("apptest", "VideoWindow max cell win");
    }

    protected void resumeCellWin(CellWindow savepCellwindow) {
        // Passing false skips the grid layout here; it comes from message 1, posted after every
        // page cell is shown again.
        this.setSplitModeInside(false);
        for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
            mCellWindow[i].showCellWindow();
        }
        this.setCellSelected(savepCellwindow, false);
        this.handler.sendEmptyMessage(1);

        Log.d("apptest", "VideoWindow restore cell win");
    }

    private boolean setSplitModeInside(boolean bChangeNumber) {
        if (bChangeNumber && !getPageHandle().isMaxingCell()) {
            layoutScreenByDefault(0, 0, getWidth(), getHeight());
        }
        return true;
    }

    protected CellWindow[] getCellWin() {
        return mCellWindow;
    }

    // Same count as getPageCellNumber: 1 while a cell is maximized, otherwise the split count.
    protected int getRealPageCellNumber() {
        int nPageCellNumber = 0;
        if (!getPageHandle().isMaxingCell()) {
            nPageCellNumber = getPageHandle().getSplitNumber();
        } else {
            nPageCellNumber = 1;
        }

        return nPageCellNumber;
    }

    protected int setCellSelected(CellWindow selectCell, boolean bsNotify) {
        int nPageCellNumber = 0;
        int unSelecedWinIndex = 0;

        // While maximized only the given cell gets focus; otherwise every page cell but the given
        // one loses it.
        if (getPageHandle().isMaxingCell()) {
            selectCell.setFocusCell();
        } else {
            nPageCellNumber = this.getRealPageCellNumber();
            for (int i = 0; i < nPageCellNumber; i++) {
                if (mCellWindow[i] == selectCell) {
                    mCellWindow[i].setFocusCell();
                } else {
                    mCellWindow[i].lostFocusCell();
                }
            }
        }

        return unSelecedWinIndex;
    }

    protected void onWindowUserClick(CellWindow cell, int unSelecedWinIndex, boolean bSelectedCellState) {
        // The cell's position is turned into a window index, stored as the selection, and reported
        // to the event manager together with the previous position.
        int denPos = cell.getPosition();
        int winIndex = getPageHandle().getWinIndexByPostion(denPos);

        getPageHandle().setSelectWinIndex(winIndex);

        this.setCellSelected(cell, bSelectedCellState);

        getEventHandle().onCurrentSelecteChange(unSelecedWinIndex, denPos);
    }

    private void refreshView(int w, int h) {
        refreshLayout(w, h);
        refreshAllCellWindow();
    }

    private void refreshLayout(int w, int h) {
        // In grid mode every cell gets its grid rectangle; while maximized only the selected
        // window's cell gets the full rectangle.
        if (!getPageHandle().isMaxingCell()) {
            layoutScreenByDefault(0, 0, w, h);
        } else {
            Rect rect = new Rect(0, 0, w, h);

            int nSelectWin = this.getSelectedWindowIndex();
            int pos = getPageHandle().getPositionByWinIndex(nSelectWin);
            this.setRelativeParam((CellWindow) this.getWindowByPosition(pos), rect);
        }
    }

    private void layoutScreenByDefault(int l, int t, int w, int h) {
        // w and h go into right and bottom, so the rectangle matches the size only when l and t
        // are 0, as in every call here.
        Rect parentRect = new Rect(l, t, w, h);
        for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
            this.setRelativeParam(mCellWindow[i], mPosition.getCellWindowRect(i, parentRect));
        }
    }

    protected void swapWindowPosition(int nDesPos, CellWindow movCell) {
        // The window component swaps the two positions first. The cells are then written into
        // array slots by position modulo split: with a split of 4, positions 5 and 7 land in slots
        // 1 and 3. Message 0 then lays them out again.
        getPageHandle().doSwapCell(movCell.getPosition(), nDesPos);

        CellWindow desCell = (CellWindow) getWindowByPosition(nDesPos);
        int pos = movCell.getPosition() % this.getSplitNumber();

        mCellWindow[pos] = desCell;
        desCell.setPosition(movCell.getPosition());

        pos = nDesPos % this.getSplitNumber();

        mCellWindow[pos] = movCell;
        movCell.setPosition(nDesPos);
        handler.sendEmptyMessage(0);
    }

    public IWindow getWindowByPosition(int nPos) {
        CellWindow window = null;
        // Scans all sixteen cells, including hidden ones, and returns the first whose position
        // matches; no match is logged and gives null.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == nPos) {
                window = mCellWindow[i];
                break;
            }

        }
        if (window == null) {
            Log.d("apptest", "PageWindow getWindowByPosition Error!!!");
        }

        return window;
    }

    private AbsoluteLayout.LayoutParams getRelativeParam(CellWindow view, Rect rect) {
        // AbsoluteLayout params take width and height first, then the x and y of the top-left
        // corner.
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams((rect.right - rect.left), (rect.bottom - rect.top), rect.left, rect.top);
        return param;
    }

    private void setRelativeParam(CellWindow view, Rect rect) {
        AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        param.x = rect.left;
        param.y = rect.top;
        param.width = rect.right - rect.left;
        // The height is one pixel less than the rectangle: a rectangle from 0 to 200 gives height
        // 199.
        param.height = rect.bottom - rect.top - 1;
        view.setLayoutParams(param);
    }

    @Override
    public void showPlayRander(int nWinIndex) {
        // The call is skipped when the window index has no cell.
        if (this.getWindow(nWinIndex) != null) {
            ((CellWindow) this.getWindow(nWinIndex)).showPlayRander();
        }
    }

    @Override
    public void hidePlayRander(int nWinIndex) {
        if (this.getWindow(nWinIndex) != null) {
            ((CellWindow) this.getWindow(nWinIndex)).hidePlayRander();
        }
    }


    public void showEmptyCellView() {
        // For each page cell with no camera, a visible cell shows its default view and keeps its
        // focus frame, while a hidden one only refreshes its toolbar.
        int nPageCellNumber = getPageHandle().getSplitNumber();
        for (int i = 0; i < nPageCellNumber; i++) {
            boolean isEmpty = getPageHandle().isCellEmpty(mCellWindow[i].getPosition());
            if (isEmpty) {
                if (mCellWindow[i].getVisibility() == VISIBLE) {
                    mCellWindow[i].hidePlayRander();
                    mCellWindow[i].showDefaultView();
                    if (mCellWindow[i].isShowFocusState()) {
                        mCellWindow[i].showFocus();
                    }
                } else {
                    mCellWindow[i].getToolBar().refreshToolbar();
                }
            }
        }
    }

    public boolean isWindowExist(int nWinIndex) {
        return false;
    }

    @Override
    public void clearCellWindow() {
        // Resets the camera state in the window component, re-inits the page's cells, renumbers
        // positions from 0 and sends a remove-all-camera event.
        getPageHandle().clearCamera();
        int nPageCellNumber = this.getRealPageCellNumber();

        for (int i = 0; i < nPageCellNumber; i++) {
            mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(), getPolicy());
        }
        doResetCellPosition(0, this.getSplitNumber());
        getEventHandle().onEvent(IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }

    public void clearCameras(int channelSize) {
        mPlayComponent.clearCameras();
        clearCellWindow(channelSize);
    }

    public void clearCellWindow(int channelSize) {
        getPageHandle().clearCamera();
        int nPageCellNumber = this.getRealPageCellNumber();
        // Only cells at or past channelSize are re-inited; with channelSize 2 and four cells,
        // cells 2 and 3 are reset, and a channelSize at or above the count resets none.
        if (channelSize < nPageCellNumber) {
            for (int i = 0; i < nPageCellNumber; i++) {
                if (i > channelSize - 1) {
                    mCellWindow[i].initCellWindow(getCustomResource(), getEventHandle(), getPolicy());
                }
            }
        }
        doResetCellPosition(0, this.getSplitNumber());
        getEventHandle().onEvent(IWindowListener.EventType.Event_Remove_All_Camera, "", "");
    }

    protected void refreshAllCellWindow() {
        int nPageCellNumber = this.getRealPageCellNumber();
        for (int i = 0; i < nPageCellNumber; i++) {
            mCellWindow[i].refreshCellWindow();
        }
    }

    public CellWindow[] getCellWindowArray(int nCellNumber) {
        // Every slot starts empty, so all sixteen cells are created new, hidden (GONE) and given
        // their slot index as position. All current children are detached before only the first
        // nCellNumber are attached and inited.
        CellWindow[] cell = new CellWindow[MAX_NUMBER];
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (cell[i] == null) {
                cell[i] = new CellWindow(getContext());
                cell[i].setVisibility(GONE);
                cell[i].setPosition(i);
            }
        }

        this.detachAllViewsFromParent();
        for (int i = 0; i < nCellNumber; i++) {
            cell[i].setPlayWindow(this);
            cell[i].initCellWindow(getCustomResource(), this.getEventHandle(), this.getPolicy());
            if (cell[i].getParent() == null) {
                this.addView(cell[i]);
            }
        }

        return cell;
    }

    protected CellWindowPosition getCellPosition() {
        return mPosition;
    }

    protected void notifyPageChange(int userIndex) {
        int pos = this.getPageHandle().getPositionByWinIndex(userIndex);
        CellWindow toCell = (CellWindow) this.getWindowByPosition(pos);
        if (toCell != null) {
            if (getPageHandle().isMaxingCell()) {
                toCell.bringToFront();
                doMaxCellWindow(toCell);
            }
            this.setCellSelected(toCell, false);
        }
    }

    private int getCellWidth(int parentWidth) {
        int width;
        // Column width for the split count: 6 and 9 both use three columns, so 900 gives 300, and
        // an unknown split gives 0.
        switch (getPageHandle().getSplitNumber()) {
            case 1:
                width = parentWidth;
                break;
            case 4:
                width = (parentWidth / 2);
                break;
            case 6:
            case 9:
                width = (parentWidth / 3);
                break;
            case 16:
                width = (parentWidth / 4);
                break;
            default:
                width = 0;
                break;
        }
        return width;
    }

    private int getCellHeight(int parentHeight) {
        int height;
        // Row height, using the same split rules as getCellWidth.
        switch (getPageHandle().getSplitNumber()) {
            case 1:
                height = parentHeight;
                break;
            case 4:
                height = (parentHeight / 2);
                break;
            case 6:
            case 9:
                height = (parentHeight / 3);
                break;
            case 16:
                height = (parentHeight / 4);
                break;
            default:
                height = 0;
                break;
        }
        return height;
    }

    boolean isMoving(MotionEvent ev) {
        float deltaX = ev.getRawX() - mDownX;
        float deltaY = ev.getRawY() - mDownY;
        // Compares squared distance with 100, that is 10 pixels: a move of (6, 8) gives 100 and is
        // not a drag, while (6, 9) gives 117 and is.
        if ((deltaX * deltaX + deltaY * deltaY) > 100.0f) {
            return true;
        } else {
            return false;
        }
    }

    public void cancelNotifyClick() {
        if (mClickHandler.hasMessages(clickMSG_ID)) {
            mClickHandler.removeMessages(clickMSG_ID);
        }
    }


    public void setIsCanHandleTouchEvent(boolean isCanHandleTouchEvent) {
        this.isCanHandleTouchEvent = isCanHandleTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When touch handling is off the event is not passed on at all, yet true is still
        // returned, so the touch is used up here.
        if (isCanHandleTouchEvent) {
            if (event.getPointerCount() == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // A new press clears bClickUp so a pending click waits for this finger to
                    // lift.
                    bClickUp = false;
                    dealSelecedEvent(event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (isMoving(event)) {
                        if (mClickHandler.hasMessages(clickMSG_ID)) {
                            mClickHandler.removeMessages(clickMSG_ID);
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP ||
                        event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bClickUp = true;
                }

                // The event manager gets each single-finger event first, and a true from it stops
                // the event from reaching the cells.
                if (getEventHandle().dispatchTouchEvent(event)) {
                    return true;
                }
            } else {
                // A second finger cancels any pending click.
                cancelNotifyClick();
            }
            super.dispatchTouchEvent(event);
        }
        return true;
    }

    public void initAddCellView() {

        // Places each page cell at its grid rectangle for the measured size and hides the rest. It
        // then lays out every visible child at its x and y, sized by the split count's column and
        // row.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Rect rect = new Rect(0, 0, width, height);

        for (int i = 0; i < MAX_NUMBER; i++) {
            if (i < getPageHandle().getSplitNumber()) {
                mCellWindow[i].setLayoutParams(
                        this.getRelativeParam(mCellWindow[i], mPosition.getCellWindowRect(i, rect)));
                mCellWindow[i].setVisibility(VISIBLE);
            } else {
                mCellWindow[i].setVisibility(GONE);
            }

        }


        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) childView
                        .getLayoutParams();
                childView.requestLayout();
                childView
                        .layout(layout.x, layout.y, layout.x
                                + getCellWidth(width), layout.y
                                + getCellHeight(height));
            }
        }
    }

    public void resetPostion() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // refreshLayout only sets layout params, so layoutAllCell places the cells at once without
        // waiting for a layout pass.
        refreshLayout(width, height);
        layoutAllCell(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Nothing is laid out after release or while a cell is being dragged, so the drag position
        // is not overwritten.
        if (isComponentReleased || mEventManager.isDraging()) {
            return;
        }
        Log.d("apptest", "page win onLayout " + changed + " " + l + " " + t + " " + r + " " + b);
        super.onLayout(changed, l, t, r, b);


        if (!bAddCellView) {
            bAddCellView = true;
            initAddCellView();
            // The first pass places the cells directly and then posts message 0 so the grid is
            // laid out again at the measured size.
            handler.sendEmptyMessage(0);
        }
        this.getEventHandle().notifyMaxResume();
        if (changed) {
            // A size change lays the cells out again and refreshes every cell.
            refreshView(r - l, b - t);
        }

    }

    public int getAbsolutePostion(CellWindow child) {
        // Gives the cell's slot in the array, not its grid position, or -1 when it is not in the
        // array.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i] == child) {
                return i;
            }
        }
        return -1;
    }

    public void layoutAllCell(int width, int height) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = this.getChildAt(i);
            if (childView == null || childView.getVisibility() == GONE) {
                continue;
            }
            CellWindow layoutCell = (CellWindow) childView;
            Rect rect = getCellRect(layoutCell, width, height);

            layoutCell.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public Rect getCellRect(CellWindow cell, int width, int height) {
        Rect rect = new Rect(0, 0, width, height);
        int nPos = this.getAbsolutePostion(cell);
        // While a cell is maximized every cell gets the full rectangle.
        if (!getPageHandle().isMaxingCell()) {
            rect = mPosition.getCellWindowRect(nPos, rect);
        }

        return rect;
    }

    // Event time of the previous ACTION_DOWN, used to skip presses that follow another within 300
    // ms.
    long mLastDownTime = 0;

    private void dealSelecedEvent(MotionEvent ev) {
        boolean bSelected = false;

        long newDownTime = ev.getEventTime();


        // On the first press this makes the time difference 0, so a first press on the
        // already-selected cell schedules no click.
        if (mLastDownTime == 0) {
            mLastDownTime = newDownTime;
        }

        for (int i = 0; i < getPageHandle().getSplitNumber(); i++) {
            Rect rect = new Rect();
            mCellWindow[i].getHitRect(rect);
            // Only the first visible cell containing the point is handled; every other page cell
            // loses focus.
            if (rect.contains((int) ev.getX(), (int) ev.getY()) && !bSelected && mCellWindow[i].getVisibility() == VISIBLE) {
                int selectWinIndex = getPageHandle().getSelectWinIndex();
                int selectPos = getPageHandle().getPositionByWinIndex(selectWinIndex);
                // A touch on another cell selects it at once. A touch on the selected cell
                // schedules a click 400 ms later, which mClickHandler delivers once the finger
                // lifts.
                if (mCellWindow[i].getPosition() != selectPos) {
                    onWindowUserClick(mCellWindow[i], selectPos, true);
                } else {
                    if (!mCellWindow[i].isShowFocusState()) {
                        mCellWindow[i].showFocus();
                    }


                    if (mClickHandler.hasMessages(clickMSG_ID)) {
                        mClickHandler.removeMessages(clickMSG_ID);
                    }
                    // a second touch within 300 ms does not schedule another click
                    if ((newDownTime - mLastDownTime) < 300) {
                        mLastDownTime = newDownTime;
                        return;
                    }
                    Message msg = new Message();
                    msg.what = clickMSG_ID;
                    msg.obj = mCellWindow[i];
                    msg.arg1 = selectPos;
                    mClickHandler.sendMessageDelayed(msg, click_DelayTime);
                }
                bSelected = true;
            } else {
                mCellWindow[i].lostFocusCell();
            }
        }

        // Stored even when no cell was hit, so the 300 ms window always counts from the latest
        // press.
        mLastDownTime = newDownTime;

    }


    protected int trySwapWindow(CellWindow movCell) {
        // Returns the window index at the target position read before the swap, or -1 when the
        // policy finds no visible cell to swap with.
        int nDesWinIndex = -1;
        boolean bFindSwapCell = false;
        CellWindow[] array = this.getCellWin();
        for (int i = 0; i < getRealPageCellNumber(); i++) {
            if (array[i] != movCell && array[i].getVisibility() == VISIBLE) {
                bFindSwapCell = getPolicy().isWindowSwapEventHappen(array[i], movCell);
                if (bFindSwapCell) {
                    nDesWinIndex = getPageHandle().getWinIndexByPostion(array[i].getPosition());
                    this.swapWindowPosition(array[i].getPosition(), movCell);
                    break;
                }
            }
        }
        return nDesWinIndex;
    }

    // Runs the same swap test as trySwapWindow but returns the target cell without swapping, or
    // null when none.
    protected CellWindow getDesSwapCell(CellWindow movCell) {
        boolean bFindSwapCell = false;
        int nPageCellNumber = getPageHandle().getSplitNumber();
        CellWindow[] array = this.getCellWin();
        for (int i = 0; i < nPageCellNumber; i++) {
            if (array[i] != movCell && array[i].getVisibility() == VISIBLE) {
                bFindSwapCell = getPolicy().isWindowSwapEventHappen(array[i], movCell);
                if (bFindSwapCell) {
                    return array[i];
                }
            }
        }
        return null;
    }

    protected void showMovingFocus(CellWindow movCell, CellWindow desCell) {
        // The target cell gets the focus, others lose it, and the moving cell is left as it is.
        for (int i = 0; i < this.getRealPageCellNumber(); i++) {
            if (mCellWindow[i] == desCell) {
                mCellWindow[i].setFocusCell();
            } else if (mCellWindow[i] == movCell) {
            } else {
                mCellWindow[i].lostFocusCell();
            }
        }
    }

    public SurfaceView getPositionView(int position) {
        // Returns the display view of whichever cell shows the position, or null.
        for (int i = 0; i < MAX_NUMBER; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return mCellWindow[i].getDispalyView();
            }
        }
        return null;
    }

    public boolean isPositionExist(int position) {
        int nPageCellNumber = getPageHandle().getSplitNumber();
        // Only the cells on the current page are checked.
        for (int i = 0; i < nPageCellNumber; i++) {
            if (mCellWindow[i].getPosition() == position) {
                return true;
            }
        }
        return false;
    }

    public boolean doResetCellPosition(int begin, int end) {

        // Slots from 0 take consecutive positions from begin: begin 4 and end 8 give slots 0 to 3
        // positions 4 to 7. Each slot whose window has a camera shows that camera's stream type
        // again.
        for (int i = begin, mPos = 0; i < end; i++, mPos++) {
            mCellWindow[mPos].setPosition(i);
            final int winIndex = getPageHandle().getWinIndexByPostion(i);
            if (mPlayComponent.isCameraExist(winIndex)) {
                final int streamType = mPlayComponent.getStreamType(winIndex);
                mCellWindow[mPos].switchStreamTypeShow(streamType);
            }
        }

        return true;
    }

    public void stopPrePageResource(int begin, int end) {
        for (int i = begin; i < end; i++) {
            // Only stops each cell from sending stream speed; the cells stay attached.
            if (mCellWindow[i] != null) {
                mCellWindow[i].setSendStreamSpeedFlag(false);
            }
        }
    }

    public void resetDrag() {
        mEventManager.resetDrag();
    }

    @Override
    public boolean startToolbarBtnFlash(int nWinIndex, int nIndex, IWindowComponent.FlashMode mode) {
        CellWindow win = (CellWindow) this.getWindow(nWinIndex);
        // Returns false when the window has no cell or the cell has no toolbar.
        if (win != null && win.getToolBar() != null) {
            return win.getToolBar().startShining(nIndex, mode);
        }
        return false;
    }

    @Override
    public boolean stopToolbarBtnFlash(int nWinIndex, int nIndex, IWindowComponent.FlashMode mode) {
        CellWindow win = (CellWindow) this.getWindow(nWinIndex);
        if (win != null && win.getToolBar() != null) {
            CellWindowBar bar = win.getToolBar();
            return bar.stopShining(nIndex, mode);
        }
        return false;
    }

    public void setCellSlideTimeMode(int nWinIndex, boolean bUseSlideTime) {
        CellWindow win = (CellWindow) this.getWindow(nWinIndex);
        if (win != null) {
            win.setIsSlideTime(bUseSlideTime);
        }
    }

    public void setViewStrategyFlag(boolean strategy) {
        mEventManager.setViewStrategyFlag(strategy);
    }

    public void setControlBtnStrategy(ControlImageStrategy controlStategy) {
        // Each strategy setter takes only its own type value, 0 here, 1 for surfaces and 2 for
        // toolbar buttons; any other type is logged and ignored.
        if (controlStategy.getStategyType() != 0) {
            Log.d("apptest", "setControlBtnStategy stategy fail");
            return;
        }
        mEventManager.setControlBtnStategy(controlStategy);
    }

    public void setSurfaceStrategy(ControlImageStrategy surfaceStategy) {
        if (surfaceStategy.getStategyType() != 1) {
            Log.d("apptest", "setSurfaceStategy stategy fail");
            return;
        }
        mEventManager.setSurfaceStategy(surfaceStategy);
    }

    public void setToolbarBtnStrategy(int index, ControlImageStrategy toolbarBtnStategy) {
        if (toolbarBtnStategy.getStategyType() != 2) {
            Log.d("apptest", "setToolbarBtnStategy stategy fail");
            return;
        }
        mEventManager.setToolbarBtnStategy(index, toolbarBtnStategy);
    }

}
