/*
 * Wraps one play cell as a layout: the video view fills it, the toolbar sits at the top with the
 * resource's toolbar height, and a red record timer sits at the bottom left. The cell knows only
 * its position; every window index it reports is asked of its PlayWindow, which is found lazily.
 * Surface and control callbacks from the video view go on to the PlayWindow's player component and
 * listener, tagged with that window index. A Handler ticks the record timer once a second while
 * counting is on, and removeAllMessageHandle stops it together with the child views' handlers.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * One cell of a PlayWindow: the video area (CellPlayWindow) with its toolbar on top and the
 * record bar (a red elapsed-time counter) at the bottom. Its position says where in the page
 * model it stands; the window index shown there comes from the PlayWindow.
 */
public class CellWindow extends RelativeLayout implements IWindow {
    /**
     * Set by setPlayWindow or, failing that, taken from the parent in playWindow(); null until one
     * of them applies, and every method that needs it checks for null.
     */
    private PlayWindow mPlayWindow;
    private CellPlayWindow mPlayView;
    private CellWindowBar mToolBar;
    private TextView mRecordBar;
    private IResource mResource;
    private int mPosition;
    private boolean mFocus;
    private boolean mScaled;
    private boolean mSlideTime;
    private boolean mCalculateSpeed;
    /**
     * Starts true, so speeds show as soon as measuring is turned on, until
     * setSendStreamSpeedFlag(false) mutes them.
     */
    private boolean mSendSpeed = true;
    /**
     * Wall-clock milliseconds the elapsed time counts from; setRecordStartTime moves it back to
     * carry over a count.
     */
    private long mRecordStart;
    private boolean mRecordCounting;
    /**
     * Owns only the record tick, so clearing all its callbacks touches nothing else.
     */
    private final Handler mHandler = new Handler();
    /**
     * Repaints the timer and posts itself again one second later; once mRecordCounting is false it
     * neither repaints nor reposts, which ends the loop.
     */
    private final Runnable mRecordTick = new Runnable() {
        public void run() {
            if (mRecordCounting) {
                mRecordBar.setText(getCurrentRecordTime());
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    // The views exist from the start, with default resources, because a PlayWindow may address
    // a cell before initCellWindow has given it the window's own resources.
    public CellWindow(Context context) {
        super(context);
        // Starts at 0,0 with zero width and height.
        setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        // The video view and toolbar are built from this default resource, and CellWindowBar reads
        // the toolbar height from it, so it must be set before those views are created.
        mResource = new PlayWindowResource(context, null);
        mPlayView = new CellPlayWindow(context, mResource, this);
        mToolBar = new CellWindowBar(context, this);
        mRecordBar = new TextView(context);
        mRecordBar.setTextColor(Color.RED);
        // GONE, so the timer takes no space until showCellWindowRecord.
        mRecordBar.setVisibility(GONE);
    }

    public void setPlayWindow(PlayWindow playWindow) {
        mPlayWindow = playWindow;
    }

    // Cells added when a split grows are not handed their PlayWindow; they find it as their parent.
    private PlayWindow playWindow() {
        if (mPlayWindow == null && getParent() instanceof PlayWindow) {
            mPlayWindow = (PlayWindow) getParent();
        }
        return mPlayWindow;
    }

    /** Attaches the cell's views and resets them to the empty state with the given resources. */
    public void initCellWindow(IResource resource, IMessage message, IWindowPolicy policy) {
        mResource = resource;
        // Runs on every call, so a cell reused for another window gets the new resource and
        // message handler.
        mPlayView.reInit(resource, message);
        // The children are added only when the video view has no parent, so repeated calls do not
        // add them twice, and a cell emptied by removeViewContain gets them back.
        if (mPlayView.getParent() == null) {
            addView(mPlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Height comes from the resource just set; a resource that is not a PlayWindowResource
            // gives a toolbar of height 0.
            LayoutParams bar = new LayoutParams(LayoutParams.MATCH_PARENT, getToolbarHeight());
            bar.addRule(ALIGN_PARENT_TOP);
            addView(mToolBar, bar);
            LayoutParams record = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            record.addRule(ALIGN_PARENT_BOTTOM);
            record.addRule(ALIGN_PARENT_LEFT);
            addView(mRecordBar, record);
        }
        mToolBar.refreshToolbar();
    }

    public IResource getCusResource() {
        return mResource;
    }

    /**
     * Package-private so CellWindowBar can size its button dots from it.
     */
    int getToolbarHeight() {
        return mResource instanceof PlayWindowResource ? ((PlayWindowResource) mResource).getToolbarHeight() : 0;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // The toolbar text depends on the window index this position maps to, so it is refreshed
        // here.
        mPosition = position;
        mToolBar.refreshToolbar();
    }

    /** The window index shown in this cell, or -1. */
    public int getWinIndex() {
        return playWindow() == null ? -1 : playWindow().getWinIndex(mPosition);
    }

    String getToolbarText() {
        // Empty while no PlayWindow is known; otherwise the page model's text for the window at
        // this cell's position.
        return playWindow() == null ? "" : playWindow().getPageHandle().getToolbarText(getWinIndex());
    }

    public void showCellWindow() {
        setVisibility(VISIBLE);
        mPlayView.showCellWindow();
    }

    public void hideCellWindow() {
        setVisibility(GONE);
    }

    public void showFocus() {
        mFocus = true;
        mPlayView.showFocus();
    }

    public void lostFocus() {
        mFocus = false;
        mPlayView.lostFocus();
    }

    public void setFocusCell() {
        showFocus();
    }

    public void lostFocusCell() {
        lostFocus();
    }

    public boolean isShowFocusState() {
        return mFocus;
    }

    public void stopVideo() {
        mPlayView.stopVideo();
    }

    /**
     * Starts rendering in the video view; hidePlayRander does the same as stopVideo.
     */
    public void showPlayRander() {
        mPlayView.playVideo();
    }

    public void hidePlayRander() {
        mPlayView.stopVideo();
    }

    /**
     * Clears the stream-type and speed labels together with the picture, so an empty cell shows no
     * stale HD/SD or KB/s.
     */
    public void showDefaultView() {
        mPlayView.showDefaultView();
        mToolBar.setStreamTypeText("");
        mToolBar.setBitRate("");
    }

    public void refreshCellWindow() {
        // Re-reads the toolbar height from the current resource so a resource change takes effect;
        // the null check covers a bar that initCellWindow has not yet added.
        mPlayView.refreshLayout();
        if (mToolBar.getLayoutParams() != null) {
            mToolBar.getLayoutParams().height = getToolbarHeight();
            mToolBar.requestLayout();
        }
        mToolBar.refreshToolbar();
    }

    public void reloadToolbarResource() {
        mToolBar.reloadResource();
    }

    public void removeViewContain() {
        // initCellWindow adds the children again afterwards, as the video view then has no parent.
        removeAllViews();
    }

    public void removeAllMessageHandle() {
        // Drops any queued record tick; mRecordCounting stays as it was, and the timer only ticks
        // again after startRecordCount.
        mHandler.removeCallbacksAndMessages(null);
        mPlayView.removeAllMsgHandle();
        mToolBar.removeAllMessageHandle();
    }

    @Override
    public SurfaceView getDispalyView() {
        return mPlayView.getSurfaceView();
    }

    public SurfaceView getSurfaceView() {
        return mPlayView.getSurfaceView();
    }

    public CellWindowBar getToolBar() {
        return mToolBar;
    }

    public void showCellWindowbar() {
        mToolBar.setVisibility(VISIBLE);
    }

    public void hideCellWindowbar(int itemIndex) {
        // itemIndex is not read; the whole bar is hidden.
        mToolBar.setVisibility(GONE);
    }

    public int getToolbarVisiblity() {
        return mToolBar.getVisibility();
    }

    public void setToolbarImage(int buttonIndex, String key) {
        // Only a PlayWindowResource provides toolbar images; with any other resource the call does
        // nothing.
        if (mResource instanceof PlayWindowResource) {
            mToolBar.setButtonImage(buttonIndex, ((PlayWindowResource) mResource).getToolbarImage(key));
        }
    }

    public void setToolbarImageVisible(int buttonIndex, int visibility) {
        // The bar ignores a buttonIndex outside 0..2.
        mToolBar.setButtonVisible(buttonIndex, visibility);
    }

    // ---- record bar ----

    public void showCellWindowRecord() {
        mRecordBar.setVisibility(VISIBLE);
        // bringToFront keeps the timer drawn above the video view and toolbar.
        mRecordBar.bringToFront();
    }

    public void hideCellWindowRecord() {
        // INVISIBLE keeps the timer's room in the layout; cellWindowRecordGone frees it.
        mRecordBar.setVisibility(INVISIBLE);
    }

    public void cellWindowRecordGone() {
        mRecordBar.setVisibility(GONE);
    }

    public void reLoadReocordResource() {
        // Repaints once, without starting the tick.
        mRecordBar.setText(getCurrentRecordTime());
    }

    /**
     * Restarting always resets the count to 00:00:00; the queued tick is removed first so only one
     * tick loop runs, and run() paints at once and schedules the next second.
     */
    public void startRecordCount() {
        mRecordStart = System.currentTimeMillis();
        mRecordCounting = true;
        mHandler.removeCallbacks(mRecordTick);
        mRecordTick.run();
    }

    public void stopRecordCount() {
        mRecordCounting = false;
        mHandler.removeCallbacks(mRecordTick);
    }

    /** Time recorded so far as HH:mm:ss; 00:00:00 when not recording. */
    public String getCurrentRecordTime() {
        // Example: 3725 s gives 3725 / 3600 = 1 hour, 3725 / 60 % 60 = 2 minutes and 3725 % 60 = 5
        // seconds, shown as 01:02:05.
        long s = mRecordCounting ? (System.currentTimeMillis() - mRecordStart) / 1000 : 0;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** Carries a running count over from another cell, given as HH:mm:ss. */
    public void setRecordStartTime(String time) {
        String[] parts = time.split(":");
        // Ignored unless counting is already on and the text has three fields, so startRecordCount
        // must come first; a field that is not a number throws NumberFormatException.
        if (parts.length == 3 && mRecordCounting) {
            long s = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
            // Example: "00:01:30" gives 90 s, so the start moves 90000 ms back and the next tick
            // shows 00:01:30.
            mRecordStart = System.currentTimeMillis() - s * 1000;
        }
    }

    // ---- stream speed and type ----

    public void startCalculateStreamSpeed() {
        mCalculateSpeed = true;
    }

    public void stopCalculateStreamSpeed() {
        mCalculateSpeed = false;
        // Clears the speed label so the last rate does not linger.
        mToolBar.setBitRate("");
    }

    public void setSendStreamSpeedFlag(boolean send) {
        mSendSpeed = send;
    }

    /** Shows the speed the player reports, in KB/s, while measuring is on. */
    public void showStreamSpeed(int bytesPerSecond) {
        // All three must hold: measuring on, sending allowed, and the bar's speed label shown.
        if (mCalculateSpeed && mSendSpeed && mToolBar.isBitRateShown()) {
            // Integer division: 1536 bytes/s shows as 1KB/s, and anything below 1024 as 0KB/s.
            mToolBar.setBitRate(bytesPerSecond / 1024 + "KB/s");
        }
    }

    /** 2 main stream (HD), 3 extra stream (SD); other types show nothing. */
    public void switchStreamTypeShow(int streamType) {
        mToolBar.setStreamTypeText(streamType == 2 ? "HD" : streamType == 3 ? "SD" : "");
    }

    public void showDictionPic(IWindowListener.Direction direction) {
        mPlayView.onFling(direction);
    }

    public void showZoomPic(IWindowListener.ZoomType zoomType) {
        mPlayView.onZoom(zoomType);
    }

    public void setScaled(boolean scaled) {
        mScaled = scaled;
    }

    public void setIsSlideTime(boolean slideTime) {
        mSlideTime = slideTime;
    }

    public void hideAllBtn() {
        mPlayView.hideAllBtn();
    }

    // ---- called back by CellPlayWindow ----

    public void onControlClick(IWindowListener.ControlType type) {
        // Nothing happens when no PlayWindow or listener is known.
        if (playWindow() != null && playWindow().getListener() != null) {
            playWindow().getListener().onControlClick(getWinIndex(), type);
        }
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        if (playWindow() != null && playWindow().getPlayerComponent() != null) {
            // The player component gets the native surface for this cell's window index before the
            // listener hears of it; with no player component the listener is not told either.
            playWindow().getPlayerComponent().onSurfaceViewNativeWindowCreate(getWinIndex(), holder.getSurface());
            if (playWindow().getListener() != null) {
                playWindow().getListener().onSurfaceCreated(this, getWinIndex());
            }
        }
    }

    public void onSurfaceChanged(SurfaceHolder holder, int width, int height) {
        if (playWindow() != null && playWindow().getPlayerComponent() != null) {
            playWindow().getPlayerComponent().onSurfaceViewNativeWindowChange(getWinIndex(), holder.getSurface(), width, height);
            if (playWindow().getListener() != null) {
                playWindow().getListener().onSurfaceChanged(this, getWinIndex());
            }
        }
    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {
        if (playWindow() != null && playWindow().getPlayerComponent() != null) {
            // Only the player component is told; the listener gets no destroy callback.
            playWindow().getPlayerComponent().onSurfaceViewNativeWindowDestroy(getWinIndex());
        }
    }

    // Pinches reach the event manager through the cell, as PlayWindow hands it single touches only.
    // The cell takes the first touch, so that PlayWindow hands it the second pointer.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (playWindow() != null && playWindow().getEventHandle() instanceof EventManager
                && ((EventManager) playWindow().getEventHandle()).onCellTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    // ---- IWindow ----

    @Override
    public void showOpenBtn() {
        // This and the other IWindow button and progress calls below forward to the video view.
        mPlayView.showOpenBtn();
    }

    @Override
    public void hideOpenBtn() {
        mPlayView.hideOpenBtn();
    }

    @Override
    public void showRefreshBtn() {
        mPlayView.showRefreshBtn();
    }

    @Override
    public void hideRefreshBtn() {
        mPlayView.hideRefreshBtn();
    }

    @Override
    public void showReplayBtn() {
        mPlayView.showReplayBtn();
    }

    @Override
    public void hideReplayBtn() {
        mPlayView.hideReplayBtn();
    }

    @Override
    public void showWaitProgress() {
        mPlayView.showWaitProgress();
    }

    @Override
    public void hideWaitProgress() {
        mPlayView.hideWaitProgress();
    }

    @Override
    public boolean isWaitProgressVisibility() {
        return mPlayView.isWaitProgressVisibility();
    }

    @Override
    public void showHelpBack() {
        mPlayView.showHelpBack();
    }

    @Override
    public void hideHelpBack() {
        mPlayView.hideHelpBack();
    }
}
