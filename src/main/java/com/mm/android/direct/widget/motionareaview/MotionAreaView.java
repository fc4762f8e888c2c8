package com.mm.android.direct.widget.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.g_CMOB_XU.R;
import com.mm.android.direct.gdmssphone.CustomHScrollView;
import com.mm.android.direct.gdmssphone.CustomScrollView;
import com.mm.uc.PlayWindow;

/**
 * The motion-detection region over the live video: a grid of rows by columns whose cells are in
 * the region (1) or not (0). In edit mode (0) a drag marks the rectangle of cells it spans, in
 * delete mode (1) it clears them; in drag mode (2) touches pass on to the scroll views and the
 * video below.
 */
public class MotionAreaView extends View {
    public static final int MODE_EDIT = 0;
    public static final int MODE_DELETE = 1;
    public static final int MODE_DRAG = 2;

    private final Paint mPaint = new Paint();
    private CustomScrollView mVScrollView;
    private CustomHScrollView mHScrollView;
    private PlayWindow mPlayView;
    private int mRows;
    private int mCols;
    private byte[][] mAreas = new byte[0][0];
    private int mMode = MODE_EDIT;
    /** Cells where the current drag began and now is; -1 while there is no drag. */
    private int mStartRow = -1;
    private int mStartCol;
    private int mEndRow;
    private int mEndCol;

    public MotionAreaView(Context context) {
        super(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scroll views that hold the video: they scroll only in drag mode, so drawing gets the touches. */
    public void setScrollView(CustomScrollView vScrollView, CustomHScrollView hScrollView) {
        mVScrollView = vScrollView;
        mHScrollView = hScrollView;
        setMode(mMode);
    }

    /** The video under the grid. */
    public void setPlayView(PlayWindow playView) {
        mPlayView = playView;
    }

    public void setRowAndCol(int rows, int cols) {
        mRows = rows;
        mCols = cols;
        mAreas = new byte[rows][cols];
        invalidate();
    }

    /** Copies the cells that fit the grid; the view never edits the caller's arrays. */
    public void setAreas(byte[][] areas) {
        for (int i = 0; i < mRows && i < areas.length; i++) {
            for (int j = 0; j < mCols && j < areas[i].length; j++) {
                mAreas[i][j] = areas[i][j];
            }
        }
        invalidate();
    }

    /** A copy of the cells, rows by columns. */
    public byte[][] getAreas() {
        byte[][] areas = new byte[mRows][];
        for (int i = 0; i < mRows; i++) {
            areas[i] = mAreas[i].clone();
        }
        return areas;
    }

    public void setMode(int mode) {
        mMode = mode;
        mStartRow = -1;
        if (mVScrollView != null && mHScrollView != null) {
            mVScrollView.setScrollEnable(mode == MODE_DRAG);
            mHScrollView.setScrollEnable(mode == MODE_DRAG);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == MODE_DRAG || mRows == 0 || mCols == 0) {
            return false;
        }
        int row = cell(event.getY(), getHeight(), mRows);
        int col = cell(event.getX(), getWidth(), mCols);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartRow = row;
                mStartCol = col;
                mEndRow = row;
                mEndCol = col;
                break;
            case MotionEvent.ACTION_MOVE:
                mEndRow = row;
                mEndCol = col;
                break;
            case MotionEvent.ACTION_UP:
                if (mStartRow >= 0) {
                    mEndRow = row;
                    mEndCol = col;
                    byte value = (byte) (mMode == MODE_EDIT ? 1 : 0);
                    for (int i = Math.min(mStartRow, mEndRow); i <= Math.max(mStartRow, mEndRow); i++) {
                        for (int j = Math.min(mStartCol, mEndCol); j <= Math.max(mStartCol, mEndCol); j++) {
                            mAreas[i][j] = value;
                        }
                    }
                }
                mStartRow = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mStartRow = -1;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /** The cell at pos of a side of size split into count cells, kept inside the grid. */
    private static int cell(float pos, int size, int count) {
        if (size <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(count - 1, (int) (pos * count / size)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRows == 0 || mCols == 0) {
            return;
        }
        float cellW = (float) getWidth() / mCols;
        float cellH = (float) getHeight() / mRows;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.config_region_cell));
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mCols; j++) {
                if (mAreas[i][j] != 0) {
                    canvas.drawRect(j * cellW, i * cellH, (j + 1) * cellW, (i + 1) * cellH, mPaint);
                }
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(getResources().getColor(R.color.config_region_grid));
        for (int i = 0; i <= mRows; i++) {
            canvas.drawLine(0, i * cellH, getWidth(), i * cellH, mPaint);
        }
        for (int j = 0; j <= mCols; j++) {
            canvas.drawLine(j * cellW, 0, j * cellW, getHeight(), mPaint);
        }
        if (mStartRow >= 0) {
            mPaint.setStrokeWidth(3);
            mPaint.setColor(getResources().getColor(R.color.config_region_select));
            canvas.drawRect(Math.min(mStartCol, mEndCol) * cellW, Math.min(mStartRow, mEndRow) * cellH,
                    (Math.max(mStartCol, mEndCol) + 1) * cellW, (Math.max(mStartRow, mEndRow) + 1) * cellH, mPaint);
        }
    }
}
