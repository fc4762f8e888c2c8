/*
 * Gives every IWindowListener callback a body with no side effects and no stored state. Void
 * callbacks return at once and every boolean callback returns false, so a subclass instance can be
 * registered wherever an IWindowListener is expected and only its overridden events change
 * behaviour.
 */
package com.mm.uc;

/**
 * {@code BaseWindowListener} implements {@link IWindowListener}'s all method, default do nothing.
 * It convenient to user need override some method, otherwise, the {@code BaseWindowListener}'s subclass
 * implement {@code IWindowListener}'s method have to empty-implement.
 */
public class BaseWindowListener implements IWindowListener {

	@Override
	public void onPageChange(int nPage, int nPrePage, int type) {}

	@Override
	public void onSelectWinIndexChange(int nWinIndex, int nPreWindex) {}

	/**
	 * Returns false without looking at the window index.
	 */
	@Override
	public boolean onWindowLongPressed(int nWinIndex) { return false; }

	@Override
	public boolean onWindowDBClick(int nWinIndex, int nType) { return false; }

	@Override
	public void onWindowSelected(int nWinIndex) {}

	@Override
	public void onWindowUnSelected(int nWinIndex) {}

	@Override
	public void onControlClick(int nWinIndex, ControlType controlType) {}

    @Override
    public void onNoMorePage(boolean isHead) {}


	/**
	 * The begin, moving and end callbacks ignore the index and canvas coordinates. Only
	 * onMoveWindowEnd has a result, fixed at false, so overriding one of them leaves the other two
	 * silent.
	 */
	@Override
	public void onMoveWindowBegin(int index) {}

	@Override
	public void onMovingWindow(int index, float canvasX, float canvasY) {}

	@Override
	public boolean onMoveWindowEnd(int index, float canvasX, float canvasY) { return false; }

	@Override
	public void onSwapCell(int moveWinIndex, int desWinIndex) {}

	@Override
	public void onSlippingBegin(IWindowListener.Direction direction) {}

	@Override
	public void onSlippingEnd(IWindowListener.Direction direction) {}

	@Override
	public void onEZoomBegin(int winIndex) {}

	@Override
	public void onEZooming(int winIndex, float zoomRatio) {}

	@Override
	public void onEZoomEnd(int winIndex) {}

	@Override
	public void onPTZZoomBegin(int winIndex) {}

	@Override
	public void onPTZZooming(int winIndex, float zoomRatio) {}

	@Override
	public void onPTZZoomEnd(int winIndex, ZoomType zoomType) {}

	@Override
	public void onSurfaceCreated(CellWindow window, int windowIndex) {}

	@Override
	public void onSurfaceChanged(CellWindow window, int windowIndex) {}

	/**
	 * Translate begin and end both report false, while onTranslate between them discards its dx
	 * and dy offsets.
	 */
	@Override
	public boolean onTranslateBegin(int winIndex) { return false; }

	@Override
	public void onTranslate(int winIndex, float dx, float dy) {}

	@Override
	public boolean onTranslateEnd(int winIndex) { return false; }

	@Override
	public boolean onDirectionEvent(Direction direction) { return false; }

	/**
	 * The long-press begin, pressing and end callbacks each take a window index and a Direction,
	 * and all three return false.
	 */
	@Override
	public boolean onWindowLongPressBegin(int index, Direction direction) { return false; }

	@Override
	public boolean onWindowLongPressing(int index, Direction direction) { return false; }

	@Override
	public boolean onWindowLongPressEnd(int index, Direction direction) { return false; }

	/**
	 * Both extra data strings are ignored whatever the event type, so null values are accepted.
	 */
	@Override
	public boolean onEvent(EventType eventType,
				String extData1, String extData2) { return false; }

	@Override
	public void onSlideTimeStart() {}

	@Override
	public void onSlideTimeing(float distance) {}

	@Override
	public void onSlideTimeEnd() {}

	/**
	 * The page and cell-number arguments of the maximise, resume and split callbacks are all
	 * discarded.
	 */
	@Override
	public void onMaximineWindowSize(int nWinIndex, int nPrePage,
									 int nPrePageCellNumber) {}

	@Override
	public void onResumeWindowSize(int nWinIndex, int nCurPage,
								   int nCurPageCellNumber) {}

	@Override
	public void onSplitNumber(int nCurCellNumber, int nCurPage, int nPreCellNumber, int nPrePage) {}
}
