package com.mm.Api;

import com.mm.uc.EventManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The page and cell model behind a PlayWindow: up to 16 windows laid out on pages of 1, 4, 6, 9
 * or 16 cells. A window index names a camera slot; a position is where that window is shown,
 * numbered across pages (page = position / cells per page). Swapping two cells swaps the
 * windows at their positions. Page and split changes are reported to the EventManager.
 */
public class WindowControlApi {
	public static final int MAX_NUMBER = 16;
	private static long sNextHandle = 1;

	private final long mHandle;
	private EventManager mEventManager;
	private final int[] mWinAtPos = new int[MAX_NUMBER];
	private final boolean[] mHasCamera = new boolean[MAX_NUMBER];
	private final boolean[] mPlaying = new boolean[MAX_NUMBER];
	private final String[] mToolbarText = new String[MAX_NUMBER];
	private final Map<Integer, Integer> mUIControlMode = new HashMap<>();
	private final Map<Integer, Integer> mModes = new HashMap<>();
	private int mSplitNumber = 4;
	private int mPageIndex = 0;
	private int mSelectWinIndex = 0;
	private boolean mMaxing = false;
	private boolean mFreeze = false;
	private boolean mMoveEnabled = true;

	public static final int MODE_PTZ = 1;
	public static final int MODE_EPTZ = 2;
	public static final int MODE_FISHEYE = 4;

	public WindowControlApi(EventManager eventManager) {
		mEventManager = eventManager;
		mHandle = sNextHandle++;
		for (int i = 0; i < MAX_NUMBER; i++) {
			mWinAtPos[i] = i;
			mToolbarText[i] = "";
		}
	}

	public long getPageHandle() {
		return mHandle;
	}

	public void destroy() {
		mEventManager = null;
	}

	public int getSplitNumber() {
		return mSplitNumber;
	}

	public boolean isMaxingCell() {
		return mMaxing;
	}

	private int getPageCellNumber() {
		return mMaxing ? 1 : mSplitNumber;
	}

	public int getCurrentPageIndex() {
		return mPageIndex;
	}

	public int getTotalPageNumber() {
		int cells = getPageCellNumber();
		return (MAX_NUMBER + cells - 1) / cells;
	}

	public int getPositionByWinIndex(int winIndex) {
		for (int pos = 0; pos < MAX_NUMBER; pos++) {
			if (mWinAtPos[pos] == winIndex) {
				return pos;
			}
		}
		return -1;
	}

	public int getWinIndexByPostion(int pos) {
		return (pos >= 0 && pos < MAX_NUMBER) ? mWinAtPos[pos] : -1;
	}

	public int getPageIndexByWinIndex(int winIndex) {
		return Math.max(0, getPositionByWinIndex(winIndex)) / getPageCellNumber();
	}

	public int getSelectWinIndex() {
		return mSelectWinIndex;
	}

	public void setSelectWinIndex(int winIndex) {
		if (winIndex >= 0 && winIndex < MAX_NUMBER) {
			mSelectWinIndex = winIndex;
		}
	}

