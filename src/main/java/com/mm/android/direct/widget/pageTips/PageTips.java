/*
 * Draws a page indicator for the play windows. In portrait it shows the text current/total over
 * the text background. In landscape it shows a row of small tips on the bar background with the
 * current page highlighted, falling back to text when either tip drawable is missing. Its measured
 * size follows the text size and page count, so setters that change these also request a new
 * layout.
 */
package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows which page of the play windows is on screen: "current/total" on the text background in
 * portrait, and one tip per page (the current one highlighted) on the bar background in
 * landscape.
 */
public class PageTips extends View {
    private int mTotal = 1;
    private int mCurrent = 1;
    private boolean mIsPortrait = true;
    private Drawable mTextBackground;
    private Drawable mBackground;
    private Drawable mTipNormal;
    private Drawable mTipHighlight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageTips(Context context) {
        this(context, null);
    }

    public PageTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
    }

    /**
     * @param total page count
     * @param current current page, counted from 1
     */
    public void setCurrentTip(int total, int current, boolean isPortrait) {
        // At least one page, so there is always one tip to draw.
        mTotal = total < 1 ? 1 : total;
        mCurrent = current;
        mIsPortrait = isPortrait;
        requestLayout();
        invalidate();
    }

    public void setTextBackground(int resId) {
        mTextBackground = getResources().getDrawable(resId);
        invalidate();
    }

    public void setBackGroud(int resId) {
        mBackground = getResources().getDrawable(resId);
        invalidate();
    }

    public void setTipsBgRes(int normalResId, int highlightResId) {
        mTipNormal = getResources().getDrawable(normalResId);
        mTipHighlight = getResources().getDrawable(highlightResId);
        invalidate();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(int size) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    private boolean showTips() {
        return !mIsPortrait && mTipNormal != null && mTipHighlight != null;
    }

    private String getText() {
        return mCurrent + "/" + mTotal;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the text size plus 60%, so 20 px text gives 32 px, whether tips or text
        // are shown.
        int height = (int) (mPaint.getTextSize() * 1.6f);
        int h = resolveSize(height, heightMeasureSpec);
        int width;
        if (showTips()) {
            // Each tip is h/2 wide, with an h/2 gap between tips and at both ends, so 4 pages at h
            // 32 need (4*2+1)*16 = 144 px.
            width = (mTotal * 2 + 1) * (h / 2);
        } else {
            // Text width plus h/2 of padding on each side.
            width = (int) mPaint.measureText(getText()) + h;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (showTips()) {
            if (mBackground != null) {
                mBackground.setBounds(0, 0, w, h);
                mBackground.draw(canvas);
            }
            int tip = h / 2;
            for (int i = 0; i < mTotal; i++) {
                // mCurrent counts from 1, the loop index from 0.
                Drawable d = (i + 1 == mCurrent) ? mTipHighlight : mTipNormal;
                int left = tip + i * 2 * tip;
                // Tip i starts at h/2 + i*h; with h 32 the tips span 16-32, 48-64 and so on, each
                // centred vertically from 8 to 24.
                d.setBounds(left, tip / 2, left + tip, tip / 2 + tip);
                d.draw(canvas);
            }
        } else {
            // Landscape without both tip drawables shows the text on the bar background.
            Drawable bg = mIsPortrait ? mTextBackground : mBackground;
            if (bg != null) {
                bg.setBounds(0, 0, w, h);
                bg.draw(canvas);
            }
            // ascent is negative, so this puts the middle of the text height on the view's middle
            // line.
            float baseline = h / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(getText(), w / 2f, baseline, mPaint);
        }
    }
}
