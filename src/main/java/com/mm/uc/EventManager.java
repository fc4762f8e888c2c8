/*
 * Keeps gesture state in a few flags: mMultiTouch is cleared on each ACTION_DOWN and set when a
 * cell sees a second pointer, mDraging with mDragCell marks a cell being dragged, and mMoving with
 * mFishEye marks a pan in progress. While dragging or multi-touch, single-finger events bypass the
 * gesture detector, and a gesture's end is settled on ACTION_UP or ACTION_CANCEL. The page model,
 * player component and listeners are read through the PlayWindow on each call; the model and
 * player are used without a null check, so they must be set before touches or events arrive. Page
 * and split changes from the model become cell layout resets plus player and listener calls.
 */
package com.mm.uc;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.mm.Api.PlayerComponentApi;
import com.mm.Api.Time;
import com.mm.Api.WindowControlApi;

/**
 * The gesture engine of a PlayWindow, and the listener the player and the page model report to.
 * Single-finger touches come from PlayWindow.dispatchTouchEvent: double tap maximises the selected
 * cell or restores it, long press starts dragging a cell (dropped on another cell it swaps with
 * it; in PTZ mode it is a PTZ move instead), fling turns the page (in PTZ mode it steers), and a
 * drag on a zoomed or fish-eye picture moves it. Pinches come from the cells: electronic zoom, or
 * PTZ zoom in PTZ mode. Player events go on to PlayWindow's IPlayerEventListener, layout events to
 * its IWindowListener.
 */
public class EventManager implements IMessage, IPlayerEventListener {
    private final PlayWindow mWindow;
    private final GestureDetector mGesture;
    private final ScaleGestureDetector mScale;
    private CellWindow mDragCell;
    private boolean mDraging;
    private boolean mMultiTouch;
    private boolean mMoving;
    private boolean mFishEye;
    /**
     * Non-null only after a PTZ long press the listener accepted; endSingleGesture reports its end
     * and clears it.
     */
    private IWindowListener.Direction mLongPressDirection;
    /**
     * Product of the scale factors since the current PTZ pinch began; 1 means no change.
     */
    private float mPtzZoom;
    /**
     * Split and page seen at the last onSplitChanged; 0 means no call yet, which keeps the
     * listener quiet on the first one.
     */
    private int mPreSplit = 0;
    private int mPrePage = 0;
    private boolean mViewStrategy;
    private ControlImageStrategy mControlStrategy;
    private ControlImageStrategy mSurfaceStrategy;
    private final ControlImageStrategy[] mToolbarStrategies = new ControlImageStrategy[CellWindowBar.BUTTON_COUNT];

    public EventManager(PlayWindow window) {
        mWindow = window;
        mGesture = new GestureDetector(window.getContext(), new Gestures());
        mGesture.setIsLongpressEnabled(true);
        // Fed only from onCellTouchEvent, never from dispatchTouchEvent.
        mScale = new ScaleGestureDetector(window.getContext(), new Pinch());
    }

    private WindowControlApi model() {
        return mWindow.getPageHandle();
    }

    private PlayerComponentApi player() {
        return mWindow.getPlayerComponent();
    }

    private IWindowListener listener() {
        // May be null; each listener call below checks for that first.
        return mWindow.getListener();
    }

    private int selected() {
        return model().getSelectWinIndex();
    }

    private CellWindow selectedCell() {
        // May be null; each caller checks before use.
        return (CellWindow) mWindow.getWindow(selected());
    }