	/**
	 * Shows the given page. Its first cell (the maximised one when maximised) becomes the
	 * selected window.
	 */
	public boolean switchPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= getTotalPageNumber() || pageIndex == mPageIndex) {
			return false;
		}
		int prePage = mPageIndex;
		int preWin = mSelectWinIndex;
		mPageIndex = pageIndex;
		mSelectWinIndex = mWinAtPos[pageIndex * getPageCellNumber()];
		if (mEventManager != null) {
			mEventManager.onPageChanged(pageIndex, prePage, preWin);
		}
		return true;
	}

	/**
	 * Takes the new split number. The current page becomes the one that holds the selected
	 * window, and a maximised cell is restored.
	 */
	public boolean onPreSetSpllitWindow(int number) {
		if (number != 1 && number != 4 && number != 6 && number != 9 && number != 16) {
			return false;
		}
		mMaxing = false;
		mSplitNumber = number;
		mPageIndex = getPositionByWinIndex(mSelectWinIndex) / number;
		return true;
	}

	public boolean onAfterSetSpllitWindow(int number) {
		if (number != mSplitNumber) {
			return false;
		}
		if (mEventManager != null) {
			mEventManager.onSplitChanged();
		}
		return true;
	}

	/** Maximises the cell at the position: one cell a page, the page being the position. */
	public void maxCell(int pos) {
		mMaxing = true;
		mPageIndex = pos;
		mSelectWinIndex = mWinAtPos[pos];
	}

	/** Restores the split; the page becomes the one holding the maximised cell. */
	public void resumeCell() {
		int pos = mPageIndex;
		mMaxing = false;
		mPageIndex = pos / mSplitNumber;
	}

	public void addCamera(int winIndex) {
		if (winIndex >= 0 && winIndex < MAX_NUMBER) {
			mHasCamera[winIndex] = true;
		}
	}

	public void removeCamera(int winIndex) {
		if (winIndex >= 0 && winIndex < MAX_NUMBER) {
			mHasCamera[winIndex] = false;
			mPlaying[winIndex] = false;
			mToolbarText[winIndex] = "";
		}
	}

	public void clearCamera() {
		for (int i = 0; i < MAX_NUMBER; i++) {
			removeCamera(i);
		}
	}

	public boolean isCellEmpty(int pos) {
		int winIndex = getWinIndexByPostion(pos);
		return winIndex < 0 || !mHasCamera[winIndex];
	}

	public void doSwapCell(int pos1, int pos2) {
		if (pos1 >= 0 && pos1 < MAX_NUMBER && pos2 >= 0 && pos2 < MAX_NUMBER) {
			int win = mWinAtPos[pos1];
			mWinAtPos[pos1] = mWinAtPos[pos2];
			mWinAtPos[pos2] = win;
		}
	}

	public void setPlayingFlag(int winIndex, boolean playing) {
		if (winIndex >= 0 && winIndex < MAX_NUMBER) {
			mPlaying[winIndex] = playing;
		}
	}

	public void setToolbarText(int winIndex, String text) {
		if (winIndex >= 0 && winIndex < MAX_NUMBER) {
			mToolbarText[winIndex] = text == null ? "" : text;
		}
	}

	public String getToolbarText(int winIndex) {
		return (winIndex >= 0 && winIndex < MAX_NUMBER) ? mToolbarText[winIndex] : "";
	}

	/** A frozen window keeps its layout: no paging, maximising or swapping by gesture. */
	public void setFreezeMode(boolean freeze) {
		mFreeze = freeze;
	}

	public boolean isFreezeMode() {
		return mFreeze;
	}

	public void setUIControlMode(int mode, int key) {
		mUIControlMode.put(key, mode);
	}

	public int getUIControlMode(int key) {
		Integer mode = mUIControlMode.get(key);
		return mode == null ? 0 : mode;
	}

	public void setPTZMode(int winIndex, boolean on) {
		setMode(winIndex, MODE_PTZ, on);
	}

	public void setEPTZMode(int winIndex, boolean on) {
		setMode(winIndex, MODE_EPTZ, on);
	}

	public void setFishEyeMode(int winIndex, boolean on) {
		setMode(winIndex, MODE_FISHEYE, on);
	}

	public boolean isMode(int winIndex, int mode) {
		Integer modes = mModes.get(winIndex);
		return modes != null && (modes & mode) != 0;
	}

	private void setMode(int winIndex, int mode, boolean on) {
		Integer modes = mModes.get(winIndex);
		int value = modes == null ? 0 : modes;
		mModes.put(winIndex, on ? (value | mode) : (value & ~mode));
	}

	public void setMoveMode(boolean enable) {
		mMoveEnabled = enable;
	}

	public boolean isMoveMode() {
		return mMoveEnabled;
	}
}
