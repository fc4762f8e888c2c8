/*
 * Draws three rows of adapter text centred in the view, with the middle row highlighted, and turns
 * vertical drags into changes of the current index. onMeasure sizes the view from the adapter's
 * longest item and the row height. onDraw and onTouchEvent share mCurrentItem, and every change to
 * it passes through normalize so it stays within the adapter's range. A drag is measured from
 * mDownItem and mDownY, which are recorded on ACTION_DOWN, so each move recomputes the item from
 * the start of the drag instead of stepping from the previous move.
 */
package com.mm.android.direct.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker: the current item in the middle row with its neighbours above and below.
 * Dragging up or down moves one item per row height; the change listener is told once, when the
 * finger lifts on another item. setCurrentItem does not tell it.
 */
public class WheelView extends View {
    /**
     * Used both for the measured height and for the drawn offsets -1 to 1; it is odd so that one
     * row sits exactly in the middle.
     */
    private static final int VISIBLE_ITEMS = 3;

    public interface ChangeListener {
        void onChanged(int now);
    }

    private WheelAdapter mAdapter;
    private ChangeListener mListener;
    private boolean mCyclic;
    private int mCurrentItem;
    /**
     * Item and y position at ACTION_DOWN; every ACTION_MOVE counts its steps from these, and
     * ACTION_UP compares against mDownItem.
     */
    private int mDownItem;
    private float mDownY;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 16 scaled pixels, converted with the device's font scale.
        mPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Resets to the first item, since the old index may lie outside the new adapter's range.
        mCurrentItem = 0;
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        mPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setChangeListener(ChangeListener listener) {
        mListener = listener;
    }

    public void setBgRes(int resId) {
        setBackgroundResource(resId);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes are clamped, or wrapped when cyclic; with no adapter or no items
        // the current item stays as it is.
        int item = normalize(index);
        if (item >= 0) {
            mCurrentItem = item;
            invalidate();
        }
    }

    /** The item at index, wrapped when cyclic; -1 when there is none. */
    private int normalize(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count <= 0) {
            return -1;
        }
        if (mCyclic) {
            // The double modulo keeps negative indexes in range: index -1 of 10 gives ((-1 % 10) +
            // 10) % 10 = 9.
            return ((index % count) + count) % count;
        }
        // With 10 items, -3 becomes 0 and 12 becomes 9.
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }

    private int getItemHeight() {
        // Row height is 1.5 times the text size, so 32 px text gives 48 px rows.
        return (int) (mPaint.getTextSize() * 1.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = mAdapter == null ? 1 : Math.max(1, mAdapter.getMaximumLength());
        // The width allows the width of one "0" per character plus two more, so a longest item of
        // 4 characters gives 6 such widths plus padding.
        int width = (int) (mPaint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        mPaint.setColor(0x402E7DD7);
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mPaint);
        // ascent is negative, so subtracting this half-sum moves the baseline down far enough to
        // centre each line's glyphs on its row's midpoint.
        float baseline = (mPaint.descent() + mPaint.ascent()) / 2f;
        // With three rows, the offsets are -1, 0 and 1 from the current item.
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = mCurrentItem + offset;
            int count = mAdapter.getItemsCount();
            // A short cyclic list is not wrapped into the neighbouring rows, so no item shows twice.
            if ((index < 0 || index >= count) && (!mCyclic || count < VISIBLE_ITEMS)) {
                // In a non-cyclic list, rows past either end stay blank, so the first item has
                // nothing drawn above it.
                continue;
            }
            // Passing the raw index lets a cyclic list wrap, so with 10 items and current item 0,
            // item 9 shows above it.
            String text = mAdapter.getItem(normalize(index));
            if (text == null) {
                continue;
            }
            mPaint.setColor(offset == 0 ? 0xFF111111 : 0xFF888888);
            canvas.drawText(text, x, centerY + offset * itemHeight - baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view does not take the gesture at all.
        if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // An upward drag (y decreasing) moves to higher items, and Math.round needs half a
                // row; with 48 px rows, a 30 px upward drag gives round(0.625) = 1 step.
                int steps = Math.round((mDownY - event.getY()) / getItemHeight());
                setCurrentItem(mDownItem + steps);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener fires only if the item differs from the one at touch-down, so
                // dragging away and back reports nothing; a cancel reports like a lift.
                if (mCurrentItem != mDownItem && mListener != null) {
                    mListener.onChanged(mCurrentItem);
                }
                return true;
            default:
                return true;
        }
    }
}