    // ---- touches ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new touch sequence starts as single-touch; a pinch sets mMultiTouch only for
            // its own sequence.
            mMultiTouch = false;
        }
        if (mDraging) {
            // While dragging, every event goes to onDrag and the detector is bypassed, so no
            // scroll or fling fires.
            onDrag(event);
            return true;
        }
        if (mMultiTouch) {
            // After a pinch the remaining finger's events are swallowed until it lifts, and then
            // any open pan or long press is closed.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endSingleGesture();
            }
            return true;
        }
        // Only single-finger, non-drag events reach the detector.
        mGesture.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Returns true only when a pan or PTZ long press was under way.
            return endSingleGesture();
        }
        // Mid-gesture events are consumed only while a pan runs.
        return mMoving;
    }

    /** Every touch a cell receives, for pinches. Returns true while a pinch is in progress. */
    public boolean onCellTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            // A second pointer marks the sequence as multi-touch and calls cancelNotifyClick, so
            // the pinch does not go on as a click.
            mMultiTouch = true;
            mWindow.cancelNotifyClick();
        }
        mScale.onTouchEvent(event);
        return mMultiTouch;
    }

    private boolean endSingleGesture() {
        // Taken before the flags below are cleared.
        boolean consumed = mMoving || mLongPressDirection != null;
        int win = selected();
        if (mMoving) {
            // A fish-eye pan ends in the player only; a translate pan also tells the listener.
            if (mFishEye) {
                player().onFishEyeEnd(win);
            } else {
                player().onTranslateEnd(win);
                if (listener() != null) {
                    listener().onTranslateEnd(win);
                }
            }
            mMoving = false;
        }
        if (mLongPressDirection != null) {
            if (listener() != null) {
                listener().onWindowLongPressEnd(win, mLongPressDirection);
            }
            mLongPressDirection = null;
        }
        return consumed;
    }

    private void onDrag(MotionEvent event) {
        // The window index is looked up from the dragged cell's position on each event.
        int win = model().getWinIndexByPostion(mDragCell.getPosition());
        // Offset of the finger from the cell's centre, so the cell follows with its centre under
        // the finger; e.g. a 200x100 cell at 0,0 touched at 150,80 gives 50,30.
        float dx = event.getX() - mDragCell.getLeft() - mDragCell.getWidth() / 2f;
        float dy = event.getY() - mDragCell.getTop() - mDragCell.getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Translation moves the drawn cell without changing its layout place; resetDrag
                // sets it back to 0.
                mDragCell.setTranslationX(dx);
                mDragCell.setTranslationY(dy);
                mWindow.showMovingFocus(mDragCell, mWindow.getDesSwapCell(mDragCell));
                if (listener() != null) {
                    listener().onMovingWindow(win, event.getRawX(), event.getRawY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A listener that handles the drop returns true, and then no swap is tried and des
                // stays -1.
                boolean handled = listener() != null && listener().onMoveWindowEnd(win, event.getRawX(), event.getRawY());
                CellWindow cell = mDragCell;
                int des = handled ? -1 : mWindow.trySwapWindow(cell);
                resetDrag();
                // onSwapCell goes out only when trySwapWindow gave a target of 0 or more.
                if (des >= 0 && listener() != null) {
                    listener().onSwapCell(win, des);
                }
                // Reselects and lays out again so the cells take their places after the drop.
                mWindow.setCellSelected(selected());
                mWindow.requestLayout();
                break;
            default:
                break;
        }
    }

    public boolean isDraging() {
        return mDraging;
    }

    public void resetDrag() {
        // With no drag under way it only clears the flags.
        if (mDragCell != null) {
            mDragCell.setTranslationX(0);
            mDragCell.setTranslationY(0);
        }
        mDragCell = null;
        mDraging = false;
    }

    public void refreshMovePolicy() {
        // Ending any drag is all a policy refresh does here.
        resetDrag();
    }

    /**
     * Maps a vector to one of eight 45-degree sectors; dy is negated because screen y grows
     * downward. E.g. dx 10, dy -10 gives 45 degrees, sector 1, Right_up; dx -10, dy 0 gives 180
     * degrees, sector 4, Left; 350 degrees gives 7.78, rounded to 8, and 8 % 8 = 0, Right.
     */
    private static IWindowListener.Direction direction(float dx, float dy) {
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        int sector = (int) Math.round(((angle + 360) % 360) / 45) % 8;
        IWindowListener.Direction[] byAngle = {IWindowListener.Direction.Right, IWindowListener.Direction.Right_up,
                IWindowListener.Direction.Up, IWindowListener.Direction.Left_up, IWindowListener.Direction.Left,
                IWindowListener.Direction.Left_down, IWindowListener.Direction.Down, IWindowListener.Direction.Right_down};
        return byAngle[sector];
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            CellWindow cell = selectedCell();
            // A listener returning true from onWindowDBClick takes the double tap; otherwise it
            // maximises or restores unless the model is frozen.
            if (cell == null || (listener() != null && listener().onWindowDBClick(selected(), mWindow.getPageCellNumber()))) {
                return true;
            }
            if (!model().isFreezeMode()) {
                doMaxResumeCellWin(cell);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int win = selected();
            CellWindow cell = selectedCell();
            // No long press while a pinch is under way.
            if (cell == null || mMultiTouch) {
                return;
            }
            // In PTZ mode the direction is taken from the cell's centre to the press; only a
            // listener that accepts onWindowLongPressBegin gets mLongPressDirection set, and the
            // end is reported when the finger lifts.
            if (model().isMode(win, WindowControlApi.MODE_PTZ)) {
                IWindowListener.Direction dir = direction(e.getX() - cell.getLeft() - cell.getWidth() / 2f,
                        e.getY() - cell.getTop() - cell.getHeight() / 2f);
                if (listener() != null && listener().onWindowLongPressBegin(win, dir)) {
                    mLongPressDirection = dir;
                    listener().onWindowLongPressing(win, dir);
                }
                return;
            }
            if (listener() != null && listener().onWindowLongPressed(win)) {
                return;
            }
            // A drag starts only in move mode, unfrozen, with no cell maximised and on a cell that
            // is not empty.
            if (model().isMoveMode() && !model().isFreezeMode() && !model().isMaxingCell()
                    && !model().isCellEmpty(cell.getPosition())) {
                mDragCell = cell;
                mDraging = true;
                mWindow.cancelNotifyClick();
                // Draws the dragged cell above the others while it moves.
                cell.bringToFront();
                if (listener() != null) {
                    listener().onMoveWindowBegin(win);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            int win = selected();
            if (mMultiTouch) {
                return false;
            }
            // In fish-eye mode the first scroll asks the player to begin; if it declines, mMoving
            // stays false and the next scroll asks again. Otherwise panning happens only while the
            // picture's scale is above 1.
            if (model().isMode(win, WindowControlApi.MODE_FISHEYE)) {
                if (!mMoving) {
                    mMoving = player().onFishEyeBegin(win, e2.getX(), e2.getY());
                    mFishEye = true;
                } else {
                    player().onFishEyeDoing(win, e2.getX(), e2.getY());
                }
            } else if (player().getScale(win) > 1) {
                if (!mMoving) {
                    mFishEye = false;
                    mMoving = player().onTranslateBegin(win);
                    if (listener() != null) {
                        listener().onTranslateBegin(win);
                    }
                }
                // GestureDetector gives the previous minus the current position, so the distances
                // are negated to give the finger's movement.
                player().onTranslating(win, -dx, -dy);
                if (listener() != null) {
                    listener().onTranslate(win, -dx, -dy);
                }
            }
            return mMoving;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            int win = selected();
            // No fling during a pinch or a pan, or without a start event.
            if (mMultiTouch || mMoving || e1 == null) {
                return false;
            }
            // In PTZ mode a fling shows the direction picture and, unless the listener handles
            // onDirectionEvent, goes out as a begin and end slip.
            if (model().isMode(win, WindowControlApi.MODE_PTZ)) {
                IWindowListener.Direction dir = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
                CellWindow cell = selectedCell();
                if (cell != null) {
                    cell.showDictionPic(dir);
                }
                if (listener() != null && !listener().onDirectionEvent(dir)) {
                    listener().onSlippingBegin(dir);
                    listener().onSlippingEnd(dir);
                }
                return true;
            }
            // Page flips need an unfrozen model, an unzoomed picture and a mostly horizontal
            // fling.
            if (model().isFreezeMode() || player().getScale(win) > 1 || Math.abs(vx) < Math.abs(vy)) {
                return false;
            }
            // A leftward fling (vx below 0) goes to the next page; e.g. on page 0 of 3, left gives
            // 1 and right gives -1, which reports onNoMorePage(true).
            int next = model().getCurrentPageIndex() + (vx < 0 ? 1 : -1);
            if (next < 0 || next >= model().getTotalPageNumber()) {
                if (listener() != null) {
                    listener().onNoMorePage(next < 0);
                }
            } else {
                model().switchPage(next);
            }
            return true;
        }
    }

    private class Pinch extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            int win = selected();
            if (model().isMode(win, WindowControlApi.MODE_PTZ)) {
                // Reset for each PTZ pinch.
                mPtzZoom = 1;
                if (listener() != null) {
                    listener().onPTZZoomBegin(win);
                }
                return true;
            }
            if (!model().isMode(win, WindowControlApi.MODE_EPTZ)) {
                // Returning false makes the detector ignore the rest of this pinch, so onScale and
                // onScaleEnd are not called.
                return false;
            }
            player().onEZoomBegin(win);
            if (listener() != null) {
                listener().onEZoomBegin(win);
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            int win = selected();
            if (model().isMode(win, WindowControlApi.MODE_PTZ)) {
                // Factors multiply: 1.2 then 1.25 gives 1.5.
                mPtzZoom *= detector.getScaleFactor();
                if (listener() != null) {
                    listener().onPTZZooming(win, mPtzZoom);
                }
                return true;
            }
            // The player applies the step, then its total scale is read back; above 1 marks the
            // cell scaled.
            player().onEZooming(win, detector.getScaleFactor());
            float scale = player().getScale(win);
            CellWindow cell = selectedCell();
            if (cell != null) {
                cell.setScaled(scale > 1);
            }
            if (listener() != null) {
                listener().onEZooming(win, scale);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            int win = selected();
            if (model().isMode(win, WindowControlApi.MODE_PTZ)) {
                // A total of exactly 1 counts as ZOOM_IN.
                IWindowListener.ZoomType type = mPtzZoom >= 1 ? IWindowListener.ZoomType.ZOOM_IN : IWindowListener.ZoomType.ZOOM_OUT;
                CellWindow cell = selectedCell();
                if (cell != null) {
                    cell.showZoomPic(type);
                }
                if (listener() != null) {
                    listener().onPTZZoomEnd(win, type);
                }
                return;
            }
            player().onEZoomEnd(win);
            if (listener() != null) {
                listener().onEZoomEnd(win);
            }
        }
    }

    // ---- maximise, pages, splits, selection ----

    /** Maximises the cell, or restores the split when a cell is maximised. */
    public void doMaxResumeCellWin(CellWindow cell) {
        if (cell == null) {
            return;
        }
        // The page, split and selection are read before any change, for the listener calls below.
        int prePage = model().getCurrentPageIndex();
        int split = model().getSplitNumber();
        int win = model().getWinIndexByPostion(cell.getPosition());
        int preWin = selected();
        if (!model().isMaxingCell()) {
            model().maxCell(cell.getPosition());
            mWindow.maxCellWin(cell);
            mWindow.setCellSelected(cell, false);
            // The player is told the window, its page and a split of 1.
            player().onMaxWindow(win, model().getCurrentPageIndex(), 1);
            if (listener() != null) {
                listener().onMaximineWindowSize(win, prePage, split);
                if (preWin != win) {
                    listener().onSelectWinIndexChange(win, preWin);
                }
            }
        } else {
            // Restoring works on the selected window rather than the passed cell.
            win = selected();
            model().resumeCell();
            int page = model().getCurrentPageIndex();
            // The current page's cells are placed again, e.g. page 2 with split 4 gives indexes
            // from 8 up to 12, before the maximised one is restored.
            mWindow.doResetCellPosition(page * split, page * split + split);
            mWindow.resumeCellWin((CellWindow) mWindow.getWindow(win));
            player().onResumeWindow(win, page, split);
            if (listener() != null) {
                listener().onResumeWindowSize(win, page, split);
            }
        }
        // Sent in both branches, with the page before and after.
        if (listener() != null) {
            listener().onPageChange(model().getCurrentPageIndex(), prePage, model().getTotalPageNumber());
        }
    }

    /** Keeps a maximised cell over the whole window after each layout pass. */
    @Override
    public void notifyMaxResume() {
        if (model() != null && model().isMaxingCell()) {
            CellWindow cell = selectedCell();
            if (cell != null) {
                // Covers the whole PlayWindow from its own 0,0.
                cell.layout(0, 0, mWindow.getWidth(), mWindow.getHeight());
            }
        }
    }

    /** From the page model: a new page is shown. */
    public void onPageChanged(int newPage, int oldPage, int preWin) {
        // Cells per page come from the window; e.g. page 1 with 4 cells resets indexes from 4 up
        // to 8.
        int cells = mWindow.getPageCellNumber();
        mWindow.doResetCellPosition(newPage * cells, newPage * cells + cells);
        mWindow.showEmptyCellView();
        mWindow.notifyPageChange(selected());
        player().onChangePage(oldPage, newPage, cells);
        if (listener() != null) {
            listener().onPageChange(newPage, oldPage, model().getTotalPageNumber());
            // preWin is the selection before the page change.
            if (preWin != selected()) {
                listener().onSelectWinIndexChange(selected(), preWin);
            }
        }
    }

    /** From the page model: the split number was changed. */
    public void onSplitChanged() {
        int split = model().getSplitNumber();
        int page = model().getCurrentPageIndex();
        player().onChangeSplit(mPreSplit, split, page, mPreSplit);
        // The listener hears only from the second call on, as mPreSplit is 0 before it.
        if (listener() != null && mPreSplit != 0) {
            listener().onSplitNumber(split, page, mPreSplit, mPrePage);
        }
        // Saved so the next change can report the old split and page.
        mPreSplit = split;
        mPrePage = page;
    }

    @Override
    public void onCurrentSelecteChange(int oldPos, int newPos) {
        int oldWin = model().getWinIndexByPostion(oldPos);
        int newWin = model().getWinIndexByPostion(newPos);
        // With no listener the call does nothing.
        if (listener() == null) {
            return;
        }
        // Unselect and index change go out only when the window differs; onWindowSelected always
        // goes out.
        if (oldWin != newWin) {
            listener().onWindowUnSelected(oldWin);
            listener().onSelectWinIndexChange(newWin, oldWin);
        }
        listener().onWindowSelected(newWin);
    }

    @Override
    public void onEvent(IWindowListener.EventType eventType, String extData1, String extData2) {
        if (listener() != null) {
            listener().onEvent(eventType, extData1, extData2);
        }
    }

    // ---- look strategies (kept for the cells) ----

    public void setViewStrategyFlag(boolean strategy) {
        mViewStrategy = strategy;
    }

    public void setControlBtnStategy(ControlImageStrategy strategy) {
        mControlStrategy = strategy;
    }

    public void setSurfaceStategy(ControlImageStrategy strategy) {
        mSurfaceStrategy = strategy;
    }

    public void setToolbarBtnStategy(int index, ControlImageStrategy strategy) {
        if (index >= 0 && index < mToolbarStrategies.length) {
            mToolbarStrategies[index] = strategy;
        }
    }

    // ---- player events ----

    private IPlayerEventListener events() {
        return mWindow.getPlayerEventListener();
    }

    /**
     * This and the other player callbacks below forward unchanged to the PlayWindow's
     * IPlayerEventListener when it is set.
     */
    @Override
    public void onPlayerResult(int winIndex, int result, int type) {
        if (events() != null) {
            events().onPlayerResult(winIndex, result, type);
        }
    }

    @Override
    public void onLoginResult(int winIndex, int code) {
        if (events() != null) {
            events().onLoginResult(winIndex, code);
        }
    }

    @Override
    public void onFrameLost(int winIndex) {
        if (events() != null) {
            events().onFrameLost(winIndex);
        }
    }

    @Override
    public void onStreamStartRequest(int winIndex) {
        if (events() != null) {
            events().onStreamStartRequest(winIndex);
        }
    }

    @Override
    public void onStreamPlayed(int winIndex) {
        if (events() != null) {
            events().onStreamPlayed(winIndex);
        }
    }

    @Override
    public void onStreamSpeed(int winIndex, int speed) {
        // The cell shows the speed itself before the event goes on.
        CellWindow cell = (CellWindow) mWindow.getWindow(winIndex);
        if (cell != null) {
            cell.showStreamSpeed(speed);
        }
        if (events() != null) {
            events().onStreamSpeed(winIndex, speed);
        }
    }

    @Override
    public void onReceiveData(int winIndex, int dataLen) {
        if (events() != null) {
            events().onReceiveData(winIndex, dataLen);
        }
    }

    @Override
    public void onRecordStop(int winIndex, int errorCode) {
        if (events() != null) {
            events().onRecordStop(winIndex, errorCode);
        }
    }

    @Override
    public void onPlayFinished(int winIndex) {
        if (events() != null) {
            events().onPlayFinished(winIndex);
        }
    }

    @Override
    public void onFileTime(int winIndex, Time beginTime, Time endTime) {
        if (events() != null) {
            events().onFileTime(winIndex, beginTime, endTime);
        }
    }

    @Override
    public void onPlayerTime(int winIndex, Time time) {
        if (events() != null) {
            events().onPlayerTime(winIndex, time);
        }
    }

    @Override
    public void onNetworkDisconnected(int winIndex) {
        if (events() != null) {
            events().onNetworkDisconnected(winIndex);
        }
    }

    @Override
    public void onBadFile(int winIndex) {
        if (events() != null) {
            events().onBadFile(winIndex);
        }
    }

    @Override
    public void notifyStop(int winIndex) {
        if (events() != null) {
            events().notifyStop(winIndex);
        }
    }

    @Override
    public void onResolutionChanged(int winIndex, int width, int height, int rate) {
        if (events() != null) {
            events().onResolutionChanged(winIndex, width, height, rate);
        }
    }
}
