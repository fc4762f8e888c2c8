/*
 * Gestures are reported as begin, progress and end calls for moves, zooms, translations, long
 * presses and time slides, so a listener can keep state from a begin until its matching end.
 * Boolean-returning callbacks let the listener answer the play window. Layout changes report both
 * the new and the previous page and cell count.
 */
package com.mm.uc;

/**
 * Gesture and layout events of a play window, told to the screen that owns it.
 */
public interface IWindowListener {

    /** The control buttons a cell shows over its video. */
    enum ControlType {
        Control_Open, Control_Reflash, Control_Replay, Control_Help
    }

    /**
     * Four straight and four diagonal directions, matching the eight Cloud_ direction images of
     * IResource.ResourceType, that is, all except Cloud_InImage and Cloud_OutImage.
     */
    enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    /**
     * onPTZZoomEnd reports the final direction as one of these, while onEZooming and onPTZZooming
     * carry a float ratio as it changes.
     */
    enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /**
     * There is a single constant, so onEvent here and in IMessage can only carry the
     * remove-all-camera event. Its two strings are free extra data.
     */
    enum EventType {
        Event_Remove_All_Camera
    }

    void onPageChange(int nPage, int nPrePage, int type);
    void onSelectWinIndexChange(int nWinIndex, int nPreWindex);
    boolean onWindowLongPressed(int nWinIndex);
    boolean onWindowDBClick(int nWinIndex, int nType);
    void onWindowSelected(int nWinIndex);
    void onWindowUnSelected(int nWinIndex);
    void onControlClick(int nWinIndex, ControlType controlType);
    void onNoMorePage(boolean isHead);
    void onMoveWindowBegin(int index);
    void onMovingWindow(int index, float canvasX, float canvasY);
    boolean onMoveWindowEnd(int index, float canvasX, float canvasY);
    void onSwapCell(int moveWinIndex, int desWinIndex);
    void onSlippingBegin(Direction direction);
    void onSlippingEnd(Direction direction);
    void onEZoomBegin(int winIndex);
    void onEZooming(int winIndex, float zoomRatio);
    void onEZoomEnd(int winIndex);
    void onPTZZoomBegin(int winIndex);
    void onPTZZooming(int winIndex, float zoomRatio);
    void onPTZZoomEnd(int winIndex, ZoomType zoomType);
    /**
     * Both surface callbacks pass the cell object together with its window index.
     */
    void onSurfaceCreated(CellWindow window, int windowIndex);
    void onSurfaceChanged(CellWindow window, int windowIndex);
    boolean onTranslateBegin(int winIndex);
    void onTranslate(int winIndex, float dx, float dy);
    boolean onTranslateEnd(int winIndex);
    boolean onDirectionEvent(Direction direction);
    boolean onWindowLongPressBegin(int index, Direction direction);
    boolean onWindowLongPressing(int index, Direction direction);
    boolean onWindowLongPressEnd(int index, Direction direction);
    boolean onEvent(EventType eventType, String extData1, String extData2);
    void onSlideTimeStart();
    void onSlideTimeing(float distance);
    void onSlideTimeEnd();
    /**
     * Maximize reports the page and cell count it left, while resume reports the ones it returns
     * to, so a listener can restore or track the layout.
     */
    void onMaximineWindowSize(int nWinIndex, int nPrePage, int nPrePageCellNumber);
    void onResumeWindowSize(int nWinIndex, int nCurPage, int nCurPageCellNumber);
    void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage);
}
